/*
 * Stand-in for ScanRecord of the com.ubctech.ble.scanrecord library, which no registry serves.
 * Written from this project's callers only (BluetoothLeClass): new ScanRecord(bytes).parse().
 *
 * The advertisement is read as Bluetooth length-type-data structures: a length byte L, then L bytes
 * of which the first is the type. A length of 0, or a structure that runs past the end, ends the
 * record. The first manufacturer-specific structure (type 0xFF) with at least 5 data bytes gives:
 *   bytes 0-1  company identifier (little-endian, not read)
 *   byte  2    ProductType  } the 16-bit product type, high byte first, as
 *   byte  3    Brand        } SensorManager(address, productType, generation) splits it
 *   byte  4    generation
 * A null, empty or truncated record, or one without such data, gives a SensorBrandInfo whose
 * product type and brand are null and whose generation is 0.
 */
package com.ubctech.ble.scanrecord;

public class ScanRecord {

    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final byte[] scanRecord;

    public ScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public SensorBrandInfo parse() {
        SensorBrandInfo sensorBrandInfo = new SensorBrandInfo();
        if (scanRecord == null) {
            return sensorBrandInfo;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int data = index + 2;
            if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && length - 1 >= 5) {
                sensorBrandInfo.setProductType(ProductType.valueOf(scanRecord[data + 2] & 0xFF));
                sensorBrandInfo.setBrand(Brand.valueOf(scanRecord[data + 3] & 0xFF));
                sensorBrandInfo.setGeneration(scanRecord[data + 4] & 0xFF);
                break;
            }
            index += length + 1;
        }
        return sensorBrandInfo;
    }
}
