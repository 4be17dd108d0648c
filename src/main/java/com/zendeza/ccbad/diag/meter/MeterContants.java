/*
 * Holds the shared table for the meter feature: type keys that name each gauge's value, lookups
 * from list position to key and from key to label or view class, timing values, and a marker value
 * for missing data. getMeterView and getDriverMeterView build a gauge with LayoutParams sized in
 * pixels and call initData; MeterContainer later reads those sizes to place it. getTestDataResp
 * produces responses shaped like real ones, so setRequestData can run without a data source.
 * toastDelTip shows a hint image a limited number of times and tracks this with a persisted
 * counter.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.driveview.DriverSquareSpeedView;
import com.zendeza.ccbad.diag.modle.MeterDataResp;
import com.zendeza.ccbad.diag.modle.MeterItemInfo;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeterContants {
    public static final String METER_ADD_LIST_KEY = "meter_add_list_key";
    public static final String METER_TYPE = "meter_type";
    /**
     * Key of the persisted counter that toastDelTip uses to cap how many times its hint appears.
     */
    public static final String ADD_TIP_THREE = "add_tip_three";
    
    /**
     * Minimum gap in milliseconds between the starts of two fetches by one MeterBaseView.
     */
    public static final int TIME_REQUEST_DATA = 300;
    public static final int TIME_VIEW_INIT = 100;
    public static final int TIME_VIEW_REFRESH = 300;
    
    /**
     * Stored in mCurValue when the source sends "NODATA"; it lies outside every range that
     * getTestDataResp produces.
     */
    public static final float NO_DATA = -1000;
    
    /**
     * Type keys: each is passed as mType to the data request, matched by the lookups below and
     * used as the worker thread's name.
     */
    public static final String TYPE_SPEED = "Speed";
    public static final String TYPE_TACHOM = "RPM";
    public static final String TYPE_FUEL_KM = "FuelConsumptionPer100Km";
    public static final String TYPE_ENGINE_LOAD = "EngineLoad";
    public static final String TYPE_ENGINE_COOLANT_TEMPERATURE = "EngineCoolantTemperature";
    public static final String TYPE_AIR_FLOW = "AirFlow";
    public static final String TYPE_THROTTLE_POSITION = "AbsoluteThrottlePosition";
    public static final String TYPE_ENVIRONMENT_TEMPERATURE = "AmbientTemperature";
    public static final String TYPE_LONG_FUEL_FIX = "Cylinder13LongTermFuelCorrectionRate";
    public static final String TYPE_IGNITION = "IgnitionAdvanceAngleCylinder1";
    public static final String TYPE_INTAKE_PRESSURE = "IntakeManifoldAbsolutePressure";
    public static final String TYPE_FUEL_HOUR = "FuelConsumptionPerHour";
    
    /**
     * Returns a new map on each call with all twelve type keys set to "0", so a caller can change
     * it without affecting others.
     */
    public static HashMap<String, String> initValueList(){
        HashMap<String, String> mList = new HashMap<String, String>();
        mList.put(MeterContants.TYPE_SPEED, "0");
        mList.put(TYPE_TACHOM, "0");
        mList.put(TYPE_FUEL_KM, "0");
        mList.put(TYPE_ENGINE_LOAD, "0");
        mList.put(TYPE_ENGINE_COOLANT_TEMPERATURE, "0");
        mList.put(TYPE_AIR_FLOW, "0");
        mList.put(TYPE_THROTTLE_POSITION, "0");
        mList.put(TYPE_ENVIRONMENT_TEMPERATURE, "0");
        mList.put(TYPE_LONG_FUEL_FIX, "0");
        mList.put(TYPE_IGNITION, "0");
        mList.put(TYPE_INTAKE_PRESSURE, "0");
        mList.put(TYPE_FUEL_HOUR, "0");
        return mList;
    }
    
    public static final int MESSAGE_REQUEST_DATA_START = 0;
    /**
     * The only message that MeterBaseView.handleMyMessage acts on; it leads to refreshView.
     */
    public static final int MESSAGE_REQUEST_DATA_FINISH = 1;
    
    /**
     * Positions 0 to 11 follow the declaration order of the type keys; any other position yields
     * an empty string, which matches no type key.
     */
    public static String getMeterType(int position){
        String name = "";
        switch (position) {
        case 0:
            name = TYPE_SPEED;
            break;
        case 1:
            name = TYPE_TACHOM;
            break;
        case 2:
            name = TYPE_FUEL_KM;
            break;
        case 3:
            name = TYPE_ENGINE_LOAD;
            break;
        case 4:
            name = TYPE_ENGINE_COOLANT_TEMPERATURE;
            break;
        case 5:
            name = TYPE_AIR_FLOW;
            break;
        case 6:
            name = TYPE_THROTTLE_POSITION;
            break;
        case 7:
            name = TYPE_ENVIRONMENT_TEMPERATURE;
            break;
        case 8:
            name = TYPE_LONG_FUEL_FIX;
            break;
        case 9:
            name = TYPE_IGNITION;
            break;
        case 10:
            name = TYPE_INTAKE_PRESSURE;
            break;
        case 11:
            name = TYPE_FUEL_HOUR;
            break;
        default:
            break;
        }
        return name;
    }
    
    /**
     * Returns the display label for a type key, or an empty string for any other key; type must
     * not be null, since equals is called on it.
     */
    public static String getMeterName(String type){
        String nameString = "";
        if(type.equals(TYPE_SPEED)){
            nameString = "速度表";
        }else if(type.equals(TYPE_TACHOM)){
            nameString = "转速表";
        }else if(type.equals(TYPE_FUEL_KM)){
            nameString = "瞬时油耗";
        }else if(type.equals(TYPE_ENGINE_LOAD)){
            nameString = "发动机负荷";
        }else if(type.equals(TYPE_ENGINE_COOLANT_TEMPERATURE)){
            nameString = "冷却液";
        }else if(type.equals(TYPE_AIR_FLOW)){
            nameString = "空气流量";
        }else if(type.equals(TYPE_THROTTLE_POSITION)){
            nameString = "节气门绝对位置";
        }else if(type.equals(TYPE_ENVIRONMENT_TEMPERATURE)){
            nameString = "环境温度";
        }else if(type.equals(TYPE_LONG_FUEL_FIX)){
            nameString = "长期燃油修正";
        }else if(type.equals(TYPE_IGNITION)){
            nameString = "点火提前角";
        }else if(type.equals(TYPE_INTAKE_PRESSURE)){
            nameString = "进气管压力";
        }else if(type.equals(TYPE_FUEL_HOUR)){
            nameString = "瞬时油耗";
        }
        return nameString;
    }
    
    /**
     * Speed and RPM get circular gauges at the circle dimensions, and the two temperature keys get
     * a TemperatureView at the square dimensions. Every other key, unknown ones included, gets a
     * SquareSpeedView. getDimension returns pixels as a float, so the cast drops the fraction.
     * initData runs last, so the returned view already has its type, name and unit; a null type
     * throws at the first equals.
     */
    public static MeterBaseView getMeterView(Context context,String type){
        if(type.equals(TYPE_SPEED)){
            int width = (int) context.getResources().getDimension(R.dimen.circle_speed_total_width);
            int height = (int) context.getResources().getDimension(R.dimen.circle_speed_total_height);
            CircleSpeedView view = new CircleSpeedView(context); 
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            view.initData(type);
            return view;
        }else if(type.equals(TYPE_TACHOM)){
            int width = (int) context.getResources().getDimension(R.dimen.circle_speed_total_width);
            int height = (int) context.getResources().getDimension(R.dimen.circle_speed_total_height);
            CircleRateView view = new CircleRateView(context); 
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            view.initData(type);
            return view;
        }else if(type.equals(TYPE_ENGINE_COOLANT_TEMPERATURE) 
                || type.equals(TYPE_ENVIRONMENT_TEMPERATURE)){
            int width = (int) context.getResources().getDimension(R.dimen.square_view_total_width);
            int height = (int) context.getResources().getDimension(R.dimen.square_view_total_height);
            TemperatureView view = new TemperatureView(context); 
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            view.initData(type);
            return view;
        }
        
        int width = (int) context.getResources().getDimension(R.dimen.square_view_total_width);
        int height = (int) context.getResources().getDimension(R.dimen.square_view_total_height);
        SquareSpeedView view = new SquareSpeedView(context); 
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.initData(type);
        return view;
    }
    
    /**
     * The counter persists across calls: reads of 0, 1 and 2 show the toast and save 1, 2 and 3,
     * after which nothing is shown. Duration 0 is Toast.LENGTH_SHORT, and the ImageView replaces
     * the default text view.
     */
    public static void toastDelTip(Context context){
        SharedPreferencesUtil shareduUtil = new SharedPreferencesUtil(context);
        int count = shareduUtil.getInt(ADD_TIP_THREE, 0);
        if (count < 3) {
            shareduUtil.saveInt(ADD_TIP_THREE, count + 1);
            ImageView imgView = new ImageView(context);
            imgView.setImageResource(R.drawable.meter_del_toast);
            Toast up = new Toast(context);
            up.setDuration(0);
            up.setView(imgView);
            up.setGravity(Gravity.CENTER, 0, 0);
            up.show();
        }
    }
    
    /**
     * Builds a response with exactly one item for a known type key, the shape that setRequestData
     * accepts, and an empty list otherwise, which setRequestData ignores. Values are written as
     * strings, so they go through the same Float.parseFloat path as real data.
     */
    public static MeterDataResp getTestDataResp(String type) {
        MeterDataResp resp = new MeterDataResp();
        List<MeterItemInfo> list = new ArrayList<MeterItemInfo>();
        if (type.equals(TYPE_SPEED)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_SPEED;
            // Random speed in [0, 180); the RPM below uses [0, 8000).
            info.value = Math.random() * 180 + "";
            list.add(info);
        }
        if (type.equals(TYPE_TACHOM)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_TACHOM;
            info.value = Math.random() * 8000 + "";
            list.add(info);
        }
        if (type.equals(TYPE_FUEL_KM)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_FUEL_KM;
            // The fixed "NODATA" drives the NO_DATA branch of setRequestData.
            info.value = "NODATA";
            list.add(info);
        }
        if (type.equals(TYPE_ENGINE_LOAD)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_ENGINE_LOAD;
            info.value = Math.random() * 100 + "";
            list.add(info);
        }
        if (type.equals(TYPE_ENGINE_COOLANT_TEMPERATURE)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_ENGINE_COOLANT_TEMPERATURE;
            info.value = Math.random() * 100 + "";
            // The second assignment wins, so coolant temperature is always "120".
            info.value = "120";
            list.add(info);
        }
        if (type.equals(TYPE_AIR_FLOW)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_AIR_FLOW;
            info.value = Math.random() * 100 + "";
            list.add(info);
        }
        if (type.equals(TYPE_THROTTLE_POSITION)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_THROTTLE_POSITION;
            info.value = Math.random() * 100 + "";
            list.add(info);
        }
        if (type.equals(TYPE_ENVIRONMENT_TEMPERATURE)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_ENVIRONMENT_TEMPERATURE;
            // Negated, so ambient temperature falls in (-100, 0].
            info.value = -Math.random() * 100 + "";
            list.add(info);
        }
        if (type.equals(TYPE_LONG_FUEL_FIX)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_LONG_FUEL_FIX;
            info.value = Math.random() * 100 + "";
            list.add(info);
        }
        if (type.equals(TYPE_IGNITION)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_IGNITION;
            // Ignition values span [0, 360).
            info.value = Math.random() * 360 + "";
            list.add(info);
        }
        if (type.equals(TYPE_INTAKE_PRESSURE)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_INTAKE_PRESSURE;
            info.value = Math.random() * 100 + "";
            list.add(info);
        }
        if (type.equals(TYPE_FUEL_HOUR)) {
            MeterItemInfo info = new MeterItemInfo();
            info.name = TYPE_FUEL_HOUR;
            info.value = Math.random() * 100 + "";
            list.add(info);
        }
        resp.dashboard_info = list;
        return resp;
    }
    
    /**
     * Type plays no part in choosing the class: every key gets a DriverSquareSpeedView at the
     * driver-view dimensions, and type is passed only to initData.
     */
    public static MeterBaseView getDriverMeterView(Context context,String type){
        int width = (int) context.getResources().getDimension(R.dimen.dirver_view_square_view_width);
        int height = (int) context.getResources().getDimension(R.dimen.dirver_view_square_view_height);
        DriverSquareSpeedView view = new DriverSquareSpeedView(context); 
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.initData(type);
        return view;
    }
}
