/*
 * Requests the current download URL for a file through command 1093. It builds FileType and
 * FileKey the same way the 1092 check does, but sends no fingerprint. A "0000" reply returns its
 * Url field; any other reply, an empty userId or an exception returns null.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 *更新为某种类型/车辆的原始地址
 *
 */
public class SC1093UpateNewestFileUrl {


    /**
     * 更新为某种类型/车辆的原始地址
     * @param fileType 文件类型（GA：高德地图.db文件，GD:谷歌地图，UI：车辆图标，UC：电子行驶证）
     * @param userId 用户id
     * @param lpno 车牌号(电子行驶证使用)
     * @return 文件的下载地址
     */
    public String execute(String fileType, String userId, String lpno){
        try{
            if(TextUtils.isEmpty(userId))
                return null;

            JSONObject jsParams = new JSONObject();
            jsParams.put("FileType", fileType);

            // UC keys combine userId, lpno and a fixed suffix, UI keys use userId alone, and GA
            // and GD use fixed defaults. Any other type sends no FileKey.
            if("UC".equals(fileType)){
                jsParams.put("FileKey", String.format("UC_%s_%s_%s", userId, lpno, "行驶证"));
            }
            else if("GA".equals(fileType)){
                //default gaode map db
                jsParams.put("FileKey", "GA_DEFAULT");
            }
            else if("GD".equals(fileType)){
                //default google map db
                jsParams.put("FileKey", "GD_DEFAULT");
            }
            else if("UI".equals(fileType)){
                jsParams.put("FileKey", String.format("UI_%s", userId));
            }

            JSONObject result = new SocketUtil().sendAndWait("1093", jsParams);

            if(result.optString("StateCode").equals("0000")){
                // optString gives "" when Url is absent, so a successful reply can still return an
                // empty string rather than null.
                return result.optString("Url");
            }
            else{
                Log.e("error", String.format("执行1093接口失败，fileType:%s lpno:%s  result:%s",
                        fileType, lpno, result.toString()));
            }
        }
        catch(Exception e){
            Log.e("error", "执行1093接口出错", e);
        }

        return null;
    }
}
