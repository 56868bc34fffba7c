/*
 * Backs the scan test screen with no state or logic of its own.
 */
package com.elmeno.ncomgateway.feature.test.test

import com.elmeno.base.publico.art.mvvm.BaseViewModel

class ScanTestViewModel : BaseViewModel()
