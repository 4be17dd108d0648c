/*
 * Shows a pull-to-refresh list of service shops that can be filtered by area and service card type
 * and sorted by one of three orders, using three drop-down popups. On start, the last known
 * location is resolved to a city and district on a worker thread and stored in the shared
 * SC1136QueryBusinessShop object, which then triggers the first load. Every query runs on a new
 * thread and posts a message code with its result list; handleMsg consumes it on the handler to
 * replace or extend businessShopInfos and to finish the refresh. The selection state (selectCity,
 * selectArea, curCardInfo, curOrder, coordinates) is written by worker threads and popup callbacks
 * and read by later queries and by the adapters. The area popup backs up the selection and
 * restores it on dismiss unless a successful area query has set isUserChangeLocation.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.model.BusinessShopInfo;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.myview.MarqueeTextView;
import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;
import com.zendeza.ccbad.myview.pullview.PullableListView;
import com.zendeza.ccbad.pi.setting.UserAddress;
import com.zendeza.ccbad.pi.setting.address_picker.DeliveryAdressManager;
import com.zendeza.ccbad.pi.setting.address_picker.EntityArea;
import com.zendeza.ccbad.pi.setting.address_picker.EntityChina;
import com.zendeza.ccbad.pi.setting.address_picker.EntityCity;
import com.zendeza.ccbad.server.cmd.SC1136QueryBusinessShop;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.LocationHelper;
import com.zendeza.ccbad.util.StringUtil;
import com.zendeza.ccbad.util.ViewHolder;
import com.zendeza.ccbad.util.VolleyWrap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Relies on the base class for the pull-to-refresh layout, handler messaging (sendMsg, handleMsg)
 * and the progress messages sent by sendOperationMsgStart and sendOperationMsgEnd.
 */
public class ServiceShopActivity extends BaseServiceActivity {
    /**
     * Set to true only after an area query returns success in onUserChangeLocaton. The area
     * popup's dismiss listener reads it to decide whether to keep the new city and area or restore
     * the backed-up ones. It is reset to false when the popup opens and in setShowCity.
     */
    private final AtomicBoolean isUserChangeLocation = new AtomicBoolean(false);
    private LinearLayout lnlyArea;
    private LinearLayout lnlyService;
    private LinearLayout lnlyOrder;
    private PullableListView listView;
    private ServiceShopListAdapter adapter;
    /**
     * Created lazily by the first row that ServiceShopListAdapter renders, then reused to load
     * every shop image.
     */
    private VolleyWrap volleyWrap;
    private TextView tvArea;
    private TextView tvService;
    private TextView tvOrder;
    private TextView tvStatus;
    private MarqueeTextView tvNote;


    /**
     * City looked up by DEFAULT_AREA_NAME; filled lazily and used whenever the located or selected
     * city is missing.
     */
    private EntityCity defaultCity;
    /**
     * District and city resolved from the last located position. Both must be non-null, together
     * with the coordinates, for isLocated to report a usable location.
     */
    private EntityArea locatDistrict;
    private EntityCity locatCity;
    /**
     * Current area filter. An empty areaId means the whole-city entry (allArea). Both fields start
     * as empty objects so that reads before location resolves do not meet null.
     */
    private EntityArea selectArea = new EntityArea();
    private EntityCity selectCity = new EntityCity();
    /**
     * A single query object shared by every worker thread. handleLocation pushes coordinates, city
     * code and district id into it before the first load.
     */
    private final SC1136QueryBusinessShop sc1136QueryBusinessShop = new SC1136QueryBusinessShop();
    /**
     * Backing list of ServiceShopListAdapter. It is changed only inside handleMsg; worker threads
     * fill their own lists and hand them over by message.
     */
    private final ArrayList<BusinessShopInfo> businessShopInfos = new ArrayList<BusinessShopInfo>();
    /**
     * Sort order starts at "1" (nearest first). initData switches it to "3" (highest rated) when
     * there is no last known location, because distance ordering needs coordinates.
     */
    private ServiceCardOrder curOrder = new ServiceCardOrder(TEXT_DISTANCE, "1");
    /**
     * ServiceId "" pairs with the all-services label. onCreate replaces the id and name when both
     * intent extras are present.
     */
    private ServiceCardInfo curCardInfo = new ServiceCardInfo("", TEXT_ALL_SERVICE);


    /**
     * Each popup is rebuilt every time it opens. These fields keep the latest instance so onClick
     * and handleMsg can dismiss it.
     */
    private PopupWindow popupWindowArea;
    private PopupWindow popupWindowService;
    private PopupWindow popupWindowOrder;

    /**
     * Message codes handled in handleMsg; each worker thread posts exactly one of them (or a
     * failure code) when its query ends.
     */
    private static final int MSG_CHANGE_DISTRICTID_DATA_SUCCEED = 2200;
    private static final int MSG_CHANGE_SERVICE_CARD_DATA_SUCCEED = 2201;
    private static final int MSG_CHANGE_ORDER_DATA_SUCCEED = 2202;
    private static final int MSG_LOCATION_SUCCEED = 2204;
    private static final int MSG_GET_DATA_NETWORK_ERROR = 2400;
    /**
     * Coordinates stored as strings by handleLocation. They stay null until a location is
     * resolved, and both isLocated and the distance column in list rows check them.
     */
    private String longitude;
    private String latitude;
    private LocationHelper locationHelper;



    /**
     * Labels meaning whole-city area, all services, nearest to me, newest joined and highest
     * rated; the last constant is the city name used when no located city resolves.
     */
    private static final String TEXT_ALL_DISTRICT = "全城区域";
    private static final String TEXT_ALL_SERVICE = "全部服务";
    private static final String TEXT_DISTANCE = "离我最近";
    private static final String TEXT_JOINTIME = "最新加盟";
    private static final String TEXT_SERVICE_GRADE = "评价最高";
    private static final String DEFAULT_AREA_NAME = "广州市";
    /**
     * Codes for a pull-down refresh result, a load-more result and a generic failure.
     */
    private static final int MSG_REFRESH_DATA_SUCCEED = 3301;
    private static final int MSG_GET_MORE_DATA_SUCCEED = 3302;
    private static final int MSG_GET_DATA_FAILED = 3303;

    /**
     * Whole-city area with an empty id. setShowCity places it first in the district grid, and it
     * replaces any null area choice.
     */
    private final EntityArea allArea = new EntityArea("",
            "", TEXT_ALL_DISTRICT);
    /**
     * All-services entry with an empty ServiceId. It is prepended to the service popup list, so
     * choosing it queries with an empty id.
     */
    private final ServiceCardInfo allServiceCardInfo = new ServiceCardInfo("",
            TEXT_ALL_SERVICE);
    /**
     * Full address tree cached from the picker dialog's change callback and passed back into
     * showWithAddres the next time the picker opens.
     */
    private EntityChina allAddress;
    /**
     * Stops the city picker from being opened twice. It is cleared when the picker or the area
     * popup is dismissed.
     */
    private final AtomicBoolean isShowingAddressDiglog = new AtomicBoolean(false);

