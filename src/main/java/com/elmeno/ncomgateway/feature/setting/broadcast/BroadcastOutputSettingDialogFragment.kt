/*
 * Shows a dialog for editing the broadcast output parameters, which come in three groups: external
 * scanner, scanner and OCR. When the dialog is shown, it reads the stored BroadcastOutputParams
 * from ProfileManager, fills every field, sets up the type spinner and then takes over the OK
 * button. OK checks the required fields in a fixed order and stops at the first blank one. Only if
 * every check passes does it save a new BroadcastOutputParams built from all the fields.
 * ProfileManager.isSupportNts() decides which groups are required, which group starts visible,
 * whether the spinner appears and where the result is saved.
 */
package com.elmeno.ncomgateway.feature.setting.broadcast

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmDialogFragment
import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.common.AppState
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.manager.ProfileManager
import com.elmeno.ncomgateway.core.newland.entity.BroadcastOutputParams
import com.elmeno.ncomgateway.core.profile.AppProfileStrategy
import com.elmeno.ncomgateway.databinding.SetDialogFragmentBroadcastOutputSettingBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

/**
 * The dialog's content comes from the binding inflated in onCreateDialog, not from a view created
 * by the fragment, so every helper reads the UI through the nullable binding.
 */
class BroadcastOutputSettingDialogFragment : BaseMvvmDialogFragment<SetDialogFragmentBroadcastOutputSettingBinding>() {

    /**
     * Set in startObserve; the dialog code here only reads ProfileManager and the preferences,
     * never this ViewModel.
     */
    private lateinit var viewModel: BroadcastOutputSettingViewModel

    /**
     * Builds the ViewModel scoped to this fragment and hands it back to the base class, which
     * calls this hook.
     */
    override fun startObserve(): KtxBaseViewModel {
        viewModel = ViewModelProvider(this).get(BroadcastOutputSettingViewModel::class.java)
        return viewModel
    }

