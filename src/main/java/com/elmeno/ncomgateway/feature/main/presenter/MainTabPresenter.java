/*
 * Presenter for the main tab; it reaches its model through getM() from NlsBasePresenter and has no
 * state of its own.
 */
package com.elmeno.ncomgateway.feature.main.presenter;

import com.elmeno.base.publico.art.mvp.NlsBasePresenter;
import com.elmeno.ncomgateway.feature.main.contract.MainTabContract;
import com.taltalia.qvlib.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainTabPresenter extends NlsBasePresenter<MainTabContract.Model, MainTabContract.View> implements MainTabContract.Presenter {
    public MainTabPresenter(MainTabContract.Model model, MainTabContract.View view) {
        super(model, view);
    }

    @Override
    public void checkPermission() {
        // Only logs the model's current state and requests nothing from the system; with
        // MainTabModel the logged value is true.
        LogUtil.i("miui system " + " DisplayPermission is checked =" + getM().getLockDisplayPermissionCheckState());
    }

    @Override
    public void setLockDisplayPermissionCheckState(boolean isChecked) {
        // Passes the flag straight to the model; whatever the model keeps is the whole effect of
        // this call.
        getM().setLockDisplayPermissionCheckState(isChecked);
    }

    private int checkMIUIVersion() {
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String miuiVersion = reader.readLine();
            final String MIUINum = miuiVersion.substring(1);
            LogUtil.i("MIUI=" + miuiVersion + " MIUINum" + MIUINum);
            reader.close();
            return Integer.valueOf(MIUINum);
        } catch (final IOException e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
            }
        }
        return 0;
    }

}
