/*
 * Shared protocol bytes. The static ones are class-wide, while the protected control bytes are
 * non-final instance fields that subclasses can reassign.
 */
package com.elmeno.scanner.protocol;

/**
 * General Command  
 */
public class GeneralProtocol {
    public static final byte QS_DL_STX = 0x02;//2

    public static final byte[] BYTES_SEND_CHECK_DEVICE_NORMAL = {'?'};//63
    public static final byte[] BYTES_RCVD_CHECK_DEVICE_NORMAL = {'!'};//33

    protected byte QS_DL_ATTR = 0x05;//5
    protected byte QS_DL_ACK = 0x06;//6
    protected byte QS_DL_LF = 0x0A;//10
    protected byte QS_DL_CR = 0x0D;//13
}
