package com.elmeno.ncomgateway.core.sdk.http

import com.elmeno.ncomgateway.core.common.CoreApp
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Retrofit for the HTTP output. The base URL "<protocol>://<hostname>/" (the protocol's own port, as
 * the settings show no port for http and https) is taken from the IP output settings on each access,
 * and the API is rebuilt when it changes. Null while no hostname is set or when the URL is not valid.
 */
object RetrofitClient {

    private var baseUrl: String? = null
    private var api: HttpOutputApi? = null

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(HttpConstant.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .cache(Cache(File(CoreApp.context.cacheDir, "http_cache"), HttpConstant.MAX_CACHE_SIZE))
            .build()
    }

    /**
     * Drops the built API, so the next access builds it from the current settings.
     */
    @Synchronized
    fun resetHttpOutputApi() {
        api = null
        baseUrl = null
    }

    val httpOutputApi: HttpOutputApi?
        @Synchronized get() {
            val hostname = SettingsPreferenceManager.ipOutputHostname
            if (hostname.isEmpty()) {
                return null
            }
            val url = "${SettingsPreferenceManager.ipOutputProtocol}://$hostname/"
            if (url != baseUrl) {
                api = try {
                    Retrofit.Builder()
                        .baseUrl(url)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(HttpOutputApi::class.java)
                } catch (e: IllegalArgumentException) {
                    null
                }
                baseUrl = url
            }
            return api
        }
}
