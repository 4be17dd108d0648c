/*
 * Draws a horizontally scrollable bar chart of history values, one bar per day, week or month, fed
 * either by a fuel-consumption response (fc_100km, y maximum from max_y_axis) or by a performance
 * response (accel_lot, y maximum fixed at 30). Callers set the static density and fullScreenWidth,
 * build the view with the one-argument constructor, call setBusinessType, then a data setter, and
 * may later call setItemType. onMeasure sizes the view and places the last seven items on screen;
 * onDraw paints the zero line, labels and grid, then the bars around currentPosition. Drags shift
 * mDrawOffset and report the visible range to a listener; taps hit-test the boxes recorded in
 * locationList and open a detail activity.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.FuelDetailActivity;
import com.zendeza.ccbad.diag.XingnengDetailActivity;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.diag.modle.GetHistoryXingnengResp;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.modle.HistoryMonthItem;
import com.zendeza.ccbad.diag.modle.HistoryWeekItem;
import com.zendeza.ccbad.diag.modle.HistoryXingNengMonthItem;
import com.zendeza.ccbad.diag.modle.HistoryXingNengWeekItem;
import com.zendeza.ccbad.diag.modle.HistoryXingnengItem;
import com.zendeza.ccbad.diag.util.DateUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as its own touch listener, and that listener forwards events to a
 * GestureDetector built on this object; single taps arrive through onSingleTapUp, while drags are
 * handled in onTouchEvent.
 */
public class TrendBarChartView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener{
    /**
     * Pixel scale used in every size computation; it is static and is read by the instance
     * initializer of mMargin, so it must be set before a view is constructed.
     */
    public static float density;
    /**
     * Screen width in pixels, set from outside; one seventh of it, minus density, is the default
     * slot width per item, and the view width is this value minus mMargin.
     */
    public static int fullScreenWidth = 0;
    public static int fullScreenHeight = 0;
    /**
     * Plot height in units scaled by density / 1.5; at 250 with density 3 the plot is 500 px tall.
     * Because it is static, setDefault changes it for every instance.
     */
    private static int mDefault = 250;
    private static float mBottomBgHight; //底部背景高度
    /**
     * Upper y value for performance data; setPerformanceData uses it in place of a value from the
     * response.
     */
    private static final float PERFORMANCE_MAX_Y = 30f;
    public static final int TREND_ITEM_TYPE_DAY = 0;
    public static final int TREND_ITEM_TYPE_WEEK = 1;
    public static final int TREND_ITEM_TYPE_MONTH = 2;
    public static final int TREND_BUSINESS_FUEL = 8; //好油条业务
    public static final int TREND_BUSINESS_PERFORM = 9; //性能业务
    public static final int TYPE_COMMON = 0; //数据落在合理范围内 颜色 正常
    public static final int TYPE＿CURRENT = 1; //当前时间 颜色 最暗
    public static final int TYPE_EXCEPTION = 2; //数据超出合理范围 颜色 深红
    /**
     * Row index into mCycColors, mOvalColors and mTextColor; paintData sets it for each item
     * before drawTopText and drawOval read it.
     */
    private int itemColorType = TYPE_COMMON; //标记当前的类型 颜色
    /**
     * Together with businessType this picks one of six lists (three periods times two responses)
     * that every loop below reads.
     */
    private int trendItemType = TREND_ITEM_TYPE_DAY;
    private int businessType = TREND_BUSINESS_FUEL;
    private Context mContext;
    private final int mFieldRows = 1;
    private int mHeight;
    private int mWidth;
    /**
     * Latest finger x during a drag; distance is its difference from downX.
     */
    private int moveX; //不断更新的当前屏幕的位置
    private int distance; //移动的差值
    /**
     * Space taken off fullScreenWidth to get the view width; at density 3 it is 40 px. It is
     * evaluated once per instance from the static density.
     */
    private final float mMargin = (float) (20 * density / 1.5); //距离左右两边的边距
    /**
     * Only its size is read: each data setter appends one entry, and paintData offsets each bar
     * into its slot by mSingleWidth / (size + 2), so after the first load the offset is a third of
     * a slot.
     */
    private final ArrayList<Integer> yFields = new ArrayList<>(); //Y轴
    /**
     * 每条柱状线的颜色
     */
    private final int[][] mCycColors = new int[][]{{-10121557, -6304807}, {-163825, -16342}, {-1083272, -1595224}};

    /**
     * Oval gradient pairs and value-label colours, one row or entry per colour type in the order
     * common, current, exception, matching the rows of mCycColors.
     */
    private final int[][] mOvalColors = new int[][]{{-6436649, -9003850}, {-13742, -161261}, {-1196611, -1607817}};
    private final int[] mTextColor = new int[]{-11305573, -496384, -2937812};

    private final int mBottomBGColor = -2828840;
    private final int mBottomTextColor = -9338727;

    /**
     * 底部文字大小;
     */
    private float mTextHeightOffset;
    /**
     * Height of a 15 px text line (font bottom minus ascent), taken in initData; the view height
     * reserves two of these below the plot, and paintData clips with it.
     */
    private float mTextHeight;
    private final ArrayList<Float> mFieldWidths = new ArrayList<>();

    /**
     * 整个图表的宽度
     */

    private int mCalculateWidth;

    private final ArrayList<Integer> mFieldPaintIndexs = new ArrayList<>();
    /**
     * Offset in effect when the last drag ended; each move adds the finger's travel to it, so a
     * new drag continues from where the previous one stopped.
     */
    private int mSaveOffset;
    /**
     * Horizontal shift added to every bar and label x, kept at or below 0 during drags;
     * calculateLayout starts it at the value that puts the last item at the right edge.
     */
    private int mDrawOffset = 0;

