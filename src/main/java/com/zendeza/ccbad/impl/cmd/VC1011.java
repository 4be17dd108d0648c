/*
 * Answers a maintenance query for the serial number of the last connected device, preferring
 * server data over the local SQLite table maintain_data. A usable server answer replaces that
 * serial's local rows and is cached, and the remaining mileage is computed from it. data_source
 * reports the path taken: 0 for server data, 1 for local data and 2 for none. The server call also
 * sets the hasOfficialData field as a side effect, so it must run before the reply is built.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainData;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VC1011 implements VirtualCommand {

    /**
     * <pre>
     * 需求：
     *  VC1011 保养查询
     * 入参：
     * {
     * "vcmd":"VC1011"
     * }
     * 
     * 返回结果：
     * 
     * {  
     *     "lm_ma":"上次保养里程",
     *     "ma_after_init":"剩余里程",
     *     "lpno":"车牌号",
     *     "scode":错误代码
     *    "data_source": 数据来源 0：平台下发定制保养数据  1：本地自定义保养数据  2:默认保养数据
     * 
     * }
     * 
     * </pre>
     */

    // 从本地数据库查找定制保养数据
    private final String SELECT_MAINTAIN_DATA = "select * from maintain_data where sn = %s and maintegerain_flag=0;";
    // 删除客户端的自定义保养数据
    private final static String DELETE_MAINTAIN_DATA = "delete from maintain_data where sn=%s;";
    
    /**
     * Starts as "0" and is overwritten from the server's "OfficialFlag". Because it is an instance
     * field, it keeps the last value across exec calls on the same object.
     */
    private String hasOfficialData = "0";
    
    @Override
    public String exec(String params) {
        JSONObject result = new JSONObject();
        try {
            JSONObject obj = new JSONObject(params);
            String vcmd = obj.getString("vcmd");// 获取命令名称

            if (!vcmd.equals("VC1011")) {
                result.put("scode", "3302");
                return result.toString();
            }

            String sn = CommonData.LastConnectedDevice.ObdSn;

            MaintainData mData = null;
            String dataSource; // 数据来源

            // Returns null only when an exception occurs before the MaintainData is created, such
            // as an IOException from the socket call. Any reply, including a non-"0000" one,
            // yields a non-null object.
            mData = getMaintainDataFromServer(sn);
            if (mData == null) {
                mData = getMaintainDataFromLocal(sn);
                if (mData == null) {
                    dataSource = "2";
                } else {
                    dataSource = "1";
                }
            } else {
                // Any server reply clears the local rows for this serial. If that reply held no
                // item with a MntId, nothing is saved and the source becomes "2".
                deleteLocalMaintainData(sn);
                if (!TextUtils.isEmpty(mData.MntId)) {
                    saveMaintainDataToLocal(mData);
                    dataSource = "0";
                } else {
                    dataSource = "2";
                }
            }

            // An empty MntId means no usable record, so only the plate number is reported.
            if (mData != null && !TextUtils.isEmpty(mData.MntId)) {
                double currentMa = NumberUtil.toDouble(mData.Dma);
                double lmMa = NumberUtil.toDouble(mData.LmMa);
                double periodMa = NumberUtil.toDouble(mData.PeriodMa);
                
                // Remaining mileage before maintenance is the period minus the distance since the
                // last maintenance: period 5000, current 12000 and last 10000 give 5000 - 2000 =
                // 3000. The result goes negative once overdue.
                double ma_for_mt = periodMa - (currentMa -lmMa);
                
                result.put("has_official_data", hasOfficialData);
                result.put("lpno", mData.Lpno);
                result.put("current_ma", mData.Dma);
                result.put("lm_ma", mData.LmMa);
                result.put("ma_after_init", mData.InitMa);
                // Concatenating a double with "" renders it with a decimal part, e.g. "3000.0".
                result.put("ma_for_mt", ma_for_mt + "");
                result.put("ma_period", mData.PeriodMa);
                result.put("month_period", mData.PeriodMonth);
                
                result.put("lm_time", getLastData(mData.InitTime));
                mData.close();
            } else {
                result.put("lpno", CommonData.LastConnectedDevice.Lpno);
            }
            
            result.put("data_source", dataSource);
            result.put("scode", "0000");
        } catch (Exception e) {
            Log.e("error", "VC1011 exec" + e.getMessage());
            try {
                result.put("scode", "3301");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return result.toString();
    }

    private MaintainData getMaintainDataFromServer(String sn) {
        MaintainData mData = null;
        try {
            /** 1.从服务器上取自定义保养数据 **/
            String strUserId = CommonData.getString(Vars.UserId.name());

            SocketUtil socketUtil = new SocketUtil();

            JSONObject jParams = new JSONObject();
            jParams.put("UserId", strUserId);
            jParams.put("Action", "4");
            jParams.put("Sn", sn);
            // Sends request type "1064" with Action "4" for this user and serial, then waits for
            // the JSON reply.
            JSONObject jsResult = socketUtil.sendAndWait("1064", jParams);

            String scode = jsResult.getString("StateCode");

            // Created only after "StateCode" was read, so a reply without that key returns null
            // instead of an empty object.
            mData = new MaintainData();

            if (scode.equals("0000")) {
                JSONArray jsInfo = jsResult.getJSONArray("Info");
                hasOfficialData = jsResult.getString("OfficialFlag");
                
                for (int i = 0; i < jsInfo.length(); i++) {
                    JSONObject jsItem = jsInfo.getJSONObject(i);

                    // Only the first item whose MntFlag is "0" is used; later items are ignored.
                    if (jsItem.getString("MntFlag").equals("0")) {
                        mData.serialize(jsItem);
                        break;
                    }
                }
            } else {
                Log.e("error", "从服务器查询自定义保养数据失败。sn：" + sn + "  scode=" + scode);
            }
        } catch (IOException e) {
            Log.e("error", "从服务器查询自定义保养数据出错，网络故障。sn：" + sn + "  e=" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "从服务器查询自定义保养数据出错。sn：" + sn + "  e=" + e.getMessage());
        }
        return mData;
    }

    private MaintainData getMaintainDataFromLocal(String sn) {
        MaintainData mData = null;
        Cursor cursor = null;

        try {
            // sqlEscapeString wraps sn in quotes and escapes it, so %s receives a complete SQL
            // string literal. The cursor is closed in finally on every path.
            cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_MAINTAIN_DATA, DatabaseUtils.sqlEscapeString(sn)));

            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                mData = new MaintainData();
                mData.parseDataFromLocalDb(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mData;
    }

    private void saveMaintainDataToLocal(MaintainData maintainData) {
        try {
            // The insert-or-replace statement is built by MaintainData. Its outcome is only logged
            // and does not change the reply.
            String insertState = maintainData.getInsertOrReplaceCmd();

            boolean isInsert = SqliteManager.getInstance().executeNoQuery(insertState);
            if (isInsert) {
                Log.e("error", "插入保养数据成功");
            } else {
                Log.e("error", "插入保养数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteLocalMaintainData(String sn) {
        try {
            // Deletes every row for this serial, whatever its flag value, before a fresh server
            // record is stored.
            SqliteManager.getInstance().executeNoQuery(String.format(DELETE_MAINTAIN_DATA, DatabaseUtils.sqlEscapeString(sn)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getLastData(String lmTime) {
        // The stored time is read as milliseconds since the epoch, which is what the Date(long)
        // constructor expects.
        return DateUtil.getDate_STANDARD_DATE(new Date(NumberUtil.toLong(lmTime)));
    }

}
