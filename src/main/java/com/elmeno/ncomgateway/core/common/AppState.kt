/*
 * Defines integer and string codes for delete, show and output modes, broadcast output types, IP
 * output protocols and HTTP request methods. The three lists fix the order of the broadcast types,
 * the protocols and the methods. AppStateHelper turns a protocol or method string into its
 * position in these lists.
 */
package com.elmeno.ncomgateway.core.common

object AppState {

    const val DELETE_AUTO = 1
    const val DELETE_MANUAL = 2

    const val SHOW_MODE_NORMAL = 0
    const val SHOW_MODE_EDIT = 1

    // 仿真模式
    const val OUTPUT_MODE_EMULATE_KEY = 2
    // 填充模式
    const val OUTPUT_MODE_FILLING = 1
    // 广播模式
    const val OUTPUT_MODE_BROADCAST = 3
    //输出到IP
    const val OUTPUT_MODE_IP = 5


    //广播模式下输出方式：
    const val BROADCAST_OUTPUT_TYPE_SCANNER = 1

    //外设扫描头
    const val BROADCAST_OUTPUT_TYPE_EXSCANNER = 2

    //OCR识别
    const val BROADCAST_OUTPUT_TYPE_OCR = 3


    val BROADCAST_OUTPUT_TYPE_LIST: List<Int> = listOf(
        BROADCAST_OUTPUT_TYPE_SCANNER,
        BROADCAST_OUTPUT_TYPE_EXSCANNER,
        BROADCAST_OUTPUT_TYPE_OCR
    )

    //输出到IP 协议
    const val IP_OUTPUT_PROTOCOL_TCP = "TCP"
    const val IP_OUTPUT_PROTOCOL_UDP = "UDP"
    /**
     * The HTTP and HTTPS values are lowercase while TCP and UDP are uppercase, and lookups compare
     * exactly, so the case matters.
     */
    const val IP_OUTPUT_PROTOCOL_HTTP ="http"
    const val IP_OUTPUT_PROTOCOL_HTTPS ="https"

    val IP_OUTPUT_PROTOCOL_LIST: List<String> = listOf(
        IP_OUTPUT_PROTOCOL_TCP,
        IP_OUTPUT_PROTOCOL_UDP,
        IP_OUTPUT_PROTOCOL_HTTP,
        IP_OUTPUT_PROTOCOL_HTTPS,
    )

    const val HTTP_REQUEST_METHOD_GET = "GET"
    const val HTTP_REQUEST_METHOD_POST = "POST"

    val HTTP_REQUEST_METHOD_LIST: List<String> = listOf(
        HTTP_REQUEST_METHOD_GET,
        HTTP_REQUEST_METHOD_POST
    )

}
