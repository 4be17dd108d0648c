package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (not served by any registry): one position with the
 * address parts the app reads, as {@link LocationClient} read them from its setting.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String province, String city, String district,
			String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
