/*
 * Draws one cell of a line chart from three values placed at the left edge, the middle and the
 * right edge. The two segments join them inside a plot area between a top margin and a bottom
 * strip. setType picks the colour and the value range, and setdata reads which field to parse.
 * setdata turns the items into values, with -1 when parsing fails, and clamps them to that range.
 * onDraw then sizes the layout from the view and marks values at a limit with short red bars at
 * the top or bottom.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.HistoryItem;

public class HaoyouItemView extends View {
	
	private HistoryItem mHaoyouItem1, mHaoyouItem2, mHaoyouItem3;
	public final int LINE_TYPE_BLUE = 1;
	public final int LINE_TYPE_GREEN = 2;

	/**
	 * Plotted values: -1 means missing, and 0 is drawn as MIN.
	 */
	public float datas[] = new float[3];
	public int NumberHeight = 60;
	public int TopHeight = 6;

	/**
	 * Recomputed in onDraw as width / 12; the half length of a limit marker.
	 */
	private int OVERFLOWR_WIDTH = 5;
	private float MIN = 4;
	private float MAX = 16;
	private int color = 0;
	private Paint paint;
	private int Type = LINE_TYPE_BLUE;
	
	public HaoyouItemView(Context context) {
		this(context, null);
	}

	public Paint pointPaint;

	public HaoyouItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);

		pointPaint = new Paint();
		pointPaint.setColor(0xffd02f37);
		pointPaint.setStyle(Paint.Style.STROKE);

		TopHeight=getResources().getDimensionPixelSize(R.dimen.top_height);
		// Limit markers are drawn half as thick as the top margin.
		pointPaint.setStrokeWidth(TopHeight / 2);
	}

	public void setColor(int color) {
		paint.setColor(color);
		this.color = color;
		invalidate();
	}

	/**
	 * Call before setdata, which reads Type to choose the field and MIN/MAX to clamp. Blue spans 4
	 * to 16 (12 units) and green 0.5 to 3.5 (3 units), matching the divisors in drawLine.
	 */
	public void setType(int Type) {
		this.Type = Type;
		if (Type == LINE_TYPE_BLUE) {
			setColor(0xff306498);
			MIN=4;
			MAX=16;
		} else if (Type == LINE_TYPE_GREEN) {
			setColor(0xff1a8b11);
			MIN=5f/10;
			MAX=3.5f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		OVERFLOWR_WIDTH = getWidth() / 12;

		// The bottom strip is about height / 6.6, for example 330 px gives 50, and 49 when the
		// marker stroke is over 4 px.
		NumberHeight = (int) (getHeight() / 6.6f);
		if (pointPaint.getStrokeWidth()>4) {
			NumberHeight--;
		}

		// 绘制连续数据
		paint.setColor(color);
		drawLine(canvas, 0, datas[0], getWidth() / 2, datas[1], paint);
		drawLine(canvas, getWidth() / 2, datas[1], getWidth(), datas[2], paint);

		paint.setColor(Color.GRAY);
		canvas.drawLine(0, getHeight() - NumberHeight, 0,
				getHeight() - NumberHeight + 5, paint);
		canvas.drawLine(getWidth() / 2, getHeight() - NumberHeight,
				getWidth() / 2, getHeight() - NumberHeight + 10,
				paint);

		// Marker i sits at x = width * i / 2. A value at MAX gets a bar at the top, and one at or
		// below MIN gets a bar at the bottom unless it is missing or 0.
		for (int i = 0; i < 3; i++) {
			if (datas[i] >= MAX) {
				canvas.drawLine(-OVERFLOWR_WIDTH + 1 + getWidth() * i / 2,
						TopHeight / 2 - 2, OVERFLOWR_WIDTH + getWidth() * i / 2,
						TopHeight / 2 - 2, pointPaint);
			} else if (datas[i] <= MIN && datas[i] !=-1 && datas[i] != 0) {
				canvas.drawLine(
						-OVERFLOWR_WIDTH + 1 + getWidth() * i / 2,
						getHeight() - NumberHeight + pointPaint.getStrokeWidth()
								+ 1, OVERFLOWR_WIDTH + getWidth() * i / 2,
						getHeight() - NumberHeight + pointPaint.getStrokeWidth()
								+ 1, pointPaint);
			}
		}
	}

	private float jaGetHeight() {
		return getHeight() - NumberHeight - TopHeight;
	}

	/**
	 * Maps a value to y = plot + TopHeight - plot * (v - MIN) / span. Example, blue with plot 200
	 * and TopHeight 6: v = 10 gives 206 - 100 = 106. Segments with a missing end are skipped, and
	 * so are flat ones where both ends are at MIN.
	 */
	private void drawLine(Canvas canvas, float startX, float startY,
			float stopX, float stopY, Paint linePaint) {
		if (startY < 0||stopY<0) {
			return;
		}
		
		if (startY==0) {
			startY=MIN;
		}
		if (stopY==0) {
			stopY=MIN;
		}
		
		if (startY==MIN&&stopY==MIN) {
			return;
		}
		
		if (Type == LINE_TYPE_BLUE) {
			canvas.drawLine(startX, jaGetHeight() + TopHeight
					- jaGetHeight() * (startY-MIN) / 12f, stopX, jaGetHeight()
					+ TopHeight - jaGetHeight() * (stopY-MIN) / 12f, linePaint);
		} else if (Type == LINE_TYPE_GREEN) {
			canvas.drawLine(startX, jaGetHeight() + TopHeight
					- jaGetHeight() * (startY-MIN) / 3f, stopX, jaGetHeight()
					+ TopHeight - jaGetHeight() * (stopY-MIN) / 3f, linePaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * setType overwrites MIN and MAX, so the later call decides which values stay.
	 */
	public void setMIN(int mIN) {
		MIN = mIN;
	}

	public void setMAX(int mAX) {
		MAX = mAX;
	}
	
	private int mPostion;

	/**
	 * A null item or unparsable field becomes -1, because the exception is caught. Values below
	 * MIN are raised to it and those above MAX are lowered, while -1 and 0 stay. No invalidate is
	 * called, so the values show on the next draw.
	 */
	public void setdata(HistoryItem haoyouItem1, HistoryItem haoyouItem2, HistoryItem haoyouItem3, int postion) {
		mHaoyouItem1 = haoyouItem1;
		mHaoyouItem2 = haoyouItem1;
		mHaoyouItem3 = haoyouItem1;

		if (Type == LINE_TYPE_BLUE) {
			
			try {
				datas[0] = Float.valueOf(haoyouItem1.getFc_100km());
				
			} catch (Exception e) {
				datas[0] = -1;
			}
			try {
				datas[1] = Float.valueOf(haoyouItem2.getFc_100km());
			} catch (Exception e) {
				datas[1] = -1;
			}
			try {
				datas[2] = Float.valueOf(haoyouItem3.getFc_100km());
			} catch (Exception e) {
				datas[2] = -1;
			}
			for (int i = 0; i < 3; i++) {
				if (datas[i] < MIN && datas[i] != -1 && datas[i] != 0) {
					datas[i] = MIN;
				}
								
				if (datas[i] > MAX) {
					datas[i] = MAX;
				}
			}			
		} else if (Type == LINE_TYPE_GREEN) {
			try {
				datas[0] = Float.valueOf(haoyouItem1.getFc_ph());
			} catch (Exception e) {
				datas[0] = -1;
			}
			try {
				datas[1] = Float.valueOf(haoyouItem2.getFc_ph());
			} catch (Exception e) {
				datas[1] = -1;
			}
			try {
				datas[2] = Float.valueOf(haoyouItem3.getFc_ph());
			} catch (Exception e) {
				datas[2] = -1;
			}
			for (int i = 0; i < 3; i++) {
				if (datas[i] < MIN && datas[i] != -1 && datas[i] != 0) {
					datas[i] = MIN;
				}
								
				if (datas[i] > MAX) {
					datas[i] = MAX;
				}
			}			
		}
		mPostion = postion;
	}

}
