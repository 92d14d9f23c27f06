package com.lansatec.android.tdthermo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.logger.BleFrameHandler;
import standin.logger.BleLogger;
import standin.logger.Logger;
import standin.logger.Logger7xA;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth LE link between the app and the stand-in loggers, carried by Robolectric's Bluetooth
 * shadows. While the app scans (a LeScanCallback registered with the adapter), every logger in range
 * advertises each 300 ms: its scan record reaches the callback on the radio's thread. A GATT connection
 * to a logger's device gets the logger's service (the write and notify characteristics and the CCCD of
 * BleDevice7wb's UUIDs) and is connected on the radio's thread; each write to the write characteristic is
 * fed to the connection's own BleFrameHandler, whose replies come back as 20-byte notifications. A logger
 * out of range fails a new connection (GATT error 133); one leaving drops its connections.
 */
public final class BleLink {

    /**
     * Copy-on-write lists let the radio and air threads iterate while the test thread adds or
     * removes loggers, without ConcurrentModificationException.
     */
    private static final List<BleLogger> inRange = new CopyOnWriteArrayList<>();
    /**
     * outOfRange matches entries on the logger by identity.
     */
    private static final List<Object[]> connections = new CopyOnWriteArrayList<>();     // {logger, gatt}
    /**
     * Runs the 300 ms advertising rounds.
     */
    private static ScheduledExecutorService radio;
    /**
     * A single thread, so connection changes and reply pieces reach the app in the order they were
     * queued.
     */
    private static ExecutorService air;

    private BleLink() {
    }

    /**
     * The start's loggers: a 7wb (type 26, names set, recording every 10 minutes for 8 hours) and a
     * 7xA (type 29, recording every 5 minutes for 4 hours); both upload to the web-storage stand-in.
     */
    public static BleLogger[] startLoggers() {
        // Epoch seconds. Starting 600 × 48 = 28800 s (8 hours) back at a 600 s interval, the 7wb
        // already holds 48 records when a test begins.
        long now = System.currentTimeMillis() / 1000;
        BleLogger wb = new BleLogger(0x50340101L);
        wb.setNames("Freezer", "Kitchen", "Inside", "Door");
        wb.startRecording(now - 600 * 48, 600, true);
        wb.putText(Logger.EE_SENDTO, 126, "127.0.0.1:18080/global/logger");
        Logger7xA xa = new Logger7xA(0x503A0102L);
        xa.setNames("Cold room", "Store", "Air", "Probe");
        // 300 × 48 = 14400 s (4 hours) back at a 300 s interval: again 48 records.
        xa.startRecording(now - 300 * 48, 300, true);
        // The send-to block is written whole, as 128 bytes. The host text fills the start and the
        // rest stays zero. A text longer than 128 bytes makes arraycopy throw.
        byte[] sendTo = new byte[128];
        byte[] host = "127.0.0.1:18080/global/logger7xa".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(host, 0, sendTo, 0, host.length);
        xa.write(Logger7xA.Block.SEND_TO, sendTo, 0);
        return new BleLogger[]{wb, xa};
    }

    /** Puts the loggers in range (and starts the radio); the phone's Bluetooth is on. */
    public static synchronized void inRange(BleLogger... loggers) {
        BluetoothAdapter.getDefaultAdapter().enable();
        // Only the first call starts the threads; later calls only add loggers. The initial delay
        // of 0 makes the first round immediate.
        if (radio == null) {
            radio = Executors.newSingleThreadScheduledExecutor();
            air = Executors.newSingleThreadExecutor();
            radio.scheduleWithFixedDelay(BleLink::advertise, 0, 300, TimeUnit.MILLISECONDS);
        }
        inRange.addAll(Arrays.asList(loggers));
    }

    /** The logger leaves: it no longer advertises, and its open connections drop (supervision time-out). */
    public static void outOfRange(BleLogger logger) {
        inRange.remove(logger);
        // Iteration works on a snapshot, so removing entries inside the loop is allowed.
        for (Object[] c : connections) {
            if (c[0] == logger) {
                connections.remove(c);
                ShadowBluetoothGatt shadow = shadowOf((BluetoothGatt) c[1]);
                // Queued on air, so the disconnection arrives after any notification already
                // queued for this connection.
                air.execute(() -> shadow.notifyDisconnection(((BluetoothGatt) c[1]).getDevice().getAddress()));
            }
        }
    }

    /** Stops the radio; no logger is in range any more. */
    public static synchronized void stop() {
        inRange.clear();
        connections.clear();
        if (radio != null) {
            // shutdownNow drops notifications still queued.
            radio.shutdownNow();
            air.shutdownNow();
            // Only radio is reset. The next inRange() rebuilds both executors because it tests
            // radio alone.
            radio = null;
        }
    }

    /** The logger's Bluetooth device: address 02:00 and the serial; named as the logger. */
    public static BluetoothDevice device(BleLogger logger) {
        long s = logger.getSerial();
        // 02:00 followed by the low 32 bits of the serial, one byte per pair. For example, serial
        // 0x12345678 gives 02:00:12:34:56:78.
        String address = String.format(Locale.US, "02:00:%02X:%02X:%02X:%02X",
                (s >> 24) & 0xFF, (s >> 16) & 0xFF, (s >> 8) & 0xFF, s & 0xFF);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(logger.getName(0));
        // Runs when the app connects to this device, binding that connection to this logger.
        shadowOf(device).setGattConnectionInterceptor(gatt -> connect(logger, gatt));
        return device;
    }

    private static void advertise() {
        try {
            // Copied so the app can start or stop scans while this round calls them. A change
            // during the copy throws ConcurrentModificationException and skips the round.
            List<BluetoothAdapter.LeScanCallback> callbacks =
                    new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
            for (BluetoothAdapter.LeScanCallback cb : callbacks) {
                if (!ofThisApp(cb)) continue;
                for (BleLogger logger : inRange) {
                    // Every advertisement carries an RSSI of -60 dBm.
                    cb.onLeScan(device(logger), -60, logger.scanRecord());
                }
            }
        } catch (ConcurrentModificationException e) {
            // the app started or stopped a scan meanwhile: next time
        } catch (RuntimeException e) {
            // Printed, not rethrown: an exception escaping a scheduleWithFixedDelay task cancels
            // all later rounds.
            e.printStackTrace();
        }
    }

    /**
     * A scan of this test's app. The app's scanners start and stop on real-time timers, so one of a
     * screen left open by an earlier test can start scanning during this one; it is not heard.
     */
    private static boolean ofThisApp(BluetoothAdapter.LeScanCallback cb) {
        try {
            // A scan callback with no "callback" field, or one whose owner is not an Activity,
            // counts as this app's scan.
            Field f = cb.getClass().getDeclaredField("callback");
            f.setAccessible(true);
            Object owner = f.get(cb);
            return !(owner instanceof Activity) || ((Activity) owner).getApplication() == RuntimeEnvironment.getApplication();
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    private static void connect(BleLogger logger, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The app's callback is saved before it is replaced below, so every event still reaches
        // it.
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleDevice7wb.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BleDevice7wb.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleDevice7wb.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(BleDevice7wb.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadow.addDiscoverableService(service);
        // The service can be discovered and notifications on rx can be enabled, the two steps the
        // app takes after connecting.
        shadow.allowCharacteristicNotification(rx);
        // One handler per connection, so a partly received frame is never mixed with another
        // connection's bytes.
        BleFrameHandler handler = new BleFrameHandler(logger);

        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Cloned first, because the app's onCharacteristicWrite may put its next value
                // into the same characteristic object.
                byte[] in = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                // Writes are answered only while the logger is in range; after it leaves they get
                // no reply.
                if (c.getUuid().equals(BleDevice7wb.WRITE_UUID) && inRange.contains(logger)) {
                    for (byte[] reply : handler.feed(in, 0, in.length)) {
                        // With a chunk size of 20, a 45-byte reply goes out as pieces of 20, 20
                        // and 5 bytes.
                        for (int p = 0; p < reply.length; p += BleDevice7wb.CHUNK_SIZE) {
                            byte[] piece = Arrays.copyOfRange(reply, p, Math.min(reply.length, p + BleDevice7wb.CHUNK_SIZE));
                            // rx is shared, so each piece is set on rx only inside its own task,
                            // right before the app is told. Queued pieces cannot overwrite one
                            // another.
                            air.execute(() -> {
                                rx.setValue(piece);
                                app.onCharacteristicChanged(g, rx);
                            });
                        }
                    }
                }
            }
        });
        // Queued on air, so connectGatt returns to the app before the connection state changes.
        air.execute(() -> {
            if (inRange.contains(logger)) {
                // Recorded only on success, so outOfRange drops only connections that were made.
                connections.add(new Object[]{logger, gatt});
                shadow.notifyConnection(gatt.getDevice().getAddress());
            } else {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }
}
