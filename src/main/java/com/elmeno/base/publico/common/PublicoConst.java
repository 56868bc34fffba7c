/*
 * Shared constants: string keys for passing and storing values between screens, plus int codes for
 * alarm types, modes, result codes and option values. Keys match by exact, case-sensitive string
 * value, so two constants with the same value reach the same entry, and several pairs here do. No
 * value is computed; changing one changes every place that writes or reads it.
 */
package com.elmeno.base.publico.common;

public class PublicoConst {

    /**
     * Key values mix naming styles, for example "devicelist", "intent_list" and "dev_uId", so
     * always use the constant instead of retyping the text.
     */
    public static final String DEVICE_LIST = "devicelist";
    public static final String LIST = "intent_list";
    public static final String MODE = "mode";
    public static final String CHANNEL = "channel";

    public static final String DEV_UID = "dev_uId";
    public static final String TIMESTAMP = "timestamp";
    public static final String DEVICE_NAME_MODIFY = "deviceNameModify";
    public static final String EMAIL= "email";
    /**
     * LOGIN_TYPE_USERNAME and USER_NAME hold the same string, so they work the same as keys.
     */
    public static final String LOGIN_TYPE_USERNAME = "userName";
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String FILE_NAME = "fileName";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_TYPE = "fileType";

    /**
     * Alarm type codes are not a contiguous range: values run from 2 to 21, with 6 to 9 and 18
     * absent, and FACE at 17 is listed out of order. Map them by value rather than looping over a
     * range or indexing an array.
     */
    public static final int ALARM_TYPE_MOTION = 2;
    public static final int ALARM_TYPE_FACE = 17;
    public static final int ALARM_TYPE_BLIND = 3;
    public static final int ALARM_TYPE_LOSS = 4;
    public static final int ALARM_TYPE_PROBE = 5;
    public static final int ALARM_TYPE_CROSS = 10;
    public static final int ALARM_TYPE_AREA = 11;
    public static final int ALARM_TYPE_IN = 12;
    public static final int ALARM_TYPE_OUT = 13;
    public static final int ALARM_TYPE_FORGET = 14;
    public static final int ALARM_TYPE_PICKUP = 15;
    public static final int ALARM_TYPE_MOVE = 16;
    public static final int ALARM_TYPE_LOITERING = 19;
    public static final int ALARM_TYPE_PARKING = 20;
    public static final int ALARM_TYPE_GATHERING = 21;

    /**
     * Same string as INTENT_DEVICE_CHANNEL_NUM further down, so either constant reads the same
     * entry.
     */
    public static final String INTENT_DEVICE_CHANNEL_NO = "intent_device_channel_num";

    public static final String ASSETS_SERVICE_AGREEMENT = "ServiceAgreement";
    public static final String ASSETS_PRIVACY_POLICY = "PrivacyPolicy";
    public static final String ASSETS_PRIVACY_POLICY_NEUTRAL = "PrivacyPolicy_neutral";
    /**
     * OPEN and CLOSE are the ints 1 and 0, separate from the string ON and OFF values further
     * down.
     */
    public static final int OPEN = 1;
    public static final int CLOSE = 0;

    public static final String USER_PWD = "userPassword";

    /**
     * A String, so compare it with equals, not by reference.
     */
    public static final String INVALID_IP = "0.0.0.0";

    public static final String INTENT_SEARCH_MODE = "intent_search_mode";

    /**
     * Equals neither Activity.RESULT_OK (-1) nor RESULT_CANCELED (0), so a caller must compare
     * against this constant to detect it.
     */
    public static final int INTENT_RET_SUCCESS = 123;
    public static final String INTENT_URL = "intent_url";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String CHANNEL_CARD = "channel_card";
    public static final String ALARM_TIME = "alarmTime";
    public static final String DEVICE_CARD = "deviceCard";
    public static final String USER = "user";
    public static final String DEVICE = "device";

