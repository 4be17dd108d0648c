/*
 * Sizes a Volley network image so it fills the width it is given, with a height that keeps the
 * image's aspect ratio; FIT_XY then stretches the bitmap to exactly that box.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 详情页介绍图片：Volley 载入的图铺满可用宽度，高度按原图比例。
 */
public class MyNetworkImageView extends NetworkImageView {

	public MyNetworkImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The normal measure is used when there is no image yet, when its size is unknown, or when
		// the parent gives no width to fill.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		// For example, a 400 px content width for an 800x600 image gives 400 * 600 / 800 = 300 px.
		int height = contentWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}
}
