/*
 * Holds one process-wide helper that, once given a context, derives log, config and update folders
 * under the app's external files directory. It points the shared NLogUtil configuration at the log
 * folder. Callers must run init before the path getters or sendLog, since those read fields that
 * stay null until then. The log setters change that shared configuration and return it for
 * chaining. sendLog hands the current log file to a share chooser, using a FileProvider content
 * URI on API 24 and above.
 */
package com.elmeno.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elmeno.ble.common.SdkConst;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NEquipmentUtil;
import com.elmeno.ble.util.NLogUtil;

import java.io.File;

/**
 * 日志及设备信息上报辅助类
 */
public class NlsReportHelper {

    /**
     * Used only for the Android Log call in sendTargetLog; other messages go through NLogUtil.
     */
    private static final String TAG = "NlsReportHelper";
    /**
     * Application context stored by init. It is null before init, and the FileProvider branch of
     * sendTargetLog dereferences it.
     */
    private Context mContext;
    /**
     * Set only after a non-null context passes the check, so a call with null context still leaves
     * a later call free to initialize.
     */
    private boolean isInit; // 标识是否初始化，防止init被调用多次。
    /**
     * Each path ends with a separator so file names can be appended directly. getOtaDirPath is the
     * only getter that turns the pre-init null into "".
     */
    private String logDirPath, configDirPath, otaDirPath;
    /**
     * Fetched once when the singleton is built. The setters below mutate this shared object, so
     * their changes apply to all NLogUtil logging.
     */
    private NLogUtil.Config config = NLogUtil.getConfig();

    private NlsReportHelper() {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        private static final NlsReportHelper INSTANCE = new NlsReportHelper();
    }

    /**
     * 获取实例
     *
     * @return {@link NlsReportHelper}
     */
    public static NlsReportHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化环境，在使用前必须第一调用该API。第二次调用会空执行。
     *
     * @param context 上下文
     */
    public void init(Context context) {
        if (context == null) {
            NLogUtil.e("NlsReportHelper init fail");
            return;
        }
        if (!isInit) {
            isInit = true;
            mContext = context.getApplicationContext();
            // The empty type argument asks for the root external files folder; the three subfolder
            // paths are built from it.
            String prefix = mContext.getExternalFilesDir("") + File.separator;
            logDirPath = prefix + "log" + File.separator;
            configDirPath = prefix + "config" + File.separator;
            otaDirPath = prefix + "ota" + File.separator;
            // 日志定制
            config.setGlobalTag("<NlsBleSdk>").setDir(logDirPath).
                    setFilePrefix("nls_" + config.getProcessName()).setSaveDays(7)
                    .setLog2FileSwitch(true);
        }
    }

    /**
     * 获取日志存放路径
     *
     * @return 日志存放路径
     */
    public String getLogDirPath() {
        return logDirPath;
    }

    /**
     * 获取配置文件存放路径
     *
     * @return 获取配置文件存放路径
     */
    public String getConfigDirPath() {
        return configDirPath;
    }

    /**
     * 获取OTA文件路径
     *
     * @return ota文件路径
     */
    public String getOtaDirPath() {
        return otaDirPath == null ? "" : otaDirPath;
    }
    //----------------------------------log-----------------------------------//

    /**
     * 设置是否保存Log信息至文件开关
     *
     * @param enable false: 不保存 true:保存
     */
    public NLogUtil.Config setSaveLogEnable(boolean enable) {
        config.setLog2FileSwitch(enable);
        // Writes the device summary after every toggle, using mContext. Before init that is null,
        // so the package line is skipped.
        logEquipmentInfo(mContext);
        return config;
    }

    /**
     * 设置是否展示日志头部信息
     *
     * @param switchHead true:展示头部信息 false:不展示
     */
    public NLogUtil.Config setLogHeadSwitch(boolean switchHead) {
        config.setLogHeadSwitch(switchHead);
        return config;
    }

    /**
     * 设置文件过滤器，将会有选择地保存在文件中。
     *
     * @param fileFilter 日志级别过滤值
     */
    public NLogUtil.Config setFileFilter(int fileFilter) {
        config.setFileFilter(fileFilter);
        return config;
    }

    /**
     * 获取是否打开保存Log到文件开关
     *
     * @return true:是 false:否
     */
    public boolean isSaveLogEnable() {
        // Reads the shared switch, which init sets to true.
        return config.isLog2FileSwitch();
    }

    /**
     * 发送日志
     *
     * @param activity {@link Activity}
     */
    public void sendLog(Activity activity) {
        // Relies on NLogUtil for the path of the file being written now.
        sendTargetLog(activity, NLogUtil.getCurrentLogFilePath());
    }

    /**
     * 发送日志
     *
     * @param activity  Activity
     * @param targetLog 待发送日志的路径
     */
    private void sendTargetLog(Activity activity, String targetLog) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        String subject = "Elmeno-ble-sdk log";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // 高版本兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(targetLog);
            if (!file.exists()) {
                Log.e(TAG, "file not found");
                return;
            }
            // Lets the app chosen in the chooser read the content URI without holding storage
            // permission itself.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".file_provider", so the app must declare a
            // FileProvider with exactly that authority.
            Uri logUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".file_provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, logUri);
        } else {
            Uri logUri = Uri.parse("file://" + targetLog);
            intent.putExtra(Intent.EXTRA_STREAM, logUri);
        }
        // The request code 0 is what the activity will see in onActivityResult.
        activity.startActivityForResult((Intent.createChooser(intent, "Please select an app to send log")), 0);
    }

    /**
     * 将设备及SDK信息输出到日志
     *
     * @param context 上下文
     */
    public void logEquipmentInfo(Context context) {
        NLogUtil.d("手机厂商：" + NEquipmentUtil.getDeviceBrand());
        NLogUtil.d("手机型号：" + NEquipmentUtil.getSystemModel());
        NLogUtil.d("手机当前系统语言：" + NEquipmentUtil.getSystemLanguage());
        NLogUtil.d("Android系统版本号：" + NEquipmentUtil.getSystemVersion());
        NLogUtil.d("Android系统API Level：" + NEquipmentUtil.getSystemVersionCode());
        NLogUtil.d("手机设备名：" + NEquipmentUtil.getSystemDevice());
        NLogUtil.d("主板名：" + NEquipmentUtil.getDeviceBoand());
        NLogUtil.d("手机厂商名：" + NEquipmentUtil.getDeviceManufacturer());
        if (context != null) {
            NLogUtil.d("App package = " + context.getPackageName());
        }
        // The version code is the literal 10, while the version name comes from SdkConst.
        NLogUtil.d("Sdk versionCode = 10, versionName = " + SdkConst.getSdkVersionName());
        NLogUtil.d("OldSdkVersion：" + StrUtil.getSDKVersion());
    }

    /**
     * 发送所有log（当前为空实现）
     *
     * @param activity Activity
     */
    public void sendAllLog(Activity activity) {
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
            }
        });


    }
}
