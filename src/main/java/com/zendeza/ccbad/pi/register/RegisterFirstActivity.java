/*
 * Runs the first step of either registration or password recovery, chosen by the shared
 * "IsRegister" value. The user enters a phone number and requests an auth code: the number is
 * checked, then SocketUtil sends it and reports progress and the result as messages to
 * getAuthCodeHandler. On state code "0000" a background thread counts seconds down and publishes
 * them to CommonData as "CountDownSec", and a dialog leads on to RegisterSecondActivity with the
 * number stored as "RegisterPhoneNo". The direct link skips the request, stores the number and
 * resets the countdown value to "0". Clearing isCountDownRun in onPause or onDestroy ends the
 * countdown thread.
 */
package com.zendeza.ccbad.pi.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterFirstActivity extends BaseGenActivity implements TextWatcher
{
	private final String TAG = RegisterFirstActivity.class.getSimpleName();
	
	private final Context mContext = this;
	private final Activity mActivity = this;
	private MyDialog mydlg;
	
	/**
	 * Created lazily and shared by the validation messages and the network progress dialog.
	 */
	SocketWaitingDlg waitDlg = null;
	/**
	 * A new instance is made per request and is handed to the progress dialog when message 0
	 * arrives.
	 */
	SocketUtil socketUtil = null;
	
	private EditText etPhoneNo;
	private Button btnGetAuthCode;
	private TextView tvGoRegister;
	
	private String isRegister;	// "false"：找回密码（1052），否则：注册（1005）
	
	/**
	 * Loop condition of countDownRun: set on a successful response and cleared on pause and
	 * destroy.
	 */
	private boolean isCountDownRun = false;
	private final Object countDownLock = new Object();
	/**
	 * Starts at 60 and is decremented once per second, clamped at 0. It is not reset here between
	 * requests, so a later success continues from the current value.
	 */
	private long countDownSec = 60;
	private String phoneHint = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		setContentView(R.layout.activity_register_first);
		super.onCreate(savedInstanceState);
		
		this.initView();
		
		// Shows the soft keyboard for the phone field 100 ms after creation; the task runs on the
		// Timer's own thread.
		Timer timer = new Timer();
        timer.schedule( new TimerTask()
        {
			@Override
			public void run()
			{
				//弹出键盘
	            GeneralUtil.showKeyboard( mActivity,  etPhoneNo);
			}
		}, 100 );
        
        //监听软键盘回车
        etPhoneNo.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// The keyboard's Done action does the same as the auth-code button. Returning
				// false lets default handling continue.
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{
					goGetAuthCode();
				}
				return false;
			}
		});
	}
	
	private void initView()
	{
		etPhoneNo = (EditText) this.findViewById(R.id.etCateNameLv21);
		btnGetAuthCode = (Button) this.findViewById(R.id.btnGetAuthCode);
		tvGoRegister = (TextView) this.findViewById(R.id.tvGoRegister);
		
		// Only the exact string "false" selects recovery mode; any other value, including null,
		// selects registration.
		isRegister = CommonData.getString("IsRegister");
		if("false".equals(isRegister))
		{
			tvTitle.setText("找回密码");
			tvGoRegister.setText("直接验证找回密码");
			phoneHint = "请输入该帐号绑定的手机号";
		}
		else
		{
			tvTitle.setText("会员注册");
			tvGoRegister.setText("直接验证注册");
			phoneHint = "请输入手机号码";
		}
		
		btnGetAuthCode.setOnClickListener(this);
		tvGoRegister.setOnClickListener(this);
		
		// lnlyAdd is inherited from the base class and is hidden on this screen.
		lnlyAdd.setVisibility(View.INVISIBLE);
		etPhoneNo.addTextChangedListener(this);
		
		etPhoneNo.setHint(phoneHint);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The countdown loop sees the cleared flag at its next check, within about one second.
		isCountDownRun = false;
		countDownSec = 0;
		if(mydlg != null)
		{
			mydlg.close();
		}
		if(waitDlg != null)
		{
			waitDlg.closeWaitDialog();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.tvGoRegister:
			goRegister();
			break;
			
		case R.id.btnGetAuthCode:
			goGetAuthCode();
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction)
	{
		GeneralUtil.startMainActivityFromTab( mContext , showAction);
	}
	
	private void goRegister()
	{
		// Sends no request: it only checks the number's format, stores it, resets the shared
		// countdown value and opens the second step.
		String phoneNo = etPhoneNo.getText().toString().trim();
		boolean isPhoneNo = GeneralUtil.isMobilePhoneNo(phoneNo);
		if(!isPhoneNo)
		{
			GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的手机号码！");
		}
		else
		{
			CommonData.putString("RegisterPhoneNo", phoneNo);
			CommonData.putString("CountDownSec", "0");
			
			Intent itRegisterSecond = new Intent(mContext , RegisterSecondActivity.class);
			startActivity(itRegisterSecond);
		}
	}
	
	//getAuthCode
	protected void goGetAuthCode()
	{
		try
		{
			Log.i("","goGetAuthCode in");
			
			String phoneNo 		= etPhoneNo.getText().toString().trim();
			if ( waitDlg == null )
			{
				waitDlg = new SocketWaitingDlg();
			}
			
			// Empty and malformed numbers each show a message in the wait dialog with the progress
			// bar hidden, and a Timer closes it after 1500 ms.
			if("".equals(phoneNo))
			{
				waitDlg.showWaitDialog(mContext, "手机号码不能为空！", null);
				waitDlg.goneProgressBar();
				new Timer().schedule(new TimerTask(){
					@Override
					public void run()
					{
						waitDlg.closeWaitDialog();
					}
				}, 1500);
				
			}
			else
			{
				boolean isPhoneNo = GeneralUtil.isMobilePhoneNo(phoneNo);
				if(!isPhoneNo)
				{
					waitDlg.showWaitDialog(mContext, "手机号码格式错误！", null);
					waitDlg.goneProgressBar();
					new Timer().schedule(new TimerTask(){
						@Override
						public void run()
						{
							waitDlg.closeWaitDialog();
						}
					}, 1500);
				}
				else
				{
					String reqSerCode = "";
					
					// Uses the same "false" test as initView: recovery sends service code 1052,
					// and anything else sends 1005.
					if(isRegister.equals("false"))
					{	// 找回密码（1052），否则注册（1005）
						reqSerCode = "1052";
					}
					else
					{
						reqSerCode = "1005";
					}
					
					JSONObject jsParams = new JSONObject();
					jsParams.put("PhoneNo", phoneNo);
					jsParams.put("Act", "S");
					jsParams.put("Sid", CommonData.SID);
					
					socketUtil = new SocketUtil();
					// Replies arrive on getAuthCodeHandler: message 0 when sending starts, 1 with
					// the response JSONObject in obj, and 2 on a network error.
					socketUtil.sendAndBack( reqSerCode , jsParams , getAuthCodeHandler , "gateway.example" , 80 , 30000 );
				}
			}
			
		}
		catch ( Exception e )
		{
			// Any exception here, such as a JSON error while building the parameters, is printed
			// and no request is sent.
			e.printStackTrace();
		}
	}
	
	/**
	 * The Handler is created while the activity is constructed, so it is bound to the main
	 * thread's looper and its callbacks can touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler getAuthCodeHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch ( msg.what )
			{
				case 0: // 发送
					if ( waitDlg == null )
					{
						waitDlg = new SocketWaitingDlg();
					}
					waitDlg.showWaitDialog(mContext, "正在获取验证码...", socketUtil);
					break;
					
				case 1: // 返回
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespGetAuthCodeHandler(jsResp);
					break;
					
				case 2: // 错误
					waitDlg.closeWaitDialog();
					Log.e("error","获取验证码失败，网络错误，手机："+ etPhoneNo.getText());
					GeneralUtil.showMyAlert( mContext , "提示" , "获取验证码失败，请检查网络。");
					break;
			}
			return false;
		}
	});

	protected void processRespGetAuthCodeHandler(JSONObject jsResp)
	{
		// A null or empty response is ignored and no dialog appears.
		if ( jsResp == null || jsResp.length() == 0 ) return;
		
		String stateCode = jsResp.optString("StateCode");
		// On "0000" the countdown starts and a dialog leads to the next step. "3004" gets a
		// two-button dialog; any other code gets a plain alert. In both failure cases the text
		// comes from StateCode.getState.
		if ( stateCode.equalsIgnoreCase("0000") )
		{
			isCountDownRun = true;
			// Each successful response starts a new countdown thread.
			new Thread(countDownRun).start();
			
			showAlert("温馨提示", "验证码已经发送到您手机，请查收。", activedClkPositiveBtn);
		}
		else
		{
			if ( stateCode.equalsIgnoreCase("3004") )
			{
				Log.e("error","获取验证码失败，scode:"+stateCode+"，手机："+ etPhoneNo.getText());
				showMyAlert(mActivity, mContext, "温馨提示", StateCode.getState(stateCode) );
			}
			else
			{
				Log.e("error","获取验证码失败，scode:"+stateCode+" ，手机："+ etPhoneNo.getText());	
				GeneralUtil.showMyAlert( mContext , "温馨提示" , StateCode.getState(stateCode) );
			}
		}
	}
	
	private final Runnable countDownRun = new Runnable()
	{
		public void run()
		{
			while( isCountDownRun )
			{
				long temp;
				synchronized ( countDownLock )
				{
					countDownSec--;
					if ( countDownSec < 0 )
					{
						countDownSec = 0;
					}
					temp = countDownSec;
				}
				// Worked example from 60: the first tick gives 59 and publishes "59", and so on
				// down to "0". Since the value is at most 59 after the decrement, the modulo
				// leaves it unchanged. At 0 the thread keeps publishing "0" until the flag is
				// cleared.
				final long sec = temp%60;
				// The CommonData write is posted to the main looper, so the shared store is
				// updated on the UI thread.
				new Handler( mActivity.getMainLooper() ).post(new Runnable()
				{
					@Override
					public void run()
					{
						CommonData.putString( "CountDownSec", sec+"" );
					}
				});
				try
				{
					Thread.sleep(1000);
				}
				catch ( InterruptedException e )
				{
					// An interrupt is only printed; the loop goes on while the flag is set.
					e.printStackTrace();
				}
			}
		}
	};
	
	private void showAlert(String title, String message, View.OnClickListener positiveBtnClicked)
	{
		// Kept in mydlg so onDestroy can close it.
		mydlg = new MyDialog(mContext);
		mydlg.setTitle(title);
		mydlg.setMessage(message);
		mydlg.setPositiveButton("确定", positiveBtnClicked);
        mydlg.setOnkeyListener(new DialogInterface.OnKeyListener()
		{			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{		
				// Pressing back on the dialog also stores the number and opens the second step.
				// Returning false lets the dialog's default back handling run.
				if( keyCode == KeyEvent.KEYCODE_BACK )
				{
					String phoneNo = etPhoneNo.getText().toString().trim();
					CommonData.putString("RegisterPhoneNo", phoneNo);
					
					Intent itRegisterSecond = new Intent(mContext , RegisterSecondActivity.class);
					startActivity(itRegisterSecond);
				}
				return false;
			}
		});
        	    
	    mydlg.show();
	}
	
	private final View.OnClickListener activedClkPositiveBtn = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{	
			// Reads the number from the field again when the button is pressed, so the stored
			// value is the field's current text.
			String phoneNo = etPhoneNo.getText().toString().trim();
			CommonData.putString("RegisterPhoneNo", phoneNo);
			
			Intent itRegisterSecond = new Intent(mContext , RegisterSecondActivity.class);
			startActivity(itRegisterSecond);
		}
	};
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isCountDownRun = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i(TAG,"onKeyDown:11111");
		// The screen finishes on back, and the base class still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		String inputPhoneNo = etPhoneNo.getText().toString().trim();
		// The button is enabled only while the trimmed text is non-empty, so whitespace alone
		// keeps it disabled.
		if(inputPhoneNo.length() > 0)
		{
			btnGetAuthCode.setEnabled(true);
		}
		else
		{
			btnGetAuthCode.setEnabled(false);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}
	
	/**
	 * Two-button dialog used for state code "3004". The negative button finishes the given
	 * activity. The parameters shadow the fields of the same names.
	 */
	public void showMyAlert(final Activity mActivity, Context mContext, String title, String message )
	{
		try
		{
			mydlg = new MyDialog(mContext);
			mydlg.setTitle(title);
			mydlg.setMessage(message);  
			mydlg.setPositiveButton("忘记密码", new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
				} 
			} );
			
			mydlg.setNegativeButton( "直接登录", new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					mActivity.finish();
				} 
			} );
			
			mydlg.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
