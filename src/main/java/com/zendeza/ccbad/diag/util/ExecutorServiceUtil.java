/*
 * Wraps one cached thread pool shared process-wide; close shuts it down, after which new execute
 * calls are rejected.
 */
package com.zendeza.ccbad.diag.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceUtil {
	static ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable run){
		executor.execute(run);
	}
	public static void close(){
		if(executor!=null){
			executor.shutdown();
		}
	}
}
