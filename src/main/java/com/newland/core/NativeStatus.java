/*
 * Translates the native file-import result codes declared here into status numbers, with 0 for
 * success and failures in the -5401 to -5407 range.
 */
package com.newland.core;

public class NativeStatus {

    public static final int IMPORT_FILE_SUCCEED = 0;

    public static final int IMPORT_FILE_PATH_IS_NULL = -1;
    public static final int IMPORT_FILE_OPEN_FAIL = -2;
    public static final int IMPORT_FILE_LENGTH_NOT_ENOUGH = -3;
    public static final int IMPORT_FILE_NO_SUPPORT = -4;
    public static final int IMPORT_FILE_CRC_CHECK_FAIL = -5;
    public static final int IMPORT_FILE_NO_FOUND_UPDATE_INFO = -6;

    /**
     * For example, -5 becomes -5406. No input yields -5402, and any unknown code, such as 3,
     * becomes -1, the same number as IMPORT_FILE_PATH_IS_NULL but here as an output.
     */
    public static int convertImportFileErrorToNlsBleStatus(int error) {
        int status;
        switch (error) {

            case IMPORT_FILE_SUCCEED:
                status = 0;
                break;


            case IMPORT_FILE_PATH_IS_NULL:
                status = -5401;
                break;

            case IMPORT_FILE_OPEN_FAIL:
                status = -5403;
                break;

            case IMPORT_FILE_LENGTH_NOT_ENOUGH:
                status = -5404;
                break;

            case IMPORT_FILE_NO_SUPPORT:
                status = -5405;
                break;

            case IMPORT_FILE_CRC_CHECK_FAIL:
                status = -5406;
                break;

            case IMPORT_FILE_NO_FOUND_UPDATE_INFO:
                status = -5407;
                break;

            default:
                status = -1;
                break;
        }
        return status;
    }
}
