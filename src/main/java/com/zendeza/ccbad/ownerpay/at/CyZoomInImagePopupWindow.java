/*
 * Shows a drawable in a full-screen popup dimmed with translucent black and scales it from the
 * bounds of a small source ImageView to a centred box. The constructor builds the content once: a
 * root that dismisses the popup on any click, holding an ImageView of zero size. zoomIn sizes that
 * ImageView, shows the popup and starts the animation. destoryData dismisses the popup and drops
 * the drawable.
 */
package com.zendeza.ccbad.ownerpay.at;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * Full-screen popup that shows a picture enlarged, growing out of the small ImageView it belongs
 * to (e.g. the example or uploaded driving licence). A tap anywhere closes it.
 */
public class CyZoomInImagePopupWindow extends PopupWindow implements View.OnClickListener {

	private final Activity activity;
	private final ImageView ivZoom;

	public CyZoomInImagePopupWindow(Activity activity) {
		super(new FrameLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.activity = activity;
		FrameLayout root = (FrameLayout) getContentView();
		root.setBackgroundColor(0xCC000000);
		root.setOnClickListener(this);
		ivZoom = new ImageView(activity);
		ivZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// With zero size the image stays invisible until zoomIn gives it real dimensions.
		root.addView(ivZoom, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 放大显示图片
	 * @param from 被放大的小图,动画从它的位置开始
	 * @param drawable 要显示的图片
	 * @param widthRatio 显示区域宽的比例
	 * @param heightRatio 显示区域高的比例
	 */
	public void zoomIn(ImageView from, Drawable drawable, float widthRatio, float heightRatio) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// 按宽高比例尽量占满屏幕
		int width = dm.widthPixels;
		int height = (int) (width * heightRatio / widthRatio);
		// Example on a 1080x1920 screen with widthRatio 1 and heightRatio 2: the height would be
		// 2160, so it is capped at 1920 and the width becomes 960.
		if (height > dm.heightPixels) {
			height = dm.heightPixels;
			width = (int) (height * widthRatio / heightRatio);
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivZoom.getLayoutParams();
		lp.width = width;
		lp.height = height;
		ivZoom.setLayoutParams(lp);
		ivZoom.setImageDrawable(drawable);

		// The popup is shown first, so the animation starts on a view that is already attached.
		showAtLocation(from, Gravity.CENTER, 0, 0);

		// 从小图的位置和大小放大到居中的大图
		int[] loc = new int[2];
		from.getLocationOnScreen(loc);
		float fromScaleX = (float) from.getWidth() / width;
		float fromScaleY = (float) from.getHeight() / height;
		float left = (dm.widthPixels - width) / 2f;
		float top = (dm.heightPixels - height) / 2f;
		// Each pivot is chosen so that pivot * (1 - scale) equals the small image's offset inside
		// the box. Example: a 270 px source at x 540 and a 1080 px box at left 0 give a scale of
		// 0.25 and a pivot of 540 / 0.75 = 720. A scale of 1 or more uses pivot 0.
		float pivotX = fromScaleX < 1f ? (loc[0] - left) / (1f - fromScaleX) : 0f;
		float pivotY = fromScaleY < 1f ? (loc[1] - top) / (1f - fromScaleY) : 0f;
		ScaleAnimation anim = new ScaleAnimation(fromScaleX, 1f, fromScaleY, 1f, pivotX, pivotY);
		anim.setDuration(300);
		ivZoom.startAnimation(anim);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * 关闭并释放图片引用,在Activity销毁时调用
	 */
	public void destoryData() {
		if (isShowing()) {
			dismiss();
		}
		ivZoom.clearAnimation();
		ivZoom.setImageDrawable(null);
	}
}
