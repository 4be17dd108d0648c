/*
 * Serializable item holding a single public name string.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;

public class TroubleSysRespItem implements Serializable{
	private static final long serialVersionUID = 1000089L;

	public String name;

}
