/*
 * Sends one file to a fixed upload host as a multipart/form-data POST and returns the reply body
 * joined into one string. upload uses UploadFileType to choose the endpoint path, form type,
 * keepFileName flag and part content type. It opens the connection with the progress id in the
 * query string and the caller's cookie, then writes the body built by getContentData. The
 * connection is kept in a field so that stopUpload, called from another thread, can disconnect it
 * mid-transfer.
 */
package com.zendeza.ccbad.uploadpic;

import com.zendeza.ccbad.api.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 手机上传
public class UploadFileHttp {

    private static final int CONN_TIMEOUT = 10000;
    /**
     * 3,000,000 ms is 50 minutes of waiting for data on the open connection.
     */
    private static final int SO_TIMEOUT = 3000000;

    private static final String UPLOAD_FILE = "uploadFile";
    private static final String UPLOAD_IMAGE = "upload";

    /**
     * The placeholders are host, port, endpoint path and progress id. For example, port 80, path
     * upload and pid 1235000 give host:80/upload?progressId=1235000.
     */
    private static final String URL = "http://%s:%s/%s?progressId=%s";

    private HttpURLConnection urlConnection;
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHEN = "--";
    /**
     * This must match the boundary named in the Content-Type header. getContentData puts two
     * hyphens before it to open each part and adds two more after it to close the body.
     */
    private static final String BOUNDARY = "---------------------------114782935826962";

    /**
     * 上传文件内容，返回服务器响应
     */
    public String upload(UploadFileType fileType, String pid, String cookie, String fileName,
            byte[] fileBytes) throws Exception {
        // 目前上传的地址是固定的
        final String ip = "upload-server.example";
        final int port = 80;

        String fild = "";
        String type = "";
        String keepFileName = "0";
        String contentType = "";
        // Both log types go to uploadFile with keepFileName 1 and a gzip content type. Certificate
        // goes to upload with keepFileName 0 and image/jpg.
        switch (fileType) {
            case NormalLog:
                fild = UPLOAD_FILE;
                type = "normal";
                keepFileName = "1";
                contentType = "gzip";
                break;
            case CrashLog:
                fild = UPLOAD_FILE;
                type = "crash";
                keepFileName = "1";
                contentType = "gzip";
                break;
            case Certificate:
                fild = UPLOAD_IMAGE;
                type = "certificate";
                keepFileName = "0";
                contentType = "image/jpg";
                break;
            default:
                break;
        }

        URL url = new URL(String.format(URL, ip, port, fild, pid));

        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setConnectTimeout(CONN_TIMEOUT);
        urlConnection.setReadTimeout(SO_TIMEOUT);

        urlConnection.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        urlConnection.setRequestProperty("Accept-Encoding", "deflate");
        urlConnection.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
        urlConnection.setRequestProperty("Connection", "keep-alive");
        urlConnection.setRequestProperty("Host", ip);
        urlConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:10.0.2) Gecko/20100101 Firefox/28.0");
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                + BOUNDARY);
        urlConnection.setRequestProperty("Cookie", cookie);
        // All request properties must be set before connect, because HttpURLConnection rejects
        // header changes once it is connected.
        urlConnection.connect();

        OutputStream oStream = urlConnection.getOutputStream();
        // The whole body is built in memory, so the file bytes exist twice while it is being
        // written.
        byte[] bytes = getContentData(type, keepFileName, contentType, fileName, fileBytes);
        oStream.write(bytes);
        oStream.flush();

        // This waits for the reply, bounded by SO_TIMEOUT. HttpURLConnection throws an IOException
        // here for an error status, which doUpload reports as code "2".
        InputStream iStream = urlConnection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
        String oneLine = reader.readLine();
        String result = "";
        // Line breaks are dropped while joining the lines. An empty reply gives "", not null.
        while (oneLine != null) {
            Log.e("", oneLine);
            result += oneLine;
            oneLine = reader.readLine();
        }

        reader.close();
        urlConnection.disconnect();

        return result;
    }

    /**
     * A disconnect from another thread makes a blocked write or read in upload fail with an
     * exception, which doUpload's catch handles.
     */
    public void stopUpload() {
        try {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Log.e("error", "关闭http出错", e);
        }
    }

    /**
     * The text fields type, browserVer, domain and keepFileName come first. Next is the photo part
     * header, ending in a blank line, then the raw file bytes, and finally a CRLF and the closing
     * boundary. Text is encoded as UTF-8, and the file bytes are copied unchanged.
     */
    private byte[] getContentData(String type, String keepFileName, String contentType,
            String fileName, byte[] fileBytes) throws Exception {
        String beginBoundary = new StringBuilder(TWO_HYPHEN).append(BOUNDARY).toString();
        String endBoundary = new StringBuilder(beginBoundary).append(TWO_HYPHEN).toString();

        StringBuilder sbBodyPart1 = new StringBuilder();
        StringBuilder sbBodyPart2 = new StringBuilder();

        sbBodyPart1.append(beginBoundary).append(CRLF);
        sbBodyPart1.append("Content-Disposition: form-data; name=\"type\"").append(CRLF)
                .append(CRLF);
        sbBodyPart1.append(type).append(CRLF);

        sbBodyPart1.append(beginBoundary).append(CRLF);
        sbBodyPart1.append("Content-Disposition: form-data; name=\"browserVer\"").append(CRLF)
                .append(CRLF);
        sbBodyPart1.append("OTHER").append(CRLF);

        sbBodyPart1.append(beginBoundary).append(CRLF);
        sbBodyPart1.append("Content-Disposition: form-data; name=\"domain\"").append(CRLF)
                .append(CRLF);
        sbBodyPart1.append("mobile-gateway.example").append(CRLF);

        sbBodyPart1.append(beginBoundary).append(CRLF);
        sbBodyPart1.append("Content-Disposition: form-data; name=\"keepFileName\"").append(CRLF)
                .append(CRLF);
        sbBodyPart1.append(keepFileName).append(CRLF);

        sbBodyPart1.append(beginBoundary).append(CRLF);
        sbBodyPart1.append("Content-Disposition: form-data; name=\"photo\"; filename=\""
                + fileName + "\"").append(CRLF);
        sbBodyPart1.append("Content-Type: " + contentType).append(CRLF).append(CRLF);

        sbBodyPart2.append(CRLF);
        sbBodyPart2.append(endBoundary).append(CRLF);

        Log.e("", "len:" + fileBytes.length);

        byte[] bytePart1 = sbBodyPart1.toString().getBytes("UTF-8");
        byte[] bytePart2 = sbBodyPart2.toString().getBytes("UTF-8");

        // For example, a 300-byte head, a 1000-byte file and a 50-byte tail give a 1350-byte body.
        // The file sits at offset 300 and the tail at offset 1300.
        byte[] body = new byte[bytePart1.length + fileBytes.length + bytePart2.length];

        System.arraycopy(bytePart1, 0, body, 0, bytePart1.length);
        System.arraycopy(fileBytes, 0, body, bytePart1.length, fileBytes.length);
        System.arraycopy(bytePart2, 0, body, bytePart1.length + fileBytes.length, bytePart2.length);
        return body;
    }
}
