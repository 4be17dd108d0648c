/*
 * Vendor driver whose close does nothing, so its connection stays unreleased, and whose model name
 * is always empty.
 */
package com.zendeza.ccbad.obd.driver;

/**
 * 类 名： YuanZhengDriver 功能说明：远征驱动
 *
 */
public class YuanZhengDriver extends BaseDriver {

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void close() {

	}

	@Override
	public String getModelName() {
		return "";
	}
}
