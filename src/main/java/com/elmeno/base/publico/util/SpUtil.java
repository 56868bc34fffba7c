/*
 * Wraps the "config" preference file as one shared store of app settings: server addresses,
 * account data, version-update info, UI and notification toggles, screen sizes and per-SSID
 * entries. Each accessor pairs a fixed key with one of the inherited typed getters and setters,
 * and most addresses and account fields use the encrypted variants. A few accessors add their own
 * logic: a unique id generated on first read, fallback values for the cloud step and several
 * flags, and AES-encoded keys for SSID entries.
 */
package com.elmeno.base.publico.util;

import android.content.Context;
import android.text.TextUtils;

import com.elmeno.base.publico.common.PublicoConfig;
import com.taltalia.qvlib.util.QvEncryptKeyStoreUtil;
import com.taltalia.qvlib.util.QvSpUtil;

import java.util.UUID;

public class SpUtil extends QvSpUtil {

    /**
     * These strings are the stored key names in the preference file, so renaming one strands
     * whatever was saved under the old name.
     */
    private final static String APP_SERVICE_IP = "API";
    private final static String APP_SERVICE_PORT = "APP";
    private final static String USER_NAME = "user_name";
    private final static String EMAIL = "email";
    private final static String ACCOUNT = "account";
    private final static String PASSWORD = "password";
    private final static String LAST_SERVER_ADDRESS = "last_server_address";
    private final static String UNIQUE_ID = "unique_id";
    private final static String HS_SERVER_ADDRESS = "hs_server_address";
    /**
     * Public, unlike the other keys, so code outside this class can use the same preference key.
     */
    public final static String NET_CHANGE_TIP = "net_change_tip";
    private final static String HAS_DEMO_DEV = "has_add_demo_dev";
    private final static String HAS_INIT_NOTIFICATION_CHANNEL = "has_init_notification_channel";

    private final static String IS_DEBUG_MODE = "is_debug_mode";

    private final static String MOBILE_NETWORK_TIP = "mobile_network_tip";

    private final static String APP_DEVICE_CONFIG_VERSION = "adcv"; // device config version
    private final static String APP_DEVICE_CONFIG_PICTURE_URL = "adcpu"; // device config picture url

    /**
     * app auth mode
     */
    private final static String APP_AUTH_MODE = "aam";

    /**
     * app debug mode
     */
    private final static String APP_DEBUG_MODE = "adm";

    private final static String SSID_INFO = "si_"; //ssid info cache

    private final static String APP_IS_SAVE_ROUTER_PASSWORD = "aisrp";

    private final static String IP_ADD_VSU_MODE = "IAVM";

    /**
     * Store the screen side lengths
     */
    private final static String SCREEN_LONG_SIDE_LENGTH = "SLSL";
    private final static String SCREEN_SHORT_SIDE_LENGTH = "SSSL";

    /**
     * The cover-install keys below are read with plain getValue, and "username" is a different key
     * from USER_NAME.
     */
    private final static String IS_FIRST_COVER_INSTALL =  "ifciq"; //Is it the first time to be replaced
    private final static String COVER_QVFUN_USERNAME =  "username"; //username of qvfun
    private final static String LOGIN_TYPE =  "loginType"; // login type
    private final static String COUNTRY_CODE =  "countryCode"; // country code

    private final static String IS_PAD_MODE = "is_pad_mode";

    /**
     * 是否使用波斯日历
     */
    private final static String IS_USE_PERSIAN_CALENDAR = "isUsePersianCalendar";

    /**
     * 是否支持二次分享
     */
    private final static String IS_SUPPORT_SUB_SHARE = "isSupportSubShare";

    /**
     * 当前登录账号ID
     */
    private final static String KEY_CURRENT_LOGIN_ACCOUNT_ID = "kcla";

    private final static String DEVICE_DEFAULT_SHARE_PERIODS = "DDS_periods"; // device default share time periods
    private final static String DEVICE_DEFAULT_SHARE_WEEKDAYS = "DDS_weekdays"; // device default share weekdays

    /**
     * Private, so all callers go through getInstance and share one instance.
     */
    private SpUtil() {}

    /**
     * The context is ignored, and this returns the same instance as the no-argument overload.
     */
    public static SpUtil getInstance(Context context) {
        return SingletonHolder.instance;
    }

    public static SpUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Written with the encrypted setter, so it must be read back with getEncryptValue as
     * getAppServiceIp does.
     */
    public void setAppServiceIp(String ip) {
        setEncryptValue(APP_SERVICE_IP, ip);
    }

    public String getAppServiceIp() {
        return getEncryptValue(APP_SERVICE_IP);
    }

