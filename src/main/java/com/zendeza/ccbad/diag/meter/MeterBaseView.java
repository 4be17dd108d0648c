/*
 * Base class for dashboard gauges that repeatedly fetch one live value for their type key, parse
 * it and hand it to a subclass to draw. startRequestData sets the running flag and schedules a
 * fetch on a low-priority HandlerThread that each view owns. requetData asks GetDataUtil for the
 * value and setRequestData stores it in mCurValue. A FINISH message to the view's own handler then
 * calls refreshView. aminationFinish schedules the next fetch, so polling goes on until
 * stopRequestData or onDestory clears the flag. initData should run before the first fetch,
 * because mType names the worker thread and selects the value requested.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.zendeza.ccbad.diag.modle.MeterDataResp;
import com.zendeza.ccbad.diag.modle.MeterItemInfo;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.util.HandlerUtil;

import java.util.List;

public abstract class MeterBaseView extends LinearLayout implements MeterAminationListener{
    private final Context mContext;
    public String mType;
    
    /**
     * Guards startRequestData so repeated calls don't start parallel fetch chains; every
     * scheduling path also checks it, so clearing it stops further scheduling.
     */
    public boolean isRefreshFlag = false;
    public boolean mIsFirst = true;
    /**
     * Wall-clock start of the latest fetch; it is 0 at first, so the first checkRequestData posts
     * at once.
     */
    public long mRequestTime = 0;
    /**
     * Last parsed value, or MeterContants.NO_DATA when the source reported no data.
     */
    public float mCurValue = 0;
    
    public MeterBaseView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }
    
    public MeterBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }
    
    public void startRequestData(){
        if(!isRefreshFlag){
            isRefreshFlag = true;
            checkRequestData();
        }
    }
    
    public void stopRequestData(){
        isRefreshFlag = false;
    }
    
    public void initData(String type){
        mType = type;
        setMeterName();
        setUnit();
    }
    public abstract void initView(Context context);
    public abstract void setUnit();
    public abstract void setMeterName();
    public abstract void refreshView();
    public abstract float getCurValue();
    
    @Override
    public void aminationFinish() {
        checkRequestData();
    }

    public void handleMyMessage(Message msg){
        switch (msg.what) {
        case MeterContants.MESSAGE_REQUEST_DATA_FINISH:
            refreshView();
            break;
        default:
            break;
        }
    }
    
    /**
     * Created during construction, so it runs on the looper of the thread that builds the view,
     * and refreshView is reached through it. Returning false lets Handler's own handleMessage run
     * as well.
     */
    private final Handler mHandler =  new Handler(new Handler.Callback() {  
        @Override  
        public boolean handleMessage(Message msg) {
            handleMyMessage(msg);
            return false;  
        }  
    });
    
    /**
     * Allows at most one fetch per TIME_REQUEST_DATA (300 ms), measured from the start of the
     * previous fetch. If the last fetch began at 1000 and now is 1100, time is 100, so the fetch
     * is posted with a 200 ms delay; at 1400 it is posted at once. Neither branch schedules unless
     * the view is running and MeterDataControl.mIsGetData is set.
     */
    public void checkRequestData(){
        long mCurTime = System.currentTimeMillis();
        long time = mCurTime - mRequestTime;
        if (time > MeterContants.TIME_REQUEST_DATA) {
            //两次数据超过一定时间，再请求数据
            if(isRefreshFlag && MeterDataControl.mIsGetData){
                sentRunnableToWorker(requesRunnable, 0L);
            }
        } else {
            //两次请求时间太近，延迟以后再请求
            long delayMillis = MeterContants.TIME_REQUEST_DATA - time;
            if(isRefreshFlag && MeterDataControl.mIsGetData){
                sentRunnableToWorker(requesRunnable, delayMillis);
            }
        }
    }
    
    private Handler mHandlerRequest = null;
    private HandlerThread mHandlerThread = null;
    /**
     * Builds the worker thread and its handler lazily on first use, so each view owns one thread;
     * onDestory nulls both, so a later call builds them again.
     */
    private void sentRunnableToWorker(Runnable run, long delayMillis) {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(mType);
            mHandlerThread.setPriority(Thread.MIN_PRIORITY);
            mHandlerThread.start();
        }
        if (mHandlerRequest == null) {
            mHandlerRequest = new Handler(mHandlerThread.getLooper());
        }

        if (delayMillis == 0L) {
            mHandlerRequest.post(run);
        } else {
            mHandlerRequest.postDelayed(run, delayMillis);
        }
    }
    
    Runnable requesRunnable = new Runnable() {
        @Override
        public void run() {
            requetData();
        }
    };
    public void requetData(){
        // Stamped before the call, so the interval counts from when the request starts, not from
        // its reply.
        mRequestTime = System.currentTimeMillis();
        try{
            GetDataUtil.getInstance(mContext).getMeterData("VC1009", 
                    mType, new GetDataRespListener<MeterDataResp>() {
                @Override
                public void onResponseListener(MeterDataResp result, String code) {
                    setRequestData(result);
                    mHandler.sendEmptyMessage(MeterContants.MESSAGE_REQUEST_DATA_FINISH);
                }
                
                @Override
                public void onResponseWithErrowListener(MeterDataResp result,
                        String code, int errowCode) {
                    // The error path still posts FINISH, so the subclass refreshes with the
                    // previous mCurValue.
                    mHandler.sendEmptyMessage(MeterContants.MESSAGE_REQUEST_DATA_FINISH);
                }
            });
        }catch (Exception e) {
            Log.e("error", "获取VC接口数据出错：" + e.getMessage());
        }
    }
    
    /**
     * Only a response with exactly one item updates mCurValue; a null response or a list that is
     * null, empty or has several items leaves it unchanged. "NODATA" maps to NO_DATA (-1000) and
     * an empty or null string to 0. Text such as "12.5" becomes 12.5f, and text that can't be
     * parsed becomes 0.
     */
    public void setRequestData(MeterDataResp result){
        if(result != null){
            List<MeterItemInfo> infoList = result.dashboard_info;
            if(infoList != null && infoList.size() == 1){
                MeterItemInfo info = infoList.get(0);
                String valueString = info.value;
                if("NODATA".equals(valueString)){
                    mCurValue = MeterContants.NO_DATA;
                }else if(TextUtils.isEmpty(valueString)){
                    mCurValue = 0;
                }else{
                    try{
                        mCurValue = Float.parseFloat(valueString);
                    }catch (Exception e) {
                        e.printStackTrace();
                        mCurValue = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Clears the flag first so no new fetch is scheduled, then passes both handlers to
     * HandlerUtil.remove and quits the worker looper, which discards its pending runnables.
     */
    public void onDestory(){
        stopRequestData();
        HandlerUtil.remove(mHandler);
        HandlerUtil.remove(mHandlerRequest);
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            mHandlerRequest = null;
        }
    }
}
