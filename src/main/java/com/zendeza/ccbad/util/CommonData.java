/*
 * Holds app-wide constants (gateway hosts and ports, timeouts, paths, limits) and a static string
 * store layered over PersistenceUtil. getString reads the in-memory map first and falls back to
 * PersistenceUtil, caching any non-empty result. putString writes through to both the map and
 * PersistenceUtil. The JSON getters and setters serialize to and from strings over those two
 * methods. The public mutable statics SID and LastConnectedDevice are shared app state that any
 * class can overwrite.
 */
package com.zendeza.ccbad.util;

import com.zendeza.ccbad.impl.table.ObdDevice;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonData {
	public static final String FS_GATEWAY_IP = "fs.gateway.example";
	public static final int FS_GAYWAY_PORT = 80;

	/** APP 网关IP地址 */
	public static final String GATEWAY_IP = "mgw.gateway.example";
	/** APP 网关HOST地址，调试时要把GATEWAY_IP的地址也修改为相同的 */
	public static final String GATEWAY_HOST = "mgw.gateway.example";
	/** APP 网关端口 */
	public static final int GATEWAY_PORT = 80;
	/** 主页站点 */
	public static final String URL_24PAY = "www.vendor.example";
	/** Volley图片缓存路径 */
	public static final String VOLLEY_CACHE_DIR = "/ccbad/imageCache";
	/** 常规网络延迟 */
	public static final int TIMEOUT = 10000;
	/** 侍服都判断接受延迟超时的时间 */
	public static final int TPTIMEOUT = 60000;
	/** 发送短信超时毫秒数 */
	public static final int SMS_TIMEOUT = 30000;
	public static final String NEW_VERSION_DEFAULT_URL = "http://www.vendor.example/app/app.apk";

	public static final String SERVICE_PHONE = "4000000000";

	public static final String TAG_ERROR = "error";
	public static final String TAG_DEBUG = "debug";

	public static final String APP_DIR = "/ccbad/";

	/**
	 * The product is 86,400,000, which fits in an int, so the int arithmetic is widened to long
	 * without overflow.
	 */
	public static final long A_DAY_MILLISECONDS = 1000 * 60 * 60 * 24;

	public static final double MAX_FC_PH = 9.99;
	public static final double MAX_FC_P100KM = 49.99;

	/**
	 * Mutable, and starts equal to the code getSid returns for OfficialWebSite.
	 */
	public static String SID = "000000005200";

	/**
	 * Starts as an empty ObdDevice rather than null, so readers can dereference it before any
	 * device has connected.
	 */
	public static ObdDevice LastConnectedDevice = new ObdDevice();
	/**
	 * Cache in front of PersistenceUtil; the accessors below also synchronize on the class, so a
	 * read-then-fill in getString is not interleaved with a put.
	 */
	private static ConcurrentHashMap<String, String> concurrentDataMap = new ConcurrentHashMap<String, String>();

	/**
	 * 清空
	 */
	public static void clear() {
		// Only the in-memory cache is emptied; values stay in PersistenceUtil, so later getString
		// calls reload them from there.
		concurrentDataMap.clear();
	}

	/**
	 * 获取数据长度
	 * 
	 * @return
	 */
	public static synchronized int getDataSize() {
		return concurrentDataMap.size();
	}

	/**
	 * 根据键值获取数据，缓存中没有时从Preferences中读取
	 * 
	 * @param key
	 *            希望获取的数据所存放的键值，不能为空
	 * @return 已存在的数据
	 */
	public static synchronized String getString(String key) {
		String v = concurrentDataMap.get(key);
		// An empty cached value counts as a miss, so a key that putString stored as "" is looked
		// up again in PersistenceUtil.
		if (v == null || v.equals("")) {
			v = PersistenceUtil.getString(key);
			// Empty or null results are not cached, so a missing key hits PersistenceUtil on every
			// call and the result may be null or "".
			if (v != null && !v.equals("")) {
				concurrentDataMap.put(key, v);
			}
		}
		return v;
	}

	/**
	 * 将记录数据到Preferences中，如果数据为null会从缓存中删除对应的键值，并把Preferences中的数据设置为空字符串
	 * 
	 * @param key
	 *            希望获取的数据所存放的键值，不能为空
	 * @param value
	 *            要存放的数据
	 */
	public static synchronized void putString(String key, String value) {
		// A null key is ignored silently, with nothing cached or persisted.
		if (key != null) {
			// A null value drops the cache entry and persists "", which getString treats the same
			// as an absent key.
			if (value == null) {
				concurrentDataMap.remove(key);
				PersistenceUtil.putString(key, "");
			} else {
				concurrentDataMap.put(key, value);
				PersistenceUtil.putString(key, value);
			}
		}
	}

	public static synchronized JSONObject getJSONObject(String key) {
		String jsString = getString(key);
		JSONObject jsObj = null;
		// Both a missing value and unparseable JSON yield null; a parse failure only prints the
		// stack trace, so callers cannot tell the two apart.
		if (jsString != null && !jsString.equals("")) {
			try {
				jsObj = new JSONObject(jsString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsObj;
	}

	public static synchronized void putJSONObject(String key, JSONObject jsObj) {
		// jsObj must not be null, since toString is called on it directly.
		String jsString = jsObj.toString();
		putString(key, jsString);
	}

	public static synchronized JSONArray getJSONArray(String key) {
		String jsString = getString(key);
		JSONArray jsArray = null;
		// Same contract as getJSONObject: null for a missing, empty or malformed value.
		if (jsString != null && !jsString.equals("")) {
			try {
				jsArray = new JSONArray(jsString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsArray;
	}

	public static synchronized void putJSONArray(String key, JSONArray jsArray) {
		String jsString = jsArray.toString();
		putString(key, jsString);
	}

	/**
	 * Private, so it is reachable only through getSid in this class.
	 */
	private enum AppPlatform {
		// 官网下载
				OfficialWebSite,
		// 安卓市场
				AndroidMarket,
				GFan,
				GoApk,
				EoeMarket,
		// 爱米市场
				AiMi8,
		// 安卓市场3G
				AndroidMarket3G,
		// 应用中国
				AppChina,
		// 多多
				Nduoa,
		// 360手机助手
				ZhuShou360,
		// 木蚂蚁
				MuMaYi,
		// 百度
				BaiDu,
		// 应用宝
				YingYongBao
	}

	/**
	 * Maps each platform to a 12-digit code; every constant has a case, so the initial value only
	 * matters if the enum gains a constant without one. For example, ZhuShou360 gives
	 * "000000005209".
	 */
	private static String getSid(AppPlatform AppPlatform) {
		String sid = "000000005200";
		switch (AppPlatform) {
		case OfficialWebSite:
			sid = "000000005200";
			break;
		case AndroidMarket:
			sid = "000000005201";
			break;
		case GFan:
			sid = "000000005202";
			break;
		case GoApk:
			sid = "000000005203";
			break;
		case EoeMarket:
			sid = "000000005204";
			break;
		case AiMi8:
			sid = "000000005205";
			break;
		case AndroidMarket3G:
			sid = "000000005206";
			break;
		case AppChina:
			sid = "000000005207";
			break;
		case Nduoa:
			sid = "000000005208";
			break;
		case ZhuShou360:
			sid = "000000005209";
			break;
		case MuMaYi:
			sid = "000000005211";
			break;
		case BaiDu:
			sid = "000000005213";
			break;
		case YingYongBao:
			sid = "000000005214";
			break;
		}
		return sid;
	}
}
