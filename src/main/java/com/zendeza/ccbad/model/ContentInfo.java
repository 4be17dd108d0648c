/*
 * Title and content pair whose isEmpty is true when either part is null or empty.
 */
package com.zendeza.ccbad.model;

import android.text.TextUtils;

/**
 * 内容实体类
 * 
 *
 */
public class ContentInfo {

	public String Title; // 标题
	public String Content; // 内容
	
	
	/**
	 * 标题或者内容为空则返回true，否则返回false
	 * @return
	 */
	public boolean isEmpty(){
		if (TextUtils.isEmpty(Title) || TextUtils.isEmpty(Content)){
			return true;
		} else {
			return false;
		}
	}
}
