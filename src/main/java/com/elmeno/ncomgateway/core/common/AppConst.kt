/*
 * Collects string and integer keys shared across the app: a fragment result key, bundle keys, a
 * settings-page jump value, Bluetooth permission names, Android SDK levels, and intent actions and
 * extras for sending commands, receiving their results, and fill and emulate output.
 */
package com.elmeno.ncomgateway.core.common

object AppConst {

    const val REQUEST_KEY_IP_OUTPUT_SETTING = "rk_ip_output_setting"
    const val REQUEST_PATH_PARAM = "requestPathParam"

    const val SHOW_IME_WITH_HARD_KEYBOARD = "show_ime_with_hard_keyboard"
    const val KEY_JUMP_PAGE = "jump_page"
    const val BUNDLE_KEY_DEVICE_ADDRESS_LIST = "bk_device_address_list"
    const val BUNDLE_KEY_IP_PROTOCOL = "bk_ip_protocol"
    const val OUTPUT_ACTION_FILL = "elmeno.action.senddata.ACTION_FILL"

    const val JUMP_PAGE_TO_SETTINGS = "settings"

    // Permissions
    const val PERMISSION_BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN"
    const val PERMISSION_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT"
    const val PERMISSION_BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE"

    // Android versions
    const val ANDROID_VERSION_CODES_S = 31
    const val ANDROID_VERSION_CODES_R = 30

    // nls cmd
    const val ACTION_SEND_NLS_CMD = "com.elmeno.nhub.action.SEND_CMD"
    const val EXTRA_NLS_CMD = "CMD"
    const val ACTION_RECEIVE_NLS_CMD_RESULT = "com.elmeno.nhub.action.RECEIVE_CMD_RESULT"
    const val EXTRA_RESULT = "RESULT"
    const val EXTRA_STATUS = "STATUS"

    // emulate
    const val ACTION_EMULATE = "elmeno.action.senddata.ACTION_EMULATE"
    /**
     * EXTRA_FILL and EXTRA_EMULATE share one key string, so fill and emulate data sit under the
     * same extra name.
     */
    const val EXTRA_FILL = "SEND_DATA"
    const val EXTRA_EMULATE = "SEND_DATA"
    const val DEVICE_ADDRESS = "device_address"
    const val EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS"


}
