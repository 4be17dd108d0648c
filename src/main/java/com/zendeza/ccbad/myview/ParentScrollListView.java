/*
 * A ListView inside a scrolling parent that decides, on every touch event, whether the parent may
 * intercept the gesture. By default it asks the parent not to intercept, so the list scrolls
 * itself. Once a drag passes the touch slop while the list is already at its top or bottom edge,
 * it lets the parent take over. The parent must be passed in through setParentScrollView; without
 * it, the list only tracks motion.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class ParentScrollListView extends ListView {

    public ParentScrollListView(Context context) {
        super(context);
        init(context);
    }

    public ParentScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParentScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private ViewGroup parentScrollView;
    private float lastMotionY;
    /**
     * Minimum movement, in pixels, before the motion counts as past the drag threshold; taken from
     * ViewConfiguration.
     */
    private int touchSlop;
    /**
     * Sent to the parent on each event; true blocks interception.
     */
    private boolean disallow;
    private float startMotionY = 0f;
    private boolean dragging = false;

    public void setParentScrollView(ViewGroup parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reset to true on every event, so the parent is released only when the checks below pass
        // for this event.
        disallow = true;
        if (dragging) {
            // Measured from the down point using lastMotionY from the previous event, since that
            // field is updated only below; start 500 and last 520 give -20, a downward pull, which
            // passes a slop of 8.
            final float deltaMotionY = startMotionY - lastMotionY;

            if (Math.abs(deltaMotionY) > touchSlop) {
                if (deltaMotionY < 0f) {// 向下拉且列表已滚到顶部时交给父容器
                    // The list is at its top when item 0 is the first visible one and its view's
                    // top is at 0.
                    if (getFirstVisiblePosition() == 0) {
                        View v = getChildAt(0);
                        if (v != null) {
                            if (v.getTop() == 0)
                                disallow = false;
                        }
                    }

                }

                if (deltaMotionY > 0f) {// 向上拉且列表已滚到底部时交给父容器
                    final int lastPos = getLastVisiblePosition();
                    // The list is at its bottom when the adapter has items, the last item is
                    // visible and its bottom is at or above the list's bottom edge.
                    if ((null != getAdapter()) && (getAdapter().getCount() > 0) &&(lastPos == (getAdapter().getCount() - 1))) {
                        final View lastVisilbeChild = getChildAt(getChildCount() - 1);
                        if (lastVisilbeChild != null
                                && ((lastVisilbeChild.getBottom() == getHeight()) || (lastVisilbeChild.getBottom() < getHeight()))) {
                            disallow = false;
                        }
                    }
                }
            }
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                startMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastMotionY = ev.getY();
                // dragging is set only on MOVE, so a DOWN event always keeps the parent blocked.
                if (!dragging) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a gesture clears dragging, so the next gesture starts with the edge
                // checks off.
                dragging = false;
                break;
        }

        if (parentScrollView != null) {
            // The request is sent on every event, including DOWN, so each new gesture begins with
            // the parent blocked.
            parentScrollView.requestDisallowInterceptTouchEvent(disallow);
        }

        return super.dispatchTouchEvent(ev);
    }

}
