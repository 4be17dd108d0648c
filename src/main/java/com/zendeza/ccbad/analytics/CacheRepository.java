/*
 * Buffers analytics events in memory and moves them to the user_events table in batches; get
 * flushes first, then reads and deletes a limited number of rows for upload. All public work is
 * synchronized on the one instance, so a flush never overlaps a read-and-delete.
 */
package com.zendeza.ccbad.analytics;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件缓存：新事件先放在内存里，攒够FLUSH_SIZE条、读取前或exit时写入user_events表；
 * get从表中取出若干条（取出即删除）交给上传。
 */
public class CacheRepository {

	private static final int FLUSH_SIZE = 10;

	private static final CacheRepository INSTANCE = new CacheRepository();

	private final List<Event> pending = new ArrayList<Event>();

	private CacheRepository() {
	}

	public static CacheRepository getInstance() {
		return INSTANCE;
	}

	synchronized void put(Event event) {
		pending.add(event);
		// With FLUSH_SIZE 10, the tenth put writes all ten pending events in one transaction.
		if (pending.size() >= FLUSH_SIZE) {
			flush();
		}
	}

	/**
	 * 从user_events取出至多count条事件追加到events并从表中删除；数据库打不开时取0条。
	 * @return 本次取出的条数
	 */
	public synchronized long get(List<Event> events, int count) {
		flush();
		List<Event> read = new ArrayList<Event>();
		try {
			SqliteManager db = SqliteManager.getInstance();
			Cursor cursor = db.executeQuery(Event.getSelectLimitCountCmd(count));
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						Event event = new Event();
						event.parseDataFromLocalDb(cursor);
						read.add(event);
					}
				} finally {
					cursor.close();
				}
			}
			if (!read.isEmpty()) {
				String[] ids = new String[read.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = read.get(i).Id;
				}
				db.executeNoQuery(Event.getDeleteByIdsCmd(ids));
				// The rows are already deleted before the caller uploads them, so events whose
				// upload fails survive only in the caller's list.
				events.addAll(read);
			}
		} catch (Exception e) {
			Log.e("error", "读取统计分析事件出错", e);
			return 0;
		}
		return read.size();
	}

	/** 退出应用时把内存中的事件写入数据库 */
	public synchronized void exit() {
		flush();
	}

	private void flush() {
		if (pending.isEmpty()) {
			return;
		}
		try {
			SqliteManager db = SqliteManager.getInstance();
			db.beginTransaction(SqliteManager.BUSINESS_DB);
			try {
				for (Event event : pending) {
					db.executeNoQuery(event.getInsertOrReplaceCmd());
				}
			} finally {
				db.endTransaction(SqliteManager.BUSINESS_DB);
			}
			// Cleared only when the transaction block finishes without an exception, so a failed
			// flush keeps the events for the next attempt.
			pending.clear();
		} catch (Exception e) {
			Log.e("error", "保存统计分析事件出错", e);
		}
	}
}
