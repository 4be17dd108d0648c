/*
 * Serves as the common parent activity for the diagnosis screens. In onResume it looks up a back
 * button and a bottom navigation bar in whatever layout the subclass set. It wires the back button
 * to close the screen. Each bottom bar item sends an intent with a "type" extra to the main screen
 * and then closes this one. All screen switches made through this class skip the transition
 * animation. One loading dialog at a time is kept in a field, and dialog helpers show prompts and
 * error toasts.
 */
package com.zendeza.ccbad.diag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.myview.MyCarDialog;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.SocketWaitingDlg;

public class BaseActivity extends Activity {

	public static final boolean IS_DEBUG = false;

	public static final String TAG_ERROR = "error";

	private Button btn3,btn1,btn4;

	/**
	 * Holds the one loading dialog, and is null when none is shown; since hideLoading sets it back
	 * to null, each showLoading builds a new SocketWaitingDlg.
	 */
	private SocketWaitingDlg dialog = null;

	private View backlayout;

	private RelativeLayout layoutOwnerPay,layoutDetection,layoutServices,layoutAbout;

	protected ImageView ivSettingsNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		// The lookup runs in onResume, so a subclass must call setContentView in onCreate; if the
		// layout has no rlBack, the field stays null and the lookup is repeated on every resume.
		if(backlayout == null){
			backlayout = findViewById(R.id.rlBack);
			if(backlayout != null){
				backlayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
						overridePendingTransition(0, 0);
					}
				});
			}
		}
		// layoutOwnerPay gates the whole bottom bar: when it exists, layoutServices and
		// layoutAbout are used without a null check, so a layout with it must have both.
		if(layoutOwnerPay == null){
			layoutOwnerPay = (RelativeLayout)findViewById(R.id.layoutOwnerPay);
			layoutDetection = (RelativeLayout)findViewById(R.id.layoutDetection);
			layoutServices = (RelativeLayout)findViewById(R.id.layoutServices);
			layoutAbout = (RelativeLayout)findViewById(R.id.layoutAbout);
			ivSettingsNote = (ImageView) findViewById(R.id.iv_setting_dot);
			if(layoutOwnerPay != null){
				layoutOwnerPay.setOnClickListener(bottomOnclicklistener);
				layoutServices.setOnClickListener(bottomOnclicklistener);
				layoutAbout.setOnClickListener(bottomOnclicklistener);
				// A missing key returns "" and hides the dot with INVISIBLE, which keeps its space
				// in the layout; any non-empty stored string shows it.
				String tag = new SharedPreferencesUtil(this).getString(CommonDataForDiag.SETTINGS_NOTE, "");
				int isViaibility = TextUtils.isEmpty(tag) ? View.INVISIBLE : View.VISIBLE;
				if(ivSettingsNote != null){
					ivSettingsNote.setVisibility(isViaibility);
				}
			}
		}

		// super.onResume is called only after the views are wired.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for every id, so no managed dialog is created; the only effect is closing
		// the loading dialog.
		hideLoading();
		return null;
	}

	protected SocketWaitingDlg showLoading(){
		return showLoading(0);
	}

	/**
	 * A type of 0 shows the "getting data" text; any other value shows the "saving data" text.
	 */
	protected SocketWaitingDlg showLoading(int type) {
		hideLoading();
		if(dialog == null)
		{
			dialog = new SocketWaitingDlg();
		}
		// type == 0 表示等待读取数据，其他都是保存数据
		if(type==0){
			dialog.showWaitDialog(this, getResources().getString(R.string.getdata_now), null);
		}else{
			dialog.showWaitDialog(this, getResources().getString(R.string.savedata_now), null);
		}
		return dialog;
	}
	/**
	 * Does nothing when no loading dialog is open.
	 */
	public void hideLoading() {
		if (dialog != null) {
			dialog.closeWaitDialog();
			dialog = null;
		}
	}

	protected void showErrow(int errowCode){
		try{
			String str = "获取信息出错"+errowCode;
			// Duration 0 equals Toast.LENGTH_SHORT; the text is a fixed prefix followed by the
			// code, so code 3 ends in "3".
			Toast.makeText(this, str, 0).show();
		}catch(Exception e1){
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Zero for both animation resources removes the exit animation for every screen built on
		// this class.
		overridePendingTransition(0, 0);
	}
	@Override
	public void startActivity(Intent intent) {
		// Applies to every launch from this class and its subclasses, including the bottom bar and
		// dialog buttons.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		super.startActivityForResult(intent, requestCode);
	}
	
	OnClickListener bottomOnclicklistener = new OnClickListener() {
		// One Intent is reused across clicks; the "type" extra and the flags are overwritten on
		// each click.
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.layoutOwnerPay){
				intent.setAction("com.zendeza.ccbad.main.MainActivity");
				intent.putExtra("type", "OwnerPay");
				// CLEAR_TOP with SINGLE_TOP removes activities above an existing main screen and
				// reuses it rather than stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				BaseActivity.this.startActivity(intent);
			}else if(v.getId() == R.id.layoutServices){
				intent.setAction("com.zendeza.ccbad.main.MainActivity");
				intent.putExtra("type", "Services");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				BaseActivity.this.startActivity(intent);
			}else if(v.getId() == R.id.layoutAbout){
				intent.setAction("com.zendeza.ccbad.main.MainActivity");
				intent.putExtra("type", "TrafficTools");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				BaseActivity.this.startActivity(intent);
			}
			// Runs on every click, even when the view id matches no branch.
			BaseActivity.this.finish();
		}
	};
	
	public void showConnectOBDDialog() {
		MyCarDialog cardialog = new MyCarDialog(BaseActivity.this);
		cardialog.setTitle("温馨提示");
		cardialog.setMessage("行车电脑未连接，现在开始尝试连接吗？");
		cardialog.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				//去链接
				Intent intent = new Intent();
				intent.setAction("com.zendeza.ccbad.main.MainActivity");
				intent.putExtra("type", "openRightBar");
				// REORDER_TO_FRONT moves an existing main screen to the front without clearing the
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				BaseActivity.this.startActivity(intent);
			}
		});
		cardialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		cardialog.show();
	}

	public void showDialog(String msg) {
		MyDialog myDialog = new MyDialog(BaseActivity.this);
		myDialog.setTitle("提示");
		myDialog.setMessage(msg);
		// A null listener means the button only closes the dialog, if MyDialog handles it that
		// way.
		myDialog.setPositiveButton("确定",null);
		myDialog.show();
	}

}
