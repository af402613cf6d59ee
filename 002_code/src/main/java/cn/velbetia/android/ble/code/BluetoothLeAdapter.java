/*
 * Lazily obtains the system Bluetooth manager and adapter, records whether the device has
 * Bluetooth, and turns Bluetooth on when auto-open is set. The manager, adapter and support flag
 * are static, so all instances share them, and the first getAdapter call caches them. When the
 * radio is off, enabling it blocks the calling thread until BluetoothReceiver reports STATE_ON
 * through a registered callback or awaitBluetoothOn milliseconds pass.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.ble.listener.BluetoothLeCallbackListener;
import cn.velbetia.android.util.JGLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BluetoothLeAdapter extends BluetoothLeParams {
    private static BluetoothManager bluetoothManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static boolean bluetoothEnabledByApp = false;
    /**
     * Starts true and is only corrected once getAdapter has run, which is why isSupportBle() calls
     * it first.
     */
    protected static boolean isSupportBle = true;

    /**
     * 检测该设备是否支持蓝牙功能
     *
     * @return boolean
     */
    public boolean isSupportBle() {
        // Called only for its side effect of refreshing isSupportBle.
        getAdapter();
        return isSupportBle;
    }

    /**
     * Once an adapter has been cached, later calls skip the lookup and keep the earlier support
     * flag, but each call still goes through enableBluetoothIfNeeded.
     */
    protected BluetoothAdapter getAdapter() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) JGApplicationContext.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (isDebug)
                JGLog.d("BluetoothLeAdapter", "初始化BluetoothManager=[" + bluetoothManager + "]");
        }

        if (bluetoothManager != null) {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    isSupportBle = true;
                } else {
                    if (isDebug)
                        JGLog.d("BluetoothLeAdapter", "该机型不支持蓝牙设备");
                    isSupportBle = false;
                }
            }
        } else {
            if (isDebug)
                JGLog.d("BluetoothLeAdapter", "该机型不支持蓝牙设备");
            isSupportBle = false;
        }

        // Runs on every call, so any caller of getAdapter may block here while the radio is being
        // switched on.
        enableBluetoothIfNeeded();
        return bluetoothAdapter;
    }

    private void enableBluetoothIfNeeded() {
        if (isSupportBle && isAutoOpenBluetooth) {
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    //蓝牙接口未开
                    bluetoothEnabledByApp = true;
                    if (isDebug)
                        JGLog.d("BluetoothLeAdapter", "自动打开蓝牙设备");
                    // enable() only starts the switch, so the latch below waits for the STATE_ON
                    // broadcast.
                    bluetoothAdapter.enable();
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // BluetoothReceiver calls on() when it gets STATE_ON; the callback removes
                    // itself from the list and releases the latch.
                    final BluetoothLeCallbackListener.BluetoothStatusCallback statusCallback = new BluetoothLeCallbackListener.BluetoothStatusCallback() {
                        @Override
                        public void on() {
                            BluetoothReceiver.removeBluetoothStatusCallback(this);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void off() {

                        }
                    };
                    BluetoothReceiver.addBluetoothStatusCallback(statusCallback);
                    try {
                        JGLog.d("BluetoothLeAdapter", "等待蓝牙打开");
                        // With the default of 10 * 1000 this waits at most 10000 ms; the result of
                        // await is ignored, so code after it runs whether or not Bluetooth came
                        // on.
                        countDownLatch.await(awaitBluetoothOn, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Also taken out after a timeout or an interrupt, when on() has not run.
                    BluetoothReceiver.removeBluetoothStatusCallback(statusCallback);
                } else if (isDebug)
                    JGLog.d("BluetoothLeAdapter", "蓝牙设备已是开启状态");
            }
        }
    }

}
