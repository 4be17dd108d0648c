/*
 * Base for background service calls whose outcome is delivered on an Activity's UI thread. execute
 * submits a task to the shared ExecutorServiceUtil pool. If isUseCache is set, the task first
 * calls loadCache and posts runWithCache, then calls callService. The exception type sets
 * errorCode. sendData2UIThread then routes the result to runWithResult when errorCode is
 * ERROR_CODE_OK, otherwise to runWithError.
 */
package com.zendeza.ccbad.diag.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonParseException;
import com.zendeza.ccbad.api.Log;

import java.io.IOException;

public abstract class ServiceAsynTask<T> {

	public Activity activity;

	public static final int ERROR_CODE_OK = 0;
	public static final int ERROR_CODE_IOException = 1;
	public static final int ERROR_CODE_AssertionError = 2;
	public static final int ERROR_CODE_JsonParseException = 3;
	public static final int ERROR_CODE_Exception = 4;

	/**
	 * The context is cast to Activity because results are posted with runOnUiThread; a
	 * non-Activity context fails here.
	 */
	public ServiceAsynTask(Context mContext) {
		activity = (Activity) mContext;
	}

	public int errorCode = 0;
	public boolean isUseCache = false;

	protected abstract T callService() throws IOException,
			JsonParseException, AssertionError, Exception;

	protected abstract void runWithResult(T result) throws Exception;

	protected T loadCache() throws Exception {
		return null;
	};

	protected abstract void runWithError(T result, int errorCode) throws Exception;

	protected void runWithCache(T result) {
	};

	public void execute() {
		ExecutorServiceUtil.execute(new Thread() {
			T result = null;

			@Override
			public void run() {
				if (isUseCache) {
					try {
						result = loadCache();
					} catch (Exception e1) {
						e1.printStackTrace();
					}finally{
						// Posted from finally, so runWithCache runs even when loadCache throws,
						// and receives null in that case.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								runWithCache(result);
							}
						});
					}
				}
				try {
					result = callService();
				}catch (IOException ex) {
					errorCode = ERROR_CODE_IOException;
					Log.e("ServiceAsynTask", "IOException:"+ex.getMessage(),ex);
					ex.printStackTrace();
					return ;
				} catch (AssertionError ex) {
					errorCode = ERROR_CODE_AssertionError;
					ex.printStackTrace();
					return ;
				} catch (JsonParseException ex) {
					errorCode = ERROR_CODE_JsonParseException;
					ex.printStackTrace();
					return ;
				} catch (Exception ex) {
					errorCode = ERROR_CODE_Exception;
					Log.e("ServiceAsynTask", ""+ex.getMessage(),ex);
					return ;
				}finally {
					sendData2UIThread(result);
					Log.e("ServiceAsynTask", "errorCode:"+errorCode);
				}

			}
		});
	}

	public void execute(boolean useCache) {
		this.isUseCache = useCache;
		execute();
	}

	private void sendData2UIThread(final T result){
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (errorCode == ERROR_CODE_OK) {
								runWithResult(result);
							} else {
								runWithError(result, errorCode);
							}

						} catch (Exception e) {
							e.printStackTrace();
							// If the success or error handler throws, runWithError is called once
							// more with the current errorCode, which can still be ERROR_CODE_OK.
							try {
								runWithError(result, errorCode);
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
