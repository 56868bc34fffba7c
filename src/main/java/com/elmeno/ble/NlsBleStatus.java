/*
 * Defines the library's integer status codes and turns a code into a readable message. Zero means
 * success and every failure is negative. Low codes from -1 to -38 are plain literals. Higher codes
 * are built as the negated sum of a private group prefix and an offset, so each group falls in its
 * own block, for example -4001 to -4009 for requests and -5401 to -5551 for firmware updates.
 * parse maps a subset of these codes to text and renders any other code as its number in brackets.
 */
package com.elmeno.ble;

/**
 * 蓝牙库状态码
 */
public class NlsBleStatus {

    /**
     * 操作成功
     */
    public static final int RET_OK = 0;
    /**
     * 操作失败
     */
    public static final int RET_FAIL = -1;
    /**
     * 后台操作中
     */
    public static final int ERR_PENDING = -3;
    /**
     * 超时
     */
    public static final int ERR_TIMEOUT = -2;
    /**
     * 错误参数或无效参数
     */
    public static final int ERR_PARAMETER = -4;
    /**
     * 句柄错误
     */
    public static final int ERR_HANDLE = -5;
    /**
     * 内存错误
     */
    public static final int ERR_MEMORY = -6;
    /**
     * 操作无效状态
     */
    public static final int ERR_STATE = -7;
    /**
     * 已达上限
     */
    public static final int ERR_FULL = -8;
    /**
     * 已无资源
     */
    public static final int ERR_EMPTY = -9;
    /**
     * 不支持该操作
     */
    public static final int ERR_SUPPORT = -10;
    /**
     * 未找到
     */
    public static final int ERR_FOUND = -11;
    /**
     * 资源错误
     */
    public static final int ERR_RESOURCE = -12;
    /**
     * 发送失败
     */
    public static final int ERR_SEND = -13;
    /**
     * 接收数据出错
     */
    public static final int ERR_RECV = -14;
    /**
     * 数据格式错误
     */
    public static final int ERR_FORMAT = -15;
    /**
     * 认证失败
     */
    public static final int ERR_AUTHEN = -16;
    /**
     * 已存在
     */
    public static final int ERR_EXISTED = -17;
    /**
     * 操作不能继续
     */
    public static final int ERR_END = -18;
    /**
     * 操作取消
     */
    public static final int ERR_CANCELLED = -19;
    /**
     * 无法打开文件
     */
    public static final int ERR_FILE_OPEN = -20;
    /**
     * 无法写文件
     */
    public static final int ERR_FILE_WRITE = -21;
    /**
     * 磁盘空间不足
     */
    public static final int ERR_DISK_FULL = -22;
    /**
     * 无法创建目录
     */
    public static final int ERR_FOLDER_CREATE = -23;
    /**
     * 无法直接读取文件
     */
    public static final int ERR_FILE_READ = -24;
    /**
     * 错误地址
     */
    public static final int ERR_ADDRESS = -25;
    /**
     * 已删除
     */
    public static final int ERR_REMOVED = -26;
    /**
     * 忙碌中
     */
    public static final int ERR_BUSY = -27;
    /**
     * 网络发生错误
     */
    public static final int ERR_NETWORK = -28;
    /**
     * 密码发生错误
     */
    public static final int ERR_PASSWORD = -29;
    /**
     * 帐号错误
     */
    public static final int ERR_ACCOUNT = -30;
    /**
     * 需要重新登入
     */
    public static final int ERR_RELOGIN = -31;
    /**
     * 账号被锁定
     */
    public static final int ERR_LOCKED = -32;
    /**
     * 已被列入黑名单
     */
    public static final int ERR_BLACKLIST = -33;
    /**
     * 找不到主机
     */
    public static final int ERR_NOT_FIND_HOST = -34;
    /**
     * 服务器已停止服务
     */
    public static final int ERR_INACTIVE = -35;
    /**
     * 客户编号不存在
     */
    public static final int ERR_CUSTOMER_NUM = -36;
    /**
     * 相机未打开
     */
    public static final int ERR_CAMERA_CLOSED = -37;
    /**
     * 文件系统错误
     */
    public static final int ERR_FS = -38;
    // error code prefix
    private static final int PREFIX_ERR_GATT_CONN = 2000;
    /**
     * GATT status codes span -3001 (offset 1) up to -3257 (ERR_TOO_MANY_OPEN_CONNECTIONS, offset
     * 257), so this block never reaches the 4000-based groups.
     */
    private static final int PREFIX_ERR_GATT = 3000;
    /**
     * Connection-timeout codes come out as -4101 to -4103. They sit between the request codes
     * (-4001 to -4009) and the connect codes (-4201 to -4203).
     */
    private static final int PREFIX_ERR_CONN_TIMEOUT = 4100;
    /**
     * Connect codes use offsets 1 to 3, giving -4201 for the maximum-reconnection case through
     * -4203 for a missing device.
     */
    private static final int PREFIX_ERR_CONN = 4200;
    /**
     * Update codes use offsets from 1 to 151, giving -5401 to -5551. This stays clear of the
     * command block, whose largest offset of 11 gives -5011.
     */
    private static final int PREFIX_ERR_DFU = 5400;

