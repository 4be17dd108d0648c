/*
 * Embeds a WebView that runs a query page fetched from a server and connects that page to native
 * HTTP and to a caller's listener. query validates its inputs and turns the vehicle data into
 * JSON. On a single-thread executor it checks that the page URL answers. It then loads the page on
 * the UI thread and, once loading finishes without error, calls the page's start function with the
 * JSON. The page calls back through the bridge methods: sendRequest runs HTTP on the executor and
 * returns each result through receiveResponse, while uploadTpResult, switchLoading and
 * completeState forward to the listener. onCompletionInMain reports a status on the main thread
 * and shuts the executor down; query and sendRequest create a new one when they need it.
 */
package com.zendeza.ccbad.ownerpay.newly.driver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zendeza.ccbad.ownerpay.newly.http.util.QueryViolationHttp;
import com.zendeza.ccbad.ownerpay.newly.model.RequestInfo;
import com.zendeza.ccbad.ownerpay.newly.model.ResultInfo;
import com.zendeza.ccbad.ownerpay.newly.model.VehicleInfo;
import com.zendeza.ccbad.util.GsonTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QueryViolation系列的JS驱动程序
 * 操作类自定义的WebView，只要利用addView 添加到现有的View中即可
 */

public class QueryViolationDriver extends FrameLayout {
	private static final String TAG = QueryViolationDriver.class.getSimpleName()+"_";
	//提供给JS交互的对象命名
	private static final String JAVA_OBJ_NAME = "NqtpJs";
	
