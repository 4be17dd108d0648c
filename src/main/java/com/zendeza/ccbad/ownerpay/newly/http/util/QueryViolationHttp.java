/*
 * Sends one HTTP request described by a RequestInfo and packs the reply into a ResultInfo.
 * sendRequest opens the connection, copies the request headers, writes a body for non-GET methods,
 * then reads the response and unzips gzip bodies. The body always comes back Base64-encoded,
 * either as raw bytes for images or as decoded text. Response headers have double quotes stripped
 * and, for non-UTF-8 charsets, named headers are URL-decoded. Step is copied from request to
 * result so a caller can match them up.
 */
package com.zendeza.ccbad.ownerpay.newly.http.util;

import android.text.TextUtils;
import android.util.Log;

import com.zendeza.ccbad.ownerpay.newly.model.RequestInfo;
import com.zendeza.ccbad.ownerpay.newly.model.ResultInfo;
import com.zendeza.ccbad.ownerpay.newly.util.Base64Util;
import com.zendeza.ccbad.ownerpay.newly.util.HttpHeadsUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class QueryViolationHttp {

	private static final String TAG = QueryViolationHttp.class
			.getSimpleName();
	private static final String JS_ENCODE = "UTF-8";

	/**
	 * Connect timeout of 10 s and read timeout of 45 s, given in milliseconds as HttpURLConnection
	 * expects.
	 */
	public static final int COON_TIME_OUT = 10 * 1000;
	public static final int READ_TIME_OUT = 45 * 1000;

	public ResultInfo sendRequest(RequestInfo info) throws IOException {
		ResultInfo result = null;

		// A null request or an empty Url skips all work and returns null rather than throwing.
		if (info != null && !TextUtils.isEmpty(info.Url)) {
			Log.e("wlf", TAG + "，=========="+"开始第："+info.Step+"步==========") ;
			Log.e("wlf", TAG + "，发送给对方服务器的Url：" + info.Url);
			HttpURLConnection urlConn = null;
			InputStream is = null;
			DataOutputStream dos = null;
			URL url = new URL(info.Url);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(COON_TIME_OUT);
			urlConn.setReadTimeout(READ_TIME_OUT);
			urlConn.setRequestMethod(info.Method);
			urlConn.setUseCaches(false);
			// Redirects are not followed, so a 3xx reply is returned to the caller as is, with its
			// headers.
			urlConn.setInstanceFollowRedirects(false);

			// Each non-empty value of a header is added separately, so a name with two values
			// produces two request properties.
			if (info.Headers != null) {
				Set<String> keys = info.Headers.keySet();
				for (String key : keys) {
					if (!TextUtils.isEmpty(key)) {
						List<String> values = info.Headers.get(key);
						for (String value : values) {
							if (!TextUtils.isEmpty(value)) {
								urlConn.addRequestProperty(key, value);
								Log.e("wlf", TAG + "，发送给地方服务器headers key:"
										+ key + ",value:" + value);
							}
						}
					}
				}
			}

			// A body is sent only for non-GET methods with ContentParams set; writeBytes keeps
			// just the low eight bits of each char.
			if (info.ContentParams != null
					&& !"GET".equalsIgnoreCase(info.Method)) {
				urlConn.setDoOutput(true);
				dos = new DataOutputStream(urlConn.getOutputStream());
				Log.e("wlf", TAG + "，发送给对方服务器的ContentParams："
						+ info.ContentParams);
				dos.writeBytes(info.ContentParams);
				dos.flush();
				dos.close();
			}

			// One retry: a first IOException from getInputStream is logged and the call is
			// repeated; a second failure is rethrown to the caller.
			try {
				is = urlConn.getInputStream();
			} catch (IOException e) {
				Log.e("wlf", TAG + "，获取对方服务器输入流失败，再试一次");
				try {
					is = urlConn.getInputStream();
				} catch (IOException e2) {
					e2.printStackTrace();
					throw e2;
				}
			}
			
			int responseCode = urlConn.getResponseCode();
			Log.e("wlf", TAG + "，对方服务器返回的HTTP响应码："+responseCode);
	        
			result = new ResultInfo();
			result.Code = responseCode+"";
			result.Headers = HttpHeadsUtil.getModifyMap(urlConn.getHeaderFields());
			
			// Content-Encoding decides decompression; only gzip is unwrapped, and any other
			// encoding is read raw.
			String encoding = urlConn.getContentEncoding();
			if ("gzip".equalsIgnoreCase(encoding)) {
				is = new GZIPInputStream(is);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			byte[] dataBuf = baos.toByteArray();
			is.close();
			baos.close();

			// Image bytes are Base64-encoded directly; this path is taken when Content-Type
			// contains image/ or when the request asks for an image response.
			String contenType = urlConn.getContentType();
			if ((!TextUtils.isEmpty(contenType) && contenType.contains("image/"))
					|| info.getResponseContentType() == RequestInfo.RESPONSE_CONTENT_TYPE_IMG){
				result.Data = Base64Util.encode(dataBuf);
				Log.e("wlf", TAG + "，resultInfo.Data（图片），imge:"
						+ result.Data);
			} else {
				// Text bytes are decoded with the request's charset Encode.
				result.Data = new String(new String(dataBuf, info.Encode)
						.getBytes(JS_ENCODE), JS_ENCODE);
				Log.e("wlf", TAG + "，resultInfo.Data（String）:"
						+ result.Data);
				// The text is then Base64-encoded using the platform default charset, which is
				// UTF-8 on Android, so Data is Base64 on both paths.
				result.Data = Base64Util
						.encode(result.Data.getBytes());
				Log.e("wlf", TAG + "，resultInfo.Data（text）:"
						+ result.Data);
			}
			
			if(result.Headers != null) {
				Map<String, ArrayList<String>> headers = result.Headers ;
				Log.e("wlf","headers:"+headers) ;
				Set<String> keys = headers.keySet() ;
				for(String key:keys) {
					if(!TextUtils.isEmpty(key)) {
						List<String> values = headers.get(key) ;
						Log.e("wlf","values:"+values) ;
						for(int i = 0;i<values.size();i++) {
							String value = values.get(i) ;
							if(!TextUtils.isEmpty(value)) {
								Log.e("wlf", "onReceiveHttpResponse,接收到对方服务器返回的头信息，key:"+key+",value:"+value);
								// Quotes are removed in place in the header list, e.g. "abc"
								// becomes abc, so the header lists must be mutable.
								if(value.contains("\"")) {
									String replacedValue = value.replaceAll("\"","") ;
									values.set(i, replacedValue) ;
								}
							}
						}
					}
				}
				result.Headers = headers ;
			}
			
			// This runs only when Encode isn't UTF-8: the values of each header named in
			// DecodeHeaders are URL-decoded with Encode, e.g. a%20b becomes a b.
			if(!JS_ENCODE.equalsIgnoreCase(info.Encode) && info.DecodeHeaders != null && result.Headers != null) {
				List<String> decodeHeaders = info.DecodeHeaders ;
				for(String decodeHeader:decodeHeaders) {
					if(!TextUtils.isEmpty(decodeHeader)) {
						ArrayList<String> ss = result.Headers.get(decodeHeader) ;
						if(ss != null) {
							for(int i = 0;i<ss.size();i++) {
								String s = ss.get(i) ;
								if(!TextUtils.isEmpty(s)) {
									String urlDecode = URLDecoder.decode(s,info.Encode) ;
									String s2 = new String(urlDecode.getBytes(JS_ENCODE),JS_ENCODE) ;
									ss.set(i, s2) ;
								}
							}
						}
					}
				}
			}
			
			result.Step = info.Step ;
			Log.e("wlf", TAG + "，==========第："+info.Step+"步结束==========") ;
		}

		return result;
	}

}
