/*
 * Holds one postal address as public string fields that start empty, except isDefault, which
 * starts at "0", and defines when two addresses count as the same.
 */
package com.zendeza.ccbad.pi.setting;

import android.text.TextUtils;

import com.zendeza.ccbad.BaseSerializer;

public class UserAddress extends BaseSerializer {
	public String contactName = "";
	public String postCode = "";
	public String cityName = "";
	public String userId = "";
	public String phoneNo = "";
	public String address = "";
	public String cityCode = "";
	public String _id = "";
	public String districtCode = "";
	public String isDefault = "0";
	public String provinceName = "";

	public String districtName = "";
	public String provinceCode = "";

	public String districtId = "";

	@Override
	public boolean equals(Object o) {
		// Contact name, phone and street address must match. This object's districtId decides the
		// region test: if it is non-empty, only districtId is compared; otherwise the district,
		// city and province codes must all match. Province, city and district names, postCode,
		// isDefault, userId and _id are never compared. For example, two addresses with empty
		// districtId, the same contact, phone, address and codes, but different cityName values
		// are equal. A null or non-UserAddress argument, or a null field in it that the test
		// reads, gives false.
		if (o instanceof UserAddress) {
			UserAddress newUserAddress = ((UserAddress) o);
			if (newUserAddress != null && newUserAddress.contactName != null
					&& newUserAddress.phoneNo != null && newUserAddress.address != null) {
				// Compare by district id when known, otherwise by the region codes
				if (!TextUtils.isEmpty(districtId)) {
					if (newUserAddress.contactName.equals(contactName)
							&& newUserAddress.phoneNo.equals(phoneNo)
							&& newUserAddress.address.equals(address)
							&& districtId.equals(newUserAddress.districtId)) {
						return true;
					}
				} else {
					if (newUserAddress.districtCode != null
							&& newUserAddress.cityCode != null
							&& newUserAddress.provinceCode != null) {
						if (newUserAddress.contactName.equals(contactName)
								&& newUserAddress.phoneNo.equals(phoneNo)
								&& newUserAddress.address.equals(address)
								&& newUserAddress.districtCode
										.equals(districtCode)
								&& newUserAddress.cityCode.equals(cityCode)
								&& newUserAddress.provinceCode
										.equals(provinceCode)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
