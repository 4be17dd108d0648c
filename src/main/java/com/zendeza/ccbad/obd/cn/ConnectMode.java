/*
 * Picks a Connection class; the factory loads the class named after the constant.
 */
package com.zendeza.ccbad.obd.cn;

public enum ConnectMode
{
    UnknowConnection, WifiConnection, BluetoothConnection
}
