/*
 * Callback receiving a new MonitoredStates value together with an Intent.
 */
package com.zendeza.ccbad.impl;

import android.content.Intent;

public interface OnMonitoredStatesChangedListener {
	public void onMonitoredStateChanged(MonitoredStates curState, Intent oldStartTm);
}
