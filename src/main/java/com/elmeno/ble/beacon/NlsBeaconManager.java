/*
 * Sits on top of the shared BLE scanner as a singleton: each scan result is parsed into a beacon,
 * handed to every beacon scan listener, then matched against monitored regions to drive enter,
 * stay and exit callbacks. init must run first, because it creates the region map and the exit
 * handler and registers the inner scan listener, and the scan and region methods use those fields
 * without null checks. Each monitored region gets a RegionObject with its own id; every matching
 * advertisement re-arms a delayed message for that id, and when it fires the handler clears the
 * entered flag and reports the exit. Region callbacks are only delivered while the scanner reports
 * that it is scanning.
 */
package com.elmeno.ble.beacon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.callback.NlsScanListener;
import com.elmeno.ble.util.NLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NlsBeaconManager {
    /**
     * When true, every parsed beacon is written to the debug log.
     */
    public static boolean DEBUG_SCAN = false;
    private Context mContext;
    private NlsBleManager bleManager;
    private InnerScanListener innerScanListener;
    private final List<NlsBeaconScanListener> beaconScanListeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;
    /**
     * Keyed by region identifier; a scan result looks up three derived keys here, so an identifier
     * only ever matches if it has one of the forms built in onScanResult.
     */
    private Map<String, RegionObject> monitorBeaconRegionMap;
    /**
     * Only ever incremented, so each new region gets a distinct id, which serves as the message
     * code of its exit timer.
     */
    private int monitorBeaconRegionId = 0;
    private NlsBeaconRegionListener beaconRegionListener;
    private MonitorExitRegionHandle monitorExitRegionHandle;
    /**
     * Milliseconds without a matching advertisement before a region counts as exited.
     */
    private int regionExitOverTime = 5 * 1000;

    private NlsBeaconManager() {}

    private static class SingletonInstance {
        static final NlsBeaconManager INSTANCE = new NlsBeaconManager();
    }

    public static NlsBeaconManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public void init(Context context) {
        if (isInitialized()) {
            NLogUtil.w("NlsBeaconManager already init!");
            return;
        }
        NLogUtil.i("NlsBeaconManager init");
        mContext = context.getApplicationContext();
        monitorBeaconRegionMap = new HashMap<>();
        // The no-argument Handler binds to the Looper of the thread calling init, so exit
        // callbacks run on that thread and init needs a thread that has a Looper.
        monitorExitRegionHandle = new MonitorExitRegionHandle();
        NlsBleManager.getInstance().init(mContext);
        bleManager = NlsBleManager.getInstance();
        innerScanListener = new InnerScanListener();
        bleManager.addScanListener(innerScanListener);
        initialized = true;
    }

    @SuppressLint("HandlerLeak")
    class MonitorExitRegionHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String monitorKey = (String) msg.obj;
            // A region stopped before its timer fired is no longer in the map, so a stale message
            // does nothing.
            if (monitorBeaconRegionMap.containsKey(monitorKey)) {
                RegionObject regionObject = monitorBeaconRegionMap.get(monitorKey);
                NlsBeaconRegion region = regionObject.getBeaconRegion();
                // The flag is reset even when no exit is reported, so the next matching
                // advertisement raises a fresh enter callback.
                regionObject.setHasEntered(false);
                if (beaconRegionListener != null && bleManager.isScanning()) {
                    beaconRegionListener.onExitBeaconRegion(region);
                }
            }
        }
    }
    private boolean isInitialized() {
        return initialized && mContext != null;
    }

    public void addBeaconScanListener(NlsBeaconScanListener listener) {
        // Duplicates are skipped; the copy-on-write list lets listeners be added or removed while
        // a scan result is being dispatched.
        if (!beaconScanListeners.contains(listener)) {
            beaconScanListeners.add(listener);
        }
    }

    public void removeBeaconScanListener(NlsBeaconScanListener listener) {
        beaconScanListeners.remove(listener);
    }

    public void startScan() {
        bleManager.stopScan();
        bleManager.startScan();
    }

    public void stopScan() {
        bleManager.stopScan();
    }

    public void setBeaconRegionListener(NlsBeaconRegionListener beaconRegionListener) {
        this.beaconRegionListener = beaconRegionListener;
    }

    public void startMonitorRegion(NlsBeaconRegion region) {
        if (region == null) {
            return;
        }
        String monitorKey = region.getIdentifier();
        // A second region whose identifier is already monitored is ignored, and the earlier region
        // keeps its id.
        if (!monitorBeaconRegionMap.containsKey(monitorKey)) {
            RegionObject regionObject = new RegionObject(region, monitorBeaconRegionId);
            monitorBeaconRegionId++;
            monitorBeaconRegionMap.put(monitorKey, regionObject);
            if (!bleManager.isScanning()) {
                startScan();
            }
        }
    }

    public void stopMonitorRegion(NlsBeaconRegion region) {
        if (region == null) {
            return;
        }
        String monitorKey = region.getIdentifier();
        // A pending exit message is removed here, so it cannot act on a region monitored again
        // under the same identifier.
        RegionObject removedRegion = monitorBeaconRegionMap.remove(monitorKey);
        if (removedRegion != null) {
            monitorExitRegionHandle.removeMessages(removedRegion.getRegionId());
        }
    }

    private final class InnerScanListener implements NlsScanListener {
        public InnerScanListener() {
        }

        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanResult(NlsBleDevice device, boolean isScanResult) {
            NlsBeaconDevice beaconDevice = BeaconHelper.parseToNlsBeacon(device);
            if(beaconDevice == null) {
                return;
            }
            if(DEBUG_SCAN) {
                NLogUtil.d(beaconDevice.toString());
            }
            // Plain scan listeners are notified before region matching, whether or not any region
            // is monitored.
            handleBeaconScanCallback(beaconDevice);
            /*
            * monitorKey is checked in 3 forms:
            * the beacon's own identifier
            * uuid_major_-1
            * uuid_-1_-1
            **/
            if(monitorBeaconRegionMap.size() <= 0) {
                return;
            }
            // Example: a beacon with uuid U and major 5 checks its own identifier, then U_5_-1,
            // then U_-1_-1; each key that is present is handled separately, so one advertisement
            // can refresh up to three regions.
            String macMonitorKey = beaconDevice.getIdentifier();
            String uuid_major_allMinor = beaconDevice.getUuid() + "_" + beaconDevice.getMajor() + "_-1";
            String uuid_allMajor_allMinor = beaconDevice.getUuid() + "_-1" + "_-1";
            String[] checkMonitorKey = new String[]{ macMonitorKey, uuid_major_allMinor, uuid_allMajor_allMinor };
            for (int i = 0; i < checkMonitorKey.length; i++) {
                String monitorKey = checkMonitorKey[i];
                if(monitorBeaconRegionMap.containsKey(monitorKey)) {
                    // Only a match on the beacon's own identifier counts as a single beacon region.
                    boolean isSingleBeacon = i == 0;
                    RegionObject regionObject = monitorBeaconRegionMap.get(monitorKey);
                    if (regionObject != null) {
                        handleEnterRegion(regionObject, isSingleBeacon, beaconDevice);
                    }
                }
            }
        }

        @Override
        public void onScanStop() {

        }

        @Override
        public void onScanError(int errorCode, String errorMsg) {}
    }

    private void handleBeaconScanCallback(NlsBeaconDevice beaconDevice) {
        for(NlsBeaconScanListener listener : beaconScanListeners) {
            listener.onScanResult(beaconDevice);
        }
    }

    private void handleEnterRegion(RegionObject regionObject, boolean isSingleBeacon, NlsBeaconDevice beaconDevice) {
        /*
         * Each matching advertisement re-arms a delayed message keyed by <code>regionId</code>.
         * If no further advertisement for the region arrives within <code>regionExitOverTime</code>,
         * <code>monitorExitRegionHandle</code> reports that the region was exited.
         */
        monitorExitRegionHandle.removeMessages(regionObject.getRegionId());
        // The what field carries the region id so that removeMessages can cancel the timer, and
        // obj carries the identifier the handler looks up in the map.
        Message message = Message.obtain();
        message.what = regionObject.getRegionId();
        message.obj = regionObject.getBeaconRegion().getIdentifier();
        monitorExitRegionHandle.sendMessageDelayed(message, regionExitOverTime);
        // The flag is set even when the callback is skipped for lack of a listener or a running
        // scan, so that enter is not reported later until an exit resets it.
        if(!regionObject.isHasEntered()) {
            regionObject.setHasEntered(true);
            if(beaconRegionListener != null && isScanning()) {
                beaconRegionListener.onEnterBeaconRegion(regionObject.getBeaconRegion());
            }
        } else {
            // check state change to stay region
            if(isSingleBeacon && beaconRegionListener != null && isScanning()) {
                // Stay callbacks go only to regions matched by the beacon's own identifier, and
                // they carry the beacon itself rather than the region.
                beaconRegionListener.onStaySingleBeaconRegion(beaconDevice);
            }
        }
    }

    private boolean isScanning() {
        return bleManager.isScanning();
    }
}