    /**
     * The binding is inflated before the builder because setView needs its root. All loading and
     * saving happens in the show listener, when the dialog's buttons exist.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = SetDialogFragmentBroadcastOutputSettingBinding.inflate(LayoutInflater.from(requireContext()))
        mDialog = AlertDialog.Builder(requireActivity()).setTitle(R.string.set_br_output_setting)
            .setView(binding?.root)
            .setPositiveButton(R.string.publico_ok,null)
            .setNegativeButton(R.string.publico_cancel,null)
            .create().also {
                // getButton only returns a button once the dialog is shown, so the OK listener
                // must be attached here. Replacing the button's own click listener also stops
                // AlertDialog from closing on every click, which lets a failed check leave the
                // dialog open.
                it.setOnShowListener {
                    // Read once per show and used for both the checks and the save choice, so both
                    // follow the same mode even if the profile changes while the dialog is open.
                    val isSupportNts = ProfileManager.isSupportNts()
                    val broadcastOutputParams = ProfileManager.getBroadcastOutputParams()
                    var action = SettingsPreferenceManager.broadcastOutputAction
                    var extraResult = SettingsPreferenceManager.broadcastOutputExtraResult
                    var extraDeviceName = SettingsPreferenceManager.broadcastOutputExtraDeviceName
                    var extraAddress = SettingsPreferenceManager.broadcastOutputExtraAddress
                    var extraSerialNumber = SettingsPreferenceManager.broadcastOutputExtraSerialNumber
                    var exExtraBarcodeType = SettingsPreferenceManager.broadcastOutputExtraBarcodeType
                    var exExtraBarcodeTypeName = SettingsPreferenceManager.broadcastOutputExtraBarcodeTypeName
                    // initSpinner runs first to set the spinner's visibility and items. updateView
                    // then picks the starting group and fills every field.
                    binding?.run {
                        initSpinner()
                        updateView(broadcastOutputParams)
                    }
                    // Runs on each OK click. It reads all nineteen fields again, so edits in
                    // groups that are currently hidden are saved as well.
                    mDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                        binding?.run {
                            // These seven external-scanner values overwrite the preference values
                            // read at show time; only the trimmed field text reaches the params
                            // and the log.
                            action = etAction.text?.trim().toString()
                            extraResult = etExtraResult.text?.trim().toString()
                            extraDeviceName = etExtraDeviceName.text?.trim().toString()
                            extraAddress = etExtraAddress.text?.trim().toString()
                            extraSerialNumber = etExtraSerialNumber.text?.trim().toString()
                            exExtraBarcodeType = etExExtraBarcodeType.text?.trim().toString()
                            exExtraBarcodeTypeName = etExExtraBarcodeTypeName.text?.trim().toString()

                            // The scanner and OCR values are always read and put into params, even
                            // when they are not required in non-NTS mode.
                            val scannerAction = etScannerAction.text?.trim().toString()
                            val scannerExtraResult = etScannerExtraResult.text?.trim().toString()
                            val scannerExtraBarcode2 = etResult2Extra.text?.trim().toString()
                            val scannerExtraBarcodeType = etBarcodetypeExtra.text?.trim().toString()
                            val scannerExtraBarcodeTypeName = etBarcodetypeNameExtra.text?.trim().toString()

                            val ocrAction = etOcrAction.text?.trim().toString()
                            val ocrExtraResult = etOcrExtraResult.text?.trim().toString()
                            val ocrExtraConfidence = etOcrExtraConfidence.text?.trim().toString()
                            val ocrExtraAllConfidence = etOcrExtraAllConfidence.text?.trim().toString()
                            val ocrExtraCoordinate = etOcrExtraCoordinate.text?.trim().toString()
                            val ocrExtraOriginalData = etOcrExtraOriginalData.text?.trim().toString()
                            val ocrExtraImage = etOcrExtraImage.text?.trim().toString()

                            // The order of the positional arguments must match the
                            // BroadcastOutputParams constructor. The checks below read this object
                            // back by property name, so a swapped argument would check the wrong
                            // field.
                            val params = BroadcastOutputParams(
                                action,extraResult,extraDeviceName,extraAddress,extraSerialNumber,
                                exExtraBarcodeType,exExtraBarcodeTypeName,
                                scannerAction,scannerExtraResult,scannerExtraBarcode2,scannerExtraBarcodeType,scannerExtraBarcodeTypeName,
                                ocrAction,ocrExtraResult,ocrExtraConfidence,ocrExtraAllConfidence,ocrExtraCoordinate,ocrExtraOriginalData,ocrExtraImage
                            )

                            // Every mode requires these seven fields, checked from top to bottom.
                            // For example, if action is "x" and extraResult is blank, only the
                            // barcode-extra toast appears and nothing is saved.
                            if (TextUtils.isEmpty(action)) {
                                ToastUtils.showShort(getString(R.string.set_br_output_action) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            } else if (TextUtils.isEmpty(extraResult)) {
                                ToastUtils.showShort(getString(R.string.set_br_output_extra_barcode) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            } else if (TextUtils.isEmpty(extraDeviceName)) {
                                ToastUtils.showShort(getString(R.string.set_br_output_extra_device_name) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            } else if (TextUtils.isEmpty(extraAddress)) {
                                ToastUtils.showShort(getString(R.string.set_br_output_extra_device_address) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            } else if (TextUtils.isEmpty(extraSerialNumber)) {
                                ToastUtils.showShort(getString(R.string.set_br_output_extra_device_sn) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }else if (TextUtils.isEmpty(exExtraBarcodeType)) {
                                ToastUtils.showShort(getString(R.string.br_output_barcodetype_extra) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }else if (TextUtils.isEmpty(exExtraBarcodeTypeName)) {
                                ToastUtils.showShort(getString(R.string.br_output_barcodetype_name_extra) + " " + getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }

                            // In NTS mode, five scanner fields and seven OCR fields must also be
                            // filled, again stopping at the first blank one. Both action checks
                            // reuse the same action label, so the toast alone does not say which
                            // group's action is empty.
                            if(isSupportNts) {
                                if (TextUtils.isEmpty(params.scannerAction)) {
                                    ToastUtils.showShort(getString(R.string.set_br_output_action) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                } else if (TextUtils.isEmpty(params.scannerExtraBarcode)) {
                                    ToastUtils.showShort(getString(R.string.br_output_result1_extra) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.scannerExtraBarcode2)) {
                                    ToastUtils.showShort(getString(R.string.br_output_result2_extra) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                } else if (TextUtils.isEmpty(params.scannerExtraBarcodeType)) {
                                    ToastUtils.showShort(getString(R.string.br_output_barcodetype_extra) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.scannerExtraBarcodeTypeName)) {
                                    ToastUtils.showShort(getString(R.string.br_output_barcodetype_name_extra) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }  else if (TextUtils.isEmpty(params.ocrAction)) {
                                    ToastUtils.showShort(getString(R.string.set_br_output_action) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.ocrExtraResultParamName)) {
                                    ToastUtils.showShort(getString(R.string.set_ocr_br_result_param_name) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.ocrExtraConfidence)) {
                                    ToastUtils.showShort(getString(R.string.set_ocr_br_extra_confidence) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.ocrExtraAllConfidence)) {
                                    ToastUtils.showShort(getString(R.string.set_ocr_br_extra_all_confidence) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.ocrExtraCoordinate)) {
                                    ToastUtils.showShort(getString(R.string.set_ocr_br_extra_coordinate) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.ocrExtraOriginalData)) {
                                    ToastUtils.showShort(getString(R.string.set_ocr_br_extra_original_data) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }else if (TextUtils.isEmpty(params.ocrExtraImage)) {
                                    ToastUtils.showShort(getString(R.string.set_ocr_br_extra_image) + " " + getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }
                            }

                            // Only the external-scanner values are logged; the scanner and OCR
                            // values are not.
                            NLogUtil.i("change broadcast output setting. action: $action, result1Extra: $extraResult, deviceName: $extraDeviceName, address: $extraAddress, serialNumber: $extraSerialNumber" +
                                    ", barcodeType: $exExtraBarcodeType, barcodeTypeName: $exExtraBarcodeTypeName")

                            // Without NTS support, the params go only to ProfileManager. With it,
                            // they go to AppProfileStrategy first and then ProfileManager, so both
                            // hold the same object.
                            if(!isSupportNts) ProfileManager.setBroadcastOutputParams(params)
                            else {
                                AppProfileStrategy.setBroadcastOutputParams(params)
                                ProfileManager.setBroadcastOutputParams(params)
                            }
                            // The success toast and dismiss are reached only after a save, so
                            // closing the dialog means the settings were stored.
                            ToastUtils.showShort(R.string.publico_setting_succeed)
                            mDialog?.dismiss()
                        }

                    }
                }

            }
        // mDialog was assigned just above, so the non-null assertion holds unless the base class
        // clears it between the two statements.
        return mDialog!!
    }

    /**
     * Fills all three groups from the stored params, hidden or not, so a user who changes only one
     * group still saves the others unchanged.
     */
    private fun updateView(params: BroadcastOutputParams) {
        binding?.run {
            // 2: external scanner params, 1: scanner params
            if(!ProfileManager.isSupportNts()) showBroadcastOutputView(2)
            else showBroadcastOutputView(1)
            // The external-scanner fields map to the params' exScanner* properties. The save side
            // passes them as the first seven constructor arguments.
            etAction.setText(params.exScannerAction)
            etExtraResult.setText(params.exScannerExtraBarcode)
            etExtraDeviceName.setText(params.exScannerExtraDeviceName)
            etExtraAddress.setText(params.exScannerExtraAddress)
            etExtraSerialNumber.setText(params.exScannerExtraSerialNumber)
            etExExtraBarcodeType.setText(params.exScannerExtraBarcodeType)
            etExExtraBarcodeTypeName.setText(params.exScannerExtraBarcodeTypeName)

            // The scanner group's "result 1" field maps to scannerExtraBarcode and "result 2" maps
            // to scannerExtraBarcode2.
            etScannerAction.setText(params.scannerAction)
            etScannerExtraResult.setText(params.scannerExtraBarcode)
            etResult2Extra.setText(params.scannerExtraBarcode2)
            etBarcodetypeExtra.setText(params.scannerExtraBarcodeType)
            etBarcodetypeNameExtra.setText(params.scannerExtraBarcodeTypeName)

            // The OCR result field maps to ocrExtraResultParamName, which is the property the NTS
            // check tests.
            etOcrAction.setText(params.ocrAction)
            etOcrExtraResult.setText(params.ocrExtraResultParamName)
            etOcrExtraConfidence.setText(params.ocrExtraConfidence)
            etOcrExtraAllConfidence.setText(params.ocrExtraAllConfidence)
            etOcrExtraCoordinate.setText(params.ocrExtraCoordinate)
            etOcrExtraOriginalData.setText(params.ocrExtraOriginalData)
            etOcrExtraImage.setText(params.ocrExtraImage)
        }
    }


