/*
 * Lays out up to three children by role: the left menu pinned at the left edge, the right menu
 * pinned at the right edge, and the content shifted by contentOffset, which is clamped to the
 * menus' measured widths. All movement goes through setContentOffset, which updates menu
 * visibility, requests layout and reports the offset fraction. moveContentTo either jumps to a
 * target or animates there with a Scroller stepped by a Runnable posted every 16 ms. Touch
 * handling takes over horizontal drags past the slop, moves the content with the finger, and on
 * release flings or snaps to the nearest rest position.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zendeza.ccbad.R;

/**
 * 侧滑菜单（主界面）：内容层（角色 0）盖在左菜单（角色 1）和右菜单（角色 2）上面，横向拖动内容、或调用
 * open/close，内容就移开露出一侧菜单或移回。Content that can itself scroll sideways under the finger (a pager,
 * a horizontal list) keeps the drag while the menu is closed. OnSlideStateChangeListener hears every offset
 * change (-1..1 of the opened menu's width) and every state change (STATE_*).
 */
public class SlideMenu extends ViewGroup {

	/**
	 * Each state is a separate bit, so STATE_OPEN_MASK can test for either open side in one step.
	 */
	public static final int STATE_CLOSE = 1 << 0;
	public static final int STATE_OPEN_LEFT = 1 << 1;
	public static final int STATE_OPEN_RIGHT = 1 << 2;
	public static final int STATE_DRAG = 1 << 3;
	public static final int STATE_SCROLL = 1 << 4;
	private static final int STATE_OPEN_MASK = STATE_OPEN_LEFT | STATE_OPEN_RIGHT;

	/** slideDirection：内容可向左滑（露出右菜单）、可向右滑（露出左菜单） */
	public static final int SLIDE_DIRECTION_LEFT = 1 << 0;
	public static final int SLIDE_DIRECTION_RIGHT = 1 << 1;

	private static final int SCROLL_DURATION = 300;
	private static final int FRAME_DELAY = 16;

