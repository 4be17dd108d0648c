/*
 * Copies response header fields into a HashMap whose value lists are new ArrayLists, so callers
 * can add or change values without touching the original map.
 */
package com.zendeza.ccbad.ownerpay.newly.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpHeadsUtil
 * 
 */
public class HttpHeadsUtil {

	/**
	 * getModifyMap:把HttpURLConnection返回的只读头信息复制成可修改的Map,去掉状态行(key为null)
	 * 
	 * @param headerFields
	 * 
	 */
	public static Map<String, ArrayList<String>> getModifyMap(Map<String, List<String>> headerFields) {
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		// A null input gives an empty map rather than null.
		if (headerFields != null) {
			for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
				if (entry.getKey() != null) {
					map.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
				}
			}
		}
		return map;
	}

}
