/*
 * Downloads a user's profile with command 1120 and fills a UserInfo from the reply's Data object.
 * It then caches the real name, ID card number and phone number in CommonData, each DES-encrypted
 * with DesUtil.KEY.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.UserInfo;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DesUtil;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

public class SC1120UpdateUserInfo {

    /**
     * Returns null for an empty userId, a non-0000 state code, or any exception during the request
     * or parsing. The caching steps run only once a UserInfo has been built.
     */
    public static UserInfo exec(String userId) {
        UserInfo uInfo = null;
        if (TextUtils.isEmpty(userId)) {
            return uInfo;
        }
        try {
            JSONObject jParams = new JSONObject();
            jParams.put(Vars.UserId.name(), userId);
            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1120", jParams);

            String scode = jResult.optString("StateCode");
            if (!scode.equals("0000")) {
                Log.e("error", "SC1120UpdateUserInfo执行失败，scode=" + scode);
                return uInfo;
            }
            JSONObject jsData = jResult.optJSONObject("Data");
            uInfo = new UserInfo();
            uInfo.serialize(jsData);
        } catch (Exception e) {
            Log.e("error", "SC1120UpdateUserInfo出错", e);
            return uInfo;
        }
        // Each field is encrypted and stored in its own try, so a failure on one still lets the
        // others be written. Such failures are dropped silently and the UserInfo is returned
        // anyway.
        try {
            CommonData.putString(Vars.RealName.name(),
                    DesUtil.encryptDES(uInfo.RealName, DesUtil.KEY));
        } catch (Exception e) {
        }
        try {
            CommonData.putString(Vars.IdCardNo.name(),
                    DesUtil.encryptDES(uInfo.IdCardNo, DesUtil.KEY));
        } catch (Exception e) {
        }
        try {
            CommonData.putString(Vars.PhoneNo.name(),
                    DesUtil.encryptDES(uInfo.PhoneNo, DesUtil.KEY));
        } catch (Exception e) {
        }
        return uInfo;
    }

}