	/**
	 * Created once in the constructor and never replaced; worker threads reach the UI thread by
	 * posting Runnables to it.
	 */
	private WebView webView;
	//请保持此变量为单线程池，防止出现多线程同时执行的情况
	private ExecutorService threadPool;
	/**
	 * Created lazily on the first sendRequest and reused for every later request.
	 */
	private QueryViolationHttp queryViolationHttp;
	/**
	 * Set by each successful query; the bridge methods read it at call time, so after a second
	 * query, calls from the page report the newer id.
	 */
	private String interfaceId;
	/**
	 * May be null; every use in this class checks for null first.
	 */
	private QueryViolationListener listener;
	
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public QueryViolationDriver(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		threadPool = Executors.newSingleThreadExecutor();
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, JAVA_OBJ_NAME);
		//设置WebView使用软件渲染
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		// LOAD_NO_CACHE makes every load fetch the page script from the server again.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public QueryViolationDriver(Context context) {
		// Chains to the three-argument constructor with null attributes and a default style of 0.
		this(context, null);
	}

	public QueryViolationDriver(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * 将字符串转义为可放入JS单引号字符串中的内容（同时避免javascript: URL的百分号解码）
	 */
	private static String escapeJsString(String s) {
		// The extra 16 characters of capacity leave room for escapes that make the output longer
		// than the input.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			// A '%' becomes \x25 so that loading a javascript: URL does not percent-decode it;
			// "50%" goes out as 50\x25, which JS reads back as 50%.
			case '%': sb.append("\\x25"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns true only when a GET to htmlFile answers with a status below 400. An empty or
	 * malformed URL, a connection failure or a read timeout all give false; exceptions are printed
	 * and never rethrown.
	 */
	private boolean checkHtml(String htmlFile, int checkTimeOut) {
		boolean isOk = false;
		HttpURLConnection urlc = null;
		try {
			if (TextUtils.isEmpty(htmlFile)) {
				return isOk;
			}
			URL url = new URL(htmlFile);
			urlc = (HttpURLConnection) url.openConnection();
			urlc.setReadTimeout(checkTimeOut);
			urlc.setRequestMethod("GET");
			urlc.setUseCaches(false);
			// Redirects are not followed, so a 3xx answer is judged on its own code and counts as
			// reachable.
			urlc.setInstanceFollowRedirects(false);
			int responseCode = urlc.getResponseCode();
			// getResponseCode gives -1 when the reply is not valid HTTP, so that case fails the
			// check.
			if (responseCode != -1 && responseCode < 400) {
				isOk = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		return isOk;
	}
	
	/**
	 * 查询入口方法
	 * @param interfaceId  接口Id
	 * @param htmlFile 查询主html在服务器端的url
	 * @param vehicleInfo 车辆信息
	 * @param params  查询参数
	 * @param listener 操作结果回调
	 */
	public void query(final String interfaceId, final String htmlFile, VehicleInfo vehicleInfo, String params, QueryViolationListener listener) {
		// The listener field is only stored after all checks pass, so these early errors go to
		// whatever listener an earlier query left, or to none. They also shut down the current
		// executor.
		if (vehicleInfo == null) {
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "车辆信息不完整", interfaceId);
			return;
		}
		if (TextUtils.isEmpty(htmlFile)) {
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "查询html文件不完整", interfaceId);
			return;
		}
		if (TextUtils.isEmpty(interfaceId)) {
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "查询接口不完整", interfaceId);
			return;
		}
		// Only the @Expose fields of StartJSInfo are serialized, under their camelCase names, so
		// the page receives lpNo, engineNo, frameNo, vehicleType and params.
		StartJSInfo startJSInfo = new StartJSInfo();
		startJSInfo.LpNo = vehicleInfo.LpNo;
		startJSInfo.EngineNo = vehicleInfo.EngineNo;
		startJSInfo.FrameNo = vehicleInfo.FrameNo;
		startJSInfo.VehicleType = vehicleInfo.VehicleType;
		startJSInfo.Params = params;
		final String objParams = GsonTool.toJsonOnlyExpose(startJSInfo);
		// An empty JSON string is reported as an internal error rather than a start error.
		if (TextUtils.isEmpty(objParams)) {
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_INTERNAL_ERROR, "处理发送数据出错", interfaceId);
			return;
		}
		this.interfaceId = interfaceId;
		this.listener = listener;
		// An earlier onCompletionInMain may have shut down and cleared the executor, so a fresh
		// single-thread pool is made here.
		if (threadPool == null) {
			threadPool = Executors.newSingleThreadExecutor();
		}
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The reachability check runs on the executor thread, not the UI thread, with
					// a read timeout of 45*1000 = 45000 ms.
					boolean isOk = checkHtml(htmlFile, 45*1000);
					Log.e("wlf", "query，检查htmlFile:"+htmlFile+"，isOk？:"+isOk);
					if (!isOk) {
						onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "查询html文件无法使用", interfaceId);
					} else {
						// The WebView must be driven from its own thread, so the page load is
						// posted to it.
						webView.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									// loadUrl only starts an asynchronous load, so the clients
									// installed right after it are already in place when the
									// page's callbacks arrive.
									webView.loadUrl(htmlFile);
									webView.setWebChromeClient(new WebChromeClient());
									webView.setWebViewClient(new WebViewClient() {
										
										// Belongs to this client instance. onReceivedError clears
										// it, so a later onPageFinished reports a failure instead
										// of calling start. While it stays true, every finished
										// page, including same-host navigations, calls start
										// again.
										private boolean isCanStart = true;
										
										@Override
										public boolean shouldOverrideUrlLoading(WebView view, String url) {
											// The page drives the native bridge, so it may not leave the query page's host.
											return !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(htmlFile).getHost());
										}
										
										@Override
										public void onPageFinished(WebView view, String url) {
											super.onPageFinished(view, url);
											if (isCanStart) {
												Log.e("wlf", "query，开始调用JS查询，参数:" + objParams);
												// The JSON is escaped and wrapped in single quotes,
												// so the page's start function receives it as one
												// string argument.
												webView.loadUrl("javascript:start('" + escapeJsString(objParams) + "')");
											} else {
												onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "查询html文件可能有问题", interfaceId);
											}
										}
										
										@Override
										public void onReceivedError(WebView view,
												int errorCode,
												String description, String failingUrl) {
											Log.e("wlf", "errorCode:"+errorCode+",description:"+description+",failingUrl:"+failingUrl);
											isCanStart = false;
											onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "查询html文件可能有问题，详细描述，description："+description, interfaceId);
											super.onReceivedError(view, errorCode, description,
													failingUrl);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("error", TAG+"开始执行JS查询出现错误,e:"+e.getMessage());
									onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "开始执行JS查询出现错误", interfaceId);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", TAG+"开始调用JS start方法出错,e:"+e.getMessage());
					onCompletionInMain(QueryViolationListener.STATUS_ERROR_START_QUERY, "开始调用JS start方法出错", interfaceId);
				}
			}
		});
	}
	
	/**
	 * Http回来后的异步执行，相当于自定义接调方法，只要准备好 ResultInfo
	 * @param resultInfo http返回的结果
	 */
	private void onReceiveHttpResponse(ResultInfo resultInfo) {
		// Runs on the executor thread that sendRequest used. It serializes the result with only
		// its exposed fields and hands it to the page's receiveResponse on the UI thread. A null
		// result or a null serialization is reported as STATUS_ERROR_HTTP_RESPONSE.
		Log.e("wlf", "onReceiveHttpResponse，Thread.currentThread()："+Thread.currentThread());
		final String reqObj;
		final ResultInfo resInfo;
		if (resultInfo == null) {
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_HTTP_RESPONSE, "处理Http返回的数据出错", interfaceId);
			return;
		} else {
			Log.e("wlf", "onReceiveHttpResponse,接收到对方服务器返回的数据：resultInfo.Data:"+resultInfo.Data);
			// Copied into final locals so the posted Runnable can capture them.
			resInfo = resultInfo;
			reqObj = GsonTool.toJsonOnlyExpose(resultInfo);
			if (reqObj == null) {
				onCompletionInMain(QueryViolationListener.STATUS_ERROR_HTTP_RESPONSE, "处理Http返回的数据出错", interfaceId);
				return;
			}
		}
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.e("wlf", "onReceiveHttpResponse，开始第："+resInfo.Step+"步回传给JS，reqObj:"+reqObj);
					// Same quoting rule as start: the page gets the result JSON as a single
					// string.
					webView.loadUrl("javascript:receiveResponse('" + escapeJsString(reqObj)+"')");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", TAG+"执行JS javascript:receiveResponse方法出错,e:"+e.getMessage());
					onCompletionInMain(QueryViolationListener.STATUS_ERROR_HTTP_RESPONSE, "执行JS javascript:receiveResponse方法出错", interfaceId);
				}
			}
		});
	}
	
	/**
	 * JS调用的发送请求方法，成功后再通过 receiveResponse 回传数据
	 * @param reqObj 发送请求的具体信息
	 */
	@JavascriptInterface
	public void sendRequest(final String reqObj) {
		// The page calls this on the bridge thread, not the UI thread. The single-thread executor
		// queues requests, so they run one at a time in the order the page sent them.
		Log.e("wlf", "sendRequest，reqObj："+reqObj+"，Thread.currentThread()："+Thread.currentThread());
		if (queryViolationHttp == null) {
			queryViolationHttp = new QueryViolationHttp();
		}
		if (threadPool == null) {
			threadPool = Executors.newSingleThreadExecutor();
		}
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				// The JSON is parsed on the worker thread, keeping that work off the bridge
				// thread.
				RequestInfo requestInfo = GsonTool.fromJsonOnlyExpose(reqObj, RequestInfo.class);
				try {
					Log.e("wlf", "sendRequest，开始第："+requestInfo.Step+"步请求,reqObj:"+reqObj);
					ResultInfo resultInfo = queryViolationHttp.sendRequest(requestInfo);
					Log.w("wlf", "第："+requestInfo.Step+"得到请求结果："+resultInfo);
					onReceiveHttpResponse(resultInfo);
				} catch (IOException e) {
					e.printStackTrace();
					if (requestInfo != null) {
						Log.e("error", TAG+"第："+requestInfo.Step+"步请求出现错误"+e.getMessage());
						Log.e("wlf", "第："+requestInfo.Step+"步请求出现错误"+e.getMessage());
					}
					int status = QueryViolationListener.STATUS_ERROR_HTTP_SEND_REQUEST;
					String msg = "发送Http请求出错";
					// SocketTimeoutException is a subclass of IOException; it maps to
					// STATUS_ERROR_NETWORK_TIME_OUT_ERROR (-5), and any other IOException maps to
					// -2.
					if (e instanceof SocketTimeoutException) {
						status = QueryViolationListener.STATUS_ERROR_NETWORK_TIME_OUT_ERROR;
						msg = "查询超时";
					}
					onCompletionInMain(status, msg, interfaceId);
				}
			}
		});
	}
	
	/**
	 * JS调用的上传查询到的结果集给我方服务器方法
	 * @param data 具体结果集
	 * @param currPgae 当前请求的页面数
	 * @param totalPage 总页面数
	 */
	@JavascriptInterface
	public void uploadTpResult(final String data, final String currPgae, final String totalPage) {
		// Passes the page's strings unchanged to the listener on the UI thread, together with the
		// current interfaceId. If the listener throws, that becomes a
		// STATUS_ERROR_HTTP_SEND_REQUEST completion.
		Log.e("wlf", "uploadTpResult，上传结果给我们的服务器，data:"+data+"，currPgae："+currPgae+"，totalPage:"+totalPage+"，Thread.currentThread()："+Thread.currentThread());
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (listener != null) {
						listener.uploadTpResult(data, currPgae, totalPage, interfaceId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error", TAG+"执行上传查询到的违章数据uploadTpResult出错,e:"+e.getMessage());
					onCompletionInMain(QueryViolationListener.STATUS_ERROR_HTTP_SEND_REQUEST, "执行上传查询到的违章数据uploadTpResult出错", interfaceId);
				}
			}
		});
	}

	/**
	 * JS回调的状态执行完成标志方法（单参数以废弃，将就使用，会出现信息不全的问题，请改2参数的方法）
	 * @param code 错误状态码
	 */
	@Deprecated
	@JavascriptInterface
	public void completeState(String code) {
		// The code must be a decimal integer: "3003" arrives as the captcha error, while "abc"
		// becomes STATUS_ERROR_INTERNAL_ERROR (-4) with an empty message.
		Log.e("wlf", "completeState，本次查询执行完成，状态码："+code+"，Thread.currentThread()："+Thread.currentThread());
		try {
			onCompletionInMain(Integer.parseInt(code), "", interfaceId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_INTERNAL_ERROR, "", interfaceId);
		}
	}
	
	/**
	 * JS回调的状态执行完成标志方法
	 * @param code 错误状态码
	 * @param msg 状态描述
	 */
	@JavascriptInterface
	public void completeState(String code, String msg) {
		// Same parsing as the one-argument form, but the page's message is kept, even when the
		// code fails to parse.
		Log.e("wlf", "completeState，本次查询执行完成，状态码："+code+"，Thread.currentThread()："+Thread.currentThread()+", msg:"+msg);
		try {
			onCompletionInMain(Integer.parseInt(code), msg, interfaceId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			onCompletionInMain(QueryViolationListener.STATUS_ERROR_INTERNAL_ERROR, msg, interfaceId);
		}
	}
	
	/**
	 * JS回调的打印日志的方法
	 * @param tag tag类型
	 * @param msg 日志内容
	 */
	@JavascriptInterface
	public void printLog(String tag, String msg) {
		Log.e("wlf", "printLog,tag:"+tag+",msg:"+msg+"，Thread.currentThread()："+Thread.currentThread());
		// Logs under the tag the page supplies, not under this class's TAG.
		Log.e(tag, msg);
	}
	
	/**
	 * JS回调的urlEncode的方法
	 * @param str url路径
	 * @param charset 字符集
	 */
	@JavascriptInterface
	public String urlEncode(String str, String charset) {
		// Returns null when str is null or the charset is unsupported. With "UTF-8", "a b" becomes
		// "a+b" because URLEncoder writes a space as '+'.
		Log.e("wlf", "urlEncode,str:"+str+",charset:"+charset+"，Thread.currentThread()："+Thread.currentThread());
		String urlStr = null;
		if (str != null) {
			try {
				urlStr = URLEncoder.encode(str, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return urlStr;
	}
	
	/**
	 * JS回调的是否logding的方法，供用户自定义是否展示logding框
	 * @param msg logding上的文案
	 * @param isShow 是否展示
	 */
	@JavascriptInterface
	public void switchLoading(String msg, String isShow) {
		// Only the string "1" means show; "0", "true" or any text that does not parse as a number
		// all hide the dialog. The listener is called directly on the bridge thread, not posted.
		int result = 0;
		try {
			result = Integer.parseInt(isShow);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		boolean needShow = result == 1;
		if (listener != null) {
			listener.onSwitchLoading(msg, needShow);
		}
	}
	
	/**
	 * 在主线程中执行execute为异步操作
	 * 最后销毁线程池
	 * @param status 错误状态码
	 * @param msg 提示信息
	 * @param interfaceId 请求接口的标志id
	 */
	private void onCompletionInMain(final int status, final String msg, final String interfaceId) {
		// On the main looper the listener is called at once; on any other thread the call is
		// posted to the WebView. In both cases the executor is then shut down and cleared: tasks
		// already queued still run, but new work needs the fresh pool that query or sendRequest
		// creates.
		Log.e("wlf", "onCompletionInMain status:"+status+",msg:"+msg);
		if (Looper.myLooper() == Looper.getMainLooper()) { //为主线程时直接执行
			if (listener != null) {
				listener.onCompletion(status, msg, interfaceId);
			}
		} else {
			webView.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (listener != null) {
							listener.onCompletion(status, msg, interfaceId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("error", TAG+"执行onCompletion方法出错,e:"+e.getMessage());
						// If the listener throws, the catch calls it once more with the same
						// values; a second exception is not caught here.
						if (listener != null) {
							listener.onCompletion(status, msg, interfaceId);
						}
					}
				}
			});
		}
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
	}
	
	/**
	 * Of these codes, only the negative ones are produced in this class. 0 and the 3001–3004 codes
	 * can reach the listener only when the page passes them through completeState.
	 */
	public interface QueryViolationListener {
		int STATUS_SUCCEED = 0;//查询成功
		int STATUS_ERROR_START_QUERY = -1; //开始查询的code错误
		int STATUS_ERROR_HTTP_SEND_REQUEST = -2; //发送Http请求返回的code错误
		int STATUS_ERROR_HTTP_RESPONSE = -3; //处理Http返回的信息出错
		int STATUS_ERROR_INTERNAL_ERROR = -4;//执行js内部可能出现的错误
		int STATUS_ERROR_NETWORK_ERROR = 3001; //网络不通畅
		int STATUS_ERROR_JS_INTERNAL_ERROR = 3002; //JS内部拿到的错误而外报告的错误
		int STATUS_ERROR_CAPTCHA_ERROR = 3003; //验证码错误
		int STATUS_ERROR_VEHICLE_INFORMATION_ERROR = 3004; //发动机号，车架号不对
		int STATUS_ERROR_NETWORK_TIME_OUT_ERROR = -5; //网络超时
		
		/**
		 * 执行完成的回调方法
		 * @param status 错误码
		 * @param msg 错误提示信息
		 * @param interfaceId 请求接口的标志id
		 */
		void onCompletion(int status, String msg, String interfaceId);
		
		/**
		 * JS异步回调，由用户自定义展示或隐藏不同loading信息
		 * @param msg 提示信息
		 * @param isShow 是否展示
		 */
		void onSwitchLoading(String msg, boolean isShow);
		
		/**
		 * 上传查询到的结果集的回调方法
		 * @param data 具体结果集
		 * @param currPgae 当前请求的页面数
		 * @param totalPage 总页面数
		 * @param interfaceId 网络请求接口的标志id
		 */
		void uploadTpResult(String data, String currPgae, String totalPage, String interfaceId);
	}
	
	private class StartJSInfo {
		@SerializedName("lpNo")
		@Expose
		public String LpNo;
		@SerializedName("engineNo")
		@Expose
		public String EngineNo;
		@SerializedName("frameNo")
		@Expose
		public String FrameNo;
		@SerializedName("vehicleType")
		@Expose
		public String VehicleType;
		@SerializedName("params")
		@Expose
		public String Params;
	}
}