    public void setAppServicePort(int port) {
        // The port is a plain int, unlike the address, which goes through the encrypted setter.
        setIntValue(APP_SERVICE_PORT, port);
    }

    public int getAppServicePort() {
        return getIntValue(APP_SERVICE_PORT);
    }

    public String getUserName() {
        return getEncryptValue(USER_NAME);
    }

    public String getEmail() {
        return getEncryptValue(EMAIL);
    }

    public void setEmail(String email) {
        setEncryptValue(EMAIL, email);
    }

    public String getAccount() {
        return getEncryptValue(ACCOUNT);
    }

    public void setAccount(String account) {
        setEncryptValue(ACCOUNT, account);
    }

    public String getPassword() {
        return getEncryptValue(PASSWORD);
    }

    public void setPassword(String password) {
        setEncryptValue(PASSWORD, password);
    }

    public String getLastServerAddress() {
        return getEncryptValue(LAST_SERVER_ADDRESS);
    }

    public void setLastServerAddress(String lastServerAddress) {
        setEncryptValue(LAST_SERVER_ADDRESS, lastServerAddress);
    }

    public String getUniqueId() {
        // getInstance() returns this same singleton, so this reads this object's own store.
        String uniqueId = getInstance().getEncryptValue(UNIQUE_ID);
        // A missing or empty value leads to a new id, which is saved so that later calls return
        // the same one.
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = generateUniqueId();
            getInstance().setEncryptValue(UNIQUE_ID, uniqueId);
        }
        return uniqueId;
    }

    private String generateUniqueId() {
        // A random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    public void setServiceId(String ipDomain) {
        // The key is a literal rather than a constant, so getServiceId must spell "ServiceId"
        // exactly the same way.
        setEncryptValue("ServiceId", ipDomain);
    }

    public String getServiceId() {
        return getEncryptValue("ServiceId");
    }

    public void setHsServerAddress(String hsServerAddress) {
        setEncryptValue(HS_SERVER_ADDRESS, hsServerAddress);
    }

    public String getHsServerAddress() {
        return getEncryptValue(HS_SERVER_ADDRESS);
    }


    public boolean getIsNeedVersionUpdate(){
        // The update-info accessors from here to setApkSize use literal keys and plain unencrypted
        // values.
        return getBooleanValue("IsNeedVersionUpdate");
    }

    public void setIsNeedVersionUpdate(boolean value){
        setBooleanValue("IsNeedVersionUpdate",value);
    }

    public String getApkName(){
        return getValue("apkname");
    }

    public void setApkName(String value){
        setValue("apkname",value);
    }

    public String getVersionName(){
        return getValue("versionname");
    }

    public void setVersionName(String value){
        setValue("versionname",value);
    }

    public String getVersionTime(){
        return getValue("versiontime");
    }

    public void setVersionTime(String value){
        setValue("versiontime",value);
    }

    public String getVersionFeature(){
        return getValue("versionfeature");
    }

    public void setVersionFeature(String value){
        setValue("versionfeature",value);
    }

    public String getApkSize(){
        return getValue("apksize");
    }

    public void setApkSize(String value){
        setValue("apksize",value);
    }

    public void setIsLogin(boolean value) {
        setBooleanValue("isLogin", value);
    }

    public boolean hasLogin() {
        return getBooleanValue("isLogin");
    }

    public void setRememberPwd(boolean remember) {
        setBooleanValue("rpIsChecked", remember);
    }

    public boolean getRememberPwd() {
        return getBooleanValue("rpIsChecked");
    }

    public boolean isLocalLogin() {
        return getBooleanValue("isLocalLogin");
    }

    public void setLocalLogin(boolean localLogin) {
        setBooleanValue("isLocalLogin", localLogin);
    }

    /**
     * @param hasPasswordProtect Whether the password protect is turned on
     */
    public void setPasswordProtect(boolean hasPasswordProtect) {
        setBooleanValue("hasPasswordProtect", hasPasswordProtect);
    }

    public boolean getPasswordProtect() {
        return getBooleanValue("hasPasswordProtect");
    }

    /**
     * @param value Number of times input
     */
    public void setPasswordProtectNumber(String value) {
        // Stored as a String, not an int, so callers must convert it.
        setValue("passwordProtect", value);
    }

    public String getPasswordProtectNumber() {
        return getValue("passwordProtect");
    }

    /**
     * Set the cloud step value
     */
    public void setCloudStep(int value) {
        setIntValue("cloudStep", value);
    }

    // Falls back to 3 when no positive value is stored
    public int getCloudStep() {
        int value = getIntValue("cloudStep");
        // For example, a stored 0 or -2 gives 3, and a stored 5 gives 5.
        return value > 0 ? value : 3;
    }

    public void setVibration(boolean value) {
        setBooleanValue("vibration", value);
    }

    public boolean getVibration() {
        return getBooleanValue("vibration");
    }

    public void setNotificationSound(boolean isChecked) {
        setBooleanValue("notificationSound", isChecked);
    }


    public boolean getNotificationSound() {
        return getBooleanValue("notificationSound");
    }

    public void setSkipGuide(boolean isChecked) {
        setBooleanValue("skipGuide", isChecked);
    }

    public boolean getSkipGuide() {
        return getBooleanValue("skipGuide");
    }

    /**
     * Set up to display the demo device status (such status has been added or not)
     */
    public void setAddDemoDevice(boolean value){
        // Uses the key "sadd", which is separate from HAS_DEMO_DEV, so this flag and
        // getHasDemoDev's flag are stored independently.
        setBooleanValue("sadd", value);
    }

    /**
     * demo device is added
     */
    public boolean isAddDemoDevice(){
        return getBooleanValue("sadd");
    }


    public void setCloudStepPosition(int value){
        // The "position" key is read back only by the deprecated getCloudStepPosition.
        setIntValue("position", value);
    }

    @Deprecated
    public int getCloudStepPosition(){
        return getIntValue("position");
    }

    public void setNoDisturb(boolean value) {
        setBooleanValue("noDisturb", value);
    }

    public boolean getNoDisturb() {
        return getBooleanValue("noDisturb");
    }

    public boolean isNetChangedNoTip() {
        return getBooleanValue(NET_CHANGE_TIP);
    }

    public void setIsNetChangedNoTip(boolean noTip) {
        setBooleanValue(NET_CHANGE_TIP, noTip);
    }

    /**
     *
     * @return True: has demo dev , false: no demo dev
     */
    public boolean getHasDemoDev() {
        return getBooleanValue(HAS_DEMO_DEV);
    }

    /**
     *
     * @param hasDemoDev True: has demo dev, false: no demo dev
     */
    public void setHasDemoDev(boolean hasDemoDev) {
        setBooleanValue(HAS_DEMO_DEV, hasDemoDev);
    }

    public boolean getHasInitNotificationChannel() {
        return getBooleanValue(HAS_INIT_NOTIFICATION_CHANNEL);
    }

    public void setHasInitNotificationChannel(boolean has) {
        setBooleanValue(HAS_INIT_NOTIFICATION_CHANNEL, has);
    }

    public boolean isDebugMode() {
        // PublicoConfig.debug is passed as the fallback, so an unset flag follows that config
        // value until setIsDebugMode stores one.
        return getBooleanValue(IS_DEBUG_MODE, PublicoConfig.debug);
    }

    public void setIsDebugMode(boolean isDebugMode) {
        setBooleanValue(IS_DEBUG_MODE, isDebugMode);
    }

    public void setAppAuthMode(int mode) {
        setIntValue(APP_AUTH_MODE, mode);
    }

    public void setMobileNetworkSwitchState(boolean isOpen) {
        setBooleanValue(MOBILE_NETWORK_TIP, isOpen);
    }

    public boolean getMobileNetworkSwitchState() {
        // The fallback is true, so the mobile-network tip counts as on until false is stored.
        return getBooleanValue(MOBILE_NETWORK_TIP, true);
    }

    public String getAppDeviceConfigPictureUrl(){
        return getValue(APP_DEVICE_CONFIG_PICTURE_URL);
    }

    public void setAppDeviceConfigPictureUrl(String value){
        setValue(APP_DEVICE_CONFIG_PICTURE_URL, value);
    }

    public void setAppDeviceConfigVersion(int value){
        setIntValue(APP_DEVICE_CONFIG_VERSION, value);
    }

    public int getAppDeviceConfigVersion(){
        return getIntValue(APP_DEVICE_CONFIG_VERSION);
    }

    // Both the key and the value are stored AES-encoded
    public void setSsidInfo(String ssid, String info){
        // getSsidInfo and removeSsidInfo find the entry only if encodeWithAes gives the same
        // output for "si_" plus the same SSID on every call.
        setValue(QvEncryptKeyStoreUtil.encodeWithAes(SSID_INFO + ssid), QvEncryptKeyStoreUtil.encodeWithAes(info));
    }

    public String getSsidInfo(String ssid){
        // Whatever getValue returns for the encoded key is passed to decodeWithAes, including when
        // no entry exists.
        return QvEncryptKeyStoreUtil.decodeWithAes(getValue(QvEncryptKeyStoreUtil.encodeWithAes(SSID_INFO + ssid)));
    }

    public void removeSsidInfo(String ssid){
        // The value is read first, so remove runs only when a non-empty value is stored, and a
        // missing entry leaves the file unchanged.
        String old = getSsidInfo(ssid);
        if (!TextUtils.isEmpty(old)) {
            remove(QvEncryptKeyStoreUtil.encodeWithAes(SSID_INFO + ssid));
        }
    }

    public void setAppIsSaveRouterPassword(boolean value){
        setBooleanValue(APP_IS_SAVE_ROUTER_PASSWORD, value);
    }

    public boolean isAppIsSaveRouterPassword(){
        // Reads through getSP() with true as the fallback instead of using getBooleanValue, so
        // saving the router password counts as on until false is stored.
        return getSP().getBoolean(APP_IS_SAVE_ROUTER_PASSWORD, true);
    }

    public int getScreenLongSideLength() {
        // The side lengths are stored as plain ints, with no unit conversion here.
        return getIntValue(SCREEN_LONG_SIDE_LENGTH);
    }

    public void setScreenLongSideLength(int value) {
        setIntValue(SCREEN_LONG_SIDE_LENGTH, value);
    }

    public int getScreenShortSideLength() {
        return getIntValue(SCREEN_SHORT_SIDE_LENGTH);
    }

    public void setScreenShortSideLength(int value) {
        setIntValue(SCREEN_SHORT_SIDE_LENGTH, value);
    }

    public void setIsFirstCoverInstall(boolean value){
        setBooleanValue(IS_FIRST_COVER_INSTALL, value);
    }

    public boolean isFirstCoverInstall(){
        // Also read directly with a true fallback, so an install that never stored this flag
        // counts as a first cover install.
        return getSP().getBoolean(IS_FIRST_COVER_INSTALL, true);
    }


    public String getCoverQvFunUsername() {
        return getValue(COVER_QVFUN_USERNAME);
    }

    public String getLoginType() {
        return getValue(LOGIN_TYPE);
    }

    public String getCountryCode() {
        return getValue(COUNTRY_CODE);
    }

    public String getEncryptPassword() {
        // Reads the same PASSWORD key as getPassword, but through getValue instead of
        // getEncryptValue.
        return getValue(PASSWORD);
    }

    public void removeFirstCoverInstallQvFunAccountData() {
        // Writes empty strings instead of removing the keys, and since PASSWORD is also the key
        // behind getPassword, this clears the saved password as well.
        setValue(COVER_QVFUN_USERNAME, "");
        setValue(LOGIN_TYPE, "");
        setValue(COUNTRY_CODE, "");
        setValue(PASSWORD, "");
    }

    public boolean isPadMode() {
        return getBooleanValue(IS_PAD_MODE);
    }

    public void setPadMode(boolean isPadMode) {
        setBooleanValue(IS_PAD_MODE, isPadMode);
    }

    /**
     * 是否波斯日历
     */
    public boolean isUsePersianCalendar(boolean isPersian) {
        // The argument is only the fallback used when nothing is stored, and it does not change
        // the stored flag.
        return getBooleanValue(IS_USE_PERSIAN_CALENDAR, isPersian);
    }

    public void setUsePersianCalendar(boolean isUsePersianCalendar) {
        setBooleanValue(IS_USE_PERSIAN_CALENDAR, isUsePersianCalendar);
    }

    public boolean isSupportSubShare(boolean isSubShare){
        // As with the Persian calendar flag, the argument is only the fallback value.
        return getBooleanValue(IS_SUPPORT_SUB_SHARE, isSubShare);
    }

    public void setSupportSubShare(boolean value){
        setBooleanValue(IS_SUPPORT_SUB_SHARE, value);
    }

    public void setCurrentLoginAccountId(String account) {
        // Stored encrypted, like the other account fields.
        setEncryptValue(KEY_CURRENT_LOGIN_ACCOUNT_ID, account);
    }

    public String getCurrentLoginAccountId() {
        return getEncryptValue(KEY_CURRENT_LOGIN_ACCOUNT_ID);
    }


    public void setDeviceDefaultSharePeriods(String periods) {
        // Saved as given, since nothing here checks the string's format.
        setValue(DEVICE_DEFAULT_SHARE_PERIODS, periods);
    }

    public void setDeviceDefaultShareWeekdays(String weekdays) {
        setValue(DEVICE_DEFAULT_SHARE_WEEKDAYS, weekdays);
    }


    public void setIpAddVsuMode(int mode) {
        setIntValue(IP_ADD_VSU_MODE, mode);
    }

    @Override
    protected String getSharePreferencesName() {
        // Every key in this class lives in this one "config" file, apart from the "device_cache"
        // and "lan_cache" files.
        return "config";
    }


    private static class SingletonHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call.
         */
        private static final SpUtil instance = new SpUtil();
    }

}
