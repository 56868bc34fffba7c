/*
 * Declares an empty view model that adds nothing to BaseViewModel.
 */
package com.elmeno.ncomgateway.feature.setting.broadcast

import com.elmeno.base.publico.art.mvvm.BaseViewModel

class BroadcastOutputSettingViewModel : BaseViewModel() {
}