    /**
     * Request codes use offsets 1 to 9, e.g. ERR_REQUEST_TIMEOUT = -(4000 + 7) = -4007.
     */
    private static final int PREFIX_ERR_REQUEST = 4000;
    /**
     * Command codes use offsets 1, 2, 10 and 11, giving -5001, -5002, -5010 and -5011.
     */
    private static final int PREFIX_ERR_CMD = 5000;
    /**
     * Only ERR_BLUETOOTH_ADAPTER_DISABLED uses this prefix, giving -501. That is separate from the
     * flat literals ERR_SCAN_FAILED (-1001) and ERR_CONN_TIMEOUT (-1100).
     */
    private static final int PREFIX_ERR_BLE_INIT = 500;

    // command request
    /**
     * 命令请求失败
     */
    public static final int ERR_CMD_REQUEST_FAILED = -(PREFIX_ERR_CMD + 1);
    /**
     * 命令为空
     */
    public static final int ERR_CMD_EMPTY = -(PREFIX_ERR_CMD + 2);
    /**
     * 命令不支持
     */
    public static final int ERR_CMD_NO_SUPPORT = -(PREFIX_ERR_CMD + 10);
    /**
     * 解析回复数据异常
     */
    public static final int ERR_CMD_RESPONSE_DATA_EXCEPTION = -(PREFIX_ERR_CMD + 11);
    // Request failed
    /**
     * 请求失败
     */
    public static final int ERR_REQUEST_FAILED = -(PREFIX_ERR_REQUEST + 1);
    /**
     * 请求characteristic不存在
     */
    public static final int ERR_REQUEST_CHARACTERISTIC_NOT_EXIST = -(PREFIX_ERR_REQUEST + 2);
    /**
     * 请求descriptor不存在
     */
    public static final int ERR_REQUEST_DESCRIPTOR_NOT_EXIST = -(PREFIX_ERR_REQUEST + 3);
    /**
     * 请求服务不存在
     */
    public static final int ERR_REQUEST_SERVICE_NOT_EXIST = -(PREFIX_ERR_REQUEST + 4);
    /**
     * 请求失败，gatt状态异常
     */
    public static final int ERR_REQUEST_GATT_STATUS_FAILED = -(PREFIX_ERR_REQUEST + 5);
    /**
     * BluetoothGatt is null
     */
    public static final int ERR_REQUEST_GATT_IS_NULL = -(PREFIX_ERR_REQUEST + 6);
    /**
     * 请求超时
     */
    public static final int ERR_REQUEST_TIMEOUT = -(PREFIX_ERR_REQUEST + 7);
    /**
     * connection was disconnected
     */
    public static final int ERR_REQUEST_CONNECTION_DISCONNECTED = -(PREFIX_ERR_REQUEST + 8);
    /**
     * BluetoothGatt connection is released
     */
    public static final int ERR_REQUEST_CONNECTION_RELEASED = -(PREFIX_ERR_REQUEST + 9);

    /**
     * 搜索设备错误
     */
    public static final int ERR_SCAN_FAILED = -1001;
    /**
     * 连接超时
     */
    public static final int ERR_CONN_TIMEOUT = -1100;

    // BLE Initialization
    /**
     * Bluetooth adapter is not enabled
     */
    public static final int ERR_BLUETOOTH_ADAPTER_DISABLED = -(PREFIX_ERR_BLE_INIT + 1);

    // 连接超时
    /**
     * 连接超时，未发现设备
     */
    public static final int ERR_CONN_TIMEOUT_CANNOT_DISCOVER_DEVICE = -(PREFIX_ERR_CONN_TIMEOUT + 1);
    /**
     * 连接超时，无法连接
     */
    public static final int ERR_CONN_TIMEOUT_CANNOT_CONNECT = -(PREFIX_ERR_CONN_TIMEOUT + 2);
    /**
     * 连接超时，未发现服务
     */
    public static final int ERR_CONN_TIMEOUT_CANNOT_DISCOVER_SERVICES = -(PREFIX_ERR_CONN_TIMEOUT + 3);

