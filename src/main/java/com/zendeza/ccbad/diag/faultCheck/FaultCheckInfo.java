package com.zendeza.ccbad.diag.faultCheck;

/**
 * 故障item信息
 * 
 */
public class FaultCheckInfo {
    
    // 是否有故障
    public boolean mIsHasFault;
    
    // 故障代号
    public String mFaultNumber;
    
    // 故障说明
    public String mFaultContent;
    
}
