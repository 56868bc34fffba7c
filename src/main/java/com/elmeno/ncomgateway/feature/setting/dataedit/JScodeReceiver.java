/*
 * Forwards the "jscode" byte array of a received broadcast to BarcodeEditActivity, which gunzips
 * and shows it. The activity is started with FLAG_ACTIVITY_NEW_TASK because a receiver's context
 * has no activity task of its own.
 */
package com.elmeno.ncomgateway.feature.setting.dataedit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ConvertUtils;
import com.elmeno.ble.util.NLogUtil;

public class JScodeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent data) {
        byte[] jscode = data.getByteArrayExtra("jscode");
        NLogUtil.i("### JScodeReceiver: " + ConvertUtils.bytes2String(jscode));
        Intent intent = new Intent(context, BarcodeEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jscode", jscode);
        context.startActivity(intent);
    }
}
