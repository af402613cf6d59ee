/*
 * Stand-in for Brand of the com.ubctech.ble.scanrecord library, which no registry serves.
 * Written from this project's callers (SensorManager, ScanRecord): Brand.valueOf(int) of one byte of
 * the advertisement. The library's named values are unknown, so a Brand is its code.
 */
package com.ubctech.ble.scanrecord;

public final class Brand {

    private final int value;

    private Brand(int value) {
        this.value = value;
    }

    public static Brand valueOf(int value) {
        return new Brand(value);
    }

    public int getValue() {
        return value;
    }
}
