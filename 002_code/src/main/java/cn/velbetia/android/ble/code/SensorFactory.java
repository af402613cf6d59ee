/*
 * Keeps a static registry of connected SensorManager instances, at most one per address, and lets
 * callers look sensors up by address. connected adds a sensor and first disconnects any other
 * instance with the same address, disconnected removes one, and disconnect disconnects them all.
 * Most methods lock on the list itself, but getConnectCount and getConnected read it without the
 * lock, and getConnected returns the live list, so changes made through it are not locked. It also
 * keeps a list of write characteristic UUIDs that are to be handled first.
 */
package cn.velbetia.android.ble.code;

import android.util.Log;

import com.ubctech.ble.scanrecord.SensorBrandInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SensorFactory {

    /**
     * Neither locked nor checked for duplicates; a UUID added twice appears twice.
     */
    private static List<UUID> priorityWriteGattUuids = new ArrayList<>();

    /**
     * The list object itself serves as the lock for every synchronized block in this class.
     */
    private static final List<SensorManager> connectedSensors = new ArrayList<>();

    /**
     * 计算连接设备个数
     *
     * @return int
     */
    public static int getConnectCount() {
        return connectedSensors.size();
    }

    /**
     * 计算当前连接的第一个设备
     *
     * @return SensorManager
     */
    public static SensorManager getFirstSensor() {
        SensorManager sensorManager = null;
        synchronized (connectedSensors) {
            // Returns null when nothing is connected; otherwise the earliest entry, which is the
            // one that has been in the list longest.
            if (!connectedSensors.isEmpty()) {
                Log.d("SensorFactory", "当前传感器连接的个数是=[" + connectedSensors.size() + "]");
                sensorManager = connectedSensors.get(0);
                Log.d("SensorFactory", "当前连接的第一个传感器是  MAC=[" + sensorManager.getAddress() + "] NAME=[" + sensorManager.getName() + "]");
            }
        }
        return sensorManager;
    }

    /**
     * 断开所有连接
     *
     */
    public static void disconnect() {
        Log.d("SensorFactory", "disconnect: disconnect");
        synchronized (connectedSensors) {
            // i is never increased, so the loop ends only when disconnect(false) removes each
            // sensor from the list.
            int i = 0;
            // 始终取第一个设备，依赖断开时将其从列表中移除
            while (i < connectedSensors.size()) {
                SensorManager sensorManager = connectedSensors.get(i);
                sensorManager.disconnect(false);
            }
        }
    }

    public static SensorBrandInfo getSensorBrandInfo(String address) {
        // Returns an empty SensorBrandInfo, not null, when no connected sensor has this address;
        // address must not be null, since equals is called on it.
        SensorBrandInfo sensorBrandInfo = new SensorBrandInfo();
        synchronized (connectedSensors) {
            for (int i = 0; i < connectedSensors.size(); i++) {
                SensorManager sensorManager = connectedSensors.get(i);
                // Stops at the first match, which connected keeps as the only entry for that
                // address.
                if (address.equals(sensorManager.getAddress())) {
                    sensorBrandInfo = sensorManager.getSensorBrandInfo();
                    break;
                }
            }
        }
        return sensorBrandInfo;
    }

    /**
     * Unlike getSensorBrandInfo, this returns null when nothing matches.
     */
    public static SensorManager getSensorManager(String address) {
        SensorManager found = null;
        synchronized (connectedSensors) {
            for (int i = 0; i < connectedSensors.size(); i++) {
                SensorManager sensorManager = connectedSensors.get(i);
                if (address.equals(sensorManager.getAddress())) {
                    found = sensorManager;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 获得优先确认待写操作列表
     */
    protected static List<UUID> getPriorityWriteGattList() {
        return priorityWriteGattUuids;
    }

    public static void addPriorityWriteGatt(UUID uuid) {
        priorityWriteGattUuids.add(uuid);
    }

    public static List<SensorManager> getConnected() {
        Log.d("SensorFactory", "连接的设备数=[" + connectedSensors.size() + "]");
        return connectedSensors;
    }

    public static void connected(SensorManager sensorManager) {
        Log.d("SensorFactory", "有设备连接 当前连接设备是=[" + sensorManager + "] 当前设备数=[" + connectedSensors.size() + "]");

        synchronized (connectedSensors) {
            for (int i = 0; i < connectedSensors.size(); i++) {
                Log.d("SensorFactory", "connected: " + sensorManager + " " + connectedSensors.get(i));
                // The same instance is already registered, so nothing is added and no duplicate is
                // created.
                if (sensorManager == connectedSensors.get(i)) {
                    return;
                } else if (sensorManager.getAddress().equals(connectedSensors.get(i).getAddress())) {
                    // disconnect() takes the old one out of the list itself.
                    connectedSensors.get(i--).disconnect();
                }
            }
            // Added at the end, after every other instance with the same address has been
            // disconnected.
            connectedSensors.add(sensorManager);
        }

        Log.d("SensorFactory", "连接设备已添加  当前设备数=[" + connectedSensors.size() + "]");
    }

    /**
     * receiverIndex is only logged; the entry to remove is found by equals.
     */
    public static void disconnected(SensorManager sensorManager, int receiverIndex) {
        Log.d("SensorFactory", "设备断开,开始删除设备[" + receiverIndex + "][" + sensorManager + "]  现在设备数=[" + connectedSensors.size() + "]");
        synchronized (connectedSensors) {
            Log.d("SensorFactory", "disconnected: "+Sensor.isAutoConnect());
            connectedSensors.remove(sensorManager);
        }

        Log.d("SensorFactory", "断开的设备已删除 现在设备数=[" + connectedSensors.size() + "]");
    }
}
