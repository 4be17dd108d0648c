/*
 * Shows the official maintenance manual as a list, fetched in the background and highlighting the
 * current maintenance item. onCreate wires the views and an empty adapter, then initData runs the
 * "VC1042" command on a worker thread and posts the parsed JSON to mHandler. On the UI thread the
 * handler checks the status code, reads the current item index from the launching intent and hands
 * the "Info" array to MaintainOfficialManualListAdapter. A failed or empty result shows an alert
 * instead; a thrown exception shows nothing. Tapping back or sliding the layout closes the screen.
 */
package com.zendeza.ccbad.maintain;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.util.GeneralUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaintainOfficialManualActivity extends Activity implements View.OnClickListener {

    /**
     * Shared by the adapter and the alert dialogs, both of which need an Activity context.
     */
    private Context mContext = this;
    
    /**
     * Stays 0 unless the intent carries extras; it is passed to the adapter to pick the row drawn
     * as current.
     */
    private int mIndex;//当前保养项
    
    /**
     * Intent extra key under which callers pass the current maintenance item as an int.
     */
    public static final String INDEX="index";
    
    //滑动退出Activity
    private SlidingFinishLayout slidingFinishLayout;
    
    /** 标题bar **/
    private TextView tvMainTitle;// 主Title
    /* 返回布局 */
    private LinearLayout layoutBack;
    
    private LinearLayout layoutRight;//不显示右边图标
    
    private ListView listMaintainOfficialManual;
    
    private MaintainOfficialManualListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_maintainofficial_manual_layout);
        // Runs before initData so that the adapter exists by the time the handler writes data into
        // it.
        initView();
        initData();
        EventProducer.getInstance().produceEvent("test_upkeep_offical_officalbook");

    }
    /**
     * 初始化View
     */
    private void initView() {
        //返回按钮
        layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        layoutRight = (LinearLayout) findViewById(R.id.layout_right);
        layoutRight.setVisibility(View.INVISIBLE);
        //标题
        tvMainTitle = (TextView)findViewById(R.id.main_title);
        tvMainTitle.setText("官方保养手册");
        
        listMaintainOfficialManual = (ListView)findViewById(R.id.listMaintainOfficialManual);
        // Starts with null data, so getCount returns 0 and the list is empty until the command
        // result arrives.
        adapter=new MaintainOfficialManualListAdapter(mContext, null);
        listMaintainOfficialManual.setAdapter(adapter);
        
        slidingFinishLayout = (SlidingFinishLayout)this
                .findViewById(R.id.slidingLayout);
        slidingFinishLayout
                .setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
                    @Override
                    public void onSildingFinish() { // 滑动关闭
                        finish();
                    }
                });
    }
    
    /**
     * 初始化Data
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    VcExecutor vcExecutor = BeanFactory
                            .getBean(VcExecutor.class);
                    JSONObject jsParam = new JSONObject();
                    jsParam.put("vcmd", "VC1042");
                    // The executor returns a JSON string; if it cannot be parsed, the catch below
                    // swallows the error and no message is sent.
                    String strVCResult = vcExecutor.exec(jsParam.toString());
                    JSONObject jsResult = new JSONObject(strVCResult);
                    Log.i("", "jsResult:" + jsResult);
                    Message msg = new Message();
                    msg.obj = jsResult;
                    // Hands the result to mHandler so that the adapter and dialogs are touched
                    // only on the UI thread.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    private void initIntentData(){
        if(null!=getIntent().getExtras()){
            // Defaults to 1 when extras exist but lack the key; with no extras at all, mIndex
            // keeps its initial 0.
            mIndex=getIntent().getIntExtra(INDEX, 1);
            Log.e("error", "获取到当前保养项:"+mIndex);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_back:
            finish();

            break;

        default:
            break;
        }
    }
    
    /**
     * Created while the Activity is constructed on the main thread, so it is bound to the main
     * looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            JSONObject jsResult = (JSONObject)msg.obj;
            //0000成功
            if(jsResult.optString("scode").equals("0000")){
                // The index is read only on success and before setCurrentIndex, so the adapter
                // receives the value from the intent.
                initIntentData();
                JSONArray infoArray = jsResult.optJSONArray("Info");
                if(infoArray.length()>0){
                    adapter.setData(infoArray);
                    adapter.setCurrentIndex(mIndex);
                    adapter.notifyDataSetChanged();
                }else{
                    GeneralUtil.showMyAlert(mContext, "温馨提示", "暂无数据");
                }
            }else{
                GeneralUtil.showMyAlert(mContext, "温馨提示", "查询数据出错"+jsResult.optString("scode"));
            }
            // Returning false lets Handler.handleMessage run as well; nothing else consumes the
            // message.
            return false;
        }
    });
}
