/*
 * Runs the activation screen, which shows either a serial-number panel or an account-login panel
 * from one layout. The activateType field picks the panel: the tab listeners set it and then call
 * setActivateType, which switches the selected state and visibility of both panels. The remaining
 * buttons open other screens (firmware setup, OBD device choice, or the main screen after saving a
 * connection name), and the forgot-password link opens a dialog. findViewsAndSetEffect must run
 * before any of this, because every view field is null until it assigns them.
 */
package com.zendeza.ccbad.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FirstActivateActivity extends Activity {
	/**
	 * Kept so the anonymous listeners below can reach the activity, since inside them "this"
	 * refers to the listener object.
	 */
	private Context mContext = this;
	private Activity mActivity = this;
	
	private TextView tvLogin;
	private Button btnInputSn, btnLogin;
	private LinearLayout layoutInputSn;
	private Button btnActivateNow, btnActivateLater;
	private TextView tvCantActivate, tvHowToActivate, tvPurchaseNow;
	private LinearLayout layoutLogin;
	private TextView tvForgetPwd;
	private Button btnLoginNow, btnLoginLater;
	private TextView tvCantActivate2, tvHowToActivate2, tvPurchaseNow2;
	
	private int activateType = 0;	// 当前激活方式，0为“输入SN号激活”，1为“通过Cheka账号激活”
	private static final int ACTIVATE_TYPE_INPUTSN = 0;
	private static final int ACTIVATE_TYPE_LOGIN = 1;
	
	/*
	 * 激活界面。包括输入SN号激活与登录功能
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_activate);
		
		// Must come first: setActivateType and every listener below dereference the view fields
		// that this call fills in, and before it they are still null.
		findViewsAndSetEffect();
		
		// 设置当前激活方式默认为输入SN号激活
		setActivateType();
		
		// 点击“登录”菜单
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as the btnLogin tab; the field is set before the call because
				// setActivateType only reads activateType and takes no argument.
				activateType = ACTIVATE_TYPE_LOGIN;
				setActivateType();
				
			}
		});
		
		// 点击“输入SN号激活”按钮
		btnInputSn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateType = ACTIVATE_TYPE_INPUTSN;
				setActivateType();
			}
		});
		
		// 点击“通过Cheka账号激活”按钮
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateType = ACTIVATE_TYPE_LOGIN;
				setActivateType();
			}
		});
		
		// 点击“立即激活”按钮
		btnActivateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到固件升级上服务界面
				startActivity(new Intent(mContext, FirstFirmwareSetupActivity.class));
			}
		});
		
		// 点击“稍后激活”按钮
		btnActivateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// 点击“立即登录”按钮
		btnLoginNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到选择OBD设备界面
				startActivity(new Intent(mContext, FirstActivateChooseOBDActivity.class));
			}
		});
		
		// 点击“稍后登录”按钮
		btnLoginLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves "Bluetooth" under the key "ConnectName" in CommonData before starting
				// MainActivity, so the value is already stored when the next screen begins.
				CommonData.putString("ConnectName", "Bluetooth");
				// 跳转到主界面
				startActivity(new Intent(mContext, MainActivity.class));
			}
		});
		
		// 点击“忘记密码”链接
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPwdByPhoneNo();
			}
		});

		// 延迟1s后开始检测当前是否有弹出的键盘，若有弹出，则将其隐藏
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the Timer's background thread, and the keyboard
				// belongs to the UI, so the hide call is handed to the UI thread with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
		        	@Override
		        	public void run() {
		        		GeneralUtil.hideKeyboard(mActivity);		// 隐藏软键盘
		        	}
		        });
			}
		}, 1000);

	}
	
	/**
	 * “忘记密码”事件处理事件：弹出对话框提示输入注册时的手机号码，用于获取账号密码
	 */
	protected void getPwdByPhoneNo() {
		// Builds and shows the dialog, then returns at once; both buttons get null listeners, so
		// nothing in this method reads the number the user types.
		MyDialog mydlg = new MyDialog(mContext);
		mydlg.setTitle("忘记密码？");
		mydlg.setMessage("请输入您购买时登记的手机号码:");
		mydlg.setInput(3, null);
		mydlg.setPositiveButton("获取", null);
		mydlg.setNegativeButton("取消", null);
		mydlg.show();
	}
	
	/**
	 * 输入SN号界面与登录界面可以显示一个，此处设置当前显示的是输入SN号界面还是登录界面
	 */
	private void setActivateType() {
		// Only values 0 and 1 are handled; any other value falls to default and leaves both panels
		// and both tab states exactly as they were. GONE, unlike INVISIBLE, also removes the
		// hidden panel's space from the layout.
		switch (activateType) {
		case ACTIVATE_TYPE_INPUTSN:
			btnInputSn.setSelected(true);
			btnLogin.setSelected(false);
			layoutInputSn.setVisibility(View.VISIBLE);
			layoutLogin.setVisibility(View.GONE);
			break;
		case ACTIVATE_TYPE_LOGIN:
			btnInputSn.setSelected(false);
			btnLogin.setSelected(true);
			layoutInputSn.setVisibility(View.GONE);
			layoutLogin.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 找View并设置特殊效果
	 */
	private void findViewsAndSetEffect() {
		// Each cast must match the widget type in activity_first_activate, or it throws
		// ClassCastException. The lines after the lookups only change appearance: underlined link
		// texts through Html.fromHtml and shadows on the buttons.
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		btnInputSn = (Button) findViewById(R.id.btnInputSn);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		layoutInputSn = (LinearLayout) findViewById(R.id.layoutInputSn);
		btnActivateNow = (Button) findViewById(R.id.btnActivateNow);
		btnActivateLater = (Button) findViewById(R.id.btnActivateLater);
		tvCantActivate = (TextView) findViewById(R.id.tvCantActivate);
		tvHowToActivate = (TextView) findViewById(R.id.tvHowToActivate);
		tvPurchaseNow = (TextView) findViewById(R.id.tvPurchaseNow);
		layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
		tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		btnLoginNow = (Button) findViewById(R.id.btnLoginNow);
		btnLoginLater = (Button) findViewById(R.id.btnLoginLater);
		tvCantActivate2 = (TextView) findViewById(R.id.tvCantActivate2);
		tvHowToActivate2 = (TextView) findViewById(R.id.tvHowToActivate2);
		tvPurchaseNow2 = (TextView) findViewById(R.id.tvPurchaseNow2);
		
		// “请登录”添加下划线
		tvLogin.setText(Html.fromHtml("<u>请登录</u>"));
		// “输入SN号激活”设置阴影效果
		btnInputSn.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
		// “通过Cheka账号激活”设置阴影效果
		btnLogin.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
		// “立即激活”设置阴影效果
        btnActivateNow.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
        // “稍后激活”设置阴影效果
        btnActivateLater.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
		// “无法激活”添加下划线
		tvCantActivate.setText(Html.fromHtml("<u>无法激活?</u>"));
		// “激活掌车宝”添加下划线
		tvHowToActivate.setText(Html.fromHtml("<u>激活掌车宝!</u>"));
		// “立即购买”添加下划线
		tvPurchaseNow.setText(Html.fromHtml("<u>立即购买!</u>"));
		// “忘记密码”添加下划线
		tvForgetPwd.setText(Html.fromHtml("<u>忘记密码?</u>"));
		// “立即登录”设置阴影效果
		btnLoginNow.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
		// “稍后登录”设置阴影效果
		btnLoginLater.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
		// “无法激活?”添加下划线
		tvCantActivate2.setText(Html.fromHtml("<u>无法激活?</u>"));
		// “激活掌车宝!”添加下划线
		tvHowToActivate2.setText(Html.fromHtml("<u>激活掌车宝!</u>"));
		// “购买”添加下划线
		tvPurchaseNow2.setText(Html.fromHtml("<u>立即购买!</u>"));
	}

}
