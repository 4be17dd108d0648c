/*
 * Login panel view that collects a user name and password, sends request code "1006" through
 * SocketUtil and passes the parsed UserData to the caller's main Handler as message 5. Manual
 * login goes through login(), which sends asynchronously and lets handLoginHandler react to
 * SocketUtil's messages 0, 1 and 2. Automatic login is started by autoLogin() directly or by a
 * DisConnect session state. It runs on a background thread that retries about once a second until
 * it succeeds, gets a code that stops retrying, or is cancelled, and it hands UI work back through
 * refreshViewHandler. isOnLogin lets only one retry thread run at a time, and
 * isSessionDisConAutoLogin stops repeated DisConnect events from starting more than one recovery.
 */
package com.zendeza.ccbad.pi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.UserData;
import com.zendeza.ccbad.pi.register.RegisterFirstActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.UserUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LoginView extends LinearLayout implements View.OnClickListener, OnSessionStateChangeListener {
	private EditText etUserName, etPassword;
	private Handler mainHanlder;
	private TextView btnLogin, tvRegister, tvForgetPW;
	private LinearLayout lnlyMainTransparent;
	private boolean isShowLoginDialog = true;
	private SocketWaitingDlg waitDlg = null;
	private SocketUtil socketUtil = null;
	/**
	 * autoLogin sets this with compareAndSet, so a second call while a retry thread is running
	 * does nothing. It is cleared in the thread's finally block and by setCancelAutoLogin.
	 */
	private final AtomicBoolean isOnLogin = new AtomicBoolean(false);// 是否在自动登陆的过程中
	/**
	 * Used only in the log lines of autoProcessRespLogin, which runs on the worker thread and has
	 * no other access to the user name.
	 */
	private String strAutoUserName = "";
	/**
	 * 当前是否取消了自动登陆
	 */
	private boolean isCancelAotuLogin = false;
	
	/**
	 * 挤登陆后自动登陆
	 */
	private final AtomicBoolean isSessionDisConAutoLogin = new AtomicBoolean(false);

	public Context mContext;

	public LoginView(Context context) {
		super(context);
		mContext = context;
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must be called once before any other method. It registers this view for session state
	 * changes, inflates the layout into this view and binds the fields that every other method
	 * uses; mainHandler is where login results are sent.
	 */
	public void init(Handler mainHandler) {
		SessionStateManager.getInstance.setOnSessionStateChangeListener(this);

		View.inflate(mContext, R.layout.login_view, this);
		btnLogin = (TextView) findViewById(R.id.btnLogin);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvForgetPW = (TextView) findViewById(R.id.tvForgetPW);
		etUserName = (EditText) findViewById(R.id.etCateNameLv1);
		etPassword = (EditText) findViewById(R.id.etPassword);
		lnlyMainTransparent = (LinearLayout) findViewById(R.id.lnlyMainTransparent);
		mainHanlder = mainHandler;
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this); // 注册
		tvForgetPW.setOnClickListener(this); // 忘记密码
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// The cast requires that this view was created with an Activity context.
			GeneralUtil.hideKeyboard((Activity) mContext);
			String userName = etUserName.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			login(userName, password, true);
			break;
		case R.id.tvForgetPW: // 忘记密码
			// Both links open RegisterFirstActivity. Only the IsRegister value stored in
			// CommonData differs: "false" here, and an empty string for registration.
			CommonData.putString("IsRegister", "false");
			Intent intent = new Intent(mContext, RegisterFirstActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.tvRegister: // 注册
			CommonData.putString("IsRegister", "");
			intent = new Intent(mContext, RegisterFirstActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取当前是否正在登陆，支持挤登陆用户自动登陆
	 */
	public boolean getIsOnLogin(){
		return isOnLogin.get();
	}

	/**
	 * A null or blank name leaves the current text unchanged.
	 */
	public void setLoginEditTextName(String name) {
		if (name != null && name.trim().length() > 0) {
			etUserName.setText(name);
		}
	}

	/**
	 * Unlike the name setter, a null or blank password clears the field.
	 */
	public void setLoginEditTextPwd(String pwd) {
		if (pwd != null && pwd.trim().length() > 0) {
			etPassword.setText(pwd);
		}else{
			etPassword.setText("");
		}
	}

	/**
	 * Nothing is sent unless validityCheckInput passes. The MD5 of the password is both sent and
	 * stored in CommonData under Vars.MTestData, and onSessionStateChanged later reads that stored
	 * hash back for autoLogin, which sends it unchanged. isShowLoginDialog is set before sending
	 * because handLoginHandler reads it for message 0.
	 */
	public void login(String userName, String password, boolean isShowDialog) {
		if (this.validityCheckInput(userName, password)) {
			isShowLoginDialog = isShowDialog;
			try {
				String reqSerCode = "1006"; // 1006
				JSONObject jsParams = new JSONObject();
				jsParams.put("UserName", userName);
				jsParams.put("Password", Md5Util.getMd5(password));
				CommonData.putString(Vars.MTestData.name(), Md5Util.getMd5(password));
				SocketUtil socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, handLoginHandler);
			} catch (Exception e) {
				Log.e("error", "login出错" + e.getMessage());
			}
		}
	}

	/**
	 * Shows an alert for the first empty field only, user name before password, and returns true
	 * only when both are non-empty. onClick has already trimmed whitespace.
	 */
	private boolean validityCheckInput(String userName, String password) {
		boolean isValid = false;
		if (TextUtils.isEmpty(userName)) {
			GeneralUtil.showMyAlert(mContext, "提示", "请输入用户名");
		} else if (TextUtils.isEmpty(password)) {
			GeneralUtil.showMyAlert(mContext, "提示", "请输入密码");
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Created with the Handler(Callback) constructor, so it runs on the looper of the thread that
	 * builds the view. Message 0 opens the waiting dialog only when isShowLoginDialog is set.
	 * Message 1 closes the dialog and processes the JSONObject in msg.obj. Message 2 closes the
	 * dialog and shows a network error alert.
	 */
	private final Handler handLoginHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isShowLoginDialog) {
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "开始登录...", socketUtil);
				}
				break;
			case 1:
				// waitDlg stays null when the dialog was suppressed, hence the check.
				if (waitDlg != null) {
					waitDlg.closeWaitDialog();
				}
				JSONObject jsResp = (JSONObject) msg.obj;
				handProcessRespLogin(jsResp);
				break;
			case 2:
				if (waitDlg != null) {
					waitDlg.closeWaitDialog();
				}
				// Log登陆错误日志
				Log.e("error", "手动登录失败，网络错误，用户：" + etUserName.getText());
				GeneralUtil.showMyAlert(mContext, "提示", "登录失败，请检查网络。");
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * A null response is ignored without any alert. "0000" counts as success, compared
	 * case-insensitively; any other code is shown through StateCode.showStateAlert.
	 */
	protected void handProcessRespLogin(JSONObject jsResp) {
		if (jsResp != null) {
			String stateCode = jsResp.optString("StateCode");
			if ("0000".equalsIgnoreCase(stateCode)) {
				handleUserData(jsResp);
				//Log登陆信息
				Log.e("error", "手动登录成功，用户：" + etUserName.getText());
			} else {
				//Log登陆信息
				Log.e("error", "手动登录失败，scode：" + stateCode +" "+ "用户：" + etUserName.getText());
				StateCode.showStateAlert(mContext, stateCode);
			}
		}
	}

	/**
	 * A call made while isOnLogin is already true is dropped, together with its user name and
	 * dialog flag. The password is sent unchanged, so callers pass the stored hash. The thread
	 * stops when autoProcessRespLogin returns 1 or 2 or when isCancelAotuLogin becomes true, and
	 * it always clears isOnLogin on exit.
	 */
	public void autoLogin(final String userName, final String password, boolean isShowDialog) {
		if (isOnLogin.compareAndSet(false, true)) {
			isShowLoginDialog = isShowDialog;
			// Reset so that a cancellation from an earlier run does not stop this one at once.
			isCancelAotuLogin = false;
			strAutoUserName = userName;
			new Thread() {
				@Override
				public void run() {
					try {
						do {
							// Checked before each attempt; setCancelAutoLogin sets it from the UI
							// thread.
							if (isCancelAotuLogin) {
								break;
							}
							try {
								if (GeneralUtil.isNetworkAvailable()) {
									String reqSerCode = "1006"; // 1006
									JSONObject jsParams = new JSONObject();
									jsParams.put("UserName", userName);
									jsParams.put("Password", password);
									socketUtil = new SocketUtil();
									JSONObject jResult = socketUtil.sendAndWait(reqSerCode, jsParams);
									// A result that arrives after cancellation is logged and
									// dropped. The loop then sleeps and exits at the check at the
									// top.
									if (!isCancelAotuLogin) {
										int loginType = autoProcessRespLogin(jResult);
										if (loginType == 1 || loginType == 2) {
											break;
										}
									} else {
										Log.e("error", "用户已取消自动登录，丢弃该次登录结果，用户：" + userName);
									}
								}
								// Runs after every attempt that does not end the loop, including
								// when the network is down. An exception in the attempt skips this
								// sleep, so the next try starts at once.
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} while (true);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isOnLogin.set(false);
					}

				}
			}.start();
		}
	}

	/**
	 * Runs on the worker thread and returns 0 to keep retrying, 1 on success and 2 on a code that
	 * ends retrying. On "0000" it posts the response to refreshViewHandler for UI work, then sends
	 * message 5 with the parsed UserData and message 8 to mainHanlder. A null response or any
	 * other code returns 0.
	 */
	private int autoProcessRespLogin(JSONObject jsResp) {
		int loginType = 0;
		if (jsResp != null) {
			String stateCode = jsResp.optString("StateCode");
			if (stateCode.equalsIgnoreCase("0000")) {
				Log.e("error", "自动登录成功，用户：" + strAutoUserName);
				Message refreshViewMsg = new Message();
				refreshViewMsg.what = 0;
				refreshViewMsg.obj = jsResp;
				refreshViewHandler.sendMessage(refreshViewMsg);
				Gson gson = new Gson();
				UserData userData = gson.fromJson(jsResp.toString(), UserData.class);
				Message msg = mainHanlder.obtainMessage(5, userData);
				mainHanlder.sendMessage(msg);
				mainHanlder.sendEmptyMessage(8);
				isSessionDisConAutoLogin.set(false);
				loginType = 1;
			} else if (stateCode.equals("3007") || stateCode.equals("3008") 
					|| stateCode.equals("3009")|| stateCode.equals("3010") 
					|| NumberUtil.toLong(stateCode) == 0) {// 这些状态码不再重试登录
				Log.e("error", "自动登录失败，不再登录，用户：" + strAutoUserName + " scode：" + stateCode);
				// Clearing the stored hash means that a later DisConnect finds an empty password
				// and does not start another auto login.
				CommonData.putString(Vars.MTestData.name(), "");
				CommonData.putString(Vars.UserId.name(), "");
				mainHanlder.sendEmptyMessage(8);
				refreshViewHandler.sendEmptyMessage(1);
				loginType = 2;
			} 
		}
		return loginType;
	}

	/**
	 * 用于刷新登陆控制面板的Handler
	 */
	private final Handler refreshViewHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Moves the worker thread's results onto this handler's thread. Message 0 forwards the
			// user data and hides the transparent cover. Message 1 runs setCancelAutoLogin, so a
			// stop code ends the run the same way a user cancel does.
			switch (msg.what) {
			case 0:
				JSONObject jsResp = (JSONObject) msg.obj;
				handleUserData(jsResp);
				setPiTransparent(false);
				break;
			case 1:// 自动登录失败，取消自动登录
				setCancelAutoLogin();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * The overlay shown through MainPiViewController.setTranslateCover is hidden again when auto
	 * login succeeds or is cancelled.
	 */
	public void setPiTransparent(boolean transparent){
		if(transparent){
			lnlyMainTransparent.setVisibility(View.VISIBLE);
		}else{
			lnlyMainTransparent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The flag makes the worker exit at its next check and drop any late result. isOnLogin is
	 * cleared at once, so getIsOnLogin reports false even before the thread ends. Resetting
	 * isSessionDisConAutoLogin lets the next DisConnect start recovery again.
	 */
	public void setCancelAutoLogin(){
		lnlyMainTransparent.setVisibility(View.GONE);
		isCancelAotuLogin = true;
		isOnLogin.set(false);
		String userName = CommonData.getString("UserName");
		etUserName.setText(userName);
		isSessionDisConAutoLogin.set(false);
		Log.e("error", "用户取消自动登录，用户：" + userName);
	}

	/**
	 * Parses the whole response JSON into UserData with Gson and sends it to mainHanlder as
	 * message 5. Parse errors or a null response are logged, and nothing is sent.
	 */
	private void handleUserData(JSONObject jsResp) {
		try {
			Gson gson = new Gson();
			UserData userData = gson.fromJson(jsResp.toString(), UserData.class);
			Message msg = mainHanlder.obtainMessage(5, userData);
			mainHanlder.sendMessage(msg);
		} catch (Exception e) {
			Log.e("error", "LoginView handleUserData() Error:", e);
		}
	}

	@Override
	public void onSessionStateChanged(SessionState sessionState) {
		Log.i("", "MainPiViewController onSessionStateChanged in state:" + sessionState);
		switch (sessionState) {
		case DisConnect:
			if(UserUtil.isUserLogin()){//已登录用户才自动登录，未登录用户不自动登录
				if (!isSessionDisConAutoLogin.compareAndSet(false, true)) {
					Log.e("error", "Session失效，恢复登录，重入");
				} else {
					Log.e("error", "Session 失效，开始恢复登录");
					UserUtil.clearUserId(mContext);
					String strUserName = CommonData.getString("UserName");
					String strPassWord = CommonData.getString(Vars.MTestData.name());
					if (strUserName.length() > 0 && strPassWord.length() > 0) {
						Log.e("error", "开始自动登录，用户：" + strUserName);
						autoLogin(strUserName, strPassWord, false);
					} else {
						Log.e("error", "用户名或密码为空，不自动登录");
					}
				}
			}
			break;
		}
	}

}
