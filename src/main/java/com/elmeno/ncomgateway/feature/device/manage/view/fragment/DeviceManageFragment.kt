/*
 * Shows the saved BLE devices as a list with a normal mode and a multi-select edit mode, and sends
 * each per-device action (disconnect and add again, rename, delete, send command, find, configure)
 * to the view model or to another screen. Device lists arrive through the view model's LiveData.
 * They are trimmed to the configured device limit, wrapped as MultiSelectItem and handed to the
 * adapter, whose contents also drive the bottom count text and the title bar's select-all icon.
 * Mode switches go through changeDeviceListShowMode, which keeps the adapter, title bar and bottom
 * option bar in step. A BLE event observer is registered in initData and forwards connection and
 * battery events to the view model; onDestroy unregisters it and releases the shared
 * NlsBleManager.
 */
package com.elmeno.ncomgateway.feature.device.manage.view.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmFragment
import com.elmeno.base.publico.widget.dialog.MyDialog2
import com.elmeno.base.publico.widget.popupwindow.BaseBottomPopupWindow
import com.elmeno.ble.NlsBleDefaultEventObserver
import com.elmeno.ble.NlsBleDevice
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.NlsResult
import com.elmeno.ble.update.FirmwareUpdateImpl
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.entity.MultiSelectItem
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.app.ExportApp
import com.elmeno.ncomgateway.core.data.preference.GeneralPreferenceManager
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.data.repository.DeviceRepository
import com.elmeno.ncomgateway.core.data.vmfactorary.DeviceViewModelFactory
import com.elmeno.ncomgateway.core.model.entity.Device
import com.elmeno.ncomgateway.core.newland.common.NlsVariate
import com.elmeno.ncomgateway.databinding.DmFragmentDeviceManageBinding
import com.elmeno.ncomgateway.feature.device.add.view.ShowConnectCodeActivity
import com.elmeno.ncomgateway.feature.device.manage.adapter.DeviceListAdapter
import com.elmeno.ncomgateway.feature.device.manage.adapter.DeviceOperationAdapter
import com.elmeno.ncomgateway.feature.device.manage.entity.DeviceOperationItem
import com.elmeno.ncomgateway.feature.device.manage.view.DeviceConfigActivity
import com.elmeno.ncomgateway.feature.device.manage.view.SendCmdActivity
import com.elmeno.ncomgateway.feature.device.manage.viewmodel.DeviceManageViewModel
import com.taltalia.qvlib.util.ClickFilter
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

class DeviceManageFragment :BaseMvvmFragment<DmFragmentDeviceManageBinding>(), IDeviceManageView {

    /**
     * Centre title text view, looked up in showTitleBarView and read by updateProfileView. It
     * stays null until the title bar has been set up once.
     */
    private var tvTitleBarCenter: TextView? = null

    /**
     * Set in startObserve and read by correctDeviceLimit to get the saved order of devices, so
     * startObserve must run before the first list arrives.
     */
    private lateinit var deviceRepository: DeviceRepository
    private lateinit var viewModel: DeviceManageViewModel
    /**
     * Holds the latest per-device operation popup so hideDeviceOperationPopupWindow can dismiss
     * it; each new popup replaces the reference.
     */
    private var pwMoreOperation: BaseBottomPopupWindow? = null
    private lateinit var bleManager : NlsBleManager
    /**
     * Created once and reused, so initData never registers a second observer instance; the same
     * instance is unregistered in onDestroy.
     */
    private var observer: CustomBleEventObserver? = null
    private lateinit var mAdapter: DeviceListAdapter

