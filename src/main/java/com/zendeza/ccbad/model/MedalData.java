package com.zendeza.ccbad.model;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MedalData {
	public String Dir = "";//已获取的图标路径 + 未获取的图标路径
	/**
	 * The defaults are immutable empty lists, and add throws until a real list is assigned.
	 */
	public List<MedalModel> HasGet = Collections.emptyList();	// 已获取荣誉勋章列表
	public List<MedalModel> NotGet = Collections.emptyList();//未获取荣誉勋章列表
	
	public class MedalModel {
		public String Name = "";	// 荣誉名称
		public String Desc = "";	// 获取途径（介绍）	
		public String Id = "";		// 荣誉id，用来表述图标名称
	}
	
	/**
	 * 获取已点亮队的图片路径
	 * @param ImgName 
	 * @return
	 */
	public String getHasGetUrl(String ImgName) {
		// With Dir "m" and name "5" this gives "m/5_n.png" on Android.
		return Dir + File.separator + ImgName + "_n.png";
	}
	
	/**
	 * 获取未点亮的图片路径
	 * @param ImgName
	 * @return
	 */
	public String getNotGetUrl(String ImgName) {
		return Dir + File.separator + ImgName + "_g.png";
	}
}
