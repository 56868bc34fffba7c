/*
 * Tracks and probes network connectivity for the app. A shared static receiver, registered through
 * bindNetState, turns connectivity and Wi-Fi broadcasts into a single boolean. setNetState keeps
 * that boolean in netAvailable and passes it to the one registered CallBack only when it changes.
 * Separate helpers read the active network's type and name and the current Wi-Fi SSID from the
 * system services. Reachability is tested in two ways: an HTTP GET run on a helper thread with a
 * timeout, which is chained into a two-step check, and the output of a shell ping streamed as an
 * Observable.
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.taltalia.qvlib.base.QvBaseApp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network utility class
 */
public class QvNetUtil {

    /**
     * Receives a single yes/no result, used both for connectivity changes and for the one-shot
     * reachability checks.
     */
    public interface CallBack {
        void isAvailable(boolean isAvail);
    }

    /**
     * Last state pushed through setNetState; it starts false, so the first connected broadcast
     * after binding reports true.
     */
    private static boolean netAvailable = false;
    /**
     * Only one listener is held; a later bindNetState replaces the earlier one.
     */
    private static CallBack callBackNetState;
    private static boolean isBindNetState = false;

    /**
     * Drops repeated values, so the callback hears only transitions: two CONNECTED broadcasts in a
     * row report true once. Synchronized so that the read-compare-write on netAvailable and the
     * callback happen as one step.
     */
    private static synchronized void setNetState(boolean state) {
        if (netAvailable == state) return;
        LogUtil.i("network state change: " + state);
        netAvailable = state;
        if (callBackNetState != null) callBackNetState.isAvailable(state);
    }

