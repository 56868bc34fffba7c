/*
 * Checks how UpdateStrategyFactory picks an update strategy from firmware file paths, using the
 * NlsBleManager singleton that each test initialises with a default config and releases
 * afterwards. A single path is matched by its lowercase extension. An uppercase, unknown, empty or
 * null path gives null. Two paths give a composed strategy.
 */
package com.elmeno.ble.update;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.common.NlsBleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateStrategyFactoryTest {
    private final NlsBleManager manager = NlsBleManager.getInstance();

    @Before
    public void setUp() {
        // init runs before every test so the factory is handed a manager that is already set up;
        // the null last argument passes no device addresses.
        manager.init(RuntimeEnvironment.getApplication(), new NlsBleConfig.Builder().build(), null);
    }

    @After
    public void tearDown() {
        // The manager is a process-wide singleton, so it is released after each test to keep one
        // test's state out of the next.
        manager.release();
    }

    private UpdateStrategy choose(String... paths) {
        return UpdateStrategyFactory.generateUpdateStrategy(manager, paths);
    }

    @Test
    public void onePathIsChosenByExtension() {
        assertTrue(choose("/fw/ble.zip") instanceof NordicBleUpdateStrategy);
        assertTrue(choose("/fw/cpu.bin") instanceof CpuUpdateStrategy);
        // The bin2, bin3 and nfp extensions map to the same strategy class as bin.
        assertTrue(choose("/fw/cpu.bin2") instanceof CpuUpdateStrategy);
        assertTrue(choose("/fw/cpu.bin3") instanceof CpuUpdateStrategy);
        assertTrue(choose("/fw/cpu.nfp") instanceof CpuUpdateStrategy);
        assertTrue(choose("/fw/ble.fota") instanceof OnsemiBleUpdateStrategy);
        assertTrue(choose("/fw/all.efp") instanceof EfpV2UpdateStrategy);
    }

    @Test
    public void unknownUpperCaseOrEmptyPathHasNoStrategy() {
        // Matching is case-sensitive, so ".BIN" is not treated as ".bin".
        assertNull(choose("/fw/cpu.BIN"));
        assertNull(choose("/fw/readme.txt"));
        assertNull(choose(""));
        // The cast selects the varargs call with an array holding one null element, not a null
        // array.
        assertNull(UpdateStrategyFactory.generateUpdateStrategy(manager, (String) null));
    }

    @Test
    public void twoPathsAreComposed() {
        // The pairing of extensions does not change the result type: a bin with a zip and an efp
        // with a fota file both give a composed strategy.
        assertTrue(choose("/fw/cpu.bin", "/fw/ble.zip") instanceof ComposeUpdateStrategy);
        assertTrue(choose("/fw/cpu.efp", "/fw/ble.fota") instanceof ComposeUpdateStrategy);
    }
}
