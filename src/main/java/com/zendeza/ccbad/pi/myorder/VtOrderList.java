/*
 * Plain holder of one order entry's fee parts, late-fee period, amount and payment time, all kept
 * as public strings with no behavior.
 */
package com.zendeza.ccbad.pi.myorder;

public class VtOrderList {
    public String commission;
    public String basisAmount;
    public String surcharge;
    public String lateBeginDate;
    public String lateEndDate;
    public String lateFee;
    public String amount;
    public String month;
    public String year;
    public String orderCountInfo;
    public String payDateTime;

}
