/*
 * Callback that BluetoothManager calls once per registered listener on each state change.
 */
package com.zendeza.ccbad.obd.cn;

public interface StateChangedListener
{
    public void onStateChanged(StateType type);
}
