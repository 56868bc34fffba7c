package com.elmeno.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Stand-in for the Bluetooth LE barcode scanner itself (the hardware), used under Robolectric by
 * the tests and the start. It plays the scanner's side through Robolectric's Bluetooth shadows:
 * after reading a connect code it advertises the phone's mac (manufacturer data, company id
 * 0x00FF, the 12 mac characters) to the LE scan callbacks; it accepts the bond the phone asks for
 * and reports it with ACTION_BOND_STATE_CHANGED; it accepts the GATT connection with the Nordic
 * UART service (RX write, TX notify) and the battery service; it answers the NLS command frames
 * written to RX (7E 01 "0000" cmd ";" 03) with answer frames on TX (02 01 "0000", each item with
 * its status 06/15/05 and ";", then 03) from its own state: serial number, product name,
 * firmware versions, product code, hardware parts, battery, PACKAG (symbology id first on/off), SETUPE, beep and vibrate; it
 * sends barcodes as notifications (symbology id byte first when PACKAG is not 0); and it can drop
 * the link. Firmware updates: in CPU update mode (entered by 7E 00 00 09 "~upGrade~" xx) it answers
 * "???" with 3C and takes data packets (02, type, length, payload, CRC-32): commands of type 05
 * ("!FrameSize:", ">Start:" image length, "@NextDown", "@Exit") are answered with a packet holding
 * "0" or "1", data of type 00 with 2A (21 when broken or too long), and the packet that completes
 * the image with 2A, 2A, 5E as the image is installed. "@WLSOTA" restarts it into its Bluetooth
 * bootloader: it leaves the link and advertises as "DfuTarg" at its mac plus one (last byte),
 * where it takes a GATT connection whose one writable characteristic receives the new Bluetooth
 * image; when the phone hangs up it restarts with that image. It can also advertise as an
 * iBeacon (Apple manufacturer data 02 15, uuid, major, minor, measured power). Its radio work
 * runs on its own thread; advertising and bond reports on the main looper.
 */
public class ScannerStandIn {
    /** Company id of the manufacturer data in the advertisement. */
    public static final int COMPANY_ID = 0x00FF;

    private static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID FOTA_SERVICE = UUID.fromString("21E5B000-7E1A-4C5B-9A7D-3F4E2B1C0D9E");
    private static final UUID FOTA_IMAGE = UUID.fromString("21E5B001-7E1A-4C5B-9A7D-3F4E2B1C0D9E");
    private static final String DFU_NAME = "DfuTarg";
    private static final byte[] ENTER_CPU_UPDATE = "~upGrade~".getBytes(StandardCharsets.US_ASCII);
    private static final byte PACKET_CMD = 0x05;
    private static final byte CPU_READY = 0x3C;
    private static final byte CPU_DATA_OK = 0x2A;
    private static final byte CPU_DATA_FAIL = 0x21;
    private static final byte CPU_IMAGE_OK = 0x5E;

    private static final char ACK = 0x06;
    private static final char NAK = 0x15;
    private static final char UNSUPPORTED = 0x05;
    private static final long TICK_MS = 100L;
    private static final long LINK_UP_MS = 50L;
    private static final long RESTART_MS = 200L;
    private static final Pattern BEEP = Pattern.compile("(\\d+)F(\\d+)T(\\d+)V");