    // connect
    /**
     * 连接超过最大重连次数
     */
    public static final int ERR_CONN_MAXIMUM_RECONNECTION = -(PREFIX_ERR_CONN + 1);
    /**
     * 连接类型不支持
     */
    public static final int ERR_CONN_CONNECTION_IS_UNSUPPORTED = -(PREFIX_ERR_CONN + 2);
    /**
     * 该设备不存在
     */
    public static final int ERR_CONN_NO_DEVICE = -(PREFIX_ERR_CONN + 3);

    // 连接GATT失败
    /**
     * L2C failure
     */
    public static final int ERR_GATT_CONN_L2C_FAILURE = -(PREFIX_ERR_GATT_CONN + 1);
    /**
     * 连接超时
     */
    public static final int ERR_GATT_CONN_TIMEOUT = -(PREFIX_ERR_GATT_CONN + 8);
    /**
     * 连接被对方终止
     */
    public static final int ERR_GATT_CONN_TERMINATE_PEER_USER=-(PREFIX_ERR_GATT_CONN + 19);
    /**
     * 本地主机终止连接
     */
    public static final int ERR_GATT_CONN_TERMINATE_LOCAL_HOST=-(PREFIX_ERR_GATT_CONN + 22);
    /**
     * 连接错误统一码GATT_ERROR (0x0085）
     */
    public static final int ERR_GATT_ERROR=-(PREFIX_ERR_GATT_CONN + 133);
    /**
     * LMP超时
     */
    public static final int ERR_GATT_CONN_LMP_TIMEOUT=-(PREFIX_ERR_GATT_CONN + 34);
    /**
     * 建立连接失败
     */
    public static final int ERR_GATT_CONN_FAIL_ESTABLISH=-(PREFIX_ERR_GATT_CONN + 62);
    /**
     * 连接取消
     */
    public static final int ERR_GATT_CONN_CANCEL=-(PREFIX_ERR_GATT_CONN + 256);

