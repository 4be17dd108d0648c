/*
 * Shows the membership level page in a WebView and keeps every link inside that view. Both the
 * top-left button and hardware Back step back through the page history before leaving.
 */
package com.zendeza.ccbad.pi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

/**
 * 会员等级说明
 *
 */
public class UserLevelHelperActivity extends BaseGenActivity {

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_level);
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.wvHelp);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});	
		webView.loadUrl("http://portal.example:80/intr/memberLevel.html");
		setMiddleTitle("会员等级");
		setLineVisibility(View.GONE);
	}
	
	@Override
	protected void onTopLeftClick() {
		// With no history left, the base class decides what the top-left button does.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onTopLeftClick();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while history remains; otherwise default handling closes the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

}
