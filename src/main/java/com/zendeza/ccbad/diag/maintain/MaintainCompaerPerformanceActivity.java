/*
 * Performance version of the maintenance comparison screen, built on the same base flow as the
 * fuel screen. It shows the performance unit layout in place of the fuel one, requests the
 * comparison for the current maintenance point with code "VC1015", and turns each
 * HistoryXingnengItem's date and accel_lot into a CompareItemInfo for the trend table. Older data
 * comes from requestHistoryDate with code "VC1005" and is placed in front of the existing items.
 * The right button opens the fuel screen with the same extras and closes this one.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.adapter.CompareAdapter;
import com.zendeza.ccbad.diag.modle.CompareItemInfo;
import com.zendeza.ccbad.diag.modle.GetHistoryXingnengResp;
import com.zendeza.ccbad.diag.modle.HistoryXingnengItem;
import com.zendeza.ccbad.diag.modle.PerformanceCompareResp;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;

import java.util.ArrayList;
import java.util.List;

public class MaintainCompaerPerformanceActivity extends MaintainCompaerBaseActivity {
    
    @Override
    public void initDifferentView() {
        mTextTitle.setText(R.string.maintain_main_titile_performance);
        mTextRight.setText(R.string.maintain_main_btn_fuel);
        mNoDataTipText.setText(R.string.maintain_main_each_click_performance);
        mTextAverageTrend.setText(R.string.maintain_average_trend_performance);
        
        // The base layout shows the fuel unit row by default; this screen swaps it for the
        // performance unit row.
        mLayoutUnitFeul.setVisibility(View.GONE);
        mLayoutUnitPerformance.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void requestData(String type) {
        // Both callbacks end the loading state, and the catch below only writes a log entry.
        showLoading();
        
        String code = "VC1015";
        try {
            // The last maintenance date and the type tell the server which record to return
            // relative to the one shown; the first call sends an empty date and TYPE_NONE.
            GetDataUtil.getInstance(mContext).getPerformanceCompareData(code, mRequestMaintainDate,
                    type, new GetDataRespListener<PerformanceCompareResp>() {
                        
                        @Override
                        public void onResponseWithErrowListener(PerformanceCompareResp result,
                                String url, int errowCode) {
                            showErrow(errowCode);
                            hideLoading();
                        }
                        
                        @Override
                        public void onResponseListener(PerformanceCompareResp result, String url) {
                            // Here the data is applied before the loading indicator is hidden, the
                            // reverse of the fuel screen's success callback.
                            setRequestData(result);
                            hideLoading();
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
    public void setRequestData(PerformanceCompareResp result) {
        String maintainTimeString = result.lm_time;
        // The empty path needs both a blank lm_time and an accel_info that is null or has no
        // entries; a time with no items still shows the data layout.
        if (TextUtils.isEmpty(maintainTimeString)
                && (result.accel_info == null || result.accel_info != null
                        && result.accel_info.size() == 0)) {
            // Only the initial load shows the no-data page; after previous/next the screen keeps
            // its old content and shows a toast instead.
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
                // Left unchanged when lm_ma is empty, so a response without mileage keeps the
                // previous value on screen.
                mTextMaintainMileage.setText(CommonUtil.formatFloat(maintainMileageString) + "\u516c\u91cc");
            }
            if (!TextUtils.isEmpty(maintainTimeString)) {
                String dateString = CommonUtil.date2show2(maintainTimeString);
                mTextMaintainTime.setText(dateString);
                // Remembered as the reference for the next previous/next request; a blank lm_time
                // keeps the prior reference.
                mRequestMaintainDate = maintainTimeString;
            }
            
            // Clearing discards any history that onNeedRefreshData added for the earlier
            // maintenance point.
            mSourceList.clear();
            ArrayList<CompareItemInfo> addList = getAddList(result.accel_info);
            mSourceList.addAll(addList);
            
            // Shown when the header has a time but accel_info brought no items, leaving the table
            // empty.
            if (addList == null || (addList != null && addList.size() == 0)) {
                Toast.makeText(mContext, "\u6ca1\u6709\u6570\u636e\uff01", Toast.LENGTH_SHORT).show();
            }
            
            CompareAdapter adapter = new CompareAdapter(mContext, mSourceList, mRequestMaintainDate);
            // true with offset 0 for a full reload; the history path passes false with the count
            // it prepended.
            mTrendTableView.setListViewAdapter(adapter, true, 0);
        }
    }
    
    /**
     * Keeps the input order, one CompareItemInfo per HistoryXingnengItem with its date and
     * accel_lot; a null or empty list returns an empty list.
     */
    public ArrayList<CompareItemInfo> getAddList(List<HistoryXingnengItem> resultInfoList) {
        ArrayList<CompareItemInfo> addList = new ArrayList<CompareItemInfo>();
        if (resultInfoList != null && resultInfoList.size() > 0) {
            for (HistoryXingnengItem resultInfo : resultInfoList) {
                CompareItemInfo addInfo = new CompareItemInfo();
                addInfo.mDate = resultInfo.date;
                addInfo.mValue = resultInfo.accel_lot;
                addList.add(addInfo);
            }
        }
        return addList;
    }
    
    @Override
    public void requestHistoryDate(String starTime, String endTime) {
        showLoading();
        try {
            // The start and end strings are the window built by onNeedRefreshData from the first
            // item's date.
            GetDataUtil.getInstance(mContext).getHistoryXingnengData(
                    "VC1005", starTime, endTime,
                    new GetDataRespListener<GetHistoryXingnengResp>() {
                        
                        @Override
                        public void onResponseWithErrowListener(GetHistoryXingnengResp result,
                                String url, int errowCode) {
                            showErrow(errowCode);
                            hideLoading();
                        }
                        
                        @Override
                        public void onResponseListener(GetHistoryXingnengResp result, String url) {
                            setHistoryDate(result);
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
    public void setHistoryDate(GetHistoryXingnengResp result) {
        ArrayList<CompareItemInfo> addList = getAddList(result.accel_info);
        // Placed at the front so the oldest fetched item becomes index 0 and ends the next history
        // window; an empty response adds nothing and passes 0.
        mSourceList.addAll(0, addList);
        CompareAdapter adapter = new CompareAdapter(mContext, mSourceList, mRequestMaintainDate);
        mTrendTableView.setListViewAdapter(adapter, false, addList.size());
    }
    
    @Override
    public void clickBtnRight() {
        // Passes plate number and mileage under the keys the fuel screen's initData reads, then
        // finish() closes this screen so the two screens replace each other.
        Intent intent = new Intent(this, MaintainCompaerFuelActivity.class);
        intent.putExtra("plate_no", mPlateNoString);
        intent.putExtra("cur_mileage", mCurMileageString);
        startActivity(intent);
        finish();
    }
    
}
