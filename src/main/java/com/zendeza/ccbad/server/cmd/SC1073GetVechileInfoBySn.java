/*
 * Looks up, with command 1073, how the OBD with a given sn is bound. It retries for about ten
 * seconds until the server answers "0000". The reply's CurUserBounded and MatchUserList fields
 * pick a BoundedType on SC1073Result, which starts as NotBound with code "3311".
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.BoundedType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * 根据obd的sn获取对应的需要显示在obd上的车辆信息。
 *
 */
public class SC1073GetVechileInfoBySn {

    /**
     * Blocks the calling thread. Each unsuccessful attempt, whether a non-"0000" code or an
     * exception, is followed by a 500 ms sleep, and no new attempt starts once 10000 ms have
     * passed since the first. Example: if the server keeps answering "3001", Scode ends as "3001"
     * and Type stays NotBound.
     */
    public static SC1073Result exec(String sn) {
        SC1073Result result = new SC1073Result();

        Date startDate = new Date();
        long maxTryMesc = 10000;
        boolean ret = false;

        while (!ret && (new Date().getTime() - startDate.getTime() < maxTryMesc)) {
            try {
                JSONObject jParams = new JSONObject();
                String userId = CommonData.getString(Vars.UserId.name());

                jParams.put(Vars.UserId.name(), userId);

                jParams.put("ObdSn", sn);

                JSONObject jObject = new SocketUtil().sendAndWait("1073", jParams);

                // Written on every attempt that gets a reply, so after a timeout Scode holds the
                // last code received, or "3311" if none arrived.
                result.Scode = jObject.optString("StateCode");

                if (result.Scode.equals("0000")) {
                    ret = true;

                    String curUserBound = jObject.optString("CurUserBounded");
                    // CurUserBounded "1" selects UserBounded. Otherwise a non-empty MatchUserList
                    // selects ObdBounded, and an empty one leaves NotBound.
                    if ("1".equals(curUserBound)) {
                        result.Type = BoundedType.UserBounded;
                    } else {
                        String matchUserList = jObject.optString("MatchUserList");
                        if (matchUserList.length() > 0) {
                            result.Type = BoundedType.ObdBounded;
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("error", "从服务器查询sn对应的车辆信息出错，sn:" + sn + e.getMessage());
            }

            if (!ret) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    public static class SC1073Result {
        public String Scode = "3311";
        public BoundedType Type = BoundedType.NotBound;
    }
}