    /**
     * Top and bottom of the y range; ymin stays -0.5 from initData, so zero sits slightly above
     * the bottom of the plot, and bars are only drawn while ymax is above 0.
     */
    private Float ymax;
    private Float ymin;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOval = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint topTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mLeftPanding;//padding left
    private int mRightPanding;//padding right

    /**
     * Cleared and refilled on every paintData call, one entry per drawn index, so taps are tested
     * against the most recent frame.
     */
    private final List<float[]> locationList = new ArrayList<>();  // 柱状图集合 多个float  里是4个数：左,右,下,上
    private int downX;

    private final GestureDetector detector = new GestureDetector(this);
    private  Bitmap bitmapExceptionIcon; //显示性能异常图表

    private GetHistoryHaoyouResp dataHistoryHaoyouResp;
    private GetHistoryXingnengResp dataHistoryXingnengResp;

    /**
     * Number of items in the active list, not a pixel width; zero makes onMeasure report a 0 x 0
     * view.
     */
    private int trendWidth = 0;
    /**
     * Pixel width of the first formatted date label; it is measured only while still zero, so
     * later loads keep the first value.
     */
    private float mCalculateSingleWidth;
    /**
     * Pixel width of one item slot: fullScreenWidth / 7 (integer division) minus density, widened
     * to mCalculateSingleWidth if the label is wider. With 1080 px and density 3 this is 154 - 3 =
     * 151.
     */
    private int mSingleWidth;

    private onTrendBarChartListener listener;
    /**
     * topText 的变化
     */
    private final SimpleDateFormat topDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    private final SimpleDateFormat bottomDateformat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private String strCurrentDateDay;
    private String strCurrentDateWeek;
    private String strCurrentDateMonth;
    /**
     * Index of the first of the seven items in view; drawing covers only indexes within currentPad
     * of it, so at most 21 items are processed per frame.
     */
    private int currentPosition;
    private final int currentPad = 10;

    /**
     * Only this constructor stores mContext, installs the touch listener and prepares the paints
     * and the current-period labels; readBitMap and onItemClick use mContext.
     */
    public TrendBarChartView(Context context) {
        super(context);
        mContext = context;
        setOnTouchListener(this);
        initData();
        initCurrentDate();
    }

