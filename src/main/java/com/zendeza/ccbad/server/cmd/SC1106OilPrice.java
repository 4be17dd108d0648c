/*
 * Looks up the oil price for a province, city and district through command 1106 and returns it as
 * text.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1106OilPrice {

    public String execute(String province, String cityName,
                          String districtName) {
        // Remains null on a non-0000 code or an exception, while a 0000 reply without OilPrice
        // gives an empty string. Exceptions are logged only at debug level.
        String price = null;
        try {
            JSONObject jsParams = new JSONObject();
            jsParams.put("ProvinceName", province);
            jsParams.put("CityName", cityName);
            jsParams.put("DistrictName", districtName);
            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1106", jsParams);
    
            String scode = jResult.optString("StateCode");
            if ("0000".equals(scode)) {
                price = jResult.optString("OilPrice");
            } else {
                Log.e("error", "执行1106失败,scode:" + scode);
            }
        } catch (Exception e) {
            Log.d("debug", "执行1106命令出错", e);
        }
        return price;
    }
}
