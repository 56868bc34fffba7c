/*
 * Picks an update strategy for the given files. A single path chooses a strategy from its file
 * extension, and any other number of paths gets the composite strategy. Each chosen strategy is
 * initialised with the BLE manager before it is returned.
 */
package com.elmeno.ble.update;

import android.text.TextUtils;

import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.util.NLogUtil;

public class UpdateStrategyFactory {

    public static UpdateStrategy generateUpdateStrategy(NlsBleManager bleManager, String[] filePaths) {
        // A zero-length array also falls to the else branch and gets the composite strategy.
        if (filePaths.length == 1) {
            return generateUpdateStrategy(bleManager, filePaths[0]);
        } else {
            return ComposeUpdateStrategy.getInstance().init(bleManager);
        }
    }

    public static UpdateStrategy generateUpdateStrategy(NlsBleManager bleManager, String filePath) {
        // An empty or null path returns null, so callers must check the result.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        AbstractUpdateStrategy updateStrategy = null;
        // Extensions are matched case-sensitively by suffix, so ".BIN" matches nothing.
        if (filePath.endsWith(".zip")) {
            updateStrategy = NordicBleUpdateStrategy.getInstance().init(bleManager);
        } else if (filePath.endsWith(".bin") || filePath.endsWith(".bin2") || filePath.endsWith(".bin3") || filePath.endsWith(".nfp")) {
            // Four extensions share the CPU strategy, which drives the CPU block update.
            updateStrategy = CpuUpdateStrategy.getInstance().init(bleManager);
        } else if (filePath.endsWith(".fota")) {
            updateStrategy = OnsemiBleUpdateStrategy.getInstance().init(bleManager);
        } else if (filePath.endsWith(".efp")) {
            updateStrategy = EfpV2UpdateStrategy.getInstance().init(bleManager);
        } else {
            // An unsupported extension is only logged, and the null result is still returned.
            NLogUtil.e("startUpgrade failed! file no support");
        }

        return updateStrategy;
    }

}
