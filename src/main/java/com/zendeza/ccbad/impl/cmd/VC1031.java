/*
 * Handles the "VC1031" command, which sets a maintenance reminder from an alarm item id and an
 * Info array holding a mileage and a date condition. It fills a MaintainAlarm, reusing the local
 * row for the last connected device's sn when there is one and otherwise starting one with a
 * random id, and sends it to the server as request "1070". On a "0000" reply it stores either the
 * server's returned copy (Status "1") or the sent alarm (Status "0"). It then removes that alarm's
 * id from the device's "MaintainRemind" list and refreshes that remind.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainAlarm;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.RandomUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置车身保养提醒
 *
 */
public class VC1031 implements VirtualCommand
{
    /**
     * Filled by getLocalMaintainAlarm with the sn and alarm id after their single quotes are
     * doubled.
     */
    private static final String SELECT_MAINTAIN_ALARM = "select * from maintain_alarm where sn = '%s' and alarm_id = '%s';";
    
    public VC1031()
    {
        
    }
    
    /**
     * scode is "3302" for a wrong vcmd and "3303" when alarm_item_id or Info is missing. It is
     * "3311" when the upload gave no reply, and "3301" for a server code other than "0000" or for
     * any exception. Otherwise it is "0000" with Result "1" or "0", plus RemindMileage and
     * RemindDate only when the server returned its own copy.
     */
    public String exec(String regBody)
    {
        JSONObject jsobj = new JSONObject();
        
        try
        {
            JSONObject req = new JSONObject(regBody);
            // A missing vcmd makes get throw JSONException, which the catch below turns into
            // "3301".
            String vcmd = (String)req.get("vcmd");
            
            if (! vcmd.equals("VC1031"))
            {
                jsobj.put("scode", "3302");
                return jsobj.toString();
            }
            
            if (!req.has("alarm_item_id") || !req.has("Info"))
            {
                jsobj.put("scode", "3303");
                return jsobj.toString();
            }
            
            String alarmId = req.getString("alarm_item_id");

            // Info is taken as a string and parsed again, so it must hold JSON array text. In
            // ["5000","x"], index 0 is the mileage condition and index 1 is the date condition.
            JSONArray setting = new JSONArray(req.optString("Info"));
            // The sn comes from the last connected device, not from the request.
            String sn = CommonData.LastConnectedDevice.ObdSn;
            
            MaintainAlarm mAlarm = getLocalMaintainAlarm(sn, alarmId);
            if (mAlarm == null)
            {
            	mAlarm = new MaintainAlarm();
            	mAlarm.Id = RandomUtil.getRandomDbTableId();
            	mAlarm.Sn = sn;
            }
            mAlarm.AlarmItemId = alarmId;
            // optString gives "" for an absent or empty first element, and that case is stored as
            // "0".
            mAlarm.CondMilleage = TextUtils.isEmpty(setting.optString(0)) ? "0" : setting.optString(0);
            mAlarm.CondDate = setting.optString(1);
            mAlarm.CondClass = "0";
            
            /**
             * 上传到服务器
             */
            JSONObject jRet = uploadMaintainAlarmToService(mAlarm);
            
            // A null reply means uploadMaintainAlarmToService caught an exception, either a
            // network error or some other failure.
            if (jRet == null)
            {
                jsobj.put("scode", "3311");
            }
            else
            {
                String code = jRet.optString("StateCode");
                
                if (code.equals("0000"))
                {
                	// The local alarm's id is the default here; it is replaced by the server
                	// copy's id when Status is "1".
                	String remindId = mAlarm.Id;
                    String setStatus = "0";
                    String status = jRet.optString("Status");
                    
                    /**
                     * 更新到本地
                     */
                    if (status.equals("1"))
                    {
                    	// Status "1" means the server sent back its own version in Info, and that
                    	// version is stored and reported. A status other than "0" or "1" stores
                    	// nothing locally, but it still runs deleteOldSetting and returns Result
                    	// "0".
                    	setStatus = "1";
                        MaintainAlarm maAlarm = new MaintainAlarm();
                        maAlarm.serialize(jRet.optJSONObject("Info"));
                        
                        updateMaintainAlarmToLocal(maAlarm);
                        
                        jsobj.put("RemindMileage", maAlarm.CondMilleage);
                        jsobj.put("RemindDate", maAlarm.CondDate);
                        remindId = maAlarm.Id;
                        maAlarm.close();
                    }
                    else if (status.equals("0"))
                    {
                        updateMaintainAlarmToLocal(mAlarm);
                    }
                    
                    // This uses the id chosen above, so with Status "1" it is the server copy's id
                    // that leaves the MaintainRemind list.
                    deleteOldSetting(remindId);
                    jsobj.put("Result", setStatus);
                    jsobj.put("scode", "0000");
                }
                else
                {
                    Log.e("error", "上传车身保养修改到服务器出错 scode=" + code + " sn=" + sn + " alarmid=" + alarmId);
                    jsobj.put("scode", "3301");
                }
            }
            
            mAlarm.close();
        }
        catch (Exception e)
        {
            Log.e("error", "VC1031 exec", e);
            
            try
            {
                jsobj.put("scode", "3301");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        
        return jsobj.toString();
    }
    
    /**
     * Returns null when the cursor is null, has no row, or the query throws. Only the first
     * matching row is parsed, and the cursor is closed in every case.
     */
    private MaintainAlarm getLocalMaintainAlarm(String sn, String alarmId)
    {
        MaintainAlarm localAlarm = null;
        Cursor cursor = null;
        
        try
        {
            // 转义单引号，防止SQL注入
            cursor = SqliteManager.getInstance().executeQuery(String.format(SELECT_MAINTAIN_ALARM, sn == null ? null : sn.replace("'", "''"), alarmId.replace("'", "''")));
            
            if (cursor != null && cursor.moveToNext())
            {
                localAlarm = new MaintainAlarm();
                localAlarm.parseAlarmFromLocalDb(cursor);
            }
        }
        catch (Exception e)
        {
            Log.e("error", "查询车身保养设置出错. e=" + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return localAlarm;
    }

    /**
     * Writes with the alarm's insert-or-replace command. A failure is only logged, so exec still
     * answers "0000".
     */
    private void updateMaintainAlarmToLocal(MaintainAlarm mAlarm)
    {
        try
        {
            boolean ret = SqliteManager.getInstance().executeNoQuery(mAlarm.getInsertOrReplaceCmd());
            
            if (ret)
            {
                Log.e("error", "更新车身保养设置成功, sn:" + mAlarm.Sn + " alarmid:" + mAlarm.AlarmItemId);
            }
            else
            {
                Log.e("error", "更新车身保养设置失败, sn:" + mAlarm.Sn + " alarmid:" + mAlarm.AlarmItemId);
            }
        }
        catch (Exception e)
        {
            Log.e("error", "VC1031 updateMaintainAlarmToLocal  " + e.getMessage());
        }
    }
    
    /**
     * Sends the serialized alarm together with the stored UserId as request "1070" and waits for
     * the answer. It returns null when any exception occurs.
     */
    private JSONObject uploadMaintainAlarmToService(MaintainAlarm mAlarm)
    {
        JSONObject jRet = null;
        
        try
        {
            SocketUtil s = new SocketUtil();
            JSONObject jreq = new JSONObject(mAlarm.deSerialize());
            jreq.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
            jRet = s.sendAndWait("1070", jreq);
        }
        catch (IOException ie)
        {
            Log.e("error", "VC1031发送1070接口到服务器出错, 网络错误. e=" + ie.getMessage());
        }
        catch (Exception e)
        {
            Log.e("error", "VC1031发送1070接口到服务器出错. e=" + e.getMessage());
        }
        
        return jRet;
    }
    
    /**
     * Rebuilds the device's comma-separated MaintainRemind list without the items equal to
     * setting, saves it, and refreshes the remind. When setting does not occur anywhere in the
     * stored text, it returns without saving or refreshing.
     */
    private void deleteOldSetting(String setting)
    {
    	try {
    		String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
			String oldSettings = RemindManager.Instance.getBusinessRemindSetting(deviceId, "MaintainRemind");
	
			String temp = "";
			if (oldSettings.contains(setting))
			{
				String[] olds = StringUtil.split(oldSettings, ",");
				for (int i = 0; i < olds.length; i++)
				{
					if (!olds[i].equals(setting))
					{
						// Each kept item gets a trailing comma: "a,b,c" without "b" builds "a,c,",
						// and the trim below turns that into "a,c".
						temp += olds[i] + ",";
					}
				}
			}
			else
			{
				return;
			}
	
			// An empty item kept at the front leaves a leading comma here, and this strips one of
			// them.
			if (temp.startsWith(","))
			{
				temp = temp.substring(1, temp.length());
			}
	
			if (temp.endsWith(","))
			{
				temp = temp.substring(0, temp.length() - 1);
			}
	
			RemindManager.Instance.setBusinessRemindSetting(deviceId, "MaintainRemind", temp);
			// Refreshing after the save makes the remind reflect the rewritten list.
			RemindManager.Instance.refreshBusinessRemind(deviceId, "MaintainRemind");
    	} catch (Exception e) {
    		Log.e("error", "VC1031", e);
    	}
    }
}
