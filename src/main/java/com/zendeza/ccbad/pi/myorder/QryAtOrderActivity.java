/*
 * Reuses the vehicle-tax order detail screen unchanged except for its title.
 */
package com.zendeza.ccbad.pi.myorder;

/**
 * 年票订单的明细：各期的字段与车船税订单相同（VtOrderList），只是标题不同。
 */
public class QryAtOrderActivity extends QryVtOrderActivity {

	@Override
	protected String getTitleText() {
		return "年票订单";
	}
}
