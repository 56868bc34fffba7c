/*
 * Shows a settings screen built from a preference XML resource, puts a title bar above the list,
 * and binds each preference by key so this fragment handles its clicks and value changes.
 * onCreatePreferences must run first, because initView fills every lateinit field that the other
 * methods use, and setListener then registers the fragment-result and TCP observers. The chosen
 * output mode decides which sub-setting rows are visible through showOutputModeView. Moving into
 * or out of mode 5 starts or stops TCP/UDP work, based on the stored protocol. Each resume, or
 * each time the fragment is shown again, refreshes the profile view, reloads the launchable-app
 * list in the background and may ask for the password.
 */
package com.elmeno.ncomgateway.feature.setting.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.widget.dialog.MyDialog2
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.app.ExportApp
import com.elmeno.ncomgateway.core.data.preference.GeneralPreferenceManager
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.manager.ProfileManager
import com.elmeno.ncomgateway.core.model.entity.AppInfo
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.newland.common.NlsVariate
import com.elmeno.ncomgateway.core.sdk.tcp.TcpManager
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager
import com.elmeno.ncomgateway.feature.setting.about.AboutActivity
import com.elmeno.ncomgateway.feature.setting.broadcast.BroadcastOutputSettingDialogFragment
import com.elmeno.ncomgateway.feature.setting.dataedit.PrefixSuffixSettingDialogFragment
import com.elmeno.ncomgateway.feature.setting.emulatekey.EmulateKeyOutputSettingDialogFragment
import com.elmeno.ncomgateway.feature.setting.fill.FillOutputSettingDialogFragment
import com.elmeno.ncomgateway.feature.setting.ip.IpDataFormatDialogFragment
import com.elmeno.ncomgateway.feature.setting.ip.IpOutputSettingDialogFragment
import com.elmeno.ncomgateway.feature.setting.prompt.ScanPromptSettingDialogFragment
import com.taltalia.qvlib.util.QvToastUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener
import java.nio.charset.Charset

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener, SettingsContract.View {

    /**
     * All lateinit preference fields are bound in initView from keys in set_preferences_settings.
     * They must not be touched before onCreatePreferences has run.
     */
    private lateinit var prefBroadcastOutputSetting: Preference
    private lateinit var prefTcpConnectState: Preference
    private lateinit var prefUdpLocalPortState: Preference
    private lateinit var prefIpOutputSetting: Preference
    private lateinit var prefIpDataFormatSetting: Preference
    private lateinit var prefSelectApp: Preference
    private lateinit var prefIpDataFormatSwitch: SwitchPreference
    private lateinit var viewModel: SettingsViewModel
    private lateinit var prefConnectCodeConfig: Preference
    private lateinit var prefOutputMode: ListPreference
    private lateinit var prefEmulateKeyOutputSetting: Preference
    private lateinit var prefFillOutputSetting: Preference
    private lateinit var prefScanPromptSetting: Preference
    private lateinit var prefPrefixSuffix: Preference
    private lateinit var prefBarcodeEdit: Preference
    private lateinit var prefShowIme: SwitchPreference
    private lateinit var prefAutoHide: SwitchPreference
    private lateinit var prefLaunchAppAfterPairing: SwitchPreference
    private lateinit var prefAddDeviceLimit: ListPreference
    private lateinit var prefExceedDeviceLimitHandle: ListPreference
    private lateinit var prefOneClickUnbinding: Preference
    private lateinit var prefPwdProtect: Preference
    private lateinit var prefBackupRecovery: Preference
    private lateinit var prefAbout: Preference
    /**
     * Holds the view returned by onCreateView. showPwdProtectDialog posts its work onto this view.
     */
    private lateinit var rootView: View
    /**
     * Created and registered with TcpManager in setListener. Its connection callbacks rewrite the
     * TCP state summary.
     */
    private lateinit var mTcpObserver: ISocketActionListener
    /**
     * Copied from the view model in initView. It chooses whether the IME switch changes the value
     * in the app or sends the user to system keyboard settings, and it also chooses the switch
     * summary.
     */
    private var isAppPlatform = false

    /**
     * Set on the first call to showPwdProtectDialog and never reset to null in this class, so each
     * fragment instance builds the password dialog at most once.
     */
    private var dialogPwd: MyDialog2? = null
    /**
     * App chosen for launch-after-pairing. It is set by the picker dialog or by GetAllAppTask
     * matching the saved package name, and cleared when the query returns no apps.
     */
    private var selectAppInfo: AppInfo? = null
    /**
     * Center text of the title bar. It stays null if onCreateView did not add a title bar, so
     * updateProfileView then skips the profile name through the safe call.
     */
    private var tvTitleBarCenter: TextView? = null

    /**
     * Registered as a property initializer, so the registration happens during construction, as
     * registerForActivityResult requires. Any result other than RESULT_OK leaves the screen as it
     * is.
     */
    private val backupRecoveryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                refreshAllSettings()
            }
        }

    /**
     * The title bar is added only when the base view is a LinearLayout. It goes in at index 0 so
     * it sits above the preference list.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        if (superView is LinearLayout) {
            val titleBar = LayoutInflater.from(activity)
                .inflate(R.layout.set_include_title, null) as CommonTitleBar
            initTitleBar(titleBar)
            (superView as ViewGroup).addView(titleBar, 0)
        }
        rootView = superView
        return superView
    }

    private fun initTitleBar(titleBar: CommonTitleBar?) {
        titleBar?.let {
            val titleView = it.leftCustomView
            // The non-null assertion throws if the left custom view lacks core_tv_left_text.
            val tvTitle = titleView.findViewById<TextView>(R.id.core_tv_left_text)!!
            tvTitle.setText(R.string.key_settings)
            val centerView = it.centerCustomView
            tvTitleBarCenter = centerView.findViewById(R.id.core_tv_center_bottom_text)
            // The center text, later filled with the profile name, is shown only when NTS is
            // supported.
            tvTitleBarCenter?.visibility = if (NlsVariate.supportNts) View.VISIBLE else View.GONE
        }
    }

    /**
     * The XML must be inflated before initView, because initView looks up every key with a
     * non-null assertion. It throws at once if a key is missing from the resource.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.set_preferences_settings, rootKey)
        initView()
        setListener()
    }

    private fun initView() {
        // Scoped to this fragment, so the view model survives configuration changes together with
        // the fragment.
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        prefConnectCodeConfig = findPreference("key_connect_code_config")!!
        prefOutputMode = findPreference("key_output_mode")!!
        prefEmulateKeyOutputSetting = findPreference("key_key_output_setting")!!
        prefFillOutputSetting = findPreference("key_fill_output_setting")!!
        prefBroadcastOutputSetting = findPreference("key_br_output_setting")!!
        prefIpOutputSetting = findPreference("key_ip_output_setting")!!
        prefTcpConnectState = findPreference("key_tcp_connect_state")!!
        prefUdpLocalPortState = findPreference("key_udp_local_port_state")!!


        prefShowIme = findPreference("key_show_ime")!!
        prefAutoHide = findPreference("key_auto_hide_after_pairing")!!
        prefSelectApp = findPreference("key_launch_app")!!
        prefLaunchAppAfterPairing = findPreference("key_launch_app_after_pairing")!!
        prefAddDeviceLimit = findPreference("key_add_device_limit")!!
        prefExceedDeviceLimitHandle = findPreference("key_exceed_device_limit_handle")!!
        prefOneClickUnbinding = findPreference("key_one_click_unbinding")!!
        prefAbout = findPreference("key_about")!!

        prefIpDataFormatSwitch = findPreference("key_ip_df_switch")!!
        prefIpDataFormatSetting = findPreference("key_ip_df_setting")!!
        prefScanPromptSetting = findPreference("key_scan_prompt_setting")!!
        prefPrefixSuffix = findPreference("key_prefix_suffix")!!
        prefBarcodeEdit = findPreference("key_data_edit")!!
        prefPwdProtect = findPreference("key_pwd_protect")!!
        prefBackupRecovery = findPreference("key_backup_recovery")!!

        // Read once. A change in the view model's platform flag after this point is not seen here.
        isAppPlatform = viewModel.isAppPlatform

        // 出口方式初始化
        val outputMode = ProfileManager.getOutputMode()
        // ProfileManager gives the mode as an Int while ListPreference works with strings, so it
        // is written with toString and parsed back with toInt in onPreferenceChange.
        prefConnectCodeConfig.onPreferenceClickListener = this
        prefOutputMode.value = outputMode.toString()

        // Entries and values come from the view model as two lists. They must line up index by
        // index, or a label would select the wrong mode.
        val outputModeEntries = viewModel.getOutputModeEntries().toTypedArray<CharSequence>()
        prefOutputMode.entries = outputModeEntries
        val outputModeValues = viewModel.getOutputModeValues().toTypedArray<CharSequence>()
        prefOutputMode.entryValues = outputModeValues
        prefOutputMode.onPreferenceClickListener = this
        prefOutputMode.onPreferenceChangeListener = this

        prefEmulateKeyOutputSetting.onPreferenceClickListener = this
        prefFillOutputSetting.onPreferenceClickListener = this

        // BR出口设置
        prefBroadcastOutputSetting.onPreferenceClickListener = this

        prefIpOutputSetting.onPreferenceClickListener = this
        // The data format switch starts from the stored flag. showOutputModeView below then
        // recomputes the visibility of both format rows for the current mode.
        val isIpDataFormatOpen = SettingsPreferenceManager.isIpDataFormatOpen
        prefIpDataFormatSwitch.isChecked = isIpDataFormatOpen
        prefIpDataFormatSwitch.onPreferenceClickListener = this
        prefIpDataFormatSetting.isVisible = isIpDataFormatOpen
        prefIpDataFormatSetting.onPreferenceClickListener = this
        // Must run after the mode-specific rows and the IP format rows are bound, because it sets
        // the visibility of all of them.
        showOutputModeView(outputMode)

        // NTS support gates the scan prompt, prefix/suffix and barcode edit rows.
        val isNtsOpen = ProfileManager.isSupportNts()

        prefScanPromptSetting.isVisible = isNtsOpen
        prefScanPromptSetting.onPreferenceClickListener = this
        prefPrefixSuffix.isVisible = isNtsOpen
        prefPrefixSuffix.onPreferenceClickListener = this
        prefBarcodeEdit.isVisible = isNtsOpen

        // Only the listener is attached here. The checked state of the IME switch is read from
        // system settings in showUseImeState on every resume.
        prefShowIme.onPreferenceClickListener = this
        prefAutoHide.isChecked = SettingsPreferenceManager.isAutoHideAfterPairing
        // Non-null only if an app was already picked in this instance. Otherwise GetAllAppTask
        // fills the summary and icon once the query finishes.
        if (selectAppInfo != null) {
            prefSelectApp.summary = selectAppInfo?.appName
            prefSelectApp.icon = selectAppInfo?.appIcon
        }
        prefSelectApp.onPreferenceClickListener = this
        prefLaunchAppAfterPairing.isChecked = SettingsPreferenceManager.isLaunchAppAfterPairing
        // The picker row is visible only while launch-after-pairing is on. onPreferenceClick and
        // updateUIComponents keep it in step.
        prefSelectApp.isVisible = prefLaunchAppAfterPairing.isChecked
        prefLaunchAppAfterPairing.onPreferenceClickListener = this
        // Device limit and overflow handling are stored as Ints and shown as strings.
        // onPreferenceChange parses the new string back.
        prefAddDeviceLimit.value = SettingsPreferenceManager.addDeviceLimit.toString()
        prefAddDeviceLimit.onPreferenceChangeListener = this
        prefExceedDeviceLimitHandle.value = SettingsPreferenceManager.exceedDeviceLimitHandle.toString()
        prefExceedDeviceLimitHandle.onPreferenceChangeListener = this
        prefOneClickUnbinding.onPreferenceClickListener = this
        prefAbout.onPreferenceClickListener = this
        prefPwdProtect.onPreferenceClickListener = this
        prefBackupRecovery.onPreferenceClickListener = this
    }

    /**
     * Mode 1 shows fill, 2 emulate key, 3 broadcast and 5 the IP rows; any other value hides all
     * of them. Example: mode 5 with "TCP" and the format flag off shows the IP row, the TCP state
     * row and the format switch, but hides the format setting row.
     */
    private fun showOutputModeView(outputMode: Int) {
        var prefEmulateKeyOutputSettingVisible = false
        var prefFillOutputSettingVisible = false
        var prefBroadcastOutputSettingVisible = false
        var prefIpOutputSettingVisible = false
        var prefTcpConnectStateVisible = false
        var prefUdpLocalPortStateVisible = false
        var isHttp = false
        when (outputMode) {
            1 -> prefFillOutputSettingVisible = true
            2 -> prefEmulateKeyOutputSettingVisible = true
            3 -> prefBroadcastOutputSettingVisible = true
            5 -> {
                // The protocol is compared case-sensitively against "TCP", "UDP", "http" and
                // "https". Any other value shows only the IP output row, with the protocol string
                // as its summary.
                val protocol = SettingsPreferenceManager.ipOutputProtocol
                when (protocol) {
                    "TCP" -> prefTcpConnectStateVisible = true
                    "UDP" -> prefUdpLocalPortStateVisible = true
                    "http" -> isHttp = true
                    "https" -> isHttp = true
                }
                prefIpOutputSetting.summary = protocol
                // The switch is resynced from the stored flag each time mode 5 is shown, including
                // when the IP settings result listener calls in.
                prefIpDataFormatSwitch.isChecked = SettingsPreferenceManager.isIpDataFormatOpen
                prefIpOutputSettingVisible = true
            }
        }
        prefEmulateKeyOutputSetting.isVisible = prefEmulateKeyOutputSettingVisible
        prefFillOutputSetting.isVisible = prefFillOutputSettingVisible
        prefBroadcastOutputSetting.isVisible = prefBroadcastOutputSettingVisible
        prefIpOutputSetting.isVisible = prefIpOutputSettingVisible
        prefTcpConnectState.isVisible = prefTcpConnectStateVisible
        prefUdpLocalPortState.isVisible = prefUdpLocalPortStateVisible
        // The live TCP and UDP state is read only for the row that is actually visible.
        if (prefTcpConnectStateVisible) {
            showTcpConnectStateView()
        }
        if (prefUdpLocalPortStateVisible) {
            showUdpLocalPortStateView()
        }

        // 数据格式隐藏
        prefIpDataFormatSwitch.isVisible = prefIpOutputSettingVisible && !isHttp
        // 数据格式
        val isFormatOpen = SettingsPreferenceManager.isIpDataFormatOpen
        // HTTP shows the format setting even when the stored flag is off, while its switch stays
        // hidden. Example: mode 5 with "https" hides the switch and shows the setting; mode 3
        // hides both.
        prefIpDataFormatSetting.isVisible = (prefIpOutputSettingVisible && isFormatOpen) || isHttp
    }

    private fun showTcpConnectStateView() {
        // Reads the current state from TcpManager, so the row is correct even before any observer
        // callback arrives.
        val connectState = TcpManager.getConnectState()
        showTcpConnectStateView(connectState)
    }

    private fun showTcpConnectStateView(connectState: Int) {
        // Only 2 counts as connected; every other value shows disconnected. The observer passes 2
        // on success and 0 on disconnection or failure.
        val summaryResId = when(connectState) {
            2 -> R.string.publico_connected
            else -> R.string.publico_disconnected
        }
        prefTcpConnectState.setSummary(summaryResId)
    }

    private fun setListener() {
        // Listens on the parent fragment manager. Any result under this key, whatever its bundle
        // holds, redraws the rows for mode 5.
        setFragmentResultListener("rk_ip_output_setting") { _, _ ->
            showOutputModeView(5)
        }
        // The observer's callbacks call showTcpConnectStateView, which writes to
        // prefTcpConnectState, so registration must happen after initView.
        mTcpObserver = CustomSocketActionObserver()
        TcpManager.registerObserver(mTcpObserver)
    }

    override fun onResume() {
        super.onResume()
        NLogUtil.dTag("TAG41", "SettingsFragment onResume")
        // Runs even while hidden, so the IME switch reflects any change made in the system
        // keyboard settings opened from this screen.
        showUseImeState()
        // A hidden fragment skips the refresh here. onHiddenChanged runs doResume when it becomes
        // visible.
        if (isHidden) return
        doResume()
    }

    private fun doResume() {
        if (NlsVariate.supportNts) {
            // NTS settings are updated before the profile view reads the output mode from
            // ProfileManager.
            viewModel.updateNtsSettings()
            updateProfileView()
        }
        // A new task is created on each call, since an AsyncTask instance can be executed only
        // once.
        GetAllAppTask().execute()
        if (viewModel.needCheckPwd()) {
            showPwdProtectDialog()
        }
    }

    private fun showUseImeState() {
        val context = App.getInstance()
        // The default of 0 means a missing system value reads as off. Only a stored 1 checks the
        // switch.
        val state = Settings.Secure.getInt(
            context.contentResolver,
            "show_ime_with_hard_keyboard", 0
        )  // 获取系统键盘状态
        NLogUtil.i("showUseImeState state: $state")
        // On the app platform the switch changes the value directly. Otherwise the summary also
        // tells the user that tapping opens system settings, which matches onPreferenceClick.
        val summary = if (isAppPlatform) {
            getString(R.string.set_show_ime_summary)
        } else {
            getString(R.string.set_jump_sys_setting) + ", " + getString(R.string.set_show_ime_summary)
        }
        prefShowIme.summary = summary
        // The listener is detached while isChecked is written and reattached afterwards.
        prefShowIme.onPreferenceClickListener = null
        prefShowIme.isChecked = (state == 1)
        prefShowIme.onPreferenceClickListener = this
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible repeats the resume refresh, except for the IME state.
        if (hidden) return
        doResume()
    }

    /**
     * Unmatched keys, such as key_output_mode, fall through without action. The method always
     * returns false, so the click continues to the fragment's default preference handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "key_launch_app" -> if (appList.size <= 0) {
                NLogUtil.e("app list size is 0,please waiting...")
                ToastUtils.showShort(R.string.publico_querrying)
            } else {
                showSelectAppDialog()
            }

            "key_fill_output_setting" -> {
                showFillSettingDialog()
            }

            "key_backup_recovery" -> {
                navigateToBackupRecovery()
            }

            "key_about" -> {
                startActivity(Intent(requireActivity(), AboutActivity::class.java))
            }

            "key_pwd_protect" -> {
                startActivity(Intent(requireActivity(), PwdProtectActivity::class.java))
            }

            "key_show_ime" -> {
                // A switch has already toggled itself when this listener runs, so isChecked is the
                // new state.
                val isChecked = (preference as SwitchPreference).isChecked
                if (isAppPlatform) {
                    viewModel.switchShowIme(isChecked)
                } else {
                    // The real value lives in system settings, so the toggle is undone here.
                    // showUseImeState resyncs the switch when the user returns.
                    preference.isChecked = !isChecked
                    jumpToHardKeyboardSettings()
                }
                NLogUtil.i("KEY_SHOW_IME isChecked: ${preference.isChecked}")
            }

            "key_launch_app_after_pairing" -> {
                val checkBox = preference as SwitchPreference
                prefSelectApp.isVisible = checkBox.isChecked
            }

            "key_ip_df_switch" -> {
                val checkBox = preference as SwitchPreference
                prefIpDataFormatSetting.isVisible = checkBox.isChecked
            }

            "key_key_output_setting" -> {
                showEmulateKeyOutputSettingDialog()
            }

            "key_connect_code_config" -> {
                showConnectCodeConfigView()
            }

            "key_scan_prompt_setting" -> {
                showScanPromptSettingDialog()
            }

            "key_prefix_suffix" -> showPrefixSuffixSettingDialog()

            "key_br_output_setting" -> showBroadcastOutputSettingView()

            "key_ip_output_setting" -> showIpOutputSettingView()

            "key_ip_df_setting" -> showIpDataFormatSettingView()

            "key_one_click_unbinding" -> {
                // The list is fetched only to check for emptiness. With no devices a toast
                // replaces the confirmation dialog.
                val deviceList = ExportApp.getInstance().deviceRepository.getDeviceList()
                if (deviceList.isEmpty()) {
                    ToastUtils.showShort(R.string.set_no_device)
                } else {
                    showOneClickUnbindingDialog()
                }
            }
        }
        return false
    }

    private fun showConnectCodeConfigView() {
        // Shown on the parent fragment manager. The broadcast and IP dialogs below use the same
        // manager.
        ConnectCodeConfigDialogFragment().show(requireFragmentManager(), "ConnectCodeConfigDialogFragment")
    }

    private fun navigateToBackupRecovery() {
        val intent = Intent(requireActivity(), BackupRecoveryActivity::class.java)
        // Going through backupRecoveryLauncher means that a RESULT_OK return triggers
        // refreshAllSettings.
        backupRecoveryLauncher.launch(intent)
    }

    private fun refreshAllSettings() {
        // ProfileManager is updated first, so updateUIComponents reads the reloaded values.
        ProfileManager.updateSettings()
        updateUIComponents()
    }

    /**
     * Re-reads stored values into rows that are already bound. The IME switch and the selected app
     * are not touched here.
     */
    private fun updateUIComponents() {
        // 更新出口模式显示
        updateProfileView()

        // 更新其他设置
        prefAutoHide.isChecked = SettingsPreferenceManager.isAutoHideAfterPairing
        prefLaunchAppAfterPairing.isChecked = SettingsPreferenceManager.isLaunchAppAfterPairing
        prefSelectApp.isVisible = prefLaunchAppAfterPairing.isChecked

        // 设备数量限制
        prefAddDeviceLimit.value = SettingsPreferenceManager.addDeviceLimit.toString()
        prefExceedDeviceLimitHandle.value = SettingsPreferenceManager.exceedDeviceLimitHandle.toString()
    }

    private fun reloadDeviceData() {
        ExportApp.getInstance().deviceRepository.getDeviceList()
    }

    private fun showOpenAccessibilityDialog() {
        // The confirm button dismisses the dialog, then opens the system accessibility settings.
        val dialog = MyDialog2(requireActivity())
        dialog.setMessage(R.string.core_open_accessibility_tip)
        dialog.setPositiveClickListener(R.string.publico_ok) {
            dialog.dismiss()
            jumpToAllowAccessibility()
        }
        dialog.show()
    }

    private fun jumpToAllowAccessibility() {
        NLogUtil.i("jumpToAllowAccessibility")
        // If the accessibility settings screen cannot be started, the general settings screen is
        // opened instead.
        try {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            startActivity(intent)
        } catch (e: Exception) {
            NLogUtil.i("jumpToAllowAccessibility error! msg: " + e.message)
            val intent2 = Intent(Settings.ACTION_SETTINGS)
            startActivity(intent2)
        }
    }

    private fun showBroadcastOutputSettingView() {
        BroadcastOutputSettingDialogFragment().show(requireFragmentManager(), "BroadcastOutputSettingDialogFragment")
    }

    private fun showIpOutputSettingView() {
        // Uses the same fragment manager on which setListener listens for rk_ip_output_setting. A
        // result posted under that key therefore refreshes the IP rows.
        IpOutputSettingDialogFragment().show(requireFragmentManager(), "IpOutputSettingDialogFragment")
    }

    private fun showIpDataFormatSettingView() {
        IpDataFormatDialogFragment().show(requireFragmentManager(), "IpDataFormatDialogFragment")
    }

    private fun jumpToHardKeyboardSettings() {
        // There is no fallback here. A failure is only logged, and the switch stays reverted.
        try {
            val intent = Intent(Settings.ACTION_HARD_KEYBOARD_SETTINGS)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            NLogUtil.e("jumpToHardKeyboardSettings failed! e.msg: " + e.message)
        }
    }

    private fun showSelectAppDialog() {
        val context: Context = requireActivity()
        val factory = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = factory.inflate(R.layout.publico_dialog_listview, null)
        val layout = LinearLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val myListView = dialogView.findViewById<ListView>(R.id.mylistview)!!
        // The dialog works on a copy of appList, so its positions stay valid even if GetAllAppTask
        // clears and refills appList while the dialog is open.
        val list: MutableList<AppInfo> = ArrayList()
        list.addAll(appList)

        val myListViewAdapter: ListAdapter = AppInfoListAdapter(context, list)
        myListView.adapter = myListViewAdapter
        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()
        myListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val appInfo = list[position]
            NLogUtil.i("onItemClick=" + appInfo.appName)
            // The package name is persisted. GetAllAppTask reads it back to restore the selection
            // after the next query.
            GeneralPreferenceManager.setSelectLaunchPkgName(appInfo.packageName)
            selectAppInfo = appInfo
            prefSelectApp.summary = appInfo.appName
            prefSelectApp.setIcon(appInfo.appIcon)
            dialog.dismiss()
        }
    }

    private fun showOneClickUnbindingDialog() {
        val dialog = MyDialog2(requireActivity())
        dialog.setTitle(R.string.set_one_click_unbind_all)
        dialog.setMessage(R.string.set_unbind_all_tip)
        // Confirming deletes every device through the view model and shows the success toast right
        // after that call.
        dialog.setPositiveClickListener(R.string.publico_ok) {
            dialog.dismiss()
            viewModel.deleteAllDevices()
            ToastUtils.showShort(R.string.publico_setting_succeed)
        }
        dialog.setNegativeClickListener(R.string.publico_cancel) { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Returning false keeps the ListPreference's old value; returning true lets it store newValue.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val key = preference.key
        when (key) {
            "key_output_mode" -> {
                // The stored mode from before the change is used to detect moving into or out of
                // mode 5.
                val outputMode = SettingsPreferenceManager.outputMode
                NLogUtil.i("onPreferenceChange outputMode from: $outputMode to: $newValue")
                val mode = (newValue as String).toInt()
                if (NlsVariate.supportNts) {
                    // ProfileManager receives the new mode only when NTS is supported. The rows
                    // are redrawn in every case.
                    ProfileManager.setOutputMode(mode)
                }
                showOutputModeView(mode)
                val protocol = SettingsPreferenceManager.ipOutputProtocol
                // Entering mode 5 connects TCP if it is not already connected, or starts UDP
                // listening. Staying in mode 5 does nothing. Example: stored 3, new "5" with "UDP"
                // calls updateUdpConfigAndStartListenPort.
                if (newValue == "5" && 5 != outputMode) {
                    if (protocol == "TCP") {
                        if (!TcpManager.isConnect()) TcpManager.autoConnect()
                    } else if (protocol == "UDP") {
                        UdpManager.updateUdpConfigAndStartListenPort()
                    }
                }
                // Leaving mode 5 stops UDP listening only. A TCP connection is left as it is.
                if (newValue != "5" && 5 == outputMode) {
                    if (protocol == "UDP") {
                        UdpManager.stopListenLocalPort()
                    }
                }
            }

            "key_add_device_limit" -> {
                val addDeviceLimit = SettingsPreferenceManager.addDeviceLimit
                NLogUtil.i("onPreferenceChange addDeviceLimit from: $addDeviceLimit to: $newValue")
                val limit = (newValue as String).toInt()
                val deviceList = ExportApp.getInstance().deviceRepository.getDeviceList()
                // A limit that is at least the current device count is accepted without further
                // checks.
                if (deviceList.size <= limit) return true
                val exceedDeviceLimitHandle = SettingsPreferenceManager.exceedDeviceLimitHandle
                // Handling 1 trims the oldest devices and accepts the value; 2 shows a toast and
                // rejects it; any other value accepts it without trimming. Example: 5 devices,
                // limit 3 and handling 1 deletes the first 2 devices.
                when (exceedDeviceLimitHandle) {
                    1 -> correctDeviceLimit(deviceList, limit)
                    2 -> {
                        ToastUtils.showLong(R.string.set_set_device_limit_fail)
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 校正设备列表，只保留最后n个，前面多余的删除
     * @return 保留下来的设备列表
     */
    private fun correctDeviceLimit(deviceList: List<Device>, n: Int): List<Device> {
        // Example: size 5 and n 3 give removeNum 2, so indices 0 and 1 go to deletion and 2 to 4
        // are returned.
        if (deviceList.size <= n) {
            return deviceList
        }
        val needRemoveItems: MutableList<Device> = ArrayList()
        val removeNum = deviceList.size - n
        val list: MutableList<Device> = ArrayList()
        for (i in deviceList.indices) {
            if (i < removeNum) needRemoveItems.add(deviceList[i])
            else list.add(deviceList[i])
        }
        viewModel.deleteDevices(needRemoveItems)
        return list
    }

    /**
     * Called from doResume, from refreshAllSettings and through the contract. It takes the mode
     * from ProfileManager and redraws the rows that depend on it.
     */
    override fun updateProfileView() {
        if (NlsVariate.supportNts) {
            tvTitleBarCenter?.text = NlsVariate.profileName
        }
        val outputMode = ProfileManager.getOutputMode()
        NLogUtil.i("updateProfileView outputMode: $outputMode")
        prefOutputMode.value = outputMode.toString()
        showOutputModeView(outputMode)
    }

    override fun showEmulateKeyOutputSettingDialog() {
        // Shown through the activity's platform (android.app) fragment manager, not the androidx
        // manager used by the connect-code, broadcast and IP dialogs. The same holds for the fill,
        // scan-prompt and prefix/suffix dialogs.
        EmulateKeyOutputSettingDialogFragment().show(requireActivity().fragmentManager, "EmulateKeyOutputSettingDialogFragment")
    }

    override fun showFillSettingDialog() {
        FillOutputSettingDialogFragment().show(requireActivity().fragmentManager, "FillOutputSettingDialogFragment")
    }

    override fun showUdpLocalPortStateView() {
        // The summary is the local UDP port number as plain text.
        val port = UdpManager.getLocalPort()
        prefUdpLocalPortState.summary = port.toString()
    }

    override fun showUdpLocalPortStateView(port: Int, state: Int) {
    }

    override fun showScanPromptSettingDialog() {
        ScanPromptSettingDialogFragment().show(requireActivity().fragmentManager, "ScanPromptSettingDialogFragment")
    }

    override fun showPrefixSuffixSettingDialog() {
        PrefixSuffixSettingDialogFragment().show(requireActivity().fragmentManager, "PrefixSuffixSettingDialogFragment")
    }

    override fun showPwdProtectDialog() {  // 已创建过密码弹窗则不再重复弹出
        // Posted to rootView so the dialog is built on the main thread after pending view work.
        // The null check inside the runnable stops repeated calls from opening a second dialog.
        rootView.post {
            if (dialogPwd != null) return@post
            dialogPwd = MyDialog2(requireContext()).apply {
                setMessage(R.string.enter_pass)
                setEditHintText(R.string.pwd_register)
                setEtInputMaxBytes(60)
                setEtInputFilterRegex("[<>]")
                setEditPwd(true)
                setCancelable(false)
                // The trimmed input is checked by the view model. dismiss is called only when
                // checkPwd accepts it; otherwise an error toast is shown.
                setPositiveClickListener(R.string.general_confirm) {
                    val pwd = editText.trim()
                    if (viewModel.checkPwd(pwd)) {
                        dismiss()
                    } else {
                        showMessage(R.string.PASS_ERROR)
                    }
                }
                show()
            }
        }
    }

    private fun showMessage(resId: Int) {
        QvToastUtil.showS(getString(resId))
    }

    /**
     * Mutated only in GetAllAppTask.onPostExecute on the main thread. Click handlers read it to
     * decide whether the picker can open.
     */
    private val appList: MutableList<AppInfo> = ArrayList()
    /**
     * Runs on the GetAllAppTask background thread. It lists installed packages other than this app
     * and keeps only those with a launch intent. An exception stops the scan, but the apps
     * collected up to that point are still returned.
     */
    fun queryAppList(): List<AppInfo> {
        val appSet: MutableList<AppInfo> = ArrayList()
        try {
            NLogUtil.i("queryAppList")
            val pm = App.getInstance().packageManager
            val packs =
                pm.getInstalledPackages(0) as List<PackageInfo>
            val selfPackageName = App.getInstance().packageName
            NLogUtil.dTag("TAG41", "total size: " + packs.size)
            for (i in packs.indices) {
                val info: PackageInfo = packs[i]
                if (selfPackageName != info.packageName) {
                    val app = AppInfo()
                    // If applicationInfo is null, the assertion throws into the outer catch and
                    // ends the scan.
                    app.setAppName(info.applicationInfo!!.loadLabel(pm).toString())
                    app.setPackageName(info.packageName)
                    app.setVersionCode(info.versionCode)
                    try {
                        var versionName = info.versionName
                        // A null versionName is stored as an empty string.
                        if (null == versionName) {
                            versionName = ""
                        }
                        app.setVersionName(versionName)
                    } catch (e: Exception) {
                        NLogUtil.e("appName: " + app.getAppName())
                        NLogUtil.e("queryAppList failed. 1111msg: " + e.message)
                    }
                    app.setAppIcon(info.applicationInfo!!.loadIcon(pm))
                    val launchIntent = pm.getLaunchIntentForPackage(app.getPackageName())
                    // Packages with no launcher entry are left out of the picker.
                    if (launchIntent != null) {
                        appSet.add(app)
                    }
                }
            }
        } catch (e: Exception) {
            NLogUtil.e("queryAppList failed. msg: " + e.message)
        }
        NLogUtil.dTag("TAG41", "list size: " + appSet.size)
        return appSet
    }

    /**
     * An inner class, so it holds this fragment. The query runs in doInBackground, while
     * onPostExecute replaces appList and restores the saved selection on the main thread.
     */
    inner class GetAllAppTask : AsyncTask<String?, Int?, List<AppInfo>?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        protected override fun doInBackground(vararg strings: String?): List<AppInfo> {
            return queryAppList()
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
        }

        override fun onPostExecute(infoSet: List<AppInfo>?) {
            super.onPostExecute(infoSet)
            NLogUtil.i("onPostExecute")
            appList.clear()
            // When there are no apps the selection is cleared, but the picker row's summary and
            // icon keep whatever they showed before.
            if (infoSet == null || infoSet.isEmpty()) {
                selectAppInfo = null
                return
            }
            appList.addAll(infoSet)

            // 查询已保存的packageName
            val pkgName = GeneralPreferenceManager.getSelectLaunchPkgName()
            if (!TextUtils.isEmpty(pkgName)) {
                for (i in appList.indices) {
                    try {
                        val info = appList[i]
                        if (info.getPackageName() == pkgName) {
                            NLogUtil.i("find select package. pkgName: $pkgName")
                            selectAppInfo = info
                            prefSelectApp.summary = selectAppInfo?.appName
                            prefSelectApp.setIcon(selectAppInfo?.appIcon)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Only the connection callbacks change the UI. The I/O, read, write and pulse callbacks just
     * log.
     */
    inner class CustomSocketActionObserver : ISocketActionListener {
        override fun onSocketIOThreadStart(action: String) {
            NLogUtil.dTag("TAG41", "onSocketIOThreadStart p0: $action")
        }

        override fun onSocketIOThreadShutdown(action: String, e: java.lang.Exception?) {
            NLogUtil.dTag("TAG41", "onSocketIOThreadShutdown p0: $action")
        }

        override fun onSocketReadResponse(info: ConnectionInfo, action: String, data: OriginalData) {
            val bodyBytes = data.bodyBytes
            // The reply body is decoded as UTF-8 and logged; MainTabActivity's observer runs it as
            // an IP command.
            val msg = String(bodyBytes, Charset.forName("utf-8"))
            NLogUtil.dTag("TAG41", "onSocketReadResponse msg: $msg")
        }

        override fun onSocketWriteResponse(info: ConnectionInfo, action: String, data: ISendable) {
            NLogUtil.dTag("TAG41", "onSocketWriteResponse")
        }

        override fun onPulseSend(info: ConnectionInfo, data: IPulseSendable) {
            NLogUtil.dTag("TAG41", "onPulseSend")
        }

        override fun onSocketDisconnection(info: ConnectionInfo, action: String, e: java.lang.Exception?) {
            NLogUtil.dTag("TAG41", "onSocketDisconnection")
            // Passing 0 makes showTcpConnectStateView display disconnected.
            showTcpConnectStateView(0)
        }

        override fun onSocketConnectionSuccess(info: ConnectionInfo, action: String) {
            NLogUtil.dTag("TAG41", "onSocketConnectionSuccess")
            // Passing 2 is the only value that shows connected.
            showTcpConnectStateView(2)
        }

        override fun onSocketConnectionFailed(info: ConnectionInfo, action: String, e: java.lang.Exception?) {
            NLogUtil.dTag("TAG41", "onSocketConnectionFailed")
            // A failed connection attempt is shown as disconnected, the same as a dropped
            // connection.
            showTcpConnectStateView(0)
        }
    }
}
