/*
 * Plain holder of one order line item as public String fields covering description, location, fee
 * parts, mailing fee and order status. It has no methods or checks, so numeric values stay as
 * text.
 */
package com.zendeza.ccbad.pi.myorder;

public class TpOrderList {

    public String vioDesc;
    public String vioCode;
    public String vioCity;
    public String vioLoc;
    public String vioProvince;
    public String vioDateTime;
    public String penaltyStatus;
    public String point;
    public String lateFee;//违章滞纳金
    public String basisAmount;//基本罚款
    public String commission;//手续费
    public String orderNo;//订单号
    public String AllowDisc;//是否允许打折
    public String mailFeeType;//邮寄费类型
    public String mailsfee;//邮寄费
    public String orderStatus ;//交易状态
    public String isFastHandle ;
    public String surcharge;
    public String vioDistrict;//违章的区县

}
