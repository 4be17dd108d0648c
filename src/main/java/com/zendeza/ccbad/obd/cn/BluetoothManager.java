/*
 * Singleton that owns the Bluetooth adapter and the one RFCOMM socket that BluetoothConnection
 * reads and writes through getSocket. connect resolves the address and opens an insecure socket
 * for MY_UUID; if that fails, it retries with a socket built by reflection on channel 1. On
 * success it raises the connected flag and notifies listeners Connected on a new thread. As a
 * BroadcastReceiver it forwards discovery results to one DiscoveryListener, and on a Bluetooth-off
 * event it closes the socket and may re-enable the adapter and report Disconnected, depending on
 * the manual-disconnect and manual-disable flags.
 */
package com.zendeza.ccbad.obd.cn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendeza.ccbad.api.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothManager extends BroadcastReceiver
{
    final String TAG_ERROR = "error";
    final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Created lazily by getInstance on first use.
     */
    private static BluetoothManager instance;
    private final BluetoothAdapter btAdapter;
    /**
     * Replaced on each connect and closed by closeSocket; BluetoothConnection fetches its streams
     * from it on every send and recv.
     */
    private BluetoothSocket btSocket;

    private BluetoothDevice btDevice;
    private DiscoveryListener discoveryListener;
    /**
     * add, remove and close synchronize on this list; onStateChanged walks it by index.
     */
    private final ArrayList<StateChangedListener> stateChangedListenerList;
    private final AtomicBoolean isConnectedAtomicBoolean;
    /**
     * Starts true, so a state-off event before any successful connect reports nothing; connect
     * clears it and disConnect sets it.
     */
    private final AtomicBoolean isManualDisconnect;
    /**
     * Set by disable and cleared by enable; while set, a state-off event closes the socket but
     * neither re-enables the adapter nor notifies listeners.
     */
    private final AtomicBoolean isManualDisableBluetooth;

    /**
     * Throws when the device has no default adapter; instance then stays null, so each later
     * getInstance call tries again.
     */
    private BluetoothManager() throws Exception
    {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if(btAdapter == null)
        {
            throw new Exception("本机不支持蓝牙");
        }

        stateChangedListenerList = new ArrayList<StateChangedListener>();
        isConnectedAtomicBoolean = new AtomicBoolean(false);
        isManualDisconnect = new AtomicBoolean(true);
        isManualDisableBluetooth = new AtomicBoolean(false);
    }

    @Override
    public void finalize() throws Throwable
    {
    }

    public static BluetoothManager getInstance() throws Exception
    {
        if(instance == null)
        {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public boolean isEnabled()
    {
        return btAdapter.isEnabled();
    }

    public boolean enable()
    {
        // Cleared even when the adapter is already on, so later state-off events will re-enable
        // it.
        isManualDisableBluetooth.set(false);
        if(isEnabled())
        {
            return true;
        }

        return btAdapter.enable();
    }

    public Set<BluetoothDevice> getBondedDevices()
    {
        Set<BluetoothDevice> deviceList = btAdapter.getBondedDevices();
        return deviceList;
    }

    public String getCurrentConnectedDeviceAddress()
    {
        // Empty string when not connected or when no device has been resolved.
        if(isConnectedAtomicBoolean.get() && (btDevice != null))
        {
            return btDevice.getAddress();
        }
        else
        {
            return "";
        }
    }

    public boolean isDiscovering()
    {
        return btAdapter.isDiscovering();
    }

    public boolean startDiscovery()
    {
        // Already discovering counts as success without calling the adapter.
        if(isDiscovering())
        {
            return true;
        }

        return btAdapter.startDiscovery();
    }

    public boolean cancleDiscovery()
    {
        // Not discovering counts as success without calling the adapter.
        if(!isDiscovering())
        {
            return true;
        }

        return btAdapter.cancelDiscovery();
    }

    /**
     * Disconnects, which sets the manual-disconnect flag, then drops every listener; the singleton
     * stays usable for a new connect.
     */
    public void close()
    {
        this.disConnect();
        try
        {
            this.discoveryListener = null;
            if(this.stateChangedListenerList != null)
            {
                synchronized(this.stateChangedListenerList)
                {
                    this.stateChangedListenerList.clear();
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG_ERROR, "BluetoothManager.close :" + e.getMessage());
        }
    }

    public boolean isConnected()
    {
        return isConnectedAtomicBoolean.get();
    }

    /**
     * Returns status codes: 503 when the adapter is off or both socket attempts fail, 403 when no
     * device object comes back, 404 when getRemoteDevice throws (for example on a malformed
     * address), and 200 on success.
     */
    public int connect(String devAddress)
    {
        int retSult = 404;
        if(!btAdapter.isEnabled())
        {
            retSult = 503;
            return retSult;
        }
        try
        {
            // btDevice is assigned before the socket connects, which is why
            // getCurrentConnectedDeviceAddress also checks the connected flag.
            btDevice = btAdapter.getRemoteDevice(devAddress);
            if(btDevice == null)
            {
                retSult = 403;
                return retSult;
            }
        }
        catch(Exception e1)
        {
            return retSult;
        }

        BluetoothSocket tmp;
        try
        {
            // connect() blocks until the link is up or throws.
            btSocket = btDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            btSocket.connect();
        }
        catch(Exception ie)
        {
            Log.e(TAG_ERROR, "采用系统自带非安全方法连接蓝牙失败，将使用反射方法再连接一次。" + ie.getMessage());
            try
            {
                // tmp is only used to reach its remote device and is closed before the new socket
                // connects.
                tmp = btDevice.createRfcommSocketToServiceRecord(MY_UUID);

                cancleDiscovery();
                // Calls createInsecureRfcommSocket(int) by reflection, with channel 1.
                Method m = tmp.getRemoteDevice().getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
                btSocket = (BluetoothSocket)m.invoke(tmp.getRemoteDevice(), Integer.valueOf(1));
                tmp.close();
                btSocket.connect();
            }
            catch(Exception e)
            {
                Log.e(TAG_ERROR, "连接失败,adress:" + devAddress + " " + e.getMessage());
                e.printStackTrace();
                return 503;
            }
        }

        // The flags are set before listeners run, so a listener that calls isConnected sees true,
        // and a later state-off event will report Disconnected.
        isConnectedAtomicBoolean.set(true);
        isManualDisconnect.set(false);
        // Listeners run on their own thread, so connect returns 200 without waiting for them.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    onStateChanged(StateType.Connected);
                }
                catch(Exception e)
                {
                    Log.e("error", "异步通知蓝牙已连上出错", e);
                }
            }
        };
        thread.start();

        retSult = 200;
        return retSult;
    }

    public void disConnect()
    {
        // Marks the disconnect as requested, so state-off events skip the Disconnected callback
        // until the next successful connect.
        isManualDisconnect.set(true);
        closeSocket();
    }

    private void closeSocket()
    {
        try
        {
            if(this.btSocket != null)
            {
                synchronized(this.btSocket)
                {
                    this.btSocket.close();
                }
            }
        }
        catch(Exception e)
        {
            Log.e(TAG_ERROR, "关闭蓝牙socket出错", e);
        }
        // The flag is cleared even when there is no socket or close throws; the socket reference
        // itself is kept.
        this.isConnectedAtomicBoolean.set(false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // action may be null: the first three tests use constant.equals(action) and pass over it,
        // but the pairing test calls action.equals, which throws and is logged by the catch below.
        String action = intent.getAction();
        try
        {
            if(BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(discoveryListener != null)
                {
                    discoveryListener.onDiscovery(device, false);
                }
            }
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                if(discoveryListener != null)
                {
                    discoveryListener.onDiscovery(null, true);
                }
            }
            else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // Integer.MIN_VALUE stands in for a missing extra and falls to the default case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch(state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        // Every off event closes the socket before any flag is checked, including
                        // the synthetic one from BluetoothConnection.
                        this.closeSocket();
                        if(isManualDisableBluetooth.get())
                        {
                            Log.e("error", "********掌车宝已关闭设备蓝牙");
                            break;
                        }

                        // Re-enabling goes through enable(), which also clears the manual-disable
                        // flag.
                        if(!isEnabled())
                        {
                            enable();
                        }

                        if(!isManualDisconnect.get())
                        {
                            // The synthetic event from BluetoothConnection has a null context, so
                            // only system broadcasts log this line.
                            if(context != null)
                            {
                                Log.e("error", "***************监测到蓝牙异常断开. 来自系统.");
                            }
                            this.onStateChanged(StateType.Disconnected);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    default:
                        break;
                }
            }
            else if(action.equals("android.bluetooth.device.action.PAIRING_REQUEST"))
            {
                System.out.println("收到匹配广播");
            }

        }
        catch(Exception e)
        {
            Log.e("error", "处理蓝牙广播出错", e);
        }
    }

    public void setOnDiscoveryListener(DiscoveryListener listener)
    {
        this.discoveryListener = listener;
    }

    /**
     * Duplicates are skipped by contains, which uses the listener's equals.
     */
    public void addStateChangedListener(StateChangedListener listener)
    {
        if(listener != null)
        {
            synchronized(stateChangedListenerList)
            {
                try
                {
                    if(!this.stateChangedListenerList.contains(listener))
                    {
                        this.stateChangedListenerList.add(listener);
                    }
                }
                catch(Exception e)
                {
                    Log.e("error", "设置蓝牙状态监听器出错", e);
                }
            }
        }
    }

    public void removeStateChangedListener(StateChangedListener listener)
    {
        if(listener != null)
        {
            synchronized(stateChangedListenerList)
            {
                try
                {
                    this.stateChangedListenerList.remove(listener);
                }
                catch(Exception e)
                {
                    Log.e("error", "移除蓝牙状态监听器出错", e);
                }
            }
        }
    }

    protected BluetoothSocket getSocket()
    {
        return btSocket;
    }

    /**
     * Runs listeners in registration order on the calling thread; if one throws, the error is
     * logged and the rest still run.
     */
    private void onStateChanged(StateType type)
    {
        if((stateChangedListenerList != null) && (stateChangedListenerList.size() > 0))
        {
            for(int i = 0; i < stateChangedListenerList.size(); i++)
            {
                try
                {
                    StateChangedListener tmpListener = stateChangedListenerList.get(i);
                    tmpListener.onStateChanged(type);
                }
                catch(Exception e)
                {
                    Log.e("error", "回调蓝牙状态监听出错", e);
                }
            }
        }
        else
        {
            Log.e("error", "回调蓝牙状态监听失败，没有状态监听器");
        }
    }

    public boolean disable()
    {
        // Set before disconnecting, so the state-off broadcast that follows leaves the adapter off
        // and reports nothing.
        isManualDisableBluetooth.set(true);
        this.disConnect();
        return btAdapter == null ? false : btAdapter.disable();
    }
}
