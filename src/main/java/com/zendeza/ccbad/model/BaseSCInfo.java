package com.zendeza.ccbad.model;

/**
 * 解析json的最基本实体类 用于与服务器交互 在服务器响应成功的情况下 当需要解析StateCode
 * 
 */
public class BaseSCInfo {
	public String StateCode;
}
