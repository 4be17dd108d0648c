/*
 * Tells a pull-to-refresh container whether this ExpandableListView sits at its top or bottom
 * edge, so a drag there can start a pull. Both tests read only the item count and the rows now on
 * screen.
 */
package com.zendeza.ccbad.myview.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * PullToRefreshLayout 里的 ExpandableListView：到顶时可下拉，到底时可上拉（上拉可关掉）。
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable
{
	private boolean pullUpEnable = true;

	public PullableExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** false：只能下拉刷新，不能上拉加载 */
	public void setPullUpEnable(boolean enable)
	{
		pullUpEnable = enable;
	}

	@Override
	public boolean canPullDown()
	{
		// An empty list counts as being at both edges, so a pull can still start.
		if (getCount() == 0)
		{
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp()
	{
		// When pulling up is switched off, the list never reports its bottom edge, whatever its
		// scroll position.
		if (!pullUpEnable)
		{
			return false;
		}
		if (getCount() == 0)
		{
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1)
		{
			// Child indexes count from the first visible row: with rows 10 to 14 on screen, the
			// last row is child 14 - 10 = 4, and its bottom must lie within the measured height.
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}
