/*
 * Draws a vertical wheel of text items around a highlighted centre row, and turns drags, flings
 * and programmatic selection into scrolling that always ends with an item at rest in the centre.
 * The state is currentItem plus scrollingOffset. doScroll moves the offset and steps currentItem
 * each time a whole row passes, so the index changes during the gesture. Flings and snaps run on a
 * Scroller polled each frame by scrollStep; a finished fling calls justify, whose snap ends by
 * zeroing the offset and reporting the finish. Subclasses supply the items and receive the
 * notifications.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮选择器的公共实现：竖直排列的文字项，手指拖动、甩动后总会停在中间高亮的那一项上。
 * The app's three wheel pickers (diag.maintain.dateView.WheelView, pi.setting.address_picker.AddressPickerWheelView
 * and ownerpay.datepick.WheelView) extend this class; each supplies its own package's adapter and listener types
 * through the abstract item accessors and the notify hooks.
 */
public abstract class AbstractWheelView extends View {

	/**
	 * Rows shown until setVisibleItems is called; together with defaultItemHeight this sets the
	 * measured height.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds for snaps and animated selection.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Milliseconds between scroller polls, roughly one display frame.
	 */
	private static final int FRAME_DELAY = 16;

	private final Drawable centerDrawable;
	private final TextPaint itemPaint;
	private final TextPaint valuePaint;
	private final int defaultItemHeight;
	private final int textPadding;
	private final GestureDetector gestureDetector;

	private Scroller scroller;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	private boolean cyclic = false;
	/** 中间一行文字后的单位，如“年”、“月” */
	protected String label;

