/*
 * Lists the standard maintenance periods stored locally for the connected device. It takes the
 * maintenance item map from MaintainItemProvider and reads the maintain_period rows for the
 * device's sn. For each row it resolves the comma-separated Items keys into item names, with plain
 * keys becoming replace items and keys prefixed with @ becoming check items. The rows are returned
 * as the Info array with scode 0000; a null item map gives 3311 and a wrong vcmd gives 3002.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.MaintainItem;
import com.zendeza.ccbad.impl.table.MaintainPeriod;
import com.zendeza.ccbad.maintain.MaintainItemProvider;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有标准保养周期
 */
public class VC1042 implements VirtualCommand {
    private static final String TAG = "VC1042";

    private final static String SELECT_ALL_FROM_MAINTAIN_PERIOD_BY_SN
            = "select * from maintain_period where sn = %s;";

    @Override
    public String exec(String params) {
        JSONObject jsResult = new JSONObject();

        try {
            JSONObject jsParams = new JSONObject(params);
            String strVcmd = jsParams.getString("vcmd");
            // 命令中的vcmd是否为1042，如果不是则返回失败
            if (!strVcmd.equals("VC1042")) {
                jsResult.put("scode", "3002");
                return jsResult.toString();
            }

            // A null map is the only case reported as 3311. An empty map still succeeds, but every
            // ReplaceItems and CheckItems string comes out empty.
            Map<String, MaintainItem> itemMap
                    = MaintainItemProvider.getMaintainItems();
            if (itemMap != null) {
                JSONArray infoArray = getInfoDataFromLocal(itemMap);
                jsResult.put("Info", infoArray);
                jsResult.put("scode", "0000");
                // The map is cleared only after every row has been resolved against it.
                itemMap.clear();
            } else {
                jsResult.put("scode", "3311"); // 执行错误[网络异常]
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsResult.put("scode", "3301"); // 执行错误
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e("error", TAG + "出错:" + e.getStackTrace());
        }

        return jsResult.toString();
    }

    /**
     * 从本地获取Info数据
     * @param itemMap 保养项目集合
     * @return 返回Info的JSONArray
     */
    private JSONArray getInfoDataFromLocal(Map<String, MaintainItem> itemMap) {
        // Any exception here is only printed, so exec receives the rows built so far and still
        // reports 0000. A null cursor gives an empty array.
        JSONArray infoArray = new JSONArray();
        Cursor cursor = null;
        try {
            // 读取当前连接的obd设备的sn
            String strSn = CommonData.LastConnectedDevice.ObdSn;
            String strQuery = String.format(
                    SELECT_ALL_FROM_MAINTAIN_PERIOD_BY_SN,
                    DatabaseUtils.sqlEscapeString(String.valueOf(strSn)));
            cursor = SqliteManager.getInstance().executeQuery(strQuery);
            if (cursor != null) {
                // One MaintainPeriod is reused for every row: parseDataFromLocalDb refills it, and
                // its fields are copied into a new JSONObject before the next row overwrites them.
                MaintainPeriod maintainPeriod = new MaintainPeriod();
                while (cursor.moveToNext()) {
                    maintainPeriod.parseDataFromLocalDb(cursor);
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("Sn", maintainPeriod.Sn);
                    jsObject.put("Index", maintainPeriod.Index);
                    jsObject.put("Mileage", maintainPeriod.Mileage);
                    jsObject.put("Month", maintainPeriod.Month);

                    String strReplaceItems
                            = getReplaceItems(maintainPeriod.Items, itemMap);
                    jsObject.put("ReplaceItems", strReplaceItems);

                    String strCheckItems
                            = getCheckItems(maintainPeriod.Items, itemMap);
                    jsObject.put("CheckItems", strCheckItems);
                    infoArray.put(jsObject);
                }
                maintainPeriod.close();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infoArray;
    }

    /**
     * 隶属于保养项目中的更换项目
     * @param strAllItems 本地数据库中的保养项目字符串
     * @param itemMap 保养项目Name和Sn集合
     * @return 以","为分隔符组成的字符串
     */
    private String getReplaceItems(String strAllItems,
                                   Map<String, MaintainItem> itemMap) {
        String replcaceItems = "";
        try {
            // Null or empty Items yields an empty string.
            if (!TextUtils.isEmpty(strAllItems)) {
                // Example with Items "A,@B,C" and all three keys in the map: A and C are kept,
                // giving A's Name, a comma, C's Name and a trailing comma. Keys missing from the
                // map are dropped without notice.
                String[] allItems = StringUtil.split(strAllItems, ",");
                for (String strItem : allItems) {
                    // Entries starting with @ are check items handled by getCheckItems, so they
                    // are skipped here.
                    if (strItem.startsWith("@")) {
                        continue;
                    }

                    if (itemMap.containsKey(strItem)) {
                        replcaceItems
                                = replcaceItems
                                + itemMap.get(strItem).Name
                                + ",";
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replcaceItems;
    }

    /**
     * 隶属于保养项目中的检查项目
     * @param strAllItems 本地数据库中的保养项目字符串
     * @param itemMap 保养项目Name和Sn集合
     * @return 以","为分隔符组成的字符串
     */
    private String getCheckItems(String strAllItems,
                                 Map<String, MaintainItem> itemMap) {
        String checkItems = "";
        try {
            if (!TextUtils.isEmpty(strAllItems)) {
                String[] allItems = StringUtil.split(strAllItems, ",");
                for (String strItem : allItems) {
                    if (strItem.startsWith("@")) {
                        // replace removes every @ in the entry, not only the leading one, before
                        // the map lookup. For "A,@B,C" the result is B's Name followed by a comma.
                        strItem = strItem.replace("@", "");
                        if (itemMap.containsKey(strItem)) {
                            checkItems
                                    = checkItems
                                    + itemMap.get(strItem).Name + ",";
                        }
                    }

                }
            }
        } catch (Exception e)   {
            e.printStackTrace();
        }
        return checkItems;
    }
}
