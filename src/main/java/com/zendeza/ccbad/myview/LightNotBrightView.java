/*
 * Builds, in code, a centred vertical box with a fixed title and a message line below it. Callers
 * fill the message through setMsg; nothing is inflated from XML.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

/**
 * 首次连接时“硬件指示灯不亮”的提示框，显示给用户的下一步建议。
 */
public class LightNotBrightView extends LinearLayout {

	private final TextView tvMsg;

	public LightNotBrightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.light_not_bright_bg);
		// 15dp in pixels, used on all four sides; the message gets half of it as space above.
		int padding = (int) (15 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(R.string.light_not_bright_title);
		tvTitle.setTextColor(0xFF222222);
		// Sizes are in sp, the TextView default unit, so they follow the font scale.
		tvTitle.setTextSize(17);
		addView(tvTitle);

		tvMsg = new TextView(context);
		tvMsg.setTextColor(0xFF444444);
		tvMsg.setTextSize(15);
		tvMsg.setGravity(Gravity.CENTER);
		tvMsg.setPadding(0, padding / 2, 0, 0);
		addView(tvMsg);
	}

	/** 提示文字 */
	public void setMsg(String msg) {
		tvMsg.setText(msg);
	}
}