    // internal GATT status 3000+
    /**
     * Invalid handle
     */
    public static final int ERR_GATT_INVALID_HANDLE = -(PREFIX_ERR_GATT + 1);
    /**
     * Read not permitted
     */
    public static final int ERR_GATT_READ_NOT_PERMIT = -(PREFIX_ERR_GATT + 2);
    /**
     * Write not permitted
     */
    public static final int ERR_GATT_WRITE_NOT_PERMIT = -(PREFIX_ERR_GATT + 3);
    /**
     * Invalid PDU
     */
    public static final int ERR_GATT_INVALID_PDU = -(PREFIX_ERR_GATT + 4);
    /**
     * Insufficient authentication
     */
    public static final int ERR_GATT_INSUF_AUTHENTICATION = -(PREFIX_ERR_GATT + 5);
    /**
     * Request not supported
     */
    public static final int ERR_GATT_REQ_NOT_SUPPORTED = -(PREFIX_ERR_GATT + 6);
    /**
     * Invalid offset
     */
    public static final int ERR_GATT_INVALID_OFFSET = -(PREFIX_ERR_GATT + 7);
    /**
     * Insufficient authorization
     */
    public static final int ERR_GATT_INSUF_AUTHORIZATION = -(PREFIX_ERR_GATT + 8);
    /**
     * Prepare Write Queue full
     */
    public static final int ERR_GATT_PREPARE_Q_FULL = -(PREFIX_ERR_GATT + 9);
    /**
     * Not found
     */
    public static final int ERR_GATT_NOT_FOUND = -(PREFIX_ERR_GATT + 10);
    /**
     * Not long
     */
    public static final int ERR_GATT_NOT_LONG = -(PREFIX_ERR_GATT + 11);
    /**
     * Insufficient key size
     */
    public static final int ERR_GATT_INSUF_KEY_SIZE = -(PREFIX_ERR_GATT + 12);
    /**
     * Invalid attribute value length error code
     */
    public static final int ERR_GATT_INVALID_ATTR_LEN = -(PREFIX_ERR_GATT + 13);
    /**
     * Unlikely error
     */
    public static final int ERR_GATT_ERR_UNLIKELY = -(PREFIX_ERR_GATT + 14);
    /**
     * Insufficient encryption
     */
    public static final int ERR_GATT_INSUF_ENCRYPTION = -(PREFIX_ERR_GATT + 15);
    /**
     * Unsupported group type
     */
    public static final int ERR_GATT_UNSUPPORT_GRP_TYPE = -(PREFIX_ERR_GATT + 16);
    /**
     * Insufficient resource
     */
    public static final int ERR_GATT_INSUF_RESOURCE = -(PREFIX_ERR_GATT + 17);
    /**
     * Unaccept connection interval
     */
    public static final int ERR_GATT_UNACCEPT_CONN_INTERVAL = -(PREFIX_ERR_GATT + 59);
    /**
     * 控制器忙
     */
    public static final int ERR_GATT_CONTROLLER_BUSY = -(PREFIX_ERR_GATT + 58);
    /**
     * 数据库已满
     */
    public static final int ERR_GATT_DB_FULL = -(PREFIX_ERR_GATT + 131);
    /**
     * 忙碌
     */
    public static final int ERR_GATT_BUSY = -(PREFIX_ERR_GATT + 132);
    /**
     * 操作挂起
     */
    public static final int ERR_GATT_PENDING = -(PREFIX_ERR_GATT + 136);
    /**
     * 授权失败
     */
    public static final int ERR_GATT_AUTH_FAIL = -(PREFIX_ERR_GATT + 137);
    /**
     * 更多
     */
    public static final int ERR_GATT_MORE = -(PREFIX_ERR_GATT + 138);
    /**
     * 无效配置
     */
    public static final int ERR_GATT_INVALID_CFG = -(PREFIX_ERR_GATT + 139);
    /**
     * NO_RESOURCES (0x0080)
     */
    public static final int ERR_GATT_NO_RESOURCES = -(PREFIX_ERR_GATT + 128);
    /**
     * 内部错误
     */
    public static final int ERR_GATT_INTERNAL_ERROR = -(PREFIX_ERR_GATT + 129);
    /**
     * 状态错误
     */
    public static final int ERR_GATT_WRONG_STATE = -(PREFIX_ERR_GATT + 130);
    /**
     * 服务已启动
     */
    public static final int ERR_GATT_SERVICE_STARTED = -(PREFIX_ERR_GATT + 140);
    /**
     * 已加密但无MITM保护
     */
    public static final int ERR_GATT_ENCRYPTED_NO_MITM = -(PREFIX_ERR_GATT + 141);
    /**
     * 未加密
     */
    public static final int ERR_GATT_NOT_ENCRYPTED = -(PREFIX_ERR_GATT + 142);
    /**
     * 堵塞
     */
    public static final int ERR_GATT_CONGESTED = -(PREFIX_ERR_GATT + 143);
    /**
     * 命令已启动
     */
    public static final int ERR_GATT_CMD_STARTED = -(PREFIX_ERR_GATT + 134);
    /**
     * 非法参数
     */
    public static final int ERR_GATT_ILLEGAL_PARAMETER = -(PREFIX_ERR_GATT + 135);

    // 超过gatt 允许的最大连接个数
    public static final int ERR_TOO_MANY_OPEN_CONNECTIONS=-(PREFIX_ERR_GATT + 257);

    /**
     * Evaluates to -(3000 + 255) = -3255.
     */
    public static final int ERR_GATT_VALUE_OUT_OF_RANGE = -(PREFIX_ERR_GATT + 255);

    /**
     * Evaluates to -(3000 + 253) = -3253.
     */
    public static final int ERR_GATT_CCCD_CFG_ERROR = -(PREFIX_ERR_GATT + 253);

    /**
     * Evaluates to -(3000 + 254) = -3254.
     */
    public static final int ERR_GATT_PROCEDURE_IN_PROGRESS = -(PREFIX_ERR_GATT + 254);

    // 更新文件错误
    /**
     * 更新文件路径为空
     */
    public static final int ERR_DFU_FILE_PATH_IS_NULL = -(PREFIX_ERR_DFU + 1);
    /**
     * 更新文件无效
     */
    public static final int ERR_DFU_FILE_INVALID = -(PREFIX_ERR_DFU + 2);
    /**
     * 更新文件打开错误文件无法打开
     */
    public static final int ERR_DFU_FILE_OPEN_FAIL = -(PREFIX_ERR_DFU + 3);
    /**
     * 更新文件大小过小
     */
    public static final int ERR_DFU_FILE_SIZE_INVALID = -(PREFIX_ERR_DFU + 4);
    /**
     * 更新文件不支持
     */
    public static final int ERR_DFU_FILE_NO_SUPPORT = -(PREFIX_ERR_DFU + 5);
    /**
     * 更新CRC校验失败
     */
    public static final int ERR_DFU_FILE_CRC_ERROR = -(PREFIX_ERR_DFU + 6);
    /**
     * 更新过程读写错误
     */
    public static final int ERR_DFU_FILE_IO_EXCEPTION = -(PREFIX_ERR_DFU + 8);

