/*
 * Answers VC1003 with the mileage snapshots between begin_date and end_date. MileageSnapshotFinder
 * loads the snapshots, FuelMileageShapshotParser turns them into the ma_info array, and scode
 * reports the outcome. Only the start date is required; end date is passed on even when it is
 * null.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 查询指定日期范围内里程快照的json服务 */
public class VC1003 implements VirtualCommand {

	@Override
	public String exec(String param) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonParams = new JSONObject(param);
			String strVcmd = jsonParams.getString("vcmd");
			if(strVcmd.equals("VC1003")){
				//规格参数传入解析
				Date beginDate = null,endDate = null;
				// Both dates are read in one try, so a missing or bad end_date leaves endDate null
				// without affecting a begin date that already parsed.
				try {
					String strStartDate = jsonParams.getString("begin_date");
					beginDate= DateUtil.parseDate(strStartDate);
					String strEndDate = jsonParams.getString("end_date");
					endDate= DateUtil.parseDate(strEndDate);
				} catch (Exception e) {}
				
				//如果开始日期不正确，返回3303
				if(beginDate != null){
					//执行数据库查询
					try {
						// Failures in the query or the formatting are caught here and reported as
						// 3311, which is separate from the 3301 used for bad request JSON.
						List<MileageSnapshot> mList = new MileageSnapshotFinder().getContinueDaysSnapshot(beginDate, endDate);
						//执行数据格式化
						JSONArray jsonArray = FuelMileageShapshotParser.parse(mList);
						//利用json将数据结果集发送
						jsonObject.put("ma_info", jsonArray);
						jsonObject.put("scode", "0000");
					}catch (Exception e) {
						jsonObject.put("scode", "3311");//查询异常
					}
				}else{
					jsonObject.put("scode", "3303");//时间参数不合法
				}
			}else{
				jsonObject.put("scode", "3002");//vcmd不等于VC1003
			}
		}  catch (Exception e) {
			try {
				jsonObject.put("scode", "3301");//内部异常
			} catch (JSONException e1) {}
		}
		
		return jsonObject.toString();
	}

}