	private int slideState = STATE_CLOSE;
	/**
	 * Both direction bits are set by default, allowing either menu; an XML slideDirection value
	 * replaces them.
	 */
	private int slideDirection = SLIDE_DIRECTION_LEFT | SLIDE_DIRECTION_RIGHT;
	/** Content's left edge: > 0 shows the left menu, < 0 the right one. */
	private int contentOffset = 0;
	private int primaryShadowWidth;
	private int secondaryShadowWidth;
	private Drawable primaryShadowDrawable;
	private Drawable secondaryShadowDrawable;
	private OnSlideStateChangeListener slideStateChangeListener;

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	private float lastX;
	private boolean isDragging;
	private boolean downInContent;
	/**
	 * This is where the running animation must end; the last step sets the offset to exactly this
	 * value.
	 */
	private int scrollTarget;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Each step applies the Scroller's current x and reposts itself. Once the Scroller is
			// done, the content is put exactly on scrollTarget and the rest state is worked out
			// from the final offset.
			if (scroller.computeScrollOffset() && !scroller.isFinished()) {
				setContentOffset(scroller.getCurrX());
				postDelayed(this, FRAME_DELAY);
			} else {
				setContentOffset(scrollTarget);
				setSlideState(restState());
			}
		}
	};

	public SlideMenu(Context context, AttributeSet attrs) {
		// The theme attribute slideMenuStyle serves as the default style, so a theme can supply
		// the shadow and direction attributes.
		this(context, attrs, R.attr.slideMenuStyle);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideMenu, defStyle, 0);
		primaryShadowWidth = a.getDimensionPixelSize(R.styleable.SlideMenu_primaryShadowWidth, 0);
		secondaryShadowWidth = a.getDimensionPixelSize(R.styleable.SlideMenu_secondaryShadowWidth, 0);
		primaryShadowDrawable = a.getDrawable(R.styleable.SlideMenu_primaryShadowDrawable);
		secondaryShadowDrawable = a.getDrawable(R.styleable.SlideMenu_sencondaryShadowDrawable);
		slideDirection = a.getInt(R.styleable.SlideMenu_slideDirection, slideDirection);
		int interpolatorRes = a.getResourceId(R.styleable.SlideMenu_interpolator, 0);
		a.recycle();

		// Without a configured drawable, each side gets a GradientDrawable; it is drawn only when
		// the matching shadow width is above 0.
		if (primaryShadowDrawable == null) {
			primaryShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { 0x00000000, 0x55000000 });
		}
		if (secondaryShadowDrawable == null) {
			secondaryShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] { 0x00000000, 0x55000000 });
		}
		// A custom interpolator resource, if one is given, shapes the open and close animation;
		// otherwise the animation decelerates.
		Interpolator interpolator = interpolatorRes != 0 ? AnimationUtils.loadInterpolator(context, interpolatorRes)
				: new DecelerateInterpolator();
		scroller = new Scroller(context, interpolator);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// A fling must be eight times the system's minimum fling speed, so only a clear swipe
		// overrides the halfway snap rule.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
		setWillNotDraw(false);
	}

	public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
		slideStateChangeListener = listener;
	}

	/** 左菜单边上阴影的宽度（像素） */
	public void setPrimaryShadowWidth(int width) {
		primaryShadowWidth = width;
		invalidate();
	}

	/** 右菜单边上阴影的宽度（像素） */
	public void setSecondaryShadowWidth(int width) {
		secondaryShadowWidth = width;
		invalidate();
	}

	public boolean isOpen() {
		// This is true only in a rest state with a menu open; while dragging or animating it is
		// false even if a menu is showing.
		return (slideState & STATE_OPEN_MASK) != 0;
	}

	/**
	 * 打开菜单
	 *
	 * @param isSlideLeft true：内容左移，打开右菜单；false：内容右移，打开左菜单
	 * @param isAnimated  是否滑动过去
	 */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		// The target is the full width of the menu on that side, negative for the right menu. A
		// missing menu, or a direction that is turned off, gives 0, and then nothing happens.
		int target = isSlideLeft ? -maxLeftSlide() : maxRightSlide();
		if (target == 0) {
			return;
		}
		moveContentTo(target, isAnimated);
	}

	public void close(boolean isAnimated) {
		moveContentTo(0, isAnimated);
	}

	/** 点了内容区：菜单打开时关上它 */
	public void performContentClick() {
		if (isOpen()) {
			close(true);
		}
	}

	/**
	 * Returns the first child with that role, or null if there is none.
	 */
	private View childOfRole(int role) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (((LayoutParams) child.getLayoutParams()).role == role) {
				return child;
			}
		}
		return null;
	}

	/** How far the content may move right: the left menu's width. */
	private int maxRightSlide() {
		View menu = childOfRole(LayoutParams.ROLE_PRIMARY_MENU);
		return menu == null || (slideDirection & SLIDE_DIRECTION_RIGHT) == 0 ? 0 : menu.getMeasuredWidth();
	}

	/** How far the content may move left: the right menu's width. */
	private int maxLeftSlide() {
		View menu = childOfRole(LayoutParams.ROLE_SECONDARY_MENU);
		return menu == null || (slideDirection & SLIDE_DIRECTION_LEFT) == 0 ? 0 : menu.getMeasuredWidth();
	}

	/**
	 * The rest state follows only from the sign of contentOffset.
	 */
	private int restState() {
		if (contentOffset > 0) {
			return STATE_OPEN_LEFT;
		} else if (contentOffset < 0) {
			return STATE_OPEN_RIGHT;
		}
		return STATE_CLOSE;
	}

	private void setSlideState(int state) {
		// A repeated state is swallowed, so the listener hears each change once.
		if (slideState != state) {
			slideState = state;
			if (slideStateChangeListener != null) {
				slideStateChangeListener.onSlideStateChange(state);
			}
		}
	}

	private void moveContentTo(int target, boolean isAnimated) {
		// Any running animation is stopped first, so two animations never drive the offset at
		// once.
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		// Without animation, or when the content is already at the target, the offset is set and
		// the rest state reported at once.
		if (!isAnimated || target == contentOffset) {
			setContentOffset(target);
			setSlideState(restState());
			return;
		}
		scrollTarget = target;
		// While animating, the state is STATE_SCROLL; the Scroller runs for SCROLL_DURATION ms
		// from the current offset to the target, and scrollStep applies its values.
		setSlideState(STATE_SCROLL);
		scroller.startScroll(contentOffset, 0, target - contentOffset, 0, SCROLL_DURATION);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	private void setContentOffset(int offset) {
		// The offset is clamped to the range from minus the right menu's width to the left menu's
		// width; e.g. with a 300 px left menu, a drag to 350 stays at 300.
		offset = Math.max(-maxLeftSlide(), Math.min(maxRightSlide(), offset));
		// No change means no layout, no redraw and no offset callback.
		if (offset == contentOffset) {
			return;
		}
		contentOffset = offset;
		View primary = childOfRole(LayoutParams.ROLE_PRIMARY_MENU);
		if (primary != null) {
			// Only the menu on the revealed side is visible, so the hidden menu neither draws nor
			// takes touches beneath the content.
			primary.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		View secondary = childOfRole(LayoutParams.ROLE_SECONDARY_MENU);
		if (secondary != null) {
			secondary.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		}
		// Layout is requested because onLayout places the content at contentOffset.
		requestLayout();
		invalidate();
		if (slideStateChangeListener != null) {
			float percent = 0;
			// The offset is reported as a fraction of the open menu's width: 150 of a 300 px left
			// menu gives 0.5, and -150 of a 300 px right menu gives -0.5, because maxLeftSlide is
			// positive while the offset is negative.
			if (offset > 0) {
				percent = (float) offset / maxRightSlide();
			} else if (offset < 0) {
				percent = (float) offset / maxLeftSlide();
			}
			slideStateChangeListener.onSlideOffsetChange(percent);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Params of any other type become content params, so a child without a role acts as
		// content.
		if (!(params instanceof LayoutParams)) {
			params = generateLayoutParams(params);
		}
		if (((LayoutParams) params).role != LayoutParams.ROLE_CONTENT) {
			// 菜单只在露出时显示
			child.setVisibility(View.INVISIBLE);
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Each child is measured against the full size offered, and this view always takes that
		// full size.
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			switch (((LayoutParams) child.getLayoutParams()).role) {
			case LayoutParams.ROLE_PRIMARY_MENU:
				// The menus stay fixed at their edges and only the content moves, which is how
				// sliding reveals them.
				child.layout(0, 0, childWidth, height);
				break;
			case LayoutParams.ROLE_SECONDARY_MENU:
				child.layout(width - childWidth, 0, width, height);
				break;
			default:
				// The content, and any child whose role is not a menu, is placed starting at
				// contentOffset.
				child.layout(contentOffset, 0, contentOffset + childWidth, height);
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children draw first, so the shadow lands on top of the menu, next to the content's
		// edge.
		super.dispatchDraw(canvas);
		View content = childOfRole(LayoutParams.ROLE_CONTENT);
		if (content == null) {
			return;
		}
		// With the left menu open, the shadow sits just left of the content's left edge; with the
		// right menu open, it sits just right of the content's right edge.
		if (contentOffset > 0 && primaryShadowWidth > 0) {
			primaryShadowDrawable.setBounds(content.getLeft() - primaryShadowWidth, 0, content.getLeft(), getHeight());
			primaryShadowDrawable.draw(canvas);
		} else if (contentOffset < 0 && secondaryShadowWidth > 0) {
			secondaryShadowDrawable.setBounds(content.getRight(), 0, content.getRight() + secondaryShadowWidth, getHeight());
			secondaryShadowDrawable.draw(canvas);
		}
	}

	private boolean isInContent(float x) {
		View content = childOfRole(LayoutParams.ROLE_CONTENT);
		return content != null && x >= content.getLeft() && x < content.getRight();
	}

	/** Whether v, or a view inside it under (x, y), can itself scroll for a drag of dx. */
	private boolean canScroll(View v, int dx, int x, int y) {
		// Children are checked from the last, which is drawn on top, down to the first. The point
		// is shifted by the group's scroll and then made relative to each hit child, so nested
		// views are tested at the same screen spot.
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + group.getScrollX();
				int cy = y + group.getScrollY();
				if (child.getVisibility() == View.VISIBLE && cx >= child.getLeft() && cx < child.getRight()
						&& cy >= child.getTop() && cy < child.getBottom()
						&& canScroll(child, dx, cx - child.getLeft(), cy - child.getTop())) {
					return true;
				}
			}
		}
		// A pager with an adapter answers by page: a rightward drag needs a previous page, and a
		// leftward drag needs a next page. The method returns here without also asking ViewCompat.
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			ViewPager pager = (ViewPager) v;
			return dx > 0 ? pager.getCurrentItem() > 0 : pager.getCurrentItem() < pager.getAdapter().getCount() - 1;
		}
		// A finger moving right (dx > 0) scrolls the content back toward its start, hence -dx.
		return ViewCompat.canScrollHorizontally(v, -dx);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// If a child takes the down, onTouchEvent never sees it, so the start point is
			// recorded here as well.
			downX = lastX = ev.getX();
			downY = ev.getY();
			downInContent = isInContent(downX);
			isDragging = false;
			if (slideState == STATE_SCROLL) {
				// 接住正在滑动的内容
				removeCallbacks(scrollStep);
				scroller.forceFinished(true);
				// Catching the content mid-animation turns the gesture straight into a drag from
				// the current offset.
				isDragging = true;
				setSlideState(STATE_DRAG);
			}
			// 菜单打开时，内容区的点击只用来关上菜单
			return isDragging || (isOpen() && downInContent);
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (ev.getX() - downX);
			int dy = (int) (ev.getY() - downY);
			// A drag counts only when it passes the slop and is more horizontal than vertical, so
			// vertical scrolling in the content keeps working.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				View content = childOfRole(LayoutParams.ROLE_CONTENT);
				// While the menu is closed and the content under the down point can still scroll
				// in that direction, the drag is left to the content. Once it cannot, e.g. a pager
				// on its first page dragged right, the menu takes over.
				boolean contentScrolls = !isOpen() && content != null && downInContent
						&& canScroll(content, dx, (int) downX - content.getLeft(), (int) downY - content.getTop());
				// When a menu is open, only drags that began on the content move it; when closed,
				// the drag must have a menu to reveal on that side.
				if (!contentScrolls && (isOpen() ? downInContent : canSlide(dx))) {
					isDragging = true;
					// lastX restarts here, so the content follows from this point without jumping
					// by the slop distance.
					lastX = ev.getX();
					setSlideState(STATE_DRAG);
				}
			}
			return isDragging;
		}
		return isDragging;
	}

	/** From the rest position, is there a menu to reveal for a drag of dx? */
	private boolean canSlide(int dx) {
		// For example, when closed with a 300 px left menu, dx 40 gives 0 < 300, which is true;
		// with no right menu, a leftward drag gives 0 > 0, which is false.
		return dx > 0 ? contentOffset < maxRightSlide() : contentOffset > -maxLeftSlide();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker lives for one gesture: it is created by the first event that reaches here
		// and recycled on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			downInContent = isInContent(downX);
			// Claiming the down keeps the rest of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Drags that reach here without having been intercepted are detected with the same
			// rules, minus the check for scrollable content.
			if (!isDragging) {
				int dx = (int) (ev.getX() - downX);
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
						&& (isOpen() ? downInContent : canSlide(dx))) {
					isDragging = true;
					lastX = ev.getX();
					setSlideState(STATE_DRAG);
				}
			}
			if (isDragging) {
				// The content moves by the finger's movement since the last event, and
				// setContentOffset clamps it to the menus' widths.
				setContentOffset(contentOffset + (int) (ev.getX() - lastX));
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				isDragging = false;
				// The velocity is in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int target;
				// A fast fling decides by direction: a rightward fling closes an open right menu
				// or opens the left one, and a leftward fling closes an open left menu or opens
				// the right one. Otherwise the content snaps to whichever rest it is past halfway
				// toward; e.g. 160 of a 300 px left menu opens it, and 140 closes it.
				if (Math.abs(velocity) > minFlingVelocity) {
					if (velocity > 0) {
						target = contentOffset < 0 ? 0 : maxRightSlide();
					} else {
						target = contentOffset > 0 ? 0 : -maxLeftSlide();
					}
				} else if (contentOffset > maxRightSlide() / 2) {
					target = maxRightSlide();
				} else if (contentOffset < -maxLeftSlide() / 2) {
					target = -maxLeftSlide();
				} else {
					target = 0;
				}
				moveContentTo(target, true);
			} else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && isOpen()
					&& downInContent) {
				// A tap on the content while a menu is open closes the menu; a cancel never counts
				// as a tap.
				performContentClick();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill the view as content.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.ROLE_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, LayoutParams.ROLE_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/** 子视图的角色：0 内容，1 左菜单，2 右菜单 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int ROLE_CONTENT = 0;
		public static final int ROLE_PRIMARY_MENU = 1;
		public static final int ROLE_SECONDARY_MENU = 2;

		public int role;

		public LayoutParams(int width, int height, int role) {
			super(width, height);
			this.role = role;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.SlideMenu_Layout);
			// The role comes from the layout_role XML attribute and defaults to content.
			role = a.getInt(R.styleable.SlideMenu_Layout_layout_role, ROLE_CONTENT);
			a.recycle();
		}
	}

	/** 滑动状态、滑动位置的监听 */
	public interface OnSlideStateChangeListener {
		/** @param slideState STATE_CLOSE、STATE_OPEN_LEFT、STATE_OPEN_RIGHT、STATE_DRAG 或 STATE_SCROLL */
		void onSlideStateChange(int slideState);

		/** @param offsetPercent 左菜单打开的比例为正（全开 1），右菜单为负（全开 -1） */
		void onSlideOffsetChange(float offsetPercent);
	}
}
