/*
 * Runs the phone's Bluetooth side for OBD tests. plugIn makes an Elm327 a bonded device and starts
 * one daemon thread, radio, that polls every 5 ms. Radio turns a running discovery into
 * ACTION_FOUND broadcasts and, after 1.5 s, a DISCOVERY_FINISHED one. It also hands each newly
 * connected socket of the app's BluetoothManager to its own thread that runs the adapter's
 * dialogue. PLUGGED and phone are shared between the test thread and these threads, and unplugAll
 * empties PLUGGED, which ends the dialogues, then stops radio so the next plugIn starts afresh.
 */
package com.zendeza.ccbad.obd.cn;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.stubs.obd.Elm327;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The phone's Bluetooth in a Robolectric run, with OBD adapter stand-ins (stubs' Elm327) in reach:
 * a plugged adapter is bonded, a scan of the phone finds it (ACTION_FOUND, then the scan ends), and
 * the RFCOMM socket the app's BluetoothManager opens to its address carries its dialogue (through
 * the socket's shadow streams). Scans reach the app through the receiver its RotationSerivce
 * registers, so a run that scans creates that service.
 *
 * <p>Use: {@code Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", "00:1D:A5:68:98:8B", "SIM-A7"));
 * obd.engine().rpm(800).coolant(85);} ... {@code AdapterHost.unplugAll();}
 */
public final class AdapterHost {
    /**
     * Copy-on-write, because radio and the dialogue threads iterate or check it while the test
     * thread adds and clears entries.
     */
    private static final List<Elm327> PLUGGED = new CopyOnWriteArrayList<Elm327>();
    /**
     * Non-null only while a radio thread runs. plugIn and unplugAll, both synchronized, are the
     * only places that start or stop it.
     */
    private static Thread radio;
    /**
     * The current run's adapter, written by plugIn and read by radio on every pass.
     */
    private static BluetoothAdapter phone;

    private AdapterHost() {
    }

    /**
     * Plugs the adapter into its car and in reach of the phone, with the phone's Bluetooth on.
     * Robolectric gives each test a new phone adapter while the app's BluetoothManager, a
     * singleton, keeps the one of the first test: it is pointed at this run's adapter.
     */
    public static synchronized Elm327 plugIn(Elm327 adapter) throws Exception {
        phone = BluetoothAdapter.getDefaultAdapter();
        Field field = BluetoothManager.class.getDeclaredField("btAdapter");
        field.setAccessible(true);
        // Reflection sets the private btAdapter field of the singleton instance.
        field.set(BluetoothManager.getInstance(), phone);
        // Bluetooth is switched on before any scan or connection runs.
        phone.enable();
        BluetoothDevice device = phone.getRemoteDevice(adapter.address);
        shadowOf(device).setName(adapter.name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Copies the bonded set and adds to it, so several plugged adapters stay bonded together.
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(phone.getBondedDevices());
        bonded.add(device);
        shadowOf(phone).setBondedDevices(bonded);
        PLUGGED.add(adapter);
        // Only one radio thread exists at a time; later plugIns just add to PLUGGED.
        if (radio == null) {
            radio = new Thread("adapter-host") {
                @Override
                public void run() {
                    radio();
                }
            };
            // Daemon, so a run that never calls unplugAll still ends.
            radio.setDaemon(true);
            radio.start();
        }
        return adapter;
    }

    /** Pulls every adapter out: their links drop, scans no longer find them. */
    public static synchronized void unplugAll() {
        // Clearing PLUGGED makes every dialogue's liveness check fail, so serve threads stop and
        // close their streams.
        PLUGGED.clear();
        if (radio != null) {
            radio.interrupt();
            radio = null;
        }
    }

    /**
     * The app's own steps of a connection that lie before and behind its SN check
     * (ZCBUtil.checkSN), without the check: connect to the adapter, initialise it, bring up the ECU.
     * For runs of the jobs that lie behind that check.
     */
    public static boolean linkUp(Elm327 adapter) {
        // Each step runs only if the one before succeeded, and the first failure returns false.
        return VehicleConnectManager.connectDevice(adapter.address, 3) && VehicleConnectManager.initDevice(3)
                && VehicleConnectManager.connectECU(3);
    }

    /** Answers the phone's scans and serves each new socket the app opens to a plugged adapter. */
    private static void radio() {
        BluetoothSocket served = null;
        // Holds the time the current scan was first seen, or 0 when none runs. For example, a scan
        // seen at t gets its ACTION_FOUND broadcasts once, and the first pass after t + 1500 ms
        // ends it.
        long scanSeen = 0;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                BluetoothAdapter adapter = phone;
                if (adapter.isDiscovering()) {
                    long now = System.currentTimeMillis();
                    if (scanSeen == 0) {
                        scanSeen = now;
                        for (Elm327 a : PLUGGED) {
                            BluetoothDevice d = adapter.getRemoteDevice(a.address);
                            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                                    .putExtra(BluetoothDevice.EXTRA_NAME, a.name));
                        }
                    } else if (now - scanSeen > 1500) {
                        adapter.cancelDiscovery();
                        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                    }
                } else {
                    // Resetting lets the next scan announce the adapters again.
                    scanSeen = 0;
                }
                BluetoothSocket socket = BluetoothManager.getInstance().getSocket();
                // served keeps the last socket handled, so each socket gets a single dialogue
                // thread although it is polled every 5 ms. It is set even when no plugged adapter
                // matches, so such a socket is never served.
                if (socket != null && socket != served && socket.isConnected()) {
                    served = socket;
                    for (Elm327 a : PLUGGED) {
                        if (a.address.equals(socket.getRemoteDevice().getAddress())) {
                            serve(a, socket);
                        }
                    }
                }
                // The interrupt from unplugAll usually lands in this sleep, and the
                // InterruptedException then ends the loop.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // Any other failure is printed and the loop goes on, so one bad pass doesn't stop
                // scans or serving.
                e.printStackTrace();
            }
        }
    }

    private static void serve(final Elm327 adapter, final BluetoothSocket socket) {
        // The socket's shadow exposes both stream ends: the sink yields what the app writes, and
        // what goes into the feeder is what the app reads.
        final ShadowBluetoothSocket link = shadowOf(socket);
        Thread t = new Thread("elm327-" + adapter.address) {
            @Override
            public void run() {
                try {
                    // The dialogue runs until the socket disconnects or the adapter is unplugged.
                    adapter.serve(link.getOutputStreamSink(), link.getInputStreamFeeder(),
                            () -> socket.isConnected() && PLUGGED.contains(adapter));
                } catch (Exception e) {
                    // the link went down
                }
                try {
                    // As a real socket's close does, end a read the phone still has waiting on it.
                    link.getInputStreamFeeder().close();
                } catch (Exception e) {
                    // already closed
                }
            }
        };
        // Daemon, like radio, so a dialogue left running never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    private static void broadcast(Intent intent) {
        // Sent through the application context, so it reaches whatever receiver the app registered
        // for these actions.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
