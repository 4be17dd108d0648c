/*
 * Callback contract with a single method, for reacting when a meter's dial animation ends.
 */
package com.zendeza.ccbad.diag.meter;

/**
 *表盘滚动结束的时候回调
 */
public interface MeterAminationListener
{
    public void aminationFinish();
}
