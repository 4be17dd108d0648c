/*
 * Shows a vehicle's traffic penalties grouped by city, lets the user pick the payable ones, and
 * hands the picks on to OpTpPayActivity. initData reads the vehicle and a JSON array of per-city
 * arrays from the intent, and parseTpInfos fills tpInfoMap in arrival order. A worker thread
 * builds the rows into a detached container and then posts it to the UI. After that build, the
 * first layout pass measures the city sections, so the scroll listener can pin and push the shared
 * city header. Item, city and all-checkbox clicks change each TpInformation's selected flag, and
 * refreshViews recomputes totals and checkbox states from those flags.
 */
package com.zendeza.ccbad.ownerpay.tp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.myview.MyScrollView;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.newly.query_violation.QueryViolationActivity;
import com.zendeza.ccbad.ownerpay.newly.query_violation.SelectQueryCityActivity;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseValueOf", "UseValueOf" })
public class OpTpResultActivity extends BaseGenActivity
{

    private static final String TAG = "OpTpResultActivity";
    private final Context mContext = this;

    // Intent extra key for the queried city name; when it is empty the screen shows the nationwide
    // label and hides the city button.
    public static final String KEY_CITYNAME = OpTpResultActivity.class
            .getName() + "_KEY_CITYNAME";
    public static final int REQUEST_CODE_SELECT_CITY = 1000;

    public static final String LICENSE_PLATE_NO = OpTpResultActivity.class
            .getName() + "_LICENSE_PLATE_NO";

    // Keyed by city name in insertion order; every per-city list and map below is filled in this
    // same key order, so the positional index used in refreshViews lines up across them.
    private HashMap<String, ArrayList<TpInformation>> tpInfoMap;
    // Running sum, in the integer units of the item fields, of principal, possibly discounted
    // commission, late fee and surcharge for the selected payable items; rebuilt by each
    // refreshViews.
    private int totalAmout = 0;
    private int selectedCount = 0;
    // Number of items across all cities whose PenaltyStatus is "-1"; refreshViews compares it with
    // selectedCount to decide the select-all checkbox.
    private int allEnableTpCount = 0;
    private View menuView = null;
    private Button btnCity;
    private TextView tvCityText;
    private String cityName;

    private LinearLayout lnlyContent;
    private LinearLayout lnlyChooseAll;
    private LinearLayout lnlyBottom;
    private LinearLayout lnlySubmit;
    private TextView tvLicensePlateNo;
    private TextView tvCount;
    private CheckBox cbAll;
    private TextView tvTotal;
    private TextView tvSubmit;

    private final List<CheckBox> cityCheckBoxList = new ArrayList<CheckBox>();
    // Per city, the row checkboxes in item order, so refreshItemChecked can reach an item's
    // checkbox with the same index it uses in tpInfoMap.
    private final HashMap<String, ArrayList<CheckBox>> itemCheckBoxMap = new LinkedHashMap<String, ArrayList<CheckBox>>();
    // Per city, the commission labels that refreshViews rewrites when the discount starts or stops
    // applying.
    private final HashMap<String, ArrayList<TextView>> itemCommissionMap = new LinkedHashMap<String, ArrayList<TextView>>();
    // Per city, the inflated row views whose heights calcHeaderViewsHight sums to find where each
    // section ends.
    private final HashMap<String, ArrayList<View>> itemLayoutMap = new LinkedHashMap<String, ArrayList<View>>();

    // The pinned header shown over the scroll view; it copies the current city's header and is
    // shifted up as the next header scrolls into it.
    private LinearLayout commonHeader = null;
    private MyScrollView msvContent = null;
    private TextView tvCommonArea = null;
    private CheckBox cbCommonArea = null;
    private ArrayList<View> headerViewList = null;
    // Scroll offsets, one per city, at which the next city's header starts pushing the pinned
    // header up.
    private ArrayList<Integer> headerMovePosList = null;
    private int headerHeight = 0;

    // Scroll offsets where each city's section starts and ends for picking which city the pinned
    // header shows; null until the first measurement, which makes the scroll listener ignore early
    // events.
    private ArrayList<Integer> cityBeginPosList = null;
    private ArrayList<Integer> cityEndPosList = null;
    private ArrayList<CityViewOnClickListener> areaClicListenerList = null;
    private AllViewOnClickListener allClickListener = null;
    private ViewTreeObserver.OnGlobalLayoutListener onLnlyContentGlobalLayoutListener;
    private Thread makeTpResultViewThread = null;

