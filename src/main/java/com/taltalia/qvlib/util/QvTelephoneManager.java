/*
 * Registers a call-state listener with the system telephony service and turns idle, ringing and
 * off-hook events into one boolean callback. The same events also update a static flag that
 * isPhoneIsCalling reads. start registers at most once per instance. end unregisters the listener
 * and clears it, so a later start registers again. release only drops the callback, so a listener
 * that is still registered keeps updating the flag and only logs its events.
 */
package com.taltalia.qvlib.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.taltalia.qvlib.util.listener.MyPhoneStateListener;

public class QvTelephoneManager {
    private CallBack callBack;
    private MyPhoneStateListener myPhoneStateListener;
    /**
     * Static, so every instance shares it and it holds the last state seen by any instance's
     * listener; end does not reset it.
     */
    private static boolean phoneIsCalling;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Returns early while a listener is held, so repeated calls never stack listeners; failures
     * while creating or registering the listener are logged, not thrown.
     */
    public void start(Activity activity) {
        LogUtil.i("QvTelephoneManager start");
        if (myPhoneStateListener != null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            try {
                myPhoneStateListener = new MyPhoneStateListener(new MyPhoneStateListener.PhoneStateListener() {
                    @Override
                    public void onCallStateIdle() {
                        phoneIsCalling = false;
                        if(callBack == null) {
                            LogUtil.i("callBack is null");
                        } else {
                            // Idle is the only state reported as false; ringing and off-hook both
                            // report true.
                            callBack.onStatusChange(false);
                        }
                    }

                    @Override
                    public void onCallStateRing() {
                        phoneIsCalling = true;
                        if(callBack == null) {
                            LogUtil.i("callBack is null");
                        } else {
                            callBack.onStatusChange(true);
                        }
                    }

                    @Override
                    public void onCallStateOffHook() {
                        phoneIsCalling = true;
                        if(callBack == null) {
                            LogUtil.i("callBack is null");
                        } else {
                            callBack.onStatusChange(true);
                        }
                    }
                });
                tm.listen(myPhoneStateListener, MyPhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
        }
    }

    /**
     * Passing LISTEN_NONE with the same listener object unregisters it; the field is cleared even
     * when the service is missing or the call fails.
     */
    public void end(Activity activity) {
        LogUtil.i("QvTelephoneManager end");
        if (myPhoneStateListener == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            try {
                tm.listen(myPhoneStateListener, MyPhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
        }
        myPhoneStateListener = null;
    }

    public void release() {
        callBack = null;
    }

    public boolean isPhoneIsCalling() {
        return phoneIsCalling;
    }

    public interface CallBack {
        void onStatusChange(boolean ring);
    }

}
