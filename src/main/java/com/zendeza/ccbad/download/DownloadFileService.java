/*
 * Fetches a URL with a single HTTP GET, optionally sending a cookie, and returns the whole
 * response body as a byte array. It uses a 5 second connect timeout and a 15 second read timeout.
 * Any response other than 200 gives null, and connection or read errors reach the caller as
 * exceptions.
 */
package com.zendeza.ccbad.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileService {

  private static final String TAG = DownloadFileService.class.getSimpleName();

  private static final int CONN_TIMEOUT = 5000;
  private static final int SO_TIMEOUT = 15000;

  public byte[] download(DownloadFileType type, String strUrl) throws Exception {
    // A null cookie means no Cookie header is sent.
    return download(type, null, strUrl);
  }

  public byte[] download(DownloadFileType type, String fsCookie, String strUrl) throws Exception {
    byte[] data = null;
    URL url = new URL(strUrl);
    
    Log.d(TAG, "url="+strUrl);
    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
    urlConn.setConnectTimeout(CONN_TIMEOUT);
    urlConn.setReadTimeout(SO_TIMEOUT);    
    if(!TextUtils.isEmpty(fsCookie)) {
    	urlConn.setRequestProperty("Cookie", fsCookie);
    }
    String method = "GET";
    urlConn.setRequestMethod(method);
    urlConn.connect();
    if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
       Log.d(TAG, "HTTP_OK");
       InputStream inputStream = urlConn.getInputStream();     
       ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
       byte[] buffer = new byte[1024];  
       int len = -1;  
       // Copies the body in 1 KB chunks until end of stream, so the whole response is held in
       // memory.
       while ((len = inputStream.read(buffer)) != -1) {  
           outStream.write(buffer, 0, len);  
       }
       data = outStream.toByteArray();
       if(outStream != null) {
    	   outStream.close();
       }
       if(inputStream != null) {
    	   inputStream.close();
       }
    }
    return data;
  }

}
