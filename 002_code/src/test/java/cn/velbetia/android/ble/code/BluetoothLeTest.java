/*
 * Drives the BLE library end to end under Robolectric: BluetoothLeClass scans, SensorManager
 * connects and exchanges data, and SensorFactory keeps the registry of connected sensors. Every
 * library callback lands in one Recorder queue. Tests read that queue in arrival order with
 * next(), or skip ahead with await(), and fail after five seconds of silence. Fake radio events
 * are injected by calling the shadow scanner's or shadow gatt's captured callbacks directly. setUp
 * clears the library's static adapter cache and enables the shadow adapter before each test.
 * tearDown turns auto-connect off before disconnecting everything, because a lost link with
 * auto-connect on starts a new connection.
 */
package cn.velbetia.android.ble.code;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import cn.velbetia.android.ble.listener.BluetoothLeCallbackListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Scan, connect, data and disconnect: the app's listeners on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeTest {

    /**
     * Two device addresses. result() names a device by its last two characters, so A appears as
     * "Sensor 01".
     */
    static final String A = "AA:BB:CC:DD:EE:01", B = "AA:BB:CC:DD:EE:02";
    static final UUID HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    /**
     * Random on each class load, so no test depends on their values; characteristics are told
     * apart by the properties service() gives them.
     */
    static final UUID SERVICE = UUID.randomUUID(), NOTIFY = UUID.randomUUID(), INDICATE = UUID.randomUUID(), WRITE = UUID.randomUUID();
    /**
     * Descriptor the library writes to switch notify or indicate on; cccd() reads its value back.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Flags, then manufacturer data: company 0x1234, product type 0x0203 (ProductType 2, Brand 3), generation 4. */
    static final byte[] BRANDED = {2, 1, 6, 6, (byte) 0xFF, 0x34, 0x12, 2, 3, 4};
    /** Flags and a 16-bit heart rate service UUID, no manufacturer data. */
    static final byte[] HEART_RATE_ONLY = {2, 1, 6, 3, 3, 0x0D, 0x18};

    /** The app's listener for every callback; events arrive in order, from any thread. */
    static class Recorder implements BluetoothLeCallbackListener.ScanCallback, BluetoothLeCallbackListener.ConnectCallback, BluetoothLeCallbackListener.StatusCallback {
        /**
         * Unbounded and thread-safe, so library threads and the main thread add without blocking.
         * Each event is an array whose first element names it and whose other elements are its
         * arguments.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        void add(Object... event) { events.add(event); }
        /**
         * The scan's start and the connect's start share a name, so the recorder tells them apart
         * as "start" and "connecting".
         */
        public void start() { add("start"); }
        public void process(SensorManager s) { add("process", s); }
        public void end() { add("end"); }
        public void start(SensorManager s) { add("connecting", s); }
        /**
         * Codes are folded into the name, so await("success0") or await("fail-3") waits for one
         * exact outcome.
         */
        public void success(int type, SensorManager s) { add("success" + type, s); }
        public void fail(int code, SensorManager s) { add("fail" + code, s); }
        public void disconnect(int code, SensorManager s) { add("disconnect" + code, s); }
        public void data(SensorManager s, byte[] data) { add("data", s, data); }
    }

    /**
     * JUnit makes a new instance for each test, so no queue carries events from one test into
     * another.
     */
    final Recorder rec = new Recorder();
    BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Must come first, otherwise the library's static fields would keep an adapter from an
        // earlier test's environment.
        forgetAdapter();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Status events (data and disconnect) are registered on SensorManager as a whole rather
        // than on one sensor.
        SensorManager.setStatusCallback(rec);
    }

    /** As in a new app process: the library's adapter cache starts empty. */
    static void forgetAdapter() throws Exception {
        // Both fields are static, so field.set(null, null) clears them without an instance;
        // setAccessible lets the test reach them from outside the class.
        for (String name : new String[]{"bluetoothManager", "bluetoothAdapter"}) {
            Field field = BluetoothLeAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        Sensor.setAutoConnect(false);
        SensorFactory.disconnect();
    }

    /**
     * The five-second poll makes a missing callback fail the test instead of hanging it.
     */
    Object[] next() throws InterruptedException {
        Object[] event = rec.events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    /**
     * Discards events until one named name arrives. It fails with "no callback" once five seconds
     * pass with no event at all.
     */
    Object[] await(String name) throws InterruptedException {
        Object[] event;
        while (!(event = next())[0].equals(name)) ;
        return event;
    }

    /**
     * Polls every 5 ms for up to 5000 ms. Used where the library works on another thread and
     * leaves no callback to wait for, such as a gatt appearing or a scan registering.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(5))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    /**
     * Builds a result as the platform reports it, with the record parsed from raw advertising
     * bytes; the final timestamp argument is never read by the tests.
     */
    ScanResult result(String address, int rssi, byte[] record) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Sensor " + address.substring(15));
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }

    @Test
    public void scanReportsEachResultAndTheListKeepsOnePerAddressStrongestFirst() throws Exception {
        BluetoothLeClass ble = new BluetoothLeClass();
        ble.setScanCallback(rec);
        ble.scanLeDevice();
        assertEquals("start", next()[0]);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The scan may register on another thread, so the test waits until the shadow holds its
        // callback before injecting results.
        waitFor(() -> !scanner.getScanCallbacks().isEmpty());
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // A is reported twice; its second report, at -50, is stronger than B's -60.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(A, -70, BRANDED));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(B, -60, HEART_RATE_ONLY));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(A, -50, BRANDED));

        BluetoothArrayList<SensorManager> list = new BluetoothArrayList<>();
        // await skips anything but process events. The first one is A's, still reading -70 as
        // reported.
        SensorManager first = (SensorManager) await("process")[1];
        list.add(first);
        assertEquals(A, first.getAddress());
        assertEquals("Sensor 01", first.getName());
        assertEquals(-70, (int) first.getRssi());
        assertArrayEquals(BRANDED, first.getScanRecord());
        assertEquals(2, first.getSensorBrandInfo().getProductType().getValue());
        assertEquals(3, first.getSensorBrandInfo().getBrand().getValue());
        assertEquals(4, first.getSensorBrandInfo().getGeneration());
        SensorManager other = (SensorManager) await("process")[1];
        // B's record has no manufacturer data, so no brand can be read from it.
        assertNull(other.getSensorBrandInfo().getBrand());
        list.add(other);
        // The third event is A again. The list keeps one entry per address, so it stays two long
        // with A first. first itself now reads -50, so the library updated the sensor it had
        // already reported.
        list.add(await("process")[1]);
        assertEquals(Arrays.asList(first, other), list);
        assertEquals(-50, (int) first.getRssi());

        ble.stopLeScan();
        assertEquals("end", next()[0]);
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void scanByServiceUuidReportsOnlyMatchesAndADurationEndsIt() throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Both results are queued before the scan starts, yet only B, whose record carries the
        // heart rate UUID, may be reported. The 100 ms duration must then end the scan without
        // stopLeScan.
        scanner.addScanResult(result(A, -70, BRANDED));
        scanner.addScanResult(result(B, -60, HEART_RATE_ONLY));
        BluetoothLeClass ble = new BluetoothLeClass();
        ble.setScanCallback(rec);
        ble.scanLeDevice(new UUID[]{HEART_RATE}, 100);
        assertEquals("start", next()[0]);
        Object[] found = next();
        assertEquals("process", found[0]);
        assertEquals(B, ((SensorManager) found[1]).getAddress());
        assertEquals("end", next()[0]);
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void aStopBeforeTheScanHasBegunEndsIt() throws Exception {
        BluetoothLeClass ble = new BluetoothLeClass();
        // The stop is issued right after the start, possibly before the scan is registered. The
        // 300 ms sleep gives a late registration time to show up as an active scan.
        ble.scanLeDevice();
        ble.stopLeScan();
        Thread.sleep(300);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void aScanStartedAgainWithoutStopIsEndedByOneStop() throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        BluetoothLeClass ble = new BluetoothLeClass();
        ble.scanLeDevice();
        waitFor(() -> !scanner.getActiveScans().isEmpty());
        ble.scanLeDevice(new UUID[]{HEART_RATE});
        // Waiting for a scan with filters ensures both scans were started before the single stop,
        // which must leave none active.
        waitFor(() -> scanner.getActiveScans().stream().anyMatch(scan -> !scan.scanFilters().isEmpty()));
        ble.stopLeScan();
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void supportFollowsTheAdapter() throws Exception {
        assertTrue(new BluetoothLeAdapter().isSupportBle());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Cleared again so the second BluetoothLeAdapter looks the adapter up afresh under the
        // unsupported setting.
        forgetAdapter();
        assertFalse(new BluetoothLeAdapter().isSupportBle());
    }

    @Test
    public void autoOpenEnablesAnOffAdapterAndWaitsForStateOn() throws Exception {
        shadowOf(adapter).setEnabled(false);
        // isSupportBle blocks while it switches an off adapter on, so it runs on its own thread.
        // The test first waits until the adapter is enabled, then checks that the call is still
        // waiting 200 ms later.
        FutureTask<Boolean> call = new FutureTask<>(() -> new BluetoothLeAdapter().isSupportBle());
        new Thread(call).start();
        waitFor(adapter::isEnabled);
        Thread.sleep(200);
        assertFalse("returned before STATE_ON", call.isDone());
        Intent stateOn = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        // Idling the main looper delivers the broadcast, after which the blocked call must return
        // true within two seconds.
        RuntimeEnvironment.getApplication().sendBroadcast(stateOn);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.get(2, TimeUnit.SECONDS));
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        // Every test characteristic gets a client configuration descriptor with no value, so a
        // null value later means the library never wrote it.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, 0);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Notify and indicate characteristics, and writable ones (a write bit keeps notify off). */
    static BluetoothGattService service(UUID... writes) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        // Readable and indicate: the test expects indications enabled here, not notifications.
        service.addCharacteristic(characteristic(INDICATE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE));
        for (UUID write : writes)
            service.addCharacteristic(characteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return service;
    }

    /** Connects by address; the device offers the service once its services are discovered. */
    SensorManager connect(String address, BluetoothGattService service, boolean autoConnect) throws Exception {
        // The interceptor adds the service to each gatt the device opens, so discovery finds it
        // again after a reconnect.
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
        // The same product type and generation as in BRANDED, so the factory's brand info later
        // reads ProductType 2 and Brand 3.
        SensorManager sensor = new SensorManager(address, 0x0203, 4);
        sensor.setConnectCallback(rec);
        sensor.connect(autoConnect);
        assertSame(sensor, await("connecting")[1]);
        linkUp(sensor, null);
        return sensor;
    }

    void linkUp(SensorManager sensor, BluetoothGatt previous) throws Exception {
        // Waits for a gatt other than previous, so after a reconnect the connected event goes to
        // the new gatt and not to the closed one.
        waitFor(() -> sensor.getGatt() != null && sensor.getGatt() != previous);
        changeState(sensor, BluetoothProfile.STATE_CONNECTED);
        // Both success types must arrive with 0 before 1, because await discards whatever it skips
        // and never goes back.
        assertSame(sensor, await("success0")[1]);
        assertSame(sensor, await("success1")[1]);
    }

    /** The device's event on this sensor's own gatt alone (the shadow's device-wide one also reaches closed gatts). */
    static void changeState(SensorManager sensor, int newState) {
        BluetoothGatt gatt = sensor.getGatt();
        // Calls the library's own callback as the platform would, with GATT_SUCCESS as the status.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, newState);
    }

    static byte[] cccd(BluetoothGattService service, UUID characteristic) {
        // Null when the library never wrote the descriptor.
        return service.getCharacteristic(characteristic).getDescriptor(CCCD).getValue();
    }

    @Test
    public void connectByAddressEnablesNotificationsAndJoinsTheFactory() throws Exception {
        BluetoothGattService service = service(WRITE);
        SensorManager sensor = connect(A, service, false);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd(service, NOTIFY));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, cccd(service, INDICATE));
        // WRITE has both write and notify, yet its descriptor stays null: a writable
        // characteristic is not subscribed.
        assertNull(cccd(service, WRITE));
        assertTrue(sensor.isConnect());
        assertEquals(1, SensorFactory.getConnectCount());
        assertSame(sensor, SensorFactory.getFirstSensor());
        assertSame(sensor, SensorFactory.getSensorManager(A));
        // The brand info comes from the numbers passed to the SensorManager constructor in
        // connect().
        assertEquals(3, SensorFactory.getSensorBrandInfo(A).getBrand().getValue());
        assertEquals(2, SensorFactory.getSensorBrandInfo(A).getProductType().getValue());
    }

    @Test
    public void onlyTheClientConfigurationDescriptorIsWrittenAndOneWithoutItIsPassed() throws Exception {
        BluetoothGattService service = service();
        // The user description descriptor on NOTIFY must stay unwritten. The extra notify
        // characteristic, which has no descriptor at all, must not stop NOTIFY from being set up.
        BluetoothGattDescriptor label = new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ);
        service.getCharacteristic(NOTIFY).addDescriptor(label);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        connect(A, service, false);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd(service, NOTIFY));
        assertNull(label.getValue());
    }

    @Test
    public void aFailedAttemptReportsFail() throws Exception {
        SensorManager sensor = new SensorManager(B);
        sensor.setConnectCallback(rec);
        sensor.connect(false);
        waitFor(() -> sensor.getGatt() != null);
        // There is only one gatt here, so the device-wide event is enough. Status 133 with a
        // disconnected state must come out as fail-3, leave the factory empty and close the gatt.
        shadowOf(sensor.getDevice()).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertSame(sensor, await("fail-3")[1]);
        assertEquals(0, SensorFactory.getConnectCount());
        assertTrue(shadowOf(sensor.getGatt()).isClosed());
    }

    @Test
    public void sendDataSplitsIntoAcknowledgedChunksAndNotificationsReachTheApp() throws Exception {
        SensorManager sensor = connect(A, service(WRITE), false);
        BluetoothGatt gatt = sensor.getGatt();
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback library = shadow.getGattCallback();
        List<byte[]> writes = new ArrayList<>();
        // Wraps the library's callback so that each acknowledged write is recorded with its value,
        // then passed on so the library can send its next chunk.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                writes.add(c.getValue());
                library.onCharacteristicWrite(g, c, status);
            }
        });
        byte[] small = {1, 2, 3};
        sensor.sendData(small);
        // Checked right after sendData returns, so the writes and their acknowledgements complete
        // within the call.
        assertEquals(1, writes.size());
        assertArrayEquals(small, writes.get(0));

        byte[] big = new byte[45];
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        writes.clear();
        sensor.sendData(big);
        // 45 bytes are sent as 20, 20 and 5.
        assertEquals(3, writes.size());
        assertArrayEquals(Arrays.copyOfRange(big, 0, 20), writes.get(0));
        assertArrayEquals(Arrays.copyOfRange(big, 20, 40), writes.get(1));
        assertArrayEquals(Arrays.copyOfRange(big, 40, 45), writes.get(2));
        // With zeroLength 1 a chunk holds 19 bytes, so 20 bytes go out as 19 and then the single
        // last byte, whose value is 19.
        sensor.zeroLength = 1;
        writes.clear();
        sensor.sendData(Arrays.copyOf(big, 20));
        assertEquals(2, writes.size());
        assertArrayEquals(new byte[]{19}, writes.get(1));

        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        byte[] incoming = {9, 8, 7};
        notify.setValue(incoming);
        // Calls the saved library callback directly, because the wrapper replaced it on the
        // shadow. The bytes must reach the app as a data event from this sensor.
        library.onCharacteristicChanged(gatt, notify, incoming);
        Object[] data = await("data");
        assertSame(sensor, data[1]);
        assertArrayEquals(incoming, (byte[]) data[2]);
    }

    @Test
    public void aPriorityWriteUuidIsPreferred() throws Exception {
        UUID priority = UUID.randomUUID();
        // Registered before connecting. With both WRITE and this UUID offered, the one-byte send
        // must land on the priority characteristic only.
        SensorFactory.addPriorityWriteGatt(priority);
        BluetoothGattService service = service(WRITE, priority);
        SensorManager sensor = connect(A, service, false);
        sensor.sendData(new byte[]{5});
        assertArrayEquals(new byte[]{5}, service.getCharacteristic(priority).getValue());
        assertNull(service.getCharacteristic(WRITE).getValue());
    }

    @Test
    public void disconnectClosesTheGattLeavesTheFactoryAndTellsTheApp() throws Exception {
        SensorManager a = connect(A, service(WRITE), false);
        SensorManager b = connect(B, service(WRITE), false);
        BluetoothGatt gattA = a.getGatt();
        // Disconnecting needs no state event from the device: the gatt is closed, disconnect2 is
        // reported and b stays registered.
        a.disconnect();
        assertTrue(shadowOf(gattA).isClosed());
        assertFalse(a.isConnect());
        assertSame(a, await("disconnect2")[1]);
        assertEquals(Arrays.asList(b), SensorFactory.getConnected());

        // Ends every remaining sensor, leaving the count at zero.
        SensorFactory.disconnect();
        assertEquals(0, SensorFactory.getConnectCount());
        assertTrue(shadowOf(b.getGatt()).isClosed());
    }

    @Test
    public void aLostLinkWithAutoConnectConnectsAgain() throws Exception {
        SensorManager sensor = connect(A, service(WRITE), true);
        BluetoothGatt lost = sensor.getGatt();
        // The sensor's own gatt receives the event, as changeState documents.
        changeState(sensor, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(lost).isClosed());
        assertFalse(sensor.isConnect());
        // connecting must come before disconnect0, because await would discard an earlier
        // disconnect0 while waiting for connecting.
        assertSame(sensor, await("connecting")[1]);
        assertSame(sensor, await("disconnect0")[1]);
        linkUp(sensor, lost);
        // The lost gatt and the new one.
        assertEquals(2, shadowOf(sensor.getDevice()).getBluetoothGatts().size());
    }

    @Test
    public void aLostLinkWithoutAutoConnectLeavesTheFactory() throws Exception {
        SensorManager sensor = connect(A, service(WRITE), false);
        // A second listener removes itself inside its own disconnect call. rec must still receive
        // disconnect0, so a removal during delivery must not disturb the other listeners.
        SensorManager.setStatusCallback(new BluetoothLeCallbackListener.StatusCallback() {
            public void disconnect(int code, SensorManager s) { SensorManager.removeStatusCallback(this); }
            public void data(SensorManager s, byte[] data) { }
        });
        changeState(sensor, BluetoothProfile.STATE_DISCONNECTED);
        assertSame(sensor, await("disconnect0")[1]);
        // Without auto-connect the lost sensor is dropped from the factory.
        assertNull(SensorFactory.getSensorManager(A));
        assertFalse(sensor.isConnect());
    }

    @Test
    public void connectedReportedTwiceLeavesOneDiscoveryTimer() throws Exception {
        SensorManager sensor = new SensorManager(B);
        sensor.setConnectCallback(rec);
        sensor.connect(false);
        waitFor(() -> sensor.getGatt() != null);
        // Two connected events in a row before any service exists. Once discovery succeeds, no
        // further event may arrive within 2.5 s, which rules out a second discovery.
        changeState(sensor, BluetoothProfile.STATE_CONNECTED);
        changeState(sensor, BluetoothProfile.STATE_CONNECTED);
        shadowOf(sensor.getGatt()).addDiscoverableService(service());
        await("success1");
        assertNull("discovered again", rec.events.poll(2500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void connectAfterDisconnectEnablesNotificationsAgain() throws Exception {
        SensorManager sensor = connect(A, service(WRITE), false);
        BluetoothGatt first = sensor.getGatt();
        sensor.disconnect();
        sensor.connect(false);
        assertSame(sensor, await("connecting")[1]);
        // The first gatt is passed so that linkUp waits for the new one and sends the connected
        // event there.
        linkUp(sensor, first);
        assertTrue(sensor.isConnect());
        assertSame(sensor, SensorFactory.getSensorManager(A));
    }

    @Test
    public void aSecondSensorOfAConnectedAddressReplacesTheFirst() throws Exception {
        SensorManager first = connect(A, service(WRITE), false);
        BluetoothGatt firstGatt = first.getGatt();
        // A second SensorManager for the same address closes the first one's gatt and leaves only
        // the second registered.
        SensorManager second = connect(A, service(WRITE), false);
        assertEquals(Arrays.asList(second), SensorFactory.getConnected());
        assertTrue(shadowOf(firstGatt).isClosed());
        assertFalse(first.isConnect());
    }
}