    /**
     * Posted by ServiceCardManager when the service card list has loaded; it refreshes the service
     * popup list and the order label.
     */
    private static final int MSG_GET_SERVICE_CARD_DATA_SUCCEED = 2305;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class's onCreate runs with
        // this layout already in place; pullToRefreshLayout, used later, is a base-class field.
        setContentView(R.layout.activity_service_service_shop);
        super.onCreate(savedInstanceState);
        listView = (PullableListView) findViewById(R.id.listView);
        adapter = new ServiceShopListAdapter();
        listView.setAdapter(adapter);
        lnlyArea = (LinearLayout) findViewById(R.id.lnlyArea);
        lnlyService = (LinearLayout) findViewById(R.id.lnlyService);
        lnlyOrder = (LinearLayout) findViewById(R.id.lnlyOrder);
        tvNote = (MarqueeTextView) findViewById(R.id.tvNote);
        lnlyArea.setOnClickListener(this);
        lnlyService.setOnClickListener(this);
        lnlyOrder.setOnClickListener(this);
        tvArea = (TextView) lnlyArea.findViewById(R.id.tvArea);
        tvService = (TextView) lnlyService.findViewById(R.id.tvService);
        tvOrder = (TextView) lnlyOrder.findViewById(R.id.tvOrder);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        setMiddleTitle("服务门店");
        setLineVisibility(View.INVISIBLE);
        setRightImageSrc(R.drawable.ic_search);
        // The caller can preselect a service card. Both id and name must be non-empty to replace
        // the all-services default, and ServiceStatus defaults to true (can buy).
        Intent intent = getIntent();
        String serviceId = intent.getStringExtra("ServiceId");
        String serviceCardName = intent.getStringExtra("ServiceName");
        boolean isCanBuy = intent.getBooleanExtra("ServiceStatus", true);
        if (!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(serviceCardName)) {
            curCardInfo.ServiceId = serviceId;
            curCardInfo.ServiceCardName = serviceCardName;
            curCardInfo.setCanBuy(isCanBuy);
        }

        // Starts loading the service card list now, so it is usually ready by the time the service
        // popup opens.
        ServiceCardManager.getInstance().init(getBaseAsyncHandler(), MSG_GET_SERVICE_CARD_DATA_SUCCEED);

        // Must run after curCardInfo is set, because every query it starts reads
        // curCardInfo.ServiceId.
        initData();


        // tvStatus is shown only when the preselected card cannot be bought.
        if (!TextUtils.isEmpty(curCardInfo.ServiceCardName)) {
            tvService.setText(curCardInfo.ServiceCardName);
            if (!curCardInfo.isCanBuy()) {
                tvStatus.setVisibility(View.VISIBLE);
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(curOrder.Name)) {
            tvOrder.setText(curOrder.Name);
        }


        //初始化下
        setHasData(pullToRefreshLayout);

    }

    /**
     * Starts the first data load either from the cached last location or straight away under grade
     * ordering, then asks the location helper for a fresh fix to update it.
     */
    private void initData() {
        locationHelper = LocationHelper.getInstance();
        // With a cached fix, handleLocation in mode 1 resolves the city and triggers a manual
        // refresh. Without one, the default city name is shown and the load goes straight to the
        // server without coordinates.
        if (locationHelper.getLastLocationInfo() != null) {
            String cityName = locationHelper.getLastLocationInfo().getCity();
            handleLocation(cityName, 1, "正在读取位置信息...");

        } else {

            curOrder = new ServiceCardOrder(TEXT_SERVICE_GRADE, "3");
            tvArea.setText(DEFAULT_AREA_NAME);
            getDataFromServer(true, false);
        }

        //定位操作
        locationHelper.setLocationChangeListener(new LocationHelper.OnLocationChangeListener() {
            @Override
            public void onLocationChange(BDLocation location) {
                //location==null,  定位失败了
                if (location != null) {
                    // Only a non-null fix is handled. The helper is stopped right after, and mode
                    // 2 posts MSG_LOCATION_SUCCEED instead of a manual refresh.
                    String cityName = location.getCity();
                    locationHelper.stop();
                    handleLocation(cityName, 2, "正在更新位置信息...");
                }
            }
        });
        // Started only after the listener is attached, so the first fix is not missed by this
        // class.
        locationHelper.start();


    }