    // DFU更新文件错误
    /**
     * 更新文件没有找到更新信息
     */
    public static final int ERR_DFU_FILE_NO_FOUND_UPDATE_INFO = -(PREFIX_ERR_DFU + 7);
    /**
     * 更新文件编号无效
     */
    public static final int ERR_DFU_FILE_NUMBER_INVALID = -(PREFIX_ERR_DFU + 10);
    /**
     * 更新文件项目不匹配
     */
    public static final int ERR_DFU_FILE_PRODUCT_CODE_NO_MATCH = -(PREFIX_ERR_DFU + 9);
    /**
     * 更新文件CPU类型不支持
     */
    public static final int ERR_DFU_FILE_NO_SUPPORT_CPU = -(PREFIX_ERR_DFU + 11);
    /**
     * 没有找到Nordic升级文件
     */
    public static final int ERR_DFU_FILE_NO_FOUND_NORDIC = -(PREFIX_ERR_DFU + 12);

    // 升级过程错误
    /**
     * 升级失败
     */
    public static final int ERR_DFU_UPDATE_FAIL = -(PREFIX_ERR_DFU + 50);
    /**
     * 下发升级命令返回失败
     */
    public static final int ERR_DFU_SEND_CMD_RECEIVE_ERROR = -(PREFIX_ERR_DFU + 102);
    /**
     * 升级块失败
     */
    public static final int ERR_DFU_UPDATE_NEXT_BLOCK_FAIL = -(PREFIX_ERR_DFU + 103);
    /**
     * 设备断开连接
     */
    public static final int ERR_DFU_DEVICE_DISCONNECTED = -(PREFIX_ERR_DFU + 51);

    // 设置升级模式错误
    /**
     * 设备无法正常发送命令
     */
    public static final int ERR_DFU_CMD_CHECK_NORMAL_FAIL = -(PREFIX_ERR_DFU + 100);
    /**
     * 设备不支持EFPV2
     */
    public static final int ERR_DFU_DEVICE_NO_SUPPORT_EFPV2 = -(PREFIX_ERR_DFU + 101);

    // 请求设置BLE Side DFU模式失败
    public static final int ERR_DFU_CMD_BLE_OTA_REQUEST_FAIL = -(PREFIX_ERR_DFU + 150);
    // 查找DFU设备超时
    public static final int ERR_DFU_FIND_BLE_DFU_DEVICE_TIMEOUT = -(PREFIX_ERR_DFU + 151);

