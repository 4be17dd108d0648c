/*
 * A single View that draws every month on one canvas and handles its own taps, unlike
 * times-square's picker, which is a ListView of month views; it has no scrolling of its own, so
 * onMeasure asks for the height of all months, and it scrolls only inside a parent that scrolls.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for times-square's calendar picker (the served 1.6.5 has neither this init form nor a
 * listener with only onDateSelected(Date)): a small calendar view of its own. After
 * {@link #init(Date, Date, Date, List)} it shows each month from the minimum date's day to the day
 * before the maximum date's (the maximum is exclusive) as a title, a weekday row and a grid of days
 * starting on Sunday. Days in that range can be picked; the others are grey. Days listed as having data
 * ("yyyyMMdd") get a dot, the selected day a filled circle. A tap on a pickable day selects it and
 * tells the listener that day at midnight.
 */
public class CalendarPickerView extends View {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);
	}

	private static final String[] WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_DAY = Color.rgb(0x33, 0x33, 0x33);
	private static final int COLOR_DISABLED = Color.rgb(0xBB, 0xBB, 0xBB);
	private static final int COLOR_SELECTED = Color.rgb(0x2A, 0x8C, 0xE8);
	private static final int COLOR_DATA = Color.rgb(0xF5, 0x8A, 0x1F);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
	/** The first day (midnight) of each month shown. */
	private final List<Calendar> months = new ArrayList<Calendar>();
	private final Set<String> dataDays = new HashSet<String>();
	private Date minDate;
	private Date maxDate;
	private Date selectedDate;
	private OnDateSelectedListener listener;

	public CalendarPickerView(Context context) {
		super(context);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public void init(Date selectedDate, Date minDate, Date maxDate, List<String> hasDataDays) {
		// Null dates fail here with a NullPointerException, where times-square's picker throws an
		// IllegalArgumentException.
		if (!minDate.before(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate");
		}
		this.minDate = midnight(minDate).getTime();
		this.maxDate = midnight(maxDate).getTime();
		// A selected date outside the range is kept without a check, whereas times-square's picker
		// rejects it with an IllegalArgumentException.
		this.selectedDate = selectedDate == null ? null : midnight(selectedDate).getTime();
		dataDays.clear();
		if (hasDataDays != null) {
			dataDays.addAll(hasDataDays);
		}
		months.clear();
		Calendar month = midnight(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = midnight(maxDate);
		last.add(Calendar.DAY_OF_MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 1);
		while (!month.after(last)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) dp(7 * 44), widthMeasureSpec);
		float row = rowHeight(width);
		int rows = 0;
		for (Calendar month : months) {
			rows += 2 + weeks(month);
		}
		setMeasuredDimension(width, resolveSize((int) (rows * row) + getPaddingTop()
				+ getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellWidth();
		float row = rowHeight(getWidth());
		float y = getPaddingTop();
		paint.setTextAlign(Paint.Align.CENTER);
		for (Calendar month : months) {
			paint.setColor(COLOR_DAY);
			paint.setTextSize(row * 0.45f);
			canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
					getWidth() / 2f, y + row * 0.65f, paint);
			y += row;
			paint.setTextSize(row * 0.35f);
			for (int i = 0; i < 7; i++) {
				canvas.drawText(WEEKDAYS[i], getPaddingLeft() + cell * (i + 0.5f), y + row * 0.6f, paint);
			}
			y += row;
			Calendar day = (Calendar) month.clone();
			int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 0; d < days; d++) {
				int index = offset + d;
				float cx = getPaddingLeft() + cell * (index % 7 + 0.5f);
				float cy = y + row * (index / 7 + 0.5f);
				Date date = day.getTime();
				boolean selected = selectedDate != null && selectedDate.equals(date);
				if (selected) {
					paint.setColor(COLOR_SELECTED);
					canvas.drawCircle(cx, cy, Math.min(cell, row) * 0.42f, paint);
				}
				paint.setColor(selected ? Color.WHITE : (isSelectable(date) ? COLOR_DAY : COLOR_DISABLED));
				paint.setTextSize(row * 0.4f);
				canvas.drawText(String.valueOf(d + 1), cx, cy + row * 0.14f, paint);
				if (dataDays.contains(dayKey.format(date))) {
					paint.setColor(selected ? Color.WHITE : COLOR_DATA);
					canvas.drawCircle(cx, cy + row * 0.3f, row * 0.05f, paint);
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			y += row * weeks(month);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			Date date = dateAt(event.getX(), event.getY());
			if (date != null && isSelectable(date)) {
				selectedDate = date;
				invalidate();
				if (listener != null) {
					listener.onDateSelected(new Date(date.getTime()));
				}
			}
		}
		return true;
	}

	/** The day (midnight) drawn at the point, or null where no day is drawn. */
	private Date dateAt(float x, float y) {
		float cell = cellWidth();
		float row = rowHeight(getWidth());
		float top = getPaddingTop();
		int column = (int) ((x - getPaddingLeft()) / cell);
		if (column < 0 || column > 6) {
			return null;
		}
		for (Calendar month : months) {
			float gridTop = top + 2 * row;
			int weeks = weeks(month);
			if (y >= gridTop && y < gridTop + weeks * row) {
				int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
				int d = (int) ((y - gridTop) / row) * 7 + column - offset;
				if (d < 0 || d >= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					return null;
				}
				Calendar day = (Calendar) month.clone();
				day.add(Calendar.DAY_OF_MONTH, d);
				return day.getTime();
			}
			top = gridTop + weeks * row;
		}
		return null;
	}

	/** A day can be picked from the minimum date's day up to the day before the maximum's. */
	private boolean isSelectable(Date dayStart) {
		return minDate != null && !dayStart.before(minDate) && dayStart.before(maxDate);
	}

	private static int weeks(Calendar month) {
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		return (offset + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
	}

	private static Calendar midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
	}

	private float rowHeight(int width) {
		return Math.min((width - getPaddingLeft() - getPaddingRight()) / 7f, dp(44));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
