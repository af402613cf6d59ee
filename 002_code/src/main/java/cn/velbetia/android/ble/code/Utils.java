/*
 * Turns GATT flag words into readable text for logs. getElement splits a value into its set bits,
 * and names looks up each bit in a flag table and joins the names with "|". Flag tables and name
 * tables are parallel arrays matched by index. The descriptor permissions reuse the characteristic
 * permission names because both lists are in the same order.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits GATT property and permission flags into single bits, and names them for the logs.
 */
public class Utils {

    /**
     * Each flag's name sits at the same index in CHAR_PERMISSION_NAMES, so reordering one array
     * without the other mislabels bits.
     */
    private static final int[] CHAR_PERMISSIONS = {BluetoothGattCharacteristic.PERMISSION_READ, BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED, BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM, BluetoothGattCharacteristic.PERMISSION_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED, BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM, BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED, BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM};
    private static final String[] CHAR_PERMISSION_NAMES = {"READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM", "WRITE", "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM", "WRITE_SIGNED", "WRITE_SIGNED_MITM"};

    private static final int[] CHAR_PROPERTIES = {BluetoothGattCharacteristic.PROPERTY_BROADCAST, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE, BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS};
    private static final String[] CHAR_PROPERTY_NAMES = {"BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE", "NOTIFY", "INDICATE", "SIGNED_WRITE", "EXTENDED_PROPS"};

    private static final int[] DESC_PERMISSIONS = {BluetoothGattDescriptor.PERMISSION_READ, BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED, BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED_MITM, BluetoothGattDescriptor.PERMISSION_WRITE, BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED, BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED_MITM, BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED, BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED_MITM};

    /**
     * 拆分标志位: the single bits set in value, lowest first (0x1A gives 0x02, 0x08, 0x10).
     */
    public static List<Integer> getElement(int value) {
        List<Integer> elements = new ArrayList<>();
        // All 32 bits are checked, so bit 31 yields the negative value 1 << 31, and a value of 0
        // gives an empty list.
        for (int i = 0; i < 32; i++) {
            if ((value & (1 << i)) != 0) {
                elements.add(1 << i);
            }
        }
        return elements;
    }

    public static String getServiceType(int type) {
        if (type == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            return "PRIMARY";
        } else if (type == BluetoothGattService.SERVICE_TYPE_SECONDARY) {
            return "SECONDARY";
        }
        // Any other type is logged with its number rather than rejected.
        return "UNKNOWN(" + type + ")";
    }

    public static String getCharPermission(int permission) {
        return names(permission, CHAR_PERMISSIONS, CHAR_PERMISSION_NAMES);
    }

    /**
     * Property 0x12 is READ (0x02) plus NOTIFY (0x10) and comes out as "READ|NOTIFY".
     */
    public static String getCharPropertie(int property) {
        return names(property, CHAR_PROPERTIES, CHAR_PROPERTY_NAMES);
    }

    public static String getDescPermission(int permission) {
        return names(permission, DESC_PERMISSIONS, CHAR_PERMISSION_NAMES);
    }

    private static String names(int value, int[] flags, String[] names) {
        StringBuilder builder = new StringBuilder();
        for (Integer element : getElement(value)) {
            // A set bit with no entry in flags keeps its hex form, so a permission word with 0x08
            // set shows "0x8".
            String name = "0x" + Integer.toHexString(element);
            for (int i = 0; i < flags.length; i++) {
                if (flags[i] == element) {
                    name = names[i];
                }
            }
            // The separator goes only between names, and a value of 0 gives an empty string.
            builder.append(builder.length() == 0 ? "" : "|").append(name);
        }
        return builder.toString();
    }
}
