/*
 * Stand-in for com.newland.core.Native, the vendor's native firmware-file library (JNI, proprietary,
 * served by no registry). Plain Java that lets the update code run: an import keeps the file's bytes,
 * and the block of type 8 (APPLICATION) is those bytes cut into data packs of the frame size given to
 * SetFrameSize. Packs are data packets (02, type, payload length big-endian, payload, CRC-32 of all
 * before it): two command packs of type 05 ("!FrameSize:" frame size, ">Start:" image length) and
 * the data packs of type 00. It does not know the vendor's file layout, so it has no other blocks,
 * reads the device name and product code from the file name (the name less its extension) and
 * exports no BLE image from an EFP file.
 */
package com.newland.core;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class Native {
    private static final int TYPE_APPLICATION = 8;
    private static final byte PACKET_CMD = 0x05;
    private static final byte PACKET_DATA = 0x00;
    /** The frame AbstractUpdateStrategy works out for the usual MTU of 247, used until SetFrameSize. */
    private static final int DEFAULT_FRAME_SIZE = 236;

    private static byte[] importedData;
    private static String importedName;
    private static int frameSize = DEFAULT_FRAME_SIZE;

    public static synchronized void SetFrameSize(int size) {
        frameSize = size > 0 ? size : DEFAULT_FRAME_SIZE;
    }

    public static int ImportBinFile(String path) {
        return importFile(path);
    }

    public static int ImportNfpFile(String path) {
        return importFile(path);
    }

    public static int ImportEfpV2File(String path) {
        return importFile(path);
    }

    /** 0, or the codes of NativeStatus: -1 no path, -2 the file can't be read or is empty. */
    private static synchronized int importFile(String path) {
        importedData = null;
        importedName = null;
        if (path == null || path.isEmpty()) {
            return NativeStatus.IMPORT_FILE_PATH_IS_NULL;
        }
        File file = new File(path);
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (Exception | OutOfMemoryError e) {
            return NativeStatus.IMPORT_FILE_OPEN_FAIL;
        }
        if (data.length == 0) {
            return NativeStatus.IMPORT_FILE_OPEN_FAIL;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        importedData = data;
        importedName = dot > 0 ? name.substring(0, dot) : name;
        return NativeStatus.IMPORT_FILE_SUCCEED;
    }

    public static synchronized String GetDevNameFromImportFile() {
        return importedName;
    }

    public static synchronized String GetProductCodeNameFromImportFile() {
        return importedName;
    }

    /** Empty: a plain file holds no BLE image to export. */
    public static String ExportBleOtaFileFromEfpV2(String protocol, String outPath) {
        return "";
    }

    /** 0 with the block's counts, -2 for a block the file does not hold, -1 with nothing imported. */
    public static synchronized int GetParamEx(int type, MyInt status, MyInt frame, MyInt cmdPackCnt, MyInt dataPackCnt) {
        if (importedData == null) {
            status.setValue(NativeStatus.IMPORT_FILE_PATH_IS_NULL);
            return -1;
        }
        if (type != TYPE_APPLICATION) {
            return -2;
        }
        status.setValue(0);
        frame.setValue(frameSize);
        cmdPackCnt.setValue(2);
        dataPackCnt.setValue((importedData.length + frameSize - 1) / frameSize);
        return 0;
    }

    public static synchronized byte[] GetPackCmd(int type, int index) {
        if (importedData == null || type != TYPE_APPLICATION || index < 0 || index > 1) {
            return null;
        }
        String cmd = index == 0 ? "!FrameSize:" + frameSize : ">Start:" + importedData.length;
        return packet(PACKET_CMD, cmd.getBytes(StandardCharsets.US_ASCII));
    }

    public static synchronized byte[] GetPackData(int type, int index) {
        if (importedData == null || type != TYPE_APPLICATION || index < 0) {
            return null;
        }
        int from = index * frameSize;
        if (from >= importedData.length) {
            return null;
        }
        int to = Math.min(from + frameSize, importedData.length);
        byte[] pack = new byte[to - from];
        System.arraycopy(importedData, from, pack, 0, pack.length);
        return packet(PACKET_DATA, pack);
    }

    private static byte[] packet(byte type, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.allocate(payload.length + 8);
        buffer.put((byte) 0x02).put(type).putShort((short) payload.length).put(payload);
        CRC32 crc = new CRC32();
        crc.update(buffer.array(), 0, payload.length + 4);
        return buffer.putInt((int) crc.getValue()).array();
    }
}
