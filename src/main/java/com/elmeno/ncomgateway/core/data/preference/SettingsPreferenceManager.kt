/*
 * Stores the app's settings as typed Kotlin properties backed by the default SharedPreferences.
 * Each property pairs a public key constant with a getter and a setter. The getter returns a fixed
 * default when the key is absent. The setter writes through one shared editor and commits at once.
 * The preferences instance and the editor are both created on first use from the application
 * instance, so no setup call is needed before reading. Some integer settings are stored as strings
 * and parsed on every read. The extra connect codes are kept as one semicolon-joined string, with
 * list conversions built on top of it.
 */
package com.elmeno.ncomgateway.core.data.preference

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.preference.PreferenceManager
import com.elmeno.common.base.App

/**
 * Being an object, it holds one cached preferences instance and one editor for the whole process,
 * and every caller shares them.
 */
object SettingsPreferenceManager {

    /**
     * Only the two lazy getters below assign this, always from App.getInstance().
     */
    private var context: Context? = null

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * The key strings are what is persisted, so changing one makes existing saved values
     * unreachable and the getter falls back to its default.
     */
    const val KEY_CONNECT_CODE_TYPE = "key_connect_code_type"
    /**
     * Stored with putInt, unlike outputMode and the other numeric settings, so reading this key
     * through a string getter, or a string key through getInt, throws ClassCastException.
     */
    var connectCodeType: Int
        get() = getInt(KEY_CONNECT_CODE_TYPE, 1)
        set(type) {
            setInt(KEY_CONNECT_CODE_TYPE, type)
        }

    const val KEY_EXTRA_CONNECT_CODE = "key_extra_connect_code"
    var extraConnectCode: String
        get() = getString(KEY_EXTRA_CONNECT_CODE, "")
        set(code) {
            setString(KEY_EXTRA_CONNECT_CODE, code)
        }

