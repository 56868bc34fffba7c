/*
 * Exposes the global App instance as a Context, read on each access.
 */
package com.elmeno.common.util

import android.content.Context

import com.elmeno.common.base.App

/**
 * 提供全局的应用上下文
 *
 */
object UtilEx {

    val context: Context
        get() = App.instance
}