    /**
     * The spinner shows only in NTS mode, so in non-NTS mode the group set by updateView stays the
     * only one the user can reach.
     */
    private fun initSpinner() {
        // Item order is barcode, external scanner, OCR. A position maps to a view type through
        // AppState.BROADCAST_OUTPUT_TYPE_LIST, so that list must match this order and have at
        // least three entries.
        val list = mutableListOf<String>(getString(R.string.set_barcode),getString(R.string.set_ex_scanner),getString(R.string.set_ocr))
        binding?.run {
            spinnerBroadcastOutputType.visibility = if(ProfileManager.isSupportNts()) View.VISIBLE else View.GONE
            spinnerBroadcastOutputType.run {
                // The index is set before the items. The listener reacts only to user picks, so
                // the starting group comes from updateView, not from this index.
                setSelectedIndex(0)
                setItems(list)
                // A spinner position is turned into a group type and passed to
                // showBroadcastOutputView, which hides the other two groups.
                setOnItemSelectedListener { view, position, id, item ->
                    showBroadcastOutputView(AppState.BROADCAST_OUTPUT_TYPE_LIST[position])
                }
            }
        }
    }

    // type 1: scanner params, 2: external scanner params, 3: OCR params, anything else hides all
    private fun showBroadcastOutputView(type:Int) {
        // All three flags start false, so at most one group becomes visible. Type 3, for example,
        // sets only showOcrParams, and any unlisted value leaves every group hidden.
        var showExScannerParams = false
        var showScannerParams = false
        var showOcrParams = false
        when(type) {
            2 -> {
                showExScannerParams = true
            }
            1 -> {
                showScannerParams = true
            }
            3 -> {
                showOcrParams = true
            }
        }
        // Uses GONE rather than INVISIBLE, so hidden groups take no space in the dialog's layout.
        binding?.run {
            llScannerParams.visibility = if(showScannerParams) View.VISIBLE else View.GONE
            llOcrParams.visibility = if(showOcrParams) View.VISIBLE else View.GONE
            llExscannerParams.visibility = if(showExScannerParams) View.VISIBLE else View.GONE
        }
    }

}
