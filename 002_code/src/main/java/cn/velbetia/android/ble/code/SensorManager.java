/*
 * Manages one Bluetooth LE peripheral through Android's BluetoothGatt, and every GATT event
 * arrives in gattCallback. connect finds the device on a new thread and opens the GATT. Once the
 * link is up, services are read at once or polled for every two seconds. Each notify or indicate
 * characteristic is then enabled in turn, and each descriptor-write callback starts the next one.
 * sendData puts zeroLength zero bytes in front of the data and writes packets of at most
 * packageMaxLength, with each later packet sent from onCharacteristicWrite. Connect listeners
 * belong to one instance, while status listeners are static, shared by all instances, and receive
 * incoming data and link losses.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import cn.velbetia.android.base.JGApplicationContext;
import cn.velbetia.android.ble.listener.BluetoothLeCallbackListener;
import cn.velbetia.android.util.JGLog;

import com.ubctech.ble.scanrecord.Brand;
import com.ubctech.ble.scanrecord.ProductType;
import com.ubctech.ble.scanrecord.SensorBrandInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance keeps one connection's state in fields that the connect thread, the discover timer
 * and gattCallback all read and change. The order of calls therefore matters: connect first, then
 * the callbacks enable notifications. sendData can only find a write characteristic once the gatt
 * holds its services.
 */
public class SensorManager extends Sensor {

    /**
     * These values are passed to ConnectCallback.success. CONNENT_NORMAL is sent as soon as the
     * link is up, and CONNENT_NOTIFICATION only after every queued notification has been enabled
     * with a successful status.
     */
    public static final int CONNENT_NORMAL = 0;          //正常连接
    public static final int CONNENT_NOTIFICATION = 1;    //通知连接


    private SensorManager sensor;  //自身引用,供内部类和回调传参使用

    /**
     * A new timer is created for each connection that has no cached services. It is cancelled by
     * onServicesDiscovered, by a user disconnect, or when retries run out.
     */
    private Timer discoverTimer;           //发现服务计时器
    /**
     * The retry check post-increments discoverRetryCount, so with 10 the timer calls
     * discoverServices on ticks 1 to 11. On tick 12 (count 11 > 10), about 22 seconds after the
     * first tick, it closes the gatt and reconnects.
     */
    private int maxDiscoverRetries = 10;   //最大重试次数
    private int discoverRetryCount = 0;    //当前重试次数
    /**
     * This is true from connect() until the first state change. It separates a failed attempt,
     * which reports fail(-3) to connect listeners, from the loss of a link that was up, which
     * reports disconnect to status listeners.
     */
    private boolean connecting=false;  //是否连接中



    /**
     * Per instance. setConnectCallback keeps at most one listener per concrete class.
     */
    private List<BluetoothLeCallbackListener.ConnectCallback> connectCallbacks=new ArrayList<>(); //连接的监听接口
    /**
     * Static, so every listener hears data and disconnects from every SensorManager and tells them
     * apart by the sensor argument. The copy-on-write list lets callbacks iterate while listeners
     * are added or removed.
     */
    private static List<BluetoothLeCallbackListener.StatusCallback> statusCallbacks =new CopyOnWriteArrayList<>(); //通知的监听接口

    /**
     * Rebuilt by prepareNotifications, worked through in order by enableNextNotification, and
     * cleared when the run ends.
     */
    private List<BLEUUID> notifyCharacteristics=new ArrayList<>();   //需要开启通知的通道

    private int notifyIndex = 0;      //开启通知的位置
    private int notifyCount = 0;      //需要开启的通知个数
    /**
     * -1 means no descriptor write has reported yet in the current run. It stays -1 when nothing
     * was queued, and the run then counts as failed.
     */
    private int notifyStatus = -1;    //开启通知的状态
    /**
     * Looked up on the first sendData that has none, then reused by later calls.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * This is the standard Client Characteristic Configuration descriptor. Writing it tells the
     * peripheral to start sending notifications or indications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");  //开关通知的描述符


    private int packageIndex = 0;      //发送的第几个分包
    private int packageCount = 0;      //分包的总个数
    /**
     * onCharacteristicWrite sends the next packet only when this is 1. A single-packet send sets
     * it to 0.
     */
    private int writeMode = 0;         //发送模式 :0.直接发送,1,分包发送
    private List<byte[]> packages;     //发送的分包列表

