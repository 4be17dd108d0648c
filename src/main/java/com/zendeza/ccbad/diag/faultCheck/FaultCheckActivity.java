/*
 * Runs a timed fault scan screen. On creation it fetches the list of system groups, builds one
 * FaultCheckItemView per group, shows the stored last-check time and fetches the car type into the
 * static sCarType. Pressing the check button greys the button, resets every row, starts the ready
 * animation and requests fault data. A successful reply attaches each fault entry to the row whose
 * group name matches, then starts the overall progress bar and the first row. Each row's finish
 * animation calls loadFinish, which starts the next row, so mCurPosition advances through a chain
 * of callbacks rather than a loop; after the last row the button is re-enabled, the time is saved
 * and mIsFinishAllAnimation lets rows expand their fault lists.
 */
package com.zendeza.ccbad.diag.faultCheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.CarTypeResp;
import com.zendeza.ccbad.diag.modle.FaultCheckItem;
import com.zendeza.ccbad.diag.modle.FaultCheckResp;
import com.zendeza.ccbad.diag.modle.TroubleSysResp;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.myview.MyCarDialog;
import com.zendeza.ccbad.util.GeneralUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 故障监测界面
 */
public class FaultCheckActivity extends BaseActivity implements View.OnClickListener, LoadFinishListener {
    
    /**
     * Lets the anonymous listeners below pass the activity as a Context without having to qualify
     * this.
     */
    private final Context mContext = this;
    
    public LinearLayout mBtnBack;
    
    public LinearLayout mBtnRight;
    
    public TextView mTitle;
    
    public FaultCheckProgressView mCheckProgressView;
    
    public TextView mLastCheckTime;
    
    public Button mBtnCheck;
    
    public Button mBtnFinish;
    
    /**
     * Parent that setRequstSysData appends the generated row views to.
     */
    private LinearLayout lnlyFaulrCheckContent;
    /**
     * Scroll container moved by ScrollRunnable; its visible height is subtracted from the measured
     * height of lnlyFaultCheckContent to get the scroll range.
     */
    private ScrollView faultCheckScrollView;
    private LinearLayout lnlyFaultCheckContent;
    
    private SlidingFinishLayout slidingFinishLayout;
    
    /**
     * Preference key under which saveLastCheckTime stores the formatted time and setLastCheckTime
     * reads it back.
     */
    public static final String LAST_CHECK_TIME = "last_check_time";
    
    public SharedPreferencesUtil preferencesUtil;
    
    /**
     * The formatted string is stored and later shown as is, so changing this pattern changes the
     * text users see.
     */
    public SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Group names from the system reply, in display order; index j here matches row j in itemList
     * because setRequstSysData fills both in one loop.
     */
    private ArrayList<String> sysList = new ArrayList<String>();
    
    /**
     * Rows built from sysList; startOneItemAnimation walks this list by mCurPosition.
     */
    public ArrayList<FaultCheckItemView> itemList = new ArrayList<FaultCheckItemView>();
    
    // 当前loading的item
    public int mCurPosition = 0;
    
    // 扫描准备动画时间
    public static final int READY_DURATION_TIME = 4000;
    
    // 扫描加载动画总时间
    public static final int TOTAL_DURATION_TIME = 7000;
    
    // 每个模块检测时间
    public static int ONE_ITEM_DURATION_TIME = 1000;

    // 是都完成了故障检测
    public static boolean mIsFinishAllAnimation = false;
    
    //车型
    public static String sCarType = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or Android throws; the
        // screen sets its own title bar in initTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fault_check_main_view);
        
        preferencesUtil = new SharedPreferencesUtil(this);
        
