/*
 * Backs up the app's settings to a JSON text file in Documents/Nhub/backup and restores them from
 * a file the user picks. For a backup, the value from PreferenceReflector.backupAllSettings is
 * wrapped in a RootConfig holding one NhubConfig and serialized with Gson. Below Android Q it is
 * written straight to a file path; from Q on it goes through a MediaStore insert. For a restore,
 * the chosen file is parsed and the first config of the first nhub is handed back to
 * PreferenceReflector, with whole-number Doubles turned back into Int first. Both jobs run on a
 * plain background thread, with their button disabled and the progress bar shown until a result
 * dialog appears on the UI thread.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.Manifest
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.elmeno.base.publico.art.mvvm.BaseMvvmActivity
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.data.backup.NhubConfig
import com.elmeno.ncomgateway.core.data.backup.PreferenceReflector
import com.elmeno.ncomgateway.core.data.backup.RootConfig
import com.elmeno.ncomgateway.databinding.SetActivityBackupRecoveryBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.view.View
import android.widget.ProgressBar

class BackupRecoveryActivity : BaseMvvmActivity<SetActivityBackupRecoveryBinding>() {

    private lateinit var viewModel: BackupRecoveryViewModel
    private lateinit var btnBackup: MaterialButton
    private lateinit var btnRecovery: MaterialButton
    private lateinit var progressBar: ProgressBar

    override fun getViewBinding(): SetActivityBackupRecoveryBinding {
        return SetActivityBackupRecoveryBinding.inflate(layoutInflater)
    }

    override fun initData() {

    }

    /**
     * startObserve reads the lateinit viewModel, so calling it before this assignment throws
     * UninitializedPropertyAccessException; the listeners are attached only after all three views
     * are bound.
     */
    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[BackupRecoveryViewModel::class.java]
        setTitleBar(getString(R.string.set_backup_recovery))
        btnBackup = findViewById(R.id.btnBackup)!!
        btnRecovery = findViewById(R.id.btnRecovery)!!
        progressBar = findViewById(R.id.progressBar)!!

        setupListeners()
    }

    override fun startObserve(): KtxBaseViewModel {
        return viewModel
    }

    private fun setupListeners() {
        btnBackup.setOnClickListener { checkPermissionsAndStartBackup() }
        btnRecovery.setOnClickListener { selectBackupFile() }
    }

    private fun checkPermissionsAndStartBackup() {
        // WRITE_EXTERNAL_STORAGE is checked only on API 23 to 28. Older versions grant it at
        // install, and from Q the MediaStore insert in performBackup needs no such permission for
        // the app's own entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_STORAGE_PERMISSION
                )
                // The backup is not started while the permission request is pending.
                return
            }
        }
        startBackup()
    }

    private fun startBackup() {
        // Disabling the button stops a second tap from starting a parallel backup thread before
        // the result is shown.
        btnBackup.isEnabled = false
        progressBar.visibility = View.VISIBLE

        // performBackup does file I/O off the main thread. Views may only be touched on the main
        // thread, so the UI changes are posted back with runOnUiThread.
        Thread {
            val backupPath = performBackup()

            runOnUiThread {
                progressBar.visibility = View.INVISIBLE
                btnBackup.isEnabled = true
                showBackupResultDialog(backupPath)
            }
        }.start()
    }

    private fun performBackup(): String? {
        return try {
            // The timestamp has second precision, so names repeat only if two backups start within
            // the same second.
            val fileName = "app_settings_backup_${SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())}.txt"

            val settings = PreferenceReflector.backupAllSettings()

            NLogUtil.i(
                "原始配置数据: $settings"
            )

            // The whole settings value becomes the only element of configList in a single
            // NhubConfig whose first argument is "0". performRecovery reads back exactly this
            // first-of-first position.
            val config = settings.let {
                RootConfig(
                    nhubList = listOf(NhubConfig("0" , listOf(it)))
                )
            }

            val jsonData = Gson().toJson(config)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val backupDir = File(Environment.getExternalStorageDirectory(),
                    "Documents/Nhub/backup")

                // mkdirs also creates missing parent folders. If it returns false and the folder
                // is still absent, the backup stops with null.
                if (!backupDir.exists() && !backupDir.mkdirs()) {
                    Log.e("BackupRecovery", "Failed to create backup directory")
                    return null
                }
                val backupFile = File(backupDir, fileName)

                // writeText encodes as UTF-8 by default, which matches the UTF-8 reader in
                // performRecovery.
                backupFile.writeText(jsonData)
                backupFile.absolutePath
            } else {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                    // RELATIVE_PATH puts the entry in the same Documents/Nhub/backup folder that
                    // the pre-Q branch writes to.
                    put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOCUMENTS + "/Nhub/backup")
                }

                // insert returns null when the provider rejects the row, and the return inside run
                // then leaves performBackup at once.
                val uri = contentResolver.insert(
                    MediaStore.Files.getContentUri("external"),
                    contentValues
                ) ?: run {
                    Log.e("BackupRecovery", "Failed to create backup file")
                    return null
                }

                contentResolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(jsonData.toByteArray())
                }

                uri.toString()
            }
        } catch (e: Exception) {
            // Any exception, such as an I/O or security error, is logged and turned into null, so
            // the dialog shows the failure text.
            Log.e("BackupRecovery", "Backup failed", e)
            null
        }
    }

    private fun isExternalStorageWritable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    private fun showBackupResultDialog(backupPath: String?) {
        val message = if (backupPath != null) {
            val displayPath = if (backupPath.startsWith("content://")) {
                val uri = Uri.parse(backupPath)
                getReadablePathFromUri(uri)
            } else {
                backupPath
            }
            "${getString(R.string.set_backup_success)}\n${getString(R.string.set_path)}: $displayPath"
        } else {
            getString(R.string.set_backup_failed)
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.set_backup_result)
            .setMessage(message)
            .setPositiveButton(R.string.set_confirm, null)
            .show()
    }

    /**
     * From Q the display path is the document's name under a fixed folder text that matches
     * RELATIVE_PATH in performBackup. If the name cannot be read, the full URI string is used
     * instead.
     */
    private fun getReadablePathFromUri(uri: Uri): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val documentFile = DocumentFile.fromSingleUri(this, uri)
            val fileName = documentFile?.name ?: uri.toString()
            "Documents/Nhub/backup/$fileName"
        } else {
            File(uri.path ?: "").absolutePath
        }
    }

    /**
     * This is registered as a property initializer because registerForActivityResult must be
     * called before the activity starts. A cancelled pick, or a result without a data URI, does
     * nothing.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            result.data?.data?.let { uri ->
                startRecovery(uri)
            }
        }
    }

    private fun selectBackupFile() {
        // Below Q the backup folder must already exist before the picker opens. From Q on,
        // a hint dialog explains where to browse first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val backupDir = File(Environment.getExternalStorageDirectory(),
                "Documents/Nhub/backup")
            if (!backupDir.exists()) {
                showErrorDialog(getString(R.string.set_backup_dir_not_found))
                return
            }

            // ACTION_GET_CONTENT lets the user pick any text/plain file; the folder check above
            // does not limit the picker to that folder.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "text/plain"
            filePickerLauncher.launch(intent)
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.set_backup_directory_hint)
                .setMessage(R.string.set_backup_directory_hint_message)
                .setPositiveButton(R.string.set_confirm) { _, _ ->
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "text/plain"
                        // INITIAL_URI only asks the document picker to open near the given
                        // location, and a picker may ignore it.
                        putExtra(
                            "android.provider.extra.INITIAL_URI",
                            MediaStore.Files.getContentUri("external")
                        )
                    }
                    filePickerLauncher.launch(intent)
                }
                .setNegativeButton(R.string.set_cancel, null)
                .show()
        }
    }

    private fun getNhubBackupUri(): Uri {
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOCUMENTS + "/Nhub/backup")
        }

        return contentResolver.insert(
            MediaStore.Files.getContentUri("external"),
            contentValues
        )!!
    }

    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.set_error)
            .setMessage(message)
            .setPositiveButton(R.string.set_confirm, null)
            .show()
    }

    /**
     * Mirrors startBackup: the recovery button stays disabled until the result dialog is shown on
     * the UI thread.
     */
    private fun startRecovery(uri: Uri) {
        progressBar.visibility = View.VISIBLE
        btnRecovery.isEnabled = false

        Thread {
            val success = performRecovery(uri)

            runOnUiThread {
                progressBar.visibility = View.INVISIBLE
                btnRecovery.isEnabled = true
                showRecoveryResultDialog(success)
            }
        }.start()
    }

    /**
     * Returns true only when the file parses, its first nhub has a first config, and
     * restoreAllSettings returns without throwing. A null stream, empty lists, or any exception
     * such as malformed JSON gives false.
     */
    private fun performRecovery(uri: Uri): Boolean {
        return try {
            val jsonData = contentResolver.openInputStream(uri)?.use { inputStream ->
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                    reader.readText()
                }
            }

            jsonData?.let {
                val rootConfig = Gson().fromJson(it, RootConfig::class.java)

                val mazeNhub = rootConfig.nhubList.firstOrNull()
                val config = mazeNhub?.configList?.firstOrNull()


                config?.let { config ->
                    // Gson reads all numbers as Double; whole values are turned back into Int
                    val fixedConfig = config.mapValues { (_, value) ->
                        when (value) {
                            is Double -> if (value == value.toInt().toDouble()) value.toInt() else value
                            else -> value
                        }
                    }
                    // For example, 3.0 becomes 3 while 2.5 stays 2.5. A whole value outside the
                    // Int range, such as 5000000000.0, is clamped by toInt, fails the equality
                    // test and stays a Double.
                    PreferenceReflector.restoreAllSettings(fixedConfig)
                    true
                } ?: run {
                    Log.e("BackupRecovery", "无效的备份文件: 未找到 nhub 配置")
                    false
                }
            } ?: false
        } catch (e: Exception) {
            Log.e("BackupRecovery", "恢复失败", e)
            false
        }
    }

    /**
     * The result code tells the caller whether the settings were restored. On success the activity
     * finishes only after the user confirms the dialog.
     */
    private fun showRecoveryResultDialog(success: Boolean) {
        val message = if (success) {
            setResult(RESULT_OK) // 设置成功结果
            getString(R.string.set_restore_success)
        } else {
            setResult(RESULT_CANCELED) // 设置失败结果
            getString(R.string.set_restore_failed)
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.set_restore_result)
            .setMessage(message)
            .setPositiveButton(R.string.set_confirm) { dialog, _ ->
                dialog.dismiss()
                if (success) {
                    // 恢复成功后关闭 Activity 并返回上一页
                    finish()
                }
            }
            .show()
    }

    /**
     * Leaving by back after a successful restore also reports RESULT_CANCELED, because this
     * overwrites the code set in showRecoveryResultDialog.
     */
    override fun onBackPressed() {
        // 设置恢复失败的结果
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    companion object {
        /**
         * Request code passed with the storage permission request in
         * checkPermissionsAndStartBackup.
         */
        private const val REQUEST_CODE_STORAGE_PERMISSION = 1001
    }
}
