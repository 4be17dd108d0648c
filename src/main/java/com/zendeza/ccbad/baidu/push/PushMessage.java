/*
 * Plain holder of three string fields, each starting as an empty string rather than null.
 */
package com.zendeza.ccbad.baidu.push;

/**
 * 一条推送任务：业务类型（决定由哪个XxxPushTask处理）、业务id和动作，
 * 未完成时存在task表的bsn_type、bsn_id、act列。
 */
public class PushMessage {
	public String BsnType = "";
	public String BsnId = "";
	public String Act = "";
}
