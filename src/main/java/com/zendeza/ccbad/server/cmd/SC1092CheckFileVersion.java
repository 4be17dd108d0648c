/*
 * Asks the server via command 1092 whether a local file is current. It sends FileType, a FileKey
 * derived from the type, and the file's MD5, last-modified time or both, depending on mode. A
 * "0000" reply becomes an SC1092Result with Status and Url; every other outcome returns null.
 * SC1092Result is a non-static inner class, so each instance needs an enclosing
 * SC1092CheckFileVersion, which execute supplies.
 */
package com.zendeza.ccbad.server.cmd;

import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 *查询云端文件信息
 *
 */
public class SC1092CheckFileVersion {
    /**
     * Sent as "Mode", and also used by execute to decide which fingerprints to attach.
     */
    public static final String CHECK_MODE_MD5 = "0";
    public static final String CHECK_MODE_LMTIME = "1";
    public static final String CHECK_MODE_MD5_AND_LMTIME = "2";

    /**
     * Defaults are NEWEST and an empty Url. On success both are overwritten with optString, so a
     * reply missing Status yields "" rather than NEWEST.
     */
    public class SC1092Result{
        public static final String NEWEST = "0";
        public static final String CAN_UPDATE = "1";
        public static final String RESOUSE_NOFOUND = "2";

        public String Status = NEWEST;//Status 0:最新  1：可升级  2：在服务器上未找到资源
        public String Url = "";
    }

    /**
     * 抽取文件信息用于验证文件版本
     * @param fileType 文件类型（GA：高德地图.db文件，GD:谷歌地图，UI：车辆图标，UC：电子行驶证）
     * @param userId 用户id
     * @param mode 0:上传文件的MD5值 1:上传文件的最后修改时间(LmTime字段，yyyyMMddHHmmssSSS) 2:两者都上传
     * @param lpno 车牌号(电子行驶证使用)
     * @return 文件的版本信息
     */
    public SC1092Result execute(String fileType, String userId, String mode, String localPath, String lpno){
        // Null is returned for an empty userId, a non-"0000" reply, or any exception thrown while
        // building or sending the request.
        try{
            if(TextUtils.isEmpty(userId))
                return null;

            JSONObject jsParams = new JSONObject();
            jsParams.put("FileType", fileType);
            jsParams.put("Mode", mode);

            if("UC".equals(fileType)){
                // Example: userId "u1" and lpno "L1" give FileKey "UC_u1_L1_行驶证"; a null lpno is
                // formatted as "null".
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
                // Example: userId "u1" gives "UI_u1". A fileType outside these four sends no
                // FileKey.
                jsParams.put("FileKey", String.format("UI_%s", userId));
            }

            // The file is read only in modes "0", "1" and "2"; any other mode sends neither Md5
            // nor LmTime.
            File file =new File(localPath);
            //取文件的MD5值
            if(CHECK_MODE_MD5.equals(mode)){
                jsParams.put("Md5", Md5Util.getMd5(file));
            }
            //取文件的最后修改时间
            else if(CHECK_MODE_LMTIME.equals(mode)){
                // File.lastModified returns 0 for a missing file, so that case sends the epoch
                // instant in this format.
                jsParams.put("LmTime", DateUtil.getDate_yyyyMMddHHmmssSSS(new Date(file.lastModified())));
            }
            else if(CHECK_MODE_MD5_AND_LMTIME.equals(mode)){
                jsParams.put("Md5", Md5Util.getMd5(file));
                jsParams.put("LmTime", DateUtil.getDate_yyyyMMddHHmmssSSS(new Date(file.lastModified())));
            }

            JSONObject result = new SocketUtil().sendAndWait("1092", jsParams);

            // Logged after the request returns, so the parameters show up even when the reply is
            // then treated as a failure.
            Log.d("SC1092", "1092 jsParams=" + jsParams);

            if(result.optString("StateCode").equals("0000")){
                SC1092Result info = new SC1092Result();
                info.Status = result.optString("Status");
                info.Url = result.optString("Url");

                return info;
            }
            else{
                Log.e("error", String.format("执行1092命令失败. filetype:%s mode:%s path:%s lpno:%s. result:%s",
                        fileType, mode, localPath, lpno, result.toString()));
            }
        }
        catch(Exception e){
            Log.e("error", "执行1092命令出错。", e);
        }

        return null;
    }
}