    // Set on the UI thread once the rows are attached, so the layout listener doesn't measure an
    // empty or half-built list.
    private boolean isMakeTpResultViewFinished = false;

    private VehiclesInfos vInfos;

    // Count of cities where no item can be paid, raised by the per-city runnables that
    // createContainer posts; when it equals the city count, the select-all checkbox is hidden.
    private int unableCitysCount = 0;

    private SocketWaitingDlg waitingDlg = null;

    private View lnlyCanPenalty;

    // Number of selected payable items whose Province equals one fixed province name; passed to
    // the pay screen as a string.
    private int gdProvinceAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before any content is set, so this has
        // to come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.op_tp_result_activity);
        super.onCreate(savedInstanceState);

        vInfos = new VehiclesInfos();
        tpInfoMap = new LinkedHashMap<String, ArrayList<TpInformation>>();

        initView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the vehicle and every penalty item, then empties the map so nothing reaches the
        // items after the screen is gone.
        if (vInfos != null)
            vInfos.close();
        if (tpInfoMap != null)
        {
            for (String city : tpInfoMap.keySet())
            {
                ArrayList<TpInformation> tpList = tpInfoMap.get(city);
                if (tpList != null)
                {
                    for (int i = 0; i < tpList.size(); i++)
                    {
                        if (tpList.get(i) != null)
                            tpList.get(i).close();
                    }
                    tpList.clear();
                }
            }
            tpInfoMap.clear();
        }

        // Detaches the layout listener added in initData so it can't fire on a destroyed activity.
        lnlyContent.getViewTreeObserver().removeGlobalOnLayoutListener(
                onLnlyContentGlobalLayoutListener);

