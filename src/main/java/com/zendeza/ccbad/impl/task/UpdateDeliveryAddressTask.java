/*
 * Checks the server for a newer delivery address library, downloads it, saves it to app-private
 * storage, then tells DeliveryAdressManager to reload it. The flag field gates the whole task:
 * once the library is saved, or the server reports status "0" or "2", later runs return
 * immediately. A null result, an unknown status or any failure leaves flag false, so the next run
 * tries again.
 */
package com.zendeza.ccbad.impl.task;

import android.content.Context;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.download.DownloadFileService;
import com.zendeza.ccbad.download.DownloadFileType;
import com.zendeza.ccbad.pi.setting.address_picker.DeliveryAdressManager;
import com.zendeza.ccbad.server.cmd.SC1092CheckFileVersion;
import com.zendeza.ccbad.util.CommonData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 * @Description 更新收货地址库
 */
public class UpdateDeliveryAddressTask extends TimerTask {
    
    /**
     * The same name is used for the path sent in the version check and for the file written by
     * saveFile, because openFileOutput writes under getFilesDir.
     */
    private final String deliveryAdressName = "deliveryAdress.js";
    

    private boolean flag = false;
    @Override
    public void run() {       
        if (flag) {
            return; // 地址库已处理完成，不需要后续的操作
        }
        
        try {     
            // 查看是否需要版更新
            SC1092CheckFileVersion.SC1092Result result = isNeedUpdate();
            if (result != null) {
                Log.d("debug", "获取收货地址库是否有更新成功");
                if ("1".equals(result.Status)) {
                    DownloadFileService downloadService = new DownloadFileService();
                    try {
                        // Downloaded as file type GA from the URL in the version check result; a
                        // null body leaves flag false so the next run retries.
                        byte[] fileBytes = downloadService.download(
                                DownloadFileType.GA, result.Url);
                        if (fileBytes != null) {
                            boolean succeed = saveFile(fileBytes);
                            // 保存文件                           
                            if (succeed) {
                                flag = true;
                                Log.e("address", "保存成功");
                                // Runs only after the write and the close have both succeeded.
                                DeliveryAdressManager.getInstance().refreshDeliveryAdress();// 更新
                            }
                        }
                    } catch (Exception e) {
                        flag = false;
                        Log.e("error", "下载收货地址库出错", e);
                    }
                } else if ("0".equals(result.Status)) {
                    flag = true;
                } else if ("2".equals(result.Status)) {
                    flag = true;
                }
            }             
        } catch (Exception e) {
            Log.e("error", "地址下载出现错误", e);
            flag = false;
        }
    }

    private SC1092CheckFileVersion.SC1092Result isNeedUpdate() {
        SC1092CheckFileVersion version = new SC1092CheckFileVersion();
        // Passes the file type GA, the stored user id, "0", the full local library path and null.
        SC1092CheckFileVersion.SC1092Result result = version.execute("GA", CommonData
                .getString("UserId"), "0", CcbApplication
                .getCcbApplicationContext().getFilesDir()
                + "/" + deliveryAdressName, null);
        return result;
    }
    
    
    /**
     * Overwrites the file in private mode. Returns true only when both the write and the close
     * complete without an IOException; null input returns false.
     */
    private boolean saveFile(byte[] fileBytes) {
        boolean flag = false;
        if (fileBytes != null) {
            FileOutputStream outputStream;
            try {
                outputStream = CcbApplication.getCcbApplicationContext().openFileOutput(deliveryAdressName, Context.MODE_PRIVATE);
                outputStream.write(fileBytes);
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                flag = true;
            } catch (IOException e) {
                Log.e("error", "将地址库写入本地存储出错", e);
            }
        }
        return flag;
    }
   
}
