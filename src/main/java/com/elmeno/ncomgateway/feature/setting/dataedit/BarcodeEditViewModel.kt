/*
 * Declares an empty view model that adds nothing to BaseViewModel.
 */
package com.elmeno.ncomgateway.feature.setting.dataedit

import com.elmeno.base.publico.art.mvvm.BaseViewModel

class BarcodeEditViewModel : BaseViewModel() {
}
