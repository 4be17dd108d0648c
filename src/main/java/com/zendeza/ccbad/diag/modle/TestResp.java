/*
 * Gson response model whose info field is read from the JSON key 发动机系统 and holds RPM and Speed
 * strings in the inner keyvalue object.
 */
package com.zendeza.ccbad.diag.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = 1000089L;

	@SerializedName(value="发动机系统")
	private keyvalue info;

	
	public class keyvalue implements Serializable {
		private String RPM;
	    private String Speed;
	    
	}

	public keyvalue getInfo() {
		return info;
	}


}
