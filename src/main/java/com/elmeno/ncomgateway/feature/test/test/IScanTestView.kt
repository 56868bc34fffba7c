/*
 * Lets a scan test screen be told to refresh its profile display.
 */
package com.elmeno.ncomgateway.feature.test.test

interface IScanTestView {
    fun updateProfileView()
}
