/*
 * BaseResp subclass carrying a public trouble_group list of strings from a response.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.ArrayList;

public class TroubleSysResp extends BaseResp implements Serializable{
	private static final long serialVersionUID = 1000089L;

	public ArrayList<String> trouble_group;

}