    /**
     * Calls only the superclass constructor, as does the three-argument form below, so none of the
     * setup done by the one-argument constructor happens here.
     */
    public TrendBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendBarChartView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }
    //好油条 传入数据
    public void setFuelConsumptionData(GetHistoryHaoyouResp dataHistoryHaoyouResp) {
        // Stores the fuel response and derives the slot width, item count, total content width and
        // y maximum, then reports the latest seven-item range and sets currentPosition to its
        // start. Any exception, such as a null list or a bad max_y_axis string, is printed and
        // ends the method, leaving the fields set so far. Example: 30 day items at a 151 px slot
        // give mCalculateWidth 4530 and currentPosition 23.
        try {
            this.dataHistoryHaoyouResp = dataHistoryHaoyouResp;

            mFieldWidths.clear();

            yFields.add(1);

            // The label is measured from fc_info whatever the period, and the loop breaks at the
            // first label wider than the stored width, which starting from zero is the first item,
            // so only one date is measured.
            if (mCalculateSingleWidth == 0) {
                for (HistoryItem item : dataHistoryHaoyouResp.fc_info) {
                    Date date = DateUtil.parseDate(item.getDate());
                    String strDate = bottomDateformat.format(date);
                    if (mCalculateSingleWidth < mPaint.measureText(strDate)) {
                        mCalculateSingleWidth = mPaint.measureText(strDate);
                        break;
                    }
                }
            }

            mSingleWidth = (int) (fullScreenWidth / 7 - density);
            Log.i("", "mSingleWidth:" + mSingleWidth + ",mCalculateSingleWidth:" + mCalculateSingleWidth);
            if (mCalculateSingleWidth > mSingleWidth) {
                mSingleWidth = (int) mCalculateSingleWidth;
            }

            // trendWidth counts items of the current period only; a null week or month list throws
            // here and is caught below.
            if (trendItemType == TREND_ITEM_TYPE_DAY) {
                trendWidth = this.dataHistoryHaoyouResp.getFc_info().size();
            } else if (trendItemType == TREND_ITEM_TYPE_WEEK) {
                trendWidth = dataHistoryHaoyouResp.getWeek_fc_info().size();

            } else if (trendItemType == TREND_ITEM_TYPE_MONTH) {
                trendWidth = dataHistoryHaoyouResp.getMonth_fc_info().size();
            }

            mCalculateWidth = trendWidth * mSingleWidth;
            //设置最大值轴
            String maxString = dataHistoryHaoyouResp.getMax_y_axis();
            // Float.parseFloat throws on a null or non-numeric string, which skips the rest of the
            // method.
            ymax = Float.parseFloat(maxString);
            Log.e("error", "设定最大值为:" + ymax);

            mFieldPaintIndexs.add(1000);
            mFieldWidths.add(0f);
            resetTopTextChange();
            // With fewer than seven items this is negative; the draw loop's range test then still
            // admits index 0 up to currentPosition + 10.
            currentPosition = trendWidth - 7;
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //性能 传入数据
    public void setPerformanceData(GetHistoryXingnengResp dataHistoryXingnengResp) {
        // Same flow as setFuelConsumptionData but over accel_info, with the fixed
        // PERFORMANCE_MAX_Y as y maximum, plus loading the icon that paintData draws for
        // performance items marked as exceptions.
        try {

            this.dataHistoryXingnengResp = dataHistoryXingnengResp;

            mFieldWidths.clear();

            yFields.add(1);

            if (mCalculateSingleWidth == 0) {
                for (HistoryXingnengItem item : dataHistoryXingnengResp.accel_info) {
                    Date date = DateUtil.parseDate(item.getDate());
                    String strDate = bottomDateformat.format(date);
                    if (mCalculateSingleWidth < mPaint.measureText(strDate)) {
                        mCalculateSingleWidth = mPaint.measureText(strDate);
                        break;
                    }
                }
            }
            mSingleWidth = (int) (fullScreenWidth / 7 - density);
            if (mCalculateSingleWidth > mSingleWidth) {
                mSingleWidth = (int) mCalculateSingleWidth;
            }

            if (trendItemType == TREND_ITEM_TYPE_DAY) {
                trendWidth = dataHistoryXingnengResp.getAccel_info().size();
            } else if (trendItemType == TREND_ITEM_TYPE_WEEK) {
                trendWidth = dataHistoryXingnengResp.getWeek_accel_info().size();

            } else if (trendItemType == TREND_ITEM_TYPE_MONTH) {
                trendWidth = dataHistoryXingnengResp.getMonth_accel_info().size();
            }

            mCalculateWidth = trendWidth * mSingleWidth;
            //设置最大值轴
            ymax = PERFORMANCE_MAX_Y;
            Log.e("error", "设定最大值为:" + ymax+",trendWidth:"+trendWidth);

            mFieldPaintIndexs.add(1000);
            mFieldWidths.add(0f);
            resetTopTextChange();
            currentPosition = trendWidth - 7;

            //加载显示性能的异常图片
            bitmapExceptionIcon = readBitMap(mContext, R.drawable.perform_exception_icon);

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 开放接口,从外部把默认值传进去;
     * @param i
     */
    public void setDefault(int i) {
        // Changes the static plot height; nothing here requests a new layout, so the value is used
        // at the next measure and draw.
        mDefault = i;
    }


    /**
     * 当前view展示的类型
     *
     * @param itemType
     *         TREND_ITEM_TYPE_DAY 日 TREND_ITEM_TYPE_WEEK 周 TREND_ITEM_TYPE_MONTH 月
     */
    public void setItemType(int itemType) {
        // Requires a data setter to have run for the current businessType, since the matching
        // response is read here. Recomputes trendWidth for the new period and resets
        // currentPosition and the top text to the latest seven items; mSingleWidth is kept from
        // the data setter.
        this.trendItemType = itemType;
        switch (itemType) {
            case TREND_ITEM_TYPE_DAY:
                if(businessType == TREND_BUSINESS_FUEL){
                    trendWidth = dataHistoryHaoyouResp.getFc_info().size();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    trendWidth = dataHistoryXingnengResp.getAccel_info().size();
                }

                break;
            case TREND_ITEM_TYPE_WEEK:
                if(businessType == TREND_BUSINESS_FUEL){
                    // A null week list leaves the previous trendWidth in place.
                    if (dataHistoryHaoyouResp.getWeek_fc_info() != null) {
                        trendWidth = dataHistoryHaoyouResp.getWeek_fc_info().size();
                    }
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    if (dataHistoryXingnengResp.getWeek_accel_info() != null) {
                        trendWidth = dataHistoryXingnengResp.getWeek_accel_info().size();
                    }
                }
                break;
            case TREND_ITEM_TYPE_MONTH:
                if(businessType == TREND_BUSINESS_FUEL){
                    trendWidth = dataHistoryHaoyouResp.getMonth_fc_info().size();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    trendWidth = dataHistoryXingnengResp.getMonth_accel_info().size();
                }
                break;
        }

        mCalculateWidth = trendWidth * mSingleWidth;
        mFieldPaintIndexs.add(1000);
        mFieldWidths.add(0f);
        resetTopTextChange();

        currentPosition = trendWidth - 7;
        invalidate();
    }

    public int getTrendItemType(){

        return trendItemType;
    }

    /**
     * Needs to be set before a data setter runs, since the setters and resetTopTextChange pick
     * their lists by businessType.
     */
    public void setBusinessType(int type) {
        this.businessType = type;
    }

    /**
     * Reads the fuel response whatever businessType is, returning the last item's date, week start
     * or month start, or an empty string for an unknown period; an empty list makes get(size - 1)
     * throw, and nothing here catches it.
     */
    public String getCurrentLastDate(){
        /**
         * 最新时间日期
         */
        String dateString = "";
        if(trendItemType == TREND_ITEM_TYPE_DAY){
            int size = dataHistoryHaoyouResp.getFc_info().size();
            dateString = dataHistoryHaoyouResp.getFc_info().get(size -1).getDate();
        }else if(trendItemType ==TREND_ITEM_TYPE_WEEK){
            int size = dataHistoryHaoyouResp.getWeek_fc_info().size();
            dateString = dataHistoryHaoyouResp.getWeek_fc_info().get(size -1).getBegin_day_of_week();
        }else if(trendItemType ==TREND_ITEM_TYPE_MONTH){
            int size = dataHistoryHaoyouResp.getMonth_fc_info().size();
            dateString = dataHistoryHaoyouResp.getMonth_fc_info().get(size-1).getBegin_day_of_month();
        }

        return dateString;
    }

    /**
     * The zero line, labels and grid are painted first so the bars drawn after them sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paintLine(canvas);
        paintData(canvas);
    }

    /**
     * Text size 15 here is what the data setters measure labels with on the first load; paintLine
     * later switches mPaint to 10 * density.
     */
    private void initData() {
        mPaint.setTextSize(15);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);

        mTextHeightOffset = mPaint.getFontMetrics().bottom;
        mTextHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().ascent;
        // paintLine uses twice this as stroke width for the bottom band, so the band covers 20 *
        // density below the zero line.
        mBottomBgHight = 10 * density;

        ymax = 14.0f;
        ymin = -0.5f;

        mLeftPanding = (int)(10 * density);
        mRightPanding = 10;
    }

    /**
     * Builds the strings that mark the current period: today as MM-dd, the week as year年week周 and
     * the month as year年month月 without zero padding. paintData compares them with the response's
     * own strings, so an item is highlighted only when the formats match exactly.
     */
    private void initCurrentDate() {
        try {

            Date date = new Date();
            strCurrentDateDay = bottomDateformat.format(date);

            int year = Calendar.getInstance().get(Calendar.YEAR);
            int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            // Calendar.MONTH counts from 0, hence the + 1.
            int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
            // A week number of 1 in December belongs to the following year, so the year is raised
            // by one.
            if(month == 12 && week == 1){
                strCurrentDateWeek = (year+1)+"年"+week+"周";
            }else{
                // DAY_OF_WEEK 1 is Sunday; on that day the label uses the previous week's number.
                if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==1){
                    strCurrentDateWeek = year + "年" + (week - 1) + "周";
                }else {
                    strCurrentDateWeek = year + "年" + week + "周";
                }
            }
            strCurrentDateMonth = year + "年" + month + "月";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 绘制图标内容
     *
     * @param canvas
     */
    private synchronized void paintData(final Canvas canvas) {

        // For each index within currentPad of currentPosition, reads the value and label, chooses
        // a colour type, records a hit box and draws a gradient bar with a value label and top
        // oval, or an icon for performance exceptions. An empty value leaves dataHight at -1,
        // which draws nothing and records an all-zero box.
        canvas.save();
        // Clip bottom is mHeight - mTextHeight + 20 px, keeping bars and value labels off most of
        // the bottom label strip.
        canvas.clipRect(0, 0, mWidth, mHeight - mTextHeight + 20);

        locationList.clear();
        if (ymin < 0 && ymax > 0) {
            // y of the zero line: ymax / (ymax - ymin) of the plot height. With ymax 14, ymin
            // -0.5, mDefault 250 and density 3 this is 14 / 14.5 * 500 = 482.8 px.
            final float ym = (float) (ymax / (ymax - ymin) * mDefault * density / 1.5);
            // Integer division: with a 151 px slot and one yFields entry the bar starts 151 / 3 =
            // 50 px into its slot.
            float dataoffset = mSingleWidth / (yFields.size() + 2);
            for (int j = 0; j < trendWidth; j++) {
                if(j >= currentPosition - currentPad  && j<= currentPosition +currentPad){
                    float dataHight = -1;

                    String dateString = "";
                    String dataString = "";
                    if (trendItemType == TREND_ITEM_TYPE_DAY) {
                        if(businessType == TREND_BUSINESS_FUEL){
                            dataString = dataHistoryHaoyouResp.getFc_info().get(j).getFc_100km();
                            Date date = DateUtil.parseDate(dataHistoryHaoyouResp.getFc_info().get(j).getDate());
                            dateString = bottomDateformat.format(date);
                        }else if(businessType == TREND_BUSINESS_PERFORM){
                            dataString = dataHistoryXingnengResp.getAccel_info().get(j).getAccel_lot();
                            Date date = DateUtil.parseDate(dataHistoryXingnengResp.getAccel_info().get(j).getDate());
                            dateString = bottomDateformat.format(date);
                        }
                        if(!TextUtils.isEmpty(dataString)){
                            dataHight = Float.parseFloat(dataString);
                        }

                    } else if (trendItemType == TREND_ITEM_TYPE_WEEK) {
                        if(businessType == TREND_BUSINESS_FUEL){
                            dataString = dataHistoryHaoyouResp.getWeek_fc_info().get(j).getFc_100km();
                            dateString = dataHistoryHaoyouResp.getWeek_fc_info().get(j).getWeek();
                        }else if(businessType == TREND_BUSINESS_PERFORM){
                            dataString = dataHistoryXingnengResp.getWeek_accel_info().get(j).getAccel_lot();
                            dateString = dataHistoryXingnengResp.getWeek_accel_info().get(j).getWeek();
                        }
                        if(!TextUtils.isEmpty(dataString)){
                            dataHight = Float.parseFloat(dataString);
                        }

                    } else if (trendItemType == TREND_ITEM_TYPE_MONTH) {
                        if(businessType == TREND_BUSINESS_FUEL){
                            dataString = dataHistoryHaoyouResp.getMonth_fc_info().get(j).getFc_100km();
                            dateString = dataHistoryHaoyouResp.getMonth_fc_info().get(j).getMonth();
                        }else if(businessType == TREND_BUSINESS_PERFORM){
                            dataString = dataHistoryXingnengResp.getMonth_accel_info().get(j).getAccel_lot();
                            dateString = dataHistoryXingnengResp.getMonth_accel_info().get(j).getMonth();
                        }
                        if(!TextUtils.isEmpty(dataString)){
                            dataHight = Float.parseFloat(dataString);
                        }
                    }
                    // Values above ymax are drawn at ymax in the exception colour; for performance
                    // data a zero value is also an exception.
                    if (dataHight > ymax) {
                        itemColorType = TYPE_EXCEPTION;
                        dataHight = ymax;//超出最大值的数据按最大值显示
                    } else {
                        itemColorType = TYPE_COMMON;

                        //业务类型是性能则根据数值判断是否异常
                        if(businessType == TREND_BUSINESS_PERFORM && dataHight == 0){
                            itemColorType = TYPE_EXCEPTION;
                        }
                    }

                    /**
                     * 当前时间的差颜色
                     */
                    if(itemColorType == TYPE_COMMON){
                        // Only a common item can become the highlighted current period, so
                        // exceptions keep their colour even in the current period.
                        if(dateString.equals(strCurrentDateDay) || dateString.equals(strCurrentDateWeek) || dateString.equals(strCurrentDateMonth)){
                            itemColorType = TYPE＿CURRENT;
                        }
                    }

                    // Bar height in px is five sixths of the scaled value plus 4 * density. With
                    // ymax 14, ymin -0.5, density 3 and a value of 7: 7 / 14.5 * 500 = 241.4,
                    // times 5/6 = 201.1, plus 12 = 213.1, so the top is at 482.8 - 213.1 = 269.7.
                    float position = getMyViewHigth(dataHight) * 5 / 6 + 4 * density;
                    // A zero value makes position negative, which sends it to the fixed-size
                    // branch below instead of drawing a bar.
                    if (dataHight == 0) {
                        position = -ym;
                    }
                    //画点的样式
                    if (dataHight >= 0) {
                        // Any positive value gives a positive position, so this branch handles
                        // every nonzero bar.
                        if (position >= 0) {
                            // With mLeftPanding 30, a 151 px slot, a 50 px in-slot offset and
                            // mDrawOffset -3530, item 29 spans x 929 to 989, the bar being 30 *
                            // density / 1.5 = 60 px wide.
                            float left = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset;
                            float top = ym - position;
                            float right = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset + (float) (30 * density / 1.5);
                            float bottom = ym;
                            //非0,正常
                            mPaint.setShader(new LinearGradient(
                                    left,
                                    0,
                                    left + (float) (20 * density / 1.5),
                                    0, mCycColors[itemColorType][0], mCycColors[itemColorType][1],
                                    Shader.TileMode.CLAMP));

                            // The gradient set just above runs 20 * density / 1.5 px from left and
                            // clamps beyond it, and stays on mPaint until paintLine clears it. For
                            // an over-range performance value the icon replaces the bar, and its
                            // hit box reaches 5 * density above the icon's top edge.
                            if(businessType == TREND_BUSINESS_PERFORM && itemColorType == TYPE_EXCEPTION){
                                //绘制性能异常图标
                                canvas.drawBitmap(bitmapExceptionIcon, left, bottom - bitmapExceptionIcon.getHeight() - 5 * density, mPaint);
                                //记录图标的矩形范围
                                float[] locationItem = new float[4];
                                locationItem[0] = left ;
                                locationItem[1] = right;
                                locationItem[2] = bottom;
                                locationItem[3] = bottom - bitmapExceptionIcon.getHeight() - 10 * density ;
                                locationList.add(locationItem);
                            }else {
                                //记录矩形的范围
                                float[] locationItem = new float[4];
                                locationItem[0] = left;
                                locationItem[1] = right;
                                locationItem[2] = bottom;
                                locationItem[3] = top;
                                locationList.add(locationItem);

                                canvas.drawRect(left,
                                        top,
                                        right,
                                        bottom, mPaint);
                            }
                        } else {
                            // Zero values draw no bar but still record a 20 * density tall hit box
                            // starting 3 * density into the bar, so the item can be tapped; for
                            // performance the icon is scaled into mRect, 2/3 of its width times
                            // density, ending 5 * density above the zero line.
                            float left = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset + 3 * density;
                            float top = ym - 20 * density;
                            float right = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset + (float) (30 * density / 1.5);
                            float bottom = ym;
                            //记录矩形的范围
                            float[] locationItem = new float[4];
                            locationItem[0] = left;
                            locationItem[1] = right;
                            locationItem[2] = bottom;
                            locationItem[3] = top;
                            locationList.add(locationItem);
                            if(businessType == TREND_BUSINESS_PERFORM && itemColorType == TYPE_EXCEPTION){
                                mRect.set((int)left, (int)(bottom -  bitmapExceptionIcon.getHeight() * density * 9/10), (int)(left + bitmapExceptionIcon.getWidth() * density * 2/3), (int)(bottom -5*density));
                                canvas.drawBitmap(bitmapExceptionIcon, null, mRect,mPaint);
                            }

                        }
                    }else {//记录矩形的范围
                        // This all-zero entry keeps locationList one-to-one with the drawn window.
                        // For day and week items, onItemClick turns a list position back into a
                        // data index by adding the window's first index.
                        float[] locationItem = new float[4];
                        locationItem[0] = 0;
                        locationItem[1] = 0;
                        locationItem[2] = 0;
                        locationItem[3] = 0;
                        locationList.add(locationItem);
                    }

                    /**
                     * draw top text
                     */
                    if (dataHight >= 0) {
                        // The value label sits 5 * density above the bar top, or above the zero
                        // line for a zero value.
                        float textY = ym - position - 5 * density;
                        if (dataHight == 0) {
                            textY = ym - 5 * density;
                        }
                        // topTextPaint keeps the default left alignment, so the label starts at
                        // the bar's left edge, moved left by 1 px per character, or 2 px per
                        // character from five characters on.
                        float textX = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset - dataString.length() * 1;
                        if(dataString.length() >= 5){
                            textX = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset - dataString.length() * 2;
                        }
                        // Performance exceptions show the icon instead of a value label.
                        if(businessType == TREND_BUSINESS_PERFORM && itemColorType == TYPE_EXCEPTION){

                        }else {
                            drawTopText(canvas, dataString, textX, textY);
                        }

                        /**
                         * 画出柱状顶部的椭圆
                         */
                        if(itemColorType != TYPE_EXCEPTION && dataHight <= ymax){
                            // Exceptions get no oval; the oval is 6 * density tall, centred on the
                            // bar top and as wide as the bar.
                            float left = mLeftPanding + j * mSingleWidth + mDrawOffset + dataoffset;
                            float top = ym - position;
                            float right = (float) (30 * density / 1.5) + left;
                            RectF rectF = new RectF(left, top - 3 * density, right, top + 3 * density);
                            drawOval(canvas, rectF);
                        }

                    }

                    dataoffset = mSingleWidth / (yFields.size() + 2);
                }

            }
        }
        canvas.restore();
    }

    /**
     * Reused for the scaled icon rectangle so a frame does not allocate a new one.
     */
    private final Rect mRect = new Rect();

    /**
     * Size, colour and bold face are set on each call because topTextPaint is configured nowhere
     * else and the colour changes per item.
     */
    private void drawTopText(Canvas canvas, String item, float x, float y) {
        topTextPaint.setTextSize(12 * density);
        topTextPaint.setColor(mTextColor[itemColorType]);
        topTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        String text = item;
        canvas.drawText(text, x, y, topTextPaint);
    }

    /**
     * 画柱状顶上的椭圆
     *
     * @param canvas
     * @param rectF
     */
    private void drawOval(final Canvas canvas, final RectF rectF) {
        // Vertical gradient from the oval's top to its bottom in the current type's oval colours,
        // mirrored outside that span.
        paintOval.setAntiAlias(true);
        paintOval.setShader(new LinearGradient(
                0,
                rectF.top,
                0,
                rectF.bottom,
                mOvalColors[itemColorType][0], mOvalColors[itemColorType][1], Shader.TileMode.MIRROR));

        canvas.drawOval(rectF, paintOval);
    }

    /**
     * 画线
     *
     * @param canvas
     */
    private void paintLine(final Canvas canvas) {

        // Draws the zero line with a grey band below it, the bottom period labels for the same
        // index window as paintData, and six dashed horizontal grid lines. Any exception is
        // printed and stops the rest of this drawing.
        try {
            // Clears the gradient that paintData left on mPaint during the previous frame, so the
            // lines and labels are drawn in flat colour.
            mPaint.setShader(null);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            //底部bg
            if (ymin < 0) {
                // Same zero-line y as ym in paintData.
                final float y = (float) (ymax / (ymax - ymin) * mDefault * density / 1.5);
                //画零线
                Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                linePaint.setColor(mBottomBGColor);
                // The band is centred mBottomBgHight below the line and is twice that thick, so it
                // fills from the line down to 2 * mBottomBgHight below it.
                linePaint.setStrokeWidth(mBottomBgHight * 2);
                canvas.drawLine(0f, y + mBottomBgHight, mWidth, y + mBottomBgHight, linePaint);

                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setColor(Color.parseColor("#7a7a7c"));
                canvas.drawLine(0f, y, mWidth, y, mPaint);
            }
            mPaint.setColor(Color.parseColor("#7a7a7c"));

            canvas.save();
            //底部文字
            mPaint.setColor(mBottomTextColor);
            for (int i = 0; i < trendWidth; i++) {
                if(i >= currentPosition - currentPad  && i<= currentPosition +currentPad){
                    String strScaleX = "";
                    if (trendItemType == TREND_ITEM_TYPE_DAY) {
                        String dateString = "";
                        if(businessType == TREND_BUSINESS_FUEL){

                            dateString =  dataHistoryHaoyouResp.getFc_info().get(i).getDate();
                        }else if(businessType == TREND_BUSINESS_PERFORM){
                            dateString =  dataHistoryXingnengResp.getAccel_info().get(i).getDate();
                        }
                        Date date = DateUtil.parseDate(dateString);
                        strScaleX = bottomDateformat.format(date);
                    } else if (trendItemType == TREND_ITEM_TYPE_WEEK) {
                        String weekString = "";
                        if(businessType == TREND_BUSINESS_FUEL){

                            weekString = dataHistoryHaoyouResp.getWeek_fc_info().get(i).getWeek();
                        }else if(businessType == TREND_BUSINESS_PERFORM){
                            weekString = dataHistoryXingnengResp.getWeek_accel_info().get(i).getWeek();
                        }

                        // Keeps the text after 年; if 年 is absent, indexOf gives -1 and the whole
                        // string is kept.
                        strScaleX = weekString.substring(weekString.indexOf("年") + 1, weekString.length());

                    } else if (trendItemType == TREND_ITEM_TYPE_MONTH) {
                        String monthString = "";
                        if(businessType == TREND_BUSINESS_FUEL){

                            monthString = dataHistoryHaoyouResp.getMonth_fc_info().get(i).getMonth();
                        }else if(businessType == TREND_BUSINESS_PERFORM){
                            monthString = dataHistoryXingnengResp.getMonth_accel_info().get(i).getMonth();
                        }

                        strScaleX = monthString.substring(monthString.indexOf("年") + 1, monthString.length());
                    }
                    mPaint.setTextSize(10 * density);
                    //底部时间
                    float startX = mLeftPanding + mSingleWidth / 2 + i * mSingleWidth + mDrawOffset + 3 * density;
                    float startY = mHeight - mTextHeight * 1 - mTextHeightOffset + 2 * density;
                    canvas.drawText(strScaleX, startX, startY, mPaint);
                }

            }
            canvas.restore();
            //画横向的等分虚线
            dotPaint.setStyle(Paint.Style.STROKE);
            dotPaint.setColor(Color.parseColor("#bdbdbd"));
            dotPaint.setStrokeWidth(1 * density);//点的大小
            PathEffect effects = new DashPathEffect(new float[]{8, 10, 12}, 3);
            dotPaint.setPathEffect(effects);
            for (int i = 1; i < 7; i++) {
                Path path = new Path();
                // Six lines at sevenths of mHeight - 2 * mTextHeight, which equals the plot
                // height; with a 500 px plot they are about 71.4 px apart. They span
                // fullScreenWidth and ignore mDrawOffset, so they stay fixed during drags.
                float y = i * (mHeight - mTextHeight * 2) / 7f;
                path.moveTo(0, y);
                path.lineTo(fullScreenWidth, y);
                canvas.drawPath(path, dotPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Ignores the parent's measure specs and reports the size computed by calculateLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        calculateLayout();
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Width is the screen width less mMargin; height is two text lines plus the plot. The offset
     * puts the content's right end mRightPanding from the right edge: with mWidth 1040,
     * mLeftPanding 30, mRightPanding 10 and content 4530 it is 1040 - 30 - 4530 - 10 = -3530. It
     * also resets mSaveOffset, so each measure pass returns the chart to the latest items.
     */
    private void calculateLayout() {
        if (trendWidth == 0) {
            mWidth = 0;
            mHeight = 0;
        } else {
            mWidth = (int) (fullScreenWidth - mMargin);

            mHeight = (int) (mTextHeight * 2 + mDefault * density / 1.5);
            mSaveOffset = mDrawOffset = mWidth - mLeftPanding - mCalculateWidth - mRightPanding;
        }

    }

    /**
     * 根据值获取坐标
     *
     * @param h
     * @return
     */
    private float getMyViewHigth(float h) {
        // Converts a value to pixels on the same scale as the zero line: value / (ymax - ymin) of
        // the plot height; 7 over a range of 14.5 on a 500 px plot gives 241.4.
        return (float) (h / (ymax - ymin) * mDefault * density / 1.5);
    }

    /**
     * 添加滑动功能
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging works only while the content is wider than the view; otherwise false is
        // returned and the event is not consumed.
        boolean flag = false;
        // 图表总宽度大于控件宽度时才可滑动
        if (mWidth < mCalculateWidth) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) event.getX();
                    distance = moveX - downX;
                    // Clamped between 0, which puts the first item at the left padding, and mWidth
                    // - paddings - mCalculateWidth, which puts the last item at the right; with
                    // the numbers in calculateLayout the range is -3530 to 0.
                    mDrawOffset = mSaveOffset + distance;
                    // 判断两端越界情况
                    if (mDrawOffset > 0) {
                        mDrawOffset = 0;
                    } else if (mDrawOffset < mWidth - mLeftPanding - mRightPanding - mCalculateWidth) {
                        mDrawOffset = mWidth - mLeftPanding - mRightPanding - mCalculateWidth;
                    }
                    int currentX = (int) event.getX();
                    // A drag counts as scrolling once the finger has moved more than 5 px from
                    // where it went down.
                    if (Math.abs(currentX - downX) > 5 && !isScorlling) {
                        isScorlling = true;
                    }

                    // Updates currentPosition, so the drawn window of indexes follows the drag.
                    topTextChange();
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Saving here lets the next drag start from the current position.
                    mSaveOffset = mDrawOffset;
                    if(isScorlling){
                        isScorlling = false;
                        if(scorllEventListener != null){
                            scorllEventListener.onScorllEvent(0);
                        }
                    }
                    break;
            }
            // Returning true keeps the following move and up events coming to this view.
            super.onTouchEvent(event);
            flag = true;
        }
        return flag;
    }

    /**
     * topText 的变化
     */
    String lastText = "";
    private void topTextChange() {
        try {
            float itemWidth = (float) mSingleWidth;

            // First visible index: the offset over the slot width, truncated. With mDrawOffset
            // -3530 and a 151 px slot, 23.4 becomes 23. If position + 6 is past the end, get
            // throws, the exception is printed and currentPosition keeps its old value.
            int position = (int) -(mDrawOffset / itemWidth);
            String dateString = "";
            // Day ranges are reformatted with topDateFormat; week and month ranges join the items'
            // own strings with -.
            if(trendItemType == TREND_ITEM_TYPE_DAY){
                String sString = "";
                String eString =  "";
                if(businessType == TREND_BUSINESS_FUEL){
                    Date sDate = DateUtil.parseDate(dataHistoryHaoyouResp.getFc_info().get(position).getDate());
                    sString = topDateFormat.format(sDate);
                    Date eDate = DateUtil.parseDate(dataHistoryHaoyouResp.getFc_info().get(position+6).getDate());
                    eString = topDateFormat.format(eDate);
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    Date sDate = DateUtil.parseDate(dataHistoryXingnengResp.getAccel_info().get(position).getDate());
                    sString = topDateFormat.format(sDate);
                    Date eDate = DateUtil.parseDate(dataHistoryXingnengResp.getAccel_info().get(position+6).getDate());
                    eString = topDateFormat.format(eDate);
                }
                dateString = sString + "-" + eString;
            }else if(trendItemType ==TREND_ITEM_TYPE_WEEK){
                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getWeek_fc_info().get(position).getWeek()+"-"+dataHistoryHaoyouResp.getWeek_fc_info().get(position+6).getWeek();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getWeek_accel_info().get(position).getWeek()+"-"+dataHistoryXingnengResp.getWeek_accel_info().get(position+6).getWeek();
                }
            }
            else if(trendItemType ==TREND_ITEM_TYPE_MONTH){
                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getMonth_fc_info().get(position).getMonth()+"-"+dataHistoryHaoyouResp.getMonth_fc_info().get(position+6).getMonth();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getMonth_accel_info().get(position).getMonth()+"-"+dataHistoryXingnengResp.getMonth_accel_info().get(position+6).getMonth();
                }
            }

            if(!lastText.equals(dateString) && !TextUtils.isEmpty(dateString)){
                if(listener!=null){
                    listener.onTrendBarChartTopTextChangeListener(this, dateString);
                }
                lastText = dateString;
            }

            currentPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 还原topTextChange
     */

    private void resetTopTextChange() {
        // Reports the range of the last seven items, always calling the listener and leaving
        // lastText unchanged. With fewer than seven items the index is negative, get throws and
        // nothing is reported.
        try {
            String dateString = "";
            int position = trendWidth - 7;

            if(trendItemType == TREND_ITEM_TYPE_DAY){
                String sString = "";
                String eString =  "";
                if(businessType == TREND_BUSINESS_FUEL){
                    Date sDate = DateUtil.parseDate(dataHistoryHaoyouResp.getFc_info().get(position).getDate());
                    sString = topDateFormat.format(sDate);
                    Date eDate = DateUtil.parseDate(dataHistoryHaoyouResp.getFc_info().get(position+6).getDate());
                    eString = topDateFormat.format(eDate);
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    Date sDate = DateUtil.parseDate(dataHistoryXingnengResp.getAccel_info().get(position).getDate());
                    sString = topDateFormat.format(sDate);
                    Date eDate = DateUtil.parseDate(dataHistoryXingnengResp.getAccel_info().get(position+6).getDate());
                    eString = topDateFormat.format(eDate);
                }
                dateString = sString + "-" + eString;
            }else if(trendItemType ==TREND_ITEM_TYPE_WEEK){
                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getWeek_fc_info().get(position).getWeek()+"-"+dataHistoryHaoyouResp.getWeek_fc_info().get(position+6).getWeek();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getWeek_accel_info().get(position).getWeek()+"-"+dataHistoryXingnengResp.getWeek_accel_info().get(position+6).getWeek();
                }
            }
            else if(trendItemType ==TREND_ITEM_TYPE_MONTH){
                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getMonth_fc_info().get(position).getMonth()+"-"+dataHistoryHaoyouResp.getMonth_fc_info().get(position+6).getMonth();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getMonth_accel_info().get(position).getMonth()+"-"+dataHistoryXingnengResp.getMonth_accel_info().get(position+6).getMonth();
                }
            }

            if(listener!=null){
                listener.onTrendBarChartTopTextChangeListener(this, dateString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Feeds every event to the gesture detector; the callbacks below return false, so the detector
     * usually reports false and the view's onTouchEvent still receives the event for dragging.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        // Hit-tests the tap with the first pointer's coordinates.
        onLocationClick(event.getX(0), event.getY(0));

        return false;
    }

    //根据点击位置查找命中的柱状图
    private void onLocationClick(float x, float y) {

        // Each box is shifted right and down by 5 * density before the test; index 2, the stored
        // bottom, is the larger y and index 3 the smaller. Every box containing the tap calls
        // onItemClick and reports event type 1, and the scrolling flag is cleared.
        for (int i =0;i < locationList.size();i++){
            float[] locationItem = locationList.get(i);
            float radius = 5 * density;
            float left = locationItem[0] + radius;
            float right = locationItem[1] + radius;
            float top = locationItem[2] + radius;
            float bottom = locationItem[3] + radius;

            if (x >= left && x <= right && y <= top  && y>=bottom){
                onItemClick(i);
                isScorlling = false;
                if(scorllEventListener != null){
                    scorllEventListener.onScorllEvent(1);
                }
            }
        }

    }

    //按照天周月的维度去传一个日期过去
    //点击了柱状图
    private void onItemClick(int position) {
        try {

            // Period code passed to the fuel detail page: 1 day, 2 week, 3 month.
            int goupType = 1;
            if (trendItemType == TREND_ITEM_TYPE_DAY) { //日趋势
                goupType = 1;
            } else if (trendItemType == TREND_ITEM_TYPE_WEEK) { //周趋势
                goupType = 2;
            } else if (trendItemType == TREND_ITEM_TYPE_MONTH) { //月趋势
                goupType = 3;
            }
            String dateString = "";
            if(trendItemType != TREND_ITEM_TYPE_MONTH){
                // For day and week, the list starts at data index currentPosition - currentPad,
                // or 0 if that is negative. Month positions are used as they are.
                position = position + Math.max(0, currentPosition - currentPad);
            }

            // Day items pass their own date, week and month items the first day of their period.
            if (trendItemType == TREND_ITEM_TYPE_DAY) {

                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getFc_info().get(position).getDate();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getAccel_info().get(position).getDate();
                }

            } else if (trendItemType == TREND_ITEM_TYPE_WEEK) {

                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getWeek_fc_info().get(position).getBegin_day_of_week();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getWeek_accel_info().get(position).getBegin_day_of_week();
                }
            } else if (trendItemType == TREND_ITEM_TYPE_MONTH) {

                if(businessType == TREND_BUSINESS_FUEL){
                    dateString = dataHistoryHaoyouResp.getMonth_fc_info().get(position).getBegin_day_of_month();
                }else if(businessType == TREND_BUSINESS_PERFORM){
                    dateString = dataHistoryXingnengResp.getMonth_accel_info().get(position).getBegin_day_of_month();
                }
            }

            // The fuel page gets the date, a fixed viewType 2, the period code and the whole
            // response; the performance page gets the date and the response through a Bundle. An
            // out-of-range index throws and is caught, so no activity starts.
            Intent intent = null;
            if(businessType == TREND_BUSINESS_FUEL){//好油条业务跳转到明细页
                intent = new Intent(mContext, FuelDetailActivity.class);
                intent.putExtra("date", dateString);
                intent.putExtra("viewType", 2);
                intent.putExtra("goupType", goupType);
                intent.putExtra("HistoryHaoyouResp", dataHistoryHaoyouResp);
            }else if(businessType == TREND_BUSINESS_PERFORM){//跳转到性能详情页
                intent = new Intent(mContext,XingnengDetailActivity.class);
                intent.putExtra("date", dateString);
                Bundle bundle = new Bundle();
                bundle.putSerializable("HistoryXingnengResp",dataHistoryXingnengResp);
                intent.putExtras(bundle);
            }
            if(intent != null){
                mContext.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * java 读取bitmap
     *
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap readBitMap(Context context, int resId) {
        // RGB_565 stores 2 bytes per pixel and drops the alpha channel.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Receives the visible range text, such as two formatted dates joined by - for days, or two
     * week or month labels.
     */
    public interface onTrendBarChartListener{//顶部文字变化的监听
        void onTrendBarChartTopTextChangeListener(View view, String text);
    }

    public void setOnTrendBarChartListener(onTrendBarChartListener listener) {
        this.listener = listener;
    }


    /**
     * Set once a drag passes 5 px; cleared on release, when the end of the scroll is reported, or
     * when a bar is tapped.
     */
    private boolean isScorlling = false; //是否在滑动
    private onScorllEventListener scorllEventListener;

    public interface onScorllEventListener{
        void onScorllEvent(int type);//0滑动结束 1点击柱状图
    }

    public void setScorllEventListener(onScorllEventListener listener) {
        this.scorllEventListener = listener;
    }

}