    /**
     * Sets the listener before registering, so the first broadcast already reaches it. The
     * receiver is the one static instance, so its remembered network type is shared across binds.
     */
    public static void bindNetState(Context activity, CallBack cb) {
        isBindNetState = true;
        callBackNetState = cb;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerReceiver(mReceiver, filter);
    }
    /**
     * Clears the listener first; unregisterReceiver throws if the receiver is not registered,
     * which is logged and ignored here.
     */
    public static void unbindNetState(Activity activity) {
        isBindNetState = false;
        callBackNetState = null;
        try {
            activity.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    public static boolean isIsBindNetState() {
        return isBindNetState;
    }

    /**
     * Uses the lookup without an activity, so it never opens location settings; the comparison
     * itself is left to QvStringUtils.compareStrLast4Char.
     */
    public static boolean checkCurrentWifi(String wifiNm) {
        // 1、判断是否连接WIFI
        String currentWIFINm = getCurrentWifiName();
        LogUtil.i("当前连接的wifi名称："+ currentWIFINm);
        return QvStringUtils.compareStrLast4Char(wifiNm,currentWIFINm);
    }

    /**
     * 获取当前连接wifi名称
     * @return 当前连接wifi名称
     */
    public static String getCurrentWifiName() {
        return getCurrentWifiName(null);
    }

    /**
     * Tries WifiInfo first, then falls back to the Wi-Fi NetworkInfo extra info when the SSID is
     * empty or is the placeholder containing "unknown ssid". An empty result becomes "" in most
     * cases. If an activity was passed and QvWifiUtil.CheckLocationService() returns false,
     * DisplayLocationSettingsRequest is called instead and null is handed to the final
     * quote-handling helper.
     */
    public static String getCurrentWifiName(Activity activity) {
        String ssid = null;
        WifiManager wifiMgr = (WifiManager) QvBaseApp.getInstance().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null){
            WifiInfo wifiinfo = wifiMgr.getConnectionInfo();
            ssid = wifiinfo.getSSID();
        }

        //只有无线网络才会获取到SSID，有线网络则没有名称
        if (TextUtils.isEmpty(ssid)||ssid.contains("unknown ssid")) {
            ConnectivityManager connManager = (ConnectivityManager) QvBaseApp.getInstance().
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            ssid = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getExtraInfo();
        }
        if (TextUtils.isEmpty(ssid)) {
            if (activity != null && !QvWifiUtil.CheckLocationService()){
                QvWifiUtil.DisplayLocationSettingsRequest(activity);
                ssid = null;
            } else {
                ssid = "";
            }
        }
        return QvSystemUtil.whetherToRemoveTheDoubleQuotationMarks(ssid);
    }

    /**
     * Uses isAvailable rather than isConnected, so a network that is available but still
     * connecting counts as connected here, while getNetworkType returns -1 for it.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo =  mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns the ConnectivityManager TYPE_ constant of the active, connected network, or -1 for a
     * null context, no active network or a network that is not connected.
     */
    public static int getNetworkType(Context context) {
        int netType = -1;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                netType = networkInfo.getType();
            }
        }
        return netType;
    }

    /**
     * Returns null when there is no active network; otherwise non-empty extra info wins over the
     * generic type name.
     */
    public static String getNetworkTypeName(Context ctx) {
        NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (ni == null) {
            return null;
        }
        if (ni.getExtraInfo() != null) {
            if (ni.getExtraInfo().length() > 0) {
                return ni.getExtraInfo();
            }
        }
        return ni.getTypeName();
    }

    /**
     * Guards isGoogleNetAvailable against overlapping runs; it is reset in both outcome branches
     * before the caller's callback runs.
     */
    private static boolean isCheckGoogle = false;

    /**
     * Two probes run in sequence with 5-second timeouts. The second address is requested only when
     * the first one answers, so a failure of the first reports false without touching the second.
     * Both results arrive on the main thread through isNetWorkAvailableOfGet.
     */
    public static void isGoogleNetAvailable(final CallBack callBack) {
        LogUtil.i("check google network");
        // A call made while a check is running returns here, and its callback is never invoked.
        if (isCheckGoogle) {
            LogUtil.i("net checking...");
            return;
        }
        isCheckGoogle = true;
        isNetWorkAvailableOfGet("https://www.apple.com", 5, new CallBack() {
            @Override
            public void isAvailable(boolean isAvail) {
                if (isAvail) {
                    LogUtil.i("start check google");
                    isNetWorkAvailableOfGet("https://www.google.com", 5, new CallBack() {
                        @Override
                        public void isAvailable(boolean isAvail) {
                            LogUtil.i("check google ret = " + isAvail);
                            isCheckGoogle = false;
                            callBack.isAvailable(isAvail);
                        }
                    });
                } else {
                    LogUtil.i("check other fail");
                    isCheckGoogle = false;
                    callBack.isAvailable(false);
                }
            }
        });
    }

    /**
     * Translates broadcasts into setNetState calls; a missing active network means offline.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Type of the last seen active network; it stays -1 until the first broadcast, so the
        // first event never counts as a switch.
        int oldType = -1;
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            LogUtil.i("network info： " + (info == null? "null" : info.toString()));
            if (info == null) {
                setNetState(false);
                return;
            }
            int type = info.getType();
            LogUtil.i("current type = " + type);
            // on a switch between network types, report a drop before the new connection
            if (oldType >= 0 && type != oldType && info.getState() == NetworkInfo.State.CONNECTED) {
                // Example: Wi-Fi (type 1) was up and mobile (type 0) now reports CONNECTED, so
                // listeners see false, then true. If the state was already false, setNetState
                // drops the false call and only true is heard.
                oldType = type;
                setNetState(false);
                setNetState(true);
            } else {
                oldType = type;
                setNetState(info.getState() == NetworkInfo.State.CONNECTED);
            }
        }
    };

    /**
     * get请求校验网络是否可用
     */
    public static void isNetWorkAvailableOfGet(final String address, final int timeout, final CallBack callBack) {
        // The blocking wait runs on the io scheduler, and the result is delivered on the main
        // thread, where the callback is invoked.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                Connection connection = new Connection(address);
                Thread thread = new Thread(connection);
                thread.start();
                // timeout is in seconds, so 5 waits at most 5000 ms. The worker thread is not
                // stopped and may still finish later, but its result is read only once, here.
                thread.join(timeout * 1000);
                // responseCode stays 0 if the request failed or did not finish in time, so both
                // cases read as unavailable.
                e.onNext(connection.get());
                e.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                LogUtil.i("check connect ret = " + integer);
                // Any HTTP status that was received counts as reachable, including 404 or 500;
                // only 0 means no answer.
                if (integer != 0) {
                    callBack.isAvailable(true);
                } else {
                    callBack.isAvailable(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.printStackTrace(e);
                callBack.isAvailable(false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public static Observable<String> PingService(String url) {
        return PingService(url, 10);
    }

    /**
     * Cold Observable: each subscription starts its own ping process on the io scheduler and emits
     * its output line by line.
     */
    public static Observable<String> PingService(final String url, final int count) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                Process process = null;
                BufferedReader successReader = null;
                BufferedReader errorReader = null;
                // count is passed as ping's -c packet count; the one-argument overload uses 10.
                String command = "ping -c " + count + " " + url;
                try {
                    process = Runtime.getRuntime().exec(command);
                    successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String lineStr;
                    // Standard output is read to its end before standard error; both loops stop
                    // early once the subscriber disposes.
                    while ((lineStr = successReader.readLine()) != null && !e.isDisposed()) {
                        LogUtil.i("Ping", lineStr);
                        e.onNext(lineStr);
                    }
                    while ((lineStr = errorReader.readLine()) != null && !e.isDisposed()) {
                        LogUtil.i("Ping error", lineStr);
                        e.onNext(lineStr);
                    }
                } catch (Exception e1) {
                    LogUtil.printStackTrace(e1);
                } finally {
                    try {
                        if (successReader != null) successReader.close();
                        if (errorReader != null) errorReader.close();
                    } catch (IOException e1) {
                        LogUtil.printStackTrace(e1);
                    }
                    if (process != null) {
                        process.destroy();
                    }
                    // Completion is signalled even after an exception, so failures show up only in
                    // the log and never as onError.
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Performs one GET on its own thread and keeps the status code for the thread waiting in
     * isNetWorkAvailableOfGet.
     */
    private static class Connection implements Runnable {
        private String urlStr;
        /**
         * Written by the worker thread and read by the waiting thread, hence the synchronized
         * accessors.
         */
        private int responseCode;

        public Connection(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                //连接一个URL最简单的方法就是调用URL对象的openConnection()方法，这个方法会向URL发起请求并获取资源
                connection = (HttpURLConnection) new URL(urlStr).openConnection();

                connection.setRequestMethod("GET");
                // The response code is stored only if connect and getResponseCode both succeed; an
                // exception leaves it at 0.
                connection.connect();
                set(connection.getResponseCode());
            } catch (Exception e) {
                LogUtil.e("net check fail: " + e.toString());
            } finally {
                if (connection != null) {
                    try {
                        // getInputStream throws IOException for error statuses; that is logged,
                        // and disconnect still runs.
                        connection.getInputStream().close();
                    } catch (IOException e) {
                        LogUtil.e("close net fail: " + e.toString());
                    }
                    connection.disconnect();
                }
            }
        }

        public synchronized void set(int rc){
            this.responseCode = rc;
        }

        public synchronized int get(){
            return this.responseCode;
        }
    }
}
