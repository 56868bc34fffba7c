/*
 * Plain data holder for the hardware parts a device reports. It holds a list of PartInfo entries,
 * each with an encryption chip model, version, part type, update protocol, supported update mode
 * and updatable areas. The string constants are the codes those fields hold. Getters never return
 * null: strings fall back to "" and lists are created on first access. Values enter only through
 * the constructor and setters; no parsing happens here.
 */
package com.elmeno.ble.update;

import java.util.ArrayList;
import java.util.List;

/**
 * 硬件信息返回对象
 */
public class HardwarePartsInfo {

    /**
     * 协议类型
     * 00：Newland安凯协议固件
     * 01：Nordic帝芯升级协议固件
     * 02:ON Semiconductor升级协议固件
     */
    public static final String UPDATE_PROTOCOL_NEWLAND = "00";
    /**
     * Two-digit string codes, matched against the raw updateProtocol text. For example,
     * getUpdateProtocol() returning "01" equals UPDATE_PROTOCOL_NORDIC.
     */
    public static final String UPDATE_PROTOCOL_NORDIC = "01";
    public static final String UPDATE_PROTOCOL_ONSEMI = "02";

    /**
     * 升级模式
     * 1：有线升级
     * 2：OTA升级
     * 3：支持有线升级和OTA升级
     */
    public static final String SUPPORT_UPDATE_MODE_WIRED = "1";
    /**
     * Single-digit string codes. Per the codes above, OTA is possible when the mode is either
     * SUPPORT_UPDATE_MODE_OTA or SUPPORT_UPDATE_MODE_BOTH, so a check for OTA support has to
     * accept both "2" and "3".
     */
    public static final String SUPPORT_UPDATE_MODE_OTA = "2";
    public static final String SUPPORT_UPDATE_MODE_BOTH = "3";

    /**
     * 部件类型
     * B：基座
     * D：Dongle
     * S：扫描头
     */
    public static final String PART_TYPE_BASE = "B";
    /**
     * Single-letter codes stored in partType.
     */
    public static final String PART_TYPE_DONGLE = "D";
    public static final String PART_TYPE_SCANNER = "S";

    /**
     * Kept as the reference passed to the constructor. It may be null until getPartInfoList first
     * runs.
     */
    private List<PartInfo> partInfoList;

    public HardwarePartsInfo(List<PartInfo> partInfoList) {
        this.partInfoList = partInfoList;
    }

    /**
     * Replaces null with a new empty list and stores it, so items a caller adds to the returned
     * list are seen by later calls.
     */
    public List<PartInfo> getPartInfoList() {
        if (partInfoList == null) {
            partInfoList = new ArrayList<>();
        }
        return partInfoList;
    }

    @Override
    public String toString() {
        // Prints the raw field, so the output shows "null" when the list was never set or read.
        return "HardwarePartsInfo{" +
                "partInfoList=" + partInfoList +
                '}';
    }

    /**
     * Mutable bean for one part. Each string getter turns null into "", so callers can call equals
     * on the result without a null check.
     */
    public static class PartInfo {
        /**
         * 加密芯片型号
         */
        private String encryptChipModel;
        /**
         * 模块版本
         */
        private String version;
        /**
         * 部件类型
         */
        private String partType;
        /**
         * 升级协议
         */
        private String updateProtocol;
        /**
         * 支持升级的方式
         */
        private String supportUpdateMode;
        /**
         * 可以升级的区域
         */
        private List<String> updateAreaList;

        public String getEncryptChipModel() {
            return encryptChipModel == null ? "" : encryptChipModel;
        }

        public void setEncryptChipModel(String encryptChipModel) {
            this.encryptChipModel = encryptChipModel;
        }

        public String getVersion() {
            return version == null ? "" : version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPartType() {
            return partType == null ? "" : partType;
        }

        public void setPartType(String partType) {
            this.partType = partType;
        }

        public String getUpdateProtocol() {
            return updateProtocol == null ? "" : updateProtocol;
        }

        public void setUpdateProtocol(String updateProtocol) {
            this.updateProtocol = updateProtocol;
        }

        public String getSupportUpdateMode() {
            return supportUpdateMode == null ? "" : supportUpdateMode;
        }

        public void setSupportUpdateMode(String supportUpdateMode) {
            this.supportUpdateMode = supportUpdateMode;
        }

        /**
         * Same lazy creation as getPartInfoList: the empty list is stored, so additions through
         * the returned list are kept.
         */
        public List<String> getUpdateAreaList() {
            if (updateAreaList == null) {
                updateAreaList = new ArrayList<>();
            }
            return updateAreaList;
        }

        public void setUpdateAreaList(List<String> updateAreaList) {
            this.updateAreaList = updateAreaList;
        }

        @Override
        public String toString() {
            // Uses the raw fields rather than the getters, so unset values show as null instead of
            // "".
            return "PartInfo{" +
                    "encryptChipModel='" + encryptChipModel + '\'' +
                    ", version='" + version + '\'' +
                    ", partType='" + partType + '\'' +
                    ", updateProtocol='" + updateProtocol + '\'' +
                    ", supportUpdateMode='" + supportUpdateMode + '\'' +
                    ", updateAreaList=" + updateAreaList +
                    '}';
        }
    }
}
