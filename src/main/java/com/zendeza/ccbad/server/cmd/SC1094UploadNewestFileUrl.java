/*
 * Reports a file's remote URL for a user through server command 1094, along with the local copy's
 * MD5 and last-modified time, and returns true only when the server answers with state code 0000.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class SC1094UploadNewestFileUrl {

    /**
     * Returns false without contacting the server when userId is empty, and mode appears only in
     * the failure log. Any exception, including a null reply, is logged and also yields false.
     */
    public boolean execute(String fileType, String userId, String mode,
                           String localPath, String url, String lpno) {
        try {
            if (TextUtils.isEmpty(userId)) {
                return false;
            }
            JSONObject jsParams = new JSONObject();
            jsParams.put(Vars.UserId.name(), userId);
            jsParams.put("FileType", fileType);
            // Only UC and UI get a FileKey. For UC with userId 7 and lpno A1, the key is UC_7_A1_
            // followed by a fixed suffix; any other type is sent without one.
            if ("UC".equals(fileType)) {
                jsParams.put("FileKey",
                        String.format("UC_%s_%s_%s", userId, lpno, "行驶证"));
            } else if ("UI".equals(fileType)) {
                jsParams.put("FileKey", String.format("UI_%s", userId));
            }
            jsParams.put("Url", url);
            File file = new File(localPath);
            jsParams.put("Md5", Md5Util.getMd5(file));
            // File.lastModified returns 0 for a missing file, so the formatted time is the epoch
            // rather than an error.
            jsParams.put("LmTime",
                    DateUtil.getDate_yyyyMMddHHmmssSSS(new Date(file.lastModified())));
            SocketUtil su = new SocketUtil();
            JSONObject jResult = su.sendAndWait("1094", jsParams);
            String scode = jResult.optString("StateCode");
            if (scode.equals("0000")) {
                return true;
            }
            Log.e("error", "执行1094命令失败. filetype:" + fileType + " mode:" +
                    mode + " path:" + localPath + " lpno:" + lpno +
                    " url:" + url + ". result:" + jResult.toString());
        } catch (Exception e) {
            Log.e("error", "执行1094命令出错。", e);
        }
        return false;
    }
}
