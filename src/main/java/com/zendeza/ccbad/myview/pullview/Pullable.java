/*
 * Two-way check a view uses to ask whether content allows pulling down or up.
 */
package com.zendeza.ccbad.myview.pullview;

public interface Pullable
{
	boolean canPullDown();
	
	boolean canPullUp();
}
