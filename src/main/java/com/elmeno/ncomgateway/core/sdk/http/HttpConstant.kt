/*
 * Shared HTTP limits: a 52,428,800-byte cache and timeout 30.
 */
package com.elmeno.ncomgateway.core.sdk.http

object HttpConstant {

    /**
     * 缓存上限为50M
     */
    const val MAX_CACHE_SIZE = 50 * 1024 * 1024L
    const val DEFAULT_TIMEOUT = 30L
}
