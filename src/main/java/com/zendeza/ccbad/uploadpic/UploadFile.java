/*
 * Uploads a file either on the caller's thread (upload) or on a worker thread (startUpload), and
 * reports the outcome through an OnUploadProgressListener. doUpload fetches a file-server cookie
 * through SC1095GetFsCookie and builds a progress id from the phone IMEI and the current time. It
 * gzips log files and hands the bytes to UploadFileHttp. It then reads the HTML reply's input
 * elements for a status and a url. In the async path, a second thread polls CheckUploadFileHttp
 * once a second with the same id and cookie to report percentages. Both threads share the listener
 * and the helper fields, and the interrupted methods stop them.
 */
package com.zendeza.ccbad.uploadpic;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.server.cmd.SC1095GetFsCookie;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.FileUtil;
import com.zendeza.ccbad.util.GzipUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UploadFile {
    /**
     * Key for the result code in doUpload's JSON. The codes are "0" for success, "1" for no
     * cookie, "2" for an IOException, "3" for a server status other than 200, and "-1" for
     * everything else, including an empty or unusable reply.
     */
    private static final String CODE = "scode";
    /**
     * Key for the url on success, or the server's error value under code "3". It is absent in
     * every other case.
     */
    private static final String VALUE = "value";

    private CheckUploadFileHttp checkUploadFileHttp;
    private UploadFileHttp uploadFileHttp;

    private Thread uploadThread = null;
    private Thread checkThread = null;

    /**
     * Set only by startUpload and read by both worker threads. A later startUpload therefore
     * changes the listener seen by threads that are still running.
     */
    private OnUploadProgressListener listener = null;

    /**
     * 异步上传照片
     */
    public void startUpload(final String userId, final String filePath,
            final UploadFileType fileType, final OnUploadProgressListener listener) {
        this.listener = listener;
        uploadThread = makeUploadThread(userId, filePath, fileType);
        uploadThread.start();
    }

    /**
     * 同步上传
     */
    public String upload(final String userId, final String filePath, final UploadFileType fileType) {
        JSONObject jResult = doUpload(userId, filePath, fileType, false);
        // Any non-zero code becomes null, so a caller cannot tell which kind of failure happened.
        return jResult.optString(CODE).equals("0") ? jResult.optString(VALUE) : null;
    }

    /**
     * 停止上传图片
     */
    public void interruptedUploadThread() {
        // Disconnecting first unblocks a pending socket write or read, which Thread.interrupt
        // alone does not do for blocking socket I/O.
        if (null != uploadFileHttp) {
            uploadFileHttp.stopUpload();
        }

        if (null != uploadThread && !uploadThread.isInterrupted()) {
            uploadThread.interrupt();
        }
    }

    /**
     * 停止查询上传进度
     */
    public void interruptedCheckThread() {
        // The interrupt ends the one-second sleep in the poll loop through InterruptedException.
        if (null != checkUploadFileHttp) {
            checkUploadFileHttp.stopCheck();
        }

        if (null != checkThread && !checkThread.isInterrupted()) {
            checkThread.interrupt();
        }
    }

    private Thread makeUploadThread(final String userId, final String filePath,
            final UploadFileType fileType) {
        return new Thread() {
            public void run() {
                // isNeedCheck is true here, so progress polling starts alongside the upload.
                JSONObject jResult = doUpload(userId, filePath, fileType, true);

                if (null != listener) {
                    if (jResult.optString(CODE).equals("0")) {
                        listener.onUploadFinish(jResult.optString(VALUE));
                    } else {
                        // Every non-zero code, including "1", "2" and "3", is reported to the
                        // listener as the same error code.
                        listener.onUploadError("3001");
                    }
                }
            }

        };
    }

    private JSONObject doUpload(String userId, String filePath, UploadFileType fileType,
            boolean isNeedCheck) {
        JSONObject jResult = new JSONObject();

        try {
            // This default remains when the reply is empty or lacks the needed input elements.
            jResult.put(CODE, "-1");

            String cookie = new SC1095GetFsCookie().execute(userId,
                    DateUtil.getDate_yyyyMMddHHmmss(new Date()));
            if (cookie == null) {
                jResult.put(CODE, "1");
            } else {
                // For example, IMEI 123 at millis 5000 gives pid 1235000. The same pid goes to
                // both upload and check, which ties each progress query to this upload.
                String pid = new StringBuilder(String.valueOf(CommonData
                        .getString(Vars.PhoneIMEI.name()))).append(System.currentTimeMillis())
                        .toString();
                cookie = "secInfos=" + cookie;

                // Polling starts before the upload call because that call blocks until the server
                // replies.
                if (isNeedCheck) {
                    checkThread = makeCheckThread(pid, cookie);
                    checkThread.start();
                }

                // The helper is kept in a field so that interruptedUploadThread can reach the
                // connection in use.
                if (uploadFileHttp == null) {
                    uploadFileHttp = new UploadFileHttp();
                }

                String fileName = FileUtil.getFileNameFromPath(filePath);
                byte[] fileBytes;
                // Only the two log types are gzipped, which matches the gzip content type
                // UploadFileHttp declares for them.
                if (fileType == UploadFileType.CrashLog || fileType == UploadFileType.NormalLog) {
                    fileBytes = GzipUtil.gzip(FileUtil.getFileBytes(filePath));
                } else {
                    fileBytes = FileUtil.getFileBytes(filePath);
                }

                String result = uploadFileHttp.upload(fileType, pid, cookie, fileName, fileBytes);

                // 可能返回内容为空
                if (null == result) {
                    return jResult;
                }

                Document doc = Jsoup.parse(result);
                Elements eles = doc.getAllElements();

                Element statusElement = null;
                Element resultElement = null;
                // Any input element without the id fs_status becomes resultElement, and when there
                // are several, the last one wins.
                for (int i = 0; i < eles.size(); i++) {
                    Element ele = eles.get(i);
                    if (ele.nodeName().equals("input")) {
                        if (ele.id().equals("fs_status")) {
                            statusElement = ele;
                        } else {
                            resultElement = ele;
                        }
                    }
                }

                if (null == statusElement || null == resultElement) {
                    return jResult;
                }

                if (statusElement.val().equals("200")) {
                    Log.e("error", ("上传文件成功：url=" + resultElement.val()));
                    jResult.put(CODE, "0");
                } else {
                    Log.e("error", "上传文件失败：errorcode=" + resultElement.val());
                    jResult.put(CODE, "3");
                }

                // The value is stored for both success and server failure, holding either the url
                // or the error value.
                jResult.put(VALUE, resultElement.val());
            }
        } catch (IOException ie) {
            // IOException is caught before the general Exception, so network failures get code "2"
            // instead of "-1".
            Log.e("error", "上传文件出错,网络故障。", ie);
            try {
                jResult.put(CODE, "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("error", "上传文件出错", e);
            try {
                jResult.put(CODE, "-1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jResult;
    }

    /**
     * The poll loop sleeps one second, queries progress and reports it. It stops at 100 or more,
     * on an empty reply, on a status other than "200", or on interrupt. Any other exception is
     * logged and polling continues.
     */
    private Thread makeCheckThread(final String pid, final String cookie) {
        return new Thread() {
            public void run() {
                if (null == checkUploadFileHttp) {
                    checkUploadFileHttp = new CheckUploadFileHttp();
                }

                boolean isRunning = true;
                while (isRunning && !isInterrupted()) {
                    try {
                        // 每隔1秒取一次状态
                        Thread.sleep(1000);

                        String result = checkUploadFileHttp.check(pid, cookie);

                        if (null == result || result.length() <= 0) {
                            break;
                        }

                        JSONObject jObject = new JSONObject(result);
                        if (!jObject.optString("status").equals("200")) {
                            Log.e("error", "检查文件上传进度出错：" + result);
                            break;
                        }

                        // A reply without "re" makes optJSONObject return null. The resulting
                        // NullPointerException is logged by the general catch, and polling goes
                        // on.
                        int progress = StringUtil
                                .toInt(jObject.optJSONObject("re").optString("progress"));

                        if (null != listener) {
                            listener.onUploadProgress(progress);
                        }

                        // 完成了就不再检测状态了
                        if (progress >= 100) {
                            isRunning = false;
                        }

                    } catch (InterruptedException ie) {
                        // Catching InterruptedException clears the thread's interrupt flag, so
                        // without this break isInterrupted would read false and polling would
                        // continue.
                        Log.e("error", "检查上传进度线程被终止", ie);
                        break;
                    } catch (Exception e) {
                        Log.e("error", "检查文件上传进度出错", e);
                    }
                }
            }
        };
    }
}
