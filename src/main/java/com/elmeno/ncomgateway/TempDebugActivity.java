/*
 * Debug screen that reads the battery level of the current BLE connection in two ways and shows
 * each result in its own view. A query started by onClickQueryBattery1 comes back through the
 * registered CustomObserver into tv_battery1. onClickQueryBattery2 passes its own observer, which
 * writes into tv_battery2. The observer registered in onCreate is removed in onDestroy, and it
 * also shows scanned data as a long toast.
 */
package com.elmeno.ncomgateway;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.observer.NlsCmdEvent;
import com.elmeno.ncomgateway.app.ExportApp;
import com.elmeno.ncomgateway.base.BaseActivity;

public class TempDebugActivity extends BaseActivity {
    private static final String TAG = ExportApp.Companion.getGLOBAL_TAG();
    CustomObserver customObserver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_debug);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NlsBleManager.getInstance().getConnection();
            }
        });
        customObserver = new CustomObserver();
        NlsBleManager.getInstance().registerBleEventObserver(customObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NlsBleManager.getInstance().unregisterBleEventObserver(customObserver);
    }

    public void onClickQueryBattery1(View view) {
        // Nothing is returned here; the reading arrives later in
        // CustomObserver.onBatteryLevelRead.
        NlsBleManager.getInstance().getConnection().queryBatteryLevel();
    }

    public void onClickQueryBattery2(View view) {
        NlsBleManager.getInstance().getConnection().innerQueryBatteryLevelByCmd(new NlsCmdEvent.BatteryLevelObserver() {
            @Override
            public void onBatteryLevelRead(@NonNull NlsResult<Integer> result) {
                // Code 0 is taken as success; any other code leaves the view's text unchanged.
                if (result.getCode() == 0) {
                    ((TextView) findViewById(R.id.tv_battery2)).setText("" + String.valueOf(result.getResult()));
                }
            }

            @Override
            public void onBatteryLevelRead(NlsBleDevice device, @NonNull NlsResult<Integer> result) {

            }
        });
    }

    class CustomObserver extends NlsBleDefaultEventObserver {
        @Override
        public void onBatteryLevelRead(@NonNull NlsResult<Integer> result) {
            super.onBatteryLevelRead(result);
            // Same success rule as the direct query: only code 0 updates tv_battery1.
            if(result.getCode()==0){
                ((TextView)findViewById(R.id.tv_battery1)).setText(""+String.valueOf(result.getResult()));
            }
        }

        @Override
        public void onScanDataReceived(String data) {
            super.onScanDataReceived(data);
            // Each block of scanned data is shown as a long toast.
            toastL(data);
        }
    }

}
