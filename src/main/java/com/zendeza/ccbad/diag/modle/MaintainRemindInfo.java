package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 被动提醒保养项目对象
 * 
 * 
 */
public class MaintainRemindInfo extends BaseResp implements Serializable {
	/**
	 * 被动提醒保养项目对象
	 */
	private static final long serialVersionUID = 1L;
	// 车牌号
	private String lpno = "";
	// ID 忽略此条提醒时需要传
	private String id = "";
	// 保养项目
	private List<MaintainRemindInfoItem> list;

	/**
	 * 车牌号对象
	 * 
	 * @return
	 */
	public String getLpno() {
		return lpno;
	}

	/**
	 * 车牌号对象
	 * 
	 * @param lpno
	 */
	public void setLpno(String lpno) {
		this.lpno = lpno;
	}

	/**
	 * ID 忽略此条提醒时需要传
	 * 
	 * @return
	 */
	public String getId() {
		// Starts as empty text, not null, and the setter accepts any value.
		return id;
	}

	/**
	 * ID 忽略此条提醒时需要传
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 保养项目
	 * 
	 * @return
	 */
	public List<MaintainRemindInfoItem> getList() {
		// The list starts null, while lpno and id start as empty text. Check the list before
		// iterating.
		return list;
	}

	/**
	 * 保养项目
	 * 
	 * @param list
	 */
	public void setList(List<MaintainRemindInfoItem> list) {
		// Stores the caller's list, not a copy, so later changes to that list show here.
		this.list = list;
	}
}