    const val KEY_OUTPUT_MODE = "key_output_mode"
    /**
     * Kept as a string and parsed on every read, so the stored text must be a decimal integer or
     * parseInt throws NumberFormatException. With nothing saved, "3" parses to 3.
     */
    var outputMode: Int
        get() = Integer.parseInt(getString(KEY_OUTPUT_MODE, "3"))
        set(mode) {
            setString(KEY_OUTPUT_MODE, mode.toString())
        }
    /**
     * Re-reads and re-parses the preference on each access. It is true only for 2, so with the
     * default of 3 this is false and isBroadcastOutputMode is true.
     */
    val isEmulateKeyOutputMode: Boolean
        get() = outputMode == 2
    val isBroadcastOutputMode: Boolean
        get() = outputMode == 3
    const val KEY_BROADCAST_OUTPUT_ACTION = "key_br_output_action"
    var broadcastOutputAction: String
        get() = getString(KEY_BROADCAST_OUTPUT_ACTION, "com.elmeno.action.SCANNER_RESULT")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_ACTION, value)
        }
    const val KEY_BROADCAST_OUTPUT_EXTRA_RESULT = "key_br_output_extra_result1"
    var broadcastOutputExtraResult: String
        get() = getString(KEY_BROADCAST_OUTPUT_EXTRA_RESULT, "SCAN_BARCODE1")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_EXTRA_RESULT, value)
        }
    const val KEY_BROADCAST_OUTPUT_EXTRA_DEVICE_NAME = "key_br_output_extra_dev_name"
    var broadcastOutputExtraDeviceName: String
        get() = getString(KEY_BROADCAST_OUTPUT_EXTRA_DEVICE_NAME, "DEVICE_NAME")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_EXTRA_DEVICE_NAME, value)
        }
    const val KEY_BROADCAST_OUTPUT_EXTRA_ADDRESS = "key_br_output_extra_address"
    var broadcastOutputExtraAddress: String
        get() = getString(KEY_BROADCAST_OUTPUT_EXTRA_ADDRESS, "DEVICE_ADDRESS")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_EXTRA_ADDRESS, value)
        }
    const val KEY_BROADCAST_OUTPUT_EXTRA_SERIAL_NUMBER = "key_br_output_extra_serial_number"
    var broadcastOutputExtraSerialNumber: String
        get() = getString(KEY_BROADCAST_OUTPUT_EXTRA_SERIAL_NUMBER, "SERIAL_NUMBER")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_EXTRA_SERIAL_NUMBER, value)
        }
    const val KEY_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE = "key_br_output_extra_barcode_type"
    var broadcastOutputExtraBarcodeType: String
        get() = getString(KEY_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE, "SCAN_BARCODE_TYPE")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE, value)
        }
    const val KEY_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE_NAME = "key_br_output_extra_barcode_type_name"
    var broadcastOutputExtraBarcodeTypeName: String
        get() = getString(KEY_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE_NAME, "SCAN_BARCODE_TYPE_NAME")
        set(value) {
            setString(KEY_BROADCAST_OUTPUT_EXTRA_BARCODE_TYPE_NAME, value)
        }
    const val KEY_IP_OUTPUT_PROTOCOL = "key_ip_output_protocol"
    var ipOutputProtocol: String
        get() = getString(KEY_IP_OUTPUT_PROTOCOL, "TCP")
        set(value) {
            setString(KEY_IP_OUTPUT_PROTOCOL, value)
        }
    /**
     * This is an exact, case-sensitive match, so the default "TCP" gives true but "tcp" gives
     * false.
     */
    val isTcpOutputMode: Boolean
        get() = "TCP" == ipOutputProtocol
    val isHttpOrHttpsOutputMode: Boolean
        get() {
            // The protocol is read once into a local so that both comparisons test the same value.
            // Only lowercase "http" or "https" match, so this flag and isTcpOutputMode are never
            // both true.
            val protocol = ipOutputProtocol
            return "http" == protocol || "https" == protocol
        }
    /**
     * The constant's name says hostname, but the stored key string is "key_ip_output_address".
     * Saved values live under that string.
     */
    const val KEY_HTTP_OUTPUT_HOSTNAME = "key_ip_output_address"
    var ipOutputHostname: String
        get() = getString(KEY_HTTP_OUTPUT_HOSTNAME, "")
        set(value) {
            setString(KEY_HTTP_OUTPUT_HOSTNAME, value)
        }
    const val KEY_IP_OUTPUT_PORT = "key_ip_output_port"
    /**
     * The port stays a string and is not parsed or range-checked here.
     */
    var ipOutputPort: String
        get() = getString(KEY_IP_OUTPUT_PORT, "8080")
        set(value) {
            setString(KEY_IP_OUTPUT_PORT, value)
        }
    const val KEY_HTTP_OUTPUT_REQUEST_METHOD = "key_http_output_request_method"
    var httpOutputRequestMethod: String
        get() = getString(KEY_HTTP_OUTPUT_REQUEST_METHOD, "GET")
        set(value) {
            setString(KEY_HTTP_OUTPUT_REQUEST_METHOD, value)
        }
    const val KEY_HTTP_OUTPUT_REQUEST_PATH_PARAM = "key_http_output_request_path_param"
    var httpOutputRequestPathParam: String
        get() = getString(KEY_HTTP_OUTPUT_REQUEST_PATH_PARAM, "")
        set(value) {
            setString(KEY_HTTP_OUTPUT_REQUEST_PATH_PARAM, value)
        }
    const val KEY_IP_DATA_FORMAT_SWITCH = "key_ip_df_switch"
    /**
     * This switch defaults to off, while the packet-header option below defaults to on, each
     * independently of the other.
     */
    var isIpDataFormatOpen: Boolean
        get() = getBoolean(KEY_IP_DATA_FORMAT_SWITCH, false)
        set(open) {
            setBoolean(KEY_IP_DATA_FORMAT_SWITCH, open)
        }
    const val KEY_IP_DATA_FORMAT_USE_PACKET_HEADER = "key_ip_df_use_pkg_head"
    var isIpDataFormatUsePacketHeader: Boolean
        get() = getBoolean(KEY_IP_DATA_FORMAT_USE_PACKET_HEADER, true)
        set(use) {
            setBoolean(KEY_IP_DATA_FORMAT_USE_PACKET_HEADER, use)
        }
    const val KEY_DATA_FORMAT_PREFIX = "key_df_prefix"
    var dataFormatPrefix: String
        get() = getString(KEY_DATA_FORMAT_PREFIX, "")
        set(value) {
            setString(KEY_DATA_FORMAT_PREFIX, value)
        }
    const val KEY_DATA_FORMAT_SUFFIX = "key_df_suffix"
    var dataFormatSuffix: String
        get() = getString(KEY_DATA_FORMAT_SUFFIX, "")
        set(value) {
            setString(KEY_DATA_FORMAT_SUFFIX, value)
        }
    const val KEY_DATA_FORMAT_FIELD_BARCODE = "key_df_field_barcode"
    var dataFormatBarcodeField: String
        get() = getString(KEY_DATA_FORMAT_FIELD_BARCODE, "SCAN_BARCODE")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_BARCODE, value)
        }
    const val KEY_DATA_FORMAT_FIELD_DEVICE_NAME = "key_df_field_dev_name"
    var dataFormatDeviceNameField: String
        get() = getString(KEY_DATA_FORMAT_FIELD_DEVICE_NAME, "DEVICE_NAME")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_DEVICE_NAME, value)
        }
    const val KEY_DATA_FORMAT_FIELD_DEVICE_ADDRESS = "key_df_field_dev_address"
    var dataFormatDeviceAddressField: String
        get() = getString(KEY_DATA_FORMAT_FIELD_DEVICE_ADDRESS, "DEVICE_ADDRESS")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_DEVICE_ADDRESS, value)
        }
    const val KEY_DATA_FORMAT_FIELD_SERIAL_NUMBER = "key_df_field_serial_number"
    var dataFormatSerialNumberField: String
        get() = getString(KEY_DATA_FORMAT_FIELD_SERIAL_NUMBER, "SERIAL_NUMBER")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_SERIAL_NUMBER, value)
        }
    const val KEY_DATA_FORMAT_FIELD_BARCODE_TYPE = "key_df_field_barcode_type"
    var dataFormatBarcodeTypeField: String
        get() = getString(KEY_DATA_FORMAT_FIELD_BARCODE_TYPE, "SCAN_BARCODE_TYPE")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_BARCODE_TYPE, value)
        }
    const val KEY_DATA_FORMAT_FIELD_BARCODE_TYPE_NAME = "key_df_field_barcode_type_name"
    var dataFormatBarcodeTypeNameField: String
        get() = getString(KEY_DATA_FORMAT_FIELD_BARCODE_TYPE_NAME, "SCAN_BARCODE_TYPE_NAME")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_BARCODE_TYPE_NAME, value)
        }
    const val KEY_DATA_FORMAT_FIELD_ASSIGNOR = "key_df_field_assignor"
    /**
     * The assignor and separator default to "=" and "&". With the default field names, a barcode
     * entry would read SCAN_BARCODE=value, and entries would be joined by &.
     */
    var dataFormatFieldAssignor: String
        get() = getString(KEY_DATA_FORMAT_FIELD_ASSIGNOR, "=")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_ASSIGNOR, value)
        }
    const val KEY_DATA_FORMAT_FIELD_SEPARATOR = "key_df_field_separator"
    var dataFormatFieldSeparator: String
        get() = getString(KEY_DATA_FORMAT_FIELD_SEPARATOR, "&")
        set(value) {
            setString(KEY_DATA_FORMAT_FIELD_SEPARATOR, value)
        }
    const val KEY_AUTO_HIDE_AFTER_PAIRING = "key_auto_hide_after_pairing"
    var isAutoHideAfterPairing: Boolean
        get() = getBoolean(KEY_AUTO_HIDE_AFTER_PAIRING, false)
        set(value) {
            setBoolean(KEY_AUTO_HIDE_AFTER_PAIRING, value)
        }
    const val KEY_LAUNCH_APP_AFTER_PAIRING = "key_launch_app_after_pairing"
    var isLaunchAppAfterPairing: Boolean
        get() = getBoolean(KEY_LAUNCH_APP_AFTER_PAIRING, false)
        set(value) {
            setBoolean(KEY_LAUNCH_APP_AFTER_PAIRING, value)
        }
    const val KEY_ADD_DEVICE_LIMIT = "key_add_device_limit"
    /**
     * Parsed from a string like outputMode, so the same decimal-integer precondition applies. The
     * default "7" gives 7.
     */
    var addDeviceLimit: Int
        get() = Integer.parseInt(getString(KEY_ADD_DEVICE_LIMIT, "7"))
        set(value) {
            setString(KEY_ADD_DEVICE_LIMIT, value.toString())
        }

    const val KEY_EXCEED_DEVICE_LIMIT_HANDLE = "key_exceed_device_limit_handle"
    /**
     * Parsed the same way, and the default "1" gives 1.
     */
    var exceedDeviceLimitHandle: Int
        get() = Integer.parseInt(getString(KEY_EXCEED_DEVICE_LIMIT_HANDLE, "1"))
        set(value) {
            setString(KEY_EXCEED_DEVICE_LIMIT_HANDLE, value.toString())
        }

    /**
     * Each read builds a new list from the stored string, so adding to or removing from the
     * returned list saves nothing until the list is assigned back to this property.
     */
    var extraConnectCodeList: MutableList<String>
        get() {
            val extraConnectCode = this.extraConnectCode
            // An empty stored string gives an empty list directly. convertToExtraConnectCodeList
            // would also return an empty list here, because it drops the single empty piece.
            return if (TextUtils.isEmpty(extraConnectCode)) {
                ArrayList()
            } else convertToExtraConnectCodeList(extraConnectCode)
        }
        set(list) {
            this.extraConnectCode = convertToExtraConnectCodeStr(list)
        }

    // Extra connect codes are stored as one ';'-separated string; empty entries are skipped.
    fun convertToExtraConnectCodeList(value: String): MutableList<String> {
        // For example, "A;;B;" splits into "A", "", "B", "" and yields ["A", "B"]. A code that
        // itself contains ';' comes back as two codes.
        val codes = value.split(";")
        val list = ArrayList<String>()
        for (s in codes) {
            if (s.isNotEmpty()) {
                list.add(s)
            }
        }
        return list
    }

    /**
     * Joins the entries with ';' between them, so ["A", "B"] becomes "A;B" and an empty list
     * becomes "". ["A", ""] becomes "A;", which reads back as ["A"], so empty entries do not
     * survive a round trip.
     */
    fun convertToExtraConnectCodeStr(list: List<String>): String {
        var value = ""
        for (i in list.indices) {
            // Only the last entry is appended without a trailing separator.
            if (i == list.size - 1) {
                value += list[i]
            } else {
                value += list[i] + ";"
            }
        }
        return value
    }

    /**
     * From here on, only the key string is defined, and this object has no getter or setter for
     * these keys.
     */
    const val KEY_PWD_PROTECT = "key_pwd_protect"

    const val KEY_ONE_CLICK_UNBINDING = "key_one_click_unbinding"

    const val KEY_DATA_EDIT = "key_data_edit"

    const val KEY_BACKUP_RECOVERY = "key_backup_recovery"

    const val KEY_BROADCAST_OUTPUT_SETTING = "key_br_output_setting"

    const val KEY_EMULATE_KEY_OUTPUT_SETTING = "key_key_output_setting"

    const val KEY_IP_DATA_FORMAT_SETTING = "key_ip_df_setting"

    const val KEY_IP_OUTPUT_SETTING = "key_ip_output_setting"

    const val KEY_FILL_OUTPUT_SETTING = "key_fill_output_setting"

    const val KEY_SCAN_PROMPT_SETTING = "key_scan_prompt_setting"

    const val KEY_PREFIX_SUFFIX = "key_prefix_suffix"

    const val KEY_SELECT_LAUNCH_APP = "key_launch_app"

    const val KEY_CONNECT_CODE_CONFIG = "key_connect_code_config"

    const val KEY_TCP_CONNECT_STATE = "key_tcp_connect_state"

    const val KEY_UDP_LOCAL_PORT_STATE = "key_udp_local_port_state"

    const val KEY_ABOUT = "key_about"

    const val KEY_SHOW_IME = "key_show_ime"

    /**
     * Lazy creation with a lock on the class object. The null check inside the lock keeps a thread
     * that waited on the lock from replacing an instance that another thread just created.
     */
    private fun getPreferences(): SharedPreferences {
        if (preferences == null) {
            synchronized(SettingsPreferenceManager::class.java) {
                if (preferences == null) {
                    if (context == null) {
                        context = App.getInstance()
                    }
                    // The non-null assertion requires App.getInstance() to return the application
                    // instance, so the first settings access must come after that instance exists.
                    preferences = PreferenceManager.getDefaultSharedPreferences(context!!)
                }
            }
        }
        return preferences!!
    }

    /**
     * Every setter writes through this one editor, created once from the cached preferences. Each
     * commit writes whatever has been put on it up to that moment.
     */
    private fun getEditor(): SharedPreferences.Editor {
        if (editor == null) {
            synchronized(SettingsPreferenceManager::class.java) {
                if (editor == null) {
                    if (context == null) {
                        context = App.getInstance()
                    }
                    editor = getPreferences().edit()
                }
            }
        }
        return editor!!
    }


    private fun getString(key: String, defaultValue: String): String {
        // The default is returned when the key is absent. The non-null assertion relies on a
        // stored or default value being present.
        return getPreferences().getString(key, defaultValue)!!
    }

    private fun setString(key: String, value: String) {
        getEditor().putString(key, value)
        // commit() writes to storage synchronously on the calling thread before returning. Its
        // boolean success result is not checked here, so a failed write goes unreported.
        getEditor().commit()
    }

    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // The boolean flags have no parsing step, so they cannot fail the way the string-backed
        // integers can.
        return getPreferences().getBoolean(key, defaultValue)
    }

    private fun setBoolean(key: String, value: Boolean) {
        getEditor().putBoolean(key, value)
        getEditor().commit()
    }

    private fun getInt(key: String, defaultValue: Int): Int {
        // This is used only by connectCodeType, and the default of 1 is returned when the key is
        // absent.
        return getPreferences().getInt(key, defaultValue)
    }

    private fun setInt(key: String, value: Int) {
        getEditor().putInt(key, value)
        // Same write path as setString. The value is put on the shared editor and committed at
        // once.
        getEditor().commit()
    }

}