        initTitle();
        initView();
        // Rows exist only after this asynchronous reply arrives; until then sysList and itemList
        // are empty.
        initSysData();
        setLastCheckTime();
        // Fills sCarType, which FaultCheckCodeItemView uses to choose among several lines that
        // match the same code.
        requestCarType();
        EventFactory.getInstance().produceEvent("test_fault");
    }
    
    // 初始化标题栏
    public void initTitle() {
        mBtnBack = (LinearLayout)findViewById(R.id.layout_back);
        mBtnBack.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.fault_check_titile);
        mBtnRight = (LinearLayout)findViewById(R.id.layout_right);
        // INVISIBLE hides the right button while keeping its layout space.
        mBtnRight.setVisibility(View.INVISIBLE);
    }
    
    // 初始化view
    public void initView() {
        mCheckProgressView = (FaultCheckProgressView)findViewById(R.id.check_progress);
        
        mLastCheckTime = (TextView)findViewById(R.id.last_check_time);
        
        mBtnCheck = (Button)findViewById(R.id.btn_check);
        mBtnCheck.setOnClickListener(this);
        mBtnFinish = (Button)findViewById(R.id.btn_finish);
        mBtnFinish.setOnClickListener(this);
        
        lnlyFaulrCheckContent = (LinearLayout)findViewById(R.id.lnlyFaulrCheckContent);
        faultCheckScrollView = (ScrollView)findViewById(R.id.faultCheckScrollView);
        lnlyFaultCheckContent = (LinearLayout)findViewById(R.id.lnlyFaultCheckContent);

        slidingFinishLayout = (SlidingFinishLayout)findViewById(R.id.slidingLayout);
        // Swiping the screen away closes the activity, the same as the back button.
        slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
            
            @Override
            public void onSildingFinish() {
                FaultCheckActivity.this.finish();
            }
        });
    }
    private void initSysData() {
        // Both callbacks hide the indicator again, whether the reply succeeds or fails.
        showLoading();
        String code = "VC1033";
        try {
            GetDataUtil.getInstance(mContext).getTroubleSysData(code, new GetDataRespListener<TroubleSysResp>() {
                
                @Override
                public void onResponseWithErrowListener(TroubleSysResp result, String code, int errowCode) {
                    hideLoading();
                    GeneralUtil.showMyAlert(mContext,"提示", "获取故障系统错误");
                }
                
                @Override
                public void onResponseListener(TroubleSysResp result, String code) {
                    hideLoading();
                    setRequstSysData(result);
                }
            });
        }
        catch (Exception e) {
            Log.e("error", "获取VC接口数据出错：" + e.getMessage());
        }
    }
    
    @Override
    public void onClick(View v) {
        // The clicked view is compared by identity against the stored buttons to pick the action.
        if (v == mBtnBack) {
            finish();
        }
        else if (v == mBtnCheck) {
            EventFactory.getInstance().produceEvent("test_fault_checkfault");
            checkFaultNow();
        }
    }
    
    // 开始检查
    public void checkFaultNow() {
        // Rows refuse to expand from here until the chain of row animations ends again.
        mIsFinishAllAnimation = false;
        // Disabling the button stops a second scan from restarting mCurPosition while rows are
        // still animating.
        mBtnCheck.setEnabled(false);
        mBtnCheck.setText(R.string.fault_check_checking_btn_text);
        mBtnCheck.setTextColor(Color.parseColor("#8a8a8a"));
        mCurPosition = 0;
        // Rows are reset before the request, so fault lists from the previous scan are cleared
        // before new data is attached.
        resetItemView();
        // The 4000 ms ready animation runs while the request is in flight; the row chain starts
        // only in setRequestData.
        mCheckProgressView.startReadyAmination(READY_DURATION_TIME);
        requestData();
    }
    
    // 请求故障诊断数据
    public void requestData() {
        String code = "VC1008";
        try {
            GetDataUtil.getInstance(mContext).getFaultCheckData(code, new GetDataRespListener<FaultCheckResp>() {
                
                @Override
                public void onResponseWithErrowListener(FaultCheckResp result, String code, int errowCode) {
                	// 3310：行车电脑未连接
                	if(errowCode == 3310){
                        // The button stays disabled here; resetAllView, called from either dialog
                        // button, restores it.
                        showConnectOBDDialog();
                    }else{
                        GeneralUtil.showMyAlert(mContext,"提示", "检测失败!");
                        // Restores the same idle button state that startOneItemAnimation and
                        // resetAllView set.
                        mBtnCheck.setEnabled(true);
                        mBtnCheck.setText(R.string.fault_check_btn_text);
                        mBtnCheck.setTextColor(Color.parseColor("#5a5a5a"));
                    }
                }
                
                @Override
                public void onResponseListener(FaultCheckResp result, String code) {
                    setRequestData(result);
                }
            });
        }
        catch (Exception e) {
            Log.e("error", "获取VC接口数据出错：" + e.getMessage());
        }
    }
    
    // 设置数据开始loading
    public void setRequestData(FaultCheckResp result) {
        if (result != null) {
            ArrayList<FaultCheckItem> infoList = result.trouble_info;
            int infoListSize = infoList.size();
            // Each fault entry is matched by name to a group: an entry named like sysList.get(2)
            // gives its data to row 2 of itemList, the inner search stops at the first match, and
            // entries with no matching group are dropped.
            for (int i = 0; i < infoListSize; i++) {
                FaultCheckItem item = infoList.get(i);
                String name = item.name;
                int nameListSize = itemList.size();
                for (int j = 0; j < nameListSize; j++) {
                    Log.i("", "fault , name:" + name + ",sysList value:" + sysList.get(j));
                    if (name.equals(sysList.get(j))) {
                        if (j < itemList.size()) {
                            itemList.get(j).setData(infoList.get(i));
                        }
                        break;
                    }
                }
            }
            // The overall bar runs the same 7000 ms total that setRequstSysData split among the
            // rows.
            mCheckProgressView.startAddAmination(TOTAL_DURATION_TIME);
            // Starts row 0; later rows are started from loadFinish.
            startOneItemAnimation();
        }
    }
    
    // 设置系统名称数据
    private void setRequstSysData(TroubleSysResp result) {
        if(result != null){
            try{
                // Replaces sysList with the reply's list; new rows are appended to whatever
                // itemList already holds.
                sysList = result.trouble_group;
                // One shared LayoutParams gives every row full width and a 6 px bottom margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 6);
                for(int i = 0; i<sysList.size(); i++){
                    String item = sysList.get(i);
                    FaultCheckItemView itemView =  new FaultCheckItemView(mContext, null);
                    itemView.setLayoutParams(layoutParams);
                    // The activity listens to every row, so the end of each row drives the next
                    // step.
                    itemView.setLoadFinishListener(FaultCheckActivity.this);
                    itemView.setTitle(item);
                    lnlyFaulrCheckContent.addView(itemView);
                    itemList.add(itemView);
                }
                // The guard avoids division by zero; 7 groups give 7000 / 7 = 1000 ms per row, and
                // integer division drops remainders, so 3 groups give 2333 ms.
                if(sysList.size()>0){
                    ONE_ITEM_DURATION_TIME = TOTAL_DURATION_TIME/sysList.size();
                }
            }catch(Exception ex){
                Log.e("error", "处理返回的系统名称数据",ex);
            }
        }
    }
    
    @Override
    public void loadFinish() {
        Log.e("", "当前展示item" + mCurPosition);
        // mCurPosition already points past the row that just ended, so this holds from the fifth
        // finished row on; each such call posts the scroll runnable again.
        if (mCurPosition >= 5) {
            mHandler.post(ScrollRunnable);
        }
        // Continues the chain with the next row, or ends the scan when no rows remain.
        startOneItemAnimation();
    }
    
    /**
     * Created with the activity on the UI thread, so posted runnables run on the main looper.
     */
    private final Handler mHandler = new Handler();
    
    // 简单模拟滚动
    private final Runnable ScrollRunnable = new Runnable() {
        
        public void run() {
            // The scroll range is the content height minus the visible height; with no overflow
            // nothing scrolls and the runnable stops.
            int off = lnlyFaultCheckContent.getMeasuredHeight() - faultCheckScrollView.getHeight();
            if (off > 0) {
                // Moves 30 px per step.
                faultCheckScrollView.scrollBy(0, 30);
                if(faultCheckScrollView.getScrollY() == off){
                    Thread.currentThread().interrupt();//中断线程
                }else{
                    // Reposts itself one second later until scrollY equals the range exactly.
                    lnlyFaultCheckContent.postDelayed(this, 1000);
                }
            }
        }
    };
    
    // 重置item
    public void resetItemView() {
        // Covers every row built so far and skips null entries.
        for (FaultCheckItemView itemView : itemList) {
            if (itemView != null) {
                itemView.resetView();
            }
        }
    }
    
    // 执行一个item动画
    public synchronized void startOneItemAnimation() {
        // Past the last row the scan is over; if no groups have loaded, this branch runs at once
        // and the scan ends with nothing shown.
        if (mCurPosition >= sysList.size()) {
            mBtnCheck.setEnabled(true);
            mBtnCheck.setText(R.string.fault_check_btn_text);
            mBtnCheck.setTextColor(Color.parseColor("#5a5a5a"));
            // Saving and then reading back shows the new time through the same path used at
            // startup.
            saveLastCheckTime();
            setLastCheckTime();
            // Set last, so rows can be expanded only after every row has finished.
            mIsFinishAllAnimation = true;
        }
        else {
            FaultCheckItemView faultCheckItemView = itemList.get(mCurPosition);
            // With 1000 ms per row this passes 950, and setLoadDurationTime subtracts 250 more for
            // the finish animation, leaving a 700 ms load bar.
            faultCheckItemView.setLoadDurationTime(ONE_ITEM_DURATION_TIME - 50);
            faultCheckItemView.startCheckLoadAnimation();
            // Incremented after starting, so loadFinish sees the index of the next row.
            mCurPosition++;
        }
    }
    
    // 设置最后一次检测时间
    public void setLastCheckTime() {
        // A missing or empty value shows the not-yet-checked message instead.
        String lastTimeString = preferencesUtil.getString(LAST_CHECK_TIME, "");
        if (TextUtils.isEmpty(lastTimeString)) {
            mLastCheckTime.setText("还未检查！");
        }
        else {
            mLastCheckTime.setText(lastTimeString);
        }
    }
    
    // 保存最后一次检测时间
    public void saveLastCheckTime() {
        // mFormatter uses the device's default time zone.
        String lastTimeString = mFormatter.format(new Date());
        preferencesUtil.saveString(LAST_CHECK_TIME, lastTimeString);
    }
    /**
     * 请求车型
     */
    public void requestCarType() {
        String code = "VC1007";
        try {
            GetDataUtil.getInstance(mContext).getCarType(code, new GetDataRespListener<CarTypeResp>() {
                @Override
                public void onResponseWithErrowListener(CarTypeResp result, String code, int errowCode) {
                    // A failure only hides the loading indicator; sCarType keeps its previous
                    // value, empty by default.
                    hideLoading();
                }
                
                @Override
                public void onResponseListener(CarTypeResp result, String code) { 
                    if(result != null){
                        // Static, so code views read it without a reference to the activity, and
                        // it stays set across instances.
                        sCarType = result.attr_value; 
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e("error", "获取VC接口数据出错：" + e.getMessage());
        }
    }
    /**
     * 重置所有
     */
    public void resetAllView(){
        // Returns the screen to idle: button enabled, position zero, and the overall progress and
        // all rows cleared.
        mBtnCheck.setEnabled(true);
        mBtnCheck.setText(R.string.fault_check_btn_text);
        mBtnCheck.setTextColor(Color.parseColor("#5a5a5a"));
        mCurPosition = 0;
        mCheckProgressView.resetView();
        resetItemView();
    }
    /**
     * 连接OBD
     * 
     */
    @Override
    public void showConnectOBDDialog() {
        MyCarDialog cardialog = new MyCarDialog(this);
        cardialog.setTitle("温馨提示");
        cardialog.setMessage("行车电脑未连接，现在开始尝试连接吗？");
        cardialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Both dialog choices reset first, because the failed check left the button
            	// disabled.
            	resetAllView();
                Intent intent = new Intent();
                // Starts the main screen by action string with an extra asking it to open its
                // right bar; REORDER_TO_FRONT brings an existing instance forward instead of
                // stacking a new one.
                intent.setAction("com.zendeza.ccbad.main.MainActivity");
                intent.putExtra("type", "openRightBar");
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        
        cardialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	resetAllView();
            }
        });
        cardialog.show();
    }
}