    public static final String EDIT_MODE = "editMode";

    public static final int SEARCH_MODE_ADD_DEVICE = 0;
    public static final int SEARCH_MODE_PREVIEW = 1;
    public static final String STATUS_DEFAULT = "Default";

    /**
     * Has a slash at both ends, so it joins a base directory and a file name without extra
     * separators.
     */
    public static final String PATH_LOAD_MESS = "/loadMessDir/";
    //! HS 设备自定义oemID 蓝牙配网
    public static final String HS_OEM_ID_NEUTRAL = "C0000";
    //! HS 设备自定义厂商标记，添加设备时填充默认用户信息
    public static final String HS_TDKS_VENDOR_FLAG = "api.vendor-cloud.example";

    //! 获取子账号权限Key
    public static final String PERMISSION = "permission";
    public static final String RESULT = "result";

    // qr code connect type
    public static final String SUPPORT_QR_TYPE = "support_qr_type";
    public static final String QR_TYPE = "qr_type";
    public static final String DEVICE_BIND_QR_CODE_INFO = "deviceBindQrCodeInfo";
    public static final String DEVICE_SHARE_INFO = "device_share_info";
    public static final int DEVICE_CONNECT_MODE_LAN = 1;

    public static final int DEVICE_CONNECT_MODE_NORMAL = 0;

    // import dev from LAN
    public static final String IMPORT_DEV_LIST = "import_dev_list";
    public static final String LAN_ONLINE_DEVICE = "lan_online_device";
    public static final String IS_ABLE_IMPORT = "is_able_import";
    public static final String IMPORT_DEV_RESULT = "import_dev_result";

    /**
     * INTENT_DEVICE_UID and DEVICE_ID share one string, so an entry written under one is read
     * under the other.
     */
    public static final String INTENT_DEVICE_UID = "intent_device_uid";
    public static final String INTENT_DEVICE_CHANNEL_NUM = "intent_device_channel_num";
    public static final String IS_VSU_DEVICE = "isVsuDevice";

    public static final String FRAGMENT_TAG_NULL = "tag_null";

    // ON OFF
    public static final String ON = "on";
    public static final String OFF = "off";

    //! 分享模式，通过密码分享还是动态二维码分享（默认密码）
    public static final String SHARE_MODE = "shareMode";

    //云轮询
    public static final String WINDOW_POS = "windowPos";
    /**
     * Unlike most keys here these start with a capital letter; lookups are case-sensitive, so the
     * constant must be used as is.
     */
    public static final String DEV_CH_NO = "DevChNo";
    public static final String DEV_STREAM_NO = "DevStreamNo";

    public static final String APP_TAG = "qualvision";
    public static final String DEVICE_TYPE = "device_type";
    public static final String ACCOUNT = "account";
    public static final String DEVICE_ID = "intent_device_uid";
    public static final String POSITION = "position";
    public static final String IS_MANAGER = "isManager";

    public static final String PERIODS = "periods";

