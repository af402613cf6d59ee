/*
 * Stand-in for ProductType of the com.ubctech.ble.scanrecord library, which no registry serves.
 * Written from this project's callers (SensorManager, ScanRecord): ProductType.valueOf(int) of one byte of
 * the advertisement. The library's named values are unknown, so a ProductType is its code.
 */
package com.ubctech.ble.scanrecord;

public final class ProductType {

    private final int value;

    private ProductType(int value) {
        this.value = value;
    }

    public static ProductType valueOf(int value) {
        return new ProductType(value);
    }

    public int getValue() {
        return value;
    }
}
