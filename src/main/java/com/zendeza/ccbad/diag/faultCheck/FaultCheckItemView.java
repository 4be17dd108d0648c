/*
 * One scan row: a group title, a load bar, a finish badge and a hidden list of fault codes. The
 * activity sets the row's data and load time and starts it. When the load bar reports loadFinish,
 * the finish layout fades and slides in over 250 ms, and the end of that animation calls the row's
 * listener, which moves the scan to the next row. setData fills the fault list and marks the row,
 * resetView returns every part to the no-fault state, and once the whole scan is done a click
 * toggles a faulted row's code list.
 */
package com.zendeza.ccbad.diag.faultCheck;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.FaultCheckItem;

public class FaultCheckItemView extends LinearLayout implements LoadFinishListener, Animation.AnimationListener, View.OnClickListener {

	public Context mcContext;

	public LoadFinishListener mLoadFinishListener;

	public FaultCheckLoadView mCheckLoadView;

	public LinearLayout mLayoutContent;

	public LinearLayout mLayoutFault;

	public RelativeLayout mLayoutFinish;

	public ImageView mImageState;

	public ImageView mImageDown;

	public TextView mFaultTitle;

	/**
	 * Load bar time in ms; the activity replaces it through setLoadDurationTime before each run.
	 */
	public int mLoadDurationTime = 500;

	/**
	 * Length of the finish animation, also subtracted from the row's time so load plus finish fit
	 * the row's slot.
	 */
	public static final int FINISH_LAYOUT_TIME = 250;

	// 是否有故障
	public boolean mIsHasFault = false;

	public FaultCheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fault_check_item_view, this);
		initView();
		// The whole row is clickable, so tapping anywhere on it toggles the code list.
		setOnClickListener(this);
	}

	public void initView() {
		mCheckLoadView = (FaultCheckLoadView) findViewById(R.id.check_load);
		// The row receives the load bar's end first and forwards its own end to
		// mLoadFinishListener later.
		mCheckLoadView.setLoadFinishListener(this);

		mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);

		mLayoutFault = (LinearLayout) findViewById(R.id.layout_fault);

		mLayoutFinish = (RelativeLayout) findViewById(R.id.layout_finish);

		mImageState = (ImageView) findViewById(R.id.image_state);

		mImageDown = (ImageView) findViewById(R.id.image_down);

		mFaultTitle = (TextView) findViewById(R.id.fault_title);
	}

	public void setLoadFinishListener(LoadFinishListener listener) {
		// Null is ignored, so an existing listener is kept.
		if (listener != null) {
			mLoadFinishListener = listener;
		}
	}

	// 加载动画时间，扣除完成布局动画的时间
	public void setLoadDurationTime(int durationTime) {
		// 950 passed in gives 700 ms of load; inputs under 250 give a negative time.
		this.mLoadDurationTime = durationTime - FINISH_LAYOUT_TIME;
	}

	/**
	 * 检查加载动画
	 */
	public void startCheckLoadAnimation() {
		mCheckLoadView.startAddAmination(mLoadDurationTime);
	}

	public void loadFinish() {
		mLayoutFinish.setVisibility(VISIBLE);
		startFinishLayoutAnimation();
	}

	// 重置view
	public synchronized void resetView() {
		// Clears the fault flag and restores default visuals; emptying mLayoutFault keeps a new
		// setData from adding to the previous scan's codes.
		mIsHasFault = false;
		mLayoutContent.setBackgroundResource(R.drawable.fault_check_item_bg);
		mLayoutFinish.setVisibility(GONE);

		mFaultTitle.setTextColor(Color.parseColor("#8a8a8a"));

		mLayoutFault.setVisibility(GONE);

		mImageDown.setImageResource(R.drawable.fault_check_down);

		mLayoutFault.removeAllViews();

		mImageDown.setVisibility(GONE);

		mImageState.setImageResource(R.drawable.fault_check_ok);

		mCheckLoadView.resetView();

	}

	// 设置数据
	public synchronized void setData(FaultCheckItem checkItem) {
		// Codes are added while mLayoutFault is hidden; they show only through onClick.
		if (checkItem.info.size() > 0) {
			mIsHasFault = true;
			mCheckLoadView.setHasFault(true);
			mImageState.setImageResource(R.drawable.fault_check_has_fault);
			mImageDown.setVisibility(VISIBLE);
			for (int i = 0; i < checkItem.info.size(); i++) {
				FaultCheckCodeItemView codeItemView = new FaultCheckCodeItemView(mcContext);
				codeItemView.setCodeNumber(checkItem.info.get(i));
				mLayoutFault.addView(codeItemView);
			}
			return;
		}
		// An empty list also clears a fault flag left from an earlier call.
		mIsHasFault = false;
		mCheckLoadView.setHasFault(false);
	}

	// 完成布局的渐显下移动画
	public void startFinishLayoutAnimation() {
		Animation animationAlpha = new AlphaAnimation(0, 1);
		animationAlpha.setDuration(FINISH_LAYOUT_TIME);

		Animation animationTranslate = new TranslateAnimation(0, 0, -10, 0);
		animationTranslate.setDuration(FINISH_LAYOUT_TIME);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animationAlpha);
		animationSet.addAnimation(animationTranslate);
		// With fill-after off, the layout keeps the VISIBLE end state set in loadFinish once the
		// animation ends.
		animationSet.setFillAfter(false);
		animationSet.setAnimationListener(this);
		mLayoutFinish.startAnimation(animationSet);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Called before the title and background change, so the next row starts first and this row
		// restyles in the same call.
		mLoadFinishListener.loadFinish();

		mFaultTitle.setTextColor(Color.parseColor("#5a5a5a"));

		if (mIsHasFault) {
			// Only faulted rows switch background; resetView restores the default.
			mLayoutContent.setBackgroundResource(R.drawable.fault_check_item_has_fault_bg);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (mFaultTitle != null) {
			mFaultTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until the scan has ended and on rows without codes; each accepted
		// click flips the list's visibility and the arrow image.
		if (mIsHasFault && FaultCheckActivity.mIsFinishAllAnimation) {
			if (mLayoutFault.getVisibility() == View.GONE) {
				mLayoutFault.setVisibility(View.VISIBLE);
				mImageDown.setImageResource(R.drawable.fault_check_up);
			}
			else {
				mLayoutFault.setVisibility(View.GONE);
				mImageDown.setImageResource(R.drawable.fault_check_down);
			}
		}
	}

}
