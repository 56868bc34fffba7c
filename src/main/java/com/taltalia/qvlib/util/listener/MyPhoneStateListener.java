/*
 * Adapts the platform call-state callback to a three-method interface. Each call-state change is
 * routed to the matching method of the listener given at construction.
 */
package com.taltalia.qvlib.util.listener;

import android.telephony.TelephonyManager;

/**
 * Passes call-state changes to a PhoneStateListener callback.
 */
public class MyPhoneStateListener extends android.telephony.PhoneStateListener {
    private final PhoneStateListener listener;

    public interface PhoneStateListener {
        void onCallStateIdle();

        void onCallStateRing();

        void onCallStateOffHook();
    }

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public MyPhoneStateListener(PhoneStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                listener.onCallStateIdle();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                listener.onCallStateRing();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                listener.onCallStateOffHook();
                break;
            // States other than the three TelephonyManager constants reach no callback.
            default:
                break;
        }
    }
}
