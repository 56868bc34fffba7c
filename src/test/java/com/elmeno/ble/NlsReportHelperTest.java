package com.elmeno.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elmeno.ble.util.NLogUtil;
import com.elmeno.standin.ScannerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** The SDK log: the start (CoreApp) inits the helper and turns log saving on; sendLog shares the current file through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class NlsReportHelperTest {

    @Test
    public void savedLogIsSharedThroughTheFileProvider() throws Exception {
        NlsReportHelper helper = NlsReportHelper.getInstance();
        // a new process has a new helper: the one of an earlier test in this JVM holds that app's paths
        Field isInit = NlsReportHelper.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(helper, false);
        helper.init(RuntimeEnvironment.getApplication());
        assertTrue(helper.isSaveLogEnable());
        NLogUtil.i("report helper test");
        assertTrue(ScannerStandIn.waitUntil(() -> new File(NLogUtil.getCurrentLogFilePath()).exists(), 3000));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.sendLog(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(log);
        assertEquals("content", log.getScheme());
        assertEquals("com.elmeno.ncomgateway.file_provider", log.getAuthority());
    }
}
