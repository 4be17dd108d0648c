/*
 * Car-type query response carrying one attribute-value string beside scode.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 *  车型类别查询  返回消息类
 */
public class CarTypeResp extends BaseResp implements Serializable {

	public	/** 属性值*/
	String attr_value;
	
}
