/*
 * Base response type whose only state is a public status-code string, scode.
 */
package com.zendeza.ccbad.diag.modle;

/**
 * 所有返回值的基类
 *
 */
public class BaseResp {
     public/** 状态码 */
    String scode;

    public BaseResp() {
    }

    public String getScode() {
        return scode;
    }

}
