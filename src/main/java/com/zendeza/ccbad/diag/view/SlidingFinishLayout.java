/*
 * Root layout that lets a rightward drag slide the whole page off to close it. A drag is taken
 * over from the children in onInterceptTouchEvent, or recognised in onTouchEvent when no child
 * took the touch. Moves scroll the content with negative scrollX. On release, the drag distance or
 * the gesture speed chooses scrollOut() or scrollBack(), both animated by a Scroller stepped from
 * a posted Runnable. Once isFinishing is set, the layout swallows every touch, and the listener
 * fires when the slide-out animation ends.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动返回：屏幕根布局。手指向右拖动时内容跟着右移，松手时拖过三分之一宽度（或快速右甩）就整页滑出并通知
 * OnSildingFinishListener（一般是 finish()），否则弹回原位。Touches that start inside an ignore-area view
 * (pagers, charts, galleries that scroll sideways themselves) are left to that view.
 */
public class SlidingFinishLayout extends RelativeLayout {

	private static final int SCROLL_DURATION = 250;
	/**
	 * About one frame at 60 frames per second between scroller steps.
	 */
	private static final int FRAME_DELAY = 16;

	private final int touchSlop;
	private final int minFlingVelocity;
	private final Scroller scroller;
	private final List<View> ignoreAreaViews = new ArrayList<View>();
	private OnSildingFinishListener onSildingFinishListener;

	private int downX;
	private int downY;
	private int lastX;
	private long downTime;
	private boolean downInIgnoreArea;
	private boolean isSliding;
	private boolean isFinishing;

	/**
	 * Steps the Scroller by reposting itself every FRAME_DELAY ms instead of using
	 * computeScroll(). When the scroll started by scrollOut() ends, it stops reposting and calls
	 * the listener once.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			} else if (isFinishing && onSildingFinishListener != null) {
				onSildingFinishListener.onSildingFinish();
			}
		}
	};

	public SlidingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Four times the system minimum fling speed, so only a clear flick closes the page without
		// dragging a third of its width.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		scroller = new Scroller(context);
	}

	public void setOnSildingFinishListener(OnSildingFinishListener onSildingFinishListener) {
		this.onSildingFinishListener = onSildingFinishListener;
	}

	/** A swipe that starts on this view is left to it (it is added once). */
	public void setIgnoreAreaView(View view) {
		if (!ignoreAreaViews.contains(view)) {
			ignoreAreaViews.add(view);
		}
	}

	public void clearIgnoreAreaView(View view) {
		ignoreAreaViews.remove(view);
	}

	public void clearIgnoreAreaViews() {
		ignoreAreaViews.clear();
	}

	/**
	 * Compares raw screen coordinates with each visible view's on-screen bounds, so hidden or gone
	 * views never block a swipe.
	 */
	private boolean isInIgnoreArea(MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		int[] location = new int[2];
		for (View view : ignoreAreaViews) {
			if (view.getVisibility() != View.VISIBLE) {
				continue;
			}
			view.getLocationOnScreen(location);
			if (x >= location[0] && x < location[0] + view.getWidth() && y >= location[1]
					&& y < location[1] + view.getHeight()) {
				return true;
			}
		}
		return false;
	}

	/** A finger went down: where and when, and whether it lies in an ignored view. */
	private void startTouch(MotionEvent ev) {
		downX = lastX = (int) ev.getRawX();
		downY = (int) ev.getRawY();
		downTime = ev.getEventTime();
		downInIgnoreArea = isInIgnoreArea(ev);
		isSliding = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the page slides out, every touch is taken so the children get no input.
		if (isFinishing) {
			return true;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) ev.getRawX() - downX;
			int dy = (int) ev.getRawY() - downY;
			// 只有向右、且横向多于纵向的拖动才接管
			if (!downInIgnoreArea && dx > touchSlop && Math.abs(dy) < dx) {
				isSliding = true;
				// Starting lastX at the current point makes the first scroll step zero, so the
				// content does not jump by the slop already travelled.
				lastX = (int) ev.getRawX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isFinishing) {
			return true;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: watch it ourselves.
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			int x = (int) ev.getRawX();
			int dx = x - downX;
			// Same test as in onInterceptTouchEvent, for a touch that went down where no child
			// handled it.
			if (!isSliding && !downInIgnoreArea && dx > touchSlop
					&& Math.abs((int) ev.getRawY() - downY) < dx) {
				isSliding = true;
			}
			if (isSliding) {
				// 内容跟手右移，不能左移出原位
				int scrollX = getScrollX() + lastX - x;
				// Content moved right has a negative scrollX; clamping at 0 stops it from passing
				// its rest position to the left. For example, scrollX -100 with the finger moving
				// from 300 to 320 gives -120.
				scrollTo(Math.min(0, scrollX), 0);
			}
			lastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isSliding) {
				isSliding = false;
				// At least 1 ms, so the speed below never divides by zero.
				long time = Math.max(1, ev.getEventTime() - downTime);
				// Average speed over the whole gesture in px/s; for example, 300 px in 200 ms
				// gives 1500.
				float velocity = (ev.getRawX() - downX) * 1000f / time;
				// -getScrollX() is how far the content moved right; on a 1080 px wide layout, more
				// than 360 closes the page.
				if (-getScrollX() > getWidth() / 3 || velocity > minFlingVelocity) {
					scrollOut();
				} else {
					scrollBack();
				}
			}
			return true;
		}
		return true;
	}

	/** 整页滑出右边，结束时通知监听者 */
	private void scrollOut() {
		isFinishing = true;
		// Remaining distance to the right edge; width 1080 at scrollX -400 gives 680, so scrolling
		// by -680 ends at -1080.
		int delta = getWidth() + getScrollX();
		startScroll(-delta);
	}

	private void scrollBack() {
		startScroll(-getScrollX());
	}

	private void startScroll(int dx) {
		// Stops any running step loop and scroller first, so two animations never call scrollTo at
		// the same time.
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	/** 滑动返回完成的回调 */
	public interface OnSildingFinishListener {
		void onSildingFinish();
	}
}
