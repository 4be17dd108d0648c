/*
 * Draws the 26 letters A to Z in equal-height rows and turns a finger held on the strip into
 * letter choices. onTouchEvent maps the touch's y to a row, stores it in choose and calls the
 * listener only when the row changes. onDraw reads choose to highlight that row. Lifting or
 * cancelling resets choose to -1 and clears the background.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 品牌列表右侧的字母索引条：A–Z 竖排，手指按住滑动时每换一个字母就通知一次 OnTouchingLetterChangedListener。
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** Index of the letter under the finger, -1 when not touched. */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The size is 12 scaled pixels, so the letters follow the user's font-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets 1/26 of the view's height, e.g. a 520 px tall view gives 20 px rows.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF2A7AD8 : 0xFF666666);
			paint.setFakeBoldText(i == choose);
			// This baseline centres the glyph vertically in its row: ascent is negative, so
			// subtracting half of (descent + ascent) moves the baseline down from the row's
			// middle.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// This is the row under the finger, e.g. y 105 in a 520 px view gives (int) (105 / 520 *
		// 26) = 5, the letter F. A finger dragged well below the view gives an index of 26 or
		// more, and one dragged well above gives a negative index; the check below ignores both.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (action == MotionEvent.ACTION_DOWN) {
				setBackgroundColor(0x22000000);
			}
			// Only a move to a different valid row fires the listener, so holding still or moving
			// within one row sends nothing.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(0x00000000);
			choose = -1;
			invalidate();
			return true;
		}
		return true;
	}

	/** 手指下的字母变了 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
