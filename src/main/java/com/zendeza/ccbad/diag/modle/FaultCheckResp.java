/*
 * Fault-diagnosis response carrying a public list of FaultCheckItem entries beside the inherited
 * status code.
 */
package com.zendeza.ccbad.diag.modle;

import java.io.Serializable;
import java.util.ArrayList;

/**
* @ClassName: FaultCheckResp
* @Description: 故障诊断返回参数
*
 */
public class FaultCheckResp extends BaseResp implements Serializable {
	public ArrayList<FaultCheckItem> trouble_info;
}
