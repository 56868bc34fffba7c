/*
 * Base for the app's activities. It routes key events to the HID manager before normal dispatch,
 * adds an action bar up arrow that closes the screen, and offers short and long toast helpers.
 */
package com.elmeno.ncomgateway.base;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elmeno.ble.hid.NlsHidManager;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //接收扫描按键动作 进行扫描
        if (isNeedHandleInterceptKeyEvent()) {
            // When the HID manager reports it handled the event, returning true consumes it so
            // normal dispatch never sees it; otherwise the event continues as usual.
            boolean hasKeyEvent = NlsHidManager.handleInterceptKeyEvent(event);
            if (hasKeyEvent) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The up arrow shown here is handled in onOptionsItemSelected, which calls finish.
     */
    protected void setActionBarBackup() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void toast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
    protected void toast(int strId) {
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
    }

    protected void toastL(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
    protected void toastL(int strId) {
        Toast.makeText(this, getString(strId), Toast.LENGTH_LONG).show();
    }

    /**
     * 重写这个方法 设置是否可以接收扫描
     */
    protected boolean isNeedHandleInterceptKeyEvent(){
        // Defaults to true, so every subclass routes key events to the HID manager unless it
        // overrides this method.
        return true;
    }
}
