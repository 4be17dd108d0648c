/*
 * Moves its single pullable child, with a head above it and a foot below it, by pullDownY or
 * pullUpY; dispatchTouchEvent grows these from finger movement with resistance, and onLayout turns
 * them into positions. The state goes from INIT to RELEASE_TO_REFRESH or RELEASE_TO_LOAD once the
 * pull reaches the head's or foot's height, then to REFRESHING or LOADING on release, which calls
 * the listener. hide() posts stepBack every 10 ms to slide the content back; it stops at the head
 * or foot height while work is running and at rest otherwise. refreshFinish and loadmoreFinish
 * show the result, wait if the head or foot is out, then mark DONE and hide.
 */
package com.zendeza.ccbad.myview.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

/**
 * 下拉刷新、上拉加载的容器。它唯一的子视图须实现 Pullable（PullableListView、PullableExpandableListView）；
 * 头部“下拉刷新”和底部“上拉加载更多”由本类自己加入。Pulling the content past the head (or foot) and letting
 * go calls OnRefreshListener.onRefresh (or onLoadMore); the page then reports the outcome with refreshFinish /
 * loadmoreFinish, which shows it for a moment and slides the head (or foot) away.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/**
	 * Only one of the two pulls runs at a time, so a single state field covers both head and foot.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** refreshFinish / loadmoreFinish 的结果 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int FRAME_DELAY = 10;
	private static final int RESULT_SHOW_TIME = 1000;

	private int state = INIT;
	private OnRefreshListener mListener;

	/** How far the content is pulled down (>= 0) or up (<= 0). */
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * These are the heights of the head and foot, re-read at each layout. A pull must reach them
	 * to arm a refresh or load, and running work holds the content at them.
	 */
	private float refreshDist = 0;
	private float loadmoreDist = 0;
	private float lastY;
	/**
	 * radio is the current resistance divisor; it starts at 2 and is recomputed on every move from
	 * how far the content is pulled.
	 */
	private float radio = 2;
	/** 多点触控时忽略一次移动 */
	private int mEvents;
	/**
	 * These flags are cleared when a pull is pushed back past rest, so the same gesture then tries
	 * the other direction; a new down resets both.
	 */
	private boolean canPullDown = true;
	private boolean canPullUp = true;
	/** The finger is still down while refreshing or loading. */
	private boolean isTouch = false;
	/** manualRefresh() came before the head was measured: show the head at the next layout. */
	private boolean showHeadOnLayout = false;

	private final View refreshView;
	private final View pullView;
	private final View refreshingView;
	private final ImageView refreshStateImageView;
	private final TextView refreshStateTextView;
	private final View loadmoreView;
	private final View pullUpView;
	private final View loadingView;
	private final ImageView loadStateImageView;
	private final TextView loadStateTextView;
	/**
	 * The content child, taken in onFinishInflate before the head and foot are added.
	 */
	private View pullableView;

	private final Animation rotateAnimation;
	private final Animation refreshingAnimation;

	private final Runnable hideStep = new Runnable() {
		@Override
		public void run() {
			stepBack();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The head and foot are inflated with this view as parent only to get layout params; they
		// are added as children in onFinishInflate.
		refreshView = inflater.inflate(R.layout.refresh_head, this, false);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_rotating);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be read before the head is inserted at index 0, which shifts the
		// content to index 1; the foot goes last.
		pullableView = getChildAt(0);
		addView(refreshView, 0);
		addView(loadmoreView);
	}

	private boolean contentCanPullDown() {
		// A child that does not implement Pullable never allows pulling.
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
	}

	private boolean contentCanPullUp() {
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		// INIT resets both head and foot to their pull prompts and arrows.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			// The arrow flip runs on entry, and dispatchTouchEvent enters this state only from
			// INIT.
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			refreshingView.setVisibility(View.VISIBLE);
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			loadingView.setVisibility(View.VISIBLE);
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		// DONE changes no view, so the result image and text stay showing while the content slides
		// back.
		case DONE:
			break;
		}
	}

	/** 自动刷新：拉出头部并调用 onRefresh，与手动下拉后松手一样 */
	public void manualRefresh() {
		// Cancels any running slide-back and stands the content at the head's height, as if it had
		// been pulled and released.
		removeCallbacks(hideStep);
		pullUpY = 0;
		pullDownY = refreshDist;
		// If the head has not been measured yet (refreshDist is still 0), onLayout opens the head
		// once it knows the height.
		showHeadOnLayout = refreshDist == 0;
		changeState(REFRESHING);
		requestLayout();
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/**
	 * 刷新结束：显示结果片刻后收起头部
	 *
	 * @param refreshResult SUCCEED 或 FAIL
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.pull_load_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.pull_load_failed);
		}
		finishAfterResult();
	}

	/**
	 * 加载结束：显示结果片刻后收起底部
	 *
	 * @param loadResult SUCCEED 或 FAIL
	 */
	public void loadmoreFinish(int loadResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.pull_load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.pull_load_failed);
		}
		finishAfterResult();
	}

	private void finishAfterResult() {
		// With the head or foot out, the result stays visible for RESULT_SHOW_TIME ms before
		// sliding away; with nothing out, it finishes at once.
		if (pullDownY > 0 || pullUpY < 0) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, RESULT_SHOW_TIME);
		} else {
			changeState(DONE);
			hide();
		}
	}

	/** Slides the content back: to the head or foot while refreshing or loading, else to rest. */
	private void hide() {
		removeCallbacks(hideStep);
		showHeadOnLayout = false;
		postDelayed(hideStep, FRAME_DELAY);
	}

	private void stepBack() {
		// The step grows with the pull: 8 px plus 5 times the tangent of a quarter-turn scaled by
		// pulled/height, e.g. 8 px near rest and 13 px at half the height. The max(1, ...) keeps
		// an unmeasured layout from dividing by zero.
		float moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
				* (pullDownY + Math.abs(pullUpY))));
		boolean stop = false;
		// While work is running and the finger is up, the slide stops exactly at the head or foot
		// height, so the progress row stays in view.
		if (!isTouch) {
			if (state == REFRESHING && pullDownY <= refreshDist) {
				pullDownY = refreshDist;
				stop = true;
			} else if (state == LOADING && -pullUpY <= loadmoreDist) {
				pullUpY = -loadmoreDist;
				stop = true;
			}
		}
		if (!stop) {
			if (pullDownY > 0) {
				pullDownY -= moveSpeed;
			} else if (pullUpY < 0) {
				pullUpY += moveSpeed;
			}
			if (pullDownY < 0) {
				pullDownY = 0;
				stop = true;
			}
			if (pullUpY > 0) {
				pullUpY = 0;
				stop = true;
			}
			// Back at rest, a finished pull returns to INIT, while a running refresh or load keeps
			// its state.
			if (pullDownY == 0 && pullUpY == 0) {
				stop = true;
				if (state != REFRESHING && state != LOADING) {
					changeState(INIT);
				}
			}
		}
		requestLayout();
		if (!stop) {
			postDelayed(hideStep, FRAME_DELAY);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new down stops any slide-back, so the finger picks up the content where it is.
			lastY = ev.getY();
			removeCallbacks(hideStep);
			mEvents = 0;
			canPullDown = true;
			canPullUp = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// An extra finger going down or up makes the next move be skipped, so the jump in the
			// reported y does not jerk the content.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				// A pull already under way keeps going even if the child can no longer pull; a new
				// pull-down needs the child at its top and no load running.
				if (pullDownY > 0 || (contentCanPullDown() && canPullDown && state != LOADING)) {
					// 阻尼：拉得越远越难拉
					pullDownY = pullDownY + (ev.getY() - lastY) / radio;
					// If the pull is pushed back past rest, it stops at 0 and the same gesture may
					// pull up instead.
					if (pullDownY < 0) {
						pullDownY = 0;
						canPullDown = false;
						canPullUp = true;
					}
					// The pull never exceeds the layout's own height.
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
					if (state == REFRESHING) {
						// Pulling during a refresh marks the finger as down for stepBack.
						isTouch = true;
					}
				} else if (pullUpY < 0 || (contentCanPullUp() && canPullUp && state != REFRESHING)) {
					pullUpY = pullUpY + (ev.getY() - lastY) / radio;
					if (pullUpY > 0) {
						pullUpY = 0;
						canPullDown = true;
						canPullUp = false;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
					if (state == LOADING) {
						isTouch = true;
					}
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			// The resistance divisor grows with the pull: 2 at rest, 4 at half the height, and
			// without bound toward the full height. For example, a 30 px finger move at half
			// height moves the content 7.5 px.
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
					* (pullDownY + Math.abs(pullUpY))));
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Falling back under the head height disarms the refresh, and DONE also returns to
				// INIT, so a new pull made while the result is showing can be armed again.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// 拉动中不让内容收到点击、长按
			if (pullDownY + Math.abs(pullUpY) > 8) {
				// The child gets a cancel instead of this move, which ends its press or
				// long-press.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// isTouch is cleared only when the finger is released beyond the head or foot height.
			if (pullDownY > refreshDist || -pullUpY > loadmoreDist) {
				isTouch = false;
			}
			// An armed pull starts its work and notifies the listener on release; afterwards any
			// pulled content slides back.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			if (pullDownY > 0 || pullUpY < 0) {
				hide();
			}
			break;
		}
		// The child always gets the event, possibly turned into a cancel above, and the layout
		// always claims the gesture by returning true.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Head and foot heights are re-read on every layout, so refreshDist stays 0 until the head
		// has been measured.
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// A manualRefresh that came before measurement opens the head now, unless the refresh has
		// already ended.
		if (showHeadOnLayout && refreshDist > 0) {
			showHeadOnLayout = false;
			if (state == REFRESHING) {
				pullDownY = refreshDist;
			}
		}
		// One offset moves all three views: the head sits just above it, the content starts at it,
		// and the foot follows the content. For example, pullDownY 80 with a 60 px head puts the
		// head at 20..80 and the content's top at 80.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		if (pullableView != null) {
			pullableView.layout(0, offset, width, offset + pullableView.getMeasuredHeight());
			loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), width,
					offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
		}
	}

	/** 刷新、加载的监听 */
	public interface OnRefreshListener {
		/** 下拉后松手：刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉后松手：加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
