/*
 * Turns a named user action into an Event whose begin and end are the same moment, formatted by
 * DateUtil, notes it through the shared Analytics' debug output, and hands it to CacheRepository,
 * which stores events in batches.
 */
package com.zendeza.ccbad.analytics;

import com.zendeza.ccbad.impl.table.Event;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;

/**
 * 事件生产者：把一次用户操作记成一条Event（开始与结束时间都是当前时刻），放入CacheRepository，
 * 由UploadAnalyticsTask从user_events表读出上传。
 */
public class EventProducer {

	private static final EventProducer INSTANCE = new EventProducer();

	private EventProducer() {
	}

	public static EventProducer getInstance() {
		return INSTANCE;
	}

	/**
	 * The single timestamp is taken once, so BeginTime and EndTime are always identical.
	 */
	public void produceEvent(String eventName) {
		String now = DateUtil.getDate_yyyyMMddHHmmssSSS(new Date());
		Event event = new Event();
		event.EventId = eventName;
		event.BeginTime = now;
		event.EndTime = now;
		AnalyticsFactory.getAnalytics().debug("产生事件：" + eventName);
		CacheRepository.getInstance().put(event);
	}
}
