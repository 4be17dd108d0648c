/*
 * Requests the advertisement list with command 1096, sending an empty parameter object, and
 * returns the raw AdList text.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1096GetAds {

    public String execute() {
        // Stays null on a non-0000 state code or an exception, so callers can't tell those two
        // apart. A 0000 reply without AdList gives an empty string.
        String adsStr = null;
        try {
            JSONObject jsParams = new JSONObject();
            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1096", jsParams);
    
            Log.i("SC1096GetAds", "执行1096:" + jResult.toString());
            String scode = jResult.optString("StateCode");
            if ("0000".equals(scode)) {
                adsStr = jResult.optString("AdList");
            } else {
                Log.e("error", "执行1096失败,scode:" + scode);
            }
        } catch (Exception e) {
            Log.e("error", "执行1096命令出错", e);
        }
        return adsStr;
    }

}