    companion object {
        /**
         * Matched in onActivityResult to run the hide-app and launch-app steps after a device is
         * added.
         */
        private const val REQUEST_CODE_ADD_DEVICE = 100
        /**
         * Matched in onRequestPermissionsResult for the batch asked for by requestPermission.
         */
        private const val PERMISSION_REQUEST_FIRST = 10
        private const val PERMISSION_REQUEST_MANAGE_APP_ALL_FILES = 2
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DmFragmentDeviceManageBinding = DmFragmentDeviceManageBinding.inflate(inflater, container, false)

    override fun initView(savedInstanceState: Bundle?) {
        showTitleBarView(0)
        setListener()
    }

    /**
     * Creates the list adapter and wires the list and bottom-button handlers. Other methods touch
     * mAdapter, so this must run first (from initView).
     */
    private fun setListener() {
        binding?.run {
            rvList.layoutManager = LinearLayoutManager(activity)
            mAdapter = DeviceListAdapter().apply {
                rvList.adapter = this
                // A plain tap only toggles selection in edit mode; in normal mode it does nothing.
                setOnItemClickListener { _, _, position ->
                    if (isEditMode()) {
                        changeItemSelectState(position)
                    }
                }
                // A long press in normal mode enters edit mode and selects the pressed row.
                // Returning true consumes the press, so no plain click follows it.
                setOnItemLongClickListener { _, _, position ->
                    if (!isEditMode()) {
                        changeDeviceListShowMode(1)
                        select(position)
                    }
                    true
                }
                addChildClickViewIds(R.id.dm_iv_more)
                // The adapter maps rows to real Device objects through getRealItem. The operations
                // the popup offers come from the view model for that device.
                setOnItemChildClickListener { _, view, position ->
                    when (view.id) {
                        R.id.dm_iv_more -> {
                            val device = getRealItem(position)
                            showDeviceOperationPopWindow(device, viewModel.getDeviceOperationItems(getRealItem(position)))
                        }
                    }
                }

                setSelectChangeListener(object: DeviceListAdapter.SelectChangeListener {
                    // Any selection change refreshes the select-all icon, so it shows the pressed
                    // state exactly when every row is selected.
                    override fun onSelectChange(position: Int, multiSelectedCount: Int, allSelected: Boolean) {
                        showAllSelectButtonView()
                    }

                })
            }

            btnMultiSendCmd.setOnClickListener {
                if (ClickFilter.filter(it.id)) return@setOnClickListener
                handleMultiSendCmdClickEvent()
            }

            btnMultiDelete.setOnClickListener {
                if (ClickFilter.filter(it.id)) return@setOnClickListener
                // The selection is captured now, at click time. The dialog later works on this
                // list even after edit mode clears the adapter's selection.
                showMultiDeleteDialog(mAdapter.getSelectedRealItems())
            }
        }
    }

    // showMode: 0 = normal list, 1 = edit (multi-select) mode
    private fun changeDeviceListShowMode(showMode: Int) {
        // Returning early makes repeated calls with the same mode harmless; no listeners are
        // re-bound and no selection is cleared.
        if (mAdapter.showMode == showMode) return
        val isEdit = showMode == 1
        mAdapter.apply {
            changeShowMode(showMode)
            // Leaving edit mode clears all selections, so the next time edit mode opens it starts
            // empty.
            if (!isEdit) unselectAll()
        }

        showTitleBarView(showMode)
        binding?.run {
            clBottomOptions.visibility = if (isEdit) View.VISIBLE else View.GONE
        }
    }

    /**
     * Swaps the title bar between text views (normal mode) and icon views (edit mode) and re-binds
     * their click handlers on every call. The centre text is shown only when NlsVariate.supportNts
     * is set.
     */
    private fun showTitleBarView(showMode: Int) {
        val isEdit = showMode == 1

        val leftCustomView = mTitleBar.leftCustomView
        val tvLeft = leftCustomView.findViewById<TextView>(R.id.core_tv_left_text)!!
        val ivLeft = leftCustomView.findViewById<ImageView>(R.id.core_iv_left_btn)!!
        tvLeft.visibility = if (isEdit) View.GONE else View.VISIBLE
        ivLeft.visibility = if (isEdit) View.VISIBLE else View.GONE

        mTitleBar.rightCustomView.run {
            val tvRight = findViewById<TextView>(R.id.core_tv_right_text)!!
            val ivRight = findViewById<ImageView>(R.id.core_iv_right_btn)!!
            tvRight.visibility = if (isEdit) View.GONE else View.VISIBLE
            ivRight.visibility = if (isEdit) View.VISIBLE else View.GONE

            if (!isEdit) {
                tvLeft.setText(R.string.key_devices)
                tvRight.setText(R.string.dm_link_device)
                tvRight.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(requireContext(), R.drawable.publico_selector_btn_scan_code), null, null, null)
                tvRight.background = AppCompatResources.getDrawable(requireContext(), R.drawable.dm_shape_rect_stroke_dark_blue)
                tvRight.textSize = 12f
                val padding = ConvertUtils.dp2px(2f)
                tvRight.setPadding(padding, padding, padding, padding)
                tvRight.setOnClickListener {
                    if (ClickFilter.filter(it.id)) return@setOnClickListener

                    // Only handle value 2 blocks adding. For example, with a limit of 10 and 10
                    // rows, handle 2 shows the exceed tip, while any other handle value still
                    // opens the add screen.
                    val handle = SettingsPreferenceManager.exceedDeviceLimitHandle
                    val limit = SettingsPreferenceManager.addDeviceLimit
                    val count = mAdapter.getItemCount()
                    if (handle == 2 &&  count >= limit) {
                        showMessage(R.string.dm_device_exceed_limit_tip)
                    } else {
                        jumpToAddDeviceView()
                    }
                }
            } else {
                // In edit mode the left icon becomes a cancel button that returns to normal mode.
                ivLeft.setImageResource(R.drawable.publico_selector_btn_cancel)
                ivLeft.setOnClickListener {
                    changeDeviceListShowMode(0)
                }
                ivRight.setOnClickListener {
                    if (ClickFilter.filter(it.id)) return@setOnClickListener
                    // Toggles between selecting all rows and none. The select-all icon then
                    // refreshes through the SelectChangeListener.
                    mAdapter.changeAllSelectState()
                }

                // Sets the select-all icon right away, because entering edit mode through a long
                // press selects a row before the title bar changes.
                showAllSelectButtonView()
            }
        }

        mTitleBar.centerCustomView.run {
            tvTitleBarCenter = findViewById(R.id.core_tv_center_bottom_text)
            tvTitleBarCenter?.visibility = if (NlsVariate.supportNts) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows the pressed select-all drawable only when the adapter reports all rows selected;
     * otherwise it shows the normal selector.
     */
    private fun showAllSelectButtonView() {
        val ivRight = mTitleBar.rightCustomView.run {
            findViewById<ImageView>(R.id.core_iv_right_btn)!!
        }
        ivRight.setImageResource(if (mAdapter.isAllSelected())
            R.drawable.publico_btn_select_all_press
        else R.drawable.publico_selector_btn_select_all)

    }

    /**
     * Builds a new bottom popup each time, whose content comes from createDeviceOperationView, and
     * keeps it so item clicks can dismiss it.
     */
    private fun showDeviceOperationPopWindow(device: Device, list: List<DeviceOperationItem>) {
        pwMoreOperation = object: BaseBottomPopupWindow(activity) {
            override fun onCreateContentView(): View = createDeviceOperationView(device, list)
        }.also {
            it.show()
        }
    }

    /**
     * Inflates the popup content: a title with the device's alias or name, and a list of
     * operations. Each operation code starts one action for that device.
     */
    fun createDeviceOperationView(device: Device, list: List<DeviceOperationItem>): View {
        val view = layoutInflater.inflate(R.layout.dm_popupwindow_more_operation, null).apply {
            findViewById<TextView>(R.id.device_tv_title)!!.text = device.aliasOrDeviceName
        }

        val adapter = DeviceOperationAdapter(list).apply {
            setOnItemClickListener { _, _, position ->
                when(getItem(position).operation) {
                    // Code 1 disconnects the device first and then opens the add-device screen, so
                    // the device can be paired again.
                    1 -> {
                        // Every branch dismisses the popup before it opens a dialog or a screen,
                        // so the popup never stays over them.
                        viewModel.disconnect(device.address)
                        hideDeviceOperationPopupWindow()
                        jumpToAddDeviceView()
                    }

                    2 -> {
                        hideDeviceOperationPopupWindow()
                        showSetAliasDialog(device)
                    }

                    3 -> {
                        hideDeviceOperationPopupWindow()
                        showDeleteDeviceDialog(device)
                    }

                    4 -> {
                        hideDeviceOperationPopupWindow()
                        jumpToSendCmdView(device.address)
                    }

                    5 -> {
                        hideDeviceOperationPopupWindow()
                        showFindDeviceDialog(device.address)
                    }

                    6 -> {
                        hideDeviceOperationPopupWindow()
                        jumpToDeviceConfigView(device.address)
                    }

                    else -> {}
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.dm_rv_list)!!.run {
            layoutManager = LinearLayoutManager(activity)
            setAdapter(adapter)
        }
        return view
    }

    /**
     * Dismisses only a popup that is still showing; if none has been created it does nothing.
     */
    private fun hideDeviceOperationPopupWindow() {
        pwMoreOperation?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * Rename dialog pre-filled with the current alias or name. Empty input shows a toast and
     * leaves the dialog open; otherwise the dialog closes and the view model sets the alias.
     */
    private fun showSetAliasDialog(device: Device) {
        val dialog = MyDialog2(requireActivity()).apply {
            setTitle(R.string.dm_rename)
            setEditHintText(R.string.publico_input_hint)
            setEtMessage(device.aliasOrDeviceName)
            setEditTrim(true)
            setPositiveClickListener(R.string.publico_ok) {
                val input = editText
                if (TextUtils.isEmpty(input)) ToastUtils.showShort(R.string.dm_input_device_name)
                else {
                    dismiss()
                    viewModel.setAlias(device, input)
                }
            }
            setNegativeClickListener(R.string.publico_cancel) {
                dismiss()
            }
        }
        dialog.show()
    }

    /**
     * A confirmed delete removes the device by its address through the view model; the list then
     * refreshes through devicesLiveData.
     */
    private fun showDeleteDeviceDialog(device: Device) {
        val dialog = MyDialog2(requireActivity()).apply {
            setTitle(R.string.dm_delete_device)
            setMessage(R.string.dm_delete_device_tip)

            setPositiveClickListener(R.string.publico_ok) {
                viewModel.deleteDevice(device.address)
                dismiss()
            }

            setNegativeClickListener(R.string.publico_cancel) {
                dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Passes a one-item address list under the same extra key that the multi-device path uses, so
     * SendCmdActivity receives both cases in one form.
     */
    private fun jumpToSendCmdView(address: String) {
        val intent = Intent(requireActivity(), SendCmdActivity::class.java)
        intent.putStringArrayListExtra("bk_device_address_list", arrayListOf(address))
        startActivity(intent)
    }

    /**
     * The address goes to the dialog fragment under the "device_address" argument key.
     */
    private fun showFindDeviceDialog(address: String) {
        val dialog = FindDeviceDialogFragment()
        dialog.arguments = bundleOf("device_address" to address)
        dialog.show(requireFragmentManager(), "FindDeviceDialogFragment")
    }

    /**
     * An empty selection shows a tip and stays in edit mode.
     */
    private fun handleMultiSendCmdClickEvent() {
        val list = mAdapter.getSelectedRealItems()
        if (list.size <= 0) {
            showMessage(R.string.dm_no_select_device_tip)
            return
        }
        // The list has already been read above, before this call leaves edit mode and clears the
        // selection.
        changeDeviceListShowMode(0)
        jumpToMultiSendCmdView(list)
    }

    private fun jumpToMultiSendCmdView(list: List<Device>) {
        // Repeats the empty check, so a direct call with no devices also shows the tip.
        if (list.size <= 0) {
            showMessage(R.string.dm_no_select_device_tip)
            return
        }
        val intent = Intent(requireActivity(), SendCmdActivity::class.java)
        intent.putStringArrayListExtra("bk_device_address_list",
            ArrayList(list.map { it.address }))
        startActivity(intent)
    }

    /**
     * On confirm, the selected devices are deleted in one call, the dialog closes and the list
     * returns to normal mode. Cancel keeps the selection and edit mode.
     */
    private fun showMultiDeleteDialog(list: List<Device>) {
        if (list.size <= 0) {
            showMessage(R.string.dm_no_select_device_tip)
            return
        }
        val dialog = MyDialog2(requireContext()).apply {
            setTitle(R.string.dm_delete_device)
            setMessage(R.string.dm_multi_delete_device_tip)
            setPositiveClickListener(R.string.publico_ok) {
                viewModel.deleteDevices(list)
                dismiss()
                changeDeviceListShowMode(0)
            }
            setNegativeClickListener(R.string.publico_cancel) {
                dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Registers the BLE observer before asking for permissions and turning on Bluetooth, so
     * connection events raised by those steps reach the view model.
     */
    override fun initData() {
        super.initData()

        bleManager = NlsBleManager.getInstance()
        if (observer == null) {
            observer = CustomBleEventObserver()
        }
        bleManager.registerBleEventObserver(observer)

        requestPermission()
        if (!bleManager.isBluetoothOpen) {
            bleManager.openBluetooth()
        }
    }

    private fun requestPermission() {
        // Below API 23 permissions are granted at install time, so nothing is asked for at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return
        }

        @Suppress("NAME_SHADOWING") val activity = activity ?: return
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only if
        // every permission is granted. For example, one missing permission gives -1.
        var checkResult = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") +
                ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") +
                ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") +
                ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
        val isAndroidS = Build.VERSION.SDK_INT >= 31
        if (isAndroidS) {
            // From API 31 Bluetooth connect, scan and advertise are runtime permissions and are
            // added to the check.
            checkResult += ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") +
                    ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_SCAN") +
                    ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_ADVERTISE")
        }

        val isAndroidT = Build.VERSION.SDK_INT >= 33
        if (isAndroidT) {
            checkResult += ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS")
        }

        // If any permission is missing, the whole list is requested, granted ones included. On API
        // 33 that is 4 base + 3 Bluetooth + 1 notification = 8 permissions.
        if (checkResult != 0) {
            val permissionList = arrayListOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
            )
            if (isAndroidS) {
                permissionList.add("android.permission.BLUETOOTH_CONNECT")
                permissionList.add("android.permission.BLUETOOTH_SCAN")
                permissionList.add("android.permission.BLUETOOTH_ADVERTISE")
            }
            if (isAndroidT) {
                permissionList.add("android.permission.POST_NOTIFICATIONS")
            }
            requestPermissions(permissionList.toTypedArray(), PERMISSION_REQUEST_FIRST)
        }
    }

    /**
     * Trims the list to SettingsPreferenceManager.addDeviceLimit by deleting the oldest saved
     * devices and keeping the newest. With 12 devices and a limit of 10, the 2 saved first are
     * deleted. The list is returned unchanged when its size is at or under the limit.
     */
    private fun correctDeviceLimit(list: List<Device>): List<Device> {
        val limit = SettingsPreferenceManager.addDeviceLimit
        if (list.size <= limit) return list

        // oldest first: the list shown is sorted by connection state, the saved one by when added
        // (and a list shown late may hold devices already deleted)
        val saved = deviceRepository.getDeviceList()
        val needDeleteList = ArrayList<Device>()
        val deleteSize = saved.size - limit
        val needSaveList = ArrayList<Device>()
        for (i in saved.indices) {
            if (i < deleteSize) needDeleteList.add(saved[i]) else  needSaveList.add(saved[i])
        }
        viewModel.deleteDevices(needDeleteList)

        // Keeps only shown devices whose address is among the retained saved devices. The order of
        // the shown list (by connection state) is preserved.
        return list.filter { d -> needSaveList.any { it.address == d.address } }
    }

    /**
     * Creates the repository and view model, then observes the device list. Each emission is
     * trimmed, wrapped for multi-select, given to the adapter, and the bottom count is refreshed.
     */
    override fun startObserve(): KtxBaseViewModel {
        deviceRepository = ExportApp.getInstance().deviceRepository
        viewModel = ViewModelProvider(this, DeviceViewModelFactory(deviceRepository)).get(DeviceManageViewModel::class.java)
        return viewModel.apply {
            devicesLiveData.observe(this@DeviceManageFragment) {
                NLogUtil.d("devicesLiveData changed! size: " + it.size)
                // Trimming runs on every emission, so a list above the limit also triggers
                // deletion of the oldest saved devices through the view model.
                @Suppress("NAME_SHADOWING") val list = correctDeviceLimit(it)
                @Suppress("NAME_SHADOWING") val list1 = list.map { MultiSelectItem(it) }
                mAdapter.setList(list1)
                updateBottomDeviceNumView()
            }
        }
    }

    /**
     * Opened for a result so that onActivityResult can hide the app or launch another one after a
     * device is added.
     */
    private fun jumpToAddDeviceView() =
        startActivityForResult(Intent(activity, ShowConnectCodeActivity::class.java), REQUEST_CODE_ADD_DEVICE)


    /**
     * The key listener is set again on every resume, and the view takes focus so it receives the
     * back key.
     */
    override fun onResume() {
        super.onResume()
        view?.run {
            // 监听返回键
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, event ->
                var result = false
                // Only the key-up of back is handled. In edit mode it returns to normal mode and
                // consumes the event; otherwise it returns false and normal back handling
                // continues.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action ==  KeyEvent.ACTION_UP) {
                    if (mAdapter.isEditMode()) {
                        changeDeviceListShowMode(0)
                        result = true
                    }
                }
                result
            }
        }

        // A fragment hidden with hide() still gets onResume. The refresh is skipped here and done
        // in onHiddenChanged when the fragment is shown again.
        if (isHidden) return
        doResume()
    }

    /**
     * Refreshes the profile name in the title and the device count text.
     */
    private fun doResume() {
        updateProfileView()
        updateBottomDeviceNumView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) return
        doResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_FIRST) {
            // Only the first result is checked, which is ACCESS_COARSE_LOCATION, the first
            // permission in the request list.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NLogUtil.i("PERMISSION_REQUEST_FIRST onRequestPermissionsResult granted")
            } else {
                NLogUtil.e("PERMISSION_REQUEST_FIRST onRequestPermissionsResult denied")
            }

            // These steps run whether the permissions were granted or denied. On API 31+,
            // Bluetooth is turned on here again, now that the connect permission may have been
            // granted.
            if (Build.VERSION.SDK_INT >= 33) {
                FirmwareUpdateImpl.getInstance().initKeepAliveService()
            }
            if (Build.VERSION.SDK_INT >= 31) {
                if (!bleManager.isBluetoothOpen) {
                    bleManager.openBluetooth()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADD_DEVICE && resultCode == Activity.RESULT_OK) {
            // 隐藏app
            if (SettingsPreferenceManager.isAutoHideAfterPairing) {
                NLogUtil.i("hide app")
                // The 600 ms delay lets the screen settle after returning from the add-device
                // screen before the task is moved to the back; activity may be gone by then, so it
                // is null-checked.
                Handler().postDelayed({ activity?.moveTaskToBack(true)}, 600)
            }
            // 启动app
            if (SettingsPreferenceManager.isLaunchAppAfterPairing) {
                launchApp()
            }
        }
    }

    /**
     * Starts the app package chosen in preferences. An empty or null name does nothing, and any
     * failure in getting or starting the launch intent is caught and logged.
     */
    private fun launchApp() {
        NLogUtil.i("launch app")
        val packageName = GeneralPreferenceManager.getSelectLaunchPkgName()
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        try {
            val intent = requireContext().packageManager.getLaunchIntentForPackage(packageName!!)
            requireContext().startActivity(intent)
        } catch (e: Exception) {
            NLogUtil.e("launchApp failed! msg: " + e.message)
        }
    }

    /**
     * Unregisters this fragment's observer and releases the NlsBleManager singleton, so the BLE
     * manager's life ends with this fragment's.
     */
    override fun onDestroy() {
        NLogUtil.i("DeviceManageFragment onDestroy")
        bleManager.unregisterBleEventObserver(observer)
        NlsBleManager.getInstance().release()
        super.onDestroy()
    }

    /**
     * Writes the limit text and an "items/limit" count. For example, with 3 devices and a limit of
     * 10 the count reads the dm_device_num text followed by "3/10".
     */
    private fun updateBottomDeviceNumView() {
        val num = mAdapter.itemCount
        val limit = SettingsPreferenceManager.addDeviceLimit
        val limitTitle = getString(R.string.dm_device_limit) + limit
        val numTitle = getString(R.string.dm_device_num) + num + "/" + limit
        binding?.run {
            tvDeviceLimit?.text = limitTitle
            tvDeviceNum?.text = numTitle
        }
    }

    /**
     * Only when NTS support is on, the title's centre text shows the current profile name. It does
     * nothing before the title bar has set tvTitleBarCenter.
     */
    override fun updateProfileView() {
        if (!NlsVariate.supportNts) return
        tvTitleBarCenter?.text = NlsVariate.profileName
    }

    /**
     * Inner class, so it can reach viewModel. Each event first runs the default observer handling,
     * then is forwarded.
     */
    private inner class CustomBleEventObserver: NlsBleDefaultEventObserver() {
        override fun onConnectionStateChanged(device: NlsBleDevice) {
            super.onConnectionStateChanged(device)
            viewModel.handleConnectStateChange(device)
        }

        override fun onBatteryLevelRead(bleDevice: NlsBleDevice?, result: NlsResult<Int>?) {
            super.onBatteryLevelRead(bleDevice, result)
            // A battery result that is null is dropped. A null bleDevice is still passed on to the
            // view model.
            result?.run {
                viewModel.handleBatteryLevelChange(bleDevice, this.result)
            }
        }
    }


    /**
     * Opens the configuration screen for one device, passing its address under the
     * "device_address" extra.
     */
    override fun jumpToDeviceConfigView(address: String) {
        Intent(requireActivity(), DeviceConfigActivity::class.java).apply {
            putExtra("device_address", address)
            startActivity(this)
        }
    }
}
