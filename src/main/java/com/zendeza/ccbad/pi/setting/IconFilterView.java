/*
 * Draws a translucent dark mask over the view with a clear circle of the set radius at its centre,
 * ringed by a 2 px white stroke, marking the crop hole. The mask is painted as horizontal lines:
 * full-width rows above and below the circle, then, on each row the circle spans, the parts left
 * and right of its chord.
 */
package com.zendeza.ccbad.pi.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IconFilterView extends View {

	private float radius = 200.0f;

	Paint paint = new Paint();
	Paint mPaint = new Paint();

	public IconFilterView(Context context) {
		super(context);
	}

	public IconFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL); // 绘制蒙版背景
		mPaint.setColor(Color.parseColor("#cd000000"));
		mPaint.setAntiAlias(true);
		for (int i = 1; i <= this.getHeight() / 2 - radius; i++) {
			canvas.drawLine(this.getLeft(), i, this.getRight(), i, mPaint);
			canvas.drawLine(this.getLeft(), i + (this.getHeight() / 2 + radius),
					this.getRight(), i + (this.getHeight() / 2 + radius), mPaint);

		}
		// 绘制圆的阴影
		mPaint.setStyle(Paint.Style.STROKE);// 画线
		float startY = this.getHeight() / 2 - radius;
		for (int i = 1; i <= radius; i++) {
			float y = getY(i, radius);
			canvas.drawLine(this.getLeft(), startY + i, this.getWidth() / 2 - y, startY + i,
					mPaint);
			canvas.drawLine(this.getWidth() / 2 + y, startY + i, this.getRight(), startY + i,
					mPaint);
			// The lower half passes x from r+1 to 2r to getY, so the chords narrow again toward
			// the bottom.
			canvas.drawLine(this.getLeft(), i + (radius + startY), this.getWidth() / 2
					- getY(i + radius, radius), i + (radius + startY), mPaint);
			canvas.drawLine(this.getWidth() / 2 + getY(i + radius, radius), i
					+ (radius + startY), this.getRight(), i + (radius + startY), mPaint);

		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, radius, paint);

	}

	/**
	 * Gives the half-width of the chord x rows below the circle's top, as sqrt(r² - (r - x)²);
	 * with r 100 this is 100 at x 100 and about 14 at x 1.
	 */
	private float getY(float x, float radius) {
		return (float) Math.sqrt(Math.pow(radius, 2) - Math.pow((radius - x), 2));
	}
}
