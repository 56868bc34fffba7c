/*
 * Round-trips the password-protect flag, its number and debug mode through the SpUtil singleton
 * under Robolectric, starting from a cleared store.
 */
package com.elmeno.base.publico.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmeno.base.publico.common.PublicoConfig;
import com.taltalia.qvlib.base.QvBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = QvBaseApp.class)
public class SpUtilTest {

    @Test
    public void passwordProtectAndDebugModeAreKept() {
        SpUtil sp = SpUtil.getInstance();
        // Clearing first makes the default checks independent of values written earlier.
        sp.clear();
        assertFalse(sp.getPasswordProtect());
        assertEquals("", sp.getPasswordProtectNumber());
        // After clear, debug mode falls back to PublicoConfig.debug, so the expected default
        // follows that constant.
        assertEquals(PublicoConfig.debug, sp.isDebugMode());

        sp.setPasswordProtect(true);
        sp.setPasswordProtectNumber("123456");
        sp.setIsDebugMode(true);

        assertTrue(sp.getPasswordProtect());
        assertEquals("123456", sp.getPasswordProtectNumber());
        assertTrue(sp.isDebugMode());
    }
}
