/*
 * Shows one reusable progress dialog and, when that dialog is cancelled, stops the socket thread
 * of the latest SocketUtil passed in.
 */
package com.zendeza.ccbad.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WaitingDialogUtil {
	
	private ProgressDialog waitDialog;
	private SocketUtil _socketUtil;
	
	public void showWaitDialog(Context context, String strTitle, String strMessage, SocketUtil socketUtil) {
		try {
			_socketUtil = socketUtil;
			if (waitDialog == null){
				waitDialog = new ProgressDialog(context);
				waitDialog.setIndeterminate(true);
				waitDialog.setCancelable(true);	
				waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						 if (_socketUtil!= null)_socketUtil.stopSocketThread();
					}
				});
			} else waitDialog.dismiss();
			
			waitDialog.setTitle(strTitle);
			waitDialog.setMessage(strMessage);
			waitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void closeWaitDialog() {
		if ((waitDialog != null) && waitDialog.isShowing()) {
			// cancel() fires the cancel listener, unlike dismiss(), so closing also stops the
			// current socket thread.
			waitDialog.cancel();
		}
	}
}
