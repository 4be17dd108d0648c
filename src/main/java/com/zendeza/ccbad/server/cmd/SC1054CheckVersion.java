/*
 * Asks the server via command 1054 whether a newer build exists. The client identifies itself by
 * OS name "android", its current version and product id "P22". exec returns a VersionUpdateInfo
 * already prepared by initChangeContents, or null. The deprecated execute instead hands back the
 * raw reply JSON.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.VersionUpdateInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 *
 * 检查新版本接口
 *
 */
public class SC1054CheckVersion {
    public static final String TAG = SC1054CheckVersion.class.getSimpleName();

    public static final String SC_CODE = "1054";

    /**
     * 该方法不再使用,用exec代替
     *
     * @param localVersion 当前版本号
     */
    @Deprecated
    public JSONObject execute(String localVersion) {
        // Pre-filled so the catch block has an object to stamp "3001" into when the request
        // throws.
        JSONObject jsonObject = new JSONObject();
        String OsName = "android";

        try {
            JSONObject jParams = new JSONObject();
            jParams.put("PhoneOsName", OsName);
            jParams.put("Version", localVersion);
            jParams.put("ProductId", "P22");

            jsonObject = new SocketUtil().sendAndWait(SC_CODE, jParams);

        } catch (Exception e) {
            Log.e("error", "检查新版本出错", e);
            try {
                // Failure is reported inside the returned JSON, so callers read StateCode from
                // network errors and server replies alike.
                jsonObject.put("StateCode", "3001");
            } catch (Exception ex) {
            }
        }

        return jsonObject;
    }

    /**
     * Returns null for no reply, a StateCode other than "0000", a null Gson result, or any
     * exception. Unlike the deprecated method, it also sends sid as "Sid".
     */
    public VersionUpdateInfo exec(String localVersion, String sid) {
        String OsName = "android";
        VersionUpdateInfo vInfo = null;
        try {


            JSONObject jParams = new JSONObject();
            jParams.put("PhoneOsName", OsName);
            jParams.put("Version", localVersion);
            jParams.put("ProductId", "P22");
            jParams.put("Sid", sid);

            JSONObject jsonObject = new SocketUtil().sendAndWait(SC_CODE, jParams);

            if (jsonObject != null) {
                String scode = jsonObject.optString("StateCode");

                if (scode.equals("0000")) {
                    vInfo = GsonTool.fromJson(jsonObject.toString(), VersionUpdateInfo.class);
                    if (vInfo != null) {
                        // Runs only on a successfully parsed object, so the change contents are
                        // ready before the caller gets it.
                        vInfo.initChangeContents();
                    }

                } else {
                    Log.e("error", TAG + ".exec失败，scode=" + scode);
                }

            }

        } catch (Exception e) {
            Log.e("error", "检查新版本出错", e);
        }

        return vInfo;
    }
}
