package com.elmeno.common.base

import com.taltalia.qvlib.util.LogUtil

private const val TAG = "NComGateway"

// An explicit tag: LogUtil's one-argument methods would name this wrapper as the caller.
fun logD(msg: String) = LogUtil.d(TAG, msg)

fun logI(msg: String) = LogUtil.i(TAG, msg)
