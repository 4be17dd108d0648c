/*
 * Transfer contract for a link with an int id; in BluetoothConnection, send and recv return byte
 * counts or negative error codes, and timeouts are in milliseconds.
 */
package com.zendeza.ccbad.obd.cn;

public interface Connection {
	public void close();
	public int getId();
	public int recv(byte[] buffer, final int offset, final int size);
	public int recv(byte[] buffer, final int offset, final int size,int time_out);
	public int recv(byte[] buffer, final int offset, final int size,int time_out,String execmd);	
	public int send(byte[] buffer, final int offset, final int count);
	public int send(byte[] buffer, final int offset, final int count,int time_out);
}
