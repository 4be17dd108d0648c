/*
 * Adds a head row and a foot row to a ListView and drives them from the list's own touch stream. A
 * drag past the touch slop at the top of the list, or at its end, enters a pull mode. The pull
 * distance divided by RATIO sets that row's padding, and the row moves through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and, on release, REFRESHING. setHeadState and setFootState
 * are the only places that change padding, text and icons for each state. Every event is still
 * passed to ListView, so normal scrolling keeps working.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带下拉刷新、上拉加载的 ListView（消息、收支明细）。Dragging down at the top of the list pulls out a head, dragging
 * up at its end pulls out a foot; letting go once either is fully out calls onPullDownRefresh / onPullUpRefresh and
 * keeps it showing "正在刷新" until onRefreshComplete().
 */
public class PullRefreshListView extends ListView {

	/**
	 * This is the pull resistance: the row grows by one pixel for every 3 pixels the finger
	 * travels.
	 */
	private static final int RATIO = 3;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private static final int MODE_NONE = 0;
	private static final int MODE_DOWN = 1;
	private static final int MODE_UP = 2;

	private final View headView;
	private final View headArrow;
	private final View headProgress;
	private final TextView headTips;
	private final TextView headLastUpdated;
	/**
	 * The head's natural height, measured once at construction; a top padding of minus this value
	 * collapses the head.
	 */
	private final int headHeight;
	private final View footView;
	private final View footArrow;
	private final View footProgress;
	private final TextView footTips;
	private final int footHeight;
	private final Animation reverseAnimation;
	/**
	 * The finger must travel this far before a pull mode starts, so taps and small jitters never
	 * pull.
	 */
	private final int touchSlop;

