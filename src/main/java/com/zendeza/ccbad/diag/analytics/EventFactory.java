/*
 * Passes an analytics event name to EventProducer through one lazily created EventFactory. Any
 * exception thrown while producing the event is logged here rather than passed back to the caller.
 */
package com.zendeza.ccbad.diag.analytics;

import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;

public class EventFactory{

	/**
	 * 事件生成工厂构造器
	*/
	private EventFactory() {
		
	}
	
	/**
	 * 事件生成工厂实例
	 * @return 事件生成工厂实例
	 */
	public static EventFactory getInstance() {
		return EventFactoryHolder.getInstance();
	}
	
	/**
	 * 生产事件
	 * @param eventName 要发布的事件
	 */	
	public void produceEvent(String eventName) {
		try {
			EventProducer.getInstance().produceEvent(eventName);
		} catch (Exception e) {
			Log.e("error", "EventFactory出现错误：", e);	
		}
	}
	
	/**
	 * 事件生产工厂实例持有者
	 */
	private static class EventFactoryHolder {
		private static EventFactory instance;
		
		public static EventFactory getInstance() {
			// The instance is created on the first call, and every later call returns that same
			// object.
			if(instance == null){
				instance = new EventFactory();
			}
			return instance;
		}
	}
}
