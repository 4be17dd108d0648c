package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 被动提醒里程数对象
 * 
 * 
 */
public class MaintainRemindAlarmInfo extends BaseResp implements Serializable {
	/**
	 * 被动提醒里程数对象
	 */
	private static final long serialVersionUID = 1L;
	// 车牌号
	private String lpno = "";
	// 行驶公里数
	private List<MaintainRemindAlarmItem> list;

	/**
	 * 车牌号
	 * 
	 * @return
	 */
	public String getLpno() {
		// Starts as empty text, so it is non-null unless someone sets null.
		return lpno;
	}

	/**
	 * 车牌号
	 * 
	 * @param lpno
	 */
	public void setLpno(String lpno) {
		this.lpno = lpno;
	}

	/**
	 * 行驶公里数
	 * 
	 * @return
	 */
	public List<MaintainRemindAlarmItem> getList() {
		// Starts null, unlike lpno. setList stores the given list without copying it.
		return list;
	}

	/**
	 * 行驶公里数
	 * 
	 * @param list
	 */
	public void setList(List<MaintainRemindAlarmItem> list) {
		this.list = list;
	}
}
