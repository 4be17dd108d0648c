/*
 * Callbacks for a response, with either error details or a string state.
 */
package com.zendeza.ccbad.diag.util;

public interface GetDataRespListener<T> {
	public void onResponseWithErrowListener(T resp,String errorMessage,int stateCode);
	public void onResponseListener(T resp,String stateCode); 
}
