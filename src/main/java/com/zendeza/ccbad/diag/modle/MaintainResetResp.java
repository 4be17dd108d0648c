package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

/**
 * 重置里程数 时间   返回数据类
 * 
 */
public class MaintainResetResp extends BaseResp implements Serializable {
	/**
	 * 重置 返回数据类
	 */
	private static final long serialVersionUID = -395084191972718564L;

	/**
	 * Every field has a default, so none is null unless something assigns null.
	 */
	public String result = "0";
	public String init_ma = "0"; // 初始里程
	public String lm_ma = "0";
	public String period_ma = "0"; // 行驶间隔里程数
	public String period_month = "0";
	/**
	 * Defaults to "19000101", unlike the other fields, which default to "0".
	 */
	public String init_time = "19000101";

	/**
	 * 重置里程数 注释 result
	 */
	public void setresult(String result) {
		// The setters store values unchecked. The public fields can also be written directly,
		// bypassing them.
		this.result = result;
	}

	/**
	 * @return the result
	 */
	public String getresult() {
		return result;
	}

	/**
	 * 重置里程数 注释 初始里程数
	 */
	public void setinit_ma(String initma) {
		this.init_ma = initma;
	}

	/**
	 * @return the init_ma
	 */
	public String getinit_ma() {
		return init_ma;
	}

	/**
	 * 重置里程数 注释 上次保养行驶里程数
	 */
	public void setlm_ma(String lmma) {
		this.lm_ma = lmma;
	}

	/**
	 * @return the lm_ma
	 */
	public String getlm_ma() {
		return lm_ma;
	}

	/**
	 * 重置里程数 注释 行驶间隔里程数
	 */
	public void setperiod_ma(String pma) {
		this.period_ma = pma;
	}

	/**
	 * @return the period_ma
	 */
	public String getperiod_ma() {
		return period_ma;
	}

	/**
	 * 重置里程数 注释 月
	 */
	public void setperiod_month(String pmonth) {
		this.period_month = pmonth;
	}

	/**
	 * @return the period_month
	 */
	public String getperiod_month() {
		return period_month;
	}

	/**
	 * 重置里程数 注释 保养的初始时间
	 */
	public void setinit_time(String inittime) {
		this.init_time = inittime;
	}

	/**
	 * @return the init_time
	 */
	public String getinit_time() {
		return init_time;
	}
}
