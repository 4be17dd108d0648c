package com.zendeza.ccbad.diag.modle;

/**
 * @description 仪表盘选择Item
 */
public class MeterSelectItem {
    public String mName;
    /**
     * Defaults to false, so a new item starts unselected.
     */
    public boolean mIsExist;//是否选中
}
