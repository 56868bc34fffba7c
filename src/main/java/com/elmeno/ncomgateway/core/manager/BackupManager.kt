/*
 * Saves the settings gathered by PreferenceReflector as one JSON file in the app's private files
 * directory, and loads them back. restore returns false when the file is absent, so backup must
 * have run first. Both calls catch every exception and log it. backup then reports failure with a
 * null path, and restore with false.
 */
package com.elmeno.ncomgateway.core.manager

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elmeno.ncomgateway.core.data.backup.PreferenceReflector

import java.io.File

object BackupManager {
    
    private const val BACKUP_FILE_NAME = "app_settings_backup.json"
    private val gson = Gson()

    /**
     * 备份所有设置到文件
     */
    fun backup(context: Context): String? {
        return try {
            val allSettings = PreferenceReflector.backupAllSettings()
            val json = gson.toJson(allSettings)
            
            val file = File(context.filesDir, BACKUP_FILE_NAME)
            // Overwrites any earlier backup, so only one copy is kept.
            file.writeText(json)
            
            file.absolutePath
        } catch (e: Exception) {
            Log.e("BackupManager", "Backup failed", e)
            null
        }
    }

    /**
     * 从文件恢复所有设置
     */
    fun restore(context: Context): Boolean {
        return try {
            val file = File(context.filesDir, BACKUP_FILE_NAME)
            if (!file.exists()) return false
            
            val json = file.readText()
            // With Any values, Gson returns Double, String, Boolean, List or Map, so an Int
            // setting of 3 arrives as 3.0 and is turned back into 3 here.
            val type = object : TypeToken<Map<String, Any>>() {}.type
            val allSettings: Map<String, Any> = gson.fromJson(json, type)
            
            // Only top-level values are converted; numbers nested inside lists or maps stay
            // Double.
            PreferenceReflector.restoreAllSettings(allSettings.mapValues { (_, v) -> if (v is Double && v % 1.0 == 0.0) v.toInt() else v })
            true
        } catch (e: Exception) {
            Log.e("BackupManager", "Restore failed", e)
            false
        }
    }
}
