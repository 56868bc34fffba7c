/*
 * Launches MainTabActivity under Robolectric with a launcher intent and checks which tab fragment
 * is visible: after start-up, after each tab click, and after a jump_page extra arrives either at
 * launch or through newIntent on a running activity. launch stores the controller that tearDown
 * ends later. shownTab drains the main looper before it reads fragment visibility, so fragment
 * transactions started by a click or an intent have been applied by then.
 */
package com.elmeno.ncomgateway.feature.main.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ncomgateway.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher's tabs and its jump to Settings. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private ActivityController<MainTabActivity> controller;

    @After
    public void tearDown() {
        // Every test must call launch before it ends, because controller is only ever assigned
        // there.
        controller.pause().stop().destroy();
        // The BLE manager comes from a static getInstance, so it is released after every test to
        // keep one test's connections out of the next.
        NlsBleManager.getInstance().release();
    }

    private MainTabActivity launch(Intent extra) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (extra != null) {
            // Only the extras are copied, onto the launcher intent itself, so the activity sees
            // jump_page as part of the intent it was started with.
            launch.putExtras(extra);
        }
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible before returning.
        controller = Robolectric.buildActivity(MainTabActivity.class, launch).setup();
        return controller.get();
    }

    private static String shownTab(MainTabActivity activity) {
        // Pending fragment transactions run on the main looper; without idling, a tab click would
        // not yet show in isVisible.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // The first visible fragment sets shown, so a second visible fragment finds it
                // non-null and fails this assertion.
                assertEquals("one tab at a time", null, shown);
                shown = f.getClass().getSimpleName();
            }
        }
        // Null when no fragment is visible, which fails any of the name comparisons below.
        return shown;
    }

    @Test
    public void opensOnDevicesAndTabsSwitch() {
        MainTabActivity activity = launch(null);
        assertEquals("DeviceManageFragment", shownTab(activity));

        activity.findViewById(R.id.main_tv_test).performClick();
        assertEquals("ScanTestFragment", shownTab(activity));
        activity.findViewById(R.id.main_tv_settings).performClick();
        assertEquals("SettingsFragment", shownTab(activity));
        activity.findViewById(R.id.main_tv_device).performClick();
        assertEquals("DeviceManageFragment", shownTab(activity));
    }

    @Test
    public void jumpPageSettingsAtLaunchAndOnNewIntent() {
        Intent jump = new Intent().putExtra("jump_page", "settings");
        assertEquals("SettingsFragment", shownTab(launch(jump)));
        // The first activity is ended by hand because the next launch overwrites controller, and
        // tearDown only ends the last one.
        controller.pause().stop().destroy();
        NlsBleManager.getInstance().release();

        MainTabActivity activity = launch(null);
        assertEquals("DeviceManageFragment", shownTab(activity));
        // The same extras now arrive through newIntent on the running activity, which must move
        // from the devices tab to settings without a relaunch.
        controller.newIntent(new Intent(jump));
        assertEquals("SettingsFragment", shownTab(activity));
    }
}
