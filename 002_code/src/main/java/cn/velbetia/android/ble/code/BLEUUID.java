/*
 * Holds the UUIDs of one GATT service, its write characteristic and its notification
 * characteristic, together with the bytes for notifications and the Android service and
 * characteristic objects that match them. Each field is set and read separately through plain
 * accessors, and none of the methods checks or derives anything.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BLEUUID {
    private UUID serviceUUID;
    private UUID writeCharacteristicsUUID;
    private UUID notificationCharacteristicsUUID;
    /**
     * Raw bytes for the notification setting; the setter keeps the array given, so later changes
     * to that array show here.
     */
    private byte[] notificationType;

    /**
     * Android objects kept next to the UUIDs; nothing in this class checks that they match the
     * UUIDs above.
     */
    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic gattCharacteristic;

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(UUID serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public UUID getWriteCharacteristicsUUID() {
        return writeCharacteristicsUUID;
    }

    public void setWriteCharacteristicsUUID(UUID writeCharacteristicsUUID) {
        this.writeCharacteristicsUUID = writeCharacteristicsUUID;
    }

    public UUID getNotificationCharacteristicsUUID() {
        return notificationCharacteristicsUUID;
    }

    public void setNotificationCharacteristicsUUID(UUID notificationCharacteristicsUUID) {
        this.notificationCharacteristicsUUID = notificationCharacteristicsUUID;
    }

    public byte[] getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(byte[] notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * All three UUIDs must be set first, since toString is called on each and a null one throws
     * NullPointerException.
     */
    public String toString() {
        return "serviceUUID=" + this.serviceUUID.toString() + " writeCharacteristicsUUID=" + this.writeCharacteristicsUUID.toString() + " notificationCharacteristicsUUID=" + this.notificationCharacteristicsUUID.toString();
    }

    public BluetoothGattCharacteristic getGattCharacteristic() {
        return gattCharacteristic;
    }

    public void setGattCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
        this.gattCharacteristic = gattCharacteristic;
    }

    public BluetoothGattService getGattService() {
        return gattService;
    }

    public void setGattService(BluetoothGattService gattService) {
        this.gattService = gattService;
    }
}
