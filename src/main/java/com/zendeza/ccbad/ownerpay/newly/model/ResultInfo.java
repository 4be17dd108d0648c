/*
 * Reply to one relayed request: the HTTP status as text such as "200", the headers, the Base64
 * body in Data, and the request's Step.
 */
package com.zendeza.ccbad.ownerpay.newly.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class ResultInfo {

	@Expose
	@SerializedName("headers")
	public Map<String, ArrayList<String>> Headers;
	@Expose
	@SerializedName("code")
	public String Code;
	@Expose
	@SerializedName("data")
	public String Data;
	@Expose
	@SerializedName("step")
	public String Step ;

}
