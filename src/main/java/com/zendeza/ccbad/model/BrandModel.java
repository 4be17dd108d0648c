/*
 * Serializable brand record with public fields; number and mobile default to the literal text
 * "null" while update starts as real null, and toString reports only name, index and imgUrl.
 */
package com.zendeza.ccbad.model;

import java.io.Serializable;

public class BrandModel implements Serializable {
	private static final long serialVersionUID = 9182880974307383799L;
    public String index ;		// 索引排序
    public String imgUrl;		// logo
    public String name  ;		// 名称
    public String update=null;
    public String number = "null";
    public String mobile = "null";
    public String mail;
    public String call;

    public BrandModel() {
	}

	@Override
	public String toString() {
		return "NoteBookItem [ name=" + name  + ",index=" +index+  ",imgUrl=" + imgUrl
				+ "]";
	}
}
