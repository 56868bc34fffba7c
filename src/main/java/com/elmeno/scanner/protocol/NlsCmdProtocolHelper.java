/*
 * Builds command request packets for the scanner and turns its hex responses back into plain
 * values. A request puts the command text, with an "@" added when needed, between a fixed hex
 * header and trailer and converts the whole to bytes. A response goes the other way:
 * parseToUnpackedRealCmdResp strips the header and trailer hex and converts the rest to text. The
 * parse methods then find command tags and take the value after the colon. Separate helpers build
 * clamped beep and vibrate commands, cut out a Bluetooth address, and split scan data into a
 * symbology identifier and its text.
 */
package com.elmeno.scanner.protocol;

import android.text.TextUtils;

import com.elmeno.ble.update.HardwarePartsInfo;
import com.elmeno.ble.util.NBluetoothUtil;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NStringUtil;
import com.elmeno.scanner.entity.NlsFirmwareVersionInfo;
import com.elmeno.scanner.entity.NlsScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 指令协议工具类
 */
public class NlsCmdProtocolHelper {

    public static byte[] generateBytesCmdReqPacket(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return new byte[1];
        }
        if (!cmd.startsWith("@") && !cmd.startsWith("#")) {
            cmd = "@" + cmd;
        }
        String hexStr = String.format("%s%s%s", "7E0130303030", NConvertUtil.realString2HexString(cmd), "3B03");

