/*
 * Sends a user's feedback text with version, sex, driving age and time through command 1097,
 * returning true only on state code 0000.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1097FeedBack {
    public boolean execute(String Version, String UserId, String Content,
                           String Sex, String DrivingAge, String Time) {
        // Starts false so that both a non-0000 code and any exception, including a null reply
        // reaching toString, report failure.
        boolean flag = false;
        try {
            JSONObject jsParams = new JSONObject();
            jsParams.put("Version", Version);
            jsParams.put("UserId", UserId);
            jsParams.put("Content", Content);
            jsParams.put("Sex", Sex);
            jsParams.put("DrivingAge", DrivingAge);
            // Values go in unchanged. org.json's put removes a key whose value is null, so null
            // arguments are simply left out of the request.
            jsParams.put("Time", Time);
            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1097", jsParams);

            Log.i("SC1097FeedBack", "执行1097:" + jResult.toString());
            String scode = jResult.optString("StateCode");
            if ("0000".equals(scode)) {
                flag = true;
            } else {
                Log.e("error", "执行1097失败,scode:" + scode);
            }
        } catch (Exception e) {
            Log.e("error", "执行1097命令出错", e);
        }
        return flag;
    }
}
