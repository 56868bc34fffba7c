package com.elmeno.badgeservice;

/**
 * A barcode image from the native libzint: packed RGB, 3 bytes a pixel, row by row.
 * The native code sets the fields.
 */
public class BmpData {
    public byte[] bmp;
    public int width;
    public int height;
}
