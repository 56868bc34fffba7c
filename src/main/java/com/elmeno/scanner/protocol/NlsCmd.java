package com.elmeno.scanner.protocol;

/**
 * Command strings for the scanner. A leading '@' makes a command take effect immediately and '#'
 * applies it once, per the flags in NlsCmdProtocol. Several commands can be joined with ';', as in
 * CMD_QUERY_FIRMWARE_VERSION. A trailing '*' queries the current setting, as in PACKAG* and @*. A
 * digit suffix sets it, e.g. PACKAG0, PACKAG1 and PACKAG2 select no packaging, format 1 or format
 * 2.
 */
public class NlsCmd {
    /*****************************************QUERY***********************************************/
    /**
     * Query Bluetooth firmware version <br>
     * QRYBFW
     */
    public static final String CMD_QUERY_BT_FIRMWARE_VERSION = "QRYBFW";

    /**
     * Query CPU firmware version <br>
     * QRYFWV
     */
    public static final String CMD_QUERY_CPU_FIRMWARE_VERSION = "QRYFWV";

    /**
     * Query product name <br>
     * QRYPDN
     */
    public static final String CMD_QUERY_PRODUCT_NAME = "QRYPDN";

    /**
     * Query product serial number <br>
     * QRYPSN
     */
    public static final String CMD_QUERY_PRODUCT_SERIAL_NUMBER = "QRYPSN";

    /**
     * Query wireless scan head power and so on <br>
     * @WLSQPW
     */
    public static final String CMD_WLS_QUERY_POWER = "@WLSQPW";

    /**
     * Query hardware components information<br>
     * @HPIQRY
     */
    public static final String CMD_HARDWARE_PARTS_INFO_QUERY = "@HPIQRY";

    /**
     * Query product starting code/product name <br>
     * @PRNQRY
     */
    public static final String CMD_PRODUCT_CODE_NAME_QUERY = "@PRNQRY";

    /**
     * Query data package type <br>
     * PACKAG*
     */
    public static final String CMD_QUERY_DATA_PACKAGE_TYPE = "PACKAG*";

    /**
     * Query the device configuration information.<br>
     * @*
     */
    public static final String CMD_QUERY_DEVICE_CONFIG = "@*";

    /**
     * One-click query of version information (product name + CPU firmware + Bluetooth firmware)<br>
     * @QRYPDN;QRYFWV;QRYBFW
     */
    public static final String CMD_QUERY_FIRMWARE_VERSION = "@QRYPDN;QRYFWV;QRYBFW";

    /**
     * Query firmware log <br>
     * @QRYLOG
     */
    public static final String CMD_QUERY_FIRMWARE_LOG = "@QRYLOG";
    /*****************************************QUERY*************************************************/

    /*****************************************SET***************************************************/
    /**
     * Enable product information <br>
     * PINFEN
     */
    public static final String CMD_PRODUCT_INFO_ENABLE = "PINFEN";

    /**
     * Edit product serial number <br>
     * PSNEDT
     */
    public static final String CMD_PRODUCT_SN_EDIT = "PSNEDT";

    /**
     * Disable data package <br>
     * PACKAG0
     */
    public static final String CMD_DISABLE_DATA_PACKAGE = "PACKAG0";

    /**
     * Enable data package format 1 <br>
     * PACKAG1
     */
    public static final String CMD_ENABLE_DATA_PACKAGE1 = "PACKAG1";

    /**
     * Enable data package format 2 <br>
     * PACKAG2
     */
    public static final String CMD_ENABLE_DATA_PACKAGE2 = "PACKAG2";

    /**
     * Enable configuration <br>
     * SETUPE1
     */
    public static final String CMD_SETUP_ENABLE = "SETUPE1";

    /**
     * Disable configuration <br>
     * SETUPE0
     */
    public static final String CMD_SETUP_DISABLE = "SETUPE0";

    /**
     * Wireless scan head Bluetooth OTA upgrade <br>
     * @WLSOTA
     */
    public static final String CMD_WLS_BLE_OTA = "@WLSOTA";

    /**
     * Wireless scan head SBI barcode <br>
     * WLSSBI
     */
    public static final String CMD_WLS_SBI_BARCODE = "WLSSBI";

    /**
     * Vibrate <br>
     * VIBRAT
     */
    public static final String CMD_VIBRATE = "VIBRAT";

    /**
     * Beep <br>
     * BEEPON
     */
    public static final String CMD_BEEP_ON = "BEEPON";

    /**
     * Set the interface to Bluetooth <br>
     * INTERF11
     */
    public static final String CMD_INTERF_BLE = "INTERF11";
}
