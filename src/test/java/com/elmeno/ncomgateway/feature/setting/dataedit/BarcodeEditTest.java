/*
 * Sends the JS_CODE broadcast with a gzip-compressed script, takes the activity that the broadcast
 * starts, and drives BarcodeEditActivity through four steps: clear, load from a content URI picked
 * through a chooser, a stop and restart, and confirm with the execute box ticked. It then reads
 * the platform scan settings, per profile when profiles are supported, and expects the script
 * under JS_CODE and 1 under JS_CODE_ENABLE.
 */
package com.elmeno.ncomgateway.feature.setting.dataedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elmeno.android.scan.ScanManager;
import com.elmeno.android.scan.ScanSettings;
import com.elmeno.ncomgateway.R;
import com.elmeno.ncomgateway.core.manager.ProfileManager;
import com.elmeno.ncomgateway.core.newland.helper.NlsSystemApiHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Job 6: a script pushed by broadcast opens the barcode edit screen, which saves it to the platform. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeEditTest {

    /** ExportApp started the BLE manager; a later Application starts its own. */
    @After
    public void release() {
        com.elmeno.ble.NlsBleManager.getInstance().release();
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIPOutputStream in try-with-resources writes the gzip trailer before
        // toByteArray, so the bytes form a complete gzip stream.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /**
     * Uses the profile-scoped settings when isSupportProfile is true and the unscoped ones
     * otherwise, so the check reads the settings for whichever case the helper reports.
     */
    private static Map<String, String> platformSettings() {
        return NlsSystemApiHelper.INSTANCE.isSupportProfile()
                ? ScanManager.getInstance().getScanSettings(ProfileManager.INSTANCE.getProfileName())
                : ScanManager.getInstance().getScanSettings();
    }

    @Test
    public void pushedScriptIsEditedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.elmeno.nhub.action.JS_CODE")
                .putExtra("jscode", gzip("return data.toUpperCase();")));
        // The broadcast is delivered on the main looper, and idling it records the activity start
        // that the receiver makes.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // Robolectric only records the started intent, so the test builds and sets up the activity
        // from that intent itself.
        ActivityController<BarcodeEditActivity> screen = Robolectric.buildActivity(BarcodeEditActivity.class, started).setup();
        BarcodeEditActivity edit = screen.get();
        EditText script = edit.findViewById(R.id.et_script);
        assertEquals("return data.toUpperCase();", script.getText().toString());

        edit.findViewById(R.id.btn_clear).performClick();
        assertEquals("", script.getText().toString());

        Uri file = Uri.parse("content://docs/trim.js");
        // Registers content for the URI, so a read through the ContentResolver returns this
        // script.
        shadowOf(app.getContentResolver()).registerInputStream(file,
                new ByteArrayInputStream("return data.trim();".getBytes("UTF-8")));
        edit.findViewById(R.id.btn_loadscript).performClick();
        // The load button starts a chooser for a result, and the test answers it directly with the
        // file URI as data.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        // Lets the result handling finish on the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("return data.trim();", script.getText().toString());
        // the user leaves the app for a moment before confirming: the edit stays
        screen.pause().stop().restart().start().resume();
        assertEquals("return data.trim();", script.getText().toString());

        ((CheckBox) edit.findViewById(R.id.cb_isExec)).setChecked(true);
        edit.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing shows that confirm closed the screen, and the following reads show it saved
        // first.
        assertTrue(edit.isFinishing());
        assertEquals("return data.trim();", platformSettings().get(ScanSettings.Global.JS_CODE));
        assertEquals("1", platformSettings().get(ScanSettings.Global.JS_CODE_ENABLE));
    }
}
