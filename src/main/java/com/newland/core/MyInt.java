package com.newland.core;

/**
 * Mutable int holder: Native.GetParamEx writes its results into the MyInt arguments it is given.
 */
public class MyInt {
    private int value;

    public MyInt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
