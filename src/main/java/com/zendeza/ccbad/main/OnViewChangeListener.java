/*
 * Callback reporting, by integer, which view is now shown.
 */
package com.zendeza.ccbad.main;

public interface OnViewChangeListener {
	void OnViewChange(int whichViewShowed);
}
