/*
 * Builds the indicator dots under an image slider. setCircleImageLayout must run first to create
 * one ImageView per image; getCircleImageLayout then hands out a dot and getLinearLayout wraps it
 * for the caller's container.
 */
package com.zendeza.ccbad.ad;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendeza.ccbad.R;

/**
 * 图片轮播（广告、商家图片）下方的导航圆点：setCircleImageLayout 按图片数建好圆点，第一个为选中样式；
 * getLinearLayout 把一个圆点包进给定大小的布局，供调用者加入圆点容器。
 */
public class SlideImageLayout {

	private final Activity activity;
	private ImageView[] circleImages;

	public SlideImageLayout(Activity activity) {
		this.activity = activity;
	}

	/** 建立 size 个导航圆点 */
	public void setCircleImageLayout(int size) {
		circleImages = new ImageView[size];
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(activity);
			// Only index 0 starts with the focused drawable, so the first image shows as selected;
			// moving the focus later is up to the caller.
			imageView.setBackgroundResource(i == 0 ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
			circleImages[i] = imageView;
		}
	}

	/** 第 index 个导航圆点 */
	public ImageView getCircleImageLayout(int index) {
		return circleImages[index];
	}

	/** 把圆点放进宽 width、高 height（像素）的布局，左右各留一点间隔 */
	public LinearLayout getLinearLayout(ImageView view, int width, int height) {
		LinearLayout linerLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.leftMargin = 5;
		params.rightMargin = 5;
		linerLayout.addView(view, params);
		return linerLayout;
	}
}
