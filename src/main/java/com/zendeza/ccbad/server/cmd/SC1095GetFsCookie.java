/*
 * Fetches a cookie string for a user at a given time through command 1095 and rewrites it into
 * query-style text.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1095GetFsCookie {

    public String execute(String userId, String dateTime) {
        // There are three outcomes: null if an exception occurs before a value is set, an empty
        // string when the state code isn't 0000, and otherwise the rewritten FsSec value.
        String script = null;
        try {
            JSONObject jsParams = new JSONObject();
            jsParams.put(Vars.UserId.name(), userId);
            Log.e("wlf", "userId:" + userId);
            jsParams.put("DateTime", dateTime);
            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1095", jsParams);
    
            String scode = jResult.optString("StateCode");
            if (scode.equals("0000")) {
                String cookie = jResult.optString("FsSec");
                Log.e("error", "执行1095成功");
                // Each # becomes &, so a reply of a=1#b=2 returns a=1&b=2, and a missing FsSec
                // yields an empty string.
                script = cookie.replace("#", "&");
            } else {
                Log.e("error", "执行1095失败,scode:" + scode);
                script = "";
            }
        } catch (Exception e) {
            Log.e("error", "执行1095命令出错", e);
        }
        return script;
    }

}
