/*
 * Answers the "VC1036" virtual command with a JSON string holding two reminder sections for the
 * vehicle whose serial number is read from the connected OBD device. exec checks the vcmd field,
 * then builds "alarm_info" from the rows of maintain_alarm and "maintain_info" from the first
 * matching row of maintain_data. Both sections drop any item whose id appears in the
 * "MaintainRemind" setting of the last connected device. The whole-car section decides from
 * mileage or from elapsed months whether service is due, and only then builds a fixed list of
 * service items. Alarm titles and descriptions come from two switch tables keyed by alarm id, and
 * the status code is "0000" on success, "3002" for a wrong command and "3301" on any exception.
 */
package com.zendeza.ccbad.impl.cmd;

import android.database.Cursor;
import android.util.Log;

import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询业务提醒数据
 */
public class VC1036 extends Object implements VirtualCommand {

    private final String TAG="VC1036";

    @Override
    public String exec(String params) {
        JSONObject jsonResult = new JSONObject();

        try {
            JSONObject jsonParam = new JSONObject(params);
            // A params string with no vcmd key makes getString throw JSONException, which reaches
            // the catch and yields 3301; a vcmd that is present but different yields 3002.
            if (!jsonParam.getString("vcmd").equals("VC1036")) {
                jsonResult.put("scode", "3002");
                return jsonResult.toString();
            }
            // The serial number is read once and passed to both helpers, so both sections describe
            // the same device.
            String obdPsn = VehicleConnectManager.getSNFromOBDDevice();//obdPsn
            //车身保养指示数据
            jsonResult.put("alarm_info", getAlarmArrayData(obdPsn));
            //全车保养指示数据
            jsonResult.put("maintain_info", getMaintainArrayData(obdPsn));

            // Both helpers catch their own exceptions and return an empty or partly filled object,
            // so reaching this line reports 0000 even when a section could not be read.
            jsonResult.put("scode","0000");
        } catch (Exception e) {
            Log.e("error", "VC1036查询业务提醒出错", e);
            // The inner try exists only because put declares JSONException; if it were thrown, the
            // method falls through and returns whatever the object already holds.
            try {
                jsonResult.put("scode", "3301");
                return jsonResult.toString();
            } catch (JSONException e1) {
            }
        }
        return jsonResult.toString();
    }

    // 车身保养查询语句
    private final String SELECT_ALL_FROM_MAINTAIN_ALARM = "select * from maintain_alarm where sn = '%s';";

