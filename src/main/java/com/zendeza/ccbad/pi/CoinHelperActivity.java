/*
 * A help screen that shows a fixed web page in a WebView under a set middle title, with the base
 * class's line hidden.
 */
package com.zendeza.ccbad.pi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

/**
 * 如何获取掌车币
 */
public class CoinHelperActivity extends BaseGenActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base setup sees it.
		setContentView(R.layout.activity_coin_helper);
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.wvHelp);
		webView.loadUrl("http://gateway.example:80/intr/getCoin.html");
		setMiddleTitle("如何获得掌车币？");
		setLineVisibility(View.GONE);
	}

}
