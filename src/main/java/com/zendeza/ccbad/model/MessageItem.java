/*
 * An immutable feedback-chat message whose content, direction, type and epoch-millisecond time are
 * fixed at construction; getMsgTime turns the time into display text through DateUtil.
 */
package com.zendeza.ccbad.model;

import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;

/**
 * 意见反馈聊天的一条消息: isSend true is the user's own message (right side), false a reply shown on
 * the left. The time is epoch milliseconds.
 */
public class MessageItem {
	private final int type; // 消息类型 (FeedBackActivity always passes 1)
	private final String msgContent;
	private final boolean isSend;
	private final long time;

	public MessageItem(int type, String msgContent, boolean isSend, long time) {
		this.type = type;
		this.msgContent = msgContent;
		this.isSend = isSend;
		this.time = time;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public boolean isSend() {
		return isSend;
	}

	/** 显示用时间 yyyy-MM-dd HH:mm:ss */
	public String getMsgTime() {
		// Formats afresh on every call; nothing is cached.
		return DateUtil.getDate_STANDARD(new Date(time));
	}
}
