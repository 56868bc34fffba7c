package com.elmeno.ble.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.os.HandlerCompat;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleEventObserver;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsBleStatus;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.common.GattError;
import com.elmeno.ble.common.NlsBleConfig;
import com.elmeno.ble.entity.BleMessage;
import com.elmeno.ble.observer.NlsCmdEvent;
import com.elmeno.ble.poster.MethodInfo;
import com.elmeno.ble.poster.MethodInfoGenerator;
import com.elmeno.ble.protocol.UuidManager;
import com.elmeno.ble.request.GenericRequest;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.task.OnBleMessageListener;
import com.elmeno.ble.task.SendNlsCmdTask;
import com.elmeno.ble.task.TaskGenerator;
import com.elmeno.ble.thread.NThreadPool;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.entity.NlsDeviceConfigInfo;
import com.elmeno.scanner.entity.NlsScanResult;
import com.elmeno.scanner.protocol.NlsCmd;
import com.elmeno.scanner.protocol.NlsCmdProtocol;
import com.elmeno.scanner.protocol.NlsCmdProtocolHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GATT link to one scanner over the UART service of UuidManager: connect, discover services,
 * enable notifications on the TX characteristic, raise the MTU, then report the device connected.
 * Writes go one at a time through a request queue, each split into MTU-sized packets.
 * Notifications are NLS command answers (020130303030 ... 063B03), key events (029900...),
 * firmware log packets, or scan data (anything else).
 */
public class ConnectionImpl implements Connection {
    private static final long CONNECT_TIMEOUT_MS = 20000L;
    private static final long REQUEST_TIMEOUT_MS = 5000L;
    private static final long RECONNECT_DELAY_MS = 3000L;
    private static final int RECONNECT_LIMIT = 3;
    private static final long WRITE_DELAY_MS = 10L;
    private static final int DEFAULT_ATT_MTU = 23;
    /** Longest pause between two packets of one command answer. */
    private static final long RESPONSE_PACKET_GAP_MS = 1000L;
    /** An acknowledged PACKAG item: the answer to PACKAG0/1/2 and to PACKAG* or "*" queries. */
    private static final Pattern DATA_PACKAGE_ANSWER = Pattern.compile("PACKAG(\\d)\u0006");

    private final NlsBleManager manager;
    private final BluetoothAdapter bluetoothAdapter;
    /** Per-connection config; null uses the manager's. */
    private final NlsBleConfig config;
    /** A system-check connection reports to its companion observer only and never reconnects. */
    private final boolean isSysCheck;
    private volatile NlsBleDevice device;
    private volatile NlsBleEventObserver companionObserver;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InnerGattCallback gattCallback = new InnerGattCallback();
    private volatile BluetoothGatt gatt;
    private volatile ConnectionState innerState = ConnectionState.IDLE;
    private volatile int mtu = DEFAULT_ATT_MTU;
    private volatile boolean released;
    private volatile boolean userDisconnect;
    private volatile boolean awaitingGatt;
    private int reconnectCount;

    private final List<OnBleMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Object requestLock = new Object();
    private final Queue<GenericRequest> requestQueue = new LinkedList<>();
    private GenericRequest currentRequest;
    /** Serializes NLS commands, so one answer is awaited at a time. */
    private final Object cmdLock = new Object();
    private final StringBuilder responseHex = new StringBuilder();
    private long lastResponsePacketMillis;
    private volatile boolean pendingConfigQuery;
    /** The scanner's PACKAG setting from its answers: 0 sends the bare barcode, with no symbology id first. */
    private volatile int dataPackage = -1;

    public ConnectionImpl(NlsBleManager manager, BluetoothAdapter bluetoothAdapter, NlsBleDevice device,
                          NlsBleConfig config, NlsBleEventObserver companionObserver) {
        this(manager, bluetoothAdapter, device, config, companionObserver, false);
    }

