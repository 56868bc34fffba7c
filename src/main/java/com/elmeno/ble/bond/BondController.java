/*
 * Drives classic Bluetooth bonding for one target device and watches the system's bond-state and
 * ACL broadcasts. init stores the manager, which supplies the context, adapter and handler, and
 * registers both receivers once; release unregisters them and clears the observers. createBond
 * records the target and, on a worker thread, drops any HID link and existing bond before bonding
 * again. The bond receiver then reports the target's state changes to observers and the listener,
 * and schedules a retry when the target unbonds while a bond is pending or after a failed attempt.
 * The ACL receiver times each connection and removes a device's bond when it disconnects within a
 * second of connecting.
 */
package com.elmeno.ble.bond;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleEventObserver;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.common.SdkConfig;
import com.elmeno.ble.observer.EventObserver;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NHidConnectUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NParserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The control logic of bond control.
 */
public class BondController implements IBondController {
    private NHidConnectUtil mHidConnectUtil;
    private BroadcastReceiver bondBroadcastReceiver;
    private NlsBleManager manager;
    /**
     * Set just before bonding starts and cleared on success or when a retry is scheduled; while it
     * is set, any unbond broadcast for the target triggers a retry, whatever the retry count.
     */
    private volatile boolean canBond = false;
    private OnAllBondSwitchSucceedListener mOnAllBondSwitchSucceedListener;
    private AclConnectBroadcastReceiver aclConnectBroadcastReceiver;
    // This list is thread-safe
    private final List<NlsBleEventObserver> observerList = new CopyOnWriteArrayList<>();
    /**
     * Reset by each createBond and incremented for every scheduled retry.
     */
    private volatile AtomicInteger retryBondCount = new AtomicInteger(0);
    /**
     * The current bonding target; only broadcasts for this address take the target branch of the
     * bond receiver.
     */
    private volatile NlsBleDevice bleDevice;
    // save device = key address, value = <BluetoothDevice, ConnectState, firstConnectTimeMillis>
    private HashMap<String, DeviceAclInfo> aclInfoMap = new HashMap<>();

    private BondController() {
    }

    private static class SingletonHolder {
        private static final BondController INSTANCE = new BondController();
    }

    public static BondController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public BondController init(NlsBleManager manager) {
        this.manager = manager;
        // The HID helper exists only up to API 25, so the HID disconnect before bonding, the HID
        // connect after bonding and the longer wait after removal happen only there.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            mHidConnectUtil = new NHidConnectUtil(getContext());
        }
        // The null checks make repeated init calls register each receiver only once; release nulls
        // the fields so a later init registers again.
        if (bondBroadcastReceiver == null) {
            bondBroadcastReceiver = new BondBroadcastReceiver();
            getContext().registerReceiver(bondBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        }

        if (aclConnectBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            aclConnectBroadcastReceiver = new AclConnectBroadcastReceiver();
            getContext().registerReceiver(aclConnectBroadcastReceiver, filter);
        }
        return this;
    }

    @Override
    public void release() {
        if (bondBroadcastReceiver != null) {
            try {
                // Unregister errors, such as those for a receiver that is not registered, are
                // swallowed, and the field is nulled either way.
                getContext().unregisterReceiver(bondBroadcastReceiver);
            } catch (Exception ignore) {
            } finally {
                bondBroadcastReceiver = null;
            }
        }

        if (aclConnectBroadcastReceiver != null) {
            try {
                getContext().unregisterReceiver(aclConnectBroadcastReceiver);
            } catch (Exception ignore) {
            }
            finally {
                aclConnectBroadcastReceiver = null;
            }
        }
        observerList.clear();
    }

