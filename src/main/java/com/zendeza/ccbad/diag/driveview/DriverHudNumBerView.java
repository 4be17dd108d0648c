/*
 * Draws a meter reading as a row of digit images aligned to the view's right edge, or a no-data
 * text when the reading is -1000. Callers first size the digits with setNumSize and the text with
 * setNodataPainSize. They then push each reading through updateView(float), which stores it and
 * invalidates so that onDraw repaints.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zendeza.ccbad.diag.meter.BaseView;

/**
 * 该类是汽车的码表上的数字以图片的形式来显示出来 因此需要计算数字的坐标位置.
 */
public class DriverHudNumBerView extends BaseView {

	public Paint mPaintUnit = new Paint();
	public float mValue;
	public int mNumWidth = 80;
	public int mNumHeight = 100;
	public int mNumPadding = 10;

	/**
	 * 当无数据时显示的文字的大小
	 */
	public int mNodataPainSize = 20;
	public Paint mPaint;

	public DriverHudNumBerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 当无数据时，显示paint
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#04ade6"));
		mPaint.setTextSize(mNodataPainSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 如果获取的当前的值为无数据，调用方法显示无数据
		if (mCurValue == -1000.0F) {
			// The save/restore pair keeps the vertical flip below from affecting anything drawn
			// after this branch.
			canvas.save();
			// y轴正方向朝下，x轴正方向朝右。这样设置转成朝上。h 里面设为View 高度
			canvas.scale(1, -1);
			canvas.translate(0, -mViewHeight);

			// FontMetrics 为字体的一些基本尺寸参数
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float fontTotalHeight = fm.bottom - fm.top;
			// 使字体在View中垂直居中时的baseline位置
			float offY = mViewHeight - (mViewHeight - fontTotalHeight) / 2
					- fm.bottom;
			float y = mViewHeight - fm.bottom;
			canvas.drawText("无数据", (mCenterX + 10), y, mPaint);
			canvas.restore();
		} else {
			// The cast truncates toward zero, so 123.7 becomes "123"; a negative reading keeps its
			// "-" character, which is looked up as an image like any digit.
			String value = String.format(String.valueOf((int) mCurValue));
			int length = value.length();
			// Digits are drawn from last to first, each one step of mNumWidth + mNumPadding
			// further left. For "123" with width 80, padding 10 and mViewRight 300, "3" spans
			// 220–300, "2" spans 130–210 and "1" spans 40–120.
			for (int i = length; i > 0; i--) {
				String data = value.substring(i - 1, i);
				BitmapDrawable drawable = DriveContant.getNumImageView(
						getContext(), data);
				int right = mViewRight - mNumWidth * (length - i) - mNumPadding
						* (length - i);
				int left = right - mNumWidth;
				drawable.setBounds(left, 0, right, mNumHeight);
				drawable.draw(canvas);
			}
		}
	}

	public void setNumSize(int numWidth, int numHeight) {
		mNumWidth = numWidth;
		mNumHeight = numHeight;
		// Padding follows the width by integer division, so a width of 80 gives 20.
		mNumPadding = mNumWidth / 4;
	}

	public void setNodataPainSize(int painSize) {
		// The argument is a dimension resource id, resolved here to pixels.
		mNodataPainSize = (int) getResources().getDimension(painSize);
		mPaint.setTextSize(mNodataPainSize);
	}

	@Override
	public void updateView(float min, float max) {

	}

	public void updateView(float value) {
		this.mCurValue = value;
		invalidate();
	}

}
