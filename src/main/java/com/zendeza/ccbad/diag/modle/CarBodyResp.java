/*
 * Body-check response that adds two things to the inherited status code: a list of CarBodyInfoItem
 * entries and a data-source string. Both can be reached as public fields or through getter and
 * setter pairs.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.ArrayList;

/**
* @ClassName: CarBodyResp
* @Description: 车身信息检测返回参数
*
 */
public class CarBodyResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 473985173220094078L;
	
	public ArrayList<CarBodyInfoItem> Info;  //车身信息
	public String data_source;  //数据来源
	/**
	 * Returns the stored list reference itself, so changes the caller makes to it show up in this
	 * response; it is null until set.
	 */
	public ArrayList<CarBodyInfoItem> getInfo() {
		return Info;
	}
	public void setInfo(ArrayList<CarBodyInfoItem> info) {
		Info = info;
	}
	public String getData_source() {
		return data_source;
	}
	public void setData_source(String data_source) {
		this.data_source = data_source;
	}
	
	
}
