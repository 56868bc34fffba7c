/*
 * Holds no state; it only supplies the view model that startObserve returns.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import com.elmeno.base.publico.art.mvvm.BaseViewModel

class BackupRecoveryViewModel : BaseViewModel() {
}