    /**
     * Set by disconnect and cleared by connect. While it is true, no failure or loss path
     * reconnects, and the discover timer stops itself.
     */
    private boolean initiativeDisconnect=false;  //主动断开



    /**
     * 设置状态监听
     *
     * @param statusCallback
     */
    public static void setStatusCallback(BluetoothLeCallbackListener.StatusCallback statusCallback) {
        // Duplicate rule: the same instance is kept once, and any other instance of the same class
        // is removed and the new one appended. Example: with [A1, B1] and A1 of class A, adding A2
        // removes A1 and gives [B1, A2]. Adding A2 again leaves the list unchanged.
        JGLog.d("SensorManager","当前有["+statusCallbacks.size()+"]个监听");
        boolean isContain=false;
        for (int i = 0; i < statusCallbacks.size(); i++) {
            BluetoothLeCallbackListener.StatusCallback status=statusCallbacks.get(i);
            if (status==statusCallback) {
                isContain=true;
                JGLog.d("SensorManager","已有相同的状态监听1");
                break;
            } else if (status.getClass().equals(statusCallback.getClass())) {
                // Stepping i back keeps the index on the element that slid into the removed slot.
                // The loop carries on, so every older entry of the same class is dropped, and only
                // an identity match stops it early.
                statusCallbacks.remove(i);
                i--;
                JGLog.d("SensorManager","已有相同的状态监听2");
            }
        }
        if (!isContain) {
            statusCallbacks.add(statusCallback);
        }
    }

    /**
     * 移除状态监听
     *
     * @param statusCallback
     */
    public static void removeStatusCallback(BluetoothLeCallbackListener.StatusCallback statusCallback) {
        // Removal is by equals. A listener that is not in the list is simply ignored.
        statusCallbacks.remove(statusCallback);
    }


    /**
     * 移除连接监听
     *
     * @param connectCallback
     */
    public void removeConnectCallback(BluetoothLeCallbackListener.ConnectCallback connectCallback) {
        connectCallbacks.remove(connectCallback);
    }

    /**
     * 设置连接监听
     */
    public void setConnectCallback(BluetoothLeCallbackListener.ConnectCallback connectCallback) {
        // A null listener is ignored here, before the class comparison below would need its class.
        if (connectCallback==null) {
            return;
        }
        JGLog.d("SensorManager","当前有["+connectCallbacks.size()+"]个监听");
        // Same replacement rule as setStatusCallback: identity keeps the existing entry, and a
        // same-class instance is replaced.
        boolean isContain=false;
        for (int i = 0; i < connectCallbacks.size(); i++) {
            BluetoothLeCallbackListener.ConnectCallback callback=connectCallbacks.get(i);
            if (callback==connectCallback) {
                isContain=true;
                JGLog.d("SensorManager","已有相同的状态监听1");
                break;
            } else if (callback.getClass().equals(connectCallback.getClass())) {
                connectCallbacks.remove(i);
                i--;
                JGLog.d("SensorManager","已有相同的状态监听2");
            }
        }
        if (!isContain) {
            connectCallbacks.add(connectCallback);
        }
    }


    /**
     * Sets only the self reference and leaves every Sensor field to that class's own no-argument
     * constructor.
     */
    protected SensorManager() {
        sensor = this;
    }

    public SensorManager(String address) {
        super(address);
        sensor = this;
    }

    public SensorManager(String address, int productType, int generation) {
        super(address);
        sensor = this;
        SensorBrandInfo sensorBrandInfo = new SensorBrandInfo();
        // productType packs two values: the bits above the low byte select the ProductType, and
        // the low byte selects the Brand. Example: 0x0203 gives ProductType.valueOf(2) and
        // Brand.valueOf(3).
        sensorBrandInfo.setProductType(ProductType.valueOf(productType >> 8));
        sensorBrandInfo.setBrand(Brand.valueOf(productType & 0x00ff));
        sensorBrandInfo.setGeneration(generation);
        this.setSensorBrandInfo(sensorBrandInfo);
    }



    /**
     * Goes through connect(), so a reconnect resets the flags, calls start on every connect
     * listener again and runs on a fresh thread.
     */
    private void reconnect() {
        connect();
    }

