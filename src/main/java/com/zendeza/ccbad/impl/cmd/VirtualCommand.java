/*
 * Contract for virtual commands: one request string in, one reply string out.
 */
package com.zendeza.ccbad.impl.cmd;

public interface VirtualCommand {
	public String exec(String param);
}
