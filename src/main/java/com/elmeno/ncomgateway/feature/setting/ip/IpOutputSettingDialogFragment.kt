/*
 * Presents a dialog for choosing how data is output over IP (a protocol from a spinner, a
 * hostname, then either a port or an HTTP request method and path) and applying the choice. The
 * dialog opens with the values saved in SettingsPreferenceManager, and changing the protocol
 * spinner swaps which fields are visible. When the user confirms, the input is checked, saved
 * through IpOutputSettingViewModel, and the matching TCP, UDP or HTTP/HTTPS setup is started. The
 * dialog closes only when the view model's dismissDialogState emits true. At that point the
 * fragment publishes the saved protocol as a fragment result for its caller.
 */
package com.elmeno.ncomgateway.feature.setting.ip

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.jaredrummler.materialspinner.MaterialSpinner
import com.elmeno.base.publico.art.mvvm.BaseMvvmDialogFragment
import com.elmeno.ble.util.NLogUtil
import com.elmeno.common.util.RegexExUtils
import com.elmeno.ncomgateway.R
import com.elmeno.ncomgateway.core.common.AppState
import com.elmeno.ncomgateway.core.common.AppStateHelper
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import com.elmeno.ncomgateway.core.sdk.udp.UdpManager
import com.elmeno.ncomgateway.databinding.SetDialogFragmentIpOutputSettingBinding
import com.taltalia.qvmvvm.core.base.KtxBaseViewModel

