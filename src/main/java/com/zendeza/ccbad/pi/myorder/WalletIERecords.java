/*
 * Plain record whose seven fields are all public strings, with no methods.
 */
package com.zendeza.ccbad.pi.myorder;

public class WalletIERecords {

    public String _id;
    public String ieflag;
    public String amount;
    public String type;
    public String desc;
    public String balance;
    public String createDate;
}
