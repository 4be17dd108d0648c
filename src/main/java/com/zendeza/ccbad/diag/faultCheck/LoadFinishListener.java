/*
 * Callback the load view invokes once its ring animation finishes.
 */
package com.zendeza.ccbad.diag.faultCheck;

public interface LoadFinishListener {

	public void loadFinish();
}
