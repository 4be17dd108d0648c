/*
 * Hands every caller the one Analytics instance created when the class loads.
 */
package com.zendeza.ccbad.analytics;

/**
 * 统计分析实例的提供者，整个应用共用一个Analytics。
 */
public class AnalyticsFactory {

	private static final Analytics ANALYTICS = new Analytics();

	public static Analytics getAnalytics() {
		return ANALYTICS;
	}
}
