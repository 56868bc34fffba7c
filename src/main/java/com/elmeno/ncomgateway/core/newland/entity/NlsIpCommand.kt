package com.elmeno.ncomgateway.core.newland.entity

/**
 * 通信命令
 */
data class NlsIpCommand(
    val id : String
    , val cmd: String
)
