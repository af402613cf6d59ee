/*
 * Nests one callback interface per kind of BLE event: scan, connect, status and adapter on/off.
 * Most scan, connect and status events carry the SensorManager involved.
 */
package cn.velbetia.android.ble.listener;

import cn.velbetia.android.ble.code.SensorManager;

/**
 * The app's listeners for the BLE classes. The library only calls them.
 */
public interface BluetoothLeCallbackListener {

    /**
     * 扫描监听 (BluetoothLeClass)
     */
    interface ScanCallback {
        void start();

        void process(SensorManager sensorManager);

        void end();
    }

    /**
     * 连接监听 (SensorManager): success(0) on the link, success(1) once notifications are enabled,
     * fail(-3) when the attempt fails.
     */
    interface ConnectCallback {
        void start(SensorManager sensorManager);

        /**
         * type tells the two success stages apart, so an app that waits for notifications should
         * act on 1 rather than 0.
         */
        void success(int type, SensorManager sensorManager);

        void fail(int code, SensorManager sensorManager);
    }

    /**
     * 状态监听 (SensorManager): a disconnect with its code, and each notification's data.
     */
    interface StatusCallback {
        void disconnect(int code, SensorManager sensorManager);

        void data(SensorManager sensorManager, byte[] data);
    }

    /**
     * 蓝牙开关监听 (BluetoothReceiver, BluetoothLeAdapter)
     */
    interface BluetoothStatusCallback {
        void on();

        void off();
    }
}