    public void connect() {
        // Reuses the stored auto-connect flag, so a reconnect keeps the mode of the first call.
        connect(isAutoConnect());
    }



    /**
     * 断开设备
     * @param isNotify 是否通知给用户
     */
    public void disconnect(boolean isNotify) {
        // Set before the gatt is touched, so the discover timer and any later state change see a
        // user disconnect and do not reconnect.
        initiativeDisconnect=true;
        // Marks the sensor as not connected even when no gatt exists.
        setConnect(false);
        try {
            if (getGatt() != null) {
                // This path reports 1, while link losses seen in gattCallback report 0.
                SensorFactory.disconnected(sensor,1);
                if (isDebug) {
                    JGLog.d("SensorManager", "主动断开 name=[" + getName() + "] address=[" + getAddress() + "]的设备");
                }

                //断开连接
                getGatt().disconnect();
                //关闭物理链接的服务
                getGatt().close();
            }
        } catch (Exception e) {

        }
        // Status listeners receive code 2 here, whereas a loss seen by gattCallback passes
        // newState.
        if (isNotify) {
            //由用户主动断开触发
            for (BluetoothLeCallbackListener.StatusCallback statusCallback : statusCallbacks) {
                statusCallback.disconnect(2, sensor);
            }
        }
    }

    public void disconnect() {
        disconnect(true);
    }

