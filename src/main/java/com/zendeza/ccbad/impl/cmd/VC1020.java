/*
 * Rejects every request with scode 3302 without reading the parameter.
 */
package com.zendeza.ccbad.impl.cmd;

public class VC1020 implements VirtualCommand{


	@Override
	public String exec(String param) {
		return "{\"scode\":\"3302\"}";//无效命令
	}

}
