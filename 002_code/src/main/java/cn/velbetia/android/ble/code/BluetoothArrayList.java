/*
 * Keeps scanned sensors unique by address and ordered by signal strength, strongest first. A
 * duplicate address updates the stored entry's RSSI instead of adding a new entry.
 */
package cn.velbetia.android.ble.code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BluetoothArrayList<T> extends ArrayList {
    @Override
    public boolean contains(Object object) {
        // Every element with the same address gets the new RSSI, not just the first match.
        boolean found = false;
        Sensor sensor = (Sensor) object;
        for (Object o : this) {
            if (((Sensor) o).getAddress().equals(sensor.getAddress())) {
                ((Sensor) o).setRssi(sensor.getRssi());
                found = true;
            }
        }
        return found;
    }

    @Override
    public boolean add(Object object) {
        boolean added = false;
        if (!contains(object)) {
            added = super.add(object);
        }
        // Sorts on every call, even when nothing was added, because contains may have changed an
        // RSSI; for example RSSIs -40 and -70 plus a new -55 give -40, -55, -70.
        Collections.sort(this, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareRssiDescending((Sensor) o1, (Sensor) o2);
            }

            public int compareRssiDescending(Sensor o1, Sensor o2) {
                return o2.getRssi().compareTo(o1.getRssi());
            }
        });
        return added;
    }

}
