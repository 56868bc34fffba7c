// Stand-in for the crash-log collector library com.cysavo.cn.clog (not served by any registry):
// an uncaught-exception handler that writes each crash with device info into a file in the
// directory given to init, then hands the crash on to the handler it replaced.
package com.cysavo.cn.clog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CollectLog implements Thread.UncaughtExceptionHandler {
    private static final CollectLog INSTANCE = new CollectLog();

    private Context context;
    private String dir;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CollectLog() {
    }

    public static CollectLog getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String dir) {
        this.context = context.getApplicationContext();
        this.dir = dir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            writeCrash(thread, throwable);
        } catch (Exception ignored) {
            // The crash itself must still reach the previous handler.
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeCrash(Thread thread, Throwable throwable) throws Exception {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        Date now = new Date();
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, name)))) {
            out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            out.println("app: " + context.getPackageName() + " " + info.versionName);
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
            out.println("android: " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")");
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        }
    }
}
