/*
 * Declares three named constants, with no fields or methods of their own.
 */
package com.zendeza.ccbad.util;

public enum AppVars {
	IsUserOnline, UserId, IsCheckDeviceFromSerice
}
