/*
 * Exports and re-imports the app's settings as a key-to-value map by calling
 * SettingsPreferenceManager's accessors through reflection. The key set is read once from that
 * class's static final KEY_ fields, minus ignoredKeys; backup reads every key in it, and restore
 * writes only keys found in it. generateMethodName turns each key into an accessor name, and
 * inferValueType decides whether the value is an Int, a Boolean or a String. Every call goes
 * through tryInvokeMethod, which logs failures instead of throwing them.
 */
package com.elmeno.ncomgateway.core.data.backup

import android.util.Log
import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager
import java.lang.reflect.Modifier

/**
 * 反射工具类（自动适配 Setter 参数）
 */
object PreferenceReflector {
    private const val TAG = "PreferenceReflector"
    /**
     * Matches the upper-case constant field names, while the key strings themselves start with
     * lower-case key_, the prefix that generateMethodName strips.
     */
    private const val KEY_PREFIX = "KEY_"
    /**
     * Lookup names are always built with get, even for accessors named is..., which is why the
     * mapping table sends getIpDfSwitch to isIpDataFormatOpen.
     */
    private const val GETTER_PREFIX = "get"
    private const val SETTER_PREFIX = "set"

    // 参数类型
    private enum class ValueType { STRING, INT, BOOLEAN }

    // 方法名映射表
    // 说明：
    // 1) 仅在“按键名推导出的默认方法名”与 SettingsPreferenceManager 对外方法名不一致时配置；
    // 2) 未配置时默认为 get/set + (key去掉key_前缀后的驼峰命名) 推导规则。
    private val methodNameMappings: Map<String, String> = mapOf(
        // ipDf 相关（label 语义）
        "getIpDfSwitch" to "isIpDataFormatOpen",
        "setIpDfSwitch" to "setIpDataFormatOpen",
        "getIpDfUsePkgHead" to "isIpDataFormatUsePacketHeader",
        "setIpDfUsePkgHead" to "setIpDataFormatUsePacketHeader",

        // 配对后动作（跳转应用）
        "getAutoHideAfterPairing" to "isAutoHideAfterPairing",
        "getLaunchAppAfterPairing" to "isLaunchAppAfterPairing",

        // 广播输出
        "getBrOutputAction" to "getBroadcastOutputAction",
        "setBrOutputAction" to "setBroadcastOutputAction",

        "getBrOutputExtraResult1" to "getBroadcastOutputExtraResult",
        "setBrOutputExtraResult1" to "setBroadcastOutputExtraResult",

        "getBrOutputExtraDevName" to "getBroadcastOutputExtraDeviceName",
        "setBrOutputExtraDevName" to "setBroadcastOutputExtraDeviceName",

        "getBrOutputExtraAddress" to "getBroadcastOutputExtraAddress",
        "setBrOutputExtraAddress" to "setBroadcastOutputExtraAddress",

        "getBrOutputExtraSerialNumber" to "getBroadcastOutputExtraSerialNumber",
        "setBrOutputExtraSerialNumber" to "setBroadcastOutputExtraSerialNumber",

        "getBrOutputExtraBarcodeType" to "getBroadcastOutputExtraBarcodeType",
        "setBrOutputExtraBarcodeType" to "setBroadcastOutputExtraBarcodeType",

        "getBrOutputExtraBarcodeTypeName" to "getBroadcastOutputExtraBarcodeTypeName",
        "setBrOutputExtraBarcodeTypeName" to "setBroadcastOutputExtraBarcodeTypeName",

        // STCP 数据格式
        "getDfPrefix" to "getDataFormatPrefix",
        "setDfPrefix" to "setDataFormatPrefix",
        "getDfSuffix" to "getDataFormatSuffix",
        "setDfSuffix" to "setDataFormatSuffix",

        "getDfFieldBarcode" to "getDataFormatBarcodeField",
        "setDfFieldBarcode" to "setDataFormatBarcodeField",

        "getDfFieldDevName" to "getDataFormatDeviceNameField",
        "setDfFieldDevName" to "setDataFormatDeviceNameField",

        "getDfFieldDevAddress" to "getDataFormatDeviceAddressField",
        "setDfFieldDevAddress" to "setDataFormatDeviceAddressField",

        "getDfFieldSerialNumber" to "getDataFormatSerialNumberField",
        "setDfFieldSerialNumber" to "setDataFormatSerialNumberField",

        "getDfFieldBarcodeType" to "getDataFormatBarcodeTypeField",
        "setDfFieldBarcodeType" to "setDataFormatBarcodeTypeField",

        "getDfFieldBarcodeTypeName" to "getDataFormatBarcodeTypeNameField",
        "setDfFieldBarcodeTypeName" to "setDataFormatBarcodeTypeNameField",

        "getDfFieldAssignor" to "getDataFormatFieldAssignor",
        "setDfFieldAssignor" to "setDataFormatFieldAssignor",

        "getDfFieldSeparator" to "getDataFormatFieldSeparator",
        "setDfFieldSeparator" to "setDataFormatFieldSeparator",

        // TCP 输出
        "getIpOutputAddress" to "getIpOutputHostname",
        "setIpOutputAddress" to "setIpOutputHostname"
    )

