/*
 * Asks the server whether a file, identified by user, business type, file type and MD5, has
 * finished uploading, and returns the reply body as a string. check reads the stored session id
 * from CommonData and builds a form body and a fileKey. makeRequestHttpPost then adds the headers
 * and cookie to the POST. After a 200 reply, parseHeader scans the Set-Cookie headers so that a
 * new JSESSIONID replaces the stored one for the next call. Any other status is thrown as an
 * Exception.
 */
package com.zendeza.ccbad.uploadpic;

import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 手机查询图片是否上传成功
 */
public class CheckFinishFileUpload4Phone {
    public String check(String ip, int port, int connTimeout, int soTomeout, String userId,
            String vehicleBizzType, String bizzFileType, String fileMd5) throws Exception {
        // This must be non-null, because makeRequestHttpPost calls equals on it.
        String jsessionId = CommonData.getString("JSESSIONID");

        // Values are appended without URL encoding. For example, userId 7, types A and B and MD5
        // abc give userId=7&vehicleBizzType=A&bizzFileType=B&fileMd5=abc.
        StringBuilder sb = new StringBuilder();
        sb.append("userId=").append(userId).append("&");
        sb.append("vehicleBizzType=").append(vehicleBizzType).append("&");
        sb.append("bizzFileType=").append(bizzFileType).append("&");
        sb.append("fileMd5=").append(fileMd5);

        // fileKey joins the same four values with underscores, so the example above gives
        // 7_A_B_abc. It is sent only in the Cookie header, never in the body.
        String fileKey = new StringBuilder(String.valueOf(userId)).append("_")
                .append(vehicleBizzType).append("_").append(bizzFileType).append("_")
                .append(fileMd5).toString();

        StringEntity entity = new StringEntity(sb.toString(), HTTP.UTF_8);
        HttpPost httpPost = makeRequestHttpPost(ip, port, jsessionId, fileKey);
        httpPost.setEntity(entity);

        // A new client is built for every call. connTimeout limits connecting and soTomeout limits
        // waiting for data, both in milliseconds.
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, soTomeout);

        HttpResponse httpResponse = client.execute(httpPost);
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        // This throws before any cookie is read, so a failed call leaves the stored session id
        // unchanged.
        if (statusCode != HttpStatus.SC_OK) {
            throw new Exception(new StringBuilder("StatusCode: ").append(statusCode).toString());
        }

        // Only the first Set-Cookie header that carries JSESSIONID is stored, because the loop
        // breaks after it.
        if (httpResponse.containsHeader("Set-Cookie")) {
            Header[] setCookieHeaders = httpResponse.getHeaders("Set-Cookie");
            for (Header header : setCookieHeaders) {
                String tempId = parseHeader(header.getValue(), "JSESSIONID");
                if (tempId != null) {
                    CommonData.putString("JSESSIONID", tempId);
                    break;
                }
            }
        }

        HttpEntity responseEntity = httpResponse.getEntity();

        String result = EntityUtils.toString(responseEntity, HTTP.UTF_8);
        return result;
    }

    /**
     * A Cookie header is added only when the stored session id is non-empty. With an empty id,
     * neither the session nor fileKey reaches the server.
     */
    private HttpPost makeRequestHttpPost(String ip, int port, String jsessionId, String fileKey) {
        String uri = "http://" + ip + ":" + port + "/checkFinishFileUpload4Phone";

        HttpPost reultHttpPost = new HttpPost(uri);

        reultHttpPost.addHeader("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        reultHttpPost.addHeader("Accept-Encoding", "deflate");
        reultHttpPost.addHeader("Accept-Language", "zh-cn,zh;q=0.5");
        reultHttpPost.addHeader("Connection", "keep-alive");
        reultHttpPost.addHeader("Host", new StringBuilder(String.valueOf(ip)).append(":").append(
                port).toString());
        reultHttpPost.addHeader("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:10.0.2) Gecko/20100101 Firefox/10.0.2");
        reultHttpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");

        if (!jsessionId.equals("")) {
            reultHttpPost.addHeader("Cookie", "JSESSIONID=" + jsessionId + ";fileKey=" + fileKey);
        }

        return reultHttpPost;
    }

    /**
     * Splits the header value on ';' and then each part on '='. It returns the trimmed value of
     * the first part whose trimmed name matches. For example, "JSESSIONID=ab12; Path=/" gives
     * "ab12". Returns null when no part matches.
     */
    private String parseHeader(String headerValue, String paramName) {
        String[] arrParams = StringUtil.split(headerValue, ";");
        for (int i = 0; i < arrParams.length; i++) {
            String[] arrNameValue = StringUtil.split(arrParams[i], "=");
            if (arrNameValue[0].trim().equals(paramName)) {
                return arrNameValue[1].trim();
            }
        }

        return null;
    }
}
