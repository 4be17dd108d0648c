package com.zendeza.ccbad.model;

/**
 * A category line in an expense summary with name, value, cost and a percentage string. It sorts
 * in descending order of percentage.
 */
public class AccountItem implements Comparable<AccountItem>{

	public String CatName;
	public String Value;
	public String Cost;
	public String Percent;
	
	public String getCateName() {
		return CatName;
	}
	public void setCateName(String cateName) {
		this.CatName = cateName;
	}
	public String getValue() {
		return Value;
	}
	public void setValue(String value) {
		this.Value = value;
	}
	public String getCost() {
		return Cost;
	}
	public void setCost(String cost) {
		this.Cost = cost;
	}
	public String getPercent() {
		return Percent;
	}
	public void setPercent(String percent) {
		this.Percent = percent;
	}
	
	/**
	 * Parses the text before "%" in both Percent strings and orders larger shares first. For
	 * example, "30%" against "12.5%" gives -1, so this item sorts ahead, and equal shares give 0.
	 * A Percent without "%" makes substring(0, -1) throw.
	 */
	@Override
	public int compareTo(AccountItem another) {
		int i = 0;
		String precent = another.getPercent();
		float othPer = Float.parseFloat(precent.substring(0, precent.indexOf("%")));
		String curPercent = Percent.substring(0, Percent.indexOf("%"));
		float curPer = Float.parseFloat(curPercent);
		if(curPer > othPer){
			i = -1;
		}else if(curPer < othPer){
			i = 1;
		}
		return i;
	}

	
}
