/*
 * Uploads all trouble reports still marked upload_flag = 0 in the "Business" database as one
 * batch. The pending rows are serialized into a JSONArray and sent together with command "1083"
 * and the user id. Only a "0000" reply sets the flag of each sent report to 1. Any other outcome
 * leaves the whole batch pending for the next run.
 */
package com.zendeza.ccbad.impl.task;

import android.database.Cursor;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.TroubleReport;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传故障检测报告
 */
public class UploadTroubleReportTask extends TimerTask {
	
	private static final String SELECT_REPORT = "select * from trouble_report where upload_flag = 0;";
	private static final String UPDATE_REPORT = "update trouble_report set upload_flag = 1 where id = '%s';";
	
	@Override
	public void run() {	    
	    uploadReportsToServer(getNeedUploadReports());
	}
	
    /**
     * 获取本地未上传的故障检测报告
     */
    private JSONArray getNeedUploadReports() {
        JSONArray jArray = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = SqliteManager.getInstance().executeQuery(SELECT_REPORT, "Business");
            if (cursor != null) {
            	// One TroubleReport object is refilled for each row. A failure on any row ends the
            	// loop, so only the rows read before it are returned.
            	TroubleReport report = new TroubleReport();
                while (cursor.moveToNext()) {
                    report.parseDataFromLocalDb(cursor);
                    jArray.put(new JSONObject(report.deSerialize()));
                }
                report.close();
            }
        } catch (Exception e) {
        	Log.e("error", "获取需要上传的故障检测报告出错：" + e.getMessage());
        }
        
        if (cursor != null) {
        	cursor.close();
        }
        return jArray;
    }

    /**
     * 上传故障检测报告
     */
    private void uploadReportsToServer(JSONArray jArray) {
    	// Skips the request when the batch is empty, the user is logged out or there is no
    	// network.
    	if (jArray == null || jArray.length() <= 0 || !UserUtil.isUserLogin() || !GeneralUtil.isNetworkAvailable()) {
    		return;
    	}
    	
    	try {
    		JSONObject jObject = new JSONObject();
    		jObject.put(Vars.UserId.name(), CommonData.getString(Vars.UserId.name()));
    		jObject.put("Info", jArray);
    		
			JSONObject jReturn = new SocketUtil().sendAndWait("1083", jObject);
			// optString gives "" when StateCode is absent, which falls to the failure branch.
			String scode = jReturn.optString("StateCode");

			if (scode.equals("0000")){
	        	// Each report is matched to its row by its "Id" field.
	        	for (int i = 0; i < jArray.length(); i++){
	        		// 更新本地的故障检测上传状态
	    			String qurPricStr = String.format(UPDATE_REPORT, 
	    			        jArray.getJSONObject(i).optString("Id"));
	    			SqliteManager.getInstance().executeNoQuery(qurPricStr, "Business");
	        	}
	        	
	        	Log.e("error", "上传故障检测报告成功。");
			} else {
				Log.e("error", "上传故障检测报告失败。scode=" + scode);
			}
		} catch (Exception e) {
			Log.e("error", "上传故障检测报告出错：" + e.getMessage());
		}
    }
}
