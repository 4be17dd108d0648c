/*
 * Hosts a panel that slides left on opening, over a cover image showing MainActivity's bitmap, and
 * is then re-laid out at its shifted position. Back, a rightward fling on the root layout or a tap
 * on the cover plays the reverse slide and finishes the activity with no system transition. Sizes
 * come from MainActivity's static window width, as in MainCarActivity.
 */
package com.zendeza.ccbad.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

public class MainOBDActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private GestureDetector gestureDetector;
	private AbsoluteLayout alMainOBD;
	ImageView slidedout_cover;
	RelativeLayout lnlyShadow;
	
	TranslateAnimation mStartAnimation, mStopAnimation;
	int translate_distance;
	private int shadowLeftPx = 0;
	private static final int shadowLeftDip = 46;
	/**
	 * Milliseconds used by both the opening and the closing slide.
	 */
	int durationMillis = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_obd_activity);

		initAnim();
		initView();
		
		// Must follow initAnim and initView, which create the animation and find the panel.
		lnlyShadow.startAnimation(mStartAnimation);
	}

	private void initView() {
		alMainOBD = (AbsoluteLayout) findViewById(R.id.alMainOBD);
		slidedout_cover = (ImageView) findViewById(R.id.slidedout_cover);
		lnlyShadow = (RelativeLayout) findViewById(R.id.lnlyShadow);
		
		// The panel is 18 px wider than the window, takes the full height (-1) and is placed at
		// the origin.
		AbsoluteLayout.LayoutParams mAbsoluteParams = new AbsoluteLayout.LayoutParams(
				MainActivity.window_width_HardWare
						+ 18, -1, 0, 0);
		lnlyShadow.setLayoutParams(mAbsoluteParams);
		
		gestureDetector = new GestureDetector(this);
		alMainOBD.setOnTouchListener(this);
		
		slidedout_cover.setImageBitmap(MainActivity.bitmapHardWare);
		slidedout_cover.setOnClickListener(this);
	}
	
	public void initAnim(){
		shadowLeftPx = GeneralUtil.dip2px(this, shadowLeftDip);
		// Window width minus the 46 dip strip; e.g. 1080 px with 138 px from dip2px gives a 942 px
		// slide.
		translate_distance = MainActivity.window_width_HardWare - shadowLeftPx;
		mStartAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, -translate_distance, Animation.ABSOLUTE,
				0f, Animation.ABSOLUTE, 0f);
		mStopAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, translate_distance, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f);
		mStartAnimation.setDuration(durationMillis);
		mStartAnimation.setFillAfter(true);
		mStartAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Swaps the fill-after transform for a real layout at x = -translate_distance so
				// the panel is not offset twice.
				lnlyShadow.clearAnimation();
				AbsoluteLayout.LayoutParams mAbsoluteParams = new AbsoluteLayout.LayoutParams(
								MainActivity.window_width_HardWare
								+ 18, -1,
								-translate_distance, 0);
				lnlyShadow.setLayoutParams(mAbsoluteParams);
			}
		});
		mStopAnimation.setDuration(durationMillis);
		mStopAnimation.setFillAfter(true);
		mStopAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards root-layout touches to the detector, whose callbacks below handle them.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Intercepts back only while the cover's right edge is past x = 0. Returning true
			// consumes the press, so the activity is not finished at once.
			if(slidedout_cover.getRight() > 0){
				lnlyShadow.clearAnimation();
				lnlyShadow.startAnimation(mStopAnimation);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event lets the detector go on to report flings.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Rightward flings faster than 20 px per second start the closing slide.
		if (velocityX > 20) {
			lnlyShadow.startAnimation(mStopAnimation);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v == slidedout_cover){
			lnlyShadow.startAnimation(mStopAnimation);
		}
	}
}
