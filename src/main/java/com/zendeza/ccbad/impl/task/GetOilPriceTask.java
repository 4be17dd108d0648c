/*
 * Fetches fuel prices from the server once and stores the 90#, 93# and 97# prices in CommonData.
 * After a successful parse every later timer run returns at once. Until then, requests are spaced
 * at least PERIOD apart.
 */
package com.zendeza.ccbad.impl.task;

import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.server.cmd.SC1106OilPrice;
import com.zendeza.ccbad.util.CommonData;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取油价
 */
public class GetOilPriceTask extends TimerTask {

    /**
     * Set true only after all three prices are stored; once it is true the task does nothing more.
     */
    private boolean isFinished = false;
    /**
     * 请求间隔 单位毫秒
     */
    private final static long PERIOD = 6000;
    
    private long lastRequestTime = 0;
    
    @Override
    public void run() {
        
        if (isFinished) {
            return;
        } else if (System.currentTimeMillis() - lastRequestTime<= PERIOD) {
            return;
        }
        
        getOilPrice();   
        
        // Stamped after every attempt, even a failed one, so the next request waits more than 6000
        // ms.
        lastRequestTime = System.currentTimeMillis();
    }

    private void getOilPrice() {
        String result = new SC1106OilPrice().execute("广东省", "广州市","天河区");
        try {
            if(result!=null){
                JSONObject jobj = new JSONObject(result);
                CommonData.putString(Vars.FuelPrice90.name(), jobj.getString("90#"));
                CommonData.putString(Vars.FuelPrice93.name(), jobj.getString("93#"));
                CommonData.putString(Vars.FuelPrice97.name(), jobj.getString("97#"));
                isFinished = true;
            }else {
                isFinished = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        
    }


}
