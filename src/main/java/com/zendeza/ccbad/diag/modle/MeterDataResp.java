/*
 * Dashboard response holding a public list of MeterItemInfo name and value readings.
 */
package com.zendeza.ccbad.diag.modle;

import java.util.List;

/**
 * @description 仪表盘
 */
public class MeterDataResp extends BaseResp {
    public List<MeterItemInfo> dashboard_info;
}
