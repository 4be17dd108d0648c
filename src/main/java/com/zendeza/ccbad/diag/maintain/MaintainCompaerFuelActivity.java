/*
 * Fuel version of the maintenance comparison screen. It sets fuel-specific texts, fetches the
 * comparison for the current maintenance point through GetDataUtil with request code "VC1014", and
 * turns each HistoryItem's date and fc_100km into a CompareItemInfo for the trend table. When the
 * table asks for older data, requestHistoryDate fetches a date range with "VC1002", and
 * setHistoryDate puts the results in front of the existing items. The right button opens the
 * performance screen with the same plate and mileage extras and closes this one.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.adapter.CompareAdapter;
import com.zendeza.ccbad.diag.modle.CompareItemInfo;
import com.zendeza.ccbad.diag.modle.FeulCompareResp;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;

import java.util.ArrayList;
import java.util.List;

public class MaintainCompaerFuelActivity extends MaintainCompaerBaseActivity {
    
    @Override
    public void initDifferentView() {
        mTextTitle.setText(R.string.maintain_main_title_fuel);
        mTextRight.setText(R.string.maintain_main_btn_performance);
        mNoDataTipText.setText(R.string.maintain_main_each_click_fuel);
        mTextAverageTrend.setText(R.string.maintain_average_trend_fuel);
    }
    
    @Override
    public void requestData(String type) {
        // Both callbacks end the loading state; the catch below only writes a log entry.
        showLoading();
        
        String code = "VC1014";
        try {
            // mRequestMaintainDate together with type picks the maintenance record the server
            // returns; on the first load they are empty and TYPE_NONE.
            GetDataUtil.getInstance(mContext).getFeulCompareData(code, mRequestMaintainDate, type,
                    new GetDataRespListener<FeulCompareResp>() {
                        
                        @Override
                        public void onResponseWithErrowListener(FeulCompareResp result,
                                String url, int errowCode) {
                            showErrow(errowCode);
                            hideLoading();
                        }
                        
                        @Override
                        public void onResponseListener(FeulCompareResp result, String url) {
                            hideLoading();
                            setRequestData(result);
                        }
                    });
        } catch (Exception e) {
            Log.e("error", "\u83b7\u53d6VC\u63a5\u53e3\u6570\u636e\u51fa\u9519\uff1a" + e.getMessage());
        }
    }
    
    /**
     * 填充数据源
     * @param result
     */
    public void setRequestData(FeulCompareResp result) {
        String maintainTimeString = result.lm_time;
        // Treated as empty only when lm_time is missing and fc_info is also null or empty; either
        // one alone still leads to the data layout.
        if (TextUtils.isEmpty(maintainTimeString)
                && (result.fc_info == null || result.fc_info != null
                        && result.fc_info.size() == 0)) {
            // Only the very first load switches to the no-data page; after a previous/next click
            // the current data stays visible and a toast is shown.
            if (mCurType.equals(TYPE_NONE)) {
                // 首次加载，显示没有数据页面
                showNoDataLayout();
            } else {
                // 当前点击上一期或者下一期按钮，Toast 提示没有数据
                Toast.makeText(mContext, "\u6ca1\u6709\u6570\u636e\uff01", Toast.LENGTH_SHORT).show();
            }
        } else {
            showHasDataLayout();
            
            String maintainMileageString = result.lm_ma;
            if (!TextUtils.isEmpty(maintainMileageString)) {
                // An empty lm_ma leaves whatever mileage text was shown before; otherwise the
                // value goes through formatFloat and gets a unit suffix.
                mTextMaintainMileage.setText(CommonUtil.formatFloat(maintainMileageString) + "\u516c\u91cc");
            }
            if (!TextUtils.isEmpty(maintainTimeString)) {
                String dateString = CommonUtil.date2show2(maintainTimeString);
                mTextMaintainTime.setText(dateString);
                // Stored so the next previous/next request is relative to this maintenance time;
                // an empty lm_time keeps the older value.
                mRequestMaintainDate = maintainTimeString;
            }
            
            // The series is replaced, so history prepended for the previous maintenance point is
            // dropped.
            mSourceList.clear();
            ArrayList<CompareItemInfo> addList = getAddList(result.fc_info);
            mSourceList.addAll(addList);
            
            // Fires when lm_time was present but fc_info was null or empty, so the header updates
            // while the table is empty.
            if (addList == null || (addList != null && addList.size() == 0)) {
                Toast.makeText(mContext, "\u6ca1\u6709\u6570\u636e\uff01", Toast.LENGTH_SHORT).show();
            }
            
            CompareAdapter adapter = new CompareAdapter(mContext, mSourceList, mRequestMaintainDate);
            // A fresh load passes true and 0, whereas setHistoryDate passes false and the number
            // of prepended items.
            mTrendTableView.setListViewAdapter(adapter, true, 0);
        }
    }
    
    /**
     * Maps each HistoryItem to one CompareItemInfo in the same order, copying date and fc_100km;
     * null or empty input yields an empty list rather than null.
     */
    public ArrayList<CompareItemInfo> getAddList(List<HistoryItem> resultInfoList) {
        ArrayList<CompareItemInfo> addList = new ArrayList<CompareItemInfo>();
        if (resultInfoList != null && resultInfoList.size() > 0) {
            for (HistoryItem resultInfo : resultInfoList) {
                CompareItemInfo addInfo = new CompareItemInfo();
                addInfo.mDate = resultInfo.date;
                addInfo.mValue = resultInfo.fc_100km;
                addList.add(addInfo);
            }
        }
        return addList;
    }
    
    /**
     * 获取历史数据
     * @param startTime
     * @param endTime
     */
    @Override
    public void requestHistoryDate(String startTime, String endTime) {
        showLoading();
        try {
            // Uses a different request code from requestData; startTime and endTime come from
            // onNeedRefreshData.
            GetDataUtil.getInstance(mContext).getHistoryHaoyouData("VC1002",
                    startTime, endTime, new GetDataRespListener<GetHistoryHaoyouResp>() {
                        
                        @Override
                        public void onResponseListener(GetHistoryHaoyouResp result, String url) {
                            setHistoryDate(result);
                            hideLoading();
                        }
                        
                        @Override
                        public void onResponseWithErrowListener(GetHistoryHaoyouResp result,
                                String url, int errowCode) {
                            showErrow(errowCode);
                            hideLoading();
                        }
                    });
        } catch (Exception e) {
            Log.e("error", "\u83b7\u53d6VC\u63a5\u53e3\u6570\u636e\u51fa\u9519\uff1a" + e.getMessage());
        }
    }
    
    /**
     * 设置历史数据
     * @param result
     */
    public void setHistoryDate(GetHistoryHaoyouResp result) {
        ArrayList<CompareItemInfo> addList = getAddList(result.fc_info);
        // Inserted at index 0 so the fetched items sit before the current ones and the new first
        // item sets the end of the next window. Example: 5 items plus 3 fetched gives 8, with the
        // fetched ones at indices 0 to 2.
        mSourceList.addAll(0, addList);
        CompareAdapter adapter = new CompareAdapter(mContext, mSourceList, mRequestMaintainDate);
        mTrendTableView.setListViewAdapter(adapter, false, addList.size());
    }
    
    @Override
    public void clickBtnRight() {
        // The extras use the keys initData reads, and finish() removes this screen, so switching
        // back and forth does not pile up activities.
        Intent intent = new Intent(this, MaintainCompaerPerformanceActivity.class);
        intent.putExtra("plate_no", mPlateNoString);
        intent.putExtra("cur_mileage", mCurMileageString);
        startActivity(intent);
        finish();
    }
    
}
