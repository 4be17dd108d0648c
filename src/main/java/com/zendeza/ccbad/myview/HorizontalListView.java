/*
 * Lays adapter items side by side in a scrolling row. Gestures move nextX. onLayout clamps it to
 * minX..maxX, commits it as currentX, recycles children that left the screen, and creates missing
 * ones from the adapter. Each child is placed at position times item width minus currentX. Flings
 * run on a Scroller that onLayout polls, requesting another layout every frame until the fling
 * ends. Data changes rebind the children at the next layout, and taps go through performItemClick.
 * Subclasses may move minX and react to onReachLeftEnd.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表（勋章墙、趋势图）：适配器的项从左到右排开，拖动、甩动横向滚动，点一项回调 OnItemClickListener。Items
 * are laid out at equal steps of the first item's width, and only those on screen exist as child views (the
 * others are recycled through the adapter's convertView).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private static final int FRAME_DELAY = 16;
	/**
	 * NaN marks no pending selection; it is tested with Float.isNaN because NaN never equals
	 * itself.
	 */
	private static final float NO_SELECTION = Float.NaN;

	private ListAdapter adapter;
	/** Adapter position of the first child view. */
	private int firstPosition = 0;
	/** Scroll position: pixels of content scrolled off the left edge. */
	private int currentX = 0;
	/**
	 * The target scroll position from gestures and selection. It becomes currentX only in
	 * onLayout, after clamping.
	 */
	private int nextX = 0;
	/** 最左可滚到的位置 */
	protected int minX = 0;
	private float pendingSelection = NO_SELECTION;
	/**
	 * Set by the data observer; the next layout recycles all children so every visible item is
	 * rebound.
	 */
	private boolean dataChanged = false;
	/** onReachLeftEnd was already called during the current touch. */
	private boolean leftEndNotified = false;
	private float downX;
	private float downY;
	/**
	 * Detached item views waiting for reuse as convertView; views of all positions share one
	 * queue.
	 */
	private final Queue<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A change keeps the scroll position and only rebinds, while onInvalidated returns to
			// minX.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable layoutStep = new Runnable() {
		@Override
		public void run() {
			// Each posted layout advances a running fling by one step.
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				leftEndNotified = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous minus the current finger X, so dragging left raises
				// nextX and shows later items.
				nextX += (int) distanceX;
				// Overshooting minX here only reports the left end; onLayout clamps the value.
				if (nextX < minX) {
					notifyLeftEnd();
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Bounds run from minX to maxX. The upper bound is at least minX, so a list that
				// fits the view cannot fling.
				scroller.fling(nextX, 0, (int) -velocityX, 0, minX, Math.max(minX, maxX()), 0, 0);
				// A rightward fling whose end lands at minX reports the left end immediately.
				if (velocityX > 0 && scroller.getFinalX() <= minX) {
					notifyLeftEnd();
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Hit test against each child's laid-out bounds; child i is adapter position
					// firstPosition + i.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop()
							&& e.getY() < child.getBottom()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The old adapter is unregistered so its changes no longer reach this view.
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	private void reset() {
		// Starts at minX rather than 0, so a subclass's left bound holds.
		currentX = nextX = minX;
		firstPosition = 0;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		recycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked; setSelection only scrolls.
		return null;
	}

	/** 滚到第 position 项在最左边 */
	@Override
	public void setSelection(int position) {
		setPendingSelection(position);
	}

	/** Scrolls (at the next layout) so that the fractional item position is at the left edge. */
	protected void setPendingSelection(float position) {
		pendingSelection = position;
		scroller.forceFinished(true);
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children this gives firstPosition - 1.
		return firstPosition + getChildCount() - 1;
	}

	/** Called (once a touch) when the user drags or flings the list into its left end. */
	protected void onReachLeftEnd() {
	}

	private void notifyLeftEnd() {
		if (!leftEndNotified) {
			leftEndNotified = true;
			onReachLeftEnd();
		}
	}

	/** Width of one item: the first child's, or a measured sample from the adapter. */
	protected int getItemWidth() {
		// Every item is taken to share this width.
		if (getChildCount() > 0) {
			return getChildAt(0).getMeasuredWidth();
		}
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		// The sample is queued for reuse, so the next layout can bind it as a convertView.
		View sample = adapter.getView(0, recycled.poll(), this);
		measureItem(sample);
		recycled.offer(sample);
		return sample.getMeasuredWidth();
	}

	private int maxX() {
		int count = adapter == null ? 0 : adapter.getCount();
		// For example, 10 items of 120 px in a 480 px view give 1200 - 480 = 720 px of scroll.
		// When the items fit, minX is returned.
		return Math.max(minX, count * getItemWidth() - getWidth());
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Children without params wrap their width and match this view's height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// A fixed width is exact. WRAP_CONTENT and MATCH_PARENT widths are both measured
		// unconstrained.
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Before the first layout getHeight is 0, so the measured height stands in.
		int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: params.height == ViewGroup.LayoutParams.MATCH_PARENT && height > 0
						? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only a non-exact height is replaced; the width keeps the result of super.onMeasure.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// wrap_content: as tall as an item
			View sample = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, recycled.poll(), this);
			measureItem(sample);
			// A view freshly taken from the adapter is queued for reuse, while an attached child
			// stays in place.
			if (sample.getParent() == null) {
				recycled.offer(sample);
			}
			setMeasuredDimension(getMeasuredWidth(), resolveSize(sample.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// After a data change every child is recycled, and the loops below rebind them from the
		// adapter.
		if (dataChanged) {
			dataChanged = false;
			for (int i = getChildCount() - 1; i >= 0; i--) {
				recycled.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
		}
		int itemWidth = getItemWidth();
		// A zero item width, including an empty adapter, leaves nothing to place and keeps the
		// divisions below from dividing by zero.
		if (itemWidth <= 0) {
			removeAllViewsInLayout();
			return;
		}
		if (!Float.isNaN(pendingSelection)) {
			// Position 2.5 with 120 px items scrolls to 300 px, with half of item 2 off the left
			// edge.
			nextX = (int) (pendingSelection * itemWidth);
			pendingSelection = NO_SELECTION;
		}
		// A running fling overrides nextX with its current position.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Hitting either end stops the fling there.
		if (nextX < minX) {
			nextX = minX;
			scroller.forceFinished(true);
		}
		int maxX = maxX();
		if (nextX > maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		currentX = nextX;

		int count = adapter.getCount();
		// With currentX 300, 120 px items and a 480 px width: first = 2 and last = (300 + 479) /
		// 120 = 6, capped at count - 1.
		int first = Math.max(0, currentX / itemWidth);
		int last = Math.min(count - 1, (currentX + getWidth() - 1) / itemWidth);
		// 移走不在屏幕上的项，保留仍可见的
		for (int i = getChildCount() - 1; i >= 0; i--) {
			// Walks backwards so removals do not shift the indexes still to visit.
			int position = firstPosition + i;
			if (position < first || position > last) {
				recycled.offer(getChildAt(i));
				removeViewInLayout(getChildAt(i));
			}
		}
		if (getChildCount() == 0) {
			firstPosition = first;
		} else {
			// The remaining children form a run starting no earlier than first, so firstPosition
			// can only rise here; earlier positions are added next.
			firstPosition = Math.max(firstPosition, first);
		}
		// Items to the left are inserted at index 0 each time, so child order always matches
		// position order.
		for (int position = firstPosition - 1; position >= first; position--) {
			addAndMeasure(adapter.getView(position, recycled.poll(), this), 0);
			firstPosition = position;
		}
		// Items to the right are appended until last.
		for (int position = firstPosition + getChildCount(); position <= last; position++) {
			addAndMeasure(adapter.getView(position, recycled.poll(), this), -1);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed at steps of itemWidth, even if one measures wider or narrower.
			int childLeft = (firstPosition + i) * itemWidth - currentX;
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		if (!scroller.isFinished()) {
			postDelayed(layoutStep, FRAME_DELAY);
		}
	}

	private void addAndMeasure(View child, int index) {
		measureItem(child);
		// Adding with preventRequestLayout set avoids requesting another layout from inside
		// onLayout.
		addViewInLayout(child, index, child.getLayoutParams(), true);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// A negative direction asks about scrolling toward the left end.
		return direction < 0 ? currentX > minX : adapter != null && currentX < maxX();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// 横向拖动且本身还能滚：不让外层（侧滑、滑动返回）抢走
			if (Math.abs(dx) > Math.abs(ev.getY() - downY) && canScrollHorizontally(dx > 0 ? -1 : 1)
					&& getParent() != null) {
				// Once requested, ancestors skip interception for the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see the event first, and the gesture detector always sees it too, so dragging
		// works even over children that consume touches.
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
