/*
 * Adds a startActivity helper to the presenter-based activity that builds an Intent with
 * createIntent and lets the caller configure it. It then launches it for a result when a request
 * code is given.
 */
package com.velvelix.mvpart.ktx

import android.content.Intent

import com.velvelix.mvpart.base.QvActivity
import com.velvelix.mvpart.mvp.IPresenter
import com.velvelix.mvpart.mvp.IView

abstract class QvkActivity<P: IPresenter?> : QvActivity<P>(),
    IView {

    inline fun startActivity(clazz: Class<*>, code: Int? = null, block: Intent.() -> Unit = {}) {
        val intent = createIntent(clazz)
        block(intent)
        // Launch exceptions, such as ActivityNotFoundException, are only printed, so the caller
        // gets no failure signal.
        try {
            if (code != null) {
                startActivityForResult(intent, code)
            } else {
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
