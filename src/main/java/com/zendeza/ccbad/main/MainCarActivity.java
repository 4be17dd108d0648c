/*
 * Shows a fixed list of car status rows on a panel that slides left on opening, over a cover image
 * showing MainActivity's bitmap. onCreate builds both animations, then the views, then plays the
 * opening slide. When that slide ends, the panel is re-laid out at its shifted position. Back, a
 * rightward fling on the root layout or a tap on the cover plays the reverse slide, and its end
 * finishes the activity with no system transition. Panel width and slide distance come from
 * MainActivity's static window width, read when the activity is created.
 */
package com.zendeza.ccbad.main;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainCarActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {
	private Context mContext = this;
	private GestureDetector gestureDetector;
	private AbsoluteLayout alMainCar;
	private ListView lvCarState;

	/**
	 * Parallel to strName by index; getData pairs the two arrays into list rows.
	 */
	private String[] strName = { "连接状态：", "车载电脑状态：", "脱机缓存：", "发动机系统：",
			"燃油系统：", "传动系统：", "信号质量：", "传输速度：", "SSID:", "持续时间：" };
	private String[] strState = { "已连接到掌车宝", "正常", "正常", "正常", "正常", "故障",
			"", "2.0MBPS", "掌车宝1", "21：11：11" };
	/**
	 * Drawable ids placed under "IvState" only in the rows for indices 5 and 6.
	 */
	private int[] ivState = { R.drawable.main_car_bug, R.drawable.main_car_sign };


	ImageView slidedout_cover;
	RelativeLayout lnlyShadow;
	TranslateAnimation mStartAnimation, mStopAnimation;
	int translate_distance;
	private int shadowLeftPx = 0;
	/**
	 * Converted to pixels in initAnim and subtracted from the window width to get the slide
	 * distance.
	 */
	private static final int shadowLeftDip = 46;

	int durationMillis = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_car_activity);

		initAnim();
		initView();
		
		// Needs lnlyShadow from initView and mStartAnimation from initAnim, so it must follow
		// both.
		lnlyShadow.startAnimation(mStartAnimation);
	}

	private void initView() {
		alMainCar = (AbsoluteLayout) findViewById(R.id.alMainCar);
		slidedout_cover = (ImageView) findViewById(R.id.slidedout_cover);
		lnlyShadow = (RelativeLayout) findViewById(R.id.lnlyShadow);
		lvCarState = (ListView) findViewById(R.id.lvCarState);
		
		gestureDetector = new GestureDetector(this);
		alMainCar.setOnTouchListener(this);
		
		// The panel is 18 px wider than the window, fills the height (-1) and starts at x = 0, y =
		// 0.
		AbsoluteLayout.LayoutParams mAbsoluteParams = new AbsoluteLayout.LayoutParams(
				MainActivity.window_width_HardWare
						+ 18, -1, 0, 0);
		lnlyShadow.setLayoutParams(mAbsoluteParams);
		
		slidedout_cover.setImageBitmap(MainActivity.bitmapHardWare);
		slidedout_cover.setOnClickListener(this);

		
		// SimpleAdapter binds each row map's "Name", "IvState" and "State" values to the matching
		// view ids, in order.
		SimpleAdapter adapter = new SimpleAdapter(mContext, getData(),
				R.layout.main_car_activity_item, new String[] { "Name",
						"IvState", "State" }, new int[] { R.id.tvName,
						R.id.ivState, R.id.tvState });
		lvCarState.setAdapter(adapter);
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Name", strName[0]);
		map.put("State", strState[0]);
		list.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("Name", strName[1]);
		map1.put("State", strState[1]);
		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("Name", strName[2]);
		map2.put("State", strState[3]);
		list.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("Name", strName[3]);
		map3.put("State", strState[3]);
		list.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("Name", strName[4]);
		map4.put("State", strState[4]);
		list.add(map4);

		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("Name", strName[5]);
		map5.put("IvState", ivState[0]);
		map5.put("State", strState[5]);
		list.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("Name", strName[6]);
		map6.put("IvState", ivState[1]);
		map6.put("State", strState[6]);
		list.add(map6);

		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("Name", strName[7]);
		map7.put("State", strState[7]);
		list.add(map7);

		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("Name", strName[8]);
		map8.put("State", strState[8]);
		list.add(map8);

		Map<String, Object> map9 = new HashMap<String, Object>();
		map9.put("Name", strName[9]);
		map9.put("State", strState[9]);
		list.add(map9);

		return list;
	}
	
	public void initAnim(){
		shadowLeftPx = GeneralUtil.dip2px(this, shadowLeftDip);
		// Example: a width of 720 px and 92 px from dip2px give a 628 px slide, so the panel ends
		// at x = -628 with its right 110 px (92 + 18) still on screen.
		translate_distance = MainActivity.window_width_HardWare - shadowLeftPx;
		mStartAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, -translate_distance, Animation.ABSOLUTE,
				0f, Animation.ABSOLUTE, 0f);
		mStopAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, translate_distance, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f);
		mStartAnimation.setDuration(durationMillis);
		// Fill-after only keeps the drawn offset; the listener below also moves the real layout.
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
				// Clears the held transform before re-laying out at x = -translate_distance.
				// Keeping it would shift the panel twice.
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
				// Zero animation ids suppress the default exit transition, since the slide has
				// already played.
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the root layout feed the gesture detector, which calls back into the gesture
		// methods below.
		return gestureDetector.onTouchEvent(event);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back is taken over only while the cover's right edge lies past x = 0; otherwise
			// default handling runs. Repeats of a held key also go straight to the default
			// handling.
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
		// A rightward fling faster than 20 px per second starts the closing slide.
		if (velocityX > 20) {
			lnlyShadow.startAnimation(mStopAnimation);
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its down event; without it the detector would not
		// go on to report the fling.
		return true;
	}

	@Override
	public void onClick(View v) {
		if(v == slidedout_cover){
			lnlyShadow.startAnimation(mStopAnimation);
		}
	}
}
