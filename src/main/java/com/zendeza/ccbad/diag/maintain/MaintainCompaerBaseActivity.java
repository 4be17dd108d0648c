/*
 * Shared logic for screens that compare a vehicle's values around one maintenance point. onCreate
 * binds the views, lets a subclass retitle them in initDifferentView, reads plate number and
 * mileage from the launching intent, and then requests the first page with TYPE_NONE. Back, right,
 * previous and next clicks go through onClick to overridable hooks; previous and next set mCurType
 * and call requestData, which subclasses implement to fill mSourceList and the TrendTableView.
 * When the trend view asks for more data, onNeedRefreshData builds a 30-day window ending at the
 * first item's date and hands it to requestHistoryDate.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.modle.CompareItemInfo;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.view.TableLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The hooks initDifferentView, clickBtnRight, requestData and requestHistoryDate do nothing here,
 * so a subclass that does not override one gets no action on that event.
 */
public class MaintainCompaerBaseActivity extends BaseActivity implements View.OnClickListener,
        TableLineView.onStatusChangeLisener {
    public Context mContext;
    public LinearLayout mBtnBack;// 返回
    public TextView mTextTitle;// 标题
    public TextView mTextRight;// 右上角功能描述
    public LinearLayout mBtnRight;// 右上角功能
    public TextView mTextPlateNumber;// 车牌号
    public TextView mTextCurMileage;// 当前里程
    public LinearLayout mLayoutNoData;// 没有数据
    public TextView mNoDataTipText;// 提示语
    public LinearLayout mLayoutHasData;// 有数据
    public TextView mTextMaintainMileage;// 保养里程
    public TextView mTextMaintainTime;// 保养时间
    public ImageView mBtnLast;// 上一次
    public ImageView mBtnNext;// 下一次
    public TextView mTextAverageTrend;
    public TrendTableView mTrendTableView;
    public LinearLayout mLayoutUnitFeul;
    public LinearLayout mLayoutUnitPerformance;
    
    /**
     * Starts as TYPE_NONE so a response can tell the initial load from a previous/next click;
     * clickBtnLast and clickBtnNext overwrite it, and nothing in this class sets it back to
     * TYPE_NONE.
     */
    public String mCurType = TYPE_NONE;// 当前点击按钮
    /**
     * Empty until a response supplies a maintenance time; it is sent with every request so that
     * previous/next are taken relative to the maintenance currently shown.
     */
    public String mRequestMaintainDate = ""; // 请求的日期
    /**
     * Items in display order; index 0 supplies the end date for history requests, and subclasses
     * insert fetched history in front of it.
     */
    public ArrayList<CompareItemInfo> mSourceList = new ArrayList<CompareItemInfo>();// 数据源
    
    public String mPlateNoString;
    public String mCurMileageString;
    
    public static final String TYPE_NONE = "-1";
    public static final String TYPE_LAST = "0";
    public static final String TYPE_NEXT = "1";
    /**
     * Number of days subtracted from the first item's date to get the start of a history request.
     */
    public static final int GET_HISTORY_DATE_SIZE = 30;// 获取历史数据时间区间
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintain_compare_view);
        
        mContext = this;
        
        // Order matters: initDifferentView writes text into views that initView binds, and
        // requestData needs mContext and the views in place.
        initView();
        
        initDifferentView();
        
        initData();
        
        // This first request carries TYPE_NONE with mRequestMaintainDate still empty.
        requestData(TYPE_NONE);
    }
    
    public void initView() {
        mBtnBack = (LinearLayout)findViewById(R.id.layout_back);
        mBtnBack.setOnClickListener(this);
        mTextTitle = (TextView)findViewById(R.id.title);
        mTextRight = (TextView)findViewById(R.id.right_text);
        mBtnRight = (LinearLayout)findViewById(R.id.layout_right);
        mBtnRight.setOnClickListener(this);
        mTextPlateNumber = (TextView)findViewById(R.id.text_plate_number);
        mTextCurMileage = (TextView)findViewById(R.id.text_cur_mileage);
        mLayoutNoData = (LinearLayout)findViewById(R.id.layout_no_data);
        mNoDataTipText = (TextView)findViewById(R.id.no_data_tip);
        mLayoutHasData = (LinearLayout)findViewById(R.id.layout_has_data);
        mTextMaintainMileage = (TextView)findViewById(R.id.text_main_mileage);
        mTextMaintainTime = (TextView)findViewById(R.id.text_main_time);
        mBtnLast = (ImageView)findViewById(R.id.btn_last);
        mBtnNext = (ImageView)findViewById(R.id.btn_next);
        mBtnLast.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        
        mTextAverageTrend = (TextView)findViewById(R.id.text_average_trend);
        
        mTrendTableView = (TrendTableView)findViewById(R.id.trend_table_line_view);
        mTrendTableView.setOnStatusChangeLisener(this);
        
        mLayoutUnitFeul = (LinearLayout)findViewById(R.id.layout_unit_feul);
        mLayoutUnitPerformance = (LinearLayout)findViewById(R.id.layout_unit_performance);
    }
    
    public void initData() {
        // Either extra may be missing; the matching TextView then keeps the text from the layout.
        mPlateNoString = getIntent().getStringExtra("plate_no");
        mCurMileageString = getIntent().getStringExtra("cur_mileage");
        
        if (!TextUtils.isEmpty(mPlateNoString)) {
            mTextPlateNumber.setText(mPlateNoString);
        }
        
        if (!TextUtils.isEmpty(mCurMileageString)) {
            mTextCurMileage.setText(mCurMileageString);
        }
    }
    
    /**
     * 界面不同处理
     */
    public void initDifferentView() {
    }
    
    /**
     * 点击右边按钮
     */
    public void clickBtnRight() {
    }
    
    /**
     * 点击上一变
     */
    public void clickBtnLast() {
        // mCurType stays TYPE_LAST after the response, so a later empty response shows a toast
        // rather than the no-data page.
        mCurType = TYPE_LAST;
        requestData(mCurType);
    }
    
    /**
     * 点击下一变
     */
    public void clickBtnNext() {
        mCurType = TYPE_NEXT;
        requestData(mCurType);
    }
    
    /**
     * 请求数据
     * @param type 上一期 0 下一期 1
     */
    public void requestData(String type) {
    }
    
    /** -------------将数据展示在界面上---------- **/
    
    /**
     * 显示有数据页面
     */
    public void showHasDataLayout() {
        mLayoutNoData.setVisibility(View.GONE);
        mLayoutHasData.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示没有数据页面
     */
    public void showNoDataLayout() {
        mLayoutNoData.setVisibility(View.VISIBLE);
        mLayoutHasData.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        // Matched by identity against the bound views; clicks from any other view are ignored.
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            clickBtnRight();
        } else if (v == mBtnLast) {
            clickBtnLast();
        } else if (v == mBtnNext) {
            clickBtnNext();
        }
    }
    
    @Override
    public void onLeftTopButtonClick(View v, String scrollDate) {
    }
    
    @Override
    public void onNeedRefreshData() {
        // An empty list does not return here; it falls through to the toast branch below.
        if (mSourceList == null || mSourceList.size() < 0) {
            return;
        }
        
        if (mSourceList != null && mSourceList.size() > 0) {
            // The window ends at the first item's date; history is always inserted at the front,
            // so each refresh reaches further back.
            String endTime = mSourceList.get(0).mDate;
            
            Date endDate = CommonUtil.YYMMDD2Date(endTime);
            Calendar startCaledar = Calendar.getInstance();
            startCaledar.setTime(endDate);
            // Calendar rolls month and year as needed, so subtracting 30 days from the 10th of a
            // month lands in an earlier month.
            startCaledar.add(Calendar.DAY_OF_MONTH, -GET_HISTORY_DATE_SIZE);
            String startTime = CommonUtil.date2YYYYMMdd(startCaledar.getTime());
            // endTime is passed exactly as stored in the item, while startTime is rebuilt from the
            // Calendar by date2YYYYMMdd.
            requestHistoryDate(startTime, endTime);
        } else {
            // Reached when mSourceList is empty, since no end date can be taken from it.
            Toast.makeText(mContext, "\u6ca1\u6709\u6570\u636e\uff01", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void requestHistoryDate(String starTime, String endTime) {
    }
    
}
