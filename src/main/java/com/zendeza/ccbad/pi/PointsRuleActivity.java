/*
 * Shows the member points rules in a WebView under a fixed title. It loads one fixed remote HTML
 * page after the base onCreate has run with this layout.
 */
package com.zendeza.ccbad.pi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

public class PointsRuleActivity extends BaseGenActivity {
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_points_rule);
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.wvHelp);
		webView.loadUrl("http://portal.example:80/intr/memberRule.html");
		setMiddleTitle("会员积分规则");
		setLineVisibility(View.INVISIBLE);
	}

	
}
