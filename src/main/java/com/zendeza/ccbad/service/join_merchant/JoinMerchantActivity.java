/*
 * Shows a merchant sign-up web page in a WebView and reloads it with the user's location as query
 * parameters. onCreate loads the page once from the last location cached by LocationHelper.
 * onResume then registers a listener and starts location updates; each update reloads the page and
 * stops the helper. A progress dialog opened in initView follows the page's load progress through
 * the inner WebChromeClient and closes at 100 percent. The Back key and the top-left button step
 * back through WebView history before falling back to the base behaviour.
 */
package com.zendeza.ccbad.service.join_merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ad.UmengShrare;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.LocationHelper;

public class JoinMerchantActivity extends BaseGenActivity implements View.OnClickListener {

	public static final String DEFAULT_URL = "http://merchant.example/merinfo/merInfo";

	private MyProgressDialog progressDialog;
	private WebView webview;
	private UmengShrare umengShrare;
	private String skipUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and initView below depends on the
		// webview from this layout.
		super.setContentView(R.layout.activity_join_merchant);
		super.onCreate(savedInstanceState);
		initView();
		// The cached location lets the page load at once; a null location falls back to the plain
		// URL in initData.
		BDLocation last = LocationHelper.getInstance().getLastLocationInfo();
		initData(last);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A listener is registered on every resume. Because it stops the helper after the first
		// update, each resume gives at most one location reload.
		LocationHelper.getInstance().setLocationChangeListener(new LocationHelper.OnLocationChangeListener() {

			@Override
			public void onLocationChange(BDLocation location) {
				initData(location);
				LocationHelper.getInstance().stop();
			}
		});
		LocationHelper.getInstance().start();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		progressDialog = new MyProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.show();

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
		// The cache mode is chosen once, from the network state at creation time.
		configCacheMode();
		
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
				return false;
			}
		});

		setLineVisibility(View.INVISIBLE);
		setMiddleTitle("加盟商家");
	}

	private void initData(BDLocation location) {
		// Province and city must both be non-empty. District is appended as it is. With province
		// P, city C and district D the URL becomes DEFAULT_URL?t=<millis>&p=P&c=C&d=D&v=1, where
		// the timestamp makes each URL distinct. Otherwise the URL is only DEFAULT_URL?v=1.
		if (location != null && !TextUtils.isEmpty(location.getProvince()) && !TextUtils.isEmpty(location.getCity())) {
			skipUrl = DEFAULT_URL + "?t=" + System.currentTimeMillis() + "&p=" + location.getProvince() + "&c=" + location.getCity() + "&d=" + location.getDistrict() + "&v=1";
		} else {
			skipUrl = DEFAULT_URL + "?v=1";
		}
		webview.loadUrl(skipUrl + "");
	}

	private void configCacheMode() {
		// When online, the normal cache rules apply. When offline, cached content is used even if
		// stale, and the network is tried only when nothing is cached.
		if (GeneralUtil.isNetworkAvailable()) {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results go to the social-share SSO handler that matches the request code; a
		// result with no matching handler is ignored.
		UMSsoHandler ssoHandler = umengShrare.getmController().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back returns to the previous web page while history exists, and returning true marks the
		// key as consumed. Only with no history does the key reach the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onTopLeftClick() {
		if (webview != null && webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
		} else {
			super.onTopLeftClick();
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.close();
		}
		// Location updates are stopped here as well, in case no update arrived after the last
		// onResume.
		LocationHelper.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public void onSildingFinish() {
		finish();
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the dialog closes. Below 100 the message shows the percentage, so 45 gives
			// the loading text followed by 45%.
			if (newProgress == 100) {
				progressDialog.close();
			} else {
				progressDialog.setMessage("正在加载..." + newProgress + "%");
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