class IpOutputSettingDialogFragment :
    BaseMvvmDialogFragment<SetDialogFragmentIpOutputSettingBinding>() {

    /**
     * Assigned in startObserve. The confirm handler uses it, so startObserve must run before the
     * user can press OK.
     */
    private lateinit var viewModel: IpOutputSettingViewModel

    override fun startObserve(): KtxBaseViewModel {
        viewModel = ViewModelProvider(this).get(IpOutputSettingViewModel::class.java)
        // Dismissal is driven by the view model, so a failed TCP connect leaves the dialog open.
        // The protocol is read back from preferences because saveIpOutputParam has already stored
        // it by the time dismissal is requested.
        viewModel.dismissDialogState.observe(this, Observer {
            if (it) {
                mDialog?.dismiss()
                val ipProtocol = SettingsPreferenceManager.ipOutputProtocol
                // The caller listens on "rk_ip_output_setting" and reads the protocol from
                // "bk_ip_protocol".
                setFragmentResult("rk_ip_output_setting", bundleOf("bk_ip_protocol" to ipProtocol))
            }
        })
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding is inflated here rather than in a view callback because its root becomes the
        // AlertDialog's custom view below.
        binding =
            SetDialogFragmentIpOutputSettingBinding.inflate(LayoutInflater.from(requireContext()), null, false)
        // Declared var because the confirm handler overwrites it with the spinner selection at
        // click time.
        var ipProtocolParam = SettingsPreferenceManager.ipOutputProtocol
        // The spinners must be populated first, because showIpOutputSettingView sets the
        // request-method spinner's selection.
        initSpinner(ipProtocolParam)
        showIpOutputSettingView(ipProtocolParam)

        // The buttons get null listeners, and the positive click is wired in the show listener
        // below. Replacing the button's own click listener stops AlertDialog from dismissing
        // automatically, so the dialog stays open when validation fails.
        mDialog =
            AlertDialog.Builder(requireActivity()).setTitle(R.string.set_ip_output_setting).setView(binding?.root)
                .setPositiveButton(R.string.publico_ok, null)
                .setNegativeButton(R.string.publico_cancel, null).create()
        mDialog?.setOnShowListener {
            mDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                binding?.apply {
                    val index = spinnerIpProtocol.selectedIndex
                    // The chosen protocol is read from the spinner's item list by its selected
                    // index. That value decides both the validation path and the setup branch
                    // below.
                    ipProtocolParam = spinnerIpProtocol.getItems<String>()[index]
                    val hostname = etHostname.text?.trim().toString()
                    val portStr = etPort.text?.trim().toString()
                    val requestMethodParam: String = spinnerRequestMethod.getItems<String>()[spinnerRequestMethod.selectedIndex]
                    val requestPathParam = etRequestPathParam.text?.trim().toString()

                    val isHttpAndHttpsMode = AppStateHelper.isHttpOrHttpsOutputMode(ipProtocolParam)
                    // Each check shows a toast and returns from the click handler, leaving the
                    // dialog open for correction.
                    if (TextUtils.isEmpty(hostname)) {
                        ToastUtils.showShort(
                            getString(R.string.set_hostname) + " " + getString(
                                R.string.publico_not_empty
                            )
                        )
                        return@setOnClickListener
                    }

                    // The hostname is accepted if it is either an IP address or a domain name.
                    if (!(RegexUtils.isIP(hostname) || RegexExUtils.isDomain(hostname))) {
                        ToastUtils.showShort(
                            getString(R.string.set_hostname) + " " + getString(
                                R.string.publico_format_incorrect
                            )
                        )
                        return@setOnClickListener
                    }
                    // The port stays 0 in HTTP/HTTPS mode, where the port field is hidden and not
                    // validated; only TCP and UDP use it.
                    var port = 0
                    if (!isHttpAndHttpsMode) {
                        val portErrorHint =
                            getString(R.string.set_ip_port) + " " + getString(R.string.publico_format_incorrect)
                        if (!RegexExUtils.isPort(portStr)) {
                            ToastUtils.showShort(portErrorHint)
                            return@setOnClickListener
                        }
                        // The toInt conversion is guarded even after the regex check. Any parse
                        // exception shows the same toast as a format error.
                        port = try {
                            portStr.toInt()
                        } catch (e: Exception) {
                            ToastUtils.showShort(portErrorHint)
                            return@setOnClickListener
                        }
                    }
                    if (!NetworkUtils.isConnected()) {
                        val hint = getString(R.string.publico_no_network_tip)
                        ToastUtils.showShort(hint)
                        return@setOnClickListener
                    }
                    NLogUtil.i("change ip output setting. ipProtocol: $ipProtocolParam, hostname: $hostname, port: $portStr, requestMethod: $requestMethodParam, requestPathParam: $requestPathParam")
                    viewModel.apply {
                        // Settings are saved before any connection is attempted, so they persist
                        // even if the TCP connect later fails. The port is saved as the raw
                        // trimmed string.
                        saveIpOutputParam(
                            ipProtocolParam!!,
                            hostname, portStr, requestMethodParam, requestPathParam
                        )
                        var startUdpServer = false
                        // Only an exact "TCP" or "UDP" selects those branches. Every other
                        // protocol is treated as HTTP/HTTPS.
                        if (ipProtocolParam == "TCP") {
                            connectTcpSocket(hostname, port)
                        } else if (ipProtocolParam == "UDP") {
                            setUdpConfig(hostname, port)
                            startUdpServer = true
                        } else {
                            setHttpOrHttpsConfig()
                        }
                        // The local UDP listener is kept running only when UDP is chosen.
                        // Switching to TCP or HTTP stops it.
                        if (!startUdpServer) {
                            UdpManager.stopListenLocalPort()
                        }
                    }
                }
            }
        }
        return mDialog!!
    }

    private fun initSpinner(ipProtocolParam: String) {
        binding?.apply {
            spinnerIpProtocol.apply {
                setItems(AppState.IP_OUTPUT_PROTOCOL_LIST)
                // The saved protocol is mapped back to its spinner position so the dialog opens on
                // the current setting.
                selectedIndex = AppStateHelper.getIpProtocolArrayIndex(ipProtocolParam)
                // Changing the protocol only refreshes field visibility and values; nothing is
                // saved until OK is pressed.
                setOnItemSelectedListener(MaterialSpinner.OnItemSelectedListener<String> { _, _, _, item ->
                    showIpOutputSettingView(item)
                })
            }

            spinnerRequestMethod.apply {
                setItems(AppState.HTTP_REQUEST_METHOD_LIST)
                val httpRequestMethod = SettingsPreferenceManager.httpOutputRequestMethod
                selectedIndex = AppStateHelper.getHttpRequestMethodListIndex(httpRequestMethod)
            }
        }
    }

    /**
     * Reloads all fields from saved preferences, not from what was typed. Switching the protocol
     * spinner therefore resets the hostname to its saved value.
     */
    private fun showIpOutputSettingView(ipProtocol: String) {
        val isHttpAndHttpsMode = AppStateHelper.isHttpOrHttpsOutputMode(ipProtocol)

        val hostname = SettingsPreferenceManager.ipOutputHostname
        val port = SettingsPreferenceManager.ipOutputPort
        val requestMethod =
            SettingsPreferenceManager.httpOutputRequestMethod
        val requestPathParam =
            SettingsPreferenceManager.httpOutputRequestPathParam
        binding?.apply {
            etHostname.setText(hostname)

            llPort.visibility =
                if (isHttpAndHttpsMode) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            llRequestParam.visibility =
                if (isHttpAndHttpsMode) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // Only the fields for the visible mode are refilled: method and path for HTTP/HTTPS,
            // port otherwise.
            if (isHttpAndHttpsMode) {
                val selectedIndex =
                    AppState.HTTP_REQUEST_METHOD_LIST.indexOf(requestMethod)
                spinnerRequestMethod.selectedIndex = selectedIndex
                etRequestPathParam.setText(requestPathParam)
            } else {
                etPort.setText(port)
            }
        }
    }

}
