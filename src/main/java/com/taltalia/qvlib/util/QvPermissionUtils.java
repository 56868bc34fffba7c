/*
 * Wraps two runtime-permission libraries behind one callback interface, RequestPermission, with
 * entry points for camera, storage, audio, location and SMS. Most requests go through
 * AndPermission, which runs the shared RuntimeRationale singleton before asking and splits denial
 * into ordinary and never-ask-again; recordAudio goes through RxPermissions instead. Dialog texts
 * come from five string resource ids stored by init, and the rationale and settings dialogs stay
 * silent until all five are nonzero, so init must run first. SimpleRequestPermission and the
 * CheckCallBack overloads send every failure to showSettingDialog, whose confirm button opens the
 * app's permission settings.
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QvPermissionUtils {
    /**
     * Resource ids set by init; zero means not configured, and checkId refuses every dialog while
     * any of the five is still zero.
     */
    private static int idPermissionTitle = 0;
    private static int idPermissionMessage = 0;
    private static int idPermissionResume = 0;
    private static int idPermissionCancel = 0;
    private static int idPermissionSetting = 0;
    /**
     * The settings dialog currently on screen, reset to null on dismiss so showSettingDialog keeps
     * at most one open at a time.
     */
    private static AlertDialog alertDialogSetting;
    /**
     * Lowercased once at class load so setPermission can match the manufacturer regardless of
     * case.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER.toLowerCase();

    /**
     * Must be called before any dialog can appear, with string resource ids for title, message,
     * continue button, cancel button and settings button.
     */
    public static void init(int idPermissionTitle, int idPermissionMessage, int idPermissionResume, int idPermissionCancel, int idPermissionSetting) {
        QvPermissionUtils.idPermissionTitle = idPermissionTitle;
        QvPermissionUtils.idPermissionMessage = idPermissionMessage;
        QvPermissionUtils.idPermissionResume = idPermissionResume;
        QvPermissionUtils.idPermissionCancel = idPermissionCancel;
        QvPermissionUtils.idPermissionSetting = idPermissionSetting;
    }

    private QvPermissionUtils() {
        throw new IllegalStateException("you can't instantiate AndPermissionUtils!");
    }

    public static void launchCamera(Context context, RequestPermission requestPermission) {
        requestPermission(context, requestPermission, Permission.Group.CAMERA);
    }

    /**
     * The CheckCallBack overloads only surface success; denial of either kind falls through to
     * SimpleRequestPermission, which shows the settings dialog.
     */
    public static void launchCamera(Context context, CheckCallBack callback) {
        launchCamera(context, new SimpleRequestPermission(context) {
            @Override
            public void onRequestPermissionSuccess() {
                callback.onRequestSuccess();
            }
        });
    }

    public static void externalStorage(Context context, RequestPermission requestPermission) {
        // From Android Q on, success is reported at once without asking, so the callback fires
        // synchronously on the caller's thread.
        if (QvSystemUtil.IsAndroidQ()) {
            requestPermission.onRequestPermissionSuccess();
        } else {
            requestPermission(context, requestPermission, Permission.Group.STORAGE);
        }
    }

    public static void externalStorage(Context context, CheckCallBack callback) {
        externalStorage(context, new SimpleRequestPermission(context) {
            @Override
            public void onRequestPermissionSuccess() {
                callback.onRequestSuccess();
            }
        });
    }

    public static void recordAudio(Activity activity, RequestPermission requestPermission) {
        // Goes through RxPermissions, built from the Activity, instead of AndPermission, so no
        // rationale dialog is involved on this path.
        requestPermission(requestPermission, new RxPermissions(activity), "android.permission.RECORD_AUDIO");
    }

    public static void recordAudio(Activity activity, CheckCallBack callback) {
        recordAudio(activity, new SimpleRequestPermission(activity) {
            @Override
            public void onRequestPermissionSuccess() {
                callback.onRequestSuccess();
            }
        });
    }

    public static void recordAudioCompatible(Activity activity, RequestPermission requestPermission) {
        // Same permission as recordAudio, but through the AndPermission path with the shared
        // rationale dialog and its never-ask-again check.
        requestPermission(activity, requestPermission, "android.permission.RECORD_AUDIO");
    }

    public static void recordAudioCompatible(Activity activity, CheckCallBack callback) {
        recordAudioCompatible(activity, new SimpleRequestPermission(activity) {
            @Override
            public void onRequestPermissionSuccess() {
                callback.onRequestSuccess();
            }
        });
    }

    public static void location(Context context, RequestPermission requestPermission) {
        requestPermission(context, requestPermission, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
    }

    public static void location(Context context, CheckCallBack callback) {
        location(context, new SimpleRequestPermission(context) {
            @Override
            public void onRequestPermissionSuccess() {
                callback.onRequestSuccess();
            }
        });
    }

    public static void sendSms(Context context, RequestPermission requestPermission) {
        requestPermission(context, requestPermission, "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS");
    }

    public static void sendSms(Context context, CheckCallBack callback) {
        sendSms(context, new SimpleRequestPermission(context) {
            @Override
            public void onRequestPermissionSuccess() {
                callback.onRequestSuccess();
            }
        });
    }

    public static void requestPermission(Context context, RequestPermission requestPermission, String... permissions) {
        // A null context or an empty permission list returns without calling any callback, so the
        // caller never hears back.
        if (context == null || permissions == null || permissions.length == 0) {
            return;
        }
        LogUtil.i("start requestPermission");
        AndPermission.with(context).runtime().permission(permissions).rationale(RuntimeRationale.getInstance()).onGranted(data -> {
            LogUtil.i("onRequestPermissionSuccess");
            requestPermission.onRequestPermissionSuccess();
        }).onDenied(permissions1 -> {
            // AndPermission decides from the denied list whether the user chose never ask again;
            // only then is the caller told that asking again will not bring up the system prompt.
            if (AndPermission.hasAlwaysDeniedPermission(context, permissions1)) {
                LogUtil.i("onRequestPermissionFailureWithNeverAskAgain");
                requestPermission.onRequestPermissionFailureWithNeverAskAgain(permissions1);
            } else {
                LogUtil.i("onRequestPermissionFailure");
                requestPermission.onRequestPermissionFailure(permissions1);
            }
        }).start();
    }

    /**
     * Takes whole permission groups such as the Permission.Group arrays and behaves like the
     * String overload, except that it writes no log lines.
     */
    public static void requestPermission(Context context, RequestPermission requestPermission, String[]... permissions) {
        if (context == null || permissions == null || permissions.length == 0) {
            return;
        }
        AndPermission.with(context).runtime().permission(permissions).rationale(RuntimeRationale.getInstance()).onGranted(data -> requestPermission.onRequestPermissionSuccess()).onDenied(permissions1 -> {
            if (AndPermission.hasAlwaysDeniedPermission(context, permissions1)) {
                requestPermission.onRequestPermissionFailureWithNeverAskAgain(permissions1);
            } else {
                requestPermission.onRequestPermissionFailure(permissions1);
            }
        }).start();
    }

    /**
     * Shared rationale step for every AndPermission request here: the library pauses the request
     * and hands over an executor that must be executed to continue or cancelled to stop.
     */
    public static final class RuntimeRationale implements Rationale<List<String>> {
        private AlertDialog dialog;
        private final List<RequestExecutor> pendingExecutors = new ArrayList<>();

        private RuntimeRationale() {
        }

        /**
         * Copying and clearing before the loop means an executor queued while the loop runs lands
         * in the now empty list instead of changing the list being iterated, and each queued
         * executor is resolved once.
         */
        private void finishPending(boolean execute) {
            List<RequestExecutor> executors = new ArrayList<>(pendingExecutors);
            pendingExecutors.clear();
            for (RequestExecutor pending : executors) {
                if (execute) {
                    pending.execute();
                } else {
                    pending.cancel();
                }
            }
        }

        public static RuntimeRationale getInstance() {
            return SingletonHolder.instance;
        }

        @Override
        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
            // Without all five resource ids from init, returns before queuing the executor and
            // shows nothing.
            if (!checkId()) {
                return;
            }
            // One shared instance keeps one dialog. While that dialog is showing, a second
            // rationale call waits for the same answer as the first.
            pendingExecutors.add(executor);
            // A dialog that was dismissed or never built is replaced by a new one on this call's
            // context; setCancelable(false) leaves the two buttons as the way to resolve the
            // queued executors.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(context).setCancelable(false)
                        .setTitle(idPermissionTitle)
                        .setMessage(idPermissionMessage)
                        .setPositiveButton(idPermissionResume, (dialog, which) -> finishPending(true))
                        .setNegativeButton(idPermissionCancel, (dialog, which) -> finishPending(false))
                        .show();
            }
        }

        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization makes that creation happen once even across threads.
         */
        private static class SingletonHolder {
            private static final RuntimeRationale instance = new RuntimeRationale();
        }
    }

    private static boolean checkId() {
        return !(idPermissionTitle == 0 || idPermissionMessage == 0 || idPermissionResume == 0 || idPermissionCancel == 0 || idPermissionSetting == 0);
    }

    public static void showSettingDialog(Context context, Setting.Action callback) {
        // Returns early while an earlier settings dialog is still showing, so failures from
        // several requests in a row produce one dialog.
        if (!checkId() || (alertDialogSetting != null && alertDialogSetting.isShowing())) {
            return;
        }
        // The cancel button only dismisses; the dismiss listener then clears alertDialogSetting so
        // the next failure can show the dialog again.
        alertDialogSetting = new AlertDialog.Builder(context).setTitle(idPermissionTitle)
                .setMessage(idPermissionMessage)
                .setPositiveButton(idPermissionSetting, (dialog, which) -> setPermission(context, callback))
                .setNegativeButton(idPermissionCancel, (dialog, which) -> {

                }).setOnDismissListener(d -> alertDialogSetting = null).create();
        alertDialogSetting.show();
    }

    /**
     * Variant the user cannot cancel, with only the settings button; it is returned so the caller
     * can dismiss it, or null when ids are missing, and it skips the one-at-a-time guard.
     */
    public static AlertDialog showSettingDialog2(Context context, Setting.Action callback) {
        if (!checkId()) {
            return null;
        }
        return new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(idPermissionTitle)
                .setMessage(idPermissionMessage)
                .setPositiveButton(idPermissionSetting, (dialog, which) -> setPermission(context, callback))
                .show();
    }

    private static void setPermission(Context context, Setting.Action callback) {
        // On devices whose manufacturer string contains the fixed value, the app details screen is
        // opened directly and callback is not invoked; elsewhere AndPermission opens its settings
        // page and calls callback when the user comes back.
        if (MANUFACTURER.contains("xiaomi")) {
            openSystemSettingPermission(context);
        } else {
            AndPermission.with(context).runtime()
                    .setting()
                    .onComeback(callback)
                    .start();
        }
    }

    private static void openSystemSettingPermission(Context context) {
        if (context == null) {
            return;
        }
        Intent appIntent = new Intent();
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI naming this app makes the details screen open on this app.
        appIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(appIntent);
    }

    /**
     * RxPermissions path: only permissions not yet granted are requested, and if none remain,
     * success is reported synchronously without any prompt.
     */
    public static void requestPermission(RequestPermission requestPermission, RxPermissions rxPermission, String... permissions) {
        if (permissions == null || permissions.length == 0) { return; }
        List<String> newPermission = new ArrayList<>();
        for (String str : permissions) {
            if (!rxPermission.isGranted(str)) {
                newPermission.add(str);
            }
        }
        if (newPermission.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
        } else {
            // requestEach emits one result per requested name; buffer groups them into lists so
            // onNext can judge them together.
            rxPermission.requestEach(newPermission.toArray(new String[newPermission.size()]))
                    .buffer(permissions.length)
                    .subscribe(new Observer<List<com.tbruyelle.rxpermissions2.Permission>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(List<com.tbruyelle.rxpermissions2.Permission> permissions) {
                            for (com.tbruyelle.rxpermissions2.Permission permission : permissions) {
                                // The first denied permission decides the outcome and is reported
                                // alone; later ones in the list are not examined. A true rationale
                                // flag means the user can still be asked, false after a denial
                                // means the system will no longer prompt.
                                if (!permission.granted) {
                                    if (permission.shouldShowRequestPermissionRationale) {
                                        LogUtil.i("Request permissions failure");
                                        requestPermission.onRequestPermissionFailure(Arrays.asList(permission.name));
                                    } else {
                                        LogUtil.i("Request permissions failure with ask never again");
                                        requestPermission.onRequestPermissionFailureWithNeverAskAgain(Arrays.asList(permission.name));
                                    }
                                    return;
                                }
                            }
                            LogUtil.i("Request permissions success");
                            requestPermission.onRequestPermissionSuccess();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged; the caller gets no callback.
                            LogUtil.printStackTrace(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    /**
     * Supplies default failure handling so callers implement only success: both denial kinds open
     * the settings dialog with no comeback callback, and it shows nothing unless init has run.
     */
    public static abstract class SimpleRequestPermission implements RequestPermission {
        private Context mContext;

        public SimpleRequestPermission(Context context) {
            mContext = context;
        }

        @Override
        public void onRequestPermissionFailure(List<String> permissions) {
            QvPermissionUtils.showSettingDialog(mContext, null);
        }

        @Override
        public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
            QvPermissionUtils.showSettingDialog(mContext, null);
        }
    }

    public interface RequestPermission {
        void onRequestPermissionSuccess();

        void onRequestPermissionFailure(List<String> permissions);

        void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions);
    }

    public interface CheckCallBack {
        void onRequestSuccess();
    }

}
