/*
 * Base for setting dialogs built on the platform DialogFragment. It gives subclasses a shared
 * field for the settings-change listener, a scroll view factory and the common success and failure
 * toasts.
 */
package com.elmeno.ncomgateway.feature.setting.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ScrollView;

import com.elmeno.ncomgateway.R;
import com.taltalia.qvlib.util.QvToastUtil;

public abstract class AbsDialogFragment extends DialogFragment {

    protected ISettingChangeListener mSettingChangeListener;

    /**
     * Built on the application context rather than the activity, with fading turned off so the
     * scrollbar stays visible; each call returns a new view.
     */
    protected ScrollView getRootScrollView() {
        ScrollView scrollView = new ScrollView(getActivity().getApplicationContext());
        scrollView.setScrollbarFadingEnabled(false);
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected void showSettingSuccess() {
        QvToastUtil.showS(R.string.common_setting_success_prompt);
    }

    protected void showSettingFailed() {
        QvToastUtil.showS(R.string.common_setting_failed_prompt);
    }
}
