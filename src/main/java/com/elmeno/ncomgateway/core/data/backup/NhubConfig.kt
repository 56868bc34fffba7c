/*
 * Gson-mapped holder of a flag string, default "0", and untyped nhub maps.
 */
package com.elmeno.ncomgateway.core.data.backup

import com.google.gson.annotations.SerializedName

data class NhubConfig(
    @SerializedName("set_data_diff_flag")
    val flag: String = "0",
    @SerializedName("nhub")
    val configList: List<Map<String, Any>> = emptyList()
)
