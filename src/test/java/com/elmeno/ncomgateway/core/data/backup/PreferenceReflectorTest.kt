/*
 * Checks that a settings backup made through BackupManager brings back the earlier values after
 * they are changed. It sets five settings, takes PreferenceReflector's snapshot and backs up. It
 * then overwrites the same five settings, restores, and compares the full snapshot and three of
 * the values.
 */
package com.elmeno.ncomgateway.core.data.backup

import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.manager.BackupManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceReflectorTest {

    @Test
    fun restoreFromBackupGivesTheSameSettings() {
        val context = RuntimeEnvironment.getApplication()
        SettingsPreferenceManager.outputMode = 5
        SettingsPreferenceManager.addDeviceLimit = 3
        SettingsPreferenceManager.isIpDataFormatOpen = true
        SettingsPreferenceManager.ipOutputHostname = "127.0.0.1"
        SettingsPreferenceManager.dataFormatPrefix = "<"
        val settings = PreferenceReflector.backupAllSettings()
        // The backup is taken after the values are set, so it holds 5, 3, true, the loopback host
        // and "<".
        assertTrue(BackupManager.backup(context) != null)

        // Every new value differs from its backed-up one, so a restore that changed nothing would
        // fail the checks below.
        SettingsPreferenceManager.outputMode = 3
        SettingsPreferenceManager.addDeviceLimit = 7
        SettingsPreferenceManager.isIpDataFormatOpen = false
        SettingsPreferenceManager.ipOutputHostname = ""
        SettingsPreferenceManager.dataFormatPrefix = ""
        assertTrue(BackupManager.restore(context))

        // Comparing whole snapshots covers every setting the reflector returns, not only the five
        // set here.
        assertEquals(settings, PreferenceReflector.backupAllSettings())
        assertEquals(5, SettingsPreferenceManager.outputMode)
        assertEquals(3, SettingsPreferenceManager.addDeviceLimit)
        assertEquals("127.0.0.1", SettingsPreferenceManager.ipOutputHostname)
    }
}
