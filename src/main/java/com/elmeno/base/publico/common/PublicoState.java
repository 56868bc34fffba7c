/*
 * Integer codes shared across the app for selection type, load results, list query and load kinds,
 * IP address mode, edit mode and time type. Groups reuse the same numbers (NO_NETWORK,
 * LOAD_SUCCESS, LIST_QUERY_STATE_IDLE and SELECT_TYPE_ALL are all 0), so a value only means
 * something next to the group it was read from. The annotation types SelectType, EditMode and
 * TimeType have no members, targets or retention, so they group names for the reader but the
 * compiler checks nothing with them.
 */
package com.elmeno.base.publico.common;

/**
 * 存放所有状态值的静态类
 *
 */
public class PublicoState {

    /**
     * 选择类型
     */
    public @interface SelectType {
    }

    /**
     * 选择类型  全部
     */
    public static final int SELECT_TYPE_ALL = 0;

    /**
     * 选择类型  单选
     */
    public static final int SELECT_TYPE_SINGLE = 2;

    /**
     * 选择类型  多选框选择
     */
    public static final int SELECT_TYPE_CHECKED = 1;

    /**
     * 网络状态
     */
    public static final int NO_NETWORK = 0;

    /**
     * 加载成功
     */
    public static final int LOAD_SUCCESS = 0;

    /**
     * 加载失败
     */
    public static final int LOAD_FAIL = -1;

    /**
     * 空闲
     */
    public static final int LIST_QUERY_STATE_IDLE = 0;

    /**
     * 下拉刷新
     */
    public static final int LIST_QUERY_STATE_REFRESH = 1;

    /**
     * 上拉加载
     */
    public static final int LIST_QUERY_STATE_LOAD_MORE = 2;

    /**
     * 列表刷新
     */
    public static final int LIST_LOAD_TYPE_REFRESH = 1;

    /**
     * 加载更多
     */
    public static final int LIST_LOAD_TYPE_LOAD_MORE = 2;

    /**
     * 只需要重新加载,不需要清空缓存列表
     */
    public static final int LIST_LOAD_TYPE_ONLY_RELOAD = 3;

    /**
     * 获取设备IP地址模式,0,设备不属于支持IPv4 IPv6
     * 1, 支持IPv4 IPv6,但是只访问https的地址
     * 2, 全部支持
     */
    public static final int IP_ADD_MODE_NO_SUPPORT = 0;
    /**
     * Modes 1 and 2 follow the meanings in the comment above; mode 0 is the only value that means
     * no IPv4 or IPv6 support.
     */
    public static final int IP_ADD_MODE_ONLY_HTTPS = 1;
    public static final int IP_ADD_MODE_ALL = 2;

    /**
     * 编辑页面的三个状态, 只读, 添加, 修改
     */
    public @interface EditMode {
    }

    /**
     * The numbers do not follow the order in the comment above: add is 0, read-only is 1 and
     * modify is 2, so compare against these names rather than relying on position.
     */
    public static final int EDIT_MODE_ADD = 0;
    public static final int EDIT_MODE_READ_ONLY = 1;
    public static final int EDIT_MODE_MODIFY = 2;

    /**
     * 开始时间
     */
    public static final int TIME_TYPE_BEGIN = 0;

    /**
     * 结束时间
     */
    public static final int TIME_TYPE_END = 1;

    /**
     * 时间类型
     */
    public @interface TimeType {
    }
}
