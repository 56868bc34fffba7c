/*
 * Delivers errors to RxJava emitters only while they are still live, turning a message or numeric
 * code into a plain Exception first. ExtError carries a command name, an extended code and
 * message, and a result value for subscribers to read back.
 */
package com.taltalia.qvlib.util;

import io.reactivex.ObservableEmitter;

public class EmitterUtils {

    public static void onError(ObservableEmitter e, String errorMsg) {
        // A disposed emitter means the subscriber has gone, so the error is dropped here rather
        // than passed on to the emitter.
        if (!e.isDisposed()) {
            e.onError(new Exception(errorMsg));
        }
    }

    public static void onError(ObservableEmitter e, int errorCode) {
        // The code becomes the exception message in decimal, so 404 arrives as "404".
        if (!e.isDisposed()) {
            e.onError(new Exception(String.valueOf(errorCode)));
        }
    }

    public static void onError(ObservableEmitter e, Throwable error) {
        if (!e.isDisposed()) {
            e.onError(error);
        }
    }

    public static void onError(ObservableEmitter e, ExtError extError) {
        if (!e.isDisposed()) {
            e.onError(extError);
        }
    }

    /**
     * Built with Exception's no-argument constructor, so getMessage() gives null; callers read the
     * details through the getters instead.
     */
    public static class ExtError extends Exception {

        private String cmd;
        private String extCode;
        private String extMsg;
        private int result;

        /**
         * Leaves cmd null; setCmd can fill it later.
         */
        public ExtError(String extCode, String extMsg, int result) {
            this.extCode = extCode;
            this.extMsg = extMsg;
            this.result = result;
        }

        public ExtError(String cmd, String extCode, String extMsg, int result) {
            this.cmd = cmd;
            this.extCode = extCode;
            this.extMsg = extMsg;
            this.result = result;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getExtCode() {
            return extCode;
        }

        public void setExtCode(String extCode) {
            this.extCode = extCode;
        }

        public String getExtMsg() {
            return extMsg;
        }

        public void setExtMsg(String extMsg) {
            this.extMsg = extMsg;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }
}