    private final String mac;
    private final String name;
    private final BluetoothDevice device;
    private final ShadowBluetoothDevice shadowDevice;
    private final String dfuMac;
    private final BluetoothDevice dfuDevice;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "scanner-stand-in-radio");
        t.setDaemon(true);
        return t;
    });

    private volatile boolean on;
    private volatile String advertisedMac;
    private volatile Link link;
    private int reportedBondState = BluetoothDevice.BOND_NONE;

    private volatile String serialNumber;
    private volatile String productName = "NLS-BS80";
    private volatile String productCode = "BS30-1200";
    private volatile String cpuFirmware = "V1.0.8";
    private volatile String btFirmware = "BT_V2.1.3";
    private volatile int battery = 80;
    private volatile int dataPackage = 2;
    private volatile int setupEnable = 1;
    private volatile String lastBeep = "";
    private volatile int vibrateCount;
    private volatile long lastVibrateMillis;

    private volatile boolean cpuUpdateMode;
    private final ByteArrayOutputStream cpuImage = new ByteArrayOutputStream();
    private volatile int cpuImageLength = -1;
    private volatile byte[] installedCpuImage;
    private volatile boolean otaRequested;
    private volatile boolean bleOtaMode;
    private final ByteArrayOutputStream bleImage = new ByteArrayOutputStream();
    private volatile byte[] installedBleImage;
    private volatile byte[] beaconRecord;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            reportBondState();
            advertise();
            mainHandler.postDelayed(this, TICK_MS);
        }
    };

    public ScannerStandIn(String mac, String name, String serialNumber) {
        this.mac = mac;
        this.name = name;
        this.serialNumber = serialNumber;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.shadowDevice = Shadows.shadowOf(device);
        shadowDevice.setName(name);
        // the stack reports the name as the alias until the user gives one
        shadowDevice.setAlias(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The scanner accepts pairing: createBond() takes the device to BOND_BONDED.
        shadowDevice.setCreatedBond(true);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
        this.dfuMac = mac.substring(0, 15) + String.format("%02X", (Integer.parseInt(mac.substring(15), 16) + 1) & 0xFF);
        this.dfuDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dfuMac);
        Shadows.shadowOf(dfuDevice).setName(DFU_NAME);
        Shadows.shadowOf(dfuDevice).setType(BluetoothDevice.DEVICE_TYPE_LE);
        Shadows.shadowOf(dfuDevice).setGattConnectionInterceptor(this::onDfuGattConnection);
    }

    /** Turns the phone's Bluetooth on, with this address, and no bonded devices yet. */
    public static void phoneRadioOn(String phoneMac) {
        ShadowBluetoothAdapter adapter = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setAddress(phoneMac);
        adapter.setEnabled(true);
        if (BluetoothAdapter.getDefaultAdapter().getBondedDevices() == null) {
            adapter.setBondedDevices(new HashSet<>());
        }
    }

    /**
     * Lets time pass on the main looper (10 ms steps, the radio thread and SDK worker threads run
     * meanwhile) until the condition holds.
     *
     * @return whether it held within maxMillis of looper time
     */
    public static boolean waitUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t <= maxMillis; t += 10) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void powerOn() {
        if (on) {
            return;
        }
        on = true;
        mainHandler.post(tick);
    }

    /** Switches off: the link drops, advertising stops, connections are no longer answered. */
    public void powerOff() {
        on = false;
        advertisedMac = null;
        dropLink();
        mainHandler.removeCallbacks(tick);
    }

    /** The state of a scanner that was paired with this phone before: bonded, link layer up. */
    public void pairedBefore() {
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        reportedBondState = BluetoothDevice.BOND_BONDED;
        setBonded(true);
        shadowDevice.setConnected(true);
    }

    /**
     * The scanner reads a connect code ("@...WLSSBI" + phone mac with or without colons + "|"...),
     * drops the link it has, and advertises the phone's mac until a phone connects.
     *
     * @return false when the text holds no connect code
     */
    public boolean readConnectCode(String code) {
        int at = code == null ? -1 : code.indexOf("WLSSBI");
        if (at < 0) {
            return false;
        }
        String rest = code.substring(at + "WLSSBI".length());
        String phoneMac = rest.length() >= 17 && rest.charAt(2) == ':' ? rest.substring(0, 17).replace(":", "")
                : rest.substring(0, Math.min(12, rest.length()));
        if (phoneMac.length() != 12) {
            return false;
        }
        advertisedMac = phoneMac;
        dropLink();
        return true;
    }

    /**
     * Sends one barcode as a notification, with the symbology id byte first unless PACKAG is 0.
     *
     * @return false when no phone listens to the notifications
     */
    public boolean scan(int symbologyId, String barcode) {
        final Link l = link;
        if (l == null || !l.notifying) {
            return false;
        }
        String payload = dataPackage != 0 ? (char) symbologyId + barcode : barcode;
        final byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        radio.execute(() -> notifyPhone(l, bytes));
        return true;
    }

    /** The scanner ends the link (e.g. the user holds the power key); the phone sees it drop. */
    public void dropLink() {
        final Link l = link;
        if (l == null) {
            return;
        }
        radio.execute(() -> l.shadowGatt.notifyDisconnection(mac));
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
        Link l = link;
        if (l != null) {
            l.batteryLevel.setValue(new byte[]{(byte) battery});
        }
    }

    public String getCpuFirmware() {
        return cpuFirmware;
    }

    /** @return the PACKAG value: 0 sends the bare barcode, 1 or 2 the symbology id first */
    public int getDataPackage() {
        return dataPackage;
    }

    /** @return the last beep as "frequency,milliseconds,volume" */
    public String getLastBeep() {
        return lastBeep;
    }

    public int getVibrateCount() {
        return vibrateCount;
    }

    public long getLastVibrateMillis() {
        return lastVibrateMillis;
    }

    /** Advertises as an iBeacon, besides any other advertising, while on. */
    public void advertiseBeacon(UUID uuid, int major, int minor, int measuredPower) {
        ByteBuffer record = ByteBuffer.allocate(3 + 27);
        record.put(new byte[]{2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) measuredPower);
        beaconRecord = record.array();
    }

    /** @return the CPU image last installed by an update, or null */
    public byte[] getInstalledCpuImage() {
        return installedCpuImage;
    }

    /** @return the Bluetooth image last received in the bootloader, or null */
    public byte[] getInstalledBleImage() {
        return installedBleImage;
    }

    // ------------------------------------------------------------------ advertising and bond

    private void advertise() {
        String phoneMac = advertisedMac;
        byte[] beacon = beaconRecord;
        if (on && beacon != null) {
            announce(device, beacon);
        }
        if (on && bleOtaMode) {
            announce(dfuDevice, advertisement(DFU_NAME, null));
        }
        if (!on || bleOtaMode || phoneMac == null || link != null) {
            return;
        }
        announce(device, advertisement(name, phoneMac));
    }

    private void announce(BluetoothDevice device, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(Shadows.shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -55, record);
        }
        if (adapter.getBluetoothLeScanner() != null) {
            ShadowBluetoothLeScanner leScanner = Shadows.shadowOf(adapter.getBluetoothLeScanner());
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -55, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : new ArrayList<>(leScanner.getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** Flags, complete local name, manufacturer data (company id little-endian, phone mac text) if any. */
    private byte[] advertisement(String name, String phoneMac) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        if (phoneMac == null) {
            return out.toByteArray();
        }
        byte[] data = phoneMac.getBytes(StandardCharsets.US_ASCII);
        out.write(data.length + 3);
        out.write(0xFF);
        out.write(COMPANY_ID & 0xFF);
        out.write((COMPANY_ID >> 8) & 0xFF);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /** Reports bond changes the phone made (createBond / removeBond) the way the stack does. */
    private void reportBondState() {
        int state = device.getBondState();
        if (state == reportedBondState) {
            return;
        }
        int previous = reportedBondState;
        reportedBondState = state;
        if (state == BluetoothDevice.BOND_BONDED) {
            setBonded(true);
            shadowDevice.setConnected(true);
            sendBondState(BluetoothDevice.BOND_BONDING, previous);
            sendBondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        } else if (state == BluetoothDevice.BOND_NONE) {
            setBonded(false);
            shadowDevice.setConnected(false);
            // ready to be paired again
            shadowDevice.setCreatedBond(true);
            sendBondState(BluetoothDevice.BOND_NONE, previous);
        }
    }

    private void sendBondState(int state, int previous) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private void setBonded(boolean bonded) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> current = adapter.getBondedDevices();
        Set<BluetoothDevice> devices = current == null ? new HashSet<>() : new HashSet<>(current);
        if (bonded) {
            devices.add(device);
        } else {
            devices.remove(device);
        }
        Shadows.shadowOf(adapter).setBondedDevices(devices);
    }

    // ------------------------------------------------------------------ GATT server side

    /** One GATT link with the phone. */
    private final class Link {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadowGatt;
        final BluetoothGattCharacteristic tx;
        final BluetoothGattCharacteristic batteryLevel;
        final ByteArrayOutputStream input = new ByteArrayOutputStream();
        volatile int mtu = 23;
        volatile boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.shadowGatt = Shadows.shadowOf(gatt);
            BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UART_RX,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            tx = new BluetoothGattCharacteristic(UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            uart.addCharacteristic(rx);
            uart.addCharacteristic(tx);
            BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            batteryLevel = new BluetoothGattCharacteristic(BATTERY_LEVEL,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            batteryLevel.setValue(new byte[]{(byte) battery});
            batteryService.addCharacteristic(batteryLevel);
            shadowGatt.addDiscoverableService(uart);
            shadowGatt.addDiscoverableService(batteryService);
            shadowGatt.allowCharacteristicNotification(tx);
            shadowGatt.allowCharacteristicNotification(batteryLevel);
        }
    }

    /** Called by ShadowBluetoothDevice inside connectGatt. */
    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!on || bleOtaMode) {
            return; // out of range: the phone's attempt times out
        }
        final Link l = new Link(gatt);
        l.shadowGatt.setGattCallback(new Relay(l, l.shadowGatt.getGattCallback()));
        link = l;
        // the link comes up a moment later, on the radio thread
        mainHandler.postDelayed(() -> radio.execute(() -> {
            if (link == l) {
                l.shadowGatt.notifyConnection(mac);
            }
        }), LINK_UP_MS);
    }

    /** The bootloader's side: one writable characteristic takes the image; hanging up installs it. */
    private void onDfuGattConnection(BluetoothGatt gatt) {
        if (!on || !bleOtaMode) {
            return;
        }
        final ShadowBluetoothGatt shadowGatt = Shadows.shadowOf(gatt);
        BluetoothGattService fota = new BluetoothGattService(FOTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fota.addCharacteristic(new BluetoothGattCharacteristic(FOTA_IMAGE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(fota);
        final BluetoothGattCallback phone = shadowGatt.getGattCallback();
        synchronized (bleImage) {
            bleImage.reset();
        }
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && bleOtaMode) {
                    synchronized (bleImage) {
                        installedBleImage = bleImage.toByteArray();
                    }
                    bleOtaMode = false; // restarts with the new image
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = shadowGatt.getLatestWrittenBytes();
                if (FOTA_IMAGE.equals(c.getUuid()) && written != null) {
                    synchronized (bleImage) {
                        bleImage.write(written, 0, written.length);
                    }
                }
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        mainHandler.postDelayed(() -> radio.execute(() -> shadowGatt.notifyConnection(dfuMac)), LINK_UP_MS);
    }

    private void onLinkDown(Link l) {
        if (link == l) {
            link = null;
        }
    }

    /** What the phone writes to RX: NLS command frames, or the "?" probe. */
    private void receive(Link l, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (cpuUpdateMode) {
            receiveCpuUpdate(l, bytes);
            return;
        }
        if (bytes.length == 4 + ENTER_CPU_UPDATE.length + 1 && bytes[0] == 0x7E && bytes[1] == 0x00
                && Arrays.equals(Arrays.copyOfRange(bytes, 4, 4 + ENTER_CPU_UPDATE.length), ENTER_CPU_UPDATE)) {
            cpuUpdateMode = true;
            cpuImageLength = -1;
            cpuImage.reset();
            notifyPhone(l, new byte[]{ACK});
            return;
        }
        if (bytes.length == 1 && bytes[0] == '?' && l.input.size() == 0) {
            notifyPhone(l, new byte[]{'!'});
            return;
        }
        l.input.write(bytes, 0, bytes.length);
        byte[] buffer = l.input.toByteArray();
        int start = 0;
        while (true) {
            while (start < buffer.length && buffer[start] != 0x7E) {
                start++;
            }
            int end = -1;
            for (int i = start + 1; i + 1 < buffer.length; i++) {
                if (buffer[i] == 0x3B && buffer[i + 1] == 0x03) {
                    end = i;
                    break;
                }
            }
            if (start >= buffer.length || end < 0) {
                break;
            }
            // 7E 01 "0000" <command> 3B 03
            if (end - start >= 6 && buffer[start + 1] == 0x01) {
                String cmd = new String(buffer, start + 6, end - start - 6, StandardCharsets.US_ASCII);
                notifyPhone(l, answer(cmd).getBytes(StandardCharsets.ISO_8859_1));
                if (otaRequested) {
                    // restarts into the Bluetooth bootloader a moment after answering
                    otaRequested = false;
                    mainHandler.postDelayed(() -> radio.execute(() -> {
                        bleOtaMode = true;
                        if (link == l) {
                            l.shadowGatt.notifyDisconnection(mac);
                        }
                    }), RESTART_MS);
                    return;
                }
            }
            start = end + 2;
        }
        l.input.reset();
        if (start < buffer.length) {
            l.input.write(buffer, start, buffer.length - start);
        }
    }

    /** CPU update mode: "???" or data packets, which may come in several writes. */
    private void receiveCpuUpdate(Link l, byte[] bytes) {
        if (l.input.size() == 0 && Arrays.equals(bytes, new byte[]{'?', '?', '?'})) {
            notifyPhone(l, new byte[]{CPU_READY});
            return;
        }
        l.input.write(bytes, 0, bytes.length);
        byte[] buffer = l.input.toByteArray();
        int start = 0;
        while (buffer.length - start >= 4) {
            if (buffer[start] != 0x02) {
                start = buffer.length; // not a packet: dropped
                break;
            }
            int length = ((buffer[start + 2] & 0xFF) << 8) | (buffer[start + 3] & 0xFF);
            if (buffer.length - start < length + 8) {
                break;
            }
            onCpuUpdatePacket(l, Arrays.copyOfRange(buffer, start, start + length + 8), length);
            start += length + 8;
        }
        l.input.reset();
        l.input.write(buffer, start, buffer.length - start);
    }

    private void onCpuUpdatePacket(Link l, byte[] packet, int length) {
        CRC32 crc = new CRC32();
        crc.update(packet, 0, length + 4);
        boolean intact = (int) crc.getValue() == ByteBuffer.wrap(packet, length + 4, 4).getInt();
        byte[] payload = Arrays.copyOfRange(packet, 4, 4 + length);
        if (packet[1] == PACKET_CMD) {
            String result = intact ? cpuUpdateCommand(new String(payload, StandardCharsets.US_ASCII)) : "1";
            notifyPhone(l, packet(PACKET_CMD, result.getBytes(StandardCharsets.US_ASCII)));
            return;
        }
        if (!intact || cpuImageLength < 0 || cpuImage.size() + length > cpuImageLength) {
            notifyPhone(l, new byte[]{CPU_DATA_FAIL});
            return;
        }
        cpuImage.write(payload, 0, length);
        notifyPhone(l, new byte[]{CPU_DATA_OK});
        if (cpuImage.size() == cpuImageLength) {
            notifyPhone(l, new byte[]{CPU_DATA_OK}); // the whole image is there
            installedCpuImage = cpuImage.toByteArray();
            notifyPhone(l, new byte[]{CPU_IMAGE_OK});
        }
    }

    /** @return "0" done, "1" refused */
    private String cpuUpdateCommand(String cmd) {
        if (cmd.startsWith("!FrameSize:")) {
            return cmd.substring("!FrameSize:".length()).matches("\\d+") ? "0" : "1";
        }
        if (cmd.startsWith(">Start:") && cmd.substring(">Start:".length()).matches("\\d+")) {
            cpuImageLength = Integer.parseInt(cmd.substring(">Start:".length()));
            cpuImage.reset();
            return "0";
        }
        if (cmd.equals("@NextDown")) {
            cpuImageLength = -1;
            cpuImage.reset();
            return "0";
        }
        if (cmd.equals("@Exit")) {
            cpuUpdateMode = false;
            return "0";
        }
        return "1";
    }

    private static byte[] packet(byte type, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(payload.length + 8);
        buffer.put((byte) 0x02).put(type).putShort((short) payload.length).put(payload);
        CRC32 crc = new CRC32();
        crc.update(buffer.array(), 0, payload.length + 4);
        return buffer.putInt((int) crc.getValue()).array();
    }

    /** Sends bytes on TX, in pieces of at most MTU - 3. */
    private void notifyPhone(Link l, byte[] bytes) {
        if (!l.notifying || link != l) {
            return;
        }
        int size = Math.max(1, l.mtu - 3);
        for (int i = 0; i < bytes.length; i += size) {
            byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + size));
            l.tx.setValue(piece);
            BluetoothGattCallback callback = l.shadowGatt.getGattCallback();
            if (callback != null) {
                callback.onCharacteristicChanged(l.gatt, l.tx, piece);
            }
        }
    }

    // ------------------------------------------------------------------ NLS commands

    /** The answer frame to one command line ("@ITEM;ITEM..."). */
    private String answer(String cmd) {
        String lead = "";
        String body = cmd;
        if (body.startsWith("@") || body.startsWith("#")) {
            lead = body.substring(0, 1);
            body = body.substring(1);
        }
        StringBuilder out = new StringBuilder("\u0002\u00010000");
        String[] items = body.split(";");
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            String shown = (i == 0 ? lead : "") + item;
            if (item.equals("*")) {
                // all settings, one item each
                out.append(shown).append(ACK).append(';');
                out.append("PACKAG").append(dataPackage).append(ACK).append(';');
                out.append("SETUPE").append(setupEnable).append(ACK).append(';');
                out.append("INTERF11").append(ACK).append(';');
                continue;
            }
            out.append(answerItem(shown, item)).append(';');
        }
        return out.append('\u0003').toString();
    }

    /** One item's answer text with its status byte. */
    private String answerItem(String shown, String item) {
        String head = item.length() >= 6 ? item.substring(0, 6) : item;
        String value = item.substring(head.length());
        switch (head) {
            case "QRYPSN":
                return shown + serialNumber + ACK;
            case "QRYPDN":
                return shown + ":" + productName + ACK;
            case "QRYFWV":
                return shown + ":" + cpuFirmware + ACK;
            case "QRYBFW":
                return shown + ":" + btFirmware + ACK;
            case "WLSQPW":
                return shown + battery + ACK;
            case "BEEPON": {
                Matcher m = BEEP.matcher(value);
                if (!m.matches()) {
                    return shown + NAK;
                }
                lastBeep = m.group(1) + "," + m.group(2) + "," + m.group(3);
                return shown + ACK;
            }
            case "VIBRAT":
                if (!value.matches("\\d+")) {
                    return shown + NAK;
                }
                lastVibrateMillis = Long.parseLong(value);
                vibrateCount++;
                return shown + ACK;
            case "PACKAG":
                if (value.equals("*")) {
                    return shown.substring(0, shown.length() - 1) + dataPackage + ACK;
                }
                if (!value.matches("[012]")) {
                    return shown + NAK;
                }
                dataPackage = Integer.parseInt(value);
                return shown + ACK;
            case "PRNQRY":
                return shown + productCode + ACK;
            case "HPIQRY":
                // its parts: chip, version, attributes (type, update protocol 01 = Nordic DFU, mode)
                return shown + "CPU," + cpuFirmware + ",C00A\r\nBT," + btFirmware + ",B01A" + ACK;
            case "WLSOTA":
                otaRequested = true;
                return shown + ACK;
            case "SETUPE":
                if (value.equals("*")) {
                    return shown.substring(0, shown.length() - 1) + setupEnable + ACK;
                }
                if (!value.matches("[01]")) {
                    return shown + NAK;
                }
                setupEnable = Integer.parseInt(value);
                return shown + ACK;
            default:
                return shown + UNSUPPORTED;
        }
    }

    // ------------------------------------------------------------------ callback relay

    /** Passes every GATT event on to the phone's callback and lets the scanner see its writes. */
    private final class Relay extends BluetoothGattCallback {
        private final Link l;
        private final BluetoothGattCallback phone;

        Relay(Link l, BluetoothGattCallback phone) {
            this.l = l;
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkDown(l);
            }
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                l.mtu = mtu;
            }
            phone.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CCCD.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == l.tx) {
                l.notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            phone.onDescriptorRead(gatt, descriptor, status, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (UART_RX.equals(characteristic.getUuid())) {
                final byte[] written = l.shadowGatt.getLatestWrittenBytes();
                final byte[] copy = written == null ? null : written.clone();
                // queued before the phone hears of the write, so packets are read in order
                radio.execute(() -> receive(l, copy));
            }
            phone.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            phone.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            phone.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            phone.onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            phone.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            phone.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            phone.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            phone.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            phone.onServiceChanged(gatt);
        }
    }
}
