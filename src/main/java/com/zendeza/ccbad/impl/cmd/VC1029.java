/*
 * Returns scode 3301 for every call and never reads param.
 */
package com.zendeza.ccbad.impl.cmd;

public class VC1029 implements VirtualCommand {

	@Override
	public String exec(String param) {
		// 未实现，始终返回失败
		return "{\"scode\":\"3301\"}";

	}

}
