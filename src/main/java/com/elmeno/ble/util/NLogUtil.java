package com.elmeno.ble.util;

import com.blankj.utilcode.util.LogUtils;

/**
 * SDK log facade over {@link LogUtils}. Output goes to logcat and, when enabled through
 * {@link Config#setLog2FileSwitch(boolean)}, to a log file.
 */
public class NLogUtil {

    private static final Config CONFIG = new Config(LogUtils.getConfig());

    private NLogUtil() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * @return path of the log file being written today
     */
    public static String getCurrentLogFilePath() {
        return LogUtils.getCurrentLogFilePath();
    }

    public static void d(Object... contents) {
        LogUtils.d(contents);
    }

    public static void i(Object... contents) {
        LogUtils.i(contents);
    }

    public static void w(Object... contents) {
        LogUtils.w(contents);
    }

    public static void e(Object... contents) {
        LogUtils.e(contents);
    }

    public static void dTag(String tag, Object... contents) {
        LogUtils.dTag(tag, contents);
    }

    public static void iTag(String tag, Object... contents) {
        LogUtils.iTag(tag, contents);
    }

    public static void eTag(String tag, Object... contents) {
        LogUtils.eTag(tag, contents);
    }

    /**
     * Chainable log settings. LogUtils.Config cannot be subclassed, so this wraps it.
     */
    public static class Config {

        private final LogUtils.Config config;

        Config(LogUtils.Config config) {
            this.config = config;
            // Calls pass through NLogUtil: skip one frame so the log head names the real caller.
            this.config.setStackOffset(1);
        }

        public Config setGlobalTag(String tag) {
            config.setGlobalTag(tag);
            return this;
        }

        public Config setDir(String dir) {
            config.setDir(dir);
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            config.setFilePrefix(filePrefix);
            return this;
        }

        public Config setSaveDays(int saveDays) {
            config.setSaveDays(saveDays);
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            config.setLog2FileSwitch(log2FileSwitch);
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            config.setLogHeadSwitch(logHeadSwitch);
            return this;
        }

        public Config setFileFilter(int fileFilter) {
            config.setFileFilter(fileFilter);
            return this;
        }

        public String getProcessName() {
            return config.getProcessName();
        }

        public boolean isLog2FileSwitch() {
            return config.isLog2FileSwitch();
        }
    }
}
