/*
 * Daily report detail response that exposes a private HaoyouItem list read-only; no method here
 * assigns it.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 某天日报详情返回信息
 * 
 */

public class GetDayDetailResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 1000089L;
	private List<HaoyouItem> ma_info;

	public List<HaoyouItem> getMa_info() {
		return ma_info;
	}
}
