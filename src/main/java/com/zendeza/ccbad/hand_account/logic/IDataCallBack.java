/*
 * Receives the outcomes of AccountService tasks: success, failure with an error code, or earlier
 * cached data.
 */
package com.zendeza.ccbad.hand_account.logic;

public interface IDataCallBack<T> {

    /**
     * 数据加载成功
     */
    public void onSuccess(T result, String errorMsg);

    /**
     * 失败
     */
    public void onFail(T result, String errorMsg, int errCode);

    /**
     * 返回缓存的数据
     */
    public void onLoadedCache(T result);
}