    /**
     * 解析内部码(转为字符串展示)
     *
     * @param internalErrorCode 内部错误代码
     * @return String
     */
    public static String parse(int internalErrorCode) {
        // This initial value is never returned, because every branch below, including default,
        // assigns msg. The method therefore never returns an empty or null string.
        String msg = "";
        // Every case label is a compile-time constant, and Java requires them to be distinct.
        // Adding a case whose value equals an existing label fails to compile, while two constants
        // that share a value but have no case compile silently.
        switch (internalErrorCode) {
            // DFU
            case ERR_DFU_FILE_PATH_IS_NULL:
                // Matches -5401. The text speaks of a missing file even though the constant is
                // about an empty path.
                msg = "update file not exist";
                break;
            // Matches -5403. ERR_DFU_FILE_INVALID (-5402) has no case of its own and reaches the
            // default branch.
            case ERR_DFU_FILE_OPEN_FAIL:
                msg = "update file open fail";
                break;
            // Matches -5404.
            case ERR_DFU_FILE_SIZE_INVALID:
                msg = "update file length is not enough";
                break;
            // Matches -5405.
            case ERR_DFU_FILE_NO_SUPPORT:
                msg = "update file no support";
                break;
            // Matches -5406.
            case ERR_DFU_FILE_CRC_ERROR:
                msg = "update file crc check fail!";
                break;
            // Matches -5407. ERR_DFU_FILE_IO_EXCEPTION (-5408) is not listed and so yields
            // "[-5408]".
            case ERR_DFU_FILE_NO_FOUND_UPDATE_INFO:
                msg = "can't find upgrade information";
                break;
            // Matches -5409.
            case ERR_DFU_FILE_PRODUCT_CODE_NO_MATCH:
                msg = "update file product code no match";
                break;
            // Matches -5412. ERR_DFU_FILE_NUMBER_INVALID (-5410) and ERR_DFU_FILE_NO_SUPPORT_CPU
            // (-5411) are not listed and fall to default.
            case ERR_DFU_FILE_NO_FOUND_NORDIC:
                msg = "can't find Nordic upgrade file";
                break;
            // Matches -5451.
            case ERR_DFU_DEVICE_DISCONNECTED:
                msg = "device is disconnected";
                break;
            // Matches -5450.
            case ERR_DFU_UPDATE_FAIL:
                msg = "update fail";
                break;
            // Matches -5502.
            case ERR_DFU_SEND_CMD_RECEIVE_ERROR:
                msg = "send update cmd return error";
                break;
            // Matches -5503.
            case ERR_DFU_UPDATE_NEXT_BLOCK_FAIL:
                msg = "update next block fail";
                break;
            // Matches -5550.
            case ERR_DFU_CMD_BLE_OTA_REQUEST_FAIL:
                msg = "set dfu mode cmd request failed!";
                break;
            // Matches -5551.
            case ERR_DFU_FIND_BLE_DFU_DEVICE_TIMEOUT:
                msg = "find dfu device timeout!";
                break;
            // Matches -5501.
            case ERR_DFU_DEVICE_NO_SUPPORT_EFPV2:
                msg = "device no support efpv2";
                break;
            // Matches -5500, the last update code handled; the update cases return prose text.
            case ERR_DFU_CMD_CHECK_NORMAL_FAIL:
                msg = "device can't normal send cmd";
                break;
            // connect
            case ERR_GATT_CONN_TIMEOUT:
                // From here on, the message is the constant's own name rather than a sentence.
                msg = "ERR_GATT_CONN_TIMEOUT";
                break;

            // 连接超时
            case ERR_CONN_TIMEOUT_CANNOT_DISCOVER_DEVICE:
                msg = "ERR_CONN_TIMEOUT_CANNOT_DISCOVER_DEVICE";
                break;
            // Matches -4102.
            case ERR_CONN_TIMEOUT_CANNOT_CONNECT:
                msg = "ERR_CONN_TIMEOUT_CANNOT_CONNECT";
                break;
            // Matches -4103. The flat ERR_CONN_TIMEOUT (-1100) has no case and renders as
            // "[-1100]".
            case ERR_CONN_TIMEOUT_CANNOT_DISCOVER_SERVICES:
                msg = "ERR_CONN_TIMEOUT_CANNOT_DISCOVER_SERVICES";
                break;


            // request
            case ERR_REQUEST_FAILED:
                msg = "ERR_REQUEST_FAILED";
                break;
            // Matches -4002.
            case ERR_REQUEST_CHARACTERISTIC_NOT_EXIST:
                msg = "ERR_REQUEST_CHARACTERISTIC_NOT_EXIST";
                break;
            // Matches -4003.
            case ERR_REQUEST_DESCRIPTOR_NOT_EXIST:
                msg = "ERR_REQUEST_DESCRIPTOR_NOT_EXIST";
                break;
            // Matches -4004.
            case ERR_REQUEST_SERVICE_NOT_EXIST:
                msg = "ERR_REQUEST_SERVICE_NOT_EXIST";
                break;
            // Matches -4005.
            case ERR_REQUEST_GATT_STATUS_FAILED:
                msg = "ERR_REQUEST_GATT_STATUS_FAILED";
                break;
            // Matches -4006.
            case ERR_REQUEST_GATT_IS_NULL:
                msg = "ERR_REQUEST_GATT_IS_NULL";
                break;
            // Matches -4007. ERR_REQUEST_CONNECTION_DISCONNECTED (-4008) and
            // ERR_REQUEST_CONNECTION_RELEASED (-4009) have no case.
            case ERR_REQUEST_TIMEOUT:
                msg = "ERR_REQUEST_TIMEOUT";
                break;
            default:
                // Any other code, including RET_OK and every command, scan and low literal code,
                // is wrapped in brackets. For example, -3001 yields "[-3001]" and 0 yields "[0]".
                msg = "[" + internalErrorCode + "]";
                break;
        }
        // Returns the text picked above.
        return msg;
    }
}