    public ConnectionImpl(NlsBleManager manager, BluetoothAdapter bluetoothAdapter, NlsBleDevice device,
                          NlsBleConfig config, NlsBleEventObserver companionObserver, boolean isSysCheck) {
        this.manager = manager;
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
        this.config = config;
        this.companionObserver = companionObserver;
        this.isSysCheck = isSysCheck;
    }

    public void setCompanionObserver(NlsBleEventObserver companionObserver) {
        this.companionObserver = companionObserver;
    }

    public NlsBleEventObserver getCompanionObserver() {
        return companionObserver;
    }

    @Override
    public NlsBleDevice getDevice() {
        return device;
    }

    @Override
    public void setDevice(NlsBleDevice device) {
        this.device = device;
    }

    @Override
    public ConnectionState getInnerConnectionState() {
        return innerState;
    }

    @Override
    public int getMtu() {
        return mtu;
    }

    @Override
    public boolean isAutoReconnectEnabled() {
        return !released && !isSysCheck;
    }

    @Override
    public synchronized void startConnect() {
        final NlsBleDevice dev = device;
        if (dev == null || dev.getOriginDevice() == null) {
            notifyEvent(MethodInfoGenerator.onConnectFailed(dev, NlsBleStatus.ERR_CONN_NO_DEVICE));
            return;
        }
        if (config != null ? config.isHidConnMode() : manager.isHidConnMode()) {
            // In HID mode the scanner talks to the phone as a keyboard, not over GATT.
            notifyEvent(MethodInfoGenerator.onConnectFailed(dev, NlsBleStatus.ERR_CONN_CONNECTION_IS_UNSUPPORTED));
            return;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            notifyEvent(MethodInfoGenerator.onConnectFailed(dev, NlsBleStatus.ERR_BLUETOOTH_ADAPTER_DISABLED));
            return;
        }
        userDisconnect = false;
        closeGatt();
        NLogUtil.i("startConnect " + dev);
        setState(ConnectionState.CONNECTING, NlsBleManager.CONNECTION_STATE_CONNECTING);
        mtu = DEFAULT_ATT_MTU;
        awaitingGatt = true;
        BluetoothGatt g = dev.getOriginDevice().connectGatt(manager.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        awaitingGatt = false;
        if (innerState == ConnectionState.CONNECTING || innerState == ConnectionState.CONNECTED
                || innerState == ConnectionState.SERVICE_DISCOVERED) {
            gatt = g;
            if (innerState != ConnectionState.SERVICE_DISCOVERED) {
                handler.removeCallbacks(connectTimeout);
                handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
            }
        } else if (g != null) {
            g.close(); // already lost inside connectGatt
        }
    }

    @Override
    public void reconnect() {
        startConnect();
    }

    @Override
    public synchronized void disconnect() {
        userDisconnect = true;
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(reconnectRunnable);
        boolean hadLink = gatt != null;
        closeGatt();
        if (hadLink || innerState == ConnectionState.CONNECTING) {
            setState(ConnectionState.DISCONNECTED, NlsBleManager.CONNECTION_STATE_DISCONNECTED);
        }
    }

    @Override
    public void release() {
        released = true;
        disconnect();
        messageListeners.clear();
    }

    /** Closes the GATT client; its later callbacks are ignored because gatt no longer matches. */
    private void closeGatt() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        failAllRequests(NlsBleStatus.ERR_REQUEST_CONNECTION_DISCONNECTED);
        synchronized (responseHex) {
            responseHex.setLength(0);
        }
        pendingConfigQuery = false;
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (innerState == ConnectionState.SERVICE_DISCOVERED) {
                return;
            }
            int code = innerState == ConnectionState.CONNECTED
                    ? NlsBleStatus.ERR_CONN_TIMEOUT_CANNOT_DISCOVER_SERVICES : NlsBleStatus.ERR_CONN_TIMEOUT_CANNOT_CONNECT;
            NLogUtil.e("connect timeout " + device + ", code: " + code);
            disconnect();
            notifyEvent(MethodInfoGenerator.onConnectFailed(snapshot(), code));
        }
    };

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAutoReconnectEnabled() && !userDisconnect) {
                reconnect();
            }
        }
    };

    private void setState(ConnectionState state, int connectionState) {
        innerState = state;
        NlsBleDevice dev = device;
        if (dev == null) {
            return;
        }
        dev.setInnerConnState(state);
        if (dev.getConnectionState() != connectionState) {
            dev.setConnectionState(connectionState);
            notifyEvent(MethodInfoGenerator.onConnectionStateChanged(snapshot()));
        }
    }

    private NlsBleDevice snapshot() {
        NlsBleDevice dev = device;
        return dev == null ? null : new NlsBleDevice(dev);
    }

    private void notifyEvent(MethodInfo methodInfo) {
        NlsBleEventObserver companion = companionObserver;
        if (companion != null && manager.getPosterDispatcher() != null) {
            manager.getPosterDispatcher().post(companion, methodInfo);
        }
        if (!isSysCheck && manager.getObservable() != null) {
            manager.getObservable().notifyObservers(methodInfo);
        }
    }

    /**
     * Callbacks of a closed client are ignored. A client the stand-in or stack answers from
     * inside connectGatt (before it returned) is taken as the current one.
     */
    private boolean accept(BluetoothGatt g) {
        if (g == gatt) {
            return true;
        }
        if (awaitingGatt && gatt == null) {
            gatt = g;
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- GATT callback

    private final class InnerGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (!accept(g)) {
                return;
            }
            NLogUtil.i("onConnectionStateChange " + device + ", status: " + status + ", newState: " + newState);
            if (newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                setState(ConnectionState.CONNECTED, NlsBleManager.CONNECTION_STATE_CONNECTING);
                if (!g.discoverServices()) {
                    onLinkLost(g, status);
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                onLinkLost(g, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!accept(g)) {
                return;
            }
            BluetoothGattService service = g.getService(UuidManager.getUartServiceUuid());
            BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(UuidManager.getUartTxCharacteristicUuid());
            if (status != BluetoothGatt.GATT_SUCCESS || tx == null
                    || service.getCharacteristic(UuidManager.getUartRxCharacteristicUuid()) == null) {
                NLogUtil.e("uart service not found on " + device + ", status: " + status);
                disconnect();
                notifyEvent(MethodInfoGenerator.onConnectFailed(snapshot(), NlsBleStatus.ERR_REQUEST_SERVICE_NOT_EXIST));
                return;
            }
            g.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor cccd = tx.getDescriptor(UuidManager.DESCRIPTOR_UUID_CLIENT_CHARACTERISTIC_CONFIGURATION);
            if (cccd != null) {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (g.writeDescriptor(cccd)) {
                    return; // continues in onDescriptorWrite
                }
            }
            requestMtu(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (accept(g) && innerState == ConnectionState.CONNECTED) {
                requestMtu(g);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (!accept(g)) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            onReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (accept(g)) {
                onRequestDone(characteristic.getUuid(), status, null);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (accept(g)) {
                onRequestDone(characteristic.getUuid(), status, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (accept(g)) {
                onNotification(characteristic, value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (accept(g)) {
                onNotification(characteristic, characteristic.getValue());
            }
        }
    }

    private void requestMtu(BluetoothGatt g) {
        if (!g.requestMtu(NlsCmdProtocol.DEFAULT_MTU)) {
            onReady();
        }
    }

    private void onReady() {
        if (innerState != ConnectionState.CONNECTED) {
            return;
        }
        handler.removeCallbacks(connectTimeout);
        reconnectCount = 0;
        NLogUtil.i("connected " + device + ", mtu: " + mtu);
        setState(ConnectionState.SERVICE_DISCOVERED, NlsBleManager.CONNECTION_STATE_CONNECTED);
        // the answer (read in onCmdResponse) tells how the scanner sends barcodes
        sendNlsCmdAsync(NlsCmd.CMD_QUERY_DATA_PACKAGE_TYPE, new CmdResultHandler() {
            @Override
            public void onResult(NlsResult<String> result) {
            }
        });
    }

    private void onLinkLost(BluetoothGatt g, int status) {
        boolean wasReady = innerState == ConnectionState.SERVICE_DISCOVERED;
        handler.removeCallbacks(connectTimeout);
        closeGatt();
        setState(ConnectionState.DISCONNECTED, NlsBleManager.CONNECTION_STATE_DISCONNECTED);
        if (status != BluetoothGatt.GATT_SUCCESS && !wasReady) {
            notifyEvent(MethodInfoGenerator.onConnectFailed(snapshot(), GattError.convertConnErrorToNlsStatus(status)));
        }
        if (!isAutoReconnectEnabled() || userDisconnect || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        // A lost link is retried a few times; after that the device waits for a new connect.
        if (reconnectCount < RECONNECT_LIMIT) {
            reconnectCount++;
            handler.postDelayed(reconnectRunnable, RECONNECT_DELAY_MS);
        } else {
            reconnectCount = 0;
            notifyEvent(MethodInfoGenerator.onConnectFailed(snapshot(), NlsBleStatus.ERR_CONN_MAXIMUM_RECONNECTION));
        }
    }

    // ---------------------------------------------------------------- notifications

    @Override
    public void addOnBleMessageListener(OnBleMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    @Override
    public void removeBleMessageListener(OnBleMessageListener listener) {
        messageListeners.remove(listener);
    }

    private void onNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        BleMessage message = new BleMessage(BleMessage.TYPE_CHARACTERISTIC_CHANGED, value);
        for (OnBleMessageListener listener : messageListeners) {
            listener.onMessage(message);
        }
        UUID serviceUuid = characteristic.getService() == null
                ? UuidManager.getUartServiceUuid() : characteristic.getService().getUuid();
        notifyEvent(MethodInfoGenerator.onCharacteristicChanged(snapshot(), serviceUuid, characteristic.getUuid(), value));

        String hex = NConvertUtil.bytes2HexString(value);
        String completeResponse = null;
        synchronized (responseHex) {
            long now = SystemClock.elapsedRealtime();
            if (responseHex.length() > 0 && now - lastResponsePacketMillis > RESPONSE_PACKET_GAP_MS) {
                responseHex.setLength(0); // an answer left unfinished is dropped
            }
            lastResponsePacketMillis = now;
            if (hex.startsWith(NlsCmdProtocol.HEX_CMD_RESP_PACKET_START) || responseHex.length() > 0) {
                if (hex.startsWith(NlsCmdProtocol.HEX_CMD_RESP_PACKET_START)) {
                    responseHex.setLength(0);
                }
                responseHex.append(hex);
                if (hex.endsWith(NlsCmdProtocol.HEX_CMD_RESP_PACKET_END)
                        || hex.endsWith(NlsCmdProtocol.HEX_CMD_RESP_PACKET_FAIL_END)
                        || hex.endsWith(NlsCmdProtocol.HEX_CMD_RESP_PACKET_NONSUPPORT_END)) {
                    completeResponse = responseHex.toString();
                    responseHex.setLength(0);
                } else {
                    return; // more packets of this answer follow
                }
            }
        }
        if (completeResponse != null) {
            onCmdResponse(completeResponse);
        } else if (hex.startsWith(NlsCmdProtocol.HEX_NRE_KEY_EVENT_RESP_PACKET_START)) {
            int keyState = hex.length() >= 8 ? Integer.parseInt(hex.substring(6, 8), 16) : 0;
            notifyEvent(MethodInfoGenerator.onNreKeyEventReceived(snapshot(), keyState));
        } else if (hex.startsWith(NlsCmdProtocol.GET_LOG_CALLBACK_PACKET_START)
                && hex.endsWith(NlsCmdProtocol.GET_LOG_CALLBACK_PACKET_END)) {
            NLogUtil.dTag("<NlsDeviceLog>", NConvertUtil.hexString2RealString(NlsCmdProtocol.removeLogCallbackPackage(hex)));
        } else {
            String scanData = new String(value);
            NLogUtil.i("scan data from " + device + ": " + scanData);
            NlsBleDevice dev = snapshot();
            notifyEvent(MethodInfoGenerator.onScanDataReceived(scanData));
            notifyEvent(MethodInfoGenerator.onScanDataReceived(dev, scanData));
            notifyEvent(MethodInfoGenerator.onScanDataReceived(dev, dataPackage == 0
                    ? new NlsScanResult(scanData) : NlsCmdProtocolHelper.parseToNlsScanResult(scanData)));
        }
    }

    /** A whole command answer; the ones asked for without a task are reported here. */
    private void onCmdResponse(String hex) {
        String raw = NConvertUtil.hexString2RealString(hex);
        boolean succeed = hex.endsWith(NlsCmdProtocol.HEX_CMD_RESP_PACKET_END);
        Matcher dataPackageAnswer = DATA_PACKAGE_ANSWER.matcher(raw);
        while (dataPackageAnswer.find()) {
            dataPackage = Integer.parseInt(dataPackageAnswer.group(1));
        }
        if (NlsCmdProtocolHelper.isFirmwareVersionPacket(raw)) {
            notifyEvent(MethodInfoGenerator.onFirmwareVersionReceived(
                    new NlsResult<>(NlsCmdProtocolHelper.generateFirmwareVersionInfo(hex))));
        } else if (pendingConfigQuery) {
            pendingConfigQuery = false;
            NlsResult<NlsDeviceConfigInfo> result = succeed
                    ? new NlsResult<>(NlsCmdProtocol.generateDeviceConfigInfo(device == null ? "" : device.getName(), raw))
                    : new NlsResult<NlsDeviceConfigInfo>(NlsBleStatus.ERR_CMD_NO_SUPPORT);
            notifyEvent(MethodInfoGenerator.onDeviceConfigReceived(result));
        }
    }

    // ---------------------------------------------------------------- requests

    @Override
    public GenericRequest sendBleData(byte[] data) {
        return sendBleData(data, false, null);
    }

    @Override
    public GenericRequest sendBleData(byte[] data, boolean autoWriteType, WriteCharacteristicCallback callback) {
        return sendBleData(data, autoWriteType, false, callback);
    }

    @Override
    public GenericRequest sendBleData(byte[] data, boolean autoWriteType, boolean isWriteDelay, WriteCharacteristicCallback callback) {
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        BluetoothGattCharacteristic rx = getCharacteristic(UuidManager.getUartServiceUuid(), UuidManager.getUartRxCharacteristicUuid());
        if (autoWriteType && rx != null
                && (rx.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        }
        GenericRequest request = new GenericRequest(GenericRequest.TYPE_WRITE, UuidManager.getUartServiceUuid(),
                UuidManager.getUartRxCharacteristicUuid(), data, writeType, isWriteDelay, callback);
        Queue<byte[]> packets = new LinkedList<>();
        int size = Math.max(1, mtu - 3);
        byte[] value = data == null ? new byte[0] : data;
        for (int i = 0; i < value.length; i += size) {
            byte[] packet = new byte[Math.min(size, value.length - i)];
            System.arraycopy(value, i, packet, 0, packet.length);
            packets.add(packet);
        }
        if (packets.isEmpty()) {
            packets.add(value);
        }
        request.remainQueue = packets;
        enqueue(request);
        return request;
    }

    @Override
    public void writeCharacteristic(String data) {
        sendBleData(data == null ? new byte[0] : data.getBytes());
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt g = gatt;
        BluetoothGattService service = g == null ? null : g.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void enqueue(GenericRequest request) {
        if (gatt == null) {
            fail(request, NlsBleStatus.ERR_REQUEST_GATT_IS_NULL);
            return;
        }
        synchronized (requestLock) {
            requestQueue.add(request);
        }
        executeNext();
    }

    private void executeNext() {
        final GenericRequest request;
        synchronized (requestLock) {
            if (currentRequest != null || requestQueue.isEmpty()) {
                return;
            }
            request = requestQueue.poll();
            currentRequest = request;
        }
        HandlerCompat.postDelayed(handler, new Runnable() {
            @Override
            public void run() {
                finishRequest(request, NlsBleStatus.ERR_REQUEST_TIMEOUT, null);
            }
        }, request, REQUEST_TIMEOUT_MS);
        int code = perform(request);
        if (code != NlsBleStatus.RET_OK) {
            finishRequest(request, code, null);
        }
    }

    /** Starts the next GATT operation of the request: one packet write, or the read. */
    private int perform(GenericRequest request) {
        BluetoothGatt g = gatt;
        if (g == null) {
            return NlsBleStatus.ERR_REQUEST_GATT_IS_NULL;
        }
        BluetoothGattCharacteristic characteristic = getCharacteristic(request.getService(), request.getCharacteristic());
        if (characteristic == null) {
            return NlsBleStatus.ERR_REQUEST_CHARACTERISTIC_NOT_EXIST;
        }
        if (request.type == GenericRequest.TYPE_READ) {
            return g.readCharacteristic(characteristic) ? NlsBleStatus.RET_OK : NlsBleStatus.ERR_REQUEST_FAILED;
        }
        Queue<byte[]> packets = request.remainQueue;
        byte[] packet = packets == null ? null : packets.poll();
        if (packet == null) {
            return NlsBleStatus.ERR_REQUEST_FAILED;
        }
        characteristic.setWriteType(request.writeType);
        characteristic.setValue(packet);
        return g.writeCharacteristic(characteristic) ? NlsBleStatus.RET_OK : NlsBleStatus.ERR_REQUEST_FAILED;
    }

    private void onRequestDone(UUID characteristicUuid, int status, byte[] readValue) {
        GenericRequest request;
        synchronized (requestLock) {
            request = currentRequest;
        }
        if (request == null || !request.getCharacteristic().equals(characteristicUuid)) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            finishRequest(request, NlsBleStatus.ERR_REQUEST_GATT_STATUS_FAILED, null);
            return;
        }
        Queue<byte[]> packets = request.remainQueue;
        if (request.type == GenericRequest.TYPE_WRITE && packets != null && !packets.isEmpty()) {
            if (request.writeDelay) {
                SystemClock.sleep(WRITE_DELAY_MS);
            }
            int code = perform(request);
            if (code != NlsBleStatus.RET_OK) {
                finishRequest(request, code, null);
            }
            return;
        }
        finishRequest(request, NlsBleStatus.RET_OK, request.type == GenericRequest.TYPE_READ ? readValue : request.value);
    }

    private void finishRequest(GenericRequest request, int code, byte[] value) {
        synchronized (requestLock) {
            if (currentRequest != request) {
                return;
            }
            currentRequest = null;
        }
        handler.removeCallbacksAndMessages(request);
        if (code == NlsBleStatus.RET_OK) {
            if (request.callback != null) {
                request.callback.onCharacteristicWrite(request, value);
            }
        } else {
            fail(request, code);
        }
        executeNext();
    }

    private void fail(GenericRequest request, int code) {
        NLogUtil.e("request failed on " + device + ", code: " + code);
        if (request.callback != null) {
            request.callback.onRequestFailed(request, code, null);
        }
    }

    private void failAllRequests(int code) {
        List<GenericRequest> failed = new LinkedList<>();
        synchronized (requestLock) {
            if (currentRequest != null) {
                failed.add(currentRequest);
                handler.removeCallbacksAndMessages(currentRequest);
                currentRequest = null;
            }
            failed.addAll(requestQueue);
            requestQueue.clear();
        }
        for (GenericRequest request : failed) {
            fail(request, code);
        }
    }

    // ---------------------------------------------------------------- NLS commands

    /** Writes the command packet; the answer comes as notifications. */
    public void sendNlsCmdInner(String cmd, WriteCharacteristicCallback callback) {
        sendBleData(NlsCmdProtocolHelper.generateBytesCmdReqPacket(cmd), false, true, callback);
    }

    @Override
    public NlsResult<String> sendNlsCmdBlocking(String cmd) {
        synchronized (cmdLock) {
            SendNlsCmdTask task = TaskGenerator.generateSendNlsCmdTask(this, cmd);
            task.execute();
            return task.getNlsResult();
        }
    }

    private interface CmdResultHandler {
        void onResult(NlsResult<String> result);
    }

    private void sendNlsCmdAsync(final String cmd, final CmdResultHandler resultHandler) {
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final NlsResult<String> result = sendNlsCmdBlocking(cmd);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultHandler.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void sendNlsCmd(final String cmd) {
        sendNlsCmdAsync(cmd, new CmdResultHandler() {
            @Override
            public void onResult(NlsResult<String> result) {
                notifyEvent(MethodInfoGenerator.onNlsCmdReceived(cmd, result));
            }
        });
    }

    @Override
    public void sendNlsCmd(final String cmd, final NlsCmdEvent.NlsCmdReceivedObserver<String> observer) {
        sendNlsCmdAsync(cmd, new CmdResultHandler() {
            @Override
            public void onResult(NlsResult<String> result) {
                if (observer != null) {
                    observer.onNlsCmdReceived(cmd, result);
                }
            }
        });
    }

    @Override
    public void queryBatteryLevel() {
        BluetoothGattCharacteristic level = getCharacteristic(UuidManager.SERVICE_UUID_BATTERY, UuidManager.CHARACTERISTIC_UUID_BATTERY_LEVEL);
        if (level == null) {
            // No battery service: ask the scanner with the power command instead.
            innerQueryBatteryLevelByCmd(null);
            return;
        }
        enqueue(new GenericRequest(GenericRequest.TYPE_READ, UuidManager.SERVICE_UUID_BATTERY,
                UuidManager.CHARACTERISTIC_UUID_BATTERY_LEVEL, null, 0, false, new WriteCharacteristicCallback() {
            @Override
            public void onCharacteristicWrite(com.elmeno.ble.request.Request request, byte[] value) {
                notifyBatteryLevel(value != null && value.length > 0
                        ? new NlsResult<>(Integer.valueOf(value[0] & 0xFF)) : new NlsResult<Integer>(NlsBleStatus.ERR_CMD_RESPONSE_DATA_EXCEPTION));
            }

            @Override
            public void onRequestFailed(com.elmeno.ble.request.Request request, int failType, Object extra) {
                notifyBatteryLevel(new NlsResult<Integer>(failType));
            }
        }));
    }

    private void notifyBatteryLevel(NlsResult<Integer> result) {
        notifyEvent(MethodInfoGenerator.onBatteryLevelRead(snapshot(), result));
        notifyEvent(MethodInfoGenerator.onBatteryLevelRead(result));
    }

    @Override
    public void innerQueryBatteryLevelByCmd(final NlsCmdEvent.BatteryLevelObserver observer) {
        sendNlsCmdAsync(NlsCmd.CMD_WLS_QUERY_POWER, new CmdResultHandler() {
            @Override
            public void onResult(NlsResult<String> cmdResult) {
                NlsResult<Integer> result = toBatteryResult(cmdResult);
                if (observer == null) {
                    notifyBatteryLevel(result);
                } else {
                    observer.onBatteryLevelRead(result);
                    observer.onBatteryLevelRead(snapshot(), result);
                }
            }
        });
    }

    /** "@WLSQPW75" or "75" gives 75. */
    private static NlsResult<Integer> toBatteryResult(NlsResult<String> cmdResult) {
        if (!cmdResult.retSucceed()) {
            return new NlsResult<>(cmdResult.getCode());
        }
        String value = valueAfterTag(cmdResult.getResult(), NlsCmd.CMD_WLS_QUERY_POWER);
        try {
            return new NlsResult<>(Integer.valueOf(value)); // Integer, not int: int picks the error-code constructor
        } catch (NumberFormatException e) {
            return new NlsResult<>(NlsBleStatus.ERR_CMD_RESPONSE_DATA_EXCEPTION);
        }
    }

    private static String valueAfterTag(String answer, String tag) {
        String value = answer == null ? "" : answer.trim();
        String bareTag = tag.startsWith("@") ? tag.substring(1) : tag;
        int index = value.indexOf(bareTag);
        if (index >= 0) {
            value = value.substring(index + bareTag.length());
        }
        if (value.startsWith(":")) {
            value = value.substring(1);
        }
        return value.trim();
    }

    @Override
    public void queryFirmwareVersion() {
        sendNlsCmdInner(NlsCmd.CMD_QUERY_FIRMWARE_VERSION, new WriteCharacteristicCallback() {
            @Override
            public void onCharacteristicWrite(com.elmeno.ble.request.Request request, byte[] value) {
                // the answer is reported from onCmdResponse
            }

            @Override
            public void onRequestFailed(com.elmeno.ble.request.Request request, int failType, Object extra) {
                notifyEvent(MethodInfoGenerator.onFirmwareVersionReceived(new NlsResult<>(failType)));
            }
        });
    }

    @Override
    public void queryProductSerialNumber() {
        final String cmd = "@" + NlsCmd.CMD_QUERY_PRODUCT_SERIAL_NUMBER;
        sendNlsCmdAsync(cmd, new CmdResultHandler() {
            @Override
            public void onResult(NlsResult<String> result) {
                notifyEvent(MethodInfoGenerator.onNlsCmdReceived(cmd, result));
            }
        });
    }

    @Override
    public void queryProductSerialNumber(NlsCmdEvent.NlsCmdReceivedObserver<String> observer) {
        sendNlsCmd("@" + NlsCmd.CMD_QUERY_PRODUCT_SERIAL_NUMBER, observer);
    }

    @Override
    public void queryDeviceConfig() {
        pendingConfigQuery = true;
        sendNlsCmdInner(NlsCmd.CMD_QUERY_DEVICE_CONFIG, new WriteCharacteristicCallback() {
            @Override
            public void onCharacteristicWrite(com.elmeno.ble.request.Request request, byte[] value) {
                // the answer is reported from onCmdResponse
            }

            @Override
            public void onRequestFailed(com.elmeno.ble.request.Request request, int failType, Object extra) {
                pendingConfigQuery = false;
                notifyEvent(MethodInfoGenerator.onDeviceConfigReceived(new NlsResult<NlsDeviceConfigInfo>(failType)));
            }
        });
    }

    @Override
    public void setDeviceConfig(final String configFilePath) {
        NThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int code = NlsBleStatus.ERR_PARAMETER;
                for (String cmd : NlsCmdProtocol.parseCommandsFromConfigXml(configFilePath)) {
                    if (cmd.isEmpty()) {
                        continue;
                    }
                    NlsResult<String> result = sendNlsCmdBlocking(cmd);
                    code = result.getCode();
                    if (!result.retSucceed()) {
                        break;
                    }
                }
                notifyEvent(MethodInfoGenerator.onSetDeviceConfigResponse(code));
            }
        });
    }

    @Override
    public void beep(int frequency, long milliseconds, int volume) {
        sendNlsCmd(NlsCmdProtocolHelper.generateBeepCmd(frequency, milliseconds, volume));
    }

    @Override
    public void vibrate(long milliseconds) {
        sendNlsCmd(NlsCmdProtocolHelper.generateVibrateCmd(milliseconds));
    }

    @Override
    public void beepAndVibrate(int frequency, long milliseconds, int volume, long vibrateMilliseconds) {
        // as two commands: SendNlsCmdTask matches an answer that holds the whole command
        beep(frequency, milliseconds, volume);
        vibrate(vibrateMilliseconds);
    }

    @Override
    public void innerQueryDeviceLog() {
        // The log arrives as log packets, written to the SDK log by onNotification.
        sendNlsCmdInner(NlsCmd.CMD_QUERY_FIRMWARE_LOG, null);
    }

    @Override
    public void setDeviceToBleOtaMode(WriteCharacteristicCallback callback) {
        sendNlsCmdInner(NlsCmd.CMD_WLS_BLE_OTA, callback);
    }
}
