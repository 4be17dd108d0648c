/*
 * System data response storing a private ItemData list under obd_data, read and written through
 * getInfo and setInfo. It also declares an inner SysData holder that pairs a home name with its
 * own ItemData list.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.List;

/**
 * 系统数据 返回消息类(含内部类)
 * 
 * 
 */

public class GetSystemDatalResp extends BaseResp implements Serializable {

	private static final long serialVersionUID = 1000089L;
	
	 /* 系统数据列表*/
	private List<ItemData> obd_data;

	 /* 获得 概要信息 */
	public List<ItemData> getInfo() {
		return obd_data;
	}

	 /* 设置  概要信息 */
	public void setInfo(List<ItemData> info) {
		this.obd_data = info;
	}

	/**
	 * Non-static inner class, so creating an instance requires an enclosing GetSystemDatalResp
	 * object.
	 */
	public class SysData {

		String homeName;
		List<ItemData> dataList;

		public String getHomeName() {
			return homeName;
		}

		public void setHomeName(String homeName) {
			this.homeName = homeName;
		}

		public List<ItemData> getDatalist() {
			return dataList;
		}

		public void setDatalist(List<ItemData> datalist) {
			this.dataList = datalist;
		}

	}
}
