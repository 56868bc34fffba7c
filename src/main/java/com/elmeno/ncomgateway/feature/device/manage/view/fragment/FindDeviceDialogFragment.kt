/*
 * Runs a find-device routine for the address passed in the "device_address" argument while a
 * non-cancelable dialog is shown, and stops it on Stop or on teardown. onCreateDialog inflates the
 * binding, builds the AlertDialog into mDialog, wires the Stop button, then starts the routine.
 * startObserve must already have assigned viewModel, because processLogic and onDestroy use it.
 * The dialog closes when the view model's dismissDialogState emits true.
 */
package com.elmeno.ncomgateway.feature.device.manage.view.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.elmeno.base.publico.art.mvvm.BaseMvvmDialogFragment
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.databinding.DmDialogFragmentFindDeviceBinding
import com.elmeno.ncomgateway.feature.device.manage.viewmodel.FindDeviceViewModel
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

class FindDeviceDialogFragment : BaseMvvmDialogFragment<DmDialogFragmentFindDeviceBinding>() {
    private lateinit var viewModel: FindDeviceViewModel

    override fun startObserve(): KtxBaseViewModel {
        viewModel = ViewModelProvider(this).get(FindDeviceViewModel::class.java)
        // The observer is tied to this fragment's lifecycle, so it stops receiving once the
        // fragment is destroyed.
        viewModel.dismissDialogState.observe(this) { dismiss ->
            if (dismiss) mDialog?.dismiss()
        }
        return viewModel
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DmDialogFragmentFindDeviceBinding.inflate(LayoutInflater.from(requireContext()))
        initView()
        setListener()
        processLogic()
        // initView has just assigned mDialog, so the non-null assertion holds here.
        return mDialog!!
    }

    private fun initView() {
        mDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.dm_find_device)
            .setView(binding?.root)
            .setNegativeButton(R.string.publico_stop, null)
            .setCancelable(false)
            .create()
    }

    private fun setListener() {
        // Dialog buttons exist only once the dialog is shown. Replacing the click listener also
        // removes AlertDialog's built-in dismiss on click, so Stop only asks the view model to
        // stop and dismissal waits for dismissDialogState.
        mDialog?.setOnShowListener {
            mDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
                if (binding != null) {
                    viewModel.stopFindDevice()
                }
            }
        }
    }

    private fun processLogic() {
        // With no arguments or no address, nothing is started and the dialog stays empty of work.
        if (arguments != null) {
            val deviceAddress = requireArguments().getString("device_address")
            if (deviceAddress != null) {
                viewModel.startFindDevice(deviceAddress)
            }
        }
    }

    override fun onDestroy() {
        // Stops unconditionally, even if Stop was already pressed or nothing was started.
        viewModel.stopFindDevice()
        super.onDestroy()
    }
}
