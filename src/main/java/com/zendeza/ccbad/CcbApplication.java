/*
 * Keeps the Application instance in a static field so code outside activities can get a Context.
 * The constructor sets the log directory and prefix, and onCreate initialises Frontia and
 * registers the crash handler.
 */
package com.zendeza.ccbad;

import android.app.Application;
import android.content.Context;

import com.baidu.frontia.FrontiaApplication;
import com.zendeza.ccbad.api.Log;

public class CcbApplication extends Application
{
    public static Context mContext = null;

    public static Context getCcbApplicationContext() {
        if (mContext == null) {
            new CcbApplication();
        }

        return mContext;
    }

    public CcbApplication()
    {
        Log.setSaveDir("/ccbad/log/");
        Log.setPrefix("ccb_log_");
        // The field is set in the constructor, so the static context exists before onCreate runs.
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(CcbApplication.getCcbApplicationContext());

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }
}
