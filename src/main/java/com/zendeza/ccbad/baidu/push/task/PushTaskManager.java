/*
 * Runs push tasks by reflection and keeps the failed ones in a local SQLite task table, with one
 * row per user and business type, so they can be read back and run again later. addTask works on
 * its own thread. It loads the handler class named after the message's business type and runs it.
 * On success it deletes any stored row; on failure it inserts or updates the row for the current
 * user. getUnDoneTasks reads the current user's rows back as messages, and removeTask and
 * removeAllTask delete rows.
 */
package com.zendeza.ccbad.baidu.push.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.baidu.push.PushMessage;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class PushTaskManager {

	/**
	 * Package of this class, used as the prefix when task classes are loaded by name.
	 */
	private static final String PACKET_NAME = PushTaskManager.class
			.getPackage().getName();

	/**
	 * Column order is random row id, user id, business type, business id, action; getUnDoneTasks
	 * reads columns 2 to 4 by this position.
	 */
	private static final String INSERT_TASK = "insert into task values('%s', '%s', '%s', '%s', '%s');";
	private static final String DELETE_TASK = "delete from task where  user_id = '%s' and bsn_type = '%s';";
	private static final String DELETE_ALL_TASK = "delete from task;";
	private static final String SELECT_TASK = "select * from task where user_id = '%s';";
	private static final String SELECT_TASK_BY_TYPE = "select * from task where user_id = '%s' and bsn_type = '%s';";
	private static final String UPDATE_TASK = "update task set bsn_id = '%s', act = '%s' where user_id = '%s' and bsn_type = '%s';";

	private static final String TAG = PushTaskManager.class.getSimpleName();

	private PushTaskManager() {

	}

	/**
	 * The single instance is created once, when the holder class is first initialized on the first
	 * call.
	 */
	public static PushTaskManager getInstance() {
		return PushTaskManagerHolder.Instance;
	}

	private static class PushTaskManagerHolder {
		public static final PushTaskManager Instance = new PushTaskManager();
	}

	// 转义单引号，避免拼接SQL时被注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void addTask(final PushMessage pmsg) {
		new Thread() {
			@Override
			public void run() {

				Cursor cursor = null;
				try {

					// Example: BsnType " Order " loads
					// com.zendeza.ccbad.baidu.push.task.OrderPushTask, which needs a no-arg
					// constructor and must implement VirtualPushTask; otherwise the exception is
					// printed and nothing is stored.
					Class<?> cls = Class.forName(PACKET_NAME + "."
							+ pmsg.BsnType.trim() + "PushTask");
					Object objVcmd = cls.newInstance();
					Class<VirtualPushTask> clsVcmd = VirtualPushTask.class;
					VirtualPushTask vTask = clsVcmd.cast(objVcmd);

					if (vTask.doTask(pmsg)) {
						Log.e("error", "执行更新推送任务成功. bsn_type="
								+ pmsg.BsnType);
						// Success also clears any row left by an earlier failed attempt for the
						// same type.
						removeTask(pmsg);
					} else {

						Log.e("error", "执行更新推送任务失败, 保存到本地由后台执行. bsn_type="
								+ pmsg.BsnType);

						// Keeps at most one row per user id and business type; an existing row has
						// its business id and action overwritten by the newer message.
						boolean isNew = true;
						String userId = CommonData.getString(Vars.UserId.name());
						String sql = String.format(SELECT_TASK_BY_TYPE,
								escapeSql(userId), escapeSql(pmsg.BsnType));
						cursor = SqliteManager.getInstance().executeQuery(sql);

						if (cursor != null && cursor.getCount() > 0) {
							isNew = false;
						}

						if (isNew) {
							sql = String.format(INSERT_TASK,
									RandomUtil.getRandomDbTableId(), escapeSql(userId),
									escapeSql(pmsg.BsnType), escapeSql(pmsg.BsnId), escapeSql(pmsg.Act));
						} else {
							sql = String.format(UPDATE_TASK, escapeSql(pmsg.BsnId),
									escapeSql(pmsg.Act), escapeSql(userId), escapeSql(pmsg.BsnType));
						}

						SqliteManager.getInstance().executeNoQuery(sql);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The cursor is closed after the catch, so it is released whether or not the query
				// path threw.
				if (cursor != null) {
					cursor.close();
				}
			}

		}.start();
	}

	/**
	 * Returns null, not an empty list, when the user has no rows or the query fails, so callers
	 * must check for null.
	 */
	public List<PushMessage> getUnDoneTasks() {
		List<PushMessage> pMessages = null;
		Cursor cursor = null;

		try {
			cursor = SqliteManager.getInstance().executeQuery(
					String.format(SELECT_TASK, escapeSql(CommonData.getString(Vars.UserId
							.name()))));
			if (cursor != null && cursor.getCount() > 0) {
				pMessages = new ArrayList<PushMessage>();

				while (cursor.moveToNext()) {
					PushMessage pMessage = new PushMessage();
					// Indices follow INSERT_TASK's column order; index 0 (row id) and index 1
					// (user id) are not read.
					pMessage.BsnType = cursor.getString(2);
					pMessage.BsnId = cursor.getString(3);
					pMessage.Act = cursor.getString(4);
					pMessages.add(pMessage);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			cursor.close();
		}
		return pMessages;
	}

	/**
	 * Deletes every row for the current user and this message's business type; a null message does
	 * nothing and errors are only logged.
	 */
	public void removeTask(PushMessage pmsg) {
		if (pmsg != null) {
			try {
				SqliteManager.getInstance().executeNoQuery(
						String.format(DELETE_TASK, escapeSql(CommonData
								.getString(Vars.UserId.name())), escapeSql(pmsg.BsnType)));
			} catch (Exception e) {
				Log.e("error", TAG + "删除推送任务出错,bsntype:" + pmsg.BsnType + e.getMessage());
			}
		}
	}
	
	/**
	 * Clears the table for all users, not just the current one.
	 */
	public void removeAllTask() {
		try {
			SqliteManager.getInstance().executeNoQuery(DELETE_ALL_TASK);
		} catch (Exception e) {
			Log.e("error", TAG + "删除所有推送任务出错" + e.getMessage());
		}
	}
}
