/*
 * Shows a web page in a WebView with JavaScript enabled; both the title and the address come from
 * the starting intent's extras, and the base header's add area is hidden.
 */
package com.zendeza.ccbad.ad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

/**
 * 广告页：点击主界面轮播广告后打开，标题取广告标题（extra "title"），WebView 打开广告的跳转地址（extra
 * "skipUrl"），页内链接仍在本页打开。
 */
public class AdWebActivity extends BaseGenActivity {

	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ad_web);
		super.onCreate(savedInstanceState);
		setMiddleTitle(getIntent().getStringExtra("title"));
		lnlyAdd.setVisibility(View.INVISIBLE);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.loadUrl(getIntent().getStringExtra("skipUrl"));
	}
}
