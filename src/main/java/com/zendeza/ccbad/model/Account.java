/*
 * Holds one expense record as text fields: category id, date, remark, amount and an extra E1Val
 * value.
 */
package com.zendeza.ccbad.model;

public class Account {

	public String CatId;
	public String AiDate;
	public String Remark;
	public String AmtCny;
	public String E1Val;
	
	
	/**
	 * E1Val is not set by the constructor and stays null until setE1Val is called. The getCateId
	 * and setCateId accessors read and write CatId.
	 */
	public Account(String curCatId, String aiDate, String remark, String amtCny) {
		CatId = curCatId;
		AiDate = aiDate;
		Remark = remark;
		AmtCny = amtCny;
	}
	public String getCateId() {
		return CatId;
	}
	public void setCateId(String cateId) {
		this.CatId = cateId;
	}
	public String getAiDate() {
		return AiDate;
	}
	public void setAiDate(String aiDate) {
		this.AiDate = aiDate;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		this.Remark = remark;
	}
	public String getAmtCny() {
		return AmtCny;
	}
	public void setAmtCny(String cost) {
		this.AmtCny = cost;
	}
	public String getE1Val() {
		return E1Val;
	}
	public void setE1Val(String e1Val) {
		E1Val = e1Val;
	}
	
}
