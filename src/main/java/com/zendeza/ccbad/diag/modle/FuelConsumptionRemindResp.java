/*
 * Response wrapping a private list of FuelConsumptionRemindItemResp entries under ma_info, reached
 * only through its getter and setter.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

public class FuelConsumptionRemindResp extends BaseResp implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setMa_info is called, since no default list is created.
	 */
	private List<FuelConsumptionRemindItemResp> ma_info;

	/**
	 * @return the ma_info
	 */
	public List<FuelConsumptionRemindItemResp> getMa_info() {
		return ma_info;
	}

	/**
	 * @param ma_info the ma_info to set
	 */
	public void setMa_info(List<FuelConsumptionRemindItemResp> ma_info) {
		this.ma_info = ma_info;
	}
	
}
