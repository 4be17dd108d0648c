/*
 * Tracks one session at a time and uploads stored events. createSession stamps a begin time,
 * destroySession turns it into a "session" event and forces the cache to write it to the database,
 * and submit sends a batch with the user id to the gateway, treating any StateCode other than
 * "0000" as failure. debug, also used by EventProducer, logs only in debug mode.
 */
package com.zendeza.ccbad.analytics;

import android.content.Context;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.Event;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.SocketUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计分析：记录一次使用会话（createSession到destroySession，作为一条"session"事件），
 * 把缓存的事件通过网关上传。调试模式下把事件内容写入日志。
 */
public class Analytics {

	/** 上传统计事件的网关请求码 */
	private static final String SC_CODE = "1074";
	private static final String SESSION_EVENT = "session";

	/**
	 * volatile because debug reads it without taking this object's lock, from whichever thread
	 * produces or submits events.
	 */
	private volatile boolean debugMode;
	private String sessionBegin;

	Analytics() {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public synchronized void createSession(Context context) {
		// A second call before destroySession overwrites the begin time; only one session is ever
		// kept.
		sessionBegin = DateUtil.getDate_yyyyMMddHHmmssSSS(new Date());
	}

	/** 结束会话，把它记为一条事件并把缓存写入数据库；没有开始的会话时不做任何事 */
	public synchronized void destroySession() {
		if (sessionBegin == null) {
			return;
		}
		Event event = new Event();
		event.EventId = SESSION_EVENT;
		event.BeginTime = sessionBegin;
		event.EndTime = DateUtil.getDate_yyyyMMddHHmmssSSS(new Date());
		// Clearing it makes a repeated destroySession do nothing instead of recording the same
		// session twice.
		sessionBegin = null;
		debug("结束会话：" + event.BeginTime + " - " + event.EndTime);
		CacheRepository.getInstance().put(event);
		CacheRepository.getInstance().exit(); // 会话结束时立即落库
	}

	/**
	 * 上传事件（时间为毫秒数文本）；出错或网关没有返回成功时抛出IllegalStateException，
	 * 事件留在调用方的列表里下次再传。
	 */
	public void submit(List<Event> events) {
		String scode;
		try {
			JSONArray jEvents = new JSONArray();
			for (Event event : events) {
				jEvents.put(new JSONObject(event.deSerialize()));
			}
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
			jsParams.put("Events", jEvents);
			debug("上传统计分析事件：" + jsParams);
			JSONObject jResult = new SocketUtil().sendAndWait(SC_CODE, jsParams);
			// A null reply becomes an empty code, which then fails the "0000" check below.
			scode = jResult == null ? "" : jResult.optString("StateCode");
		} catch (Exception e) {
			throw new IllegalStateException("上传统计分析事件出错", e);
		}
		if (!"0000".equals(scode)) {
			throw new IllegalStateException("上传统计分析事件失败，scode=" + scode);
		}
	}

	void debug(String msg) {
		if (debugMode) {
			Log.d("analytics", msg);
		}
	}
}
