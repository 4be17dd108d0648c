/*
 * Shows the car series of one brand as an expandable list grouped by index key, and passes the
 * chosen series on to the model screen. The series JSON either arrives as a string in the
 * launching intent or, when that is empty, comes from a background VC1023 request whose reply is
 * posted to refreshHandler on the main thread. processRespCarCls turns the two-level JSON into
 * sorted BrandModel items, groups them by key and binds the adapter. A child tap stores the choice
 * in RightBarViewController and starts BTCarModelActivity, while the tvAdd button either returns
 * to LoveCarDetaliActivity or closes the activity chain.
 */
package com.zendeza.ccbad.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.model.BrandModel;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.rightbar.ConfigVehicleInfoView;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 蓝牙车辆车系
 */
public class BTCarClsActivity extends BaseGenActivity implements ExpandableListView.OnChildClickListener {
    /**
     * Used both as the intent extra name for the cached series JSON and as a key in the params
     * handed to RightBarViewController, so the next screen can pass the same data back here.
     */
    public static final String CLS_INFO = "ClsInfo";
    private final Context mContext = this;
    private TextView tvCancle;
    private ExpandableListView lvBtCarCls;
    /** 更新车系 */
    private final static int GET_CLS_END = 0;
    private BtCarBaseExpandableListAdapter listExAdapter;
    /**
     * Fixed letter list handed to the adapter; the groups actually shown come from indexList,
     * which is built from the data.
     */
    private final String strIndexArray[] = {"A", "B", "C", "D", "E", "F","G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "U", "V",
                              "W", "X", "Y", "Z"};
    /**
     * Raw series JSON as a string, taken from the intent or from a successful response, and
     * forwarded on every child click.
     */
    private String clsInfo;
    private List<BrandModel> listData;
    /**
     * Group i of the list is indexList.get(i) and its children are dataMap.get(that key);
     * onChildClick relies on this positional pairing.
     */
    private HashMap<String, List<BrandModel>> dataMap;
    private ArrayList<String> indexList;
    private String fromClazz;
    private VehiclesInfos selectVehiclesInfos;
    private String brand;
    private SocketWaitingDlg waitDlg;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_btcarcls);
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData changes the visibility of tvCancle.
        initView();
        initData();
    }
    
    
    @Override
    protected void gotoHome(String showAction){
        GeneralUtil.startMainActivityFromTab(mContext, showAction);
    }

    private void initView() {
        tvTitle.setText("选择车系");
        tvCancle = (TextView) findViewById(R.id.tvAdd);
        tvCancle.setOnClickListener(this);
        lvBtCarCls = (ExpandableListView) findViewById(R.id.lvBtCarCls);
    }
    private void initData() {
        // Without extras every field stays null, so clsInfo is empty and the fetch runs with a
        // null brand.
        if(getIntent() != null && getIntent().getExtras() != null){
            clsInfo = getIntent().getExtras().getString(CLS_INFO);
            brand = getIntent().getExtras().getString("brand");
            fromClazz = getIntent().getExtras().getString(BTCarBrandActivity.KEY_FROM_CLS);
            if (LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL.equals(fromClazz)) {
                tvCancle.setVisibility(View.INVISIBLE);
            } else {
                tvCancle.setVisibility(View.VISIBLE);
            }
            // Falls back to an empty VehiclesInfos when parsing yields null, so onChildClick can
            // set Cls without a null check.
            selectVehiclesInfos = GsonTool.fromJson(getIntent().getExtras().getString(BTCarBrandActivity.KEY_SELECT_INFO), VehiclesInfos.class);
            if(null == selectVehiclesInfos){
                selectVehiclesInfos = new VehiclesInfos();
            }
        }
        // The network call runs on a plain thread; its result, which may be null, is posted to
        // refreshHandler so that all list and dialog work happens on the main thread.
        if(TextUtils.isEmpty(clsInfo)){
            waitDlg = new SocketWaitingDlg();
            waitDlg.showWaitDialog(mContext, "正在获取汽车信息", null);
            new Thread(){
                public void run() {
                    refreshHandler.obtainMessage(GET_CLS_END, runVC1023()).sendToTarget();
                    
                };
            }.start();
        }else{
            try {
                // A parse failure is only logged, leaving the list without an adapter.
                processRespCarCls(new JSONObject(clsInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the VC1023 request with small pictures for the current brand; returns null when exec
     * returns null or the reply is not valid JSON.
     */
    private JSONObject runVC1023(){
        JSONObject object = new JSONObject();
        JSONObject jResult = null;
        try {
            object.put("vcmd", "VC1023");
            object.put("pic_size", "S");
            object.put("brand", brand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VcExecutor vcExecutor = BeanFactory.getBean(VcExecutor.class);
        String result = vcExecutor.exec(object.toString());
        if(result != null){
            // 处理结果
            try {
                Log.e("", "result:" + result);
                jResult = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jResult;
    }
    

    @Override
    protected void onDestroy() {
        // The adapter exists only after data has been processed, so its volley wrapper is released
        // only in that case.
        if(listExAdapter != null){
            if(listExAdapter != null && listExAdapter.getVolleyWrap() != null)
            listExAdapter.getVolleyWrap().release();
        }
        super.onDestroy();
    }
    /**
     * Only the fetch branch of initData posts here, and that branch is also the only place waitDlg
     * is created.
     */
    private final Handler refreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg != null) {
                switch (msg.what) {
                case GET_CLS_END:
                    if ((msg.obj != null) && (msg.obj instanceof JSONObject)) {
                        JSONObject jsResp = (JSONObject) msg.obj;
                        // Only scode "0000" replies are shown; optString gives an empty string for
                        // a missing code, so such replies are ignored.
                        if (jsResp.optString("scode").equalsIgnoreCase("0000")) {
                            JSONObject jsClsInfo = jsResp.optJSONObject("cls_info");
                            clsInfo = jsClsInfo.toString();
                            processRespCarCls(jsClsInfo);
                            
                        }
                    }
                    
                    break;

                default:
                    break;
                }
                // Closed for every message, including null or failed replies, so the waiting
                // dialog never stays open after the request ends.
                waitDlg.closeWaitDialog();
            }
            return false;
        }
    });
    /**
     * 处理网络数据/筛选
     * @param json
     */
    private void processRespCarCls(JSONObject json){
        // Expected shape: index keys mapping to objects of series name to image URL, e.g.
        // {"A":{"A4":"u1","A6":"u2"},"B":{"Bora":"u3"}} yields three items; a value that is not an
        // object throws and is skipped.
        if(json != null){
            listData = new ArrayList<BrandModel>();
            Iterator<String> keyIter = json.keys();
            while (keyIter.hasNext()) {
                String key = (String) keyIter.next();
                String value = json.optString(key);
                try {
                    JSONObject jsonItem = new JSONObject(value);
                    Iterator<String> keyIterItems = jsonItem.keys();
                    while (keyIterItems.hasNext()) {
                        String itemkey = (String) keyIterItems.next();
                        String itemvalue = jsonItem.optString(itemkey);
                        BrandModel item = new BrandModel();
                        item.name = itemkey;
                        item.index = key;
                        item.imgUrl = itemvalue;
                        listData.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sorts by String.compareTo, which is case-sensitive; pairs with a null model or name
            // count as equal.
            Collections.sort(listData, new Comparator<BrandModel>() {

                @Override
                public int compare(BrandModel lhs, BrandModel rhs) {
                    if(lhs != null && rhs != null && lhs.name != null &&rhs.name != null){
                        return lhs.name.compareTo(rhs.name);
                    }
                    return 0;
                }
            });
            // Keys are collected in order of first appearance in the name-sorted list, not in key
            // order: "Q5" under key "A" and "A4" under key "B" sort as A4, Q5, giving indexList
            // [B, A].
            indexList = new ArrayList<String>();
            for (int i = 0; i < listData.size(); i++) {
                String index = listData.get(i).index;
                if (indexList.contains(index) == false) {
                    indexList.add(index);
                }
            }
            // Each group keeps the name-sorted order, because items are scanned in listData order.
            dataMap = new HashMap<String, List<BrandModel>>();
            for (int i = 0; i < indexList.size(); i++) {
                List<BrandModel> itemArray = new ArrayList<BrandModel>();
                for (int j = 0; j < listData.size(); j++) {
                    BrandModel item = listData.get(j);
                    if (item.index.equals(indexList.get(i))) {
                        itemArray.add(item);
                    }
                }
                dataMap.put(indexList.get(i), itemArray);
            }
            listExAdapter = new BtCarBaseExpandableListAdapter(mContext,
                    listData, strIndexArray, indexList, dataMap);
            lvBtCarCls.setAdapter(listExAdapter);
            lvBtCarCls.setGroupIndicator(null);
            lvBtCarCls.setOnChildClickListener(this);
            // Every group is expanded, so all series are visible without tapping the headers.
            for (int i = 0; i < indexList.size(); i++) {
                lvBtCarCls.expandGroup(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tvAdd:
            // A non-empty source other than the car detail value does nothing here; an empty
            // source closes the chain of activities.
            if (!TextUtils.isEmpty(fromClazz)) {
                if (fromClazz.equals(LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL)) {

                    Intent resultIntent = new Intent(
                            BTCarClsActivity.this,
                            LoveCarDetaliActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing detail screen forward and
                    // removes the screens above it, delivering the action and the selection JSON
                    // to it.
                    resultIntent
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    resultIntent
                            .setAction(LoveCarDetaliActivity.INTENT_ACTION_CAR_MODEL);
                    resultIntent.putExtra(
                            LoveCarDetaliActivity.RESULT_CAR_MODEL,
                            GsonTool.toJson(selectVehiclesInfos));
                    startActivity(resultIntent);
                }
            }else{
                ConfigVehicleInfoView.closeActivities(BTCarClsActivity.this);
            }
            break;

        default:
            break;
        }
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // Positions are mapped through indexList and dataMap in the same way the adapter was
        // built.
        BrandModel item = dataMap.get(indexList.get(groupPosition))
                .get(childPosition);
        try {
            JSONObject jsObject = new JSONObject();
            jsObject.put("type", "VehicleInfosCls");
            jsObject.put("cls", item.name);
            jsObject.put(CLS_INFO, clsInfo);
            // Includes the full clsInfo so the right bar can rebuild this list later without a
            // request.
            RightBarViewController.Instance.setParams(jsObject);
        } catch (Exception e) {
            e.printStackTrace();
            com.zendeza.ccbad.api.Log.e("error", e.toString());
        }
        Intent intent = new Intent(this, BTCarModelActivity.class);
        intent.putExtra("resource", "rightbar");
        intent.putExtra("type", "emission");
        intent.putExtra("brand", brand);
        intent.putExtra("cls", item.name);
        // Selection info is forwarded only when a source screen was given, with Cls set to the
        // tapped series before serialising.
        if (!TextUtils.isEmpty(fromClazz)) {
            intent.putExtra(BTCarBrandActivity.KEY_FROM_CLS,
                    fromClazz);
            selectVehiclesInfos.Cls = item.name;
            intent.putExtra(BTCarBrandActivity.KEY_SELECT_INFO, GsonTool.toJson(selectVehiclesInfos));
        }
        startActivity(intent);
        // Returning false reports the click as not consumed after the next screen has been
        // started.
        return false;
    }
}
