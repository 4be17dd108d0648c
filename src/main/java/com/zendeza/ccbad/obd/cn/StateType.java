/*
 * States passed to listeners; BluetoothManager sends only Connected and Disconnected.
 */
package com.zendeza.ccbad.obd.cn;

public enum StateType
{
    Connected,
    Connecting,
    Disconnected
}
