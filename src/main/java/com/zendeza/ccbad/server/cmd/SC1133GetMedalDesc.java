/*
 * Requests the detail of one medal by its id under command 1133. On state code 0000 it parses the
 * response's Data object into a ShowMedalActivity.MedalDesc and appends it to the caller's list.
 * It returns the server's StateCode, 3311 on an IOException or 3001 on any other exception, and
 * callers branch on that string.
 */
package com.zendeza.ccbad.server.cmd;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.pi.ShowMedalActivity;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取奖牌详情
 *
 */

public class SC1133GetMedalDesc {

    public static final String exec(String medalId, List<ShowMedalActivity.MedalDesc> medalDescs) {

        String scode = null;
        try {
            // 请求数据
            JSONObject json = new JSONObject();
            json.put("Id", medalId);
            // 发送并等待响应
            JSONObject jsonResponse = new SocketUtil().sendAndWait("1133", json);
            scode = jsonResponse.optString("StateCode");
            // 处理数据
            if (scode.equals("0000")) {

                // 处理奖牌相关的详细信息
                JSONObject datas = jsonResponse.optJSONObject("Data");
                ShowMedalActivity.MedalDesc desc = GsonTool.fromJson(datas.toString(),
                        ShowMedalActivity.MedalDesc.class);
                // A null parse result is skipped, so the list can come back unchanged even when
                // the code is 0000.
                if (desc != null) medalDescs.add(desc);
            } else {
                Log.e("error", "SC1133GetMedalDesc.exec失败，scode=" + scode);
            }

        } catch (IOException e) {
            // 联网失败
            scode = "3311";
        } catch (Exception e) {
            // 其他异常
            Log.e("error", "SC1133GetMedalDesc.exec出错", e);
            scode = "3001";
        }
        return scode;


    }

}
