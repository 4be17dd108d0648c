/*
 * Gson-mapped description of one outbound HTTP request, read by QueryViolationHttp.sendRequest,
 * including how its response should be treated.
 */
package com.zendeza.ccbad.ownerpay.newly.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestInfo {

	public static final int RESPONSE_CONTENT_TYPE_TEXT = 0; //返回值为文本
	public static final int RESPONSE_CONTENT_TYPE_IMG = 1;  //返回值为图片
	/**
	 * Maps each header name to its values; each non-empty value is sent as a separate request
	 * property.
	 */
	@Expose
	@SerializedName("headers")
	public Map<String,ArrayList<String>> Headers;
	/**
	 * Charset name used to decode a text response and, when it isn't UTF-8, to URL-decode the
	 * DecodeHeaders values.
	 */
	@Expose
	@SerializedName("encode")
	public String Encode;
	@Expose
	@SerializedName("url")
	public String Url;
	@Expose
	@SerializedName("contentParams")
	public String ContentParams;
	@Expose
	@SerializedName("method")
	public String Method;
	@Expose
	@SerializedName("step")
	public String Step ;
	@Expose
	@SerializedName("decodeHeaders")
	public List<String> DecodeHeaders  ;
	@Expose
	@SerializedName("contentType")
	private String responseContentType ;
	
	/**
	 * Null, empty or "0" means text; any other value, such as "1", means image.
	 */
	public int getResponseContentType() {
		if(TextUtils.isEmpty(responseContentType) || responseContentType.equals("0")) {
			return RESPONSE_CONTENT_TYPE_TEXT ;
		} else {
			return RESPONSE_CONTENT_TYPE_IMG ;
		}
	}
}
