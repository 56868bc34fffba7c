/*
 * Defines success and failure return codes, an Int success check and a main-looper Handler.
 */
package com.taltalia.qvmvvm.core.base

import android.os.Handler
import android.os.Looper

internal const val RET_SUCCESS = 0
internal const val RET_FAIL = -1

internal fun Int.retSuccess(): Boolean{
    return this == RET_SUCCESS
}

private val handler = Handler(Looper.getMainLooper())
