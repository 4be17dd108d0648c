/*
 * Connection implementation whose transfer methods return 0 without touching the buffer; getId
 * returns 0 whatever id the constructor receives, and close does nothing.
 */
package com.zendeza.ccbad.obd.cn;

public class WifiConnection implements Connection {
	
	@Override
	public int recv(byte[] buffer, int offset, int size)
	{
		return 0;
	}

	@Override
	public int send(byte[] buffer, int offset, int count)
	{
		return 0;
	}

	@Override
	public int recv(byte[] buffer, int offset, int size, int time_out)
	{
		return 0;
	}

	@Override
	public int send(byte[] buffer, int offset, int count, int time_out)
	{
		return 0;
	}

	@Override
	public int getId()
	{
		return 0;
	}
	
	@Override
	public void finalize() throws Throwable
	{
	}

	public WifiConnection()
	{
	}

	/**
	 * The factory builds connections through this int constructor by reflection; the id is not
	 * stored.
	 */
	public WifiConnection(int id)
	{
	}

	public void WifiConnection(int id)
	{
	}

	@Override
	public void close()
	{
		
	}

	@Override
	public int recv(byte[] buffer, int offset, int size, int timeOut,
			String sendCmd)
	{
		return 0;
	}


}
