/*
 * Shows the details of one service card fetched from the server and lets the user open the card's
 * shop list, buy it or share it. onCreate binds the views, resets the text fields and starts the
 * fetch, which calls SC1135GetServiceDetails on a worker thread. The outcome comes back as a
 * message to handleMsg, which fills every view from the returned ServiceDetailInfo. That stored
 * object is the state that onClick and the share action read later, so both check whether a load
 * has succeeded. Tapping the no-data view runs the same fetch again.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.model.ServiceDetailInfo;
import com.zendeza.ccbad.model.ShopDetailInfo;
import com.zendeza.ccbad.myview.MyNetworkImageView;
import com.zendeza.ccbad.server.cmd.SC1135GetServiceDetails;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.StringUtil;
import com.zendeza.ccbad.util.VolleyWrap;

/**
 * 服务卡详情页Activity
 *
 */
public class ServiceDetailsActivity extends BaseServiceActivity {
    /**
     * Set only by a success message in handleMsg and null until then; onClick and onTopRightClick
     * both check for null before using it.
     */
    private ServiceDetailInfo serviceDetailInfo;
    /**
     * Message code for the network-error result of the detail call; handleMsg shows the no-data
     * view with a network message for it instead of a toast.
     */
    private static final int MSG_GET_DATA_NETWORK_ERROR = 275;//网络异常
    public static final int MSG_GET_INTRODUCE_DATA_SUCCEED = 1100;
    public static final int MSG_GET_DATA_FAILED = 1102;

    private ListView lvIntroduce;
    /**
     * Shows the ServiceExtra entries; its rows are replaced through setContentInfos on each
     * successful load.
     */
    @SuppressWarnings("rawtypes")
    private ContentInfoListAdapter introduceAdapter;
    private Button btnBuy;
    private ImageView ivImg;
    private TextView tvCardName;
    private TextView tvValidity;
    private LinearLayout lnlyServiceExtraIntroduceContent;//本店服务产品介绍
    private LinearLayout lnlyServiceExtraIntroduce;//本店服务产品介绍
    private TextView tvPrice;
    private TextView tvVehicleType;
    private TextView tvServiceShopCountAll;
    private LinearLayout lnlyServiceShop;
    private TextView tvBuyPrice;
    private LinearLayout lnlyData;

