package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options (not served by any registry). Only the
 * scan span changes what {@link LocationClient} does (a span of 1000 ms or more repeats the fix);
 * the other options are kept as given.
 */
public class LocationClientOption {

	/**
	 * Only Hight_Accuracy exists in this stub, whereas the Baidu SDK's enum also has
	 * battery-saving and device-sensor modes.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean openGps;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
