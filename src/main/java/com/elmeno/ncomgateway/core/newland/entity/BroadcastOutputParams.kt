package com.elmeno.ncomgateway.core.newland.entity

/**
 * 广播输出参数
 */
data class BroadcastOutputParams (
    var exScannerAction: String = ""  ,                 //外部二维扫描结果广播
    var exScannerExtraBarcode:String = "",              //外部扫描结果
    var exScannerExtraDeviceName:String = "",           //外部扫描设备
    var exScannerExtraAddress:String = "",              //外部扫描设备地址
    var exScannerExtraSerialNumber:String = "",         //外部扫描设备序列
    var exScannerExtraBarcodeType:String = "",          //外部二维码类型
    var exScannerExtraBarcodeTypeName:String = "",      //外部二维码类型名

    val scannerAction: String = "" ,                    //二维扫描结果广播
    val scannerExtraBarcode:String = "",                //扫描结果
    val scannerExtraBarcode2:String = "",               //双头扫码结果
    val scannerExtraBarcodeType:String = "",            //二维码类型
    val scannerExtraBarcodeTypeName:String = "",        //二维码类型名

    val ocrAction: String = "",                         //ocr结果广播
    val ocrExtraResultParamName:String = "",            //ocr结果标识
    val ocrExtraConfidence:String = "",                 //ocr置信率
    val ocrExtraAllConfidence:String = "",              //all ocr置信率
    val ocrExtraCoordinate:String = "",                 //ocr坐标
    val ocrExtraOriginalData:String = "",               //ocr输出数据
    val ocrExtraImage:String = ""                       //ocr图片
)