    /**
     * Created on the first image load by either handleMsg or loadImage, then reused for the card
     * picture and every introduce image.
     */
    private VolleyWrap volleyWrap;
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_service_details);
        super.onCreate(savedInstanceState);

        //顶部title栏
        setMiddleTitle("服务详情");
        setLineVisibility(View.INVISIBLE);
        setRightImageSrc(R.drawable.share_img);

        //初始化View
        ivImg = (ImageView) findViewById(R.id.ivImg);
        tvCardName = (TextView) findViewById(R.id.tvCardName);
        tvValidity = (TextView) findViewById(R.id.tvValidity);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvVehicleType = (TextView) findViewById(R.id.tvVehicleType);


        lnlyServiceShop = (LinearLayout) findViewById(R.id.lnlyServiceShop);
        tvServiceShopCountAll = (TextView) findViewById(R.id.tvServiceShopCountAll);

        lnlyData = (LinearLayout) findViewById(R.id.lnlyData);

        lvIntroduce = (ListView) findViewById(R.id.lvIntroduce);
        lnlyServiceExtraIntroduce = (LinearLayout) findViewById(R.id.lnlyServiceExtraIntroduce);
        lnlyServiceExtraIntroduceContent = (LinearLayout) findViewById(R.id.lnlyServiceExtraIntroduceContent);
        tvBuyPrice = (TextView) findViewById(R.id.tvBuyPrice);
        btnBuy = (Button) findViewById(R.id.btnBuy);

        //初始化ListView
        introduceAdapter = new ContentInfoListAdapter(R.layout.item_content);
        lvIntroduce.setAdapter(introduceAdapter);
        lvIntroduce.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        // A 14 dp gap between list rows, converted to pixels for the current screen density.
        lvIntroduce.setDividerHeight(GeneralUtil.dip2px(context, 14));

        //设置点击事件
        lnlyServiceShop.setOnClickListener(this);

        serviceId = getIntent().getStringExtra("ServiceId");

        // Each text view goes through resetTextViewText before any data arrives; handleMsg uses
        // the same call when the price is missing.
        resetTextViewText(tvCardName);
        resetTextViewText(tvValidity);
        resetTextViewText(tvVehicleType);
        resetTextViewText(tvServiceShopCountAll);
        resetTextViewText(tvPrice);
        resetTextViewText(tvBuyPrice);

        // The content area starts marked as having data, so the no-data view appears only when
        // handleMsg gets null info or the network-error code.
        setHasData(lnlyData);

        initIntroduceData();
    }

    /**
     * Tapping the no-data placeholder repeats the same server fetch.
     */
    @Override
    protected void onNoDataViewClick(View v) {
        initIntroduceData();
    }

    private void initIntroduceData() {
        getIntroduceDataFromServer();
    }

    /**
     * 连接服务器获取数据
     */
    private synchronized void getIntroduceDataFromServer() {
        // The network call runs off the UI thread, and its results reach the views only through
        // sendMsg and handleMsg.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Start and end operation messages bracket the call; the end message follows the
                // result message on every path.
                sendOperationMsgStart(null);

                // The thread reads the "ServiceId" extra from the intent itself.
                String serviceId = getIntent().getStringExtra("ServiceId");

                ServiceDetailInfo info = new ServiceDetailInfo();
                SC1135GetServiceDetails interface1135 = new SC1135GetServiceDetails();
                // exec fills info in place and returns a status string; "0000" means success, one
                // other code means a network error, and anything else, including an empty result,
                // means failure.
                String result = interface1135.exec(serviceId, info);
                Log.e("dbg", "1135接口结果：" + result);

                if (!TextUtils.isEmpty(result)) {
                    if (result.equals("0000")) {
                        //获取服务信息成功
                        sendMsg(MSG_GET_INTRODUCE_DATA_SUCCEED, info);
                    } else if (result.equals("3311")) {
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
    protected void handleMsg(Message msg) {

        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_GET_INTRODUCE_DATA_SUCCEED:
                // For a null object the no-data view is shown; otherwise every field is refilled
                // from the new object, so a retry overwrites the previous load.
                serviceDetailInfo = (ServiceDetailInfo) msg.obj;
                if (serviceDetailInfo == null) {

                    setNoData(lnlyData, "没有数据");
                    break;
                }

                setHasData(lnlyData);

                //加载卡片图片
                if (volleyWrap == null) {
                    volleyWrap = new VolleyWrap(context, GetPictureUtil.getVolleyCacheFile());
                }
                // The icon drawable is shown while the card picture loads and also if loading
                // fails.
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(ivImg,
                        R.drawable.icon, R.drawable.icon);
                // Only the entry that StringUtil.getFristSubString takes from the
                // semicolon-separated ImageUrl is loaded.
                String imgUrl = StringUtil.getFristSubString(serviceDetailInfo.ImageUrl, ";");
                volleyWrap.getmImageLoader().get(imgUrl, imageListener);

                tvCardName.setText(serviceDetailInfo.ServiceCardName);
                tvValidity.setText(serviceDetailInfo.Validity);
                tvVehicleType.setText(serviceDetailInfo.getVehicleTypeString());
                tvServiceShopCountAll.setText(serviceDetailInfo.CountAll);

                // The price goes through GeneralUtil.cent2Yuan with a currency-sign prefix and is
                // shown in both the header and the buy bar; an empty price resets both fields.
                if (!TextUtils.isEmpty(serviceDetailInfo.Price)) {
                    String text = "￥" + GeneralUtil.cent2Yuan(serviceDetailInfo.Price);
                    tvPrice.setText(text);
                    tvBuyPrice.setText(text);
                } else {
                    resetTextViewText(tvPrice);
                    resetTextViewText(tvBuyPrice);
                }

                // A buyable card gets an enabled button whose listener forwards to this activity's
                // onClick and reaches the btnBuy case; otherwise the button is disabled, restyled
                // and its listener removed.
                if (serviceDetailInfo.isCanBuy()) {
                    btnBuy.setText("购买");
                    btnBuy.setEnabled(true);
                    btnBuy.setBackgroundResource(R.drawable.btn_service_buy_selector);
                    btnBuy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ServiceDetailsActivity.this.onClick(v);
                        }
                    });
                } else {
                    btnBuy.setText("已下架");
                    btnBuy.setEnabled(false);
                    btnBuy.setBackgroundResource(R.drawable.overtime_shape);
                    btnBuy.setOnClickListener(null);

                }
                // ServiceExtra feeds the list, while Introduce below builds a separate block of
                // text and image views.
                introduceAdapter.setContentInfos(serviceDetailInfo.ServiceExtra);

                // The block is hidden first and shown only if at least one entry produced a view;
                // when Introduce is null, handling stops here, so the block stays hidden and the
                // scroll reset is skipped.
                lnlyServiceExtraIntroduceContent.setVisibility(View.GONE);
                if (serviceDetailInfo.Introduce == null)
                    break;
                boolean isShow = false;
                // Old views are removed so that a reload does not add a second copy of the block.
                lnlyServiceExtraIntroduce.removeAllViews();
                // For example, the entries [null, Text "  ", Img "a.png"] skip the null and the
                // blank text, add one image view and set isShow, so the block becomes visible;
                // types other than "Text" and "Img" are ignored.
                for (ShopDetailInfo.IntroduceInfo info : serviceDetailInfo.Introduce) {
                    if (info == null)
                        continue;
                    if ("Text".equals(info.Type)) {
                        if (info.Content == null || TextUtils.isEmpty(info.Content.trim()))
                            continue;
                        isShow = true;

                        TextView textView = new TextView(context);
                        // The HTML is parsed and then flattened to a plain string, so the markup
                        // is stripped rather than shown with styles.
                        textView.setText(Html.fromHtml(info.Content).toString());
                        textView.setPadding(0, 0, 0, 10);
                        // setTextSize(float) takes scaled units, so the pixel dimension is first
                        // converted with DensityUtils.px2Dp.
                        textView.setTextSize(DensityUtils.px2Dp(context,
                                getResources().getDimension(
                                        R.dimen.service_card_content_detail_size)));
                        lnlyServiceExtraIntroduce.addView(textView);
                    } else if ("Img".equals(info.Type)) {
                        if (TextUtils.isEmpty(info.Content))
                            continue;
                        isShow = true;
                        MyNetworkImageView imageView = new MyNetworkImageView(context);
                        imageView.setPadding(0, 0, 0, 10);
                        // Passing false keeps the view's own placeholder and error images instead
                        // of the system icons.
                        loadImage(info.Content, imageView, false);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.gravity = Gravity.LEFT;
                        lnlyServiceExtraIntroduce.addView(imageView, param);
                    }

                }
                if (isShow) {

                    lnlyServiceExtraIntroduceContent.setVisibility(View.VISIBLE);
                }
                //滚动回页面顶部
                final ScrollView scIntroduce = (ScrollView) findViewById(R.id.scIntroduce);
                // The scroll reset is posted so that it runs after the new content is laid out;
                // the null check covers a layout without this ScrollView.
                if (scIntroduce != null) {
                    scIntroduce.post(new Runnable() {
                        @Override
                        public void run() {
                            scIntroduce.scrollTo(0, 0);
                        }
                    });
                }

                break;
            // On failure a toast is shown and the base class's pullToRefreshLayout is told to
            // finish, while the current views stay as they are.
            case MSG_GET_DATA_FAILED:
                showToast("获取数据失败");
                pullToRefreshLayout.refreshFinish(1);
                break;
            case MSG_GET_DATA_NETWORK_ERROR:
                setNoData(lnlyData, "网络异常,请保持网络畅通！");
                break;
        }
    }

    /**
     * 加载图片
     *
     * @param networkImageView
     */
    private void loadImage(String imgUrl, MyNetworkImageView networkImageView,
                           boolean autoNeedDefaultIcon) {
        // This shares the lazily created VolleyWrap with handleMsg, so whichever runs first
        // creates it.
        if (volleyWrap == null) {

            volleyWrap = new VolleyWrap(context, GetPictureUtil.getVolleyCacheFile());
        }

        // When the flag is true, the system rotate and delete icons act as the placeholder and
        // error images.
        if (autoNeedDefaultIcon) {
            networkImageView.setDefaultImageResId(android.R.drawable.ic_menu_rotate);
            networkImageView.setErrorImageResId(android.R.drawable.ic_delete);
        }
        // The URL and the shared ImageLoader are handed to the view, which does the fetch.
        networkImageView.setImageUrl(imgUrl, volleyWrap.getmImageLoader());

    }

    @Override
    protected void onTopRightClick() {
        super.onTopRightClick();
        // Fallback title, used before a load succeeds or when the card name is empty.
        String shareTitle = "示例服务卡";
        if (serviceDetailInfo != null && !TextUtils.isEmpty(serviceDetailInfo.ServiceCardName)) {
            shareTitle = serviceDetailInfo.ServiceCardName;

        }
        String sharePreview = shareTitle + "，让爱车养护更方便快捷！" + "http://service.example/";
        // Shares the card's picture view together with the title and the preview text built above.
        picShare(ivImg, shareTitle, sharePreview);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Ignored until the details have loaded; the id, name and buyable state go to the shop
            // list, which is started through GeneralUtil's forced-login start.
            case R.id.lnlyServiceShop: {
                if (serviceDetailInfo == null) {
                    break;
                }
                Intent intent = new Intent(context, ServiceShopActivity.class);
                intent.putExtra("ServiceId", serviceDetailInfo.ServiceId);
                intent.putExtra("ServiceName", serviceDetailInfo.ServiceCardName);
                intent.putExtra("ServiceStatus", serviceDetailInfo.isCanBuy());
                GeneralUtil.startActivityForceUserLoginWithAnimIn(context, intent);
            }
            break;
            case R.id.btnBuy:
                Intent intent = new Intent(context, BuyServiceActivity.class);
                // The whole detail object is serialized to JSON under this extra key; this case is
                // reached only through the listener set for buyable cards.
                intent.putExtra("com.zendeza.ccbad.service.service_card.BuyServiceActivity.INFO", GsonTool.toJson(serviceDetailInfo));
                GeneralUtil.startActivityForceUserLoginWithAnimIn(context, intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the result code and the request code are both this value;
        // HandlerUtil.remove is applied to the base async handler before MainActivity is started
        // with CLEAR_TOP and this activity finishes.
        if (resultCode == requestCode && requestCode == 20817) {
            //用户未登录，跳转到主页面
            HandlerUtil.remove(getBaseAsyncHandler());
            Intent intent2 = new Intent(this, MainActivity.class);
            intent2.putExtra("type", "UserNoLogIn");
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            finish();
        }
        // super runs on every path, including after finish.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