        super.onDestroy();
    }

    private void initData()
    {
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show; the alert's button and back key both close the
        // screen.
        if (extras == null)
        {
            showAlert("提示", "没有查询到交罚信息");
        }
        else
        {
            String vInfoString = extras
                    .getString(VehiclesInfos.class.getName());

            if (vInfoString != null)
            {
                // Loads the vehicle from the JSON string carried under the VehiclesInfos class
                // name; if the string is missing, the vehicle keeps its freshly constructed
                // values.
                vInfos.serialize(vInfoString);
            }

            Log.e("Tag", vInfoString + " vInfos=" + vInfos.deSerialize());

            setMiddleTitle(vInfos.LicensePlateNo);

            cityName = extras.getString(KEY_CITYNAME);
            // A non-empty city name means this result comes from a single-city query, which shows
            // the city button so the user can switch to another city.
            boolean isCityQuery = TextUtils.isEmpty(cityName) ? false : true;
            if (isCityQuery)
            {
                btnCity.setVisibility(View.VISIBLE);
                btnCity.setText(cityName);
                btnCity.setOnClickListener(this);

                tvCityText.setText("共");
            }
            else
            {
                btnCity.setVisibility(View.GONE);
                btnCity.setOnClickListener(null);

                tvCityText.setText("全国共");
            }
            
            // The view build only starts when parsing succeeded; on an empty outer array the alert
            // shown by parseTpInfos is the only outcome.
            boolean isParsed = parseTpInfos(extras);
            if (isParsed)
            {
                Log.i("", "parseTpListData end: " + System.currentTimeMillis());
                // Layout passes happen often, but calcHeaderViewsHight does its work only once,
                // and only after the rows have been attached.
                onLnlyContentGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (isMakeTpResultViewFinished)
                            calcHeaderViewsHight();
                    }

                };
                lnlyContent.getViewTreeObserver().addOnGlobalLayoutListener(
                        onLnlyContentGlobalLayoutListener);

                makeTpResultViewThread = newMakeTpResultViewThread();
                makeTpResultViewThread.start();
            }
        }

    }

    // Turns the "CitysTpsInfos" extra, an array of arrays where each inner array is one city's
    // items, into tpInfoMap, and returns true only when the JSON parsed. Empty or missing inner
    // arrays are skipped, and the total item count is written into tvLicensePlateNo.
    private boolean parseTpInfos(Bundle extras)
    {
        boolean isParseSuccess = false;
        if (extras == null)
            return isParseSuccess;

        int iAmount = 0;
        String jsCityTpInfos = extras.getString("CitysTpsInfos");
        if (jsCityTpInfos == null)
            return isParseSuccess;

        try
        {
            JSONArray jsArry = new JSONArray(jsCityTpInfos);
            if (jsArry.length() == 0)
            {
                showAlert("提示", "没有查询到交罚信息");
                return isParseSuccess;
            }
            for (int i = 0; i < jsArry.length(); i++)
            {
                JSONArray js1Arry = jsArry.optJSONArray(i);
                if (null == js1Arry || js1Arry.length() <= 0)
                    continue;

                // Counted before grouping, so if two inner arrays resolve to the same name, the
                // later list replaces the earlier one in the map while the displayed count still
                // includes both.
                iAmount += js1Arry.length();
                String cityName = "";
                ArrayList<TpInformation> cityTpList = new ArrayList<TpInformation>();

                for (int j = 0; j < js1Arry.length(); j++)
                {
                    TpInformation tpInformation = new TpInformation();
                    tpInformation.serialize(js1Arry.optJSONObject(j));
                    // The group name comes from the first item that has a ViolationCity, else its
                    // Province; with both empty on the first item, the next item is tried, and an
                    // all-empty group is stored under the empty string.
                    if (cityName.equals(""))
                    {
                        cityName = tpInformation.ViolationCity;
                        if ("".equals(cityName))
                            cityName = tpInformation.Province;
                    }

                    cityTpList.add(tpInformation);

                }
                tpInfoMap.put(cityName, cityTpList);

            }

            tvLicensePlateNo.setText(iAmount + "");
            isParseSuccess = true;
        }
        catch (JSONException e)
        {
            Log.e("error", "解析交罚数据出错", e);
        }

        return isParseSuccess;
    }

    // Builds the work in three steps that run in order: a posted runnable shows the waiting
    // dialog, this thread inflates every row into a detached container, and a second runnable
    // attaches it. Because runOnUiThread from a background thread queues runnables in order, the
    // per-city runnables posted inside createContainer run before the final one, so
    // unableCitysCount is complete when it is checked there.
    private Thread newMakeTpResultViewThread()
    {
        return new Thread()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                if (waitingDlg == null)
                                {
                                    waitingDlg = new SocketWaitingDlg();
                                }
                                waitingDlg.showWaitDialog(mContext, "请稍等...",
                                        null);
                            }
                        });
                        // The container isn't attached to any window yet, so rows can be added to
                        // it off the UI thread; only attaching it to lnlyContent is done on the UI
                        // thread.
                        final LinearLayout tempContainer = new LinearLayout(
                                mContext);
                        tempContainer.setOrientation(LinearLayout.VERTICAL);
                        createContainer(tempContainer);
                        OpTpResultActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                lnlyContent.addView(tempContainer);
                                if (unableCitysCount == tpInfoMap.size())
                                {
                                    cbAll.setEnabled(false);
                                    cbAll.setVisibility(View.INVISIBLE);
                                }
                                // Starts the pinned header on the first city; curGroutId is -1 at
                                // this point, so the copy always happens.
                                resetHeaderViewData(0);
                                waitingDlg.closeWaitDialog();
                                isMakeTpResultViewFinished = true;
                            }
                        });
                    }
                };
    }

    // Looks up the layout views and sets up the click and scroll listeners; layoutOwnerPay and
    // lnlyAdd come from BaseGenActivity.
    private void initView()
    {
        lnlyContent = (LinearLayout) findViewById(R.id.lnlyContent);
        tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
        tvCount = (TextView) findViewById(R.id.tvCount);
        lnlyChooseAll = (LinearLayout) findViewById(R.id.lnlyChooseAll);
        cbAll = (CheckBox) findViewById(R.id.cbAll);
        menuView = findViewById(R.id.lnlyNextLayout);
        lnlyBottom = (LinearLayout) menuView.findViewById(R.id.lnlyBottom);
        tvTotal = (TextView) menuView.findViewById(R.id.tvTotal);
        tvSubmit = (TextView) menuView.findViewById(R.id.tvSubmit);
        lnlySubmit = (LinearLayout) menuView.findViewById(R.id.lnlySubmit);

        layoutOwnerPay.setSelected(true);

        commonHeader = (LinearLayout) findViewById(R.id.lnlyPalce);
        msvContent = (MyScrollView) findViewById(R.id.msvContent);
        tvCommonArea = (TextView) commonHeader.findViewById(R.id.tvArea);
        cbCommonArea = (CheckBox) commonHeader.findViewById(R.id.cbArea);
        // Kept hidden until resetHeaderViewData copies a city header's visibility onto it.
        cbCommonArea.setVisibility(View.INVISIBLE);

        lnlyBottom.setOnClickListener(this);
        lnlySubmit.setOnClickListener(this);
        allClickListener = new AllViewOnClickListener();
        cbAll.setOnClickListener(allClickListener);
        lnlyChooseAll.setOnClickListener(allClickListener);
        lnlyAdd.setVisibility(View.INVISIBLE);

        msvContent.setScrollPosListaner(scrollPosListaner);
        tvSubmit.setText("下一步");
        lnlyCanPenalty = findViewById(R.id.lnlyCanPenalty);
        lnlyCanPenalty.setVisibility(View.INVISIBLE);

        btnCity = (Button) findViewById(R.id.btnCity);
        tvCityText = (TextView) findViewById(R.id.tvCityText);
    }

    // Runs on the worker thread. For each city it adds a header followed by one row per item, and
    // records each header, city checkbox and click listener in key order. It then stores the
    // city's row views, checkboxes and commission labels under the city name.
    private void createContainer(LinearLayout container)
    {
        if (container == null)
            return;

        headerViewList = new ArrayList<View>();
        areaClicListenerList = new ArrayList<CityViewOnClickListener>();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (tpInfoMap.size() <= 0)
            return;

        for (String city : tpInfoMap.keySet())
        {
            View headerView = inflater.inflate(
                    R.layout.op_tp_result_item_header, null);
            container.addView(headerView);
            headerViewList.add(headerView);

            TextView tvArea = (TextView) headerView.findViewById(R.id.tvArea);
            final CheckBox cbArea = (CheckBox) headerView
                    .findViewById(R.id.cbArea);
            if (TextUtils.isEmpty(city))
            {
                tvArea.setText(city);
            }
            tvArea.setText(city);
            cityCheckBoxList.add(cbArea);

            CityViewOnClickListener gListener = new CityViewOnClickListener(
                    city);
            headerView.setOnClickListener(gListener);
            areaClicListenerList.add(gListener);

            ArrayList<View> tempItemList = new ArrayList<View>();
            ArrayList<CheckBox> itemCheckBoxs = new ArrayList<CheckBox>();
            ArrayList<TextView> itemCommissions = new ArrayList<TextView>();

            // The header and its listener are already recorded before this lookup, so a null list
            // still keeps headerViewList, cityCheckBoxList and areaClicListenerList in step with
            // the map keys.
            final ArrayList<TpInformation> cityTpInfo = tpInfoMap.get(city);
            if (cityTpInfo == null)
                continue;
            Log.e("wlf", "cityTpInfo.size:" + cityTpInfo.size());
            int unableCount = 0;
            for (int i = 0; i < cityTpInfo.size(); i++)
            {
                View itemView = inflater.inflate(R.layout.op_tp_result_item,
                        null);
                container.addView(itemView);

                LinearLayout lnlyItem = (LinearLayout) itemView
                        .findViewById(R.id.lnlyItem);
                TextView tvPrincipal = (TextView) itemView
                        .findViewById(R.id.tvPrincipal);
                TextView tvCommission = (TextView) itemView
                        .findViewById(R.id.tvCommission);
                TextView tvLateFee = (TextView) itemView
                        .findViewById(R.id.tvLateFee);
                TextView tvActivity = (TextView) itemView
                        .findViewById(R.id.tvActivity);
                TextView tvViolationDateTime = (TextView) itemView
                        .findViewById(R.id.tvViolationDateTime);
                TextView tvAddress = (TextView) itemView
                        .findViewById(R.id.tvAddress);
                TextView tvDeductPoints = (TextView) itemView
                        .findViewById(R.id.tvDeductPoints);
                CheckBox cb1 = (CheckBox) itemView.findViewById(R.id.cb1);
                ImageView ivItemLine = (ImageView) itemView
                        .findViewById(R.id.ivItemLine);

                // The listener gets the item's index in the city list, which matches its index in
                // itemCheckBoxMap because rows are added in the same loop.
                lnlyItem.setOnClickListener(new ItemViewOnClickListener(city,
                        i));

                if (null == cityTpInfo.get(i))
                    continue;

                final TpInformation tpInfo = cityTpInfo.get(i);

                tvPrincipal.setText(cent2Yuan(tpInfo.PenaltyAmount));
                tvActivity.setText(formatText(tpInfo.ViolationDescription));
                String dateString = "未知";
                Date dateTime = DateUtil.parseDate(tpInfo.ViolationDateTime);
                if (dateTime != null)
                {
                    try
                    {
                        dateString = DateUtil.getDate_STANDARD(dateTime);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                tvViolationDateTime.setText(formatText(dateString));
                tvAddress.setText(formatText(tpInfo.ViolationLocation));
                tvCommission.setText(cent2Yuan(tpInfo.Commission));
                // Late fee and surcharge share one label and are summed before the zero check, so
                // both being zero shows "--".
                tvLateFee.setText(cent2YuanSum(tpInfo.LateFee, tpInfo.Surcharge));

                // Points render as "0" when blank, stay "0" when zero, and otherwise get a leading
                // minus, so "3" becomes "-3".
                String point = tpInfo.Point;
                if ("".equals(point))
                    point = "0";
                else if (!"0".equals(point))
                    point = "-" + point;

                // violations dated before 2013 show a dash instead of points
                Date pDate = DateUtil.parseDate(tpInfo.ViolationDateTime);
                // Date.getYear counts from 1900, so 113 is the year of the cutoff described above.
                if (pDate != null && pDate.getYear() < 113)
                    point = "—";

                tvDeductPoints.setText(point);
                if (i == cityTpInfo.size() - 1)
                    ivItemLine.setVisibility(View.GONE);
                // Only status "-1" makes an item payable: it gets the normal checkbox and counts
                // toward allEnableTpCount. Any other status gets a disabled checkbox and counts as
                // unable for this city.
                if ("-1".equals(tpInfo.PenaltyStatus))
                {
                    cb1.setEnabled(true);
                    cb1.setButtonDrawable(R.drawable.checkbox_selector);
                    cb1.setVisibility(View.VISIBLE);
                    allEnableTpCount += 1;
                }
                else
                {
                    cb1.setEnabled(false);
                    cb1.setButtonDrawable(R.drawable.checkbox_cannot_selector);
                    cb1.setVisibility(View.VISIBLE);
                    unableCount += 1;
                }

                tempItemList.add(itemView);
                itemCheckBoxs.add(cb1);
                itemCommissions.add(tvCommission);

            }

            // Copied into a final local so the posted runnable can read this city's count after
            // the loop variable has moved on.
            final int unableCounts = unableCount;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A city whose items are all unpayable hides its header checkbox and adds to
                    // unableCitysCount. The cities' runnables run in order, so the last city
                    // processed decides whether lnlyCanPenalty ends visible.
                    if (unableCounts == cityTpInfo.size())
                    {
                        cbArea.setEnabled(false);
                        cbArea.setVisibility(View.INVISIBLE);
                        unableCitysCount += 1;
                        if (lnlyCanPenalty != null)
                            lnlyCanPenalty.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        cbArea.setVisibility(View.VISIBLE);
                        if (lnlyCanPenalty != null)
                            lnlyCanPenalty.setVisibility(View.VISIBLE);
                    }
                }
            });
            itemLayoutMap.put(city, tempItemList);
            itemCheckBoxMap.put(city, itemCheckBoxs);
            itemCommissionMap.put(city, itemCommissions);
        }

    }

    // Converts through GeneralUtil.cent2Yuan and shows "--" in place of any result that parses as
    // zero, so free items don't show an amount of zero.
    private String cent2Yuan(String cent)
    {
        String yuan = GeneralUtil.cent2Yuan(cent);
        if (NumberUtil.toFloat(yuan) == 0.0f)
            yuan = "--";
        return yuan;
    }

    private String cent2YuanSum(String cent1, String cent2)
    {
        String sum = GeneralUtil.cent2YuanSum(cent1, cent2);
        if (NumberUtil.toFloat(sum) == 0.0f)
            sum = "--";
        return sum;
    }

    // Blank or null text is replaced by the same placeholder that a missing violation date gets.
    private String formatText(String text)
    {
        return TextUtils.isEmpty(text) ? "未知" : text;
    }

    // Row click handler that flips one item's selection. The bounds check guards against an index
    // outside the city's current list.
    class ItemViewOnClickListener implements View.OnClickListener
    {
        int index = 0;
        String city = "";

        public ItemViewOnClickListener(String city, int index)
        {
            this.city = city;
            this.index = index;
        }

        @Override
        public void onClick(View v)
        {
            if (!tpInfoMap.containsKey(city))
                return;

            ArrayList<TpInformation> cityInfo = tpInfoMap.get(city);
            if (index >= cityInfo.size() || index < 0)
            {
                return;
            }
            // The new state is the inverse of the stored flag, not the checkbox;
            // refreshItemChecked then ignores the request for unpayable items, so tapping them
            // changes nothing.
            boolean z = !cityInfo.get(index).isSelected();
            refreshItemChecked(city, index, z);
            refreshViews();
        }
    }

    // Header click handler that sets every item in the city to one state. The same instance is
    // attached to the pinned header, so tapping either one acts on the same city.
    class CityViewOnClickListener implements View.OnClickListener
    {
        boolean selected = false;
        String city = "";

        public CityViewOnClickListener(String city)
        {
            this.city = city;
        }

        @Override
        public void onClick(View v)
        {
            // Toggled before the lookup, but refreshViews overwrites it from the real item states.
            // For example, with two of three payable items selected it becomes false, so the next
            // tap selects all three.
            selected = !selected;
            if (!tpInfoMap.containsKey(city))
                return;

            for (int i = 0; i < tpInfoMap.get(city).size(); i++)
            {
                refreshItemChecked(city, i, selected);
            }

            refreshViews();
        }
    }

    // Select-all handler; refreshViews resets selected afterwards to whether every payable item is
    // now selected.
    class AllViewOnClickListener implements View.OnClickListener
    {
        boolean selected = false;

        @Override
        public void onClick(View v)
        {
            selected = !selected;
            cbAll.setChecked(selected);
            for (String city : tpInfoMap.keySet())
            {
                for (int i = 0; i < tpInfoMap.get(city).size(); i++)
                {
                    refreshItemChecked(city, i, selected);
                }
            }

            refreshViews();
        }
    };

    // Handles the base class tabs, the back button, the submit bar and the city button; every
    // other view id is ignored.
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lnlyBack:
                finish();
                break;
            case R.id.layoutOwnerPay:
                layoutOwnerPay.setSelected(true);
                break;
            case R.id.layoutDetection:
                GeneralUtil.startMainActivityFromTab(mContext, "Detection");
                break;
            case R.id.layoutServices:
                GeneralUtil.startMainActivityFromTab(mContext, "Services");
                break;
            case R.id.layoutAbout:
                GeneralUtil.startMainActivityFromTab(mContext, "TrafficTools");
                break;
            case R.id.lnlySubmit:
                gotoTpPay();
                break;
            case R.id.btnCity:
            {
                Intent intent = new Intent(this, SelectQueryCityActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On a city chosen in SelectQueryCityActivity, starts a new query for that city with the
        // serialized vehicle and finishes this screen rather than refreshing in place.
        if (requestCode == REQUEST_CODE_SELECT_CITY
                && resultCode == Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            if (bundle != null)
            {
                String cityId = bundle
                        .getString(SelectQueryCityActivity.SELECT_CITY_ID_KEY);
                cityName = bundle
                        .getString(SelectQueryCityActivity.SELECT_CITY_NAME_KEY);

                Intent intent = new Intent(context,
                        QueryViolationActivity.class);
                intent.putExtra(QueryViolationActivity.KEY_VEHICLES_INFO,
                        GsonTool.toJson(vInfos));
                intent.putExtra(QueryViolationActivity.KEY_QUERY_CITY_ID,
                        cityId);
                intent.putExtra(QueryViolationActivity.KEY_QUERY_CITY_NAME,
                        cityName);
                startActivity(intent);
                finish();
            }
        }
    }

    // Collects each selected item as its own serialized JSON into one array and starts the pay
    // screen with it, along with the plate number, counts, total and vehicle. Only payable items
    // can carry the selected flag, because refreshItemChecked sets it for those alone. Any failure
    // is only logged, so no pay screen opens.
    private void gotoTpPay()
    {

        if (tpInfoMap == null)
            return;
        try
        {
            JSONArray jsSelectedTpInfos = new JSONArray();
            for (String city : tpInfoMap.keySet())
            {
                ArrayList<TpInformation> cityInfo = tpInfoMap.get(city);
                for (int i = 0; i < cityInfo.size(); i++)
                {
                    if (cityInfo.get(i).isSelected())
                    {
                        JSONObject jsonTp = new JSONObject(cityInfo.get(i)
                                .deSerialize());
                        jsSelectedTpInfos.put(jsonTp);
                    }
                }
            }

            Intent intent = new Intent(mContext, OpTpPayActivity.class);
            intent.putExtra(LICENSE_PLATE_NO, vInfos.LicensePlateNo);
            intent.putExtra("JsSelectedTpInfos", jsSelectedTpInfos.toString());
            Log.e("wlf", "JsSelectedTpInfos:" + jsSelectedTpInfos.toString());
            // Counts and the total are sent as strings, and the total is the value from the last
            // refreshViews, discount included.
            intent.putExtra("gdProvinceAmount", gdProvinceAmount + "");
            intent.putExtra("TotalAmount", totalAmout + "");
            intent.putExtra("SelectedCount", selectedCount + "");
            intent.putExtra(VehiclesInfos.class.getName(),
                    vInfos.deSerialize());
            startActivity(intent);
        }
        catch (Exception e)
        {
            Log.e("error", "交罚下单出错", e);
        }
    }

    // Changes only items with PenaltyStatus "-1", setting both the checkbox and the item's flag so
    // gotoTpPay and refreshViews see the same state.
    private void refreshItemChecked(String city, int index, boolean selected)
    {
        if (tpInfoMap.get(city).get(index).PenaltyStatus.equals("-1"))
        {
            itemCheckBoxMap.get(city).get(index).setChecked(selected);
            tpInfoMap.get(city).get(index).setSelected(selected);
        }
    }

    // Recomputes everything from the items' selected flags in one pass: the total, the province
    // count, each commission label, each city checkbox with its listener state, the pinned
    // header's checkbox and the select-all state. It then shows the bottom bar only when the total
    // is above zero.
    private void refreshViews()
    {
        totalAmout = 0;
        gdProvinceAmount = 0;
        // The count has to be known before the loop, because the discount for each item depends on
        // how many items are selected overall.
        selectedCount = getSelectedCount();
        int index = 0;
        for (String city : tpInfoMap.keySet())
        {
            ArrayList<TpInformation> cityInfo = tpInfoMap.get(city);

            boolean bAreaCheched = true;
            int cantPayCount = 0;
            int canSelectCount = 0;

            int selectedConunt = 0;

            for (int i = 0; i < cityInfo.size(); i++)
            {
                TpInformation tpInfo = cityInfo.get(i);
                if (tpInfo.PenaltyStatus.equals("-1"))
                {
                    canSelectCount++;
                    int commission = NumberUtil.toInt(tpInfo.Commission);
                    if (tpInfo.isSelected())
                    {
                        // five or more selected items get 20% off the commission where allowed
                        if (selectedCount >= 5
                                && tpInfo.AllowDisc.equals("1"))
                            commission *= 0.8;

                        totalAmout += (NumberUtil
                                .toInt(tpInfo.PenaltyAmount)
                                + commission
                                + NumberUtil.toInt(tpInfo.LateFee) + NumberUtil
                                    .toInt(tpInfo.Surcharge));
                        if (tpInfo.Province.equals("广东省"))
                            gdProvinceAmount++;
                        selectedConunt += 1;
                    }
                    // Every payable row is rewritten, so unselected rows show their full
                    // commission while selected ones show the discounted value. This label goes
                    // through GeneralUtil directly, without the "--" replacement.
                    itemCommissionMap.get(city).get(i)
                            .setText(GeneralUtil.cent2Yuan(commission));
                }
                else
                    cantPayCount += 1;
            }

            // A city is checked only when it has at least one payable item and all of them are
            // selected; for example, with 1 unpayable and 2 payable items, both payable ones must
            // be selected.
            if (cantPayCount == cityInfo.size())
                bAreaCheched = false;
            else
            {
                if (canSelectCount == selectedConunt)
                    bAreaCheched = true;
                else
                    bAreaCheched = false;
            }

            areaClicListenerList.get(index).selected = bAreaCheched;
            cityCheckBoxList.get(index).setChecked(bAreaCheched);
            // Keeps the pinned header in step when it is showing this city.
            if (curGroutId == index)
                cbCommonArea.setChecked(bAreaCheched);
            index++;
        }

        // Zero payable items with zero selected also counts as all selected here.
        if (allEnableTpCount == selectedCount)
        {
            allClickListener.selected = true;
            cbAll.setChecked(true);
        }
        else
        {
            allClickListener.selected = false;
            cbAll.setChecked(false);
        }

        tvCount.setText("" + selectedCount);

        if (totalAmout > 0)
        {
            tvTotal.setText(GeneralUtil.cent2Yuan(totalAmout));
            menuView.setVisibility(View.VISIBLE);
        }
        else
            menuView.setVisibility(View.GONE);
    }

    // Counts items that are both selected and payable across all cities.
    private int getSelectedCount()
    {
        int count = 0;
        for (String city : tpInfoMap.keySet())
        {
            ArrayList<TpInformation> cityInfo = tpInfoMap.get(city);
            for (int i = 0; i < cityInfo.size(); i++)
            {
                TpInformation tpInfo = cityInfo.get(i);
                if (tpInfo.isSelected() && tpInfo.PenaltyStatus.equals("-1"))
                    count++;
            }
        }

        return count;
    }

    // Shows a dialog whose button or back key closes this activity; onKey returns false, so the
    // key event is still passed on to the dialog.
    private void showAlert(String title, String message)
    {
        MyDialog mydlg = new MyDialog(mContext);

        mydlg.setTitle(title);
        mydlg.setMessage(message);

        mydlg.setPositiveButton("返回", new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mydlg.setOnkeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    finish();
                }
                return false;
            }
        });

        mydlg.show();

    }

    private int lastMoveTop = 0;

    // On each scroll, picks the city whose section contains offset t and shows it in the pinned
    // header. It then finds how far t has moved into the push-up zone before the next header. For
    // example, with a 100 px header and 500 px of rows in the first city, the zone is 500 to 600,
    // so t = 550 moves the pinned header up 50 px.
    private final MyScrollView.ScrollPosListaner scrollPosListaner = new MyScrollView.ScrollPosListaner()
    {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            if (cityBeginPosList == null || cityEndPosList == null)
                return;

            int cityCount = tpInfoMap.size();
            Integer beginPos;
            Integer endPos;
            for (int i = 0; i < cityCount; i++)
            {
                beginPos = cityBeginPosList.get(i);
                endPos = cityEndPosList.get(i);
                // Both bounds are strict, so at exactly t = 0 no city matches and the header keeps
                // the city it already shows.
                if (endPos.intValue() > beginPos.intValue()
                        && t > beginPos.intValue() && t < endPos.intValue())
                {
                    resetHeaderViewData(i);
                    break;
                }
            }

            int moveTop = 0;

            for (Integer pos : headerMovePosList)
            {
                // A zero position is skipped, and outside every zone moveTop stays 0, which snaps
                // the header back into place.
                if (pos.intValue() > 0 && t > pos.intValue()
                        && t < pos.intValue() + headerHeight)
                {
                    moveTop = t - pos.intValue();
                    break;
                }
            }

            resetHeaderViewTop(moveTop);

        }
    };

    private int curGroutId = -1;

    // Skips work when the offset hasn't changed, since each change builds new layout params. A
    // negative top margin slides the pinned header up by moveTop.
    private void resetHeaderViewTop(int moveTop)
    {
        if (moveTop == lastMoveTop)
            return;
        lastMoveTop = moveTop;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        params.setMargins(0, -moveTop, 0, 0);
        commonHeader.setLayoutParams(params);
    }

    // Copies the chosen city header's text, checked state and checkbox visibility onto the pinned
    // header and points its click handler at that city's listener. Repeating the current index
    // does nothing.
    private void resetHeaderViewData(int index)
    {
        if (curGroutId == index)
            return;
        if (headerViewList == null || headerViewList.size() <= 0)
            return;

        curGroutId = index;
        final View tempHeader = headerViewList.get(index);
        final TextView tvTempArea = (TextView) tempHeader
                .findViewById(R.id.tvArea);
        final CheckBox cbTempArea = (CheckBox) tempHeader
                .findViewById(R.id.cbArea);
        tvCommonArea.setText(tvTempArea.getText());
        cbCommonArea.setChecked(cbTempArea.isChecked());
        cbCommonArea.setVisibility(cbTempArea.getVisibility());
        commonHeader.setOnClickListener(areaClicListenerList.get(index));
    }

    // Runs once, on the first layout pass after the rows are attached; later passes return at the
    // guard, so later height changes are not re-measured. For each city it records the section
    // start, the start of the push-up zone after its rows, and the section end one header height
    // later. For example, with a 100 px header and rows of 500 and 300 px, the values are
    // 0/500/600 and 600/900/1000.
    private void calcHeaderViewsHight()
    {
        if (headerMovePosList != null)
            return;

        headerMovePosList = new ArrayList<Integer>();
        // The pinned header's height stands in for every city header's height when placing the
        // zones.
        headerHeight = commonHeader.getHeight();
        int tempHeight = 0;
        int tempPos = 0;

        cityBeginPosList = new ArrayList<Integer>();
        cityEndPosList = new ArrayList<Integer>();
        for (String city : itemLayoutMap.keySet())
        {
            ArrayList<View> tempCityList = itemLayoutMap.get(city);
            tempHeight = 0;
            for (View view : tempCityList)
            {
                tempHeight += view.getHeight();
            }
            cityBeginPosList.add(new Integer(tempPos));

            tempPos += tempHeight;
            headerMovePosList.add(new Integer(tempPos));

            tempPos += headerHeight;
            cityEndPosList.add(new Integer(tempPos));

        }
    }
    
}
