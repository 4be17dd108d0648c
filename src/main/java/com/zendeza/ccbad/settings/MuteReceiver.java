/*
 * Toggles the stored Mute preference when it receives its own mute action, then posts a
 * notification saying whether mute mode is now on or off.
 */
package com.zendeza.ccbad.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.NotificationUtil;

public class MuteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            // Any other action is ignored, so this receiver only reacts to the mute broadcast.
            if("com.zendeza.ccbad.settings.MUTE".equals(intent.getAction())){
                SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(context);
                // A missing value counts as not muted, so the first broadcast turns mute on.
                boolean isMute = preferencesUtil.getBoolean(Vars.Mute.name(),false);
                if(isMute){
                    preferencesUtil.saveBoolean(Vars.Mute.name(),false);
                    NotificationUtil.setNotification(context, "掌车宝", "掌车宝", "静音模式已关闭", false, false);
                }else{
                    preferencesUtil.saveBoolean(Vars.Mute.name(),true);
                    NotificationUtil.setNotification(context, "掌车宝", "掌车宝", "静音模式已开启", false, false);
                }
            }
    }

}
