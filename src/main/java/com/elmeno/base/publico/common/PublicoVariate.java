/*
 * App-wide mutable state kept in static fields: fragment tags, navigation flags, screen and
 * play-window sizes, login status and storage paths. The screen size getters fill themselves from
 * ScreenUtil and the App instance whenever the cached value is not positive, while the play-window
 * size stays -1 until a setter runs. The path, tag and calendar getters swap a stored null for ""
 * so callers never receive null. isPadMode stays false until init() copies it from SpUtil, and the
 * scan flag clears itself each time it is read.
 */
package com.elmeno.base.publico.common;

import com.elmeno.base.publico.util.SpUtil;
import com.elmeno.common.base.App;
import com.taltalia.qvlib.util.ScreenUtil;

/**
 * 存放所有变量的静态类
 *
 */
public class PublicoVariate {
    /**
     * Every tag starts as the placeholder "tag_null" until the owning screen assigns its real tag.
     */
    public static String fragmentTagAlbum = "tag_null";
    public static String fragmentTagPreview = "tag_null";
    public static String fragmentTagPlayback = "tag_null";
    public static String fragmentTagShareList = "tag_null";
    public static String fragmentTagAlarmList = "tag_null";
    public static String fragmentTagDeviceList = "tag_null";
    public static String fragmentTagConfig = "tag_null";

    /**
     * 是否是首次进入预览模块
     */
    public static boolean isFirstLoadPreview = false;

    public static boolean isInStart = true;
    /** 是否是从预览或回放fragment跳转到了SearchDeviceFragment*/
    public static boolean isInPreviewOrPlaybackModule = false;
    /** 是否是从首页帮助界面跳转到了SearchDeviceFragment*/
    public static boolean isFromHelpFrag = false;
    public static boolean isPadMode = false;
    /**
     * -1 means no size has been set yet, and the getter returns it unchanged. volatile makes a
     * width written on one thread visible to reads on another.
     */
    private static volatile int playWindowWidth = -1; // 动态变化的预览窗口宽

    private static volatile int playWindowHeight = -1; // 动态变化的预览窗口高

    /** 是否是从报警或者列表跳转到预览的 */
    public static boolean isFromAlarmOrDeviceFrg = false;
    public static boolean isPlaybackJumpPreview = false;
    /** 报警信息上次刷新的时间 存放在静态变量中，可以在app启动期间保持 */
    public static long alarmInfoLastRefreshTime = 0;
    /** 认证模式 */
    public static Integer authMode = null;

    /**
     * Read and written only through isLoginSuccess and setIsLoginSuccess, and volatile for the
     * same cross-thread visibility.
     */
    private static volatile boolean loginStatus = false;

    private static String albumPath = "";// 相册文件的本地目录
    private static String videoPath = "";// 视频文件的本地目录
    public static String presetPath;// 预置点模块的目录

    public static boolean isPreviewJumpPlayback = false; // 判断从预览跳转到回放

    /**
     * -1 is the unset marker, but the getters treat any value of 0 or less as unset.
     */
    private static int SCREEN_WIDTH = -1;
    private static int SCREEN_HEIGHT = -1;
    public static boolean isPcNeedStop;
    public static int VIRTUAL_NAVIGATION_BAR_STATE = 0;// 1有导航栏 0无导航栏 2未知
    public static String remoteVideoDownloadCachePath;// 远程下载保存录像等的路径
    public static boolean IS_OPEN_SDK_LOG = false;// 是否开启sdk日志文件打印

    public static boolean isLoginSuccess() {
        return loginStatus;
    }

    public static void setIsLoginSuccess(boolean isSuccess) {
        loginStatus = isSuccess;
    }

    public static int getScreenWidth() {
        // A stored value of 0 or less is replaced on the next read, so setScreenWidth(0) followed
        // by getScreenWidth() returns the width measured by ScreenUtil, not 0.
        if (SCREEN_WIDTH <= 0) {
            SCREEN_WIDTH = ScreenUtil.getScreenWidth(App.getInstance());
        }
        return SCREEN_WIDTH;
    }

    public static void setScreenWidth(int screenWidth) {
        PublicoVariate.SCREEN_WIDTH = screenWidth;
    }

    public static int getScreenHeight() {
        if (SCREEN_HEIGHT <= 0) {
            SCREEN_HEIGHT = ScreenUtil.getScreenHeight(App.getInstance());
        }
        return SCREEN_HEIGHT;
    }

    public static void setScreenHeight(int screenHeight) {
        PublicoVariate.SCREEN_HEIGHT = screenHeight;
    }

    public static int getPlayWindowWidth() {
        return playWindowWidth;
    }

    public static void setPlayWindowWidth(int playWindowWidth) {
        PublicoVariate.playWindowWidth = playWindowWidth;
    }

    public static int getPlayWindowHeight() {
        return playWindowHeight;
    }

    public static void setPlayWindowHeight(int playWindowHeight) {
        PublicoVariate.playWindowHeight = playWindowHeight;
    }


    public static String getAlbumPath() {
        // setAlbumPath(null) is allowed. The null is replaced by "" here and stored, so later
        // reads skip this branch.
        if (albumPath == null) {
            albumPath = "";
        }
        return albumPath;
    }

    public static void setAlbumPath(String aAlbumPath) {
        albumPath = aAlbumPath;
    }

    public static String getVideoPath() {
        if (videoPath == null) {
            videoPath = "";
        }
        return videoPath;
    }

    public static void setVideoPath(String aVideoPath) {
        videoPath = aVideoPath;
    }

    public static String getPresetPath() {
        if (presetPath == null) {
            presetPath = "";
        }
        return presetPath;
    }

    public static void setPresetPath(String aPresetPath) {
        presetPath = aPresetPath;
    }

    /**
     * Has to run before isPadMode is read, or the field keeps its default of false.
     */
    public static void init() {
        isPadMode = SpUtil.getInstance().isPadMode();
    }

    /**
     * 当前fragment的tag
     */
    private static volatile String currentFragmentTag;

    public static String getCurrentFragmentTag() {
        if (currentFragmentTag == null) {
            currentFragmentTag = "";
        }

        return currentFragmentTag;
    }

    public static void setCurrentFragmentTag(String aCurrentFragmentTag) {
        currentFragmentTag = aCurrentFragmentTag;
    }

    /**
     * 是否需要跳转到扫码的标志位, 读取后自动复位
     */
    private static volatile boolean isNeedJumpToScan = false;


    public static boolean getIsNeedJumpToScan() {
        // Returns the stored value, then clears it, so the first call after
        // setIsNeedJumpToScan(true) gives true and every later call gives false until it is set
        // again.
        boolean result = isNeedJumpToScan;
        isNeedJumpToScan = false;
        return result;
    }

    public static void setIsNeedJumpToScan(boolean aIsNeedJumpToScan) {
        isNeedJumpToScan = aIsNeedJumpToScan;
    }

    /**
     * 相册选择视频列表，之前选择过的日历
     */
    private static volatile String chooseCalendarStr = "";

    public static String getChooseCalendarStr() {
        if (chooseCalendarStr == null) {
            chooseCalendarStr = "";
        }

        return chooseCalendarStr;
    }

    public static void setChooseCalendarStr(String aChooseCalendarStr) {
        chooseCalendarStr = aChooseCalendarStr;
    }

}
