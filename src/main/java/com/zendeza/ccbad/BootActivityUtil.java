/*
 * Starts BootActivity with FLAG_ACTIVITY_CLEAR_TOP either to close the app or to relaunch it.
 * ExitFlag 1 makes BootActivity finish in onStart, and 0 lets it run its normal delayed jump.
 */
package com.zendeza.ccbad;

import android.content.Context;
import android.content.Intent;

import com.zendeza.ccbad.util.UserUtil;

public class BootActivityUtil
{
    public static void exitApp(final Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, BootActivity.class);
        // CLEAR_TOP closes every activity above an existing BootActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ExitFlag", 1);

        // 返回启动界面前重置登录状态
        UserUtil.setUserOffline();

        mContext.startActivity(intent);
    }

    // 重启app
    public static void rebootApp(final Context mContext) {
        Intent intent = new Intent();
        intent.setClass(mContext, BootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ExitFlag", 0);

        mContext.startActivity(intent);
    }
}
