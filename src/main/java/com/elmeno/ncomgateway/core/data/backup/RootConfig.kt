package com.elmeno.ncomgateway.core.data.backup

import com.google.gson.annotations.SerializedName

/**
 * 用于 JSON 解析的中间 POJO 类
 */
data class RootConfig(
    @SerializedName("nhub")
    val nhubList: List<NhubConfig> = emptyList()
)
