/*
 * Battery gauge built from the battery_view layout. It holds a text label, a bar image whose width
 * tracks the level, and an upside-down percentage view. setValue updates all three at once from
 * one integer level, and the two visibility methods choose which text form is shown.
 */
package com.zendeza.ccbad.diag.driveview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class BatteryView extends LinearLayout {

	/**
	 * Bar sizes in dp: the width runs from 0 to 25, and the height is fixed at 12.
	 */
	private static final int minValue	= 0;
	private static final int maxValue	= 25;
	private static final int mHight	= 12;
	
	/**显示电池值的的view*/
	private TextView tvBatteryText;
	
	/**显示电池值图片的view*/
	private ImageView ivBatteryValue;
	
	private BatteryOverTurnTextView tvOverBatteryText;
	
	private final Context mContext;
	
	public Paint				mPaint;

	public BatteryView(Context context) {
		super(context);
		this.mContext	= context;
		initView(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext	= context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view, so the findViewById lookups below only work after
		// this call.
		mInflater.inflate(R.layout.battery_view, this);
		tvBatteryText		= (TextView) findViewById(R.id.tvBatteryText);
		ivBatteryValue		= (ImageView) findViewById(R.id.ivBatteryValue);
		tvOverBatteryText	= (BatteryOverTurnTextView) findViewById(R.id.tvOverBatteryText);
	}
	
	public void setOverReturnTextViewVisibility(boolean visibility){
		if (visibility) {
			tvOverBatteryText.setVisibility(View.VISIBLE);

		} else {
			tvOverBatteryText.setVisibility(View.GONE);
		}
	}
	
	public void setTextViewVisibility(boolean visibility) {
		if (visibility) {
			tvBatteryText.setVisibility(View.VISIBLE);
		} else {
			tvBatteryText.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置电池显示的值
	 * @param value 电池表示的值
	 */
	public void setValue(int value) {

		ViewGroup.LayoutParams para;
		para = ivBatteryValue.getLayoutParams();
		para.height = dip2px(mHight);
		
		// Levels of 100 or more pin the bar at 25 dp, and levels of 0 or less shrink it to 0 dp.
		if (value >= 100) {
			para.width = dip2px(maxValue);
		} else if (value <= 0) {
			para.width = dip2px(minValue);
		} else {
			// Integer division maps a percentage to dp; for example, 57 gives 14 dp and 99 gives
			// 24 dp.
			int mValue = value/4;
			para.width = dip2px(mValue);
		}

		ivBatteryValue.setLayoutParams(para);
		// The label shows the raw level, not the clamped one, so 120 appears as "120%".
		tvBatteryText.setText(new StringBuilder(String.valueOf(value)).append("%").toString());
		
		tvOverBatteryText.updateView(value);
	}
	
    /**
     * 把dip转成px
     * 
     * @param dip dip
     * @return px
     */
    public int dip2px(float dip) {  
        // Display metrics are read only when the context is an Activity; otherwise the newly
        // constructed DisplayMetrics is used as it is.
        DisplayMetrics dm = new DisplayMetrics();  
        if(mContext instanceof Activity){  
        	 ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        }
        // 向上取整
        return (int) Math.ceil(dm.density * dip); 
    }  

}
