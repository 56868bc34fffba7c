/*
 * Stores the application context in a companion property when the app starts, for code that has no
 * Context of its own.
 */
package com.taltalia.qvmvvm.core.base

import android.app.Application
import android.content.Context

import kotlin.properties.Delegates

open class KtxBaseApp: Application() {

    /**
     * Reading this before onCreate runs throws, because notNull has no initial value.
     */
    companion object { var context: Context by Delegates.notNull() }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
