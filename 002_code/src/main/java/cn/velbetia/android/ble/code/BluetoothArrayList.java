package cn.velbetia.android.ble.code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A raw list of Sensor objects, unique by address and kept sorted by RSSI, strongest first.
 */
public class BluetoothArrayList<T> extends ArrayList {
    @Override
    public boolean contains(Object object) {
        boolean isContains = false;
        // Every element and argument must be a Sensor, or this throws ClassCastException.
        Sensor bluetoothBean = (Sensor) object;
        for (Object o : this) {
            if (((Sensor) o).getAddress().equals(bluetoothBean.getAddress())) {
                ((Sensor) o).setRssi(bluetoothBean.getRssi());
                isContains = true;
            }
        }
        return isContains;
    }

    @Override
    public boolean add(Object object) {
        boolean isBoolean = false;
        if (!contains(object)) {
            isBoolean = super.add(object);
        }
        // Sorts even when nothing was added, because contains() may have refreshed a stored RSSI.
        Collections.sort(this, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareRssiDescending((Sensor) o, (Sensor) t1);
            }

            public int compareRssiDescending(Sensor o1, Sensor o2) {
                return o2.getRssi().compareTo(o1.getRssi());
            }
        });
        return isBoolean;
    }

}