    /**
     * 获取车身保养提醒项列表
     *
     * @return
     */
    private JSONObject getAlarmArrayData(String obdSN) {
        // The "list" and "lpno" keys are only added when the cursor is non-null and the last
        // connected device has a non-empty id; otherwise an empty object is returned.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            String query = String.format(
                    SELECT_ALL_FROM_MAINTAIN_ALARM, obdSN);
            Cursor c = SqliteManager.getInstance().executeQuery(query);
            if (c != null) {
                //查询已设置过的提醒项
                  String obdDeviceId = CommonData.LastConnectedDevice.ObdDeviceId;
                // An empty device id skips the whole section and leaves jsonObject empty, but the
                // cursor is still closed below.
                if(obdDeviceId.length()>0){
                // The setting string is searched with String.contains, so an item with id "1" is
                // also skipped when the string contains "12".
                String carRemindDeleteId = RemindManager.Instance.getBusinessRemindSetting(obdDeviceId,"MaintainRemind");
                 // The plate number is looked up by serial number and is put once per call, not
                 // once per row.
                 String licensePlateNumber = VehicleConnectManager.getDataFromOBDDevice("lpno", "sn", obdSN);//车牌号
                while (c.moveToNext()) {
                    int cond_class = c.getInt(c.getColumnIndex("cond_class"));
                    // Rows whose cond_class is 0 are not reported at all.
                    if(cond_class != 0) {
                        int alarm_id = c.getInt(c.getColumnIndex("alarm_id"));
                        String id = c.getString(c.getColumnIndex("id"));
                        // An alarm id outside 1 to 8 gives an empty title and an empty description
                        // from the two switch tables.
                        String title = getAlarmTitle(alarm_id);
                        String description = getAlarmDescription(alarm_id);
                        JSONObject item = new JSONObject();
                        // The exclusion check runs after the lookups, so a skipped row still costs
                        // the title and description lookups but adds nothing.
                        if (carRemindDeleteId.contains(id + "")) {
                            continue;
                        }
                        item.put("id",id);
                        item.put("title", title);
                        item.put("description", description);
                        jsonArray.put(item);
                    }

                }
                // The list is put even when every row was filtered out, giving an empty array.
                jsonObject.put("list", jsonArray);

                jsonObject.put("lpno", licensePlateNumber);
                }
            }
            if (null != c) {
                c.close();
            }
        } catch (Exception e) {
            // On any error, the partly filled object is returned and the cursor is not closed by
            // this path.
            Log.e("error", "获取车身保养提醒项列表出错", e);
        }
        return jsonObject;
    }

    // 全车保养查询语句
    private final String SELECT_ALL_FROM_MAINTAIN_DATA = "select * from maintain_data where sn = '%s' and maintegerain_flag = 0;";

    /**
     * 获取全车保养项提醒列表
     *
     * @return
     */
    private JSONObject getMaintainArrayData(String obdSN) {
        // Only the first row of maintain_data for the serial with maintegerain_flag 0 is read, and
        // the result is {lpno, id, list}, where list is empty unless service is due.
        JSONObject jsonObject = new JSONObject();
        try {
            String query = String.format(
                    SELECT_ALL_FROM_MAINTAIN_DATA,obdSN);
            Cursor c = SqliteManager.getInstance().executeQuery(query);
            // An empty result makes moveToNext return false, which leaves the object empty.
            if (c != null && c.moveToNext()) {
                    JSONArray jsonArray = new JSONArray();
                    // The difference dma - lm_ma is the distance compared against the period
                    // below, while dma alone is passed on to getMaintainList.
                    float dma = c.getFloat(c.getColumnIndex("dma"));
                    float lm_ma = c.getFloat(c.getColumnIndex("lm_ma"));
                    String init_time = c.getString(c.getColumnIndex("init_time"));//初始化时间
                    Date iniTime = DateUtil.parseDate(init_time);
                    long t_initTime = iniTime.getTime();

                    //查询已设置过的提醒项
                    String obdDeviceId = CommonData.LastConnectedDevice.ObdDeviceId;
                    // An empty device id leaves the object empty, as in the alarm section.
                    if(obdDeviceId.length()>0){
                    String carRemindDeleteId = RemindManager.Instance.getBusinessRemindSetting(obdDeviceId,"MaintainRemind");
                    float periodMa = c.getFloat(c.getColumnIndex("period_ma"));
                    int periodMonth = c.getInt(c.getColumnIndex("period_month"));
                    boolean isRemind = false;
                    String time="";
                    String lpno=""; // 车牌号
                    String id=""; //业务项id

                    // A stored period of 0 falls back to 7500 km, and a stored month count of 0
                    // falls back to 6 months.
                    if(periodMa == 0.0){
                        periodMa = 7500.0f;
                    }

                    if(periodMonth == 0){
                        periodMonth = 6;
                    }
                    lpno=c.getString(c.getColumnIndex("lpno"));
                    id= c.getString(c.getColumnIndex("id"));
                    // When the id is found in the setting string, nothing is put and the section
                    // stays an empty object.
                    if (!carRemindDeleteId.contains(id)){
                    // The label defaults to the distance period; float concatenation gives, for
                    // example, "7500.0KM".
                    time= periodMa +"KM";
                    // Example: dma 20000 and lm_ma 12000 give 8000, which is at least 7500, so
                    // service is due and the distance label is kept.
                    if(dma - lm_ma >= periodMa){
                        isRemind =true;
                    }else {
                        // Otherwise the time rule applies: the init time is moved to midnight of
                        // its day, then periodMonth months are added, and service is due once the
                        // current time reaches that instant.
                        Calendar calendar = Calendar.getInstance();
                        Date nowTime = new Date();
                        long t_nowTime  = nowTime.getTime();

                        Date date = new Date(t_initTime);
                        // The Date setters work in the default time zone, and milliseconds are
                        // kept because only the hours, minutes and seconds are zeroed.
                        date.setHours(0);
                        date.setMinutes(0);
                        date.setSeconds(0);
                        calendar.setTime(date);
                        calendar.add(Calendar.MONTH, periodMonth);
                        long t_lastMtTime = calendar.getTime().getTime();
                        // Only a time-based reminder switches the label, for example to "6个月".
                        if (t_nowTime >= t_lastMtTime){
                            isRemind = true;
                            time = periodMonth+"个月";
                        }
                    }

                    if(isRemind) {
                        // The item list is built only when service is due, and it gets the
                        // absolute dma, not the distance since lm_ma.
                        jsonArray =  getMaintainList(dma,periodMa,time);
                    }
                    // These three keys are put whenever the id is not excluded, so a row that is
                    // not due still yields lpno and id with an empty list.
                    jsonObject.put("lpno",lpno);
                    jsonObject.put("id",id);
                    jsonObject.put("list",jsonArray);
                    }
                  }
            }

            if (null != c) {
                c.close();
            }
        } catch (Exception e) {
            Log.e("error", "获取全车保养提醒项出错", e);
        }
        return jsonObject;
    }

    private JSONArray getMaintainList(double currentMa,double periodMa,String time){
        // The oil and oil filter items are always added; the extra items depend on multiple =
        // ceil(currentMa / periodMa) % 4, and every item carries the caller's time label as
        // "type".
        JSONArray jsonList=new JSONArray();
        JSONObject jsonObject=null;
        String title="title";
        String description="description";
        String type="type";
        String title_01="更换机油";
        String description_01="定时更换机油，可减轻发动机的磨损程度，延长机件的使用寿命，并可提升动力性能";
        String title_02="更换机油滤清器";
        String description_02="定时更换机油滤清器,可有效过滤机油中的杂质，保证机油的洁净度，延长机油使用寿命。";
        String title_03="更换空气滤清器";
        String description_03="不及时清理或更换空气滤清器，会导致车辆尾气恶化。严重时还会损坏三元催化器";
        String title_04="更换燃油滤清器";
        String description_04="定期更换燃油滤清器,可有效过滤燃油中的杂质，保证燃油的洁净度，防止供油系统堵塞、减轻发动机磨损。";
        String title_05="更换火花塞";
        String description_05="过度使用会出现积碳降低火花塞的性能，造成点火困难，严重会烧毁气缸缸盖";
        String title_06="清洗油路";
        String description_06="定时清洗油路,可改善汽油燃烧状况，降低油耗，提升动力，保护发动机。";
        try {
            //更换机油
            jsonObject = new JSONObject();
            jsonObject.put(title,title_01);
            jsonObject.put(description,description_01);
            jsonObject.put(type,time);
            jsonList.put(jsonObject);
            //更换机油滤清器
            JSONObject jsonObjectm = new JSONObject();
            jsonObjectm.put(title,title_02);
            jsonObjectm.put(description,description_02);
            jsonObjectm.put(type,time);
            jsonList.put(jsonObjectm);
            // A currentMa of 0 or less yields only the two base items.
            if(currentMa > 0){
                // Examples with a period of 7500: 10000 gives ceil(1.33) = 2, which adds the air
                // filter item; 30000 gives 4, which adds four items for six in all; and 16000
                // gives 3, which adds nothing.
                int multiple = (int) Math.ceil(currentMa/periodMa);  // 跑的迈程除以保养的周期迈程，向上取整得到保养了几次
                if (multiple%4 == 2) {
                    //更换空气滤清器
                    JSONObject jsonObjectt=new JSONObject();
                    jsonObjectt.put(title,title_03);
                    jsonObjectt.put(description,description_03);
                    jsonObjectt.put(type,time);
                    jsonList.put(jsonObjectt);
                }
                if (multiple%4 == 0){
                    //更换空气滤清器
                    JSONObject jsonObjectf=new JSONObject();
                    jsonObjectf.put(title,title_03);
                    jsonObjectf.put(description,description_03);
                    jsonObjectf.put(type,time);
                    jsonList.put(jsonObjectf);

                    //更换燃油滤清器
                    JSONObject jsonObjectfu=new JSONObject();
                    jsonObjectfu.put(title,title_04);
                    jsonObjectfu.put(description,description_04);
                    jsonObjectfu.put(type,time);
                    jsonList.put(jsonObjectfu);

                    //更换火花塞
                    JSONObject jsonObjectspl=new JSONObject();
                    jsonObjectspl.put(title,title_05);
                    jsonObjectspl.put(description,description_05);
                    jsonObjectspl.put(type,time);
                    jsonList.put(jsonObjectspl);

                    //清洗油路
                    JSONObject jsonObjectwo=new JSONObject();
                    jsonObjectwo.put(title,title_06);
                    jsonObjectwo.put(description,description_06);
                    jsonObjectwo.put(type,time);
                    jsonList.put(jsonObjectwo);
                }
            }


        } catch (Exception e) {
            // On an error, the items added so far are still returned.
            e.printStackTrace();
        }
        return jsonList;
    }

    /**
     * 根据id获取保养提醒项通知的title
     *
     * @param alarmId
     * @return
     */
    private String getAlarmTitle(int alarmId) {
        // Ids 1 to 8 map to titles, and any other id returns an empty string.
        String title = "";
        switch (alarmId) {
            case 1:
                title = "空气滤清器";
                break;
            case 2:
                title = "空调滤清器";
                break;
            case 3:
                title = "全部火花塞";
                break;
            case 4:
                title = "整车制动液";
                break;
            case 5:
                title = "刹车片";
                break;
            case 6:
                title = "喷油嘴";
                break;
            case 7:
                title = "进气门";
                break;
            case 8:
                title = "节气门";
                break;
        }
        return title;
    }

    /**
     * 根据id获取车身保养提醒项通知的desc
     *
     * @param alarmId
     * @return
     */
    private String getAlarmDescription(int alarmId) {
        // Uses the same id numbering as getAlarmTitle, so a title and its description always come
        // from the same alarm id.
        String desc = "";
        switch (alarmId) {
            case 1:
                desc = "不及时清理或更换空气滤清器，会导致车辆尾气恶化。严重时还会损坏三元催化器";
                break;
            case 2:
                desc = "长期使用不维护，会导致车厢空气质量变差，还会出现汽车玻璃雾化";
                break;
            case 3:
                desc = "过度使用会出现积碳降低火花塞的性能，造成点火困难，严重会烧毁气缸缸盖";
                break;
            case 4:
                desc = "长时间不添加或更换，会出现沉淀物，导致车辆制动时跑偏、刹车失灵";
                break;
            case 5:
                desc = "长期不更换，会因为磨损严重而出现刹车失灵、损坏其他制动系统部件";
                break;
            case 6:
                desc = "不及时清洗或更换，会造成堵塞，影响发动机性能、增大油耗等等。";
                break;
            case 7:
                desc = "长期使用由于积炭严重，使其关闭不严，造成汽车加速乏力、发动机磨损等";
                break;
            case 8:
                desc = "由于时间增长会出现油渣污垢，不清理更换会导致油耗增加、气缸损坏";
                break;
        }
        return desc;
    }

}
