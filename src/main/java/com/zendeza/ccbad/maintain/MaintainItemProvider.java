/*
 * Loads maintenance items keyed by their Index. It reads the local maintain_item table first and
 * asks the server with request 1088 and the user id only when that table gives no rows. Each item
 * received from the server is inserted into the table, so later calls read from the table. The
 * result is null when neither source gives items.
 */
package com.zendeza.ccbad.maintain;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainItem;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 维修项类
 */
public class MaintainItemProvider {
	private static final String SELECT_ALL_FROM_MAINTAIN_ITEM = "select * from maintain_item";

	/**
	 * 获取保养项信息
	 * 
	 * @return 保养项集合，获取失败时为null。
	 */
	public static Map<String, MaintainItem> getMaintainItems() {
		Map<String, MaintainItem> items = null;

		Cursor cursor = null;
		try {
			// 加载本地缓存的维修项。
			cursor = SqliteManager.getInstance().executeQuery(SELECT_ALL_FROM_MAINTAIN_ITEM);
			if (cursor != null && cursor.getCount() > 0) {
				items = new HashMap<String, MaintainItem>();
				MaintainItem item;
				while (cursor.moveToNext()) {
					item = new MaintainItem();
					item.parseDataFromLocalDb(cursor);
					// An item whose Index is already present replaces the earlier one.
					items.put(item.Index, item);
				}
			}

			// Still null when the query returned no cursor or an empty one.
			if (items == null) {
				// 从服务器加载维修项。
				JSONObject res = getMaintainItemsFromService();
				if (res != null) {
					String scode = res.optString("StateCode");
					// Only state code "0000" counts as success; then a map is created even if Info
					// is empty, so the result is an empty map rather than null.
					if (scode.equals("0000")) {
						JSONArray jsItems = res.optJSONArray("Info");
						items = new HashMap<String, MaintainItem>();
						for (int i = 0; i < jsItems.length(); i++) {
							JSONObject jsItem = jsItems.optJSONObject(i);
							MaintainItem item = new MaintainItem();
							item.serialize(jsItem);
							items.put(item.Index, item);
							// Each item is inserted as soon as it is parsed, so an exception
							// partway through leaves the earlier rows stored and the partly filled
							// map returned.
							SqliteManager.getInstance().executeNoQuery(item.getInsertCmd());
						}
					} else {
						Log.e("error", "从服务器获取保养项失败，1088接口。scode：" + scode);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null)
				cursor.close();
		}

		return items;
	}

	/**
	 * 从服务器获取保养项。
	 * 
	 * @return 保养项。
	 */
	private static JSONObject getMaintainItemsFromService() {
		JSONObject res = null;
		try {
			JSONObject jsInput = new JSONObject();
			jsInput.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));

			SocketUtil socketUtil = new SocketUtil();
			res = socketUtil.sendAndWait("1088", jsInput);
		} catch (IOException ie) {
			Log.e("error", "从服务器获取保养项出错，网络故障，1088接口。e=" + ie.getMessage());
		} catch (Exception e) {
			Log.e("error", "从服务器获取保养项出错，未知错误，1088接口。e=" + e.getMessage());
		}

		return res;
	}
}
