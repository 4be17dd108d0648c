/*
 * Shows the launch screen with the app version, stores device and screen data in CommonData during
 * onCreate, then after a 1.5-second delay opens either the guide screen or the main screen.
 * onStart posts the delayed message unless the launching intent carries ExitFlag 1; in that case
 * the activity finishes at once. onDestroy drops any message still pending. The handler compares
 * the version read by setVersion with the string stored under ShowGuideView in the PrefData
 * preferences, so setVersion must run in onCreate before the message fires.
 */
package com.zendeza.ccbad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zendeza.ccbad.first.GuideViewActivity;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SharedPreferencesUtil;
import com.zendeza.ccbad.util.ZCBUtil;

/**
 * <p>
 * 功能：启动应用界面
 * </p>
 */
public class BootActivity extends Activity
{
    /**
     * The msg.what value the handler acts on; any other value falls through the switch and is
     * ignored.
     */
    private static final int DELAY_MSG = 1001;
    /**
     * Delay in milliseconds between onStart and the jump to the next screen.
     */
    private static final int DELAY_TIME = 1500;

    private Context mContext = this;
    private String mVersion = "";
    private TextView tvLaunchVersion;

    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what) {
            case DELAY_MSG:
                // 启动版本不一致，显示引导界面
                String showedVersion = SharedPreferencesUtil.getString(mContext,
                        "PrefData", Vars.ShowGuideView.name());
                Intent intent = null;

                // Any difference between the strings opens the guide. For example, stored "1.2"
                // and current "1.3" start GuideViewActivity, while equal strings start
                // MainActivity.
                if (!mVersion.equals(showedVersion)) {
                    intent = new Intent(mContext, GuideViewActivity.class);
                }
                else {
                    intent = new Intent(mContext, MainActivity.class);
                }
                startActivity(intent);
                break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luanchview);

        tvLaunchVersion = (TextView) findViewById(R.id.tvLaunchVersion);
        CommonData.SID = ZCBUtil.readChannelName(this);
        setVersion();

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String strIMEI = tm.getDeviceId();
        // The device ID and the sizes below are written to CommonData as strings under fixed keys.
        CommonData.putString(Vars.PhoneIMEI.name(), strIMEI);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        CommonData.putString("ScreenWidth", "" + screenWidth);
        CommonData.putString("ScreenHeight", "" + screenHeight);

        Rect frame = new Rect();
        // The visible display frame leaves out system areas such as the status bar, so AppHeight
        // can be smaller than ScreenHeight.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int appWidth = frame.width();
        int appHeight = frame.height();

        CommonData.putString("AppWidth", "" + appWidth);
        CommonData.putString("AppHeight", "" + appHeight);
    }

    /**
     * 设置版本号
     */
    private void setVersion()
    {
        try {
            mVersion = GeneralUtil.getAppVersion(mContext);
            // If getAppVersion throws, mVersion keeps its initial value and the label is left
            // unchanged.
            tvLaunchVersion.setText("版本：" + mVersion);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // BootActivityUtil.exitApp sends ExitFlag 1 to close the app through this screen; a
        // missing extra counts as 0.
        int exitFlag = getIntent().getIntExtra("ExitFlag", 0);
        if (exitFlag == 1) {
            finish();
        }
        else {
            // onStart runs each time the activity becomes visible again, so each return schedules
            // another jump.
            mHandler.sendEmptyMessageDelayed(DELAY_MSG, DELAY_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops a destroyed activity from starting the next screen.
        mHandler.removeMessages(DELAY_MSG);
        super.onDestroy();
    }
}
