/*
 * Handles the VC1043 virtual command. It parses a JSON request, checks its vcmd, and turns
 * begin_date and end_date into dates. It then loads mileage snapshots through
 * MileageSnapshotFinder, summarizes them with FuelMileageShapshotParser, and answers with a JSON
 * object. In that object scode reports the outcome, and values and maSize are added on success.
 */
package com.zendeza.ccbad.impl.cmd;

import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VC1043 implements VirtualCommand {

	@Override
	public String exec(String param) {
		JSONObject result = new JSONObject();
		try {
			JSONObject input = new JSONObject(param);
			String code = input.getString("vcmd");
			if(!"VC1043".equals(code)){
				result.put("scode", "3002");//虚拟指令编号有误
				return result.toString();
			}

			Date beginDate = null;
			Date endDate = null;
			// A missing or unparsable date is swallowed here. Only beginDate is checked below, so
			// endDate may still be null when it is passed to the finder.
			try {
				beginDate = DateUtil.parseDate(input.getString("begin_date"));
				endDate = DateUtil.parseDate(input.getString("end_date"));
			} catch (Exception e) {
				//pass;
			}
			
			if(beginDate == null){
				result.put("scode", "3303");//输入参数输错误
				return result.toString();
			}
			
			try {
				MileageSnapshotFinder finder = new MileageSnapshotFinder();
				List<MileageSnapshot> mList = finder.getContinueDaysSnapshot(beginDate, endDate);
				JSONArray values = FuelMileageShapshotParser.parseSummary(mList);
				result.put("values", values);
				result.put("maSize", mList.size());
				result.put("scode", "0000");//成功，无错误
			} catch (Exception e) {
				result.put("scode", "3311");//生成返回数据时出错
			}
			
		} catch(Exception e){
			// Reached when param is not valid JSON or has no vcmd key, because getString throws
			// for a missing key.
			try {
				result.put("scode","3301");//输入json串错误
			} catch (JSONException e1) {
				//pass
			}
		}
		return result.toString();
	}
	
}
