/*
 * Callback that gets each found device, then null with isFinished true.
 */
package com.zendeza.ccbad.obd.cn;

import android.bluetooth.BluetoothDevice;

public interface DiscoveryListener
{
    public void onDiscovery(BluetoothDevice dev, Boolean isFinished);
}
