/*
 * Shows a scan test screen in which barcode and OCR results, delivered as broadcast intents, are
 * appended to a single edit field. initData registers a default BLE event observer and creates the
 * broadcast receiver. Each visibility callback (onResume, onHiddenChanged, setUserVisibleHint)
 * routes to doResume or doPause. doResume focuses the field, re-registers the receiver with
 * actions read from ProfileManager, and shows the profile name. The receiver formats each result
 * and appends it, and a text watcher posts a handler message that empties the field once its
 * content has scrolled far enough.
 */
package com.elmeno.ncomgateway.feature.test.test

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ConvertUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmFragment
import com.elmeno.ble.NlsBleDefaultEventObserver
import com.elmeno.ble.NlsBleManager
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.base.App
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.manager.ProfileManager
import com.elmeno.ncomgateway.core.newland.common.NlsVariate
import com.elmeno.ncomgateway.databinding.TestFragmentScanTestBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

class ScanTestFragment : BaseMvvmFragment<TestFragmentScanTestBinding>(), IScanTestView {
    companion object {
        private const val MSG_CLEAR_TEXT = 1
    }

    /**
     * Assigned in startObserve, which gives this fragment its ViewModelProvider-scoped instance.
     */
    private lateinit var viewModel: ScanTestViewModel

    private val mScanResult = StringBuilder()

