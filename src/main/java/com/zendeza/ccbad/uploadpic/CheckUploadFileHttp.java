/*
 * Asks the upload server, over one blocking GET, how far an upload has come, and returns the reply
 * body as a string. check keeps its connection in a field so that stopCheck, called from another
 * thread, can disconnect it and end a pending request; each check replaces that field.
 */
package com.zendeza.ccbad.uploadpic;

import com.zendeza.ccbad.api.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 手机查询上传进度：用上传时的progressId和cookie向上传服务器查询，
 * 返回服务器的JSON，如{"status":"200","re":{"progress":"35"}}（见UploadFile）。
 */
public class CheckUploadFileHttp {

	private static final int CONN_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 10000;

	private static final String URL = "http://%s:%s/uploadProgress?progressId=%s";

	private HttpURLConnection urlConnection;

	public String check(String pid, String cookie) throws Exception {
		// 与UploadFileHttp使用同一个上传服务器
		final String ip = "upload-server.example";
		final int port = 80;

		// The progress id goes into the query string unchanged, after the fixed host and port fill
		// the first two placeholders.
		urlConnection = (HttpURLConnection) new URL(String.format(URL, ip, port, pid)).openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setConnectTimeout(CONN_TIMEOUT);
		urlConnection.setReadTimeout(SO_TIMEOUT);
		urlConnection.setRequestProperty("Accept", "application/json,text/html;q=0.9,*/*;q=0.8");
		urlConnection.setRequestProperty("Host", ip);
		urlConnection.setRequestProperty("Cookie", cookie);

		// Lines are joined with no separators, so a multi-line reply comes back as one line; a
		// status of 400 or above makes getInputStream throw, and that exception reaches the
		// caller.
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
		StringBuilder result = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		reader.close();
		urlConnection.disconnect();
		return result.toString();
	}

	public void stopCheck() {
		try {
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		} catch (Exception e) {
			Log.e("error", "关闭http出错", e);
		}
	}
}
