package com.zendeza.ccbad.model;

import com.zendeza.ccbad.BaseSerializer;

public class UserInfo extends BaseSerializer {
	public String AvatarUrl = ""; // 用户头像
	public String UserName = ""; // 用户名字
    public String Nick = ""; // 用户昵称
    /**
     * Sex is "1" for male and "2" for female. Anything else means other, including the empty
     * default.
     */
    public String Sex = ""; // 性别 1-男、2-女、其它
    public String JszIssueDate = ""; // 驾驶证初领日期
    public String JszExpireDate = ""; // 驾驶证有效期
    public String PhoneNo = ""; // 手机号
    public String ValidatedPhoneNo = ""; // 已验证的手机号
    public String RealName = ""; // 用户真实名字
    public String IdCardNo = ""; // 身份证号码
    public String DefaultBankCardNo = ""; // 默认银行卡号	
    public String DefaultAddr = ""; // 默认地址	
    
    
}
