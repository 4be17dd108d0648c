/*
 * Holds one shared session state, starting as Connected, and reports every change to a single
 * registered listener.
 */
package com.zendeza.ccbad.pi;

public class SessionStateManager {
	private SessionState sessionState = SessionState.Connected;// 当前处于已连接状态
	public static SessionStateManager getInstance = new SessionStateManager();
	private OnSessionStateChangeListener listener;

	public SessionState getSessionState() {
		return sessionState;
	}

	public void setOnSessionStateChangeListener(OnSessionStateChangeListener listener) {
		this.listener = listener;
	}

	public void setSessionState(SessionState sessionState) {
		// The listener runs synchronously on the caller's thread and is told even when the new
		// state equals the old one.
		this.sessionState = sessionState;
		if (listener != null)
			listener.onSessionStateChanged(sessionState);
	}

	public void finalize() throws Throwable {

	}
}