    /**
     * @param cityName
     * @param updateMode 1- 第一次更新   2- 非第一次更新
     * @param note
     */
    private void handleLocation(final String cityName, final int updateMode, final String note) {
        // Runs on a new thread, bracketed by sendOperationMsgStart with the given note and
        // sendOperationMsgEnd. It writes locatCity, locatDistrict, the coordinates and the
        // selection fields that later queries read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendOperationMsgStart(note);
                // Coordinates are turned into strings by concatenation; for example, a longitude
                // of 113.26 becomes "113.26".
                locatCity = DeliveryAdressManager.getInstance().getCityByCityName(cityName, true);
                locatDistrict = DeliveryAdressManager.findDistrictInCity(locatCity, locationHelper.getLastLocationInfo().getDistrict());
                longitude = locationHelper.getLastLocationInfo().getLongitude() + "";
                latitude = locationHelper.getLastLocationInfo().getLatitude() + "";

                // When the located city is not found, the cached default city is used. When no
                // district is found, selectArea keeps whatever it held before.
                if (locatCity != null) {
                    selectCity = locatCity;
                } else {
                    if (defaultCity == null) {
                        defaultCity = DeliveryAdressManager.getInstance().getCityByCityName(DEFAULT_AREA_NAME, true);
                    }
                    selectCity = defaultCity;
                }


                if (locatDistrict != null) {
                    selectArea = locatDistrict;
                } else {
                    locatDistrict = null;
                }
                // Empty strings are passed to the query object when there is no city or area
                // selection.
                String cityCode = "";
                if (selectCity != null) {
                    cityCode = selectCity.cityCode;
                }
                String districtId = "";
                if (selectArea != null) {
                    districtId = selectArea.areaId;
                }
                // Must happen before the refresh below, since the query object carries this
                // location into the distance queries.
                sc1136QueryBusinessShop.setLocationData(longitude, latitude, cityCode, districtId);
                sendOperationMsgEnd();
                // Mode 1 posts manualRefresh so it runs on the layout's UI thread. Mode 2 reports
                // through the handler, which refetches only under distance ordering.
                switch (updateMode) {
                    case 1:
                        pullToRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshLayout.manualRefresh();
                            }
                        });
                        break;

                    case 2:
                        sendMsg(MSG_LOCATION_SUCCEED);
                        break;
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            // Stops location updates in onDestroy as well as onPause. start() is called only from
            // initData, and onResume does not restart it.
            locationHelper.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lnlyArea:
                if (popupWindowService != null && popupWindowService.isShowing()) {
                    popupWindowService.dismiss();
                }
                if (popupWindowOrder != null && popupWindowOrder.isShowing()) {
                    popupWindowOrder.dismiss();
                }
                tvArea.setTextColor(getResources().getColor(R.color.service_pop_btn_select));
                tvService.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                tvStatus.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                tvOrder.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                showPopupAreaView();
                break;
            case R.id.lnlyService:
                if (popupWindowArea != null && popupWindowArea.isShowing()) {
                    popupWindowArea.dismiss();
                }
                if (popupWindowOrder != null && popupWindowOrder.isShowing()) {
                    popupWindowOrder.dismiss();
                }
                tvArea.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                tvService.setTextColor(getResources().getColor(R.color.service_pop_btn_select));
                tvStatus.setTextColor(getResources().getColor(R.color.service_pop_btn_select));
                tvOrder.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                showPopupServiceView();
                break;
            case R.id.lnlyOrder:
                if (popupWindowArea != null && popupWindowArea.isShowing()) {
                    popupWindowArea.dismiss();
                }
                if (popupWindowService != null && popupWindowService.isShowing()) {
                    popupWindowService.dismiss();
                }
                tvArea.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                tvService.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                tvStatus.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                tvOrder.setTextColor(getResources().getColor(R.color.service_pop_btn_select));
                showPopupOrderView();
                break;
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        // Runs on the base handler, so the list and views are touched only here. refreshFinish
        // gets 1 on each failure path and 0 on each success path.
        super.handleMsg(msg);
        @SuppressWarnings("unchecked") ArrayList<BusinessShopInfo> infos;
        switch (msg.what) {
            case MSG_GET_DATA_NETWORK_ERROR:
                setNoData(pullToRefreshLayout, "网络异常,请保持网络畅通！");
                showToast("网络故障");
                pullToRefreshLayout.refreshFinish(1);
                break;
            // onUserChangeLocaton sets the new selection and isUserChangeLocation before posting
            // this message. Dismissing the popup here therefore makes its dismiss listener keep
            // the new area rather than restore the backup.
            case MSG_CHANGE_DISTRICTID_DATA_SUCCEED:
                if (popupWindowArea != null) {
                    popupWindowArea.dismiss();
                }
                // The unchecked cast is to the list that the worker filled and passed as msg.obj.
                infos = (ArrayList<BusinessShopInfo>) msg.obj;
                if (infos.size() == 0) {
                    setNoData(pullToRefreshLayout, "没有数据");
                } else {
                    setHasData(pullToRefreshLayout);
                }
                businessShopInfos.clear();
                businessShopInfos.addAll(infos);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pullToRefreshLayout.refreshFinish(0);
                break;
            // curCardInfo is already updated by the worker, so the dismiss listener shows the new
            // card name on tvService.
            case MSG_CHANGE_SERVICE_CARD_DATA_SUCCEED:
                if (popupWindowService != null) {
                    popupWindowService.dismiss();
                }
                infos = (ArrayList<BusinessShopInfo>) msg.obj;
                if (infos.size() == 0) {
                    setNoData(pullToRefreshLayout, "没有数据");
                } else {
                    setHasData(pullToRefreshLayout);
                }
                businessShopInfos.clear();
                businessShopInfos.addAll(infos);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pullToRefreshLayout.refreshFinish(0);
                break;
            // Replaces the list in the same way for a new sort order. The order popup's dismiss
            // listener then shows curOrder.Name.
            case MSG_CHANGE_ORDER_DATA_SUCCEED:
                if (popupWindowOrder != null) {
                    popupWindowOrder.dismiss();
                }
                infos = (ArrayList<BusinessShopInfo>) msg.obj;
                if (infos.size() == 0) {
                    setNoData(pullToRefreshLayout, "没有数据");
                } else {
                    setHasData(pullToRefreshLayout);
                }
                businessShopInfos.clear();
                businessShopInfos.addAll(infos);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pullToRefreshLayout.refreshFinish(0);
                break;
            // A fresh fix refetches only under distance ordering, forcing the located city and
            // district. The area label prefers the selected district name when it has an id,
            // otherwise the city name.
            case MSG_LOCATION_SUCCEED:
                if (curOrder.Order.equals("1")) {
                    getDataFromServer(true, true);

                }
                if (!TextUtils.isEmpty(selectArea.areaName) && !TextUtils.isEmpty(selectArea.areaId)) {
                    tvArea.setText(selectArea.areaName);
                } else if (selectCity != null) {
                    tvArea.setText(selectCity.cityName);
                }
                break;
            // The popup adapter exists only if the service popup has been opened; otherwise the
            // list is copied when that popup's adapter is built.
            case MSG_GET_SERVICE_CARD_DATA_SUCCEED:
                if (popupWindowServiceAdapter != null) {
                    popupWindowServiceAdapter.setServiceCardInfos(ServiceCardManager.getInstance().getServiceCardInfos());
                }
                tvOrder.setText(curOrder.Name);
                break;
            // A refresh replaces the whole list; an empty result shows the no-data view and the
            // area note.
            case MSG_REFRESH_DATA_SUCCEED:
                infos = (ArrayList<BusinessShopInfo>) msg.obj;
                if (infos.size() == 0) {
                    setNoData(pullToRefreshLayout, "没有数据");
                } else {
                    setHasData(pullToRefreshLayout);
                }
                businessShopInfos.clear();
                businessShopInfos.addAll(infos);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                pullToRefreshLayout.refreshFinish(0);
                break;
            // Load-more appends to the list. Null is reported as a failure, and an empty list
            // means there are no more pages: the refresh finishes as a success with a toast.
            case MSG_GET_MORE_DATA_SUCCEED:
                infos = (ArrayList<BusinessShopInfo>) msg.obj;
                if (infos == null) {
                    pullToRefreshLayout.refreshFinish(1);
                    showToast("获取更多数据失败");
                } else if (infos.size() == 0) {

                    pullToRefreshLayout.refreshFinish(0);
                    showToast("没有更多数据了");
                } else {
                    pullToRefreshLayout.refreshFinish(0);
                    setHasData(pullToRefreshLayout);
                    businessShopInfos.addAll(infos);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // The no-data text depends on whether the network is currently available, so the user
            // can tell connectivity problems apart from server failures.
            case MSG_GET_DATA_FAILED:
                showToast("获取数据失败");
                if (!GeneralUtil.isNetworkAvailable()) {
                    setNoData(pullToRefreshLayout, "网络异常,请保持网络畅通！");
                } else {
                    setNoData(pullToRefreshLayout, "获取数据失败");
                }
                pullToRefreshLayout.refreshFinish(1);
                break;
        }
    }

    @Override
    protected void setNoData(View viewHasData, String text) {
        super.setNoData(viewHasData, text);
        String area = null;
        if (selectArea != null && !TextUtils.isEmpty(selectArea.areaName) && !TextUtils.isEmpty(selectArea.areaId)) {
            area = selectArea.areaName;
        } else if (selectCity != null && !TextUtils.isEmpty(selectCity.cityCode) && !TextUtils.isEmpty(selectCity.cityName)) {
            area = selectCity.cityName;
        }
        if (!TextUtils.isEmpty(area) && curCardInfo != null && !TextUtils.isEmpty(curCardInfo.ServiceCardName)
                ) {
            String note = area + "暂无商家支持" + curCardInfo.ServiceCardName + "服务";
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setText(note);

        }

    }

    @Override
    protected void setHasData(View viewHasData) {
        super.setHasData(viewHasData);
        tvNote.setVisibility(View.GONE);
    }

    @Override
    protected void onNoDataViewClick(View v) {
        getDataFromServer(true, false);
    }

    /**
     * refresh=true asks for a first page of 10, and false asks for the next page. forceLocation
     * replaces the selected city and area with the located ones under distance ordering. The
     * outcome is posted as a refresh or load-more message.
     */
    private void getDataFromServer(final boolean refresh, final boolean forceLocation) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                sendOperationMsgStart("正在获取服务门店数据...");
                // Fills the default city cache so that fallbacks in the popups have a value.
                if (defaultCity == null) {
                    defaultCity = DeliveryAdressManager.getInstance().getCityByCityName(DEFAULT_AREA_NAME, true);
                }
                String ret = null;
                ArrayList<BusinessShopInfo> infos = new ArrayList<BusinessShopInfo>();
                // The distance refresh needs the located city and district and both selections. If
                // any is missing, even a refresh calls getMoreDataOrderByDistance, yet the result
                // is still posted as MSG_REFRESH_DATA_SUCCEED because refresh is true.
                if (curOrder.Order.equals("1")) {
                    if (refresh && locatCity != null && locatDistrict != null
                            && selectCity != null && selectArea != null) {

                        String cityCode = selectCity.cityCode;
                        String areaId = selectArea.areaId;
                        //若强制使用定位到的城市
                        if (forceLocation) {
                            cityCode = locatCity.cityCode;
                            areaId = locatDistrict.areaId;
                        }
                        ret = sc1136QueryBusinessShop.getResreshDataOrderByDistance(curCardInfo.ServiceId, 10, longitude, latitude, cityCode, areaId, infos);
                    } else {
                        ret = sc1136QueryBusinessShop.getMoreDataOrderByDistance(curCardInfo.ServiceId, infos);
                    }
                } else if (curOrder.Order.equals("2")) {
                    if (refresh) {

                        ret = sc1136QueryBusinessShop.getResreshDataOrderByJoinTime(curCardInfo.ServiceId, 10, infos);
                    } else {
                        ret = sc1136QueryBusinessShop.getMoreDataOrderByJoinTime(curCardInfo.ServiceId, infos);
                    }
                } else if (curOrder.Order.equals("3")) {
                    if (refresh) {
                        ret = sc1136QueryBusinessShop.getResreshDataOrderByGrade(curCardInfo.ServiceId, 10, infos);
                    } else {
                        ret = sc1136QueryBusinessShop.getMoreDataOrderByGrade(curCardInfo.ServiceId, infos);
                    }
                }
                // "0000" leads to a success message and "3311" to the network-error message. Any
                // other code, or an empty or null result (including an order outside "1" to "3",
                // which leaves ret null), leads to MSG_GET_DATA_FAILED.
                if (!TextUtils.isEmpty(ret)) {
                    if (ret.equals("0000")) {
                        if (refresh) {
                            sendMsg(MSG_REFRESH_DATA_SUCCEED, infos);
                        } else {
                            sendMsg(MSG_GET_MORE_DATA_SUCCEED, infos);
                        }

                    } else if (ret.equals("3311")) {
                        sendMsg(MSG_GET_DATA_NETWORK_ERROR);
                    } else {
                        sendMsg(MSG_GET_DATA_FAILED);
                    }
                } else {
                    sendMsg(MSG_GET_DATA_FAILED);
                }
                sendOperationMsgEnd();

            }
        }).start();
    }


    @Override
    protected void onTopRightClick() {
        super.onTopRightClick();
        // Passes the current coordinates to the search screen. They are null when no location has
        // been resolved.
        Intent intent = new Intent(context, SearchShopActivity.class);
        intent.putExtra("Longitude", longitude);
        intent.putExtra("Latitude", latitude);
        GeneralUtil.startActivityWithAnimIn(context, intent);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        super.onRefresh(pullToRefreshLayout);
        getDataFromServer(true, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        super.onLoadMore(pullToRefreshLayout);
        getDataFromServer(false, false);
    }


    /**
     * Grid of the districts of one city shown in the area popup. Tapping a cell runs an area query
     * for that city and district.
     */
    class PopupWindowAreaGridAdapter extends BaseAdapter {
        private EntityCity showCity;

        /**
         * Inserts allArea at index 0 of showCity.lstAreas itself, so the entry stays on that city
         * object. The name loop also catches an equal-named entry that contains() misses, so the
         * whole-city cell is never added twice.
         */
        public void setShowCity(EntityCity showCity) {
            this.showCity = showCity;
            //不让全城区域无法显示
            if (this.showCity != null && this.showCity.lstAreas != null && !this.showCity.lstAreas.contains(allArea)) {
                //全城区域显示前,要保证给再判断一下该城市是否已经添加该数据
                boolean isFind = false;
                for (EntityArea area : this.showCity.lstAreas) {
                    if (area.areaName.equals(allArea.areaName) || allArea.areaName.equals(area.areaName)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    this.showCity.lstAreas.add(0, allArea);
                }
            }
            isUserChangeLocation.set(false);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Returns 0 when no city or area list is set, so an empty grid is safe.
            return showCity != null && showCity.lstAreas != null ? showCity.lstAreas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return showCity != null && showCity.lstAreas != null ? showCity.lstAreas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a city or area list, the recycled or null convertView is returned unchanged.
            if (showCity != null && showCity.lstAreas != null) {
                final EntityArea area = showCity.lstAreas.get(position);

                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_service_pop_area, null);
                }


                Button btnDistrict = ViewHolder.get(convertView, R.id.btnDistrict);
                btnDistrict.setText(area.areaName);

                //默认
                btnDistrict.setTextColor(getResources().getColor(R.color.service_pop_item_normal));
                btnDistrict.setBackgroundColor(getResources().getColor(R.color.service_pop_item_bg_normal));
                // Position 0 is the whole-city cell and is highlighted when the selected area has
                // an empty id; any other cell is highlighted when its areaId equals the selected
                // one. Every cell is first reset to normal colors because views are recycled.
                if (selectArea != null) {
                    //全城区域
                    if (position == 0) {
                        if (TextUtils.isEmpty(selectArea.areaId)) {
                            btnDistrict.setTextColor(getResources().getColor(R.color.service_pop_item_select2));
                            btnDistrict.setBackgroundColor(getResources().getColor(R.color.service_pop_item_bg_select));
                        }
                    } else {
                        //正常
                        if (selectArea.areaId.equals(area.areaId)) {
                            btnDistrict.setTextColor(getResources().getColor(R.color.service_pop_item_select2));
                            btnDistrict.setBackgroundColor(getResources().getColor(R.color.service_pop_item_bg_select));
                        }
                    }

                }
                // Uses the grid's city together with the tapped area, so the selection changes
                // only if the query succeeds.
                btnDistrict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUserChangeLocaton(showCity, area);
                    }
                });
            }
            return convertView;
        }


    }

    /**
     * Queries the first 10 shops for the new city and area with the current card and coordinates.
     * Only on "0000" does it commit the selection (null area becomes allArea), set
     * isUserChangeLocation and post the change message; on failure the selection is untouched and
     * the popup stays open.
     */
    private void onUserChangeLocaton(final EntityCity newCity, final EntityArea newArea) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendOperationMsgStart(null);
                ArrayList<BusinessShopInfo> infos = new ArrayList<>();
                // Both city code and area id are sent; the whole-city entry contributes an empty
                // area id.
                String ret = sc1136QueryBusinessShop.getResreshDataWhenAreaChanged(curCardInfo.ServiceId, 10, longitude, latitude, newCity.cityCode, newArea.areaId, infos);
                Log.e("shoplog", "1136接口结果：" + ret);
                if (!TextUtils.isEmpty(ret)) {
                    if (ret.equals("0000")) {
                        selectCity = newCity;
                        selectArea = newArea;
                        if (selectArea == null) {
                            selectArea = allArea;
                        }
                        isUserChangeLocation.set(true);
                        sendMsg(MSG_CHANGE_DISTRICTID_DATA_SUCCEED, infos);
                    } else if (ret.equals("3311")) {
                        sendMsg(MSG_GET_DATA_NETWORK_ERROR);
                    } else {

                        sendMsg(MSG_GET_DATA_FAILED);
                    }
                } else {
                    sendMsg(MSG_GET_DATA_FAILED);
                }

                sendOperationMsgEnd();
            }
        }).start();

    }

    private void showPopupAreaView() {
        // Builds the area popup. It shows the current city and district, a grid of that city's
        // districts and a button that opens the full city picker.
        boolean hasLoacte = isLocated();
        PopupWindowAreaGridAdapter gridAdapter = new PopupWindowAreaGridAdapter();
        // The backup is taken before anything below can change the selection; a city that is null
        // or has no name falls back to defaultCity. The dismiss listener restores these values.
        final EntityCity backUpCity = selectCity != null ? (!TextUtils.isEmpty(selectCity.cityName) ? selectCity : defaultCity) : defaultCity;
        final EntityArea backUpDistrict = selectArea;
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.pop_service_shop_area, null);
        popupWindowArea = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popupWindowArea.setFocusable(true);
        popupWindowArea.setOutsideTouchable(true);
        // 设置背景颜色
        popupWindowArea.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#a0000000")));
        // 在筛选按钮下方显示
        popupWindowArea.showAsDropDown(lnlyArea);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowArea.dismiss();
            }
        });

        TextView tvCity = (TextView) popView.findViewById(R.id.tvCity);
        Button btnSelect = (Button) popView.findViewById(R.id.btnSelect);


        TextView tvDistrict = (TextView) popView.findViewById(R.id.tvDistrict);
        GridView gvDistrict = (GridView) popView.findViewById(R.id.gvDistrict);
        LinearLayout lnlyLocation = (LinearLayout) popView.findViewById(R.id.lnlyLocation);
        // Both labels show "--" until real names are filled in below.
        resetTextViewsText(new TextView[]{tvCity, tvDistrict}, "--");
        // When located, the location row shows the selected city name with the located district
        // name. Otherwise the row is hidden; if there is no usable selected city, the default city
        // with the whole-city area is chosen and the district label reads "没有定到位".
        if (hasLoacte) {
            tvCity.setText(selectCity.cityName);
            tvDistrict.setText(locatDistrict.areaName);

            lnlyLocation.setVisibility(View.VISIBLE);
        } else {
            //若没有定位到城市就不显示
            lnlyLocation.setVisibility(View.GONE);
            if (selectCity != null && !TextUtils.isEmpty(selectCity.cityName)) {
                tvCity.setText(selectCity.cityName);
                tvDistrict.setText(selectArea.areaName);
            } else {
                if (defaultCity != null) {
                    selectCity = defaultCity;
                } else {
                    selectCity = DeliveryAdressManager.getInstance().getCityByCityName(DEFAULT_AREA_NAME, true);
                }
                selectArea = allArea;
                tvCity.setText(selectCity.cityName);
                tvDistrict.setText("没有定到位");
            }
        }
        //选择城市显示
        EntityCity showCity = selectCity;
        // Cleared so that only a successful query made while this popup is open counts as a user
        // change.
        isUserChangeLocation.set(false);


        // One picker dialog per popup opening. The popup's dismiss listener tells it not to show,
        // so a late load does not pop it up over the list.
        final AddressWithBlankAreaPickerDialog areaPickerDialog = new AddressWithBlankAreaPickerDialog(context);
        // Restores the backed-up city and area unless a query succeeded, then relabels the area
        // button (district name with an id, else city name) and closes the picker.
        popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        tvArea.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                        if (!isUserChangeLocation.get()) {
                            selectCity = backUpCity;
                            selectArea = backUpDistrict;
                            if (selectArea == null) {
                                selectArea = allArea;
                            }
                        }
                        if (!TextUtils.isEmpty(selectArea.areaName) && !TextUtils.isEmpty(selectArea.areaId)) {
                            tvArea.setText(selectArea.areaName);
                        } else if (selectCity != null) {
                            tvArea.setText(selectCity.cityName);
                        }
                        if (areaPickerDialog != null) {
                            areaPickerDialog.setIsNeedShow(false);
                            isShowingAddressDiglog.set(false);
                        }
                    }
                }

        );
        // A second tap while the picker is loading or showing only shows a toast.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowingAddressDiglog.get()) {
                    showToast("正在加载城市列表，请稍后再试！");
                } else {
                    isShowingAddressDiglog.set(true);

                    // Preselects the picker by district id when one is chosen; otherwise the city
                    // code is used, for example on the whole-city entry.
                    UserAddress selectAddress = new UserAddress();
                    if (!TextUtils.isEmpty(selectArea.areaId)) {
                        selectAddress.districtId = selectArea.areaId;
                    } else {
                        selectAddress.cityCode = selectCity.cityCode;
                    }

                    // Keeps the last non-null address tree so later openings can reuse it.
                    areaPickerDialog.setOnAddressChangeLisener(new AddressWithBlankAreaPickerDialog.
                            OnAddressChangeLisener() {
                        @Override
                        public void onAddressChange(EntityChina allAddress) {
                            if (allAddress != null) {
                                ServiceShopActivity.this.allAddress = allAddress;
                            }
                        }
                    });
                    areaPickerDialog.showWithAddres(ServiceShopActivity.this.allAddress, selectAddress, new AddressWithBlankAreaPickerDialog.ButtonListener() {
                        @Override
                        public void buttonOkClick(String selectedProv, String selectedCity, String selectedDis, String selectedDisId, String provAreaCode, String cityAreaCode, String disAreaCode, String businessId) {
                            // Turns the picked names back into city and district objects; a
                            // district that cannot be found becomes allArea. It then runs the same
                            // query path as a grid tap.
                            EntityCity changeCity = DeliveryAdressManager.getInstance().getCityByCityName(selectedCity, true);
                            EntityArea selectDistrict = DeliveryAdressManager.findDistrictInCity(changeCity, selectedDis);
                            if (selectDistrict == null) {
                                selectDistrict = allArea;
                            }
                            onUserChangeLocaton(changeCity, selectDistrict);

                        }

                        @Override
                        public void buttonCancelClick() {

                        }
                    });
                    areaPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Lets the picker be opened again once it closes.
                            isShowingAddressDiglog.set(false);
                        }
                    });
                }
            }
        });


        // The adapter is attached before setShowCity, whose notifyDataSetChanged then fills the
        // grid.
        gvDistrict.setAdapter(gridAdapter);
        gridAdapter.setShowCity(showCity);
    }


    private boolean isLocated() {
        // True only when both coordinate strings are non-empty and a located city and district
        // were resolved; the distance order is disabled otherwise.
        return !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) && locatCity != null && locatDistrict != null;
    }


    private void showPopupServiceView() {
        // 一个自定义的布局，作为显示的内容
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_service_shop_service, null);
        popupWindowService = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popupWindowService.setFocusable(true);
        popupWindowService.setOutsideTouchable(true);
        // 设置背景颜色
        popupWindowService.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#a0000000")));
        // 在筛选按钮下方显示
        popupWindowService.showAsDropDown(lnlyService);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowService.dismiss();
            }
        });

        popupWindowService.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        tvService.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                        tvStatus.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                        Log.e("shoplog", "dismis curCardInfo.ServiceCardName:" + curCardInfo.ServiceCardName + "curCardInfo.ServiceId:" + curCardInfo.ServiceId);
                        if (!TextUtils.isEmpty(curCardInfo.ServiceCardName)) {
                            tvService.setText(curCardInfo.ServiceCardName);

                        }
                    }
                }

        );


        ListView lvPopupList = (ListView) popView.findViewById(R.id.lvPopupList);
        lvPopupList.setDivider(null);
        // A new adapter is built each time and kept in a field so
        // MSG_GET_SERVICE_CARD_DATA_SUCCEED can update the list if it arrives while the popup is
        // open.
        popupWindowServiceAdapter = new PopupWindowServiceListAdapter();
        lvPopupList.setAdapter(popupWindowServiceAdapter);


    }

    private PopupWindowServiceListAdapter popupWindowServiceAdapter;

    /**
     * List of service cards headed by the all-services entry. Tapping a row queries shops for that
     * card.
     */
    class PopupWindowServiceListAdapter extends BaseAdapter {


        private ArrayList<ServiceCardInfo> serviceCardInfos;


        /**
         * Row to highlight; -1 highlights none.
         */
        private int selectIndex = -1;

        /**
         * When the card manager is not initialised, loading starts again and the list stays empty
         * until the handler passes the loaded cards to setServiceCardInfos.
         */
        public PopupWindowServiceListAdapter() {

            serviceCardInfos = new ArrayList<ServiceCardInfo>();


            if (!ServiceCardManager.getInstance().isInit()) {
                ServiceCardManager.getInstance().init(getBaseAsyncHandler(), MSG_GET_SERVICE_CARD_DATA_SUCCEED);
            } else {
                setServiceCardInfos(ServiceCardManager.getInstance().getServiceCardInfos());
            }
        }


        /**
         * Copies the given list, prepends the all-services entry and highlights the row whose
         * ServiceId equals the current card's. With no match it falls back to row 0, and a current
         * card that cannot be bought highlights nothing. Example: cards A (id "7") and B (id "9")
         * with current id "9" become [all, A, B] with selectIndex 2.
         */
        public void setServiceCardInfos(ArrayList<ServiceCardInfo> serviceCardInfos) {
            this.serviceCardInfos = new ArrayList<ServiceCardInfo>(serviceCardInfos);
            if (this.serviceCardInfos != null && !this.serviceCardInfos.contains(serviceCardInfos)) {
                this.serviceCardInfos.add(0, allServiceCardInfo);
            }
            selectIndex = -1;
            for (int i = 0; i < this.serviceCardInfos.size(); i++) {
                ServiceCardInfo tempCardInfo = this.serviceCardInfos.get(i);
                if (tempCardInfo != null && tempCardInfo.ServiceId != null && tempCardInfo.ServiceId.equals(curCardInfo.ServiceId)) {
                    selectIndex = i;
                    break;
                }
            }
            if (selectIndex < 0) {
                selectIndex = 0;
            }
            if (!curCardInfo.isCanBuy()) {
                selectIndex = -1;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return serviceCardInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceCardInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Text color and check mark are reset first, because a recycled row may carry a
            // previous highlight.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_service_pop_service_type, null);

            }
            Button btnServiceType = ViewHolder.get(convertView, R.id.btnServiceType);
            ImageView ivSelect = ViewHolder.get(convertView, R.id.ivSelect);

            //默认颜色
            btnServiceType.setTextColor(getResources().getColor(R.color.service_pop_item_normal));
            //默认为隐藏
            ivSelect.setVisibility(View.INVISIBLE);

            if (position == selectIndex) {
                btnServiceType.setTextColor(getResources().getColor(R.color.service_pop_item_select));
                ivSelect.setVisibility(View.VISIBLE);
            }


            // The card is captured for the click handler below, so the query uses this row's card
            // and not curCardInfo.
            final ServiceCardInfo cardInfo = (ServiceCardInfo) getItem(position);

            btnServiceType.setText(cardInfo.ServiceCardName);
            // Queries the first 10 shops for the tapped card. curCardInfo changes only on "0000",
            // before the success message is posted; on failure the popup stays open and the card
            // is unchanged.
            btnServiceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendOperationMsgStart(null);
                            ArrayList<BusinessShopInfo> infos = new ArrayList<BusinessShopInfo>();
                            String ret = sc1136QueryBusinessShop.getResreshDataWhenServiceTypeChanged(cardInfo.ServiceId, 10, infos);

                            Log.e("shoplog", "1136接口结果：" + ret);
                            if (!TextUtils.isEmpty(ret)) {
                                if (ret.equals("0000")) {
                                    curCardInfo = cardInfo;
                                    Log.e("shoplog", "1136 curCardInfo.ServiceCardName:" + curCardInfo.ServiceCardName + ",curCardInfo.ServiceId:" + curCardInfo.ServiceId);
                                    sendMsg(MSG_CHANGE_SERVICE_CARD_DATA_SUCCEED, infos);
                                } else if (ret.equals("3311")) {
                                    sendMsg(MSG_GET_DATA_NETWORK_ERROR);
                                } else {
                                    sendMsg(MSG_GET_DATA_FAILED, infos);
                                }
                            } else {
                                sendMsg(MSG_GET_DATA_FAILED, infos);
                            }
                            sendOperationMsgEnd();

                        }
                    }).start();
                }
            });


            return convertView;
        }
    }

    private void showPopupOrderView() {
        // 一个自定义的布局，作为显示的内容

        View popView = LayoutInflater.from(context).inflate(R.layout.pop_service_shop_order, null);
        popupWindowOrder = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popupWindowOrder.setFocusable(true);
        popupWindowOrder.setOutsideTouchable(true);
        // 设置背景颜色
        popupWindowOrder.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#a0000000")));
        // 在筛选按钮下方显示
        popupWindowOrder.showAsDropDown(lnlyOrder);

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowOrder.dismiss();
            }
        });
        popupWindowOrder.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        tvOrder.setTextColor(getResources().getColor(R.color.service_pop_btn_normal));
                        tvOrder.setText(curOrder.Name);
                    }
                }

        );


        ListView lvPopupList = (ListView) popView.findViewById(R.id.lvPopupList);
        lvPopupList.setDivider(null);
        PopupWindowOrderListAdapter lsitAdapter = new PopupWindowOrderListAdapter();
        lvPopupList.setAdapter(lsitAdapter);

    }

    /**
     * Offers three fixed orders: "1" nearest, "2" newest joined and "3" highest rated, in that row
     * order.
     */
    class PopupWindowOrderListAdapter extends BaseAdapter {
        private final List<ServiceCardOrder> serviceCardOrders = new ArrayList<>();

        public PopupWindowOrderListAdapter() {
            ServiceCardOrder cardOrder = new ServiceCardOrder();
            cardOrder.Name = TEXT_DISTANCE;
            cardOrder.Order = "1";
            ServiceCardOrder cardOrder2 = new ServiceCardOrder();
            cardOrder2.Name = TEXT_JOINTIME;
            cardOrder2.Order = "2";
            ServiceCardOrder cardOrder3 = new ServiceCardOrder();
            cardOrder3.Name = TEXT_SERVICE_GRADE;
            cardOrder3.Order = "3";

            serviceCardOrders.add(cardOrder);
            serviceCardOrders.add(cardOrder2);
            serviceCardOrders.add(cardOrder3);
        }

        @Override
        public int getCount() {
            return serviceCardOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceCardOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Becomes false when the distance row is drawn while not located. Nothing resets it, but a
         * new adapter is created every time the order popup opens.
         */
        private boolean isDistanceCanClck = true;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_service_pop_order, null);

            }
            Button btnOrder = ViewHolder.get(convertView, R.id.btnOrder);
            ImageView ivSelect = ViewHolder.get(convertView, R.id.ivSelect);

            final ServiceCardOrder cardOrder = (ServiceCardOrder) getItem(position);
            btnOrder.setText(cardOrder.Name);
            // The row matching curOrder gets the check mark and highlight color, and every other
            // row is reset, since rows are recycled.
            if (curOrder.Order.equals(cardOrder.Order)) {
                ivSelect.setVisibility(View.VISIBLE);
                btnOrder.setTextColor(getResources().getColor(R.color.service_pop_item_select));
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                btnOrder.setTextColor(getResources().getColor(R.color.service_pop_item_normal));
            }
            // Greys out the distance row when no location is available; the click handler below
            // then refuses it.
            if (cardOrder.Order.equals("1") && !isLocated()) {
                btnOrder.setTextColor(getResources().getColor(R.color.service_pop_item_cannot_select));
                isDistanceCanClck = false;
            }
            btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Distance order without a location only shows a toast asking the user to
                    // choose a city by hand.
                    if (cardOrder.Order.equals("1") && !isDistanceCanClck) {
                        showToast("获取当前位置失败，请手动选择城市");
                    } else {


                        // Queries the first 10 shops in the chosen order. Distance order here uses
                        // the selected city and area with the current coordinates, not the located
                        // ones.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendOperationMsgStart(null);
                                String ret = null;
                                ArrayList<BusinessShopInfo> infos = new ArrayList<BusinessShopInfo>();
                                if (cardOrder.Order.equals("1")) {
                                    ret = sc1136QueryBusinessShop.getResreshDataOrderByDistance(curCardInfo.ServiceId, 10,
                                            longitude, latitude, selectCity.cityCode, selectArea.areaId, infos);


                                } else if (cardOrder.Order.equals("2")) {
                                    ret = sc1136QueryBusinessShop.getResreshDataOrderByJoinTime(curCardInfo.ServiceId, 10, infos);
                                } else if (cardOrder.Order.equals("3")) {
                                    ret = sc1136QueryBusinessShop.getResreshDataOrderByGrade(curCardInfo.ServiceId, 10, infos);
                                }

                                Log.e("shoplog", "1136接口结果：" + ret);
                                if (!TextUtils.isEmpty(ret)) {
                                    // curOrder is updated only on "0000"; on failure the previous
                                    // order stays and the popup stays open.
                                    if (ret.equals("0000")) {
                                        sendMsg(MSG_CHANGE_ORDER_DATA_SUCCEED, infos);
                                        curOrder = cardOrder;
                                    } else if (ret.equals("3311")) {
                                        sendMsg(MSG_GET_DATA_NETWORK_ERROR);
                                    } else {
                                        sendMsg(MSG_GET_DATA_FAILED, infos);
                                    }
                                } else {
                                    sendMsg(MSG_GET_DATA_FAILED, infos);
                                }
                                sendOperationMsgEnd();
                            }
                        }).start();
                    }
                }
            });

            return convertView;
        }
    }


    /**
     * 排序条件
     */
    public static class ServiceCardOrder {
        /**
         * Name is the display label; Order is the code "1" to "3" that getDataFromServer and the
         * order adapter compare to choose a query.
         */
        public String Name;
        public String Order;

        public ServiceCardOrder() {
        }

        public ServiceCardOrder(String name, String order) {
            Name = name;
            Order = order;
        }
    }

    /**
     * 服务商家列表
     */
    class ServiceShopListAdapter extends BaseAdapter {

        /**
         * Counts the shared businessShopInfos list, which only handleMsg changes on the handler
         * thread.
         */
        @Override
        public int getCount() {
            return businessShopInfos.size();
        }

        @Override
        public synchronized BusinessShopInfo getItem(int position) {
            return businessShopInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one shop row: image, name, service card icons, type, rating, address link and
         * distance. Tapping the row opens the shop detail screen.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_service_shop, null);
            }
            ImageView ivImg = ViewHolder.get(convertView, R.id.ivImg);
            TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
            ImageView ivSupportWashCard = ViewHolder.get(convertView, R.id.ivSupportWashCard);
            ImageView ivSupportMaintenanceCard = ViewHolder.get(convertView, R.id.ivSupportMaintenanceCard);
            ImageView ivSupportRepairCard = ViewHolder.get(convertView, R.id.ivSupportRepairCard);
            TextView tvMerchantshopType = ViewHolder.get(convertView, R.id.tvMerchantshopType);
            RatingBar rbGrade = ViewHolder.get(convertView, R.id.rbGrade);
            TextView tvGrade = ViewHolder.get(convertView, R.id.tvGrade);
            TextView tvAddress = ViewHolder.get(convertView, R.id.tvAddress);
            TextView tvDistance = ViewHolder.get(convertView, R.id.tvDistance);
            LinearLayout lnlyAddress = ViewHolder.get(convertView, R.id.lnlyAddress);
            TextView tvUnit = ViewHolder.get(convertView, R.id.tvUnit);
            LinearLayout lnlyDistance = ViewHolder.get(convertView, R.id.lnlyDistance);


            //下划线
            tvAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            //抗锯齿
            tvAddress.getPaint().setAntiAlias(true);


            //重设文字
            resetTextViewsText(new TextView[]{tvTitle, tvMerchantshopType, tvGrade, tvAddress, tvDistance, tvUnit}, "--");


            // The shop is captured final so the address and row click handlers open the shop for
            // this position.
            final BusinessShopInfo businessShopInfo = businessShopInfos.get(position);


            //加载图片
            if (volleyWrap == null) {
                // Created on the first row drawn and then reused by every later row.
                volleyWrap = new VolleyWrap(context, GetPictureUtil.getVolleyCacheFile());
            }

            // The icon drawable is used both while the image loads and when the load fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivImg, R.drawable.icon, R.drawable.icon);
            // ImageUrl may hold several entries; it is passed with ";" to
            // StringUtil.getFristSubString, and the result is the URL that gets loaded.
            String imgUrl = StringUtil.getFristSubString(businessShopInfo.ImageUrl, ";");
            Log.w("shoplog", "vo imgUrl:" + imgUrl);
            volleyWrap.getmImageLoader().get(imgUrl, listener);


            //商店名字
            tvTitle.setText(businessShopInfo.Name);

            //服务类型
            ArrayList<String> serviceTypes = businessShopInfo.ServiceType;
            // All three icons are hidden first because rows are recycled. Any code in ServiceType
            // other than "1", "2" or "3" is ignored, and repeats are harmless.
            ivSupportWashCard.setVisibility(View.GONE);
            ivSupportMaintenanceCard.setVisibility(View.GONE);
            ivSupportRepairCard.setVisibility(View.GONE);
            //1洗卡 2保养卡 3维修卡
            if (serviceTypes != null) {
                for (int i = 0; i < serviceTypes.size(); i++) {
                    String type = serviceTypes.get(i);
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equalsIgnoreCase("1")) {
                            ivSupportWashCard.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("2")) {
                            ivSupportMaintenanceCard.setVisibility(View.VISIBLE);
                        } else if (type.equalsIgnoreCase("3")) {
                            ivSupportRepairCard.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            //汽修类型
            tvMerchantshopType.setText(businessShopInfo.MerchantshopType);

            //评分
            rbGrade.setRating(Float.parseFloat(businessShopInfo.Grade));
            // The grade string is shown as received; the rating bar above parses the same string
            // as a float.
            tvGrade.setText(businessShopInfo.Grade);

            //地址，距离
            if (TextUtils.isEmpty(businessShopInfo.Address)) {
                // With no address, the block is hidden and its click listener is cleared, so a
                // recycled row cannot open the map for a previous shop.
                lnlyAddress.setVisibility(View.INVISIBLE);
                lnlyAddress.setOnClickListener((View.OnClickListener) null);
            } else {
                lnlyAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(businessShopInfo.Address);
                // Opens ShopMapActivity with this shop's coordinates, name, full address and
                // merchant id.
                lnlyAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShopMapActivity.class);
                        intent.putExtra(ShopMapActivity.EXTRA_KEY_LONGITUDE, businessShopInfo.Longitude);
                        intent.putExtra(ShopMapActivity.EXTRA_KEY_LATITUDE, businessShopInfo.Latitude);
                        intent.putExtra(ShopMapActivity.EXTRA_KEY_NAME, businessShopInfo.Name);
                        intent.putExtra(ShopMapActivity.EXTRA_KEY_ADDRESS, businessShopInfo.FullAddress);
                        intent.putExtra(ShopMapActivity.EXTRA_KEY_MERCHANTID, businessShopInfo.MerchantId);

                        startActivity(intent);
                    }
                });
            }
            // The distance block is shown only when this device's coordinates are known. It is
            // hidden again below when the shop has no distance.
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                lnlyDistance.setVisibility(View.VISIBLE);
            } else {
                lnlyDistance.setVisibility(View.INVISIBLE);
            }
            // The distance is rounded half-up to one decimal before the metre check. So "2.34"
            // shows "2.3" with "km+", and "0.96" rounds to 1.0 and stays in km. "0.94" rounds to
            // 0.9, goes through GeneralUtil.km2m, is truncated by intValue and gets "m+".
            if (!TextUtils.isEmpty(businessShopInfo.Distance)) {
                tvUnit.setText("km+");
                double distance = Double.parseDouble(businessShopInfo.Distance);
                BigDecimal b = new BigDecimal(distance);
                distance = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (distance < 1) {
                    distance = GeneralUtil.km2m(distance);
                    tvUnit.setText("m+");
                    BigDecimal b2 = new BigDecimal(distance);
                    distance = b2.intValue();
                }
                tvDistance.setText(distance + "");
            } else {
                lnlyDistance.setVisibility(View.INVISIBLE);
            }
            // The whole row opens ShopDetailActivity with the merchant id under the "MechantId"
            // key.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopDetailActivity.class);
                    String mechantId = businessShopInfo.MerchantId;
                    intent.putExtra("MechantId", mechantId);
                    GeneralUtil.startActivityWithAnimIn(context, intent);
                }
            });
            return convertView;
        }

    }


}
