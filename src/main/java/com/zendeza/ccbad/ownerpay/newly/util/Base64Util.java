/*
 * Converts a byte array or a string to Base64 text with Apache Commons Codec; the string overload
 * takes the string's UTF-8 bytes and passes them to the byte overload, and null input yields null.
 */
package com.zendeza.ccbad.ownerpay.newly.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64Util
 * 
 */
public class Base64Util {

	/**
	 * 
	 * encode:base64加密,返回值为加密处理后的base64字符串,如果加密处理发生异常返回null
	 * 
	 * 
	 * @param aBuf
	 * 
	 */
	public static String encode(byte[] aBuf) {
		String ret = null;
		if (aBuf != null) {
			try {
				// The encoded bytes are plain ASCII, so decoding them as UTF-8 gives the Base64
				// text unchanged.
				ret = new String(new Base64().encode(aBuf), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 
	 * encode:base64加密,返回值为加密处理后的base64字符串,如果加密处理发生异常返回null
	 * 
	 * 
	 * @param aStr
	 * 
	 */
	public static String encode(String aStr) {
		String ret = null;
		if (aStr != null) {
			try {
				ret = encode(aStr.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
