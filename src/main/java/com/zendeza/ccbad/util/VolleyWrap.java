/*
 * Builds one Volley request queue with a 50 MB disk cache and an ImageLoader over that queue,
 * backed by BitmapCache, with both sending through CustomHurlStack. When a cookie is given, every
 * connection that stack opens carries it along with fixed Accept and User-Agent headers; without a
 * cookie, connections are left as HurlStack makes them. release() drops the references, after
 * which both getters return null.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zendeza.ccbad.cache.BitmapCache;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本类是Volley的封装工具类
 * 
 */
public class VolleyWrap {
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private CustomHurlStack hurlStack = new CustomHurlStack();
	
	public VolleyWrap(Context context, File cacheDir) {
		this(context,cacheDir,null);
	}
	
	public VolleyWrap(Context context, File cacheDir,final String cookie) {
		// The cookie is set before the queue exists, and createConnection reads the field for each
		// request, so every request carries it, image requests included.
		if (cookie!=null) hurlStack.setCookie(cookie);
		// 设置Volley的缓存机制
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Volley 1.0.19 takes no cache directory: both branches cache under the app's cache
			// directory, 50 * 1024 * 1024 = 52,428,800 bytes.
			mRequestQueue = Volley.newRequestQueue(context, hurlStack,
					50 * 1024 * 1024);
		} else {
			mRequestQueue = Volley.newRequestQueue(context, hurlStack,
					50 * 1024 * 1024);
		}
		// The ImageLoader shares the same queue, so image fetches also go through the cookie stack
		// and the same disk cache.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}
	
	public void release() {
		mImageLoader = null;
		mRequestQueue = null;
		hurlStack = null;
	}
	
	class CustomHurlStack extends HurlStack {
		private String cookie;
		
		@Override
		protected HttpURLConnection createConnection(URL url) throws IOException {
	        HttpURLConnection connection = super.createConnection(url);
	        if (cookie!=null) {
	            connection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	            connection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64; rv:10.0.2) Gecko/20100101 Firefox/28.0");
	            connection.addRequestProperty("Cookie", cookie);
	        }
	        return connection;
	    }
		
		public void setCookie(String cookie) {
			this.cookie = cookie;
		}
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}
	
	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}
}
