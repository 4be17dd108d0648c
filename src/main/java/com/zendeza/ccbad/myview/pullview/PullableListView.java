/*
 * Tells a pull-to-refresh container whether a plain ListView sits at its top or bottom edge;
 * unlike the expandable variant, pulling up is always allowed.
 */
package com.zendeza.ccbad.myview.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout 里的 ListView：到顶时可下拉，到底时可上拉。
 */
public class PullableListView extends ListView implements Pullable
{

	public PullableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean canPullDown()
	{
		if (getCount() == 0)
		{
			return true;
		}
		View first = getChildAt(0);
		// The list is at the top only when position 0 is on screen and its row is not partly
		// scrolled off above.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp()
	{
		if (getCount() == 0)
		{
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1)
		{
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			// The list is at the bottom only when the last row's bottom lies within the list's
			// measured height.
			return last != null && last.getBottom() <= getMeasuredHeight();
		}
		return false;
	}
}
