/*
 * Shows an alert dialog for editing how IP output data is formatted. It loads each stored value
 * from SettingsPreferenceManager into the bound views and hides controls that do not apply to the
 * current output mode. On OK it trims every field and checks the required names in a fixed order,
 * toasting the first empty one and leaving the dialog open. When all checks pass it hands the
 * values to IpDataFormatViewModel for storage. viewModel is only assigned in startObserve, so that
 * call must have run before a save.
 */
package com.elmeno.ncomgateway.feature.setting.ip

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.elmeno.base.publico.art.mvvm.BaseMvvmDialogFragment
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.databinding.SetDialogFragmentIpDataFormatBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

class IpDataFormatDialogFragment : BaseMvvmDialogFragment<SetDialogFragmentIpDataFormatBinding>() {
    /**
     * Assigned only in startObserve; being lateinit, any read before that assignment throws.
     */
    private lateinit var viewModel: IpDataFormatViewModel
    override fun startObserve(): KtxBaseViewModel {
        // Scoped to this fragment through ViewModelProvider(this), so later lookups from the same
        // fragment get the same instance.
        viewModel = ViewModelProvider(this)[IpDataFormatViewModel::class.java]
        return viewModel
    }

    /**
     * The binding is inflated here, not in a view callback, because its root is given to
     * AlertDialog.Builder.setView below.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding =
            SetDialogFragmentIpDataFormatBinding.inflate(LayoutInflater.from(requireContext()))
        val usePktHead = SettingsPreferenceManager.isIpDataFormatUsePacketHeader
        // Declared var because the click listener reassigns these with the trimmed input before
        // checking and saving them.
        var prefix = SettingsPreferenceManager.dataFormatPrefix
        var suffix = SettingsPreferenceManager.dataFormatSuffix
        var barcodeField = SettingsPreferenceManager.dataFormatBarcodeField
        var devNameField = SettingsPreferenceManager.dataFormatDeviceNameField
        var devAddressField = SettingsPreferenceManager.dataFormatDeviceAddressField
        var serialNumberField = SettingsPreferenceManager.dataFormatSerialNumberField
        var barcodeTypeField = SettingsPreferenceManager.dataFormatBarcodeTypeField
        var barcodeTypeNameField = SettingsPreferenceManager.dataFormatBarcodeTypeNameField
        var fieldAssignor = SettingsPreferenceManager.dataFormatFieldAssignor
        var fieldSeparator = SettingsPreferenceManager.dataFormatFieldSeparator
        // Read once at creation. The same value decides which rows are hidden and, in the click
        // listener, whether the assignor and separator checks run, so the two stay consistent
        // while the dialog is open.
        val isHttp = SettingsPreferenceManager.isHttpOrHttpsOutputMode
        binding?.let {
            val isTcp =  SettingsPreferenceManager.isTcpOutputMode
            // The packet-header switch is shown only for TCP output. When hidden, it still holds
            // the stored value and that state is saved back.
            it.swUsePkgHead.visibility = if(isTcp) View.VISIBLE else View.GONE
            // In HTTP or HTTPS mode the prefix, suffix, assignor and separator rows are hidden.
            // Their stored values are still loaded into the hidden fields and are written back,
            // trimmed, on save.
            it.llPrefix.visibility = if(isHttp) View.GONE else View.VISIBLE
            it.llSuffix.visibility = if(isHttp) View.GONE else View.VISIBLE
            it.llFieldAssignor.visibility = if(isHttp) View.GONE else View.VISIBLE
            it.llFieldSeparator.visibility = if(isHttp) View.GONE else View.VISIBLE
            it.swUsePkgHead.isChecked = usePktHead
            it.etPrefix.setText(prefix)
            it.etSuffix.setText(suffix)
            // Each label is the item name, a space, then the field-name string; the empty-field
            // toasts below reuse the same composition.
            it.tvBarcodeField.text =
                getString(R.string.set_barcode) + " " + getString(R.string.set_field_name)
            it.tvDevNameField.text =
                getString(R.string.set_device_name) + " " + getString(R.string.set_field_name)
            it.tvDevAddressField.text =
                getString(R.string.set_device_address) + " " + getString(R.string.set_field_name)
            it.tvSerialNumberField.text =
                getString(R.string.set_device_serial_number) + " " + getString(R.string.set_field_name)
            it.tvBarcodeTypeField.text =
                getString(R.string.set_barcode_type) + " " + getString(R.string.set_field_name)
            it.tvBarcodeTypeNameField.text =
                getString(R.string.set_barcode_type_name) + " " + getString(R.string.set_field_name)
            it.etBarcodeField.setText(barcodeField)
            it.etDevNameField.setText(devNameField)
            it.etDevAddressField.setText(devAddressField)
            it.etSerialNumberField.setText(serialNumberField)
            it.etBarcodeTypeField.setText(barcodeTypeField)
            it.etBarcodeTypeNameField.setText(barcodeTypeNameField)
            it.etFieldAssignor.setText(fieldAssignor)
            it.etFieldSeparator.setText(fieldSeparator)
        }
        // The null listeners still make both buttons appear; Cancel simply closes without saving.
        mDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.set_ip_data_format_setting)
            .setView(binding?.root)
            .setPositiveButton(R.string.publico_ok, null)
            .setNegativeButton(R.string.publico_cancel, null)
            .create().apply {
                // getButton only returns the button once the dialog is shown, so the handler is
                // installed here. Setting it directly on the Button replaces the builder's click
                // handling, so the dialog stays open unless dismissed explicitly.
                setOnShowListener {
                    mDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                        binding?.apply {
                            // Surrounding whitespace is dropped, so "  code " is stored as "code",
                            // and a field of only spaces becomes empty and fails the checks below.
                            prefix = etPrefix.text?.trim().toString()
                            suffix = etSuffix.text?.trim().toString()
                            barcodeField = etBarcodeField.text?.trim().toString()
                            devNameField = etDevNameField.text?.trim().toString()
                            devAddressField = etDevAddressField.text?.trim().toString()
                            serialNumberField = etSerialNumberField.text?.trim().toString()
                            barcodeTypeField = etBarcodeTypeField.text?.trim().toString()
                            barcodeTypeNameField = etBarcodeTypeNameField.text?.trim().toString()
                            fieldAssignor = etFieldAssignor.text?.trim().toString()
                            fieldSeparator = etFieldSeparator.text?.trim().toString()
                            // Checks run in field order and stop at the first empty field, showing
                            // a single toast and keeping the typed text in place.
                            if(TextUtils.isEmpty(barcodeField)) {
                                ToastUtils.showShort(getString(R.string.set_barcode)+" "+getString(R.string.set_field_name)+getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }
                            if(TextUtils.isEmpty(devNameField)) {
                                ToastUtils.showShort(getString(R.string.set_device_name)+" "+getString(R.string.set_field_name)+getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }
                            if(TextUtils.isEmpty(devAddressField)) {
                                ToastUtils.showShort(getString(R.string.set_device_address)+" "+getString(R.string.set_field_name)+getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }
                            if(TextUtils.isEmpty(serialNumberField)) {
                                ToastUtils.showShort(getString(R.string.set_device_serial_number)+" "+getString(R.string.set_field_name)+getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }
                            if(TextUtils.isEmpty(barcodeTypeField)) {
                                ToastUtils.showShort(getString(R.string.set_barcode_type)+" "+getString(R.string.set_field_name)+getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }
                            if(TextUtils.isEmpty(barcodeTypeNameField)) {
                                ToastUtils.showShort(getString(R.string.set_barcode_type_name)+" "+getString(R.string.set_field_name)+getString(R.string.publico_not_empty))
                                return@setOnClickListener
                            }

                            // Assignor and separator are required only outside HTTP mode, matching
                            // the rows hidden above. Prefix and suffix may be empty in every mode.
                            if(!isHttp) {
                                if(TextUtils.isEmpty(fieldAssignor)) {
                                    ToastUtils.showShort(getString(R.string.set_field_assignor)+" "+getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }
                                if(TextUtils.isEmpty(fieldSeparator)) {
                                    ToastUtils.showShort(getString(R.string.set_field_separator)+" "+getString(R.string.publico_not_empty))
                                    return@setOnClickListener
                                }
                            }
                            // Reached only after every required check has passed. The switch state
                            // is read from the view at click time, not from the usePktHead value
                            // loaded earlier.
                            viewModel.saveIpDataFormatParam(
                                swUsePkgHead.isChecked,
                                prefix,
                                suffix,
                                barcodeField,
                                devNameField,
                                devAddressField,
                                serialNumberField,
                                barcodeTypeField,
                                barcodeTypeNameField,
                                fieldAssignor,
                                fieldSeparator,
                            )
                            // This dismiss is the only path that closes the dialog after a save;
                            // every failed check returns before it.
                            ToastUtils.showShort(R.string.publico_setting_succeed)
                            mDialog?.dismiss()
                        }
                    }
                }
            }
        // mDialog was assigned a freshly created dialog just above, so the non-null assertion
        // holds here.
        return mDialog!!
    }
}
