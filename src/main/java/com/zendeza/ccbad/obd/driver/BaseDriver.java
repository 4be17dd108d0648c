/*
 * Base class for vendor drivers that holds a name, a connection mode and a connection. close hands
 * the connection's id back to ConnectionFactory.instance, and both getSpecifyData overloads ignore
 * their input and return the same fixed JSON.
 */
package com.zendeza.ccbad.obd.driver;

import com.zendeza.ccbad.obd.cn.ConnectMode;
import com.zendeza.ccbad.obd.cn.Connection;
import com.zendeza.ccbad.obd.cn.ConnectionFactory;

/**
 * 类 名： BaseDriver 功能说明：厂商驱动基类
 * 
 */
public class BaseDriver {
	protected String modelName; // 驱动名称
	protected ConnectMode connectMode = ConnectMode.UnknowConnection;
	protected Connection connection;

	@Override
	public void finalize() throws Throwable {
	}

	public void close() {
		// Skipped when no connection was ever assigned, so calling close on a driver that never
		// connected does nothing.
		if (connection != null) {
			ConnectionFactory.instance.releaseConnection(connection.getId());
		}
	}

	public String getModelName() {
		return this.modelName;
	}

	/**
	 * 获取数据类型数据
	 * 
	 * @param realDataType
	 *            数据类型
	 * @return Json类型的实时数据
	 */
	public String getSpecifyData(String realDataType) {
		return "{\"scode\":\"3305\"}";
	}

	/**
	 * 获取数据类型数据
	 * 
	 * @param realDataTypes
	 *            数据类型
	 * @return Json类型的实时数据
	 */
	public String getSpecifyData(String[] realDataTypes) {
		return "{\"scode\":\"3305\"}";
	}
}