    @Override
    public void addBleEventObserver(NlsBleEventObserver observer) {
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    @Override
    public void removeBleEventObserver(NlsBleEventObserver observer) {
        observerList.remove(observer);
    }

    @Override
    public void createBond(final NlsBleDevice device) {
        // The target is stored before the worker starts, so the bond receiver already filters on
        // it.
        bleDevice = device;
        retryBondCount.set(0);
        // Runs on a worker thread since it sleeps between removing the old bond and bonding again.
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final BluetoothDevice originDevice = device.getOriginDevice();
                if(mHidConnectUtil != null &&
                        NBluetoothUtil.isConnected(originDevice)) {
                    NLogUtil.d("hidDisConnect device: " + device);
                    mHidConnectUtil.disConnect(originDevice);
                }
                // Whether a bond existed is read before removal, so the branch below knows whether
                // to wait for the unbond to settle.
                final boolean removeDeviceBond = NBluetoothUtil.checkDeviceHasBond(device.getAddress());
                if (removeDeviceBond) {
                    NLogUtil.d("removeBond start");
                    NBluetoothUtil.removeBound(originDevice);
                    if(mHidConnectUtil != null) {
                        // Gives the stack time to finish removing the bond: 2.5 s when the HID
                        // helper is in use, 1.5 s otherwise.
                        SystemClock.sleep(2500);
                    } else {
                        SystemClock.sleep(1500);
                    }
                }

                // 判断是否去主动配对
                canBond = true;
                // With no earlier bond, bond at once. After a removal, bond at once if the state
                // is already NONE; otherwise wait 500 ms, check again, and after a further 500 ms
                // bond anyway, adding at most about 1 s of waiting.
                if (!removeDeviceBond) {
                    NBluetoothUtil.createBond(originDevice);
                } else if(originDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    NBluetoothUtil.createBond(originDevice);
                } else {
                    SystemClock.sleep(500);
                    if(originDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        NBluetoothUtil.createBond(originDevice);
                    } else {
                        SystemClock.sleep(500);
                        NBluetoothUtil.createBond(originDevice);
                    }
                }
            }
        });
    }

    @Override
    public boolean removeBond(String address) {
        NLogUtil.i("removeBond start! address: " + address);
        final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
        final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            NLogUtil.d("bonded device: " + NParserUtil.bluetoothDeviceToString(bondedDevice));
            if(TextUtils.isEmpty(address) ||
                    !address.equals(bondedDevice.getAddress())) {
                continue;
            }
            NLogUtil.d("start removeBond! " + NParserUtil.bluetoothDeviceToString(bondedDevice));
            NBluetoothUtil.removeBound(bondedDevice);
        }
        return true;
    }

    private Context getContext() {
        return manager.getContext();
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return manager.getBluetoothAdapter();
    }

    @Override
    public void setOnAllBondSucceedListener(OnAllBondSwitchSucceedListener listener) {
        mOnAllBondSwitchSucceedListener = listener;
    }

    @Override
    public boolean accept(NlsBleDevice bleDevice) {
        // Every device is accepted.
        return true;
    }

    private void handleBondEventObserver(NlsBleDevice bleDevice, int oldState, int newState) {
        for (EventObserver observer : observerList) {
            observer.onBondStateChanged(bleDevice, oldState, newState);
        }
    }

    public interface OnAllBondSwitchSucceedListener {
        void onBondSucceed(NlsBleDevice device, boolean isOtherDevice);

        void onRemoveBondSucceed(NlsBleDevice device);
    }

    private final class BondBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Missing state extras read as -1, which matches none of the switch cases.
            int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int oldBond = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);


            // Only the device from the last createBond is handled as the target; broadcasts for
            // any other device go to the else branch.
            if(bleDevice != null && bluetoothDevice != null &&
                    bluetoothDevice.getAddress().equals(bleDevice.getAddress())) {
                NLogUtil.i("[Broadcast] BluetoothDevice.ACTION_BOND_STATE_CHANGED, device: " +
                        NParserUtil.bluetoothDeviceToString(bluetoothDevice) + ", bond state from " +
                        NParserUtil.bondStateToString(oldBond) + "(" + oldBond + ")  changed to " +
                        NParserUtil.bondStateToString(bond) + "(" + bond + ")");

                switch (bond) {
                    case BluetoothDevice.BOND_BONDED:
                        NLogUtil.e("device bonded");
                        // Cleared so that a later unbond of the now bonded device is not treated
                        // as a pending bond and retried.
                        canBond = false;
                        // Connect hid.
                        if (mHidConnectUtil != null) {
                            mHidConnectUtil.connect(bluetoothDevice);
                        }
                        // Fire event to external where the bond device once initiated create bond
                        // by triggering this api.
                        handleBondEventObserver(bleDevice, oldBond, bond);

                        if(mOnAllBondSwitchSucceedListener != null) {
                            mOnAllBondSwitchSucceedListener.onBondSucceed(bleDevice, false);
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        NLogUtil.e("device bonding...");
                        // Fire event to external where the bond device once initiated create bond
                        // by triggering this api.
                        handleBondEventObserver(bleDevice, oldBond, bond);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // A fall from BONDING to NONE is a failed attempt; any other fall to NONE,
                        // such as from BONDED, is reported as a removed bond.
                        boolean bondFail = oldBond == BluetoothDevice.BOND_BONDING;
                        NLogUtil.e(bondFail ? "device bond failed" : "device remove bond succeed");
                        handleBondEventObserver(bleDevice, oldBond, bond);
                        if(!bondFail && mOnAllBondSwitchSucceedListener != null) {
                            mOnAllBondSwitchSucceedListener.onRemoveBondSucceed(bleDevice);
                        }
                        // && binds tighter than ||, so a retry is scheduled when canBond is set,
                        // or when the attempt failed and the count is at most the limit. The count
                        // is checked before the increment: with a limit of 2, failures at counts
                        // 0, 1 and 2 retry, and one at count 3 does not.
                        if(canBond || bondFail && retryBondCount.get() <= SdkConfig.RETRY_BOND_COUNT_LIMIT) {
                            canBond = false;
                            // The retry runs on the manager's handler after 1 s and calls
                            // createBond on the device directly, skipping the removal steps of
                            // createBond.
                            retryBondCount.incrementAndGet();
                            // retry bonding after 1s.
                            manager.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NLogUtil.i("retry bond ret = " + bluetoothDevice.createBond() +
                                            ", current count: " + retryBondCount.get());
                                }
                            }, 1000);
                        }

                        break;
                    default:
                        break;
                }
            } else {
                NLogUtil.d("[Broadcast] BluetoothDevice.ACTION_BOND_STATE_CHANGED other devices!, bleDevice = " +
                        (bleDevice == null ? "null" : bleDevice.toString()) +
                        ", other device = " + NParserUtil.bluetoothDeviceToString(bluetoothDevice) +
                        ", bond state from " + NParserUtil.bondStateToString(oldBond) + "(" + oldBond +
                        ")  changed to " + NParserUtil.bondStateToString(bond) + "(" + bond + ")");
                // Wrapper used by the callbacks below; bonds of other devices are reported to the
                // listener as other-device successes.
                final NlsBleDevice bondedDevice = new NlsBleDevice(bluetoothDevice);
                if(bluetoothDevice != null && bond == BluetoothDevice.BOND_BONDED &&
                        mOnAllBondSwitchSucceedListener != null) {
                    mOnAllBondSwitchSucceedListener.onBondSucceed(bondedDevice, true);
                }

                // With multi-connect, an unbond of another device the manager holds a connection
                // to is passed to the observers as well, and a drop from BONDED is reported as a
                // removal.
                if(manager.isSupportMultiConnect() && bond == BluetoothDevice.BOND_NONE && bluetoothDevice != null &&
                        manager.getConnections().containsKey(bluetoothDevice.getAddress())) {
                    handleBondEventObserver(bondedDevice, oldBond, bond);
                    if(oldBond == BluetoothDevice.BOND_BONDED && mOnAllBondSwitchSucceedListener != null) {
                        mOnAllBondSwitchSucceedListener.onRemoveBondSucceed(bondedDevice);
                    }
                }
            }
        }
    }

    private final class AclConnectBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction() == null ? "" : intent.getAction();

            // A null action was mapped to an empty string above, so both cases stop here.
            if (TextUtils.isEmpty(intent.getAction())) {
                NLogUtil.e("AclConnectBroadcastReceiver action: null");
                return;
            }

            final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    NLogUtil.d("[Broadcast] BluetoothDevice.ACTION_ACL_CONNECTED, "
                            + NParserUtil.bluetoothDeviceToString(bluetoothDevice));
                    putAclConnectedInfo(bluetoothDevice);
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    NLogUtil.d("[Broadcast] BluetoothDevice.ACTION_ACL_DISCONNECTED, "
                            + NParserUtil.bluetoothDeviceToString(bluetoothDevice));
                    dealAclDisconnected(bluetoothDevice);
                    break;
                default: break;
            }

        }
    }

    private void putAclConnectedInfo(final BluetoothDevice device) {
        // A new connect replaces any earlier entry, so timing starts from the latest connect.
        DeviceAclInfo deviceAclInfo = new DeviceAclInfo(device,
                0, System.currentTimeMillis());
        // save device = key address, value = <BluetoothDevice, ConnectState, firstConnectTimeMillis>
        aclInfoMap.put(device.getAddress(), deviceAclInfo);
    }

    private void dealAclDisconnected(final BluetoothDevice device) {
        final DeviceAclInfo aclInfo = aclInfoMap.get(device.getAddress());
        // A disconnect with no recorded connect is ignored.
        if(aclInfo == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        // A disconnect within 1s of connecting means the scanner dropped its bond info.
        if (now - aclInfo.getTimeMillis() <= 1000L) {
            NLogUtil.w("check scanner clear bond info, try removeBond. " +
                    NParserUtil.bluetoothDeviceToString(device));
            // try remove bond
            removeBond(device.getAddress());
        }

        // The entry is dropped whether or not the bond was removed, so each connect is judged only
        // once.
        aclInfoMap.remove(device.getAddress());
    }
}
