/*
 * Maps protocol and request-method strings to their index in AppState's lists, and tests which
 * protocol or method a string names.
 */
package com.elmeno.ncomgateway.core.common

object AppStateHelper {

    //根据协议获取协议数组的下标
    fun getIpProtocolArrayIndex(ipProtocol:String):Int{
        // Returns -1 when the string is not in the list, for example "tcp" in lowercase.
        return AppState.IP_OUTPUT_PROTOCOL_LIST.indexOf(ipProtocol)
    }
    //请求方式
    fun getHttpRequestMethodListIndex(method: String):Int{
        return AppState.HTTP_REQUEST_METHOD_LIST.indexOf(method)
    }

    //判断是http协议 还是ip协议
    fun isHttpOrHttpsOutputMode(ipProtocol: String): Boolean {
       return (AppState.IP_OUTPUT_PROTOCOL_HTTP== ipProtocol || AppState.IP_OUTPUT_PROTOCOL_HTTPS == ipProtocol)
    }

    //判断http请求方式
    fun isHttpGetRequest(requestMethod: String): Boolean {
        return AppState.HTTP_REQUEST_METHOD_GET== requestMethod
    }
}
