/*
 * Dashboard reading held as two public strings, a name and a value.
 */
package com.zendeza.ccbad.diag.modle;

/**
 * @description 仪表盘Item
 */
public class MeterItemInfo {
    public String name, value;
}
