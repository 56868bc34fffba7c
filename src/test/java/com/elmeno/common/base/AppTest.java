/*
 * Robolectric starts the minimal TestApp as the application, and the test checks what App has set
 * up by the time the test body runs. The instance App exposes is the one QvBaseApp holds,
 * QvLibCore reports the id from getAppInfo, and the AES helper round-trips a string.
 */
package com.elmeno.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elmeno.common.entity.ApplicationInfo;
import com.taltalia.qvlib.QvLibCore;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.QvEncryptKeyStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.TestApp.class)
public class AppTest {

    /** The smallest App a product supplies: its info and report text. */
    public static class TestApp extends App {
        @Override
        public ApplicationInfo getAppInfo() {
            // The package-style second argument is the id that QvLibCore is expected to report;
            // the other values are not checked here.
            return new ApplicationInfo(false, "com.elmeno.test", 0L, false, 1, "1.0");
        }

        @Override
        public String getAppReportInfo() {
            return "report";
        }
    }

    @Test
    public void onCreateRegistersInstanceAndSetsUpAppId() {
        // assertSame requires the very same object, not only an equal one.
        assertSame(QvBaseApp.getInstance(), App.Companion.getInstance());
        assertEquals("com.elmeno.test", QvLibCore.getInstance().getApplicationId());
        // Only the round trip is checked, because the encoded text depends on the key in use.
        String hex = QvEncryptKeyStoreUtil.encodeWithAes("ssid");
        assertEquals("ssid", QvEncryptKeyStoreUtil.decodeWithAes(hex));
    }
}
