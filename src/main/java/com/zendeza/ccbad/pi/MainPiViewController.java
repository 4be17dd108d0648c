/*
 * Builds the personal panel from main_pi_activity and switches it between its LoginView and
 * LoginSuccessView children. Only the three-argument constructor sets the panel up fully: it
 * inflates the layout, keeps the main Handler and calls initView, which passes that Handler to
 * LoginView.init. Most other methods forward to LoginView. logout clears the stored user id,
 * notifies the server and shows the login view again.
 */
package com.zendeza.ccbad.pi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SharedPreferencesUtil;
import com.zendeza.ccbad.util.SocketUtil;

import org.json.JSONObject;

/**
 * 个人面板，切换登录前和登录后的视图
 */
public class MainPiViewController extends Activity implements View.OnClickListener {
	private Context mContext;

	private final LayoutInflater inflaterMainPi;
	private final View viewMainPi;
	public TextView tvUserName = null, tvBalance = null, tvUnreadMsgCount = null, tvCollectionCount = null;
	public LinearLayout lnlyMainPiUnLogin, lnlyMainPiHasLogin;
	public LoginView loginView;
	public LoginSuccessView loginSuccessView;
	private Handler mainHanlder;

	@SuppressLint("InflateParams")
	public MainPiViewController(Context context, MainActivity activity) {
		inflaterMainPi = LayoutInflater.from(context);
		viewMainPi = inflaterMainPi.inflate(R.layout.main_pi_activity, null);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Delegates with the application context and no Handler and never calls initView, so loginView
	 * and loginSuccessView stay null.
	 */
	public MainPiViewController() {
		this(CcbApplication.getCcbApplicationContext(), null);
	}

	/**
	 * The only constructor that calls initView. mainHanlder must be set first because initView
	 * passes it to LoginView.init.
	 */
	public MainPiViewController(Context context, MainActivity activity, Handler mainHanlder) {
		this(context, activity);
		this.mainHanlder = mainHanlder;
		mContext = context;
		initView();
	}

	public View getView() {
		return viewMainPi;
	}

	public boolean getIsOnLogin(){
		return loginView.getIsOnLogin();
	}
	public void setCancelAutoLogin(){
		if(loginView != null){
			loginView.setCancelAutoLogin();
		}
	}
	public void autoLogin(final String userName, final String password, boolean isShowDialog) {
		if(loginView != null){
			loginView.autoLogin(userName, password, isShowDialog);
		}
	}

	// 注销时清空用户ID并通知服务器
	public void logout() {
		// The old user id is read before it is cleared so that it can be sent with request "1027".
		// sendAndBack gets no Handler, so no reply is handled. Any exception skips the remaining
		// steps, but setLoginState(false) still runs after the try.
		try {
			String userId = CommonData.getString(Vars.UserId.name());
			CommonData.putString(Vars.UserId.name(), "");
			// Clears the persisted PrefData copy of the user id as well as the CommonData value.
			SharedPreferencesUtil.putString(mContext, "PrefData", "Pref.UserId", "");
			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			new SocketUtil().sendAndBack("1027", jsParams, null);
			// Message 4 tells the main Handler about the logout before the login fields are
			// refilled.
			mainHanlder.sendEmptyMessage(4);
			String userName = CommonData.getString("UserName");
			setLoginEditTextName(userName);
			loginSuccessView.closeVolley();
			loginView.setLoginEditTextPwd("");
			Log.e("error", "用户注销登录，用户：" + userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLoginState(false);
	}

	private void initView() {
		// Both children must exist in main_pi_activity with these ids. LoginView.init must run
		// before any other LoginView call.
		loginView = (LoginView) viewMainPi.findViewById(R.id.loginView);
		loginView.init(mainHanlder);
		loginSuccessView = (LoginSuccessView) viewMainPi.findViewById(R.id.loginSuccessView);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 设置登陆状态
	 * 
	 * @param isLogin
	 *            true为登陆后的面板，false为登陆前的面板
	 */
	public void setLoginState(boolean isLogin) {
		// Exactly one of the two child views is visible after each call.
		if (isLogin) {
			loginView.setVisibility(View.GONE);
			loginSuccessView.setVisibility(View.VISIBLE);
		} else {
			loginView.setVisibility(View.VISIBLE);
			loginSuccessView.setVisibility(View.GONE);
		}
	}

	public void setLoginEditTextName(String name) {
		loginView.setLoginEditTextName(name);
	}
	
	public void setTranslateCover(){
		// LoginView hides this overlay again when auto login succeeds or is cancelled.
		loginView.setPiTransparent(true);
	}

}
