/*
 * Process-wide singleton through which callers read live vehicle data and share a string key/value
 * cache. Live reads go to an OBD2Driver only while the flag set by setEcuConnectedState is true;
 * otherwise they return JSON with scode 3309 and NODATA values. Cache operations lock on the map
 * and log exceptions instead of throwing. Multi-key reads and the unconnected reply come back as
 * JSON strings.
 */
package com.zendeza.ccbad.impl;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.obd.driver.BaseDriver;
import com.zendeza.ccbad.obd.driver.OBD2Driver;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与车辆ECU交换数据的入口
 */
public class DataCenter {
	/**
	 * The holder class is initialized once on first access, so every caller shares one driver,
	 * cache and connection flag.
	 */
	public static DataCenter Instance = DataCenterHolder.Instance;

	private DataCenter() {
	};

	private BaseDriver mDriver = new OBD2Driver();
	private HashMap<String, String> mCacheMap = new HashMap<String, String>();

	/**
	 * Starts false, so live reads return NODATA until a connected state is set; being atomic, a
	 * value set on one thread is seen by readers on others.
	 */
	private AtomicBoolean isConnectedEcu = new AtomicBoolean(false);
	
	/**
	 * 设置ecu是否连接的状态
	 * 
	 * @param isConnected
	 */
	public void setEcuConnectedState(boolean isConnected) {
		isConnectedEcu.set(isConnected);
		Log.d("debug", "设置ecu状态："+isConnected);
	}


	/**
	 * 立即(非缓存)获得当前某个实时数据
	 * 
	 * @param name
	 *            数据名称
	 */
	public String getRealData(String name) {
		if(!isConnectedEcu.get()) { //ecu连接状态未连接（重置未正在连接等）
			String result = "{\"scode\":\"3309\",\"pp_data\":\"NODATA\"}";
			return result;
		}
		return getDirectRealData(name);
	}
	
	/**
	 * 直接数据
	 * @param name
	 */
	protected String getDirectRealData(String name) {
		// Reads the driver without checking the connection flag.
		return mDriver.getSpecifyData(name);
	}

	/**
	 * 立即(非缓存)获得当前某些实时数据
	 * 
	 * @param names
	 *            数据名称
	 */
	public String getRealData(final String[] names) {
		if(!isConnectedEcu.get()) { //ecu连接状态未连接（重置、正在连接等）
			return getEcuUnConnectResult(names);
		}
		return mDriver.getSpecifyData(names);
	}

	/**
	 * 获得实时变量缓存数据
	 */
	public String getDataFromCache(String key) {
		String reString = null;
		try {
			synchronized (mCacheMap) {
				reString = mCacheMap.get(key);
			}
		} catch (Exception e) {
			Log.e("error", "getDataFromCache  " + e.getMessage());
		}

		// Null for an absent key or when the lookup throws.
		return reString;
	}

	/**
	 * 获得实时变量缓存数据
	 * 
	 * @param keys
	 *            需要获得的值的key
	 * @return 仅包含查询的key结果集的JSON串
	 */
	public String getDataFromCache(String[] keys) {
		// Reply shape is {"scode":"0000","info":[{"key":k,"value":v},...]}, and keys missing from
		// the cache are skipped. For example, asking for ["a","b"] with only "a" cached yields one
		// entry, while null or empty keys give an empty info array.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jArray = new JSONArray();
			if (keys != null && keys.length > 0) {
				synchronized (mCacheMap) {
					for (int i = 0; i < keys.length; i++) {
						if (mCacheMap.containsKey(keys[i])) {
							JSONObject jObject = new JSONObject();
							jObject.put("key", keys[i]);
							jObject.put("value", mCacheMap.get(keys[i]));
							jArray.put(jObject);
						}
					}
				}
			}

			jsonObject.put("scode", "0000");
			jsonObject.put("info", jArray);

		} catch (Exception e) {
			Log.e("error", "getDataFromCache  " + e.getMessage());
			try {
				// A JSON error makes the reply carry scode 3301 instead.
				jsonObject.put("scode", "3301");
			} catch (Exception e2) {
			}
		}

		return jsonObject.toString();
	}

	/**
	 * 设置实时变量缓存数据
	 * 
	 * @param key
	 *            存储数据的key
	 * @param value
	 *            存储数据的value
	 * @return 是否存储成功
	 */
	public boolean putDataIntoCache(String key, String value) {
		boolean isSuccess = true;
		// A null key or value stores nothing yet still reports success.
		if (key != null && value != null) {
			try {
				synchronized (mCacheMap) {
					mCacheMap.put(key, value);
				}
			} catch (Exception e) {
				isSuccess = false;
				Log.e("error", "putDataIntoCache  " + e.getMessage());
			}
		}

		return isSuccess;
	}

	/**
	 * 设置实时变量缓存数据
	 * 
	 * @param map
	 *            存储数据的map结合，key与value都不能为空
	 * @return 是否存储成功
	 */
	public boolean putDataIntoCache(HashMap<String, String> map) {
		// A null map is ignored and reported as success; entries replace existing values for the
		// same keys.
		boolean isSuccess = true;
		if (map != null) {
			try {
				synchronized (mCacheMap) {
					mCacheMap.putAll(map);
				}
			} catch (Exception e) {
				isSuccess = false;
				Log.e("error", "putDataIntoCache  " + e.getMessage());
			}
		}
		return isSuccess;
	}

	/**
	 * 删除数据
	 * 
	 * @param key
	 *            删除数据时使用的key
	 */
	public void removeDataFromCache(String key) {
		if (key != null) {
			try {
				synchronized (mCacheMap) {
					mCacheMap.remove(key);
				}
			} catch (Exception e) {
				Log.e("error", "removeDataFromCache  " + e.getMessage());
			}
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param keys
	 *            删除数据时使用的key（由于传的是数组，所以暂时不返回删除是否成功）
	 */
	public void removeDataFromCache(String[] keys) {
		try {
			if (keys != null && keys.length > 0) {
				synchronized (mCacheMap) {
					for (int i = 0; i < keys.length; i++) {
						mCacheMap.remove(keys[i]);
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", "removeDataFromCache  " + e.getMessage());
		}
	}

	/**
	 * 清除实时变量缓存
	 */
	public void clearCache() {
		try {
			synchronized (mCacheMap) {
				mCacheMap.clear();
			}
		} catch (Exception e) {
			Log.e("error", "clearCache  " + e.getMessage());
		}
	}
	
	/**
	 * 获取ecu未连接的信息
	 */
	private String getEcuUnConnectResult(final String[] names){
		// Builds {"scode":"3309","info":[{"name":n,"pp_data":"NODATA"},...]} with one entry per
		// requested name, unlike the flat single-name reply in getRealData.
		JSONObject jsonObject = new JSONObject();
		JSONArray jArray = null;
		try {
			jArray = new JSONArray();
			jsonObject.put("scode", "3309");
			if (names!=null&&names.length>0) {
				for (int i = 0; i < names.length; i++) {
					JSONObject jObject = new JSONObject();
					jObject.put("name", names[i]);
					jObject.put("pp_data", "NODATA");
					jArray.put(jObject);
				}
			}
			jsonObject.put("info", jArray);
		} catch (Exception e) {
			Log.e("error", "DataCenter.getEcuUnConnectResult", e);
		}
		return jsonObject.toString();
	}

	/**
	 * 单例产生器（线程安全+懒汉法）
	 */
	private static class DataCenterHolder {
		public static final DataCenter Instance = new DataCenter();
	}
}