    // 自定义需要忽略的键
    internal val ignoredKeys = setOf(
        "key_connect_code_config",// 连接码配置页面
        // 输出界面
        "key_key_output_setting","key_fill_output_setting", // 键盘和填充
        "key_br_output_setting","key_ip_output_setting",
        // stcp界面
        "key_tcp_connect_state",
        "key_udp_local_port_state",
        "key_ip_df_setting",
        // 辅助功能界面
        "key_scan_prompt_setting","key_prefix_suffix","key_data_edit",
        "key_launch_app","key_one_click_unbinding",
        // 安全界面
        "key_pwd_protect",
        // 备份恢复界面
        "key_backup_recovery",
        // 关于界面
        "key_about",
        "key_show_ime"
    )

    // 获取所有有效键（排除显式忽略的键）
    private val validKeys: Set<String> by lazy {
        // Runs once, on the first backup or restore. Static fields are read with get(null), and
        // ignoredKeys is checked against each field's value, not its name, so a field holding
        // key_about is dropped.
        SettingsPreferenceManager::class.java.declaredFields
            .filter { field ->
                field.name.startsWith(KEY_PREFIX) &&
                        Modifier.isStatic(field.modifiers) &&
                        Modifier.isFinal(field.modifiers) &&
                        !ignoredKeys.contains(field.get(null) as String)
            }
            .map { it.get(null) as String }
            .toSet()
    }

    fun backupAllSettings(): Map<String, Any> {
        // Every valid key appears in the result even when its getter fails, because the get
        // helpers replace a null result with 0, false or an empty string.
        return validKeys.associateBy(
            keySelector = { it },
            valueTransform = { key ->
                when (val type = inferValueType(key)) {
                    ValueType.INT -> getIntValue(key)
                    ValueType.BOOLEAN -> getBooleanValue(key)
                    else -> getStringValue(key) // 始终返回 String
                }
            }
        )
    }

    fun restoreAllSettings(config: Map<String, Any>) {
        // Entries are applied in the map's iteration order. A failing setter is only logged inside
        // tryInvokeMethod, so the remaining entries are still applied.
        config.forEach { (key, value) ->
            if (!validKeys.contains(key)) {
                Log.w(TAG, "跳过无效的配置项: $key")
                return@forEach
            }
            // The type comes from the key, not from the value, so a Boolean stored under a String
            // key is written as its text.
            when (inferValueType(key)) {
                ValueType.INT -> setIntValue(key, value)
                ValueType.BOOLEAN -> setBooleanValue(key, value)
                else -> setStringValue(key, value)
            }
        }
    }

    private fun inferValueType(key: String): ValueType {
        // Only the keys listed here are Int or Boolean. Every other key, including any new one, is
        // read and written as a String.
        return when (key) {
            "key_exceed_device_limit_handle", // 超出蓝牙设备限制
            "key_add_device_limit", // 蓝牙多设备连接数
            "key_output_mode", // 输出模式
            "key_connect_code_type" -> ValueType.INT
            "key_launch_app_after_pairing",  // 跳转应用
            "key_ip_df_switch", // STCP开关
            "key_auto_hide_after_pairing", // 后台隐藏界面
            "key_ip_df_use_pkg_head" -> ValueType.BOOLEAN
            else -> ValueType.STRING
        }
    }

