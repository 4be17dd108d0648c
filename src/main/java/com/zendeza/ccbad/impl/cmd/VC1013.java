/*
 * Answers every call with scode 3302, whatever the argument.
 */
package com.zendeza.ccbad.impl.cmd;

public class VC1013 implements VirtualCommand {
	@Override
	public String exec(String arg) {
		return "{\"scode\":\"3302\"}";
	}
}