        byte[] bytes = NConvertUtil.hexString2Bytes(hexStr);
        NLogUtil.i("generateBytesCmdReqPacket cmd: " + cmd + ", bytes: [" + NStringUtil.toHex(bytes) + "], length: " + bytes.length);
        return bytes;
    }

    /**
     * @param hexResp 输入一个Hex命令响应
     * @return 输出一个未打包的真实指令响应字符串
     */
    public static String parseToUnpackedRealCmdResp(String hexResp) {
        String packedHexStr = unpackHexCmdRespPacket(hexResp);
        String nakedStr = NConvertUtil.hexString2RealString(packedHexStr);
        NLogUtil.d("nakedRealStr: " + nakedStr);
        return nakedStr;
    }

    /**
     * 解包16进制扫描响应
     * 即：扣除头部 020130303030 与尾部 063B03
     *
     * @param packedHexStr 输入一个经过打包的指令数据响应数据包
     * @return 返回输入响应数据包去除头部与尾部的真实数据，即解包
     */
    private static String unpackHexCmdRespPacket(String packedHexStr) {
        if (!TextUtils.isEmpty(packedHexStr)) {
            // replace removes every occurrence of both markers anywhere in the string, not only at
            // its ends.
            String res = packedHexStr.replace("020130303030", "").replace("063B03", "");
            return res;
        }
        return "";
    }

    /**
     * 解析硬件组件详情
     *
     * @param resp 待解析的硬件组成详情响应
     * @return 返回可用的硬件信息，如果解析失败则返回<code>null</code>
     */
    public static HardwarePartsInfo parseHardwarePartsInfo(String resp) {
        // Returns null only when the tag is missing or nothing follows it; if no line parses, the
        // result still exists but holds an empty list.
        if (!TextUtils.isEmpty(resp) && resp.contains("@HPIQRY")) {
            // 去除掉指令响应标签
            String partInfo = resp.replace("@HPIQRY", "");
            if (TextUtils.isEmpty(partInfo)) {
                return null;
            }
            String delimiter = NConvertUtil.hexString2RealString("0D0A");
            String[] partInfoArray = partInfo.split(delimiter);
            List<HardwarePartsInfo.PartInfo> partInfoList = new ArrayList<>();
            for (String item : partInfoArray) {
                String[] itemArray = item.split(",");
                // Lines with fewer than three comma-separated fields are skipped, and fields after
                // the fourth are ignored.
                if (itemArray.length >= 3) {
                    HardwarePartsInfo.PartInfo pinfo = new HardwarePartsInfo.PartInfo();
                    for (int i = 0; i < itemArray.length; i++) {
                        if (i == 0) { // 加密芯片名称
                            pinfo.setEncryptChipModel(itemArray[i]);
                        } else if (i == 1) { // 版本号
                            pinfo.setVersion(itemArray[i]);
                        } else if (i == 2) { // 扩展属性
                            String str = itemArray[2];
                            // The third field is read by position only when it has at least four
                            // characters: "1022" gives part type "1", update protocol "02" and
                            // update mode "2". A shorter value leaves all three unset.
                            if (str.length() >= 4) {
                                // 组件类型
                                pinfo.setPartType(str.substring(0, 1));
                                // 更新协议
                                pinfo.setUpdateProtocol(str.substring(1, 3));
                                // 是否支持升级方式
                                pinfo.setSupportUpdateMode(str.substring(3, 4));
                            }
                        } else if (i == 3) { // 更新区域
                            // split takes a regex, so the pipe is escaped. A field made only of
                            // pipes splits to an empty array, which leaves the area list unset.
                            String[] areas = itemArray[3].split("\\|");
                            if (areas.length > 0) {
                                pinfo.setUpdateAreaList(Arrays.asList(areas));
                            }
                        }
                    }
                    partInfoList.add(pinfo);
                }
            }

            return new HardwarePartsInfo(partInfoList);
        }
        return null;
    }

    /**
     * Returns null rather than the input when resp is empty or lacks the tag.
     */
    public static String removeRespPacketCmdTag(String resp, String tag) {
        if (TextUtils.isEmpty(resp) || !resp.contains(tag)) {
            return null;
        }

        return resp.replace(tag, "");
    }

    /**
     * Gives the tag that parseSingleCmdItemValue strips when there is no colon. Any other response
     * gives "", and that method then returns the whole text.
     */
    public static String parseCmdFromPacket(String resp) {
        String cmd = "";
        if (isFirmwareVersionPacket(resp)) { // 固件版本信息命令
            cmd = "@QRYPDN;QRYFWV;QRYBFW";
        } else if (isProductSerialNumberPacket(resp)) { // 产品序列号
            cmd = "QRYPSN";
        }
        return cmd;
    }

    /**
     * If the decoded text has more than one colon, as a response with several "TAG:value" items
     * would, the result is empty. generateFirmwareVersionInfo handles that case item by item.
     */
    public static String parseCmdItemValueFromHexPacket(String hexPacket) {
        String realResp = NlsCmdProtocolHelper.parseToUnpackedRealCmdResp(hexPacket);
        String cmd = NlsCmdProtocolHelper.parseCmdFromPacket(realResp);
        return parseSingleCmdItemValue(realResp, cmd);
    }

    public static boolean isFirmwareVersionPacket(String resp) {
        return !TextUtils.isEmpty(resp) && resp.contains("QRYPDN") && resp.contains("QRYFWV")
                && resp.contains("QRYBFW");
    }

    public static NlsFirmwareVersionInfo generateFirmwareVersionInfo(String hexResp) {
        String realResp = parseToUnpackedRealCmdResp(hexResp);
        String[] multiCmdResp = splitMultiCmdResp(realResp);
        NlsFirmwareVersionInfo versionInfo = new NlsFirmwareVersionInfo();
        for (String item : multiCmdResp) {
            if (!TextUtils.isEmpty(item)) {
                // Each item is matched by the first tag it contains, in this order, so an item
                // holding two tags sets only one field. A field whose tag never appears stays as
                // the new object has it.
                if (item.contains("QRYPDN")) { // 设备名称
                    versionInfo.setProductName(parseSingleCmdItemValue(item, "QRYPDN"));
                } else if (item.contains("QRYFWV")) { // CPU固件版本
                    versionInfo.setCpuFirmwareVersion(parseSingleCmdItemValue(item, "QRYFWV"));

                } else if (item.contains("QRYBFW")) { // 蓝牙固件版本
                    versionInfo.setBtFirmwareVersion(parseSingleCmdItemValue(item, "QRYBFW"));
                }
            }
        }
        return versionInfo;
    }

    private static String[] splitMultiCmdResp(String multiCmdResp) {
        return multiCmdResp.split(NConvertUtil.hexString2RealString("063B"));
    }

    /**
     * 解析单条指令响应项值
     *
     * @param cmdResp 待解析的响应项 eg. @QRYBFW:HR32_v1.0.3
     * @return 返回响应项的值，即冒号后的值
     */
    private static String parseSingleCmdItemValue(String cmdResp, String cmd) {
        // A value that itself contains a colon gives three or more parts, and the method returns
        // "". split drops trailing empty strings, so "@QRYBFW:" has one part and takes the
        // no-colon branch.
        String[] splits = cmdResp.split(":");
        if (splits.length == 2) {
            String value = splits[1];
            if (value != null) {
                return value.trim();
            }
        }

        // With no colon, the tag is cut out instead: with cmd "QRYPSN", "@QRYPSN123" gives "123".
        // An empty cmd returns the text unchanged.
        if (splits.length == 1) {
            if (TextUtils.isEmpty(cmd)) {
                return cmdResp;
            }
            if (cmdResp.startsWith("@" + cmd)) {
                return cmdResp.replace("@" + cmd, "");
            }
            return cmdResp.replace(cmd, "");
        }

        return "";
    }

    public static boolean isProductSerialNumberPacket(String resp) {
        return !TextUtils.isEmpty(resp) && resp.contains("QRYPSN");
    }

    public static String parseProductSerialNumber(String hexResp) {
        String realResp = parseToUnpackedRealCmdResp(hexResp);
        return parseSingleCmdItemValue(realResp, "QRYPSN");
    }

    /**
     * 生成设备蜂鸣命令
     *
     * @param frequency 取值范围 1-20000
     * @param milliseconds 取值范围 1-10000
     * @param volume 取值范围 1-20
     */
    public static String generateBeepCmd(int frequency, long milliseconds, int volume) {
        // Out-of-range values are clamped into the documented ranges, not rejected. For example,
        // frequency=0, milliseconds=20000, volume=5 gives "@BEEPON1F10000T5V".
        if (frequency < 1) {
            frequency = 1;
        } else if (frequency > 20000) {
            frequency = 20000;
        }

        if (milliseconds < 1) {
            milliseconds = 1L;
        } else if (milliseconds > 10000) {
            milliseconds = 10000;
        }

        if (volume < 1) {
            volume = 1;
        } else if (volume > 20) {
            volume = 20;
        }

        return "@BEEPON" + frequency + "F" + milliseconds + "T" + volume + "V";
    }

    /**
     * 生成设备震动命令
     *
     * @param milliseconds 震动时长，取值范围 50-3000
     */
    public static String generateVibrateCmd(long milliseconds) {
        // For example, 10 gives "@VIBRAT50" and 5000 gives "@VIBRAT3000".
        if (milliseconds < 50) {
            milliseconds = 50;
        } else if (milliseconds > 3000) {
            milliseconds = 3000;
        }
        return "@VIBRAT" + milliseconds;
    }

    public static String generateBeepAndVibrateCmd(int frequency, long milliseconds, int volume, long vibrateMilliseconds) {
        return generateBeepCmd(frequency, milliseconds, volume) + ";VIBRAT" + vibrateMilliseconds;
    }

    public static String parseBtAddress(String resp) {
        if (TextUtils.isEmpty(resp)) {
            return "";
        }

        String prefix = "@WLSSBI";
        String res = NStringUtil.removeUpToAndIncluding(resp, prefix);
        // 带冒号与不带冒号的地址格式分别截取
        if (res.contains(":")) {
            if (res.length() > 17) {
                res = res.substring(0, 17);
            }
        } else {
            if (res.length() > 12) {
                res = res.substring(0, 12);
            }
        }
        return NBluetoothUtil.correctBtAddress(res);
    }

    /**
     * 将扫描数据转换成{@link NlsScanResult}，首字符为条码类型标识
     *
     * @return 返回一个 NlsScanResult
     */
    public static NlsScanResult parseToNlsScanResult(String scanData) {
        // The identifier is split off only when at least one character would remain. "xABC" gives
        // identifier 'x', a name from BarcodeTypeScanner.getNameById, and data "ABC".
        if (TextUtils.isEmpty(scanData)) {
            return new NlsScanResult(scanData);
        }
        if (scanData.length() <= 1) {
            return new NlsScanResult(scanData);
        }

        char symbologyId = scanData.charAt(0);
        String symbolName = BarcodeTypeScanner.getNameById(symbologyId);
        scanData = scanData.substring(1);
        NlsScanResult result = new NlsScanResult(scanData, symbologyId, symbolName);
        NLogUtil.d("parseToNlsScanResult result: " + result.toString());
        return result;
    }
}
