package com.elmeno.ble;

/**
 * Result of an SDK operation: a status code (see {@link NlsBleStatus}) and, on success, a value.
 *
 * @param <T> type of the value
 */
public class NlsResult<T> {

    private final int code;
    private final T result;

    /**
     * A result without value, e.g. a failure.
     */
    public NlsResult(int code) {
        this.code = code;
        this.result = null;
    }

    /**
     * A successful result (code {@link NlsBleStatus#RET_OK}).
     */
    public NlsResult(T result) {
        this.code = NlsBleStatus.RET_OK;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    /**
     * @return true when the code is {@link NlsBleStatus#RET_OK}
     */
    public boolean retSucceed() {
        return code == NlsBleStatus.RET_OK;
    }

    @Override
    public String toString() {
        return "NlsResult{code=" + code + ", result=" + result + '}';
    }
}
