/*
 * On each run, when Wi-Fi is active, reads up to 40 cached analytics events into a reused list. It
 * submits them through the analytics implementation from AnalyticsFactory. Errors are logged in
 * run() so they do not escape the timer thread.
 */
package com.zendeza.ccbad.impl.task;

import android.net.ConnectivityManager;

import com.zendeza.ccbad.analytics.Analytics;
import com.zendeza.ccbad.analytics.AnalyticsFactory;
import com.zendeza.ccbad.analytics.CacheRepository;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.table.Event;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class UploadAnalyticsTask extends TimerTask {

	private static final int COUNT = 40;

	private final ConnectivityManager connectivity;

	/**
	 * Buffer filled by CacheRepository and cleared after a submit returns, so the same events are
	 * not submitted again from this list.
	 */
	private final List<Event> events = new ArrayList<>();

	public UploadAnalyticsTask(final ConnectivityManager connectivity) {
		this.connectivity = connectivity;
	}

	@Override
	public void run() {
		try {
			this.handleEvent();
		} catch (Exception e) {
			Log.e("error", "读取本地缓存统计分析事件出现错误：", e);
		}
	}

	private void handleEvent() {

		if(!GeneralUtil.isWifiActive(connectivity)) {
			Log.d("debug", "wifi不可用");
			return;
		}

		final long count = CacheRepository.getInstance().get(events, COUNT); // 从缓存中读取分析事件

		Log.d("analytics", "获取缓存数据数量：count = "+ count);

		// With no cached events, no analytics instance is requested and nothing is submitted.
		if(count > 0) {
			final Analytics analytics = AnalyticsFactory.getAnalytics();

			analytics.submit(events); // 上传分析事件

			events.clear(); // 清除列表数据
		}

	}

}
