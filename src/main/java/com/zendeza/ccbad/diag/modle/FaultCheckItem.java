/*
 * Serializable record for one diagnosed fault, holding a name and a list of detail strings.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.ArrayList;

/**
* @ClassName: FaultCheckItem
* @Description: 具体故障诊断的信息
*
 */
public class FaultCheckItem implements Serializable {
	public String name;
	public ArrayList<String> info;
}
