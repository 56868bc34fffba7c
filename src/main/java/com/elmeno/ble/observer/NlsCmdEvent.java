package com.elmeno.ble.observer;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsResult;

/**
 * Callbacks for the answers to NLS commands.
 */
public class NlsCmdEvent {

    /**
     * Answer of one command: cmd is the command as sent, result its parsed value or an error code.
     */
    public interface NlsCmdReceivedObserver<T> {
        void onNlsCmdReceived(String cmd, NlsResult<T> result);
    }

    public interface BatteryLevelObserver {
        void onBatteryLevelRead(NlsResult<Integer> result);

        void onBatteryLevelRead(NlsBleDevice device, NlsResult<Integer> result);
    }
}
