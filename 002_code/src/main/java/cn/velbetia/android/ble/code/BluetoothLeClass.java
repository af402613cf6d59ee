/*
 * Runs Bluetooth LE scans with the scanner API on Lollipop and later, and with the older adapter
 * LeScanCallback on earlier versions. Each found device becomes a new SensorManager that carries
 * its address, name, RSSI and parsed scan record, and it is handed to the ScanCallback set through
 * setScanCallback. scanLeDevice calls start() at once and then starts the scan on a background
 * thread, while stopLeScan stops it and calls end(). The scanner and the listener are static, so
 * they are shared by every instance; the Lollipop callback object belongs to each instance, and a
 * scan can only be stopped through the instance that started it.
 */
package cn.velbetia.android.ble.code;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import cn.velbetia.android.ble.listener.BluetoothLeCallbackListener;
import cn.velbetia.android.util.JGLog;

import com.ubctech.ble.scanrecord.ScanRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothLeClass extends BluetoothLeAdapter {

    /**
     * Static and overwritten by each scan on Lollipop and later; stopLeScan uses whatever scanner
     * was stored last.
     */
    private static BluetoothLeScanner leScanner;
    /**
     * Static, so setting it on one instance changes which listener receives results from every
     * instance.
     */
    private static BluetoothLeCallbackListener.ScanCallback scanCallback;
    private ScanCallback lollipopScanCallback;
    /**
     * Set by scanLeDevice and cleared by stopLeScan. A stop that comes before the scan thread has
     * begun the scan cannot end it, so the scan thread ends it as soon as it has begun.
     */
    private volatile boolean scanning;

    /**
     * 扫描蓝牙设备
     */
    public void scanLeDevice() {
        // A duration of -1 fails the scanDuration > 0 checks, so this scan runs until stopLeScan
        // is called.
        scanLeDevice(null, -1);
    }

    /**
     * 扫描蓝牙设备
     */
    public void scanLeDevice(long scanDuration) {
        scanLeDevice(null, scanDuration);
    }

    /**
     * 扫描蓝牙设备
     *
     * @param filters 扫描的服务UUID
     */

    public void scanLeDevice(final UUID[] filters) {
        scanLeDevice(filters, -1);
    }

    /**
     * 扫描蓝牙设备
     *
     * @param filters 扫描的服务UUID
     */
    public void scanLeDevice(final UUID[] filters, final long scanDuration) {
        // start() is called on the caller's thread before the scan has actually begun, so a
        // listener can see start even when the device turns out to lack Bluetooth.
        if (scanCallback != null)
            scanCallback.start();
        // Set before the thread starts, so that a stopLeScan call made in the meantime clears it
        // and the scan thread stops its scan right after starting it.
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getAdapter can block while Bluetooth is switched on, so the version check and
                // the scan run off the caller's thread.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The callback must exist before scanLeDeviceNew passes it to the scanner.
                    createScanCallback();
                    scanLeDeviceNew(filters, scanDuration);
                } else {
                    scanLeDeviceOld(filters, scanDuration);
                }
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scanLeDeviceNew(final UUID[] filters, final long scanDuration) {
        Log.d("BluetoothLeClass", "scanLeDeviceNew: 测试版");
        // The scan runs on a further thread of its own, so the thread started by scanLeDevice ends
        // at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter bluetoothAdapter = getAdapter();
                if (isSupportBle) {
                    if (isDebug)
                        JGLog.d("BluetoothLeClass", "[5.0版本api]搜索开始");
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                    if (leScanner != null) {
                        // A scan this instance still runs on the same callback ends first, so the
                        // new filters take its place.
                        leScanner.stopScan(lollipopScanCallback);
                        // Each UUID becomes its own service UUID filter, and a device is reported
                        // if it matches any of them; a null or empty array gives an unfiltered
                        // scan.
                        if (filters != null && filters.length > 0) {
                            List<ScanFilter> scanFilterList = new ArrayList<>();
                            for (UUID uuid : filters) {
                                ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build();
                                scanFilterList.add(scanFilter);
                            }
                            leScanner.startScan(scanFilterList, new ScanSettings.Builder().build(), lollipopScanCallback);
                        } else
                            leScanner.startScan(lollipopScanCallback);
                        // Handles a stopLeScan call that arrived before startScan, as described on
                        // the scanning field.
                        if (!scanning)
                            leScanner.stopScan(lollipopScanCallback);
                        // With a positive duration this thread sleeps for that many milliseconds
                        // and then stops the scan itself; for example 5000 stops it after about
                        // five seconds.
                        if (scanDuration > 0) {
                            SystemClock.sleep(scanDuration);
                            stopLeScan();
                        }
                    }
                }
            }
        }).start();
    }

    @Deprecated
    private void scanLeDeviceOld(final UUID[] filters, final long scanDuration) {
        Log.d("BluetoothLeClass", "scanLeDeviceOld: 测试版");
        // Runs on the thread started by scanLeDevice, so the sleep below blocks that thread and
        // not the caller.
        BluetoothAdapter bluetoothAdapter = getAdapter();
        if (isSupportBle) {
            if (isDebug)
                JGLog.d("BluetoothLeClass", "[4.3版本api]搜索开始");
            //过期方法
            bluetoothAdapter.startLeScan(leScanCallback);
            if (!scanning)
                bluetoothAdapter.stopLeScan(leScanCallback);
            if (scanDuration > 0) {
                SystemClock.sleep(scanDuration);
                stopLeScan();
            }
        }
    }


    /**
     * Clears scanning first so that a scan thread that has not yet started its scan stops it right
     * after starting. end() is called even when no scan was running or the device lacks Bluetooth.
     */
    public void stopLeScan() {
        scanning = false;
        BluetoothAdapter bluetoothAdapter = getAdapter();
        if (isSupportBle) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // leScanner stays null until a Lollipop scan has fetched it, so a stop before any
                // scan only notifies end().
                if (leScanner != null) {
                    if (isDebug)
                        JGLog.d("BluetoothLeClass", "[5.0版本api]停止搜索");
                    leScanner.stopScan(lollipopScanCallback);
                }
            } else {
                //过期方法
                if (isDebug)
                    JGLog.d("BluetoothLeClass", "4.3版本api停止搜索");
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
        if (scanCallback != null)
            scanCallback.end();
    }


    public void setScanCallback(BluetoothLeCallbackListener.ScanCallback onScanCallback) {
        scanCallback = onScanCallback;
    }

    /**
     * Builds the callback object on the first scan only. Later scans reuse it, so stopLeScan ends
     * whichever scan this instance started.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createScanCallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && lollipopScanCallback == null)
            lollipopScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (isDebug)
                        JGLog.d("BluetoothLeClass", "[5.0版本api]搜索到设备name=[" + result.getDevice().getName() + "] address=[" + result.getDevice().getAddress() + "] =callbackType=" + callbackType + " result" + result);
                    // Results are dropped when no listener is set; otherwise a new SensorManager
                    // is built for every result, so the same device can be reported many times.
                    if (scanCallback != null) {
                        SensorManager sensorManager = new SensorManager();
                        sensorManager.setAddress(result.getDevice().getAddress());
                        sensorManager.setName(result.getDevice().getName());
                        sensorManager.setDevice(result.getDevice());
                        sensorManager.setRssi(result.getRssi());
                        sensorManager.setScanRecord(result.getScanRecord().getBytes());
                        // The raw advertisement bytes are stored and also parsed into brand
                        // information with the same ScanRecord class that the legacy path uses.
                        sensorManager.setSensorBrandInfo(new ScanRecord(result.getScanRecord().getBytes()).parse());
                        scanCallback.process(sensorManager);
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    if (isDebug)
                        JGLog.d("BluetoothLeClass", "[5.0版本api]搜索结果=" + results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    if (isDebug)
                        JGLog.d("BluetoothLeClass", "[5.0版本api]搜索错误=" + errorCode);
                }
            };

    }

    /**
     * Used only on versions before Lollipop; it builds the same SensorManager from the arguments
     * given to onLeScan.
     */
    @Deprecated
    private BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (isDebug)
                        JGLog.d("BluetoothLeClass", "[4.3版本api]搜索到设备device name=" + device.getName() + " mac=" + device.getAddress() + "  rssi=" + rssi + "  scanRecord=" + scanRecord);
                    if (scanCallback != null) {
                        SensorManager sensorManager = new SensorManager();
                        sensorManager.setAddress(device.getAddress());
                        sensorManager.setName(device.getName());
                        sensorManager.setDevice(device);
                        sensorManager.setRssi(rssi);
                        sensorManager.setScanRecord(scanRecord);
                        sensorManager.setSensorBrandInfo(new ScanRecord(scanRecord).parse());
                        scanCallback.process(sensorManager);
                    }

                }
            };

}
