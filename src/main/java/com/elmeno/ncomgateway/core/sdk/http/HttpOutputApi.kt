package com.elmeno.ncomgateway.core.sdk.http

import com.elmeno.ncomgateway.core.newland.entity.NlsIpCommand

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

// 处理请求的接口
interface HttpOutputApi {

    // Get 方式
    @GET("{requestPathParam}")
    suspend fun sendScanDataByGet(
        @Path(value = "requestPathParam", encoded = true) requestPathParam: String,
        @QueryMap queryMap: Map<String, String>
    ): NlsIpCommand?

    // Post 方式
    @FormUrlEncoded
    @POST("{requestPathParam}")
    suspend fun sendScanDataByPost(
        @Path(value = "requestPathParam", encoded = true) requestPathParam: String,
        @FieldMap queryMap: Map<String, String>
    ): NlsIpCommand?

}