    private fun getIntValue(key: String): Int {
        // A null result, whether from a missing method, a thrown exception or a non-Int return,
        // becomes 0.
        return tryInvokeMethod<Int>(key, GETTER_PREFIX) ?: 0
    }

    private fun getBooleanValue(key: String): Boolean {
        return tryInvokeMethod<Boolean>(key, GETTER_PREFIX) ?: false
    }

    private fun setStringValue(key: String, value: Any) {
        tryInvokeMethod<Unit>(key, SETTER_PREFIX, value.toString())
    }

    private fun setIntValue(key: String, value: Any) {
        // The value is converted through its text: 7 or "7" gives 7, while "3.0" or "abc" fails
        // toIntOrNull and writes 0.
        tryInvokeMethod<Unit>(key, SETTER_PREFIX, value.toString().toIntOrNull() ?: 0)
    }

    private fun setBooleanValue(key: String, value: Any) {
        // Only the exact text "true" or "false" is accepted, so "TRUE" or "1" writes false.
        tryInvokeMethod<Unit>(key, SETTER_PREFIX, value.toString().toBooleanStrictOrNull() ?: false)
    }

    /**
     * 统一的方法调用入口（自动适配 Setter 参数）
     */
    private inline fun <reified T> tryInvokeMethod(key: String, prefix: String, vararg args: Any?): T? {
        return try {
            val methodName = generateMethodName(key, prefix)
            // Methods are matched by name only, so if a name is overloaded, the first method
            // returned by declaredMethods is used.
            val method = SettingsPreferenceManager::class.java.declaredMethods
                .firstOrNull { it.name == methodName }
                ?: throw NoSuchMethodException("Method $methodName not found")

            // A method with no parameters is called without args even if some were passed.
            // Otherwise args are passed unchanged, and a count or type mismatch throws and is
            // caught below.
            if (method.parameterTypes.isEmpty()) {
                // as? T yields null instead of throwing when the result is not a T. A void setter
                // returns null, so setter calls always get null here.
                method.invoke(SettingsPreferenceManager) as? T // 无参数方法
            } else {
                method.invoke(SettingsPreferenceManager, *args) as? T // 带参数方法
            }
        } catch (e: Exception) {
            Log.e(TAG, "反射调用失败 [key=$key, methodPrefix=$prefix]," +
                    " 尝试的 methodName=\$", e)
            null
        }
    }

    /**
     * 生成方法名（默认规则 + 强制映射表）
     */
    private fun generateMethodName(key: String, prefix: String): String {
        // For example, key_ip_df_switch becomes IpDfSwitch, which with get gives getIpDfSwitch and
        // is then mapped to isIpDataFormatOpen. key_output_mode with set has no entry and stays
        // setOutputMode.
        val baseName = key.removePrefix("key_")
            .split('_')
            .joinToString("") { part -> part.replaceFirstChar { it.uppercase() } }
        // The table is keyed by the full prefixed name. A key with only a getter entry, such as
        // getAutoHideAfterPairing, still uses the derived setter name.
        return methodNameMappings[prefix + baseName] ?: (prefix + baseName)
    }

    /**
     * 是否存在 Getter
     */
    private fun hasGetter(fieldName: String): Boolean {
        val key = fieldName.removePrefix(KEY_PREFIX)
        val methodName = generateMethodName(fieldName, GETTER_PREFIX)
        return SettingsPreferenceManager::class.java
            .declaredMethods.any { method ->
                method.name == methodName &&
                        Modifier.isPublic(method.modifiers) &&
                        method.parameterTypes.isEmpty()
            }
    }

    /**
     * 获取字符串类型的值
     * @param key 配置项的键名
     * @return 对应键的字符串值
     */
    private fun getStringValue(key: String): String {
        // A missing or failing getter is backed up as an empty string.
        return tryInvokeMethod<String>(key, GETTER_PREFIX) ?: ""
    }

}
