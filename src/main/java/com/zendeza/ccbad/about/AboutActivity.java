/*
 * Shows the about screen. The content view is set before super.onCreate, and lnlyAdd from the base
 * class is used only after it; the version text comes from GeneralUtil.getAppVersion.
 */
package com.zendeza.ccbad.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

/**
 * 关于：应用图标、名称、当前版本号和简介（设置界面的“关于”一项打开）。
 */
public class AboutActivity extends BaseGenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		setMiddleTitle("关于");
		lnlyAdd.setVisibility(View.INVISIBLE);
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText("版本：" + GeneralUtil.getAppVersion(this));
	}
}
