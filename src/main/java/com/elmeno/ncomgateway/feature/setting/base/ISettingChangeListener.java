/*
 * Callback a setting dialog uses to tell its list that settings changed, with an optional string
 * saying which.
 */
package com.elmeno.ncomgateway.feature.setting.base;

public interface ISettingChangeListener {
    /**
     * 通知列表更新数据
     */
    void onSettingsChange();

    void onSettingsChange(String settings);
}
