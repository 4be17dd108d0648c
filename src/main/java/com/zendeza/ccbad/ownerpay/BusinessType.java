/*
 * Four named constants, Unknown plus three business kinds, with no fields or behaviour.
 */
package com.zendeza.ccbad.ownerpay;

public enum BusinessType {
	Unknown,
	BuyAT,
	QueryTp,
	BuyVT;
}
