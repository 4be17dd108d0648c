/*
 * Sends a QueryViolationReport to the server under command code 1154 and returns only the generic
 * BaseSCInfo status. exec requires the report and six of its fields to be non-empty. It then
 * builds the request body from the report's own deSerialize output instead of adding keys one by
 * one.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.table.QueryViolationReport;
import com.zendeza.ccbad.model.BaseSCInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.io.IOException;

import org.json.JSONObject;

public class SC1154UploadReport {
	public static final String TAG = SC1154UploadReport.class.getSimpleName();
	public static final String SC_CODE = "1154";
	
	public static BaseSCInfo exec(QueryViolationReport report) {
		BaseSCInfo result = new BaseSCInfo();
		try {

			//检测参数合法性
			if(report == null){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(report.UserId)){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(report.VehicleInfoId)){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(report.InterfaceId)){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(report.BeginTime)){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(report.EndTime)){
				result.StateCode = "3020";
				return result;
			}
			if(TextUtils.isEmpty(report.Status)){
				result.StateCode = "3020";
				return result;
			}

			// exec
			JSONObject jsParams = new JSONObject(report.deSerialize());

			SocketUtil sock = new SocketUtil();

			JSONObject jResult = sock.sendAndWait(SC_CODE, jsParams);
			if(jResult == null){
				result.StateCode = "3001";
				return result;
			}
			
			// The reply is mapped onto BaseSCInfo itself, so nothing beyond that type's fields is
			// kept.
			result = GsonTool.fromJson(jResult.toString(), BaseSCInfo.class);

			if (!StateCode.isSuccess(result.StateCode)) {
				Log.e("error", TAG + ".exec失败，scode=" + result.StateCode);
			}

		} catch (IOException e) {
			Log.e("error", TAG + ".exec联网失败", e);
			result.StateCode = "3311";
		} catch (Exception e) {
			Log.e("error", TAG + ".exec出错", e);
			result.StateCode = "3001";
		}
		return result;
	}
}
