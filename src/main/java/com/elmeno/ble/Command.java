/*
 * Holds two command constants: a fixed byte frame and a text command string.
 */
package com.elmeno.ble;

public class Command {
    public static byte [] getcpu = {0x7E,1,0x30,0x30,0x30,0x30,0x40,0x51,0x52,
            0x59,0x46,0x57,0x56,0x3B,0x03};

    public static String find_command = "#BEEPON4000F1000T20V;LEDONS1C1000D";
}
