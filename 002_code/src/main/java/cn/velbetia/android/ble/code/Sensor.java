/*
 * Holds the data of one scanned BLE device and its GATT connection state: device, address, name,
 * RSSI, raw scan record, parsed brand information and whether it is connected. The address is the
 * key that BluetoothArrayList and SensorFactory use to match sensors, and the RSSI is what
 * BluetoothArrayList sorts by. Because it extends BluetoothLeParams, every sensor also carries its
 * own packet length and shares the static settings.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.ubctech.ble.scanrecord.SensorBrandInfo;

public abstract class Sensor extends BluetoothLeParams {

    private BluetoothDevice device;
    private String address;
    private String name;
    /**
     * Boxed and null until set; BluetoothArrayList calls compareTo on it when sorting, so a sensor
     * without an RSSI makes the sort throw.
     */
    private Integer rssi;
    private byte[] scanRecord;

    /**
     * Static, so one value applies to every sensor.
     */
    private static boolean autoConnect = false;
    private BluetoothGatt gatt;
    private boolean connected;
    private SensorBrandInfo sensorBrandInfo;

    protected Sensor() {
    }

    /**
     * Sets only the address; the other fields stay null or false until a scan or connection fills
     * them in.
     */
    public Sensor(String address) {
        this.address = address;
    }

    protected void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    protected BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    protected void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }

    protected byte[] getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public static boolean isAutoConnect() {
        return autoConnect;
    }

    public static void setAutoConnect(boolean isAutoConnect) {
        Sensor.autoConnect = isAutoConnect;
    }

    protected BluetoothGatt getGatt() {
        return gatt;
    }

    protected void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public boolean isConnect() {
        return connected;
    }

    protected void setConnect(boolean connect) {
        this.connected = connect;
    }

    protected void setSensorBrandInfo(SensorBrandInfo sensorBrandInfo) {
        this.sensorBrandInfo = sensorBrandInfo;
    }

    public SensorBrandInfo getSensorBrandInfo() {
        return sensorBrandInfo;
    }
}