    /**
     * 连接设备
     * 1.判断是否有设备
     * 2.连接到gatt,连接成功后,返回对应的回调函数
     *
     * @param autoConnect 是否自动连接
     */
    public void connect( boolean autoConnect) {
        Log.d("SensorManager", "connect: 开始连接设备...autoConnect=["+autoConnect+"]");

        // Set before any thread starts, so every failure report from this attempt is sent to the
        // connect listeners.
        connecting = true;
        // Clearing this re-arms automatic reconnection after an earlier user disconnect.
        initiativeDisconnect = false;
        setAutoConnect(autoConnect);
        // start is called on the caller's thread before the worker thread opens the GATT, so
        // listeners see start ahead of any success or fail.
        for (int i = 0; i < connectCallbacks.size(); i++) {
            connectCallbacks.get(i).start(sensor);
        }


        //开启一个线程来处理连接操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A device already held, such as one stored on an earlier connection, skips the
                // address lookup.
                if (getDevice() != null) {
                    if (isDebug) JGLog.d("SensorManager", "设备已经存在,直接可以连接");
                    connectGatt();
                } else {
                    if (isDebug) JGLog.d("SensorManager", "不确定设备是否存在,开始查找");
                    connectToAddress();
                }
            }
        }).start();
    }


    /**
     * 连接设备Gatt
     */
    private void connectGatt() {
        // Opens the GATT with the application context, the stored auto-connect flag and the single
        // gattCallback. The new gatt replaces the stored one, so events from any older gatt fail
        // the identity checks in the callbacks.
        if (isDebug) JGLog.d("SensorManager", "开始连接设备 name=[" + getDevice().getName() + "] address=[" + getDevice().getAddress() + "] 是否自动连接=[" + isAutoConnect() + "]");
        BluetoothLeAdapter bluetoothLeAdapter = new BluetoothLeAdapter();
        // When BLE is not supported, no gatt is opened and no callback is reported, so connecting
        // stays true.
        if (bluetoothLeAdapter.isSupportBle()) {
            BluetoothGatt gatt = getDevice().connectGatt(JGApplicationContext.appContext, isAutoConnect(), gattCallback);
            setGatt(gatt);
        }
    }

    /**
     * 根据地址连接
     */
    private void connectToAddress() {
        Log.d("SensorManager", "connectToAddress: 连接的设备设备地址是="+getAddress());
        BluetoothLeAdapter bluetoothLeAdapter = new BluetoothLeAdapter();
        if (bluetoothLeAdapter.isSupportBle()) {
            // An address that fails this check is only logged, and connect listeners receive
            // neither success nor fail.
            boolean isAddress=BluetoothAdapter.checkBluetoothAddress(getAddress());
            if (isAddress) {
                setDevice(bluetoothLeAdapter.getAdapter().getRemoteDevice(getAddress()));
                if (getDevice() != null) {
                    if (isDebug) JGLog.d("SensorManager", "查找到设备,开始连接");
                    connectGatt();
                } else {
                    if (isDebug) JGLog.d("SensorManager", "设备没有找到,放弃这次连接");
                    Log.d("SensorManager", "connectToAddress:  判断是否重连 isInitiativeDisconnect=["+initiativeDisconnect+"] isAutoConnect()=["+isAutoConnect()+"]");
                    // The reconnect runs before fail is sent. Listeners therefore see start for
                    // the new attempt, then fail(-3) for this one.
                    if (!initiativeDisconnect) {
                        if (isAutoConnect()) {
                            reconnect();
                        }
                    }
                    for (int i = 0; i < connectCallbacks.size(); i++) {
                        connectCallbacks.get(i).fail(-3, sensor);
                    }

                }
            } else {
                Log.d("SensorManager", "connectToAddress: 不是个有效的蓝牙地址");
            }
        }
    }


    /**
     * 准备访问服务
     */
    private void prepareNotifications() {
        // The list is emptied before every run so that characteristics from a previous connection
        // are not enabled twice.
        notifyCharacteristics.clear();
        if (isDebug) JGLog.d("SensorManager", "智能启动所有通知");
        BluetoothLeAdapter bluetoothLeAdapter = new BluetoothLeAdapter();
        if (bluetoothLeAdapter.isSupportBle()) {
            // Walks every characteristic of every service the gatt currently holds.
            for (BluetoothGattService service : getGatt().getServices()) {
                int type = service.getType();
                if (isDebug) {
                    JGLog.d("SensorManager", "服务 service type:" + Utils.getServiceType(type) + "   uuid=" + service.getUuid() + " instanceId=" + service.getInstanceId());
                }
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int permission = characteristic.getPermissions();
                    int property = characteristic.getProperties();
                    if (isDebug) {
                        JGLog.d("SensorManager", " 特征 characteristic uuid:" + characteristic.getUuid() + " permission:" + Utils.getCharPermission(permission) + "   property:" + Utils.getCharPropertie(property)+" writeType="+characteristic.getWriteType()+" value="+characteristic.getValue());
                    }
                    List<Integer> propertyFlags = Utils.getElement(property);
                    int status = -1;
                    // A write flag ends the scan with status 0, so that characteristic is skipped
                    // even if a notify or indicate flag came before it. When both notify and
                    // indicate are present, the later one in the list wins.
                    for (Integer flag : propertyFlags) {
                        if (flag == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            status = 1;
                        } else if (flag == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                            status = 2;
                        } else if (flag == BluetoothGattCharacteristic.PROPERTY_WRITE) {  //可写的通道
                            status = 0;
                            break;
                        }
                    }
                    // Only status 1 or 2 is queued. A characteristic with a write flag or with
                    // neither flag is left out.
                    BLEUUID bleuuid = new BLEUUID();
                    if (status == 1) {  //1为通知
                        bleuuid.setGattCharacteristic(characteristic);   //通知
                        bleuuid.setNotificationType(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        notifyCharacteristics.add(bleuuid);
                    } else if (status == 2) { //2为确认
                        bleuuid.setGattCharacteristic(characteristic);
                        bleuuid.setNotificationType(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        notifyCharacteristics.add(bleuuid);
                    }
                }
            }
        }
        // The counters are reset before the chain starts. Further steps come from
        // onDescriptorWrite, or from setNotification when a characteristic has no configuration
        // descriptor.
        notifyIndex = 0;
        notifyStatus = -1;
        notifyCount = notifyCharacteristics.size();
        JGLog.d("SensorManager", "检测到需要开启的通知的个数=[" + notifyCount + "]");
        enableNextNotification();
    }


    /**
     * 发送指令
     *
     * @param value
     */
    public void sendData(byte[] value) {
        // Java zero-fills new arrays, so the first zeroLength bytes are zeros, followed by the
        // value. Example: zeroLength 1 and value {5, 6} give {0, 5, 6}.
        byte[] send = new byte[zeroLength + value.length];
        for (int i = 0; i < value.length; i++) {
            send[i + zeroLength] = value[i];
        }

        if (writeCharacteristic != null) {  //知道这次写入的通道
            // The limit is checked against the prefixed length, so the zero bytes count towards
            // packageMaxLength.
            if (send.length <= packageMaxLength) {  //数据包小于最大长度,正常发送
                writeMode = 0;
                writePackage(getGatt(), writeCharacteristic, send);   //发送数据
            } else { //数据太长,现在开始分割数据
                // Only the first packet is written here. Each later one is sent from
                // onCharacteristicWrite after the previous write reports, and packages is replaced
                // on every long send.
                packages = splitPackages(send);
                packageCount = packages.size();
                packageIndex = 0;
                writeMode = 1;
                JGLog.d("SensorManager", "数据太长,需要[" + packageCount + "]次分发");
                sendNextPackage(getGatt(), writeCharacteristic);  //发送下一个分包
            }
        } else {  //不知道writeGatt
            if (isDebug) {
                JGLog.d("SensorManager", "writeGatt为空,正在查找writeGatt");
            }
            BluetoothLeAdapter bluetoothLeAdapter = new BluetoothLeAdapter();
            if (bluetoothLeAdapter.isSupportBle()) {
                for (BluetoothGattService service : getGatt().getServices()) {
                    int type = service.getType();
                    if (isDebug) {
                        JGLog.d("SensorManager", "service type:" + Utils.getServiceType(type) + " uuid:" + service.getUuid());
                    }
                    //获取所有优先级别的WriteUUID
                    if (!SensorFactory.getPriorityWriteGattList().isEmpty()) {
                        if (isDebug) {
                            JGLog.d("SensorManager", "有优先匹配的writeGatt");
                        }
                        for (UUID writeUUID : SensorFactory.getPriorityWriteGattList()) {
                            BluetoothGattCharacteristic priorityCharacteristic = service.getCharacteristic(writeUUID);
                            if (priorityCharacteristic != null) {
                                if (isDebug) {
                                    JGLog.d("SensorManager", "匹配到优先的writeGatt");
                                }
                                writeCharacteristic = priorityCharacteristic;
                                // The recursive call passes the original value, not send, so the
                                // zero prefix is added only once. Because writeCharacteristic is
                                // now set, the call takes the sending branch.
                                sendData(value);
                                return;
                            }
                        }
                    }
                    if (writeCharacteristic == null) {
                        // Takes the first characteristic in this service that has a write flag.
                        // When no service has one, the data is not sent and nothing reports it.
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            int permission = characteristic.getPermissions();
                            int property = characteristic.getProperties();
                            if (isDebug) {
                                Log.d("SensorManager", "characteristic uuid:" + characteristic.getUuid() + " permission:" + Utils.getCharPermission(permission) + " property:" + Utils.getCharPropertie(property));
                            }
                            List<Integer> propertyFlags = Utils.getElement(property);
                            for (Integer flag : propertyFlags) {
                                if (flag == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                                    writeCharacteristic = characteristic;
                                    if (isDebug) {
                                        JGLog.d("SensorManager", "已查找writeGatt=[" + writeCharacteristic.getUuid() + "]");
                                    }
                                    sendData(value);
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * 将byte数组分割到分包的List中
     *
     * @param value
     * @return
     */
    private List<byte[]> splitPackages(byte[] value) {
        List<byte[]> packages = new ArrayList<>();
        // index counts the bytes still to copy, and byteIndex counts packets. With
        // packageMaxLength and getPackageMaxLength() both 20, 45 bytes give packets of 20, 20 and
        // 5. 40 bytes give two full packets, and the loop stops at zero with no empty packet.
        int index = value.length;
        int byteIndex = 0;
        while (index > 0) {
            index -= packageMaxLength;

            byte[] byteSplit;
            if (index >= 0) {
                byteSplit = new byte[getPackageMaxLength()];
                for (int i = 0; i < packageMaxLength; i++) {
                    byteSplit[i] = value[i + byteIndex * getPackageMaxLength()];
                }
            } else {
                // When the remainder is shorter than a packet, index is restored to that remainder
                // to size the last packet. It is then pushed negative again so the loop ends.
                index += getPackageMaxLength();
                byteSplit = new byte[index];
                for (int i = 0; i < index; i++) {
                    byteSplit[i] = value[i + byteIndex * getPackageMaxLength()];
                }
                index -= getPackageMaxLength();
            }
            packages.add(byteSplit);
            byteIndex++;
        }
        return packages;
    }

    /**
     * 发送下一个分包
     *
     * @param bluetoothGatt
     * @param characteristic
     */
    private void sendNextPackage(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // Once packageIndex reaches packageCount, nothing more is written and the split send is
        // over.
        if (packageIndex < packageCount) {
            JGLog.d("SensorManager", "第[" + (packageIndex + 1) + "]分发");
            writePackage(bluetoothGatt, characteristic, packages.get(packageIndex));
        }
    }

    /**
     * 写一个包
     *
     * @param bluetoothGatt
     * @param characteristic
     * @param value
     */
    private void writePackage(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value and write type are set on the shared characteristic just before each write.
        // The returned flag is only logged.
        characteristic.setValue(value);
        // The split chain still depends on onCharacteristicWrite arriving for each packet.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        boolean written = bluetoothGatt.writeCharacteristic(characteristic);  //发送数据
        if (isDebug) {
            JGLog.d("SensorManager", "发送命令 [" + characteristic.getUuid().toString() + "] 长度=[" + value.length + "] is=[" + written + "] [" +Arrays.toString(value) + "]");
        }
    }

    /**
     * 开启下一个通知
     */
    private void enableNextNotification() {
        JGLog.d("SensorManager", "现在开启第[" + notifyIndex + "]个通知");
        // With no characteristics to enable, notifyCount is 0 and this branch runs at once. The
        // outcome then rests on notifyStatus, which prepareNotifications has set to -1, and leads
        // to the fail path.
        if (notifyIndex == notifyCount) {  //说明已经完成了,或者没有开启成功
            JGLog.d("SensorManager", "是否开启通知成功 noticeStatus=" + notifyStatus);
            if (notifyStatus == BluetoothGatt.GATT_SUCCESS) {  //成功
                // In this class the connected flag is set to true only here, after a successful
                // notification run, not when the link comes up.
                setConnect(true);
                for (int i = 0; i < connectCallbacks.size(); i++) {
                    connectCallbacks.get(i).success(CONNENT_NOTIFICATION, sensor);
                }
            } else {
                Log.d("SensorManager", "setCharacteristicNotification: 判断是否重连 isInitiativeDisconnect=["+initiativeDisconnect+"] isAutoConnect()=["+isAutoConnect()+"]");
                if (!initiativeDisconnect) {
                    if (isAutoConnect()) {
                        // The reconnect starts before fail(-3) is sent, in the same order as in
                        // connectToAddress.
                        reconnect();
                    }

                }
                for (int i = 0; i < connectCallbacks.size(); i++) {
                    connectCallbacks.get(i).fail(-3, sensor);
                }
            }

            // Clearing the list ends the run, so a stray later call finds notifyIndex equal to a
            // count that is still unchanged.
            notifyCharacteristics.clear();
        } else {
            final BLEUUID bleuuid = notifyCharacteristics.get(notifyIndex);
            // One descriptor write at a time. The next characteristic starts from the write
            // callback, not from this loop.
            setNotification(bleuuid.getGattCharacteristic(), true, bleuuid.getNotificationType());
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Logs when the object is garbage-collected, then defers to Object.finalize.
        if (isDebug) JGLog.d("SensorManager", "该类已被回收");
        super.finalize();
    }


    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enable, byte[] bytes) {
        // setCharacteristicNotification turns on local delivery to onCharacteristicChanged. The
        // descriptor write asks the peripheral to send. enable reaches only the local call, and
        // bytes chooses notification or indication.
        getGatt().setCharacteristicNotification(characteristic, enable);
        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
            // Only the client configuration descriptor switches notifications, and its one write
            // callback moves on to the next characteristic.
            if (!CLIENT_CONFIG.equals(descriptor.getUuid()))
                continue;
            int permission = descriptor.getPermissions();
            int property = characteristic.getProperties();
            if (isDebug) {
                JGLog.d("SensorManager", "开启一个通知 descriptor uuid:" + descriptor.getUuid() + " permission=" + Utils.getDescPermission(permission) + " property=" + Utils.getCharPropertie(property));
            }
            descriptor.setValue(bytes);
            getGatt().writeDescriptor(descriptor);
            return;
        }
        // Without that descriptor no write callback comes, so the next characteristic starts here.
        notifyIndex++;
        enableNextNotification();
    }

    /**
     * 连接回调
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        /**
         * MTU改变回调
         * @param gatt
         * @param mtu
         * @param status
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Events from a gatt that is no longer stored are dropped. The same check guards every
            // callback below.
            if (gatt != getGatt()){
                return;
            }
        }


        /**
         * 连接状态改变
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("SensorManager", "onConnectionStateChange gatt=" + gatt+" getGatt()="+getGatt());
            // A stale gatt, replaced by a later connectGatt, must not change this instance's
            // state.
            if (gatt != getGatt()) {
                return;
            }
            if (isDebug) {
                JGLog.d("SensorManager", "连接状态发生改变  status=" + status + "  newState=" + newState + " name=[" + getGatt().getDevice().getName() + "] address=[" + getGatt().getDevice().getAddress() + "]");
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {   //连接成功
                connecting = false;
                // Name and device are refreshed from the live gatt, so a later connect can skip
                // the address lookup.
                sensor.setName(gatt.getDevice().getName());
                sensor.setDevice(gatt.getDevice());

                SensorFactory.connected(sensor);

                if (isDebug) {
                    JGLog.d("SensorManager", "连接成功 name=[" + getGatt().getDevice().getName() + "] address=[" + getGatt().getDevice().getAddress() + "]");
                }

                //通知连接成功
                for (int i = 0; i < connectCallbacks.size(); i++) {
                    // CONNENT_NORMAL marks the link itself. CONNENT_NOTIFICATION follows from
                    // enableNextNotification once all notifications are enabled.
                    connectCallbacks.get(i).success(CONNENT_NORMAL, sensor);
                }

                if (isDebug) {
                    JGLog.d("SensorManager", "开始发现服务 ");
                }

                // Services already cached on the gatt go straight to notification setup. Otherwise
                // they are polled for.
                if (gatt.getServices() != null && gatt.getServices().size() > 0) {
                    if (isDebug) Log.d("SensorManager", "onConnectionStateChange: 服务的个数是=[" +gatt.getServices().size()+"]");
                    prepareNotifications();
                } else {
                    // The count is reset and any earlier timer cancelled, so only one poller runs
                    // per connection.
                    discoverRetryCount = 0;
                    cancelDiscoverTimer();
                    discoverTimer = new Timer();
                    discoverTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (initiativeDisconnect) {
                                cancelDiscoverTimer();
                                return;
                            }
                            // See maxDiscoverRetries for the number of attempts before the link is
                            // closed and reopened.
                            if (discoverRetryCount++ > maxDiscoverRetries) {
                                //断开连接
                                cancelDiscoverTimer();
                                getGatt().disconnect();
                                //关闭物理链接的服务
                                getGatt().close();
                                // reconnect opens a new gatt. Events from the closed one fail the
                                // identity check.
                                reconnect();
                            } else {
                                Log.d("SensorManager", "run: 开始发现服务");
                                // discoverServices is repeated every two seconds until
                                // onServicesDiscovered cancels the timer.
                                boolean isDiscoverServices=getGatt().discoverServices();
                                Log.d("SensorManager", "run:发现服务结果=["+isDiscoverServices+"]");

                            }
                        }
                    }, 0,2000);

                }


            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {   //连接断开
                // A lost or failed link's gatt is closed, as reconnect() opens a new one.
                gatt.close();

                // A disconnect during an attempt is a failed connection: connect listeners get
                // fail(-3) whether or not a reconnect started.
                if (connecting) {
                    connecting = false;
                    Log.d("SensorManager", "onConnectionStateChange: 判断是否重连 isInitiativeDisconnect=["+initiativeDisconnect+"] isAutoConnect()=["+isAutoConnect()+"]");
                    if (!initiativeDisconnect && isAutoConnect()) {
                        reconnect();
                    } else {
                        // This path reports 0, as opposed to the 1 sent by a user disconnect.
                        SensorFactory.disconnected(sensor,0);
                        setConnect(false);
                        if (isDebug) {
                            JGLog.d("SensorManager", "连接断开 isConnectStatus=[" + connecting + "]  name=[" + getGatt().getDevice().getName() + "] address=[" + getGatt().getDevice().getAddress() + "]");
                        }
                    }

                    //通知连接失败
                    for (int i = 0; i < connectCallbacks.size(); i++) {
                        connectCallbacks.get(i).fail(-3, sensor);
                    }
                } else {
                    Log.d("SensorManager", "onConnectionStateChange:  判断是否重连 isInitiativeDisconnect=["+initiativeDisconnect+"] isAutoConnect()=["+isAutoConnect()+"]");
                    // A link that was up and is lost without a user disconnect is reopened when
                    // auto-connect is on. Status listeners are told in either case.
                    if (!initiativeDisconnect && isAutoConnect()) {
                        setConnect(false);
                        reconnect();
                    } else {
                        SensorFactory.disconnected(sensor,0);
                        setConnect(false);
                    }

                    for (BluetoothLeCallbackListener.StatusCallback statusCallback : statusCallbacks) {
                        // Listeners receive newState here, not the code 2 that disconnect(true)
                        // sends.
                        statusCallback.disconnect(newState, sensor);
                    }
                }
            } else {
                // Any other state during an attempt counts as a failure. Outside an attempt it is
                // ignored.
                if (connecting) {
                    connecting = false;
                    Log.d("SensorManager", "onConnectionStateChange:  判断是否重连 isInitiativeDisconnect=["+initiativeDisconnect+"] isAutoConnect()=["+isAutoConnect()+"]");
                    if (!initiativeDisconnect) {
                        if (isAutoConnect()) {
                            reconnect();
                        }
                    }
                    //通知连接失败
                    for (int i = 0; i < connectCallbacks.size(); i++) {
                        connectCallbacks.get(i).fail(-3, sensor);
                    }
                }
            }
        }

        private void cancelDiscoverTimer(){
            // Nulling the field makes later calls no-ops. This matters because the timer task
            // itself calls this method.
            if (discoverTimer != null) {
                discoverTimer.cancel();
                discoverTimer.purge();
                discoverTimer = null;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Cancelled before the gatt check, so a discovery result from any gatt stops the
            // poller.
            cancelDiscoverTimer();
            Log.d("SensorManager", "发现服务回调 onServicesDiscovered: gatt=["+gatt+"] getGatt()=["+getGatt()+"]");
            if (gatt != getGatt()){
                return;
            }
            super.onServicesDiscovered(gatt, status);
            if (isDebug) {
                JGLog.d("SensorManager", "服务已被发现");
            }
            // Runs whatever the status is, on the services the gatt now holds.
            prepareNotifications();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != getGatt()){
                return;
            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != getGatt()){
                return;
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (isDebug) Log.d("SensorManager", "onCharacteristicWrite status=" + status);

            // Only split sends continue from here. A single-packet send just logs the result.
            if (writeMode == 1) {  //分包的发送模式
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    JGLog.d("SensorManager", "第[" + (packageIndex + 1) + "]分发成功");
                    // The index moves on only after success. A failed packet keeps its index and
                    // is written again by sendNextPackage.
                    packageIndex++;
                } else {
                    JGLog.d("SensorManager", "第[" + (packageIndex + 1) + "]分发失败");
                }
                sendNextPackage(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != getGatt()){
                return;
            }
            super.onCharacteristicChanged(gatt, characteristic);
            if (isDebug) {
                Log.d("SensorManager", "接收到数据 name=["+getDevice().getName()+"] 数据长度=["+characteristic.getValue().length+"] 数据内容=["+Arrays.toString(characteristic.getValue())+"]");
            }
            // The same bytes go to every status listener of every instance, with this sensor
            // identifying the source.
            for (BluetoothLeCallbackListener.StatusCallback statusCallback : statusCallbacks) {
                statusCallback.data(sensor, characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != getGatt()){
                return;
            }
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != getGatt()){
                return;
            }
            super.onDescriptorWrite(gatt, descriptor, status);
            if (isDebug) {
                JGLog.d("SensorManager", "开启通知回调 onDescriptorWrite");
            }
            // Once a descriptor write has reported GATT_SUCCESS, later statuses are not recorded,
            // so the whole sequence counts as successful if any write succeeded. notifyStatus
            // starts each sequence at -1.
            if (notifyStatus != BluetoothGatt.GATT_SUCCESS) {
                notifyStatus = status;
            }

            // Each callback advances exactly one step, keeping one descriptor write in flight.
            notifyIndex++;
            enableNextNotification();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            if (gatt != getGatt()){
                return;
            }
            // The stale-gatt filter is all this callback adds before the superclass handler.
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (gatt != getGatt()){
                return;
            }
            // The RSSI result goes no further than the superclass handler.
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };


}
