/*
 * Answers every order with the same unpaid result, queued on the caller's handler rather than
 * returned, so the caller's handling runs later on the handler's thread.
 */
package com.zendeza.ccbad.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 向支付宝安全支付服务提交订单。
 * <p>
 * Billing: the Alipay service cannot be reached from this build, so no order is ever paid. pay()
 * answers the caller's handler, as the service would, with a failed payment (resultStatus 4000)
 * carrying no signed result.
 */
public class MobileSecurePayer {

	static final String RESULT_UNPAID = "resultStatus={4000};memo={支付宝服务不可用，订单未支付};result={}";

	/**
	 * Sends the answer for the order as a message with the given what to the handler.
	 *
	 * @return true when the answer was queued
	 */
	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		// The result string travels as msg.obj, in the key={value} form that
		// BaseHelper.string2JSON and ResultChecker parse.
		Message msg = callback.obtainMessage(what, RESULT_UNPAID);
		return callback.sendMessage(msg);
	}
}
