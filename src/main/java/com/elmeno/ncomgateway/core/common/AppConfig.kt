/*
 * Holds compile-time default values for the gateway settings: connection and device-limit
 * defaults, the output mode and IP protocol, ports, the broadcast action and its extra keys, and
 * the field names, separator and assignor used when formatting output data. Some defaults are
 * taken from AppState constants, so changing those constants also changes these defaults.
 */
package com.elmeno.ncomgateway.core.common

object AppConfig {
    const val DEFAULT_CONNECT_CODE_TYPE = 1
    const val DEFAULT_EXCEED_DEVICE_LIMIT_HANDLE = 1
    const val DEFAULT_ADD_DEVICE_LIMIT = 7

    const val DEFAULT_OUTPUT_MODE: Int= AppState.OUTPUT_MODE_BROADCAST//广播
    const val DEFAULT_IP_OUTPUT_PROTOCOL: String= AppState.IP_OUTPUT_PROTOCOL_TCP

    const val DEFAULT_UDP_LOCAL_PORT = 45054
    /**
     * The IP output port is a String, unlike the Int UDP local port above.
     */
    const val DEFAULT_IP_OUTPUT_PORT: String = "8080"
    const val DEFAULT_BROADCAST_OUTPUT_ACTION: String = "com.elmeno.action.SCANNER_RESULT"
    /**
     * This barcode extra key has a trailing 1 that DEFAULT_DATA_FORMAT_FIELD_BARCODE lacks, while
     * the other broadcast keys match their data-format counterparts exactly.
     */
    const val DEFAULT_BROADCAST_OUTPUT_EXTRA_RESULT: String = "SCAN_BARCODE1"
    const val DEFAULT_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE: String = "SCAN_BARCODE_TYPE"
    const val DEFAULT_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE_NAME: String = "SCAN_BARCODE_TYPE_NAME"
    const val DEFAULT_BROADCAST_OUTPUT_EXTRA_DEVICE_NAME: String = "DEVICE_NAME"
    const val DEFAULT_BROADCAST_OUTPUT_EXTRA_SERIAL_NUMBER: String = "SERIAL_NUMBER"
    const val DEFAULT_BROADCAST_OUTPUT_EXTRA_ADDRESS: String = "DEVICE_ADDRESS"
    const val DEFAULT_HTTP_OUTPUT_REQUEST_METHOD: String = AppState.HTTP_REQUEST_METHOD_GET

    const val DEFAULT_DATA_FORMAT_FIELD_BARCODE: String = "SCAN_BARCODE"
    const val DEFAULT_DATA_FORMAT_FIELD_BARCODE_TYPE:String = "SCAN_BARCODE_TYPE"
    const val DEFAULT_DATA_FORMAT_FIELD_BARCODE_TYPE_NAME:String = "SCAN_BARCODE_TYPE_NAME"
    const val DEFAULT_DATA_FORMAT_FIELD_DEVICE_NAME:String = "DEVICE_NAME"
    const val DEFAULT_DATA_FORMAT_FIELD_SERIAL_NUMBER:String = "SERIAL_NUMBER"
    const val DEFAULT_DATA_FORMAT_FIELD_DEVICE_ADDRESS:String = "DEVICE_ADDRESS"
    const val DEFAULT_DATA_FORMAT_FIELD_SEPARATOR:String = "&"
    const val DEFAULT_DATA_FORMAT_FIELD_ASSIGNOR:String = "="



}
