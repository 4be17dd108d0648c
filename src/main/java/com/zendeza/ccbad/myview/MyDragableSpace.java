/*
 * Lays children out side by side, each as wide as this view, and pages between them.
 * onInterceptTouchEvent takes over a touch once it moves sideways past the slop in a direction
 * that can still scroll. onTouchEvent then drags the scroll within the first and last screens. On
 * release, a fast fling moves one screen from currentScreen; otherwise the view snaps to the
 * nearest screen. A Scroller stepped by a posted runnable animates the snap, and currentScreen
 * re-pins the scroll after layout changes.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 主界面一个标签页的功能格容器：每个子视图占满一屏并横向排开，左右拖动翻屏，松手后停在最近的一屏。With a
 * single child it is a plain container and leaves sideways drags to its parent (the slide menu).
 */
public class MyDragableSpace extends ViewGroup {

	private static final int SNAP_DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private int currentScreen = 0;
	private float downX;
	private float downY;
	private float lastX;
	private boolean isDragging;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public MyDragableSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Flings must reach eight times the platform minimum, so only a clear swipe turns the
		// page; slower releases go to the nearest screen.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is forced to this view's exact width; heights follow each child's
			// params, and the tallest sets this view's height.
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts at i * width: at 360 px wide, the third child spans 720 to 1080.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a size change the scroll is re-pinned to the current screen, unless a snap is
		// still running.
		if (changed && scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// With one child the right limit is 0, so neither direction can scroll.
		return direction < 0 ? getScrollX() > 0 : getScrollX() < (getChildCount() - 1) * getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch landing during a snap is taken at once, so the page can be caught
			// mid-flight.
			isDragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& canScrollHorizontally(dx > 0 ? -1 : 1)) {
				isDragging = true;
				lastX = ev.getX();
				// Ancestors stop intercepting for the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With fewer than two children nothing pages, and returning false lets the touch pass up.
		if (getChildCount() < 2) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any snap in progress.
			removeCallbacks(scrollStep);
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags shorter than the slop do not move the page.
			if (!isDragging && Math.abs(ev.getX() - downX) > touchSlop) {
				isDragging = true;
				lastX = ev.getX();
			}
			if (isDragging) {
				int max = (getChildCount() - 1) * getWidth();
				int x = getScrollX() + (int) (lastX - ev.getX());
				// Clamped to the first and last screens, with no overscroll: 3 children at 360 px
				// allow 0 to 720.
				scrollTo(Math.max(0, Math.min(max, x)), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Picks the screen containing the view's centre: scroll 200 at 360 px gives (200 +
			// 180) / 360 = 1. max(1, ...) keeps a zero width from dividing by zero.
			int nearest = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			// Positive velocity means the finger moved right, back to the previous screen. The
			// step counts from currentScreen, not from where the drag stopped.
			if (velocity > minFlingVelocity && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -minFlingVelocity && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToScreen(nearest);
			}
			isDragging = false;
			// The tracker is returned to its pool and a new one is obtained on the next touch.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		// Clamped so a snap never targets a screen beyond the children.
		currentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
		int dx = currentScreen * getWidth() - getScrollX();
		removeCallbacks(scrollStep);
		scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		postDelayed(scrollStep, FRAME_DELAY);
	}
}
