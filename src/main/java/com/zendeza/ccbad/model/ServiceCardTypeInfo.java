/*
 * Id and name pair for a service card type, given at construction.
 */
package com.zendeza.ccbad.model;

public class ServiceCardTypeInfo {
	public String Id = "";
	public String Name = "";
	
	public ServiceCardTypeInfo(String id, String name) {
		this.Id = id;
		this.Name = name;
	}
}