	/** Pixels the items are moved down (positive) or up (negative) from their rest position. */
	private int scrollingOffset;
	/**
	 * True from notifyScrollingStarted until notifyScrollingFinished, so each is reported once per
	 * gesture.
	 */
	private boolean scrollingPerformed;
	/**
	 * True while a snap or an animated setCurrentItem runs; when its scroller ends, the offset is
	 * settled instead of justifying again.
	 */
	private boolean justifying;
	/**
	 * Scroller Y at the previous step. Only differences are applied, so the scroller's absolute
	 * coordinates never need to match scrollingOffset.
	 */
	private int lastScrollY;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				// Scroller Y grows toward later items, while scrollingOffset grows as items move
				// down, so each step is applied negated.
				doScroll(-delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			} else {
				// A fling that stopped between rows is followed by a snap to the nearest one.
				justify();
			}
		}
	};

	protected AbstractWheelView(Context context, AttributeSet attrs, int backgroundRes, int centerRes) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Row height before layout is 40dp, and the horizontal text margin is 10dp, both converted
		// to pixels.
		defaultItemHeight = (int) (40 * density);
		textPadding = (int) (10 * density);

		// Items are drawn at 18sp, so they follow the user's font scale.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF888888);
		// The centre paint copies the item paint and changes only colour and boldness, so both
		// share size and alignment. onMeasure uses this bold paint so the widest text fits.
		valuePaint = new TextPaint(itemPaint);
		valuePaint.setColor(0xFF222222);
		valuePaint.setFakeBoldText(true);

		// A background set in XML is kept; only a missing one is replaced with backgroundRes.
		if (getBackground() == null) {
			setBackgroundResource(backgroundRes);
		}
		centerDrawable = getResources().getDrawable(centerRes);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a fling or snap stops it where it is. Clearing justifying makes
				// the release snap again through justify.
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
					removeCallbacks(scrollStep);
					justifying = false;
				}
				if (getParent() != null) {
					// Stops scrolling parents from taking the vertical drag away from the wheel.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous minus the current finger Y, so a downward drag is
				// negative; negating it moves the items with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int itemHeight = getItemHeight();
				// Positions here count pixels from the first item downwards: item i rests at i * itemHeight.
				lastScrollY = currentItem * itemHeight - scrollingOffset;
				// A non-cyclic fling is bounded by the first and last items' rest positions. A
				// cyclic one gets bounds of plus and minus half of Integer.MAX_VALUE, so a bound
				// does not stop it.
				int max = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * itemHeight;
				int min = cyclic ? -max : 0;
				startScrolling();
				// Horizontal start, velocity and bounds are all zero; only Y moves.
				scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, min, max);
				postDelayed(scrollStep, FRAME_DELAY);
				return true;
			}
		});
	}

	/** Number of items of the subclass's adapter, 0 without one. */
	protected abstract int getItemsCount();

	/** Text of item index (already inside 0..count-1), or null. */
	protected abstract String getItemText(int index);

	/** Called whenever the current item changes, by a scroll or by setCurrentItem. */
	protected abstract void notifyChanged(int oldValue, int newValue);

	/**
	 * Called once when a drag, fling or animated selection begins, before any notifyChanged it
	 * causes.
	 */
	protected abstract void notifyScrollingStarted();

	/**
	 * Called once after a scroll ends with the wheel at rest, or when a release needs no snap.
	 */
	protected abstract void notifyScrollingFinished();

	/** Subclasses call this after exchanging their adapter. */
	protected void onAdapterChanged() {
		// A relayout is requested because onMeasure sizes the width from the item texts.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects an item; out-of-range indexes are ignored unless the wheel is cyclic. Animated, the wheel rolls
	 * there (reporting every item it passes), once it has been laid out.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Negative indexes wrap too: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		// Before the view is laid out, the change is applied at once without animation.
		if (animated && getHeight() > 0) {
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			startScrolling();
			justifying = true;
			lastScrollY = 0;
			// The current offset is added so the wheel ends exactly at rest. From item 2 with
			// offset 10 to item 5 at 40 px rows, it scrolls 3 * 40 + 10 = 130 px, which doScroll
			// turns into three single steps.
			scroller.startScroll(0, 0, 0, (index - currentItem) * getItemHeight() + scrollingOffset, SCROLL_DURATION);
			postDelayed(scrollStep, FRAME_DELAY);
		} else {
			// Discards any partial drag so the new item sits exactly in the centre.
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		// Stops any scroll on the old scroller; later flings and snaps use the new interpolator.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Listeners hear every single step, including each row passed during a scroll.
		notifyChanged(old, index);
	}

	private int getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Rows split the padded height equally: 200 px with 5 visible items gives 40 px rows.
		// Before layout, the 40dp default is used.
		return height > 0 ? height / visibleItems : defaultItemHeight;
	}

	/** Text at index, wrapping when cyclic; null when there is no such item. */
	private String textAt(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			// Same wrap as in setCurrentItem, so a cyclic wheel shows the last items above the
			// first.
			index = ((index % count) + count) % count;
		}
		return getItemText(index);
	}

	private void startScrolling() {
		// The flag keeps repeated onScroll calls in one drag from notifying more than once.
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			notifyScrollingStarted();
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			notifyScrollingFinished();
		}
	}

	/** Moves the items by delta pixels, stepping the current item each time a whole row has passed. */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so a row is only passed once fully covered. With
		// 40 px rows, item 4, offset 30 and delta 25: offset 55, shift 1, pos 3. The item becomes
		// 3 and the offset drops to 15, so the text stays under the finger.
		int shift = scrollingOffset / itemHeight;
		int pos = currentItem - shift;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At an end the shift is cut to what really happened, so the surplus stays in
			// scrollingOffset and the clamp below limits it.
			shift = currentItem;
			pos = 0;
		} else if (pos >= count) {
			shift = currentItem - count + 1;
			pos = count - 1;
		}
		// Read before notifyChanged runs, so the offset of this step is rebased even if a listener
		// resets it through setCurrentItem.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		scrollingOffset = offset - shift * itemHeight;
		if (!cyclic) {
			// 首尾两端只允许拖出半行，松手后弹回
			if (pos == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
			} else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
			}
		}
		invalidate();
	}

	/** Rolls to the nearest item so that one rests in the centre row. */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		int target = 0;
		// Snaps to the neighbouring row once more than half of it shows, but never past the ends
		// of a non-cyclic wheel. At 40 px rows, offset 25 rolls on to 40 (one item earlier), while
		// 15 rolls back to 0.
		if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			target = -itemHeight;
		}
		int distance = target - scrollingOffset;
		if (distance == 0) {
			// Already at rest, so the gesture ends without another animation.
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -distance, SCROLL_DURATION);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when disabled or empty, so they never reach views beneath.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// A release without a fling leaves the scroller finished, so the wheel snaps here. After a
		// fling the scroller is running, and scrollStep justifies when it stops.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int count = getItemsCount();
		// The width fits the widest item in the bold paint, plus the label and a margin, with
		// textPadding on both sides. Every item text is measured on each pass.
		for (int i = 0; i < count; i++) {
			String text = getItemText(i);
			if (text != null) {
				width = Math.max(width, (int) Math.ceil(valuePaint.measureText(text)));
			}
		}
		if (label != null) {
			width += (int) Math.ceil(valuePaint.measureText(label)) + textPadding;
		}
		width += 2 * textPadding + getPaddingLeft() + getPaddingRight();
		// Height is visibleItems rows of the 40dp default plus padding.
		int height = defaultItemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;

		// The highlight band is one row tall and fixed; only the text moves by scrollingOffset.
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		canvas.save();
		canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
		// One extra row on each side is drawn so text sliding in past the clip appears smoothly: 5
		// visible rows draw offsets -3 through 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = textAt(currentItem + i);
			if (text == null) {
				continue;
			}
			TextPaint paint = i == 0 ? valuePaint : itemPaint;
			if (i == 0 && label != null) {
				text = text + " " + label;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Moving the baseline by half of ascent plus descent centres the glyphs vertically on
			// y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
		}
		canvas.restore();
	}
}
