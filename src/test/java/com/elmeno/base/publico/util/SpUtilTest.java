package com.elmeno.base.publico.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmeno.base.publico.common.PublicoConfig;
import com.taltalia.qvlib.base.QvBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QvBaseApp.class)
public class SpUtilTest {

    @Test
    public void passwordProtectAndDebugModeLiveInConfigPrefs() {
        SpUtil sp = SpUtil.getInstance();
        sp.clear();
        assertFalse(sp.getPasswordProtect());
        assertEquals("", sp.getPasswordProtectNumber());
        assertEquals(PublicoConfig.debug, sp.isDebugMode());

        sp.setPasswordProtect(true);
        sp.setPasswordProtectNumber("123456");
        sp.setIsDebugMode(true);

        SharedPreferences config = RuntimeEnvironment.getApplication()
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        assertTrue(config.getBoolean("hasPasswordProtect", false));
        assertEquals("123456", config.getString("passwordProtect", null));
        assertTrue(sp.getPasswordProtect());
        assertEquals("123456", sp.getPasswordProtectNumber());
        assertTrue(sp.isDebugMode());
    }
}
