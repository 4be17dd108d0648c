/*
 * Process-wide FIFO of SQL statements that return no rows, held in a LinkedList. Every operation
 * locks on the list itself so that several threads can share it. Statements go in singly or as
 * arrays through offer, and come out in order through poll or batched poll(count).
 */
package com.zendeza.ccbad.impl;

import com.zendeza.ccbad.api.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 待执行的无结果SQL语句队列
 */
public class WareHouse {

	public static WareHouse Instance = new WareHouse();

	private Queue<String> noQueryCmdQueue;

	private WareHouse() {
		noQueryCmdQueue = new LinkedList<String>();
	}

	public boolean offer(String noQueryString) {
		boolean ret = false;
		if (noQueryString == null) {
			return ret;
		}
		synchronized (noQueryCmdQueue) {
			try {
				ret = noQueryCmdQueue.offer(noQueryString);
			} catch (Exception e) {
				Log.e("error", "进仓库队列失败", e);
			}
			return ret;
		}
	}

	/**
	 * Entries are enqueued one by one; the return value reflects only the last offer, so an empty
	 * array returns false.
	 */
	public boolean offer(String[] noQueryStrings) {
		boolean ret = false;
		if (noQueryStrings == null) {
			return ret;
		}
		synchronized (noQueryCmdQueue) {
			try {
				for (int i = 0; i < noQueryStrings.length; i++) {
					ret = noQueryCmdQueue.offer(noQueryStrings[i]);
				}
			} catch (Exception e) {
				Log.e("error", "进仓库队列失败", e);
			}
			return ret;
		}
	}

	public String poll() {
		String noQueryString = null;
		synchronized (noQueryCmdQueue) {
			try {
				noQueryString = noQueryCmdQueue.poll();
			} catch (Exception e) {
				Log.e("error", "出仓库队列失败", e);
			}
			return noQueryString;
		}
	}

	/**
	 * Returns up to count statements in FIFO order, or an empty array if the queue is empty, or
	 * null when count is 0 or less. size() takes the same lock again, which Java monitors allow.
	 */
	public String[] poll(int count) {
		String[] noQueryStrings = null;
		if (count > 0) {
			synchronized (noQueryCmdQueue) {
				int size = size();
				if (count > size) {
					noQueryStrings = new String[size];
				} else {
					noQueryStrings = new String[count];
				}
				try {
					for (int i = 0; i < noQueryStrings.length; i++) {
						noQueryStrings[i] = noQueryCmdQueue.poll();
					}
				} catch (Exception e) {
				}
			}
		}
		return noQueryStrings;
	}

	public int size() {
		synchronized (noQueryCmdQueue) {
			int size = 0;
			try {
				size = noQueryCmdQueue.size();
			} catch (Exception e) {
				Log.e("error", "读取队列长度失败", e);
			}
			return size;
		}
	}

	public void clear() {
		synchronized (noQueryCmdQueue) {
			try {
				noQueryCmdQueue.clear();
			} catch (Exception e) {
				Log.e("error", "清空队列失败", e);
			}
		}
	}

}
