/*
 * Holds delivery contact, address, postcode, cost and description as strings that all start
 * non-null, with Cost "0" and a fixed DeliveryConfigId as defaults.
 */
package com.zendeza.ccbad.ownerpay;

import com.zendeza.ccbad.BaseSerializer;

public class PostInfo extends BaseSerializer{

	public  String  ContactName = "";
	public  String  PhoneNo = "";
	public  String  Address = "";
	public  String  PostCode = "";
	public  String  Cost = "0";
	public  String  DeliveryConfigId = "000001";
	public  String  Description = "";
}
