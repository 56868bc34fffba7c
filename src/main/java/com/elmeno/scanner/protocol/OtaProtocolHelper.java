/*
 * Derives OTA variants of a Bluetooth address by adding one to a single byte, and checks the phone
 * model for sub-packet support. Both address helpers accept only the 17-character colon form and
 * return "" for any other input or any parse failure.
 */
package com.elmeno.scanner.protocol;

import com.elmeno.ble.util.NEquipmentUtil;
import com.elmeno.ble.util.NLogUtil;

public class OtaProtocolHelper {

    /**
     * Only the last pair changes, with FF wrapping to 00 and no carry: "AA:BB:CC:DD:EE:0F" gives
     * "AA:BB:CC:DD:EE:10". The rest keeps its case, and a non-hex pair gives "".
     */
    public static String generateBtOtaAddress(String add) {
        if (add != null && add.length() == 17) {
            try {
                String suffix = add.substring(0, 15);
                int lastByte = Integer.parseInt(add.substring(15, 17), 16);
                // 最后一个字节为FF时，对应的OTA地址最后一个字节为00
                if (++lastByte > 255) {
                    lastByte = 0;
                }
                String lastByteStr = String.format("%02x", lastByte);
                lastByteStr = lastByteStr.toUpperCase();
                return suffix + lastByteStr;
            } catch (Exception e) {
                NLogUtil.e("generateBtOtaAddress error! originAddress: " + add + "e: " + e);
                return "";
            }
        }
        return "";
    }

    /**
     * 生成首字节加一的兼容 OTA 地址
     */
    public static String generateCompatInvertBtOtaAddress(String add) {
        // Applies the same increment to the first pair: "0A:BB:CC:DD:EE:FF" gives
        // "0B:BB:CC:DD:EE:FF".
        if (add != null && add.length() == 17) {
            try {
                String firstByte = add.substring(0, 2);
                String suffix = add.substring(2, 17);
                int lastByte = Integer.parseInt(firstByte, 16);
                // 第一个字节为FF时，对应的OTA地址第一个字节为00
                if (++lastByte > 255) {
                    lastByte = 0;
                }
                String lastByteStr = String.format("%02x", lastByte);
                lastByteStr = lastByteStr.toUpperCase();
                return lastByteStr + suffix;
            } catch (Exception e) {
                NLogUtil.e("generateCompatInvertBtOtaAddress error! originAddress: " + add + "e: " + e);
                return "";
            }
        }
        return "";
    }


    /**
     * 当前手机设备是否支持发送子包，HHT8C 与 HHT8CA 不支持
     *
     * @return true 支持发送子包
     */
    public static boolean isDeviceSupportSubPacket() {
        // Uses exact, case-sensitive matches; a match on either the model or the device name
        // disables sub-packets.
        String model = NEquipmentUtil.getSystemModel();
        String device = NEquipmentUtil.getSystemDevice();
        return ((!"HHT8CA".equals(model)) && (!"HHT8C".equals(model)) &&
                (!"HHT8CA".equals(device)) && (!"HHT8C".equals(device)));
    }
}
