/*
 * Holds constants for a CPU firmware update exchange: text commands, byte frames to send, and
 * single-byte reply values. Return message codes, upgrade file suffixes and numeric file type
 * codes follow. isSupportCpuOtaDeviceType decides from a model name whether CPU update applies.
 */
package com.elmeno.scanner.protocol;

import android.text.TextUtils;

/**
 * CPU 与 蓝牙 OTA 协议常量
 */

public class OtaProtocol extends NlsCmdProtocol {

    /**
     * 升级CPU之设置帧大小指令，分隔符为 !
     * 指令格式：!FrameSize:<帧大小>
     */
    public static final String CMD_CPU_UPDATE_SET_FRAME_SIZE = "!FrameSize:";


    /**
     * CPU 升级开始指令
     */
    public static final String CMD_CPU_UPDATE_START = ">Start";


    public static final String[] FIRMWARE_NAME_GROUP_HR22 = {"HR22", "HR2081", "HR22-BT"};

    /**
     * 进入CPU升级模式的字节数据
     */
    public static final byte[] SEND_ENTER_CPU_UPDATE_MODE_BYTES = {0x7E, 0x00, 0x00, 0x09, 0x7E, 0x75, 0x70, 0x47, 0x72, 0x61,
            0x64, 0x65, 0x7E, (byte) 0xA6};

    /**
     * 回复: 06
     */
    public static final byte[] RCVD_ENTER_CPU_UPDATE_MODE_BYTES = new byte[]{0x06};

    // CPU FILE 通用校验
    public static final byte[] BYTES_SEND_CHECK_CPU_UPDATE_READY = new byte[]{0x3F, 0x3F, 0x3F};

    /**
     * This is the single byte expected back after sending the three-byte readiness check above.
     */
    public static final byte[] BYTES_RCVD_CHECK_CPU_UPDATE_READY = new byte[]{0x3C};

    /**
     * The erase command, the next-block request and the exit command are complete fixed frames
     * sent as they stand. None of them is built from the string constants above.
     */
    public static final byte[] SEND_CPU_UPDATE_ERASE_CMD_BYTES = new byte[]{0x02, 0x05, 0x00,
            0x06, 0x3E, 0x45, 0x72, 0x61, 0x73, 0x65, (byte) 0xD1, (byte) 0xB2, 0x0F, 0x38};


    public static final byte[] RCVD_CPU_UPDATE_ERASING_BYTES = new byte[]{0x2E};
    public static final byte[] RCVD_CPU_UPDATE_ERASE_COMPLETED_BYTES = new byte[]{0x3B};

    // CPU数据, 收到0x2A回复。
    public static final byte[] BYTES_RCVD_CPU_UPDATE_DATA_SUCCESS = new byte[]{0x2A};

    public static final byte[] BYTES_RCVD_CPU_UPDATE_DATA_FAIL = new byte[]{0x21};

    public static final byte[] RCVD_CPU_UPDATE_IMG_SUCCESS_BYTES = new byte[]{0x5E};

    /**
     * Holds the same single byte as BYTES_RCVD_CPU_UPDATE_DATA_FAIL, so that byte alone matches
     * both failure constants.
     */
    public static final byte[] RCVD_CPU_UPDATE_IMG_FAIL_BYTES = new byte[]{0x21};

    public static final byte[] BYTES_SEND_CPU_UPDATE_NEXT_BLOCK = new byte[]{0x02, 0x05, 0x00,
            0x09, 0x40, 0x4E, 0x65, 0x78, 0x74, 0x44, 0x6F, 0x77, 0x6E, 0x46, 0x3F, 0x36, 0x33};

    /**
     * 退出OTA升级模式的字节数据
     */
    public static final byte[] BYTES_SEND_EXIT_CPU_UPDATE_MODE = new byte[]{0x02, 0x05, 0x00,
            0x05, 0x40, 0x45, 0x78, 0x69, 0x74, (byte) 0x9D, 0x5E, 0x0F, (byte) 0x9A};

    /**
     * CPU 升级返回MSG：升级ok
     */
    public static final String CPU_DFU_RET_MSG_OK = "0";
    /**
     * CPU 升级返回MSG：升级失败
     */
    public static final String CPU_DFU_RET_MSG_FAIL = "1";

    /**
     * CPU 升级返回MSG：erase
     */
    public static final String CPU_DFU_RET_MSG_ERASE = "4";

    /**
     * 升级包的后缀名 (.bin)
     */
    public static final String FILE_SUFFIX_BIN = ".bin";

    /**
     * FOTA 升级包
     */
    public static final String FILE_SUFFIX_FOTA = ".fota";

    /**
     * Like the other suffixes, these include the leading dot, so they can be compared directly
     * with a file name ending.
     */
    public static final String FILE_SUFFIX_BIN2 = ".bin2";
    public static final String FILE_SUFFIX_BIN3 = ".bin3";

    /**
     * NFP 升级包 (.nfp)
     */
    public static final String FILE_SUFFIX_NFP = ".nfp";

    /**
     * EFP 升级包
     */
    public static final String FILE_SUFFIX_EFP = ".efp";

    /**
     * zip
     */
    public static final String FILE_SUFFIX_ZIP = ".zip";

    /**
     * 升级文件类型未知
     */
    public static final int FILE_TYPE_UNKNOWN = 0;
    /**
     * CPU 升级文件
     *
     * @see #FILE_SUFFIX_BIN
     */
    public static final int FILE_TYPE_CPU = 1;

    /**
     * 蓝牙升级文件
     */
    public static final int FILE_TYPE_BT = 2;

    /**
     * EFP 升级文件
     */
    public static final int FILE_TYPE_EFPV2 = 3;


    /**
     * 支持CPU OTA 升级的设备类型
     */
    private static final String[] SUPPORT_CPU_OTA_DEVICE_TYPES = {"BS30", "BS50", "HR15-BT", "HR32-BT", "HR52-BT",
            "HR15BT", "HR32BT", "HR52BT"};


    /**
     * Matching is by substring and is case-sensitive. "HR32-BT Pro" and "XHR15BT" pass, but
     * "hr32-bt" does not, and null or empty input is false. Both the hyphenated and the plain
     * forms of the three HR names are listed.
     */
    public static boolean isSupportCpuOtaDeviceType(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            return false;
        }
        for (String type : SUPPORT_CPU_OTA_DEVICE_TYPES) {
            if (deviceType.contains(type)) {
                return true;
            }
        }

        return false;
    }
}
