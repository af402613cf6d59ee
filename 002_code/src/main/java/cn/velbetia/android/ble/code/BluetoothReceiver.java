/*
 * Receives Bluetooth adapter state broadcasts and passes the on and off transitions to the status
 * callbacks registered in a static list. STATE_OFF calls off() and STATE_ON calls on() on each
 * callback, while the turning-on and turning-off states and other actions are only logged.
 * BluetoothLeAdapter registers a callback here to learn when the radio it enabled has come on.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velbetia.android.ble.listener.BluetoothLeCallbackListener;
import cn.velbetia.android.util.JGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothReceiver extends BroadcastReceiver {

    /**
     * Static and wrapped by Collections.synchronizedList, so adding and removing from any thread
     * is locked; callbacks stay in the list until they are removed explicitly, and the same
     * callback added twice is called twice.
     */
    private static List<BluetoothLeCallbackListener.BluetoothStatusCallback> statusCallbacks = Collections.synchronizedList(new ArrayList<BluetoothLeCallbackListener.BluetoothStatusCallback>());

    public static void addBluetoothStatusCallback(BluetoothLeCallbackListener.BluetoothStatusCallback statusCallback) {
        statusCallbacks.add(statusCallback);
    }

    public static void removeBluetoothStatusCallback(BluetoothLeCallbackListener.BluetoothStatusCallback statusCallback) {
        // Removes only the first equal entry, and does nothing when the callback is absent.
        statusCallbacks.remove(statusCallback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        JGLog.d("BluetoothReceiver", "监听到=" + intent.getAction());
        switch (intent.getAction()) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // -1 is returned when the extra is missing and matches no case, so nothing is
                // called.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                JGLog.d("BluetoothReceiver", "蓝牙状态 state=" + state);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        JGLog.d("BluetoothReceiver", "蓝牙已关闭");
                        // Goes over the live list, so an off() that removes its own callback would
                        // shift the later entries.
                        for (int i = 0; i < statusCallbacks.size(); i++)
                            statusCallbacks.get(i).off();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        JGLog.d("BluetoothReceiver", "蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        JGLog.d("BluetoothReceiver", "蓝牙已打开");
                        // 回调可能在 on() 中将自己移除，故遍历副本
                        List<BluetoothLeCallbackListener.BluetoothStatusCallback> callbacks = new ArrayList<>(statusCallbacks);
                        for (int i = 0; i < callbacks.size(); i++) {
                            JGLog.d("BluetoothReceiver", "通知[" + callbacks.get(i) + "]");
                            callbacks.get(i).on();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        JGLog.d("BluetoothReceiver", "蓝牙打开中");
                        break;
                }
                break;
        }
    }
}
