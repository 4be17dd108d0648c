/*
 * Callback that SessionStateManager invokes with each state passed to setSessionState.
 */
package com.zendeza.ccbad.pi;

public interface OnSessionStateChangeListener {
	public void onSessionStateChanged(SessionState ss);
	
}