    private val mHandler = CustomHandler()

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): TestFragmentScanTestBinding {
        return TestFragmentScanTestBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        binding?.apply {
            etScannerText.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                isClickable = false
                isLongClickable = false
                setTextIsSelectable(false)
                // Pointing focus-down at the field itself keeps a downward focus move on the same
                // field, so the next scan still lands there.
                nextFocusDownId = R.id.et_scanner_text
                addTextChangedListener(CustomTextWatcher())
            }
            btClear.setOnClickListener { clearEditView() }
        }
    }

    /**
     * Set in initTitleBar; updateProfileView writes the profile name here.
     */
    private var tvTitleBarCenter: TextView? = null

    private fun initTitleBar() {
        mTitleBar.getLeftCustomView().findViewById<TextView>(R.id.core_tv_left_text)!!
            .setText(R.string.key_test)
        tvTitleBarCenter =
            mTitleBar.getCenterCustomView().findViewById<TextView>(R.id.core_tv_center_bottom_text)
        // The centre title line is shown only when NlsVariate reports NTS support, matching the
        // early return in updateProfileView.
        tvTitleBarCenter?.visibility = if (NlsVariate.supportNts) View.VISIBLE else View.GONE
    }

    private fun clearEditView() {
        binding?.etScannerText?.setText("")
    }

    private fun updateScanResult(barcode: String) {
        binding?.etScannerText?.append(barcode)
    }

    /**
     * Runs the setup needed before registerBroadcast can do anything, since that method returns
     * early until mReceiver exists.
     */
    override fun initData() {
        super.initData()
        bleManager = NlsBleManager.getInstance()
        // Reuses an existing observer, so repeated initData calls register the same instance
        // rather than a new one.
        if (observer == null) {
            observer = CustomBleEventObserver()
        }
        bleManager.registerBleEventObserver(observer)

        mReceiver = CustomBroadcastReceiver()
    }

    override fun startObserve(): KtxBaseViewModel {
        viewModel = ViewModelProvider(this)[ScanTestViewModel::class.java]
        return viewModel
    }

    override fun onResume() {
        super.onResume()

        NLogUtil.i("ScanTestFragment onResume.")
        doResume()
    }

    /**
     * Can run several times in a row, because onResume, onHiddenChanged(false) and
     * setUserVisibleHint(true) all call it.
     */
    private fun doResume() {
        binding?.etScannerText?.requestFocus()
        registerBroadcast()
        updateProfileView()
    }

    private fun registerBroadcast() {
        // setUserVisibleHint can reach here before initData has created the receiver, and the
        // lateinit check stops that access from throwing.
        if (!::mReceiver.isInitialized) return
        val supportNts = ProfileManager.isSupportNts()
        val broadcastOutputParams = ProfileManager.getBroadcastOutputParams()

        val exScannerAction = broadcastOutputParams.exScannerAction
        NLogUtil.i("scanTest register broadcast exScannerAction: $exScannerAction")
        // The external scanner action is always in the filter, while the scanner and OCR actions
        // are added only when the profile supports NTS.
        val filter = IntentFilter(exScannerAction)

        if (supportNts) {
            val scannerAction = broadcastOutputParams.scannerAction
            val ocrAction = broadcastOutputParams.ocrAction
            filter.addAction(scannerAction)
            filter.addAction(ocrAction)
            NLogUtil.i("scanTest register broadcast scannerAction: $scannerAction")
            NLogUtil.i("scanTest register broadcast ocrAction: $ocrAction")
        }
        // Unregistering first means repeated doResume calls leave the receiver registered only
        // once instead of stacking registrations.
        doPause()
        App.getInstance().registerReceiver(mReceiver, filter)
    }

    override fun onPause() {
        super.onPause()

        NLogUtil.i("ScanTestFragment onPause.")
        doPause()
    }

    /**
     * Also called when the receiver is not registered, for example on the first doResume. Android
     * then throws, and the catch only logs that exception.
     */
    private fun doPause() {
        try {
            App.getInstance().unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            NLogUtil.e("e: ${e.message}")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        NLogUtil.i("ScanTestFragment onHiddenChanged. hidden: $hidden")
        if (!hidden) {
            doResume()
        } else {
            doPause()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        NLogUtil.i("ScanTestFragment setUserVisibleHint. isVisibleToUser: $isVisibleToUser")
        if (isVisibleToUser) {
            doResume()
        } else {
            doPause()
        }
    }

    /**
     * Releases the observer registered in initData; bleManager must have been set there first, or
     * the lateinit access throws.
     */
    override fun onDestroy() {
        NLogUtil.i("ScanTestFragment onDestroy")
        bleManager.unregisterBleEventObserver(observer)
        super.onDestroy()
    }

    /**
     * Created lazily in initData and kept for the unregister call in onDestroy.
     */
    private var observer: CustomBleEventObserver? = null

    private lateinit var bleManager: NlsBleManager
    /**
     * Has no overrides, so it keeps all of NlsBleDefaultEventObserver's default behaviour.
     */
    private inner class CustomBleEventObserver : NlsBleDefaultEventObserver() {}

    /**
     * Does nothing without NTS support; otherwise it copies the current profile name into the
     * centre title.
     */
    override fun updateProfileView() {
        if (!NlsVariate.supportNts) {
            return
        }
        tvTitleBarCenter?.text = NlsVariate.profileName
    }

    private lateinit var mReceiver: BroadcastReceiver
    private inner class CustomBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Profile flags and extra keys are read on every broadcast, so a profile change
            // applies to the next intent without re-registering.
            val supportNts = ProfileManager.isSupportNts()
            val broadcastOutputParams = ProfileManager.getBroadcastOutputParams()

            if (intent == null || intent.action == null) return
            NLogUtil.i("CustomBroadcastReceiver onReceive action: ${intent.action}")
            // Matches the action against the current profile's keys; an intent whose action
            // matches none of the checked keys is dropped without output.
            if (intent.action == broadcastOutputParams.exScannerAction) {
                val exScannerBarcode =
                    intent.getStringExtra(broadcastOutputParams.exScannerExtraBarcode)
                val exScannerDeviceName =
                    intent.getStringExtra(broadcastOutputParams.exScannerExtraDeviceName)
                val exScannerAddress =
                    intent.getStringExtra(broadcastOutputParams.exScannerExtraAddress)
                val exScannerSerialNumber =
                    intent.getStringExtra(broadcastOutputParams.exScannerExtraSerialNumber)
                val exScannerBarcodeType =
                    intent.getIntExtra(broadcastOutputParams.exScannerExtraBarcodeType, 0)
                val exScannerBarcodeTypeName =
                    intent.getStringExtra(broadcastOutputParams.exScannerExtraBarcodeTypeName)

                NLogUtil.i(
                    "exScannerBarcode: $exScannerBarcode, "
                            + "exScannerDeviceName: $exScannerDeviceName, "
                            + "exScannerAddress: $exScannerAddress, "
                            + "exScannerSerialNumber: $exScannerSerialNumber, "
                            + "exScannerBarcodeType: $exScannerBarcodeType, "
                            + "exScannerBarcodeTypeName: $exScannerBarcodeTypeName"
                )
                // With NTS the bare barcode is appended with no separator. Without it, barcode
                // "ABC", device "D1", type 3 and type name "T" give "ABC (D1;3;T)\n". A missing
                // barcode prints as "null" because String?.toString() returns that for null.
                val outputString = if (supportNts) {
                    exScannerBarcode.toString()
                } else {
                    "$exScannerBarcode ($exScannerDeviceName;" +
                            "$exScannerBarcodeType;" +
                            "$exScannerBarcodeTypeName)\n"
                }
                updateScanResult(outputString)
            } else if (supportNts) {
                if (intent.action == broadcastOutputParams.scannerAction) {
                    val scannerBarcode =
                        intent.getStringExtra(broadcastOutputParams.scannerExtraBarcode)
                    val scannerBarcode2 =
                        intent.getStringExtra(broadcastOutputParams.scannerExtraBarcode2)
                    val scannerBarcodeType =
                        intent.getStringExtra(broadcastOutputParams.scannerExtraBarcodeType)
                    val scannerBarcodeTypeName =
                        intent.getStringExtra(broadcastOutputParams.scannerExtraBarcodeTypeName)
                    NLogUtil.i(
                        "scannerBarcode: $scannerBarcode, "
                                + "scannerBarcode2: $scannerBarcode2, "
                                + "scannerBarcodeType: $scannerBarcodeType, "
                                + "scannerBarcodeTypeName: $scannerBarcodeTypeName"
                    )

                    val outputString: String
                    // A null or empty barcode only logs the error text and appends nothing;
                    // scannerBarcode2 and the type fields are used only for logging.
                    if (TextUtils.isEmpty(scannerBarcode)) {
                        outputString = "未扫描到条码！"
                        NLogUtil.e(outputString)
                    } else {
                        outputString = scannerBarcode.toString()
                        updateScanResult(outputString)
                    }
                } else if (intent.action == broadcastOutputParams.ocrAction) {
                    val ocrResultParamName =
                        intent.getStringExtra(broadcastOutputParams.ocrExtraResultParamName)
                    val ocrConfidence =
                        intent.getFloatExtra(broadcastOutputParams.ocrExtraConfidence, 0f)
                    val ocrAllConfidence =
                        intent.getStringExtra(broadcastOutputParams.ocrExtraAllConfidence)
                    val ocrCoordinate =
                        intent.getStringExtra(broadcastOutputParams.ocrExtraCoordinate)
                    val ocrOriginalData =
                        intent.getStringExtra(broadcastOutputParams.ocrExtraOriginalData)
                    // The image bytes are turned into hex only for the log line below; they are
                    // never displayed.
                    val ocrImage =
                        ConvertUtils.bytes2HexString(intent.getByteArrayExtra(broadcastOutputParams.ocrExtraImage))
                    NLogUtil.i(
                        "ocrExtraResultParamName key: ${broadcastOutputParams.ocrExtraResultParamName}, "
                                + "value: $ocrResultParamName \n"
                                + "ocrExtraConfidence key: ${broadcastOutputParams.ocrExtraConfidence}, "
                                + "value: $ocrConfidence \n"
                                + "ocrExtraAllConfidence key: ${broadcastOutputParams.ocrExtraAllConfidence}, "
                                + "value: $ocrAllConfidence \n"
                                + "ocrExtraCoordinate key: ${broadcastOutputParams.ocrExtraCoordinate}, "
                                + "value: $ocrCoordinate \n"
                                + "ocrExtraOriginalData key: ${broadcastOutputParams.ocrExtraOriginalData}, "
                                + "value: $ocrOriginalData \n"
                                + "ocrExtraImage key: ${broadcastOutputParams.ocrExtraImage}, "
                                + "value: $ocrImage"
                    )

                    // Only the result-param-name extra is shown; if it is absent, the field
                    // receives the text "null".
                    updateScanResult(ocrResultParamName.toString())
                }
            }
        }
    }

    /**
     * Clearing runs from a queued message instead of inside afterTextChanged, so the field is not
     * reset during its own change callback.
     */
    private inner class CustomHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_CLEAR_TEXT) {
                clearEditView()
            }
        }
    }

    private inner class CustomTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Clears the text once it has scrolled down by four view heights or more
        override fun afterTextChanged(s: Editable?) {
            binding?.etScannerText?.apply {
                val editViewHeight = measuredHeight
                val scrollY = scrollY
                val maxScanCount = 4
                // Uses integer division. With a height of 200, scrollY 800 gives 4 and queues a
                // clear, while 799 gives 3 and does not. A scrollY of 0 never clears.
                if (scrollY > 0 && scrollY / editViewHeight >= maxScanCount) {
                    // Several appends can arrive before the first clear is handled, and this check
                    // keeps only one clear message queued.
                    if (!mHandler.hasMessages(MSG_CLEAR_TEXT)) {
                        mHandler.sendEmptyMessage(MSG_CLEAR_TEXT)
                    }
                }
            }
        }
    }
}
