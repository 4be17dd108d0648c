/*
 * Sends a signed JSON request as a raw HTTP/1.1 POST over a plain socket and turns the reply into
 * a JSONObject. sendAndWait builds the headers, adding a stored JSESSIONID cookie, and writes the
 * signing fields into the caller's jsParams. It then connects and writes the request; readData
 * parses the status and headers, reads the body by length or in chunks, and gunzips it.
 * parseRespBody finally adds StateCode to the result. sendAndBack runs the same path on one
 * background thread and reports SEND_START, SEND_END or SEND_ERROR through a Handler. Each
 * instance holds one socket and one status code, so calls on an instance must not overlap.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.pi.SessionState;
import com.zendeza.ccbad.pi.SessionStateManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SocketUtil {

    /**
     * the asynchronized status: async task start
     */
    public static final int SEND_START = 0;
    /**
     * the asynchronized status: async task end
     */
    public static final int SEND_END = 1;
    /**
     * the asynchronized status: error occur when async task is running
     */
    public static final int SEND_ERROR = 2;



    /**
     * Starting size for header-line and body read buffers; the line buffer doubles whenever it
     * fills.
     */
    private static final int READ_BUFFER_LEN = 1024;

    /**
     * Carriage return byte; readHttpLine ends a line on it and discards the byte after it.
     */
    private static final int CR = 13;

    private static final String CRLF = "\r\n";

    private static final String TAG = "SocketUtil";

    /**
     * Application context, fetched once at class load and used for the app version and the stored
     * session ID.
     */
    private static Context context = CcbApplication.getCcbApplicationContext();

    /**
     * Status code from the most recent response's status line; readData sets it and sendAndWait
     * checks it.
     */
    private String strHttpReturnCode = null;

    /**
     * The instance's only socket. connectSocket replaces it and closeSocket sets it back to null.
     */
    private Socket mSocket = null;

    /**
     * Non-null while a sendAndBack worker exists; the worker clears it when it finishes.
     */
    private Thread threadSocket = null;

    /**
     * 异步子线程状态
     */
    private AtomicBoolean isAsyncTaskRuning = new AtomicBoolean(false);

    /**
     * 终止异步IO线程
     */
    public void stopSocketThread() {
        try {
            // compareAndSet clears the running flag only once, so a repeated stop does not
            // interrupt again. sendAndWait checks the cleared flag before connecting, and closing
            // the socket in finally makes a blocked read or write fail.
            if (threadSocket != null && !threadSocket.isInterrupted() && isAsyncTaskRuning.compareAndSet(true, false)) {
                threadSocket.interrupt();
            }
        } catch (Exception e) {
            Log.e("error", "终止异步IO线程出错" + e.getMessage());
        } finally {
            closeSocket();
        }
    }

    /**
     * 发送请求给服务器并立即返回，响应通过handler异步回传
     * 
     * @param reqSerCode
     * @param jsParams
     * @param handler
     */
    public void sendAndBack(final String reqSerCode, final JSONObject jsParams, final Handler handler) {
        sendAndBack(reqSerCode, jsParams, handler, "gateway.example", 80, 10 * 1000);
    }

    /**
     * 发送请求给服务器并立即返回，响应通过handler异步回传
     * 
     * @param reqSerCode
     * @param jsParams
     * @param handler
     * @param ip
     * @param port
     * @param timeout
     */
    public void sendAndBack(final String reqSerCode, final JSONObject jsParams, final Handler handler,
            final String ip, final int port, final int timeout) {

        // Only one asynchronous request runs per instance; further calls are dropped and their
        // handler gets no message.
        if (threadSocket != null) {
            return;
        }

        threadSocket = new Thread() {
            @Override
            public void run() {
                // Flag is set before any handler message, so stopSocketThread can clear it from
                // then on.
                isAsyncTaskRuning.set(true);

                if (handler != null) {
                    Message msg = handler.obtainMessage(SEND_START);
                    handler.sendMessage(msg);
                }

                try {
                    JSONObject jsResp = sendAndWait(reqSerCode, jsParams, ip, port, timeout, true);
                    // A null result, such as a 200 response without a body or an unparseable one,
                    // sends no SEND_END, so the handler sees only SEND_START.
                    if (handler != null && jsResp != null) {
                        Message msg = handler.obtainMessage(SEND_END, jsResp);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        Message msg = handler.obtainMessage(SEND_ERROR, e);
                        handler.sendMessage(msg);
                    }
                } finally {
                    isAsyncTaskRuning.set(false);
                    // Clearing the reference in finally lets the next sendAndBack start a new
                    // worker.
                    threadSocket = null;
                }
            }
        };
        threadSocket.start();
    }

    /**
     * 发送请求给服务器,等待服务器后的响应
     * 
     * @param reqSerCode
     * @param jsParams
     * @return
     */
    public JSONObject sendAndWait(String reqSerCode, JSONObject jsParams)
            throws Exception {

        String ip = "gateway.example";
        int port = 80;
        int timeout = 10 * 1000;
        // With isFromAsync false, the cancellation checks on the running flag are skipped.
        return sendAndWait(reqSerCode, jsParams, ip, port, timeout, false);
    }

    /**
     * 发送请求给服务器,等待服务器后的响应
     * 
     * @param reqSerCode
     * @param jsParams
     * @param ip
     * @param port
     * @param timeout
     * @param isFromAsync
     * @return
     * @throws Exception
     */
    public JSONObject sendAndWait(String reqSerCode, JSONObject jsParams, String ip,
            int port, int timeout, boolean isFromAsync) throws Exception {

        JSONObject jsResult = null;

        try {
            StringBuffer buffHead = new StringBuffer();
            buffHead.append("POST /gateway/reqSer.htm HTTP/1.1").append(CRLF);
            buffHead.append("Content-type: application/x-www-form-urlencoded;charset=\"utf-8\"").append(CRLF);
            buffHead.append("Accept: */*").append(CRLF);
            buffHead.append("Accept-Language: zh-cn").append(CRLF);
            buffHead.append("Accept-Encoding: gzip, deflate").append(CRLF);
            buffHead.append("User-Agent: JAX-WS RI 2.1.6 in JDK 6").append(CRLF);
            buffHead.append("Host: gateway.example").append(CRLF);
            buffHead.append("Connection: keep-alive").append(CRLF);

            String jsessionId = CommonData.getString("JSESSIONID");
            android.util.Log.i(TAG, "JSESSIONID------>" + (jsessionId.equals("") ? "none" : "present"));
            // The cookie header is added only when a non-empty JSESSIONID was saved earlier by
            // readData from a Set-Cookie header.
            if (!jsessionId.equals("")) {
                buffHead.append("Cookie: JSESSIONID=").append(jsessionId).append(CRLF);
            }

            String strReqDateTime = DateUtil.getDate_yyyyMMddHHmmss(new Date());
            String strReqClientId = "C";// 客户端:C
            String strPhoneSeqNo = CommonData.getString(Vars.PhoneIMEI.name());
            String strVer = GeneralUtil.getAppVersion(context);

            String strSessionId = SharedPreferencesUtil.getString(context,
                    "PrefData", "Pref.SessionId");

            String strSignatureKey = "SIGNATURE_KEY_PLACEHOLDER";
            // The signature is the MD5 of name=value pairs in this fixed order. The signing key is
            // hashed but is not put into jsParams.
            StringBuffer sbSignature = new StringBuffer();
            sbSignature.append("ReqDateTime=").append(strReqDateTime);
            sbSignature.append("&ReqSerCode=").append(reqSerCode);
            sbSignature.append("&ReqClientId=").append(strReqClientId);
            sbSignature.append("&PhoneSeqNo=").append(strPhoneSeqNo);
            sbSignature.append("&Ver=").append(strVer);
            sbSignature.append("&SessionId=").append(strSessionId);
            sbSignature.append("&SignatureKey=").append(strSignatureKey);
            String strReqSignature = Md5Util.getMd5(sbSignature.toString());

            // The caller's jsParams is changed in place, and these entries overwrite any of the
            // same names.
            jsParams.put("ReqDateTime", strReqDateTime);
            jsParams.put("ReqSerCode", reqSerCode);
            jsParams.put("PhoneSeqNo", strPhoneSeqNo);
            jsParams.put("Ver", strVer);
            jsParams.put("ProId", "P22"); // 固定值
            jsParams.put("SessionId", strSessionId);
            jsParams.put("ReqClientId", strReqClientId);
            jsParams.put("ReqSignature", strReqSignature);

            String strJsParams = jsParams.toString();
            android.util.Log.e(TAG, "send: " + strJsParams);// log
            String encodeJsParams = URLEncoder.encode(strJsParams, "UTF-8");

            // The body is one form field, JSONPARAMS, holding the URL-encoded JSON text.
            String strBody = "JSONPARAMS="
                    + encodeJsParams;
            if (isFromAsync && !isAsyncTaskRuning.get()) {
                throw new IOException("Socket已关闭");
            }

            byte[] body = strBody.getBytes("UTF-8");
            // Content-Length counts the UTF-8 bytes of the body, which exceeds the character count
            // when the body holds non-ASCII characters.
            buffHead.append("Content-Length: " + body.length).append(CRLF);

            byte[] head = buffHead.toString().getBytes();

            // The request is laid out as headers, an extra CRLF that ends the header block (each
            // header already ends in CRLF), then the body.
            byte[] request = new byte[head.length + CRLF.getBytes().length + body.length];
            System.arraycopy(head, 0, request, 0, head.length);
            System.arraycopy(CRLF.getBytes(), 0, request, head.length, CRLF.getBytes().length);
            System.arraycopy(body, 0, request, head.length + CRLF.getBytes().length, body.length);

            // A request cancelled by stopSocketThread throws here and never opens a socket.
            if (isFromAsync && !isAsyncTaskRuning.get()) {// 异步中在控制socket的连接前，判断socket是否已经关闭
                throw new IOException("Socket已关闭");
            }
            connectSocket(ip, port, timeout);
            android.util.Log.d(TAG, "connect success");

            writeData(request);
            android.util.Log.d(TAG, "send success");

            byte[] respBody = readData();

            // Any status other than 200 returns an object holding only StateCode set to the HTTP
            // code, e.g. "404"; a 200 with no body returns null.
            if (strHttpReturnCode.equals("200")) {
                if (respBody != null) {
                    String strResp = new String(respBody, "utf-8");
                    android.util.Log.e(TAG, "recv: " + strResp);// log
                    jsResult = parseRespBody(strResp);

                    String _strSessionId = jsResult.optString("SessionId");
                    // A non-empty SessionId from the server replaces the stored one, which the
                    // next request's signature uses.
                    if (!_strSessionId.equals("")) {
                        SharedPreferencesUtil.putString(context,
                                "PrefData", "Pref.SessionId", _strSessionId);
                    }
                }
            } else {
                jsResult = new JSONObject();
                jsResult.put("StateCode", strHttpReturnCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after logging; finally closes the socket on both success
            // and failure.
            throw e;
        } finally {
            closeSocket();
        }
        return jsResult;
    }

    private JSONObject parseRespBody(String strResp) {
        JSONObject object;
        try {
            String strQueryLine = strResp;
            // The first &-separated part is split on '=' and its value becomes StateCode.
            String[] arrayQueryLine = StringUtil.split(strQueryLine, "&");

            String[] arrayStateCode = StringUtil.split(arrayQueryLine[0], "=");
            // The JSON is taken from a fixed offset in the body; text that does not parse yields
            // an empty object, so StateCode is still added.
            String jsonData = strResp.substring(26);// 得到JSONObject

            try {
                object = new JSONObject(jsonData);
            } catch (Exception e) {
                object = new JSONObject();
            }

            object.put("StateCode", arrayStateCode[1]);

            // StateCode 1006 marks the session as disconnected through SessionStateManager.
            if (arrayStateCode[1].equals("1006")) {
                captureSessionDisConnect();
            }
        } catch (Exception e) {
            // Any failure while splitting or indexing returns null, which sendAndWait passes on as
            // its result.
            object = null;
        }
        return object;
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void connectSocket(String host, int port, int timeout)
            throws IOException {
        // Any previous socket is closed first. setSoTimeout makes each later read throw once
        // timeout milliseconds pass without data.
        closeSocket();
        mSocket = new Socket();
        InetSocketAddress socketAddr = new InetSocketAddress(host, port);
        mSocket.connect(socketAddr, timeout);
        mSocket.setSoTimeout(timeout);
    }

    private void writeData(byte[] data)
            throws IOException {

        // The write is skipped silently when no connected socket exists.
        if (mSocket != null && mSocket.isConnected()) {
            OutputStream output = mSocket.getOutputStream();
            output.write(data);
            output.flush();

        }
    }

    private byte[] readData()
            throws Exception {

        byte[] respBody = null;
        String oneline = null;
        int contentLength = 0;
        String transferEncoding = null; // HTTP消息数据传输格式：Chunked
        String contentEncoding = null; // HTTP消息数据编码方式：gzip

        // Headers are read until the blank line that ends them, or until the stream ends.
        while ((oneline = readHttpLine()) != null && !oneline.equals("")) {
            // 从接口返回值中取出返回码
            if (oneline.startsWith("HTTP/1.1") || oneline.startsWith("HTTP/1.0")) {
                // The status code is the three characters after "HTTP/1.x ", so "HTTP/1.1 200 OK"
                // gives "200".
                int l = "HTTP/1.1 ".length();
                strHttpReturnCode = oneline.substring(l, l + 3);
            }

            String temp = null;
            // Each line matches at most one header kind, and names are compared case-sensitively.
            // A Set-Cookie line is stored only when it carries a JSESSIONID parameter.
            if ((temp = parseHttpHeadLine(oneline, "Content-Length", null)) != null) {
                contentLength = Integer.parseInt(temp);
            } else if ((temp = parseHttpHeadLine(oneline, "Transfer-Encoding", null)) != null) {
                transferEncoding = temp;
            } else if ((temp = parseHttpHeadLine(oneline, "Content-Encoding", null)) != null) {
                contentEncoding = temp;
            } else if ((temp = parseHttpHeadLine(oneline, "Set-Cookie", "JSESSIONID")) != null) {
                CommonData.putString("JSESSIONID", temp);
            }
        }

        // Content-Length is used only when there is no Transfer-Encoding; otherwise a chunked body
        // is read. Any other case leaves the body null.
        if (contentLength > 0 && transferEncoding == null) {
            respBody = readHttpBody(contentLength);
        } else if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked")) {
            respBody = readHttpBodyChunked();
        }

        // gzip decoding runs after de-chunking, on the whole body.
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            respBody = GzipUtil.ungzip(respBody);
        }

        return respBody;
    }

    private String readHttpLine()
            throws IOException {
        String oneline = null;
        if (mSocket != null && mSocket.isConnected()) {
            InputStream input = mSocket.getInputStream();
            int oneByte;
            byte[] buff = new byte[READ_BUFFER_LEN];
            int readCount = 0;
            while ((oneByte = input.read()) >= 0) {
                // A line ends at CR, and the next byte is discarded as LF. An empty line returns
                // "" to mark the end of the headers. If the stream ends before a CR, the result is
                // null and any partial bytes are dropped.
                if (oneByte == CR) {
                    input.read(); // 跳过CR后的LF
                    if (readCount != 0) {
                        oneline = new String(buff, 0, readCount);
                    } else {
                        return "";
                    }
                    break;
                }

                if (readCount == buff.length) {
                    // Growth doubles the buffer, e.g. from 1024 to 2048 bytes, keeping the bytes
                    // read so far.
                    byte[] temp = new byte[buff.length * 2];
                    System.arraycopy(buff, 0, temp, 0, readCount);
                    buff = temp;
                }
                buff[readCount++] = (byte) oneByte;
            }
        }
        return oneline;
    }

    private String parseHttpHeadLine(String headLine, String headFeild, String paramName) {
        String value = null;
        int idxColon = headLine.indexOf(":");
        if (idxColon < 0) {
            return null;
        }

        // The name before the first colon is trimmed and compared exactly. With paramName, the
        // value is split on ';' and each name=value pair is checked: "JSESSIONID=x1; Path=/" with
        // paramName JSESSIONID returns "x1". A matching header without that parameter returns
        // null.
        String temp = headLine.substring(0, idxColon).trim();
        if (temp.equals(headFeild)) {
            value = headLine.substring(idxColon + 1).trim();
            if (paramName != null) {
                String[] arrParams = StringUtil.split(value, ";");
                for (int i = 0; i < arrParams.length; i++) {
                    String[] arrNameValue = StringUtil.split(arrParams[i], "=");
                    if (arrNameValue[0].trim().equals(paramName)) {
                        value = arrNameValue[1].trim();
                        return value;
                    }
                }
                return null;
            }
        }

        return value;
    }

    private byte[] readHttpBody(int length)
            throws Exception {
        byte[] body = null;
        if (mSocket != null && mSocket.isConnected()) {
            // The initial capacity is capped at the read buffer size; the stream grows as bytes
            // arrive.
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(Math.max(0, Math.min(length, READ_BUFFER_LEN)));
            InputStream input = mSocket.getInputStream();
            byte[] buff = new byte[READ_BUFFER_LEN];
            int remain = length;
            int readCount;
            // The loop reads until exactly length bytes have arrived; an early end of stream
            // throws with the remaining count.
            while (remain > 0) {
                readCount = input.read(buff, 0, Math.min(remain, buff.length));

                if (readCount < 0) {
                    throw new Exception("读到输入流结尾，仍有" + remain + "个字节未能读出");
                }
                bodyStream.write(buff, 0, readCount);
                remain -= readCount;
            }
            body = bodyStream.toByteArray();
        }
        return body;
    }

    private byte[] readHttpBodyChunked()
            throws Exception {
        byte[] body = null;
        if (mSocket != null && mSocket.isConnected()) {
            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(READ_BUFFER_LEN);
            InputStream input = mSocket.getInputStream();
            while (true) {
                // The chunk-size line is hexadecimal, and extensions after ';' are dropped, so
                // "1a;x=y" gives 26.
                String[] arrChunkSizeLine = StringUtil.split(readHttpLine(), ";");
                int chunkSize = Integer.parseInt(arrChunkSizeLine[0], 16);
                if (chunkSize < 0) {
                    throw new IOException("无效的chunk长度：" + chunkSize);
                }
                if (chunkSize == 0) {
                    // After the zero-size chunk, a CR means no trailer, and its LF is consumed.
                    // Otherwise the byte already read starts a trailer line, and two more line
                    // reads skip the rest of that line and the blank line after it.
                    if (input.read() == CR) {
                        input.read();
                    } else {
                        readHttpLine();
                        readHttpLine();
                    }

                    body = bodyStream.toByteArray();
                    break;
                }

                // The read buffer holds at most READ_BUFFER_LEN bytes and is reused until the
                // chunk is complete.
                byte[] buff = new byte[Math.min(chunkSize, READ_BUFFER_LEN)];
                int readBuff = 0; // 总数据字节数
                int readCount = 0; // 当前字节数
                while (readBuff < chunkSize) {
                    readCount = input.read(buff, 0, Math.min(buff.length, chunkSize - readBuff));
                    if (readCount < 0) {
                        // An end of stream stops reading this chunk with whatever bytes arrived.
                        break;
                    } else if (readCount == 0) {
                        // 暂无数据，等待100毫秒后重试
                        Thread.sleep(100);
                    } else {
                        // We should accumulate as many as chunk
                        // into one byte stream;
                        bodyStream.write(buff, 0, readCount);
                        readBuff += readCount;
                    }
                }

                // Consumes the CRLF that follows each chunk's data before the next size line.
                readHttpLine(); // If a chunk reaches its end, there's a NewLine
                // char.
            }
        }

        return body;
    }

    /**
     * 服务器断线处理
     */
    private void captureSessionDisConnect() {
        // Called only from parseRespBody when StateCode is 1006.
        SessionStateManager.getInstance.setSessionState(SessionState.DisConnect);
    }
}
