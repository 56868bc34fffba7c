/*
 * Maps the numeric barcode type IDs to enum constants and their display names. The static block
 * fills ID_MAP once when the class loads, and getNameById and getByID use it for lookups.
 * getNameById falls back to "Undefined" for an unknown ID, while getByID throws. fromId gives the
 * same result as getByID by scanning values() instead, and fromName matches against display names.
 */
package com.elmeno.scanner.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Barcode type enumeration
 *
 */
public enum BarcodeTypeScanner {
    /**
     * IDs are not contiguous (for example, 12 and 14 have no constant), so lookups go through
     * ID_MAP or a scan and never through ordinal().
     */
    Code128(2,"Code128"),
    GS1_128(3,"GS1-128 (UCC/EAN-128)"),
    EAN_8(4,"EAN-8"),
    EAN_13(5,"EAN-13"),
    UPC_E(6,"UPC-E"),
    UPC_A(7,"UPC-A"),
    Interleaved_2_of_5(8,"Interleaved 2 of 5"),
    ITF_14(9,"ITF-14"),
    ITF_6(10,"ITF-6"),
    Matrix_2_of_5(11,"Matrix 2 of 5"),
    Code_39(13,"Code 39"),
    Codabar(15,"Codabar"),
    Code_93(17,"Code 93"),
    China_Post_25(19,"China Post 25"),
    AIM_128(20,"AIM 128"),
    ISBT_128(21,"ISBT 128"),
    COOP_25(22,"COOP 25"),
    ISSN(23,"ISSN"),
    ISBN(24,"ISBN"),
    Industrial_25(25,"Industrial 25"),
    Standard_25(26,"Standard 25"),
    Plessey(27,"Plessey"),
    Code_11(28,"Code 11"),
    MSI_Plessey(29,"MSI Plessey"),
    GS1_Composite(30,"GS1 Composite"),
    GS1_Databar_RSS(31,"GS1 Databar(RSS)"),
    PDF417(32,"PDF417"),
    QR_Code(33,"QR Code"),
    Aztec(34,"Aztec"),
    Data_Matrix(35,"Data Matrix"),
    Maxicode(36,"Maxicode"),
    Chinese_Sensible_Code(39,"Chinese Sensible Code"),
    GM_Code(40,"GM Code"),
    User_Define_Code(41,"User-Define Code"),
    MicroPDF417(42,"MicroPDF417"),
    Micro_QR(43,"Micro QR"),
    DPM_Data_Matrix(44,"DPM Data Matrix"),
    DPM_QR_Code(45,"DPM QR Code"),
    DPM_Chinese_Sensible_Code(46,"DPM Chinese Sensible Code"),
    Data_Matrix_Setup_Code(47,"Data Matrix Setup Code"),
    Code_One(48,"Code One"),
    DotCode(50,"DotCode"),
    Specific_OCR_B(64,"Specific OCR-B"),
    Chinese_1D_Card(65,"Chinese 1D Card"),
    Passport_OCR(66,"Passport OCR"),
    China_Travel_Permit_OCR(68,"China Travel Permit OCR"),
    USPS_Postnet(96,"USPS Postnet"),
    USPS_Intelligent_Mail(97,"USPS Intelligent Mail"),
    Royal_Mail(98,"Royal Mail"),
    USPS_Planet(99,"USPS Planet"),
    KIX_Post(100,"KIX Post"),
    Australian_Postal(101,"Australian Postal"),
    Japan_Post(102,"Japan Post"),
    Deutsche_14(128,"Deutsche 14"),
    Deutsche_12(129,"Deutsche 12"),
    Telepen(130,"Telepen"),
    Blood_Code_25(131,"Blood Code 25"),
    Code_49(132,"Code 49"),
    Code_16K(133,"Code 16K"),
    QR_with_GS1_Format(160,"QR with GS1 Format"),
    QR_without_GS1_Format(161,"QR without GS1 Format"),
    Data_Matrix_with_GS1_Format(162,"Data Matrix with GS1 Format"),
    Data_Matrix_without_GS1_Format(163,"Data Matrix without GS1 Format"),
    Chinese_Sensible_Code_with_GS1_Format(164,"Chinese Sensible Code with GS1 Format"),
    Chinese_Sensible_Code_without_GS1_Format(165,"Chinese Sensible Code without GS1 Format"),
    DotCode_with_GS1_Format(166,"DotCode with GS1 Format"),
    DotCode_without_GS1_Format(167,"DotCode without GS1 Format"),
    NFC_Tag(192,"NFC Tag");
    
    private final int id;
    private final String name;
    /**
     * Each ID in the list is distinct, so no put overwrites another entry and the map holds one
     * entry per constant.
     */
    private static final Map<Integer, BarcodeTypeScanner> ID_MAP = new HashMap<>();

    static {
        // The enum constants are built before this static block runs, so values() returns the full
        // list here.
        for (BarcodeTypeScanner type : values()) {
            ID_MAP.put(type.getId(), type);
        }
    }

    BarcodeTypeScanner(int id, String name) {
        this.id = id;
        this.name = name;
    }
   
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Returns the display name, not the constant name. For example, 33 gives "QR Code", and 12
     * gives "Undefined" because no constant uses it.
     */
    public static String getNameById(int id) {
        BarcodeTypeScanner type = ID_MAP.get(id);
        if (type == null) {
            return "Undefined";
        }
        return type.getName();
    }

    /**
     * An unknown ID such as 12 throws IllegalArgumentException instead of returning null.
     */
    public static BarcodeTypeScanner getByID(int id) {
        BarcodeTypeScanner type = ID_MAP.get(id);
        if (type == null) {
            throw new IllegalArgumentException("No BarcodeTypeScanner found for ID: " + id);
        }
        return type;
    }

    /**
     * Get barcode type enum from ID
     *
     * @param id Barcode type ID
     * @return Barcode type enum
     */
    public static BarcodeTypeScanner fromId(int id) {
        // This is a linear scan over values() that gives the same constant as getByID, with only
        // the exception message differing.
        for (BarcodeTypeScanner type : BarcodeTypeScanner.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("No barcode type found with ID: " + id);
    }

    /**
     * Get barcode type enum from name
     *
     * @param name Barcode type name
     * @return Barcode type enum
     */
    public static BarcodeTypeScanner fromName(String name) {
        // The match is against the display name, ignoring case, so "qr code" matches QR_Code but
        // "QR_Code" does not. A null name matches nothing and throws.
        for (BarcodeTypeScanner type : BarcodeTypeScanner.values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("No barcode type found with name: " + name);
    }
}