	/**
	 * mode records which row the current gesture is pulling; it is set at most once per gesture
	 * and reset on down and on up or cancel.
	 */
	private int headState = DONE;
	private int footState = DONE;
	private int mode = MODE_NONE;
	/**
	 * startY is moved to the finger's position when a pull starts, so the pull distance counts
	 * from there and not from the down event.
	 */
	private float startY;
	private OnRefreshListener refreshListener;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		reverseAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_reverse_anim);

		headView = inflater.inflate(R.layout.pull_refresh_list_head, null);
		headArrow = headView.findViewById(R.id.head_arrowImageView);
		headProgress = headView.findViewById(R.id.head_progressBar);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headHeight = measureHeight(headView);
		// The head is added as a header that is not selectable and has no data; the foot below is
		// added the same way as a footer.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pull_refresh_list_foot, null);
		footArrow = footView.findViewById(R.id.foot_arrowImageView);
		footProgress = footView.findViewById(R.id.foot_progressBar);
		footTips = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footHeight = measureHeight(footView);
		addFooterView(footView, null, false);

		// Starting both rows in DONE collapses them with negative padding before the first layout.
		setHeadState(DONE);
		setFootState(DONE);
	}

	private static int measureHeight(View view) {
		// An UNSPECIFIED spec lets the inflated row report its natural height, which the padding
		// math needs before the row is ever laid out.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新、加载结束：收起头部和底部，记下更新时间 */
	public void onRefreshComplete() {
		// Only a head that was actually refreshing gets a new last-updated time; a finished load
		// leaves it unchanged.
		if (headState == REFRESHING) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
			headLastUpdated.setText(getContext().getString(R.string.last_modified) + time);
		}
		setHeadState(DONE);
		setFootState(DONE);
	}

	private boolean isAtTop() {
		// The list is at its top when the first row is showing and its top edge is not scrolled
		// above the list; an empty list also counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean isAtBottom() {
		// Positions include the head and foot, so the last position is the foot; it must be
		// visible and end within the list's height.
		return getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// A pull mode is picked at most once per gesture, and never while either row is
			// refreshing.
			if (mode == MODE_NONE && headState != REFRESHING && footState != REFRESHING) {
				// Moving down past the slop at the top starts a pull-down, and moving up past it
				// at the bottom starts a pull-up; any other drag stays an ordinary scroll.
				if (y - startY > touchSlop && isAtTop()) {
					mode = MODE_DOWN;
					startY = y;
				} else if (startY - y > touchSlop && isAtBottom()) {
					mode = MODE_UP;
					startY = y;
				}
			}
			if (mode == MODE_DOWN) {
				int pulled = (int) ((y - startY) / RATIO);
				// Pushing back above the start point collapses the head but keeps the mode, so
				// moving down again in the same gesture resumes the pull.
				if (pulled <= 0) {
					setHeadState(DONE);
				} else {
					// For example, a finger 150 px below startY gives 50 px pulled; with a 60 px
					// head the top padding is -10, so 50 of its 60 px show and the state stays
					// PULL_TO_REFRESH.
					headView.setPadding(0, pulled - headHeight, 0, 0);
					setHeadState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Pins the list to its first row, so the head stays in view while ListView
					// also handles the same move.
					setSelection(0);
				}
			} else if (mode == MODE_UP) {
				int pulled = (int) ((startY - y) / RATIO);
				if (pulled <= 0) {
					setFootState(DONE);
				} else {
					footView.setPadding(0, 0, 0, pulled - footHeight);
					setFootState(pulled >= footHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Places the last row (the foot) with its top pulled px above the list's
					// bottom edge, which keeps the foot in view as its bottom padding grows.
					setSelectionFromTop(getCount() - 1, getHeight() - pulled);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing a row that was pulled fully out starts its refresh and tells the listener;
			// a shorter pull just collapses the row.
			if (mode == MODE_DOWN) {
				if (headState == RELEASE_TO_REFRESH) {
					setHeadState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onPullDownRefresh();
					}
				} else {
					setHeadState(DONE);
				}
			} else if (mode == MODE_UP) {
				if (footState == RELEASE_TO_REFRESH) {
					setFootState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onPullUpRefresh();
					}
				} else {
					setFootState(DONE);
				}
			}
			mode = MODE_NONE;
			break;
		}
		// The event always goes on to ListView as well, so the list scrolls and clicks as usual
		// alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void setHeadState(int state) {
		// The previous state decides whether the arrow's flip animation starts or is cleared, so
		// the arrow turns once when the pull crosses the full-height mark instead of restarting on
		// every move.
		int old = headState;
		headState = state;
		switch (state) {
		case DONE:
			// DONE collapses the head fully and restores the arrow and the pull text.
			headView.setPadding(0, -headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.VISIBLE);
			headTips.setText(R.string.pulldown_refresh);
			break;
		case PULL_TO_REFRESH:
			if (old == RELEASE_TO_REFRESH) {
				headArrow.clearAnimation();
			}
			headTips.setText(R.string.pulldown_refresh);
			break;
		case RELEASE_TO_REFRESH:
			if (old != RELEASE_TO_REFRESH) {
				headArrow.startAnimation(reverseAnimation);
			}
			headTips.setText(R.string.release_refresh);
			break;
		case REFRESHING:
			// REFRESHING holds the head fully open with zero padding and swaps the arrow for the
			// progress view until onRefreshComplete is called.
			headView.setPadding(0, 0, 0, 0);
			headArrow.clearAnimation();
			headArrow.setVisibility(View.GONE);
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText(R.string.refreshing);
			break;
		}
	}

	private void setFootState(int state) {
		// This mirrors setHeadState, except that the foot is collapsed by negative bottom padding.
		int old = footState;
		footState = state;
		switch (state) {
		case DONE:
			footView.setPadding(0, 0, 0, -footHeight);
			footProgress.setVisibility(View.GONE);
			footArrow.clearAnimation();
			footArrow.setVisibility(View.VISIBLE);
			footTips.setText(R.string.pullup_refresh);
			break;
		case PULL_TO_REFRESH:
			if (old == RELEASE_TO_REFRESH) {
				footArrow.clearAnimation();
			}
			footTips.setText(R.string.pullup_refresh);
			break;
		case RELEASE_TO_REFRESH:
			if (old != RELEASE_TO_REFRESH) {
				footArrow.startAnimation(reverseAnimation);
			}
			footTips.setText(R.string.release_to_load);
			break;
		case REFRESHING:
			footView.setPadding(0, 0, 0, 0);
			footArrow.clearAnimation();
			footArrow.setVisibility(View.GONE);
			footProgress.setVisibility(View.VISIBLE);
			footTips.setText(R.string.loading);
			break;
		}
	}

	/** 下拉刷新、上拉加载的监听 */
	public interface OnRefreshListener {
		void onPullDownRefresh();

		void onPullUpRefresh();
	}
}
