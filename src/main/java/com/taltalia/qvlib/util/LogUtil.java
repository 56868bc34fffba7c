/*
 * Sends log lines either to XLog or to android.util.Log, chosen by a static flag that callers set
 * once XLog is ready, and drops all output while the static debug switch is off. Each level has a
 * one-argument form that builds its tag from the calling stack frame and a two-argument form that
 * uses the given tag. trace dumps the current call stack at info level, and printStackTrace dumps
 * a throwable's frames at error level, both through the same routing.
 */
package com.taltalia.qvlib.util;

import android.util.Log;

import com.elvishew.xlog.XLog;

import java.util.Locale;

public class LogUtil {
    /**
     * On by default; LogSwitch(false) makes every logging method return at once.
     */
    private static boolean debugMode = true;
    /**
     * XLog receives a single string, so the tag is prefixed as "tag: content"; android Log gets
     * the tag separately.
     */
    private static boolean isXLogInit = false;

    private LogUtil(){}

    public static void trace() {
        trace("");
    }

    public static void trace(String tag) {
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();

        // The first four stack elements are skipped; each remaining frame, down to the thread's
        // root, becomes its own info line tagged "Qv_trace " plus the tag, which is "Qv_trace "
        // with a trailing space for trace().
        for (int i = 0; i < traces.length; i++) {
            if (i < 4) {
                continue;
            }
            String fullClassName = traces[i].getClassName();
            String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
            String methodName = traces[i].getMethodName();
            int lineNumber = traces[i].getLineNumber();
            String headString = fullClassName + ":" + methodName + "(" + className + ".java" + ":" + lineNumber + ")";
            i("Qv_trace " + tag, headString);
        }
    }

    private static String generateTag(StackTraceElement caller) {
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String tag = String.format(Locale.ENGLISH, "%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
        return tag;
    }

    public static void d(String content) {
        if (!debugMode) {
            return;
        }
        // The tag comes from a fixed stack depth, so this must stay a direct call from the
        // one-argument logging method; adding a wrapper layer in between would name the wrong
        // frame.
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);

        if (isXLogInit) {
            XLog.d(tag + ": " + content);
        }else {
            Log.d(tag, content);
        }
    }

    public static void d(String tag, String content) {
        if (!debugMode) {
            return;
        }

        if (isXLogInit) {
            XLog.d(tag + ": " +content);
        }else {
            Log.d(tag, content);
        }
    }

    public static void e(String content) {
        if (!debugMode) {
            return;
        }
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);

        if (isXLogInit) {
            XLog.e(tag + ": " + content);
        }else {
            Log.e(tag, content);
        }
    }

    public static void e(String tag, String content) {
        if (!debugMode) {
            return;
        }
        if (isXLogInit) {
            XLog.e(tag + ": " + content);
        }else {
            Log.e(tag, content);
        }
    }

    public static void i(String content) {
        if (!debugMode) {
            return;
        }
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        if (isXLogInit) {
            XLog.i(tag + ": " + content);
        }else {
            Log.i(tag, content);
        }
    }

    public static void i(String tag, String content) {
        if (!debugMode) {
            return;
        }
        if (isXLogInit) {
            XLog.i(tag + ": " + content);
        }else {
            Log.i(tag, content);
        }
    }

    public static void v(String content) {
        if (!debugMode) {
            return;
        }
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        if (isXLogInit) {
            XLog.v(tag + ": " + content);
        }else {
            Log.v(tag, content);
        }
    }

    public static void v(String tag, String content) {
        if (!debugMode) {
            return;
        }
        if (isXLogInit) {
            XLog.v(tag + ": " + content);
        }else {
            Log.v(tag, content);
        }
    }

    public static void w(String content) {
        if (!debugMode) {
            return;
        }
        StackTraceElement caller = getCallerStackTraceElement();
        String tag = generateTag(caller);
        if (isXLogInit) {
            XLog.w(tag + ": " + content);
        }else {
            Log.w(tag, content);
        }
    }

    public static void w(String tag, String content) {
        if (!debugMode) {
            return;
        }
        if (isXLogInit) {
            XLog.w(tag + ": " + content);
        }else {
            Log.w(tag, content);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        if (!debugMode) return;
        if (isXLogInit) {
            XLog.e("Error" + ": " + throwable.toString());
        } else {
            Log.e("Error", throwable.toString());
        }
        // Each frame of the throwable is logged on its own line under "Error", after the line
        // holding its toString.
        StackTraceElement[] traces = throwable.getStackTrace();
        for (StackTraceElement traceElement : traces) {
            if (isXLogInit) {
                XLog.e("Error" + ": " +traceElement.toString());
            } else {
                Log.e("Error", traceElement.toString());
            }
        }
        // Print cause, if there is one.
        Throwable causeThrowable = throwable.getCause();
        // Only the direct cause is examined, and only its frames are logged, not its toString or
        // any deeper causes.
        if (causeThrowable != null) {
            final StackTraceElement[] causeTraceElements = causeThrowable.getStackTrace();
            for (StackTraceElement traceElement : causeTraceElements) {
                if (isXLogInit) {
                    XLog.e("Cause" + ": " +traceElement.toString());
                } else {
                    Log.e("Cause", traceElement.toString());
                }
            }
        }
    }

    /**
     * Index 4 is a fixed depth from this method's own frame, so the frame it returns depends on
     * exactly how many calls lie between the caller of interest and here.
     */
    public static StackTraceElement getCallerStackTraceElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * Set this to true only after XLog has been set up; until then output goes to android Log.
     */
    public static void setIsXLogInit(boolean isInit) {
        isXLogInit = isInit;
    }

    public static void LogSwitch(boolean b) {
        debugMode = b;
    }
}
