/*
 * Keeps login state as strings in CommonData under AppVars keys: an online flag written as "true"
 * or "false", and a user id that counts as logged in whenever it is non-empty. showLoginDialog
 * sends a user who is not logged in either back to a caller waiting for a result code, or on to
 * MainActivity.
 */
package com.zendeza.ccbad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;

public class UserUtil {
    
    /**
     * 设置当前用户离线
     */
    public static void setUserOffline() {
        CommonData.putString(AppVars.IsUserOnline.name(), "false");
    }
    
    /**
     * 设置当前用户在线
     */
    public static void setUserOnline() {
        CommonData.putString(AppVars.IsUserOnline.name(), "true");
    }
    
    /**
     * 清除用户id
     */
    public static void clearUserId(Context context) {
        // The saved preference and the in-memory copy are both emptied. isUserLogin reads only the
        // CommonData copy, so emptying that copy is what makes it return false.
        SharedPreferencesUtil.putString(context, "PrefData", "Pref.UserId", "");
        CommonData.putString(AppVars.UserId.name(), "");
    }
    
	/**
	 * 当前后台服务用户是否在线(注意与user_id != null区分)
	 * @return 服务端登陆用户
	 */
    public static boolean isUserOnline() {
    	boolean online = false;
    	String userServer = CommonData.getString(AppVars.IsUserOnline.name());
    	// Only the exact text "true" counts as online; "false" or any other value gives false.
    	if (userServer.equals("true")) online = true;
    	return online;
    }
    
    /**
     * 当前是否用户已经登陆
     * @return 如果登陆了，返回true
     */
    public static boolean isUserLogin() {
    	boolean blIsLogin = false;
    	String strUserId = CommonData.getString(AppVars.UserId.name());
    	// Any non-empty id counts as logged in; an empty string gives false.
    	if (strUserId.length() > 0) {
    		blIsLogin = true;
    	}
    	return blIsLogin;
    }
    
    /**
     * 显示跳转到登入页面对话框
     * @param activity 父控件
     * @param finishActivity 是否要结束掉父控件
     */
    public static void showLoginDialog(final Activity activity, final boolean finishActivity) {
    	// Passing -1 always takes the MainActivity branch, since the code is not above zero.
    	showLoginDialog(activity, finishActivity, -1);
    }
    
    /**
     * 显示跳转到登入页面对话框
     * @param activity 父控件
     * @param finishActivity 是否要结束掉父控件
     * @param loginResultCode 登录成功的确定码
     */
    static void showLoginDialog(final Activity activity, final boolean finishActivity, final int loginResultCode) {
        final MyDialog dialg = new MyDialog(activity);
        dialg.setCancelable(false);
        dialg.setTitle("温馨提示");
        dialg.setMessage("您未登录掌车宝，请先登录...");
        dialg.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A positive code, e.g. 1, goes back through setResult and the activity closes, so
            	// a caller that started it for a result receives that code. Zero or below opens
            	// MainActivity with type=UserNoLogIn, and CLEAR_TOP removes any activities stacked
            	// above an existing MainActivity.
            	if(loginResultCode > 0){
            		activity.setResult(loginResultCode);
                    activity.finish();
            	} else {
            		Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("type", "UserNoLogIn");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    if (finishActivity) activity.finish();
            	}
            }

        });
        dialg.show();
    }
}
