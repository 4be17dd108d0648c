/*
 * Lets subclasses drive one progress dialog and short toasts by posting messages to a single
 * Handler built with the activity. The send methods wrap their arguments in a Message, and
 * handleMsg later runs on that handler's looper to create, update or close the shared
 * MyProgressDialog or to show a Toast. The close-button listener is stored in a field before the
 * start message is posted, so the dialog uses whichever listener was set last. onDestroy passes
 * the handler to HandlerUtil.remove and closes any open dialog.
 */
package com.zendeza.ccbad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;

public abstract class BaseGenAsyncActivity extends BaseGenActivity{
	// for Progress Bar
	private static final int PROGRESS_DIALOG_START = -4096;
	private static final int PROGRESS_DIALOG_END = -4097;
	private static final int POP_TOAST = -4098;
	/**
	 * Not a message type: only the two-argument sendOperationMsgStart puts this in arg1, to ask
	 * for a closable dialog with the stored listener.
	 */
	private static final int PROGRESS_DIALOG_NEED_SHOW_CLOSE_BTN = -4099;

	private MyProgressDialog myProDlg;
	private View.OnClickListener myProDlgCloseBtnClickLisener = null;	
	@SuppressLint("HandlerLeak")
	private final Handler baseAsyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};
	
	/**
	 * Subclasses may override this to handle their own what codes sent through sendMsg; an
	 * override must call super for the dialog and toast codes to keep working.
	 */
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case PROGRESS_DIALOG_START:
			try {
				// The dialog is reused, so a second start message only updates its text and close
				// button.
				if (myProDlg == null) {
					myProDlg = new MyProgressDialog(context);
				}
				myProDlg.setMessage((String) msg.obj);
				// The one-argument start leaves arg1 at 0, giving a non-closable dialog without a
				// button.
				if(msg.arg1 == PROGRESS_DIALOG_NEED_SHOW_CLOSE_BTN){
					myProDlg.setClosable(true);
					myProDlg.setCloseButton(myProDlgCloseBtnClickLisener);
				}else{
					myProDlg.setClosable(false);
					myProDlg.setCloseButton(null);
				}
				myProDlg.setCancelable(false);
				myProDlg.setCanceledOnTouchOutside(false);
				myProDlg.show();
			} catch (Exception e) {
				Log.e("error", e.toString());
			}
			break;
		case PROGRESS_DIALOG_END:
			if (myProDlg != null) {
				myProDlg.close();
				// Nulling forces a new dialog on the next start message.
				myProDlg = null;
			}
			break;
		case POP_TOAST:
			Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;			
		}
	}
	
	/**
	 *开启等待对话框
	 */
	protected void sendOperationMsgStart(String note,final View.OnClickListener cloceBtnClickListener) {
		// Read later by handleMsg, so a newer call made before that message is handled replaces
		// the listener.
		myProDlgCloseBtnClickLisener = cloceBtnClickListener;
		// A null note falls back to the built-in loading text.
		if(note == null){
			note = "正在加载，请稍后...";
		}
		baseAsyncHandler.obtainMessage(PROGRESS_DIALOG_START,PROGRESS_DIALOG_NEED_SHOW_CLOSE_BTN,0, note).sendToTarget();
	}
	
	/**
	 *开启等待对话框
	 */
	protected void sendOperationMsgStart(String note) {
		if(note == null){
			note = "正在加载，请稍后...";
		}
		baseAsyncHandler.obtainMessage(PROGRESS_DIALOG_START, note).sendToTarget();
	}
	
	/**
	 * 关闭等待对话框
	 */
	protected void sendOperationMsgEnd() {
		baseAsyncHandler.obtainMessage(PROGRESS_DIALOG_END).sendToTarget();
	}

	protected void sendMsg(int what) {
		// Codes other than the three handled above reach handleMsg and are ignored unless a
		// subclass override handles them.
		baseAsyncHandler.sendEmptyMessage(what);
	}
	
	protected void sendMsg(int what, Object obj) {
		baseAsyncHandler.obtainMessage(what, obj).sendToTarget();
	}
	
	protected void sendMsg(int what,int arg1, int arg2, Object obj) {
		baseAsyncHandler.obtainMessage(what,arg1,arg2,obj).sendToTarget();
	}

	protected void sendMsg(int what, Bundle bundle) {
		Message message = baseAsyncHandler.obtainMessage(what);
		message.setData(bundle);
		baseAsyncHandler.sendMessage(message);
	}
	
	@Override
	protected void onDestroy() {
		HandlerUtil.remove(baseAsyncHandler);
		if(myProDlg != null){
			myProDlg.close();
			myProDlg = null;
		}
		super.onDestroy();
	}
	
	protected Handler getBaseAsyncHandler(){
		return baseAsyncHandler;
	}
	
	/**
	 * 通过 Handler 在主线程弹出 Toast，可在任意线程调用
	 * 
	 * @param msg
	 */
	protected final void showToastInThread(String msg) {
		baseAsyncHandler.obtainMessage(POP_TOAST, msg).sendToTarget();
	}

}