    public static final String ALARM_MSG_FILTER = "alarmMsgFilter";
    public static final String INDEX = "index";
    public static final String CHOICE_MODE = "choiceMode";
    public static final String SHARE_CONFIG_PARAM = "shareConfigParam";
    public static final String SEARCH_FILE_DAYS_PARAM = "searchFileDaysParam";
    public static final String SEARCH_FILE_DAYS_PARAM_1 = "searchFileDaysParam1";
    public static final String IMAGE_HEIGHT = "imageHeight";
    public static final String TYPE = "type";
    public static final String SEARCH_DATE = "searchDate";
    public static final String SELECTED_DEVICES = "selectedDevices";
    public static final String IS_PIC_MODE = "isPicMode";
    public static final String SEARCH_PARAM = "searchParam";
    public static final String SEARCH_STREAM = "searchStream";
    public static final String CHECK_ZERO_CHANNEL_ABILITY = "checkZeroChannelAbility";
    public static final String IS_INVITE_REGISTER = "isInviteRegister";
    public static final String FREE_LOGIN_USER_NAME = "nologinuser";
    public static final String FREE_LOGIN_USER_PWD = "nologinuser";
    public static final String INTENT_WEEK_SELECTED = "intent_week_selected";
    public static final String PUSH_CHANNEL_ID = "push_channel_id";
    public static final String DEVICE_ADD_INFO = "device_add_info";
    public static final String DEVICE_ADD_TYPE = "intent_device_add_type";
    public static final String DEVICE_ADD_TYPE_IP = "device_add_type_ip";
    public static final String INTENT_IS_MANUAL_ADD = "intent_is_manual_add";
    public static final String INTENT_IS_MANUAL_IP_ADD = "intent_is_manual_ip_add";
    public static final String INTENT_DEVICE_CONNECT_MODE = "intent_device_connect_mode";
    public static final String SELECT_CHANNELS = "selectChannels";
    //! 代表全部通道
    public static final int CATEGORY_ALL_CHANNEL = 0;
    //! 代表收藏的通道
    public static final int CATEGORY_COLLECT_CHANNEL = 1;

    public static final String IS_SET_DEFAULT_SHARE_CONFIG = "ISDSC";

    public static final String PIC_INDEX = "picIndex";

    public static final String FACE_DATABASE = "faceDatabase";
    public static final String FACE_PHOTO_PATH = "facePhotoPath";
    public static final String FACE_SELECT_POSITION = "faceSelectPosition";
    public static final String FACE_INFO = "faceInfo";
    public static final String FACE_SEARCH_STRATEGY = "faceSearchStrategy";

    public static final String IS_FROM_PLAYBACK = "isFromPlayback";
    public static final String IS_FROM_PREVIEW = "isFromPreview";
    public static final String IS_FROM_ALARM = "isFromAlarm";
    public static final String INTENT = "intent";

    /**
     * 200 and 201 differ from INTENT_RET_SUCCESS and from the platform result codes, so a caller
     * can tell a multiple choice from a single choice by the code alone.
     */
    public static final int RESULT_CODE_MULTIPLE_CHOICE = 200;
    public static final int RESULT_CODE_SINGLE_CHOICE = 201;
    /**
     * Smart light states take the values 0 to 2, with off at 0.
     */
    public static final int SMART_LIGHT_OFF = 0;
    public static final int SMART_LIGHT_MANUAL_OPEN = 1;
    public static final int SMART_LIGHT_AUTO = 2;
    public static final String INTENT_DEVICE_WIFI_SET_TYPE = "intent_wifi_set_type";
    public static final int INTENT_DEVICE_WIFI_SET_TYPE_MODIFY = 0;
    public static final int INTENT_DEVICE_WIFI_SET_TYPE_NEW = 1;
    /**
     * The five add-type ints run from 0 to 4 with no gaps, DEVICE_ADD_CONFIG_WIFI included; each
     * must stay distinct for a comparison to tell them apart.
     */
    public static final int DEVICE_ADD_TYPE_NEW = 0;
    public static final int DEVICE_ADD_TYPE_ONLINE = 1;
    public static final int DEVICE_ADD_CONFIG_WIFI = 2;
    public static final int DEVICE_ADD_TYPE_STANDALONE = 3;
    public static final int DEVICE_ADD_TYPE_LAN = 4;

    public final static String SELECT_TYPE = "selectType";
    public final static String SELECT_DEVS = "selectDevs";

    /**
     * The two user id markers are the Strings "-1" and "-2", so compare them with equals, not as
     * numbers.
     */
    public final static String USER_ID_NOT_LOGIN = "-1";

    public final static String USER_ID_NO_LOGIN = "-2";

    public static final String TITLE = "title";
    public static final String USER_NAME = "userName";
    public static final String WEEKDAYS = "weekdays";

}
