/*
 * Single-method contract from JSON request text to JSON result text.
 */
package com.zendeza.ccbad.api;

/**
 * 虚命令执行器：参数是带"vcmd"字段的JSON串，返回虚命令的JSON结果串。
 */
public interface VcExecutor {
	String exec(String param);
}
