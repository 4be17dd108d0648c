/*
 * Common base for screens with a title bar and a bottom tab bar. onCreate first lets
 * onInitContentView set the layout, then looks up the shared header and tab views by id and routes
 * their clicks to onClick. Each lookup tolerates a missing view, so a layout may omit any of these
 * parts. onClick sends the back button, like the swipe-to-finish gesture, to onTopLeftClick, the
 * right-side controls to onTopRightClick, and each tab to gotoHome with a tab action; onResume
 * shows the settings dot when the stored settings_note preference is non-empty.
 */
package com.zendeza.ccbad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.util.DrawableUtil;
import com.zendeza.ccbad.util.GeneralUtil;

import java.io.IOException;

public abstract class BaseGenFragmentActivity extends FragmentActivity implements View.OnClickListener,SlidingFinishLayout.OnSildingFinishListener {
	protected RelativeLayout lnlyAdd;
	protected LinearLayout lnlyBack;
	protected TextView tvTitle;
	/**
	 * Set to this activity in onCreate before onInitContentView runs, for helpers that need a
	 * Context.
	 */
	protected Context context;
	protected RelativeLayout layoutDetection;
	protected RelativeLayout layoutServices;
	protected RelativeLayout layoutOwnerPay;
	protected RelativeLayout layoutAbout;
	protected SlidingFinishLayout slidingFinishLayout;		//滑动返回
	/** 有新消息点 */
	protected ImageView ivSettingsNote;
	/** 服务订单数目点 */
	protected ImageView ivServiceDot;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// Must set the content view before the lookups below; a subclass that sets it later leaves
		// every header and tab field null.
		onInitContentView();

		// The swipe layout is optional; when present, a completed swipe calls onSildingFinish.
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		if(slidingFinishLayout != null){
			slidingFinishLayout.setOnSildingFinishListener(this);
		}
		lnlyBack = (LinearLayout) findViewById(R.id.lnlyBack);
		registerOnClickListener(lnlyBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lnlyAdd = (RelativeLayout) findViewById(R.id.lnlyAdd);
		if(lnlyAdd != null){
			registerOnClickListener(lnlyAdd);
		}
		
		layoutDetection = (RelativeLayout) findViewById(R.id.layoutDetection);
		registerOnClickListener(layoutDetection);
		layoutServices = (RelativeLayout) findViewById(R.id.layoutServices);
		registerOnClickListener(layoutServices);
		layoutOwnerPay = (RelativeLayout) findViewById(R.id.layoutOwnerPay);
		registerOnClickListener(layoutOwnerPay);
		layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
		registerOnClickListener(layoutAbout);

		ivSettingsNote = (ImageView) findViewById(R.id.iv_setting_dot);
		ivServiceDot = (ImageView) findViewById(R.id.iv_service_dot);
	}
	
	protected void onInitContentView(){
		
	}
	
	protected final void registerOnClickListener(View v){
		if (v != null) {
			v.setOnClickListener(this);
		}
	}
	
	/**
	 * Loads the drawable through DrawableUtil with the isTransparent flag and sets it as
	 * background; a null result leaves the background unchanged and an IOException is only logged.
	 */
	protected final void setViewBgWithBitmapDrawable(View v,int drawbleId,boolean isTransparent){
		if (v != null) {
			BitmapDrawable bitmapDrawable;
			try {
				bitmapDrawable = DrawableUtil.createBitmapDrawable(context, drawbleId,isTransparent);
				if(bitmapDrawable != null){
					v.setBackgroundDrawable(bitmapDrawable);
				}
			} catch (IOException e) {
				Log.e("error", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Resolves the view in this activity's layout first; an id not found does nothing.
	 */
	protected final void setViewBgWithBitmapDrawable(int viewId,int drawbleId,boolean isTransparent){
		View v = findViewById(viewId);
		if(v != null){
			setViewBgWithBitmapDrawable(v, drawbleId,isTransparent);
		}
	}
	
	@Deprecated
	protected final void setLineInvisible() {
		View view = findViewById(R.id.iv_line);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * visibility takes View.VISIBLE, INVISIBLE or GONE and applies to iv_line when the layout has
	 * it.
	 */
	protected final void setLineVisibility(int visibility) {
		View view = findViewById(R.id.iv_line);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	protected final void setRightText(String text) {
		TextView tvAdd = (TextView) findViewById(R.id.tvAdd);
		if (tvAdd != null) {
			tvAdd.setText(text);
		}
	}

	/**
	 * Showing the button and wiring it to this activity makes a click reach onTopRightClick, the
	 * same as lnlyAdd.
	 */
	protected final void setRightImageSrc(int resId) {
		ImageButton ivRight = (ImageButton) findViewById(R.id.ivRight);
		if (ivRight != null) {
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setImageResource(resId);
			ivRight.setOnClickListener(this);
		}
	}

	protected final void setMiddleTitle(CharSequence title) {
		if(tvTitle != null){
			tvTitle.setText(title);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ivSettingsNote != null){
			// Read again on every resume, so a note stored on another screen shows the dot when
			// returning here.
			SharedPreferencesUtil prefs = new SharedPreferencesUtil(this);
			String note = prefs.getString("settings_note", "");
			ivSettingsNote.setVisibility(TextUtils.isEmpty(note) ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ids not listed do nothing; a subclass overriding onClick should call super to keep
		// header and tab handling.
		switch (v.getId()) {
		case R.id.lnlyBack:
			onTopLeftClick();
			break;
		case R.id.lnlyAdd:
		case R.id.ivRight:
			onTopRightClick();
			break;
		case R.id.layoutOwnerPay:
			gotoHome("OwnerPay");
			break;
		case R.id.layoutDetection:
			gotoHome("Detection");
			break;
		case R.id.layoutServices:
			gotoHome("Services");
			break;
		case R.id.layoutAbout:
			gotoHome("TrafficTools");
			break;
		}
	}

	/**
	 * Opens the main screen on the given tab, then finishes this one so it leaves the back stack.
	 */
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(this, showAction);
		finish();
	}

	@Override
	public void onSildingFinish() {
		onTopLeftClick();
	}

	/**
	 * Default for both the back button and the swipe gesture; override to intercept them.
	 */
	protected void onTopLeftClick() {
		finish();
	}
	
	protected void onTopRightClick() {}
	
	/**
	 * Null or empty messages are skipped; the toast uses the application context.
	 */
	protected final void showToast(String msg){
		if(!TextUtils.isEmpty(msg)){
			Toast.makeText(getApplicationContext(), msg+"", Toast.LENGTH_SHORT).show();
		}
	}
	
}
