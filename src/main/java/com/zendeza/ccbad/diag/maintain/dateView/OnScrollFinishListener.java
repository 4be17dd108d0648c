/*
 * Callback fired when a wheel stops scrolling, implemented by DateSelectView.
 */
package com.zendeza.ccbad.diag.maintain.dateView;

public interface OnScrollFinishListener {
	
	 public void onScrollingFinished(WheelView wheel);

}
