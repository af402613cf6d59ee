/*
 * Holds the settings shared by the BLE classes that extend it. The debug flag, auto-open flag,
 * timeout and retry count are static, so they are shared by every instance, while the wait for
 * Bluetooth to come on and the packet length belong to each instance.
 */
package cn.velbetia.android.ble.code;

public class BluetoothLeParams {

    /**
     * Boxed Boolean; the many isDebug checks unbox it, so setting it to null makes those checks
     * throw.
     */
    protected static Boolean isDebug = true;
    protected static boolean isAutoOpenBluetooth = true;
    protected static long timeOut = 0;
    protected static int connectRetryCount = 0;
    /**
     * In milliseconds: 10 * 1000 = 10000, the longest time BluetoothLeAdapter waits for the
     * STATE_ON broadcast.
     */
    protected long awaitBluetoothOn = 10 * 1000;//等待蓝牙打开时间

    protected int zeroLength = 0;
    /**
     * Maximum bytes per packet, 20 by default, and kept per instance.
     */
    protected int packageMaxLength = 20;


    public BluetoothLeParams() {

    }

    public Boolean getDebug() {
        return isDebug;
    }

    public void setDebug(Boolean isDebug) {
        // Writes a static field through this, so the change applies to every instance.
        this.isDebug = isDebug;
    }

    public boolean isAutoOpenBluetooth() {
        return isAutoOpenBluetooth;
    }

    public void setIsAutoOpenBluetooth(boolean autoOpenBluetooth) {
        // Static as well; with true, any getAdapter call on any instance tries to switch Bluetooth
        // on.
        this.isAutoOpenBluetooth = autoOpenBluetooth;
    }

    public static long getTimeOut() {
        return timeOut;
    }

    public static void setTimeOut(long timeOut) {
        BluetoothLeParams.timeOut = timeOut;
    }

    public static int getConnectRetryCount() {
        return connectRetryCount;
    }

    public static void setConnectRetryCount(int connectRetryCount) {
        BluetoothLeParams.connectRetryCount = connectRetryCount;
    }

    public int getPackageMaxLength() {
        return packageMaxLength;
    }

    public void setPackageMaxLength(int packageMaxLength) {
        this.packageMaxLength = packageMaxLength;
    }
}
