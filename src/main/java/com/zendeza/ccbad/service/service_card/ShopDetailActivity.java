/*
 * Shows one merchant's detail page. onCreate wires the views and adapters and blanks the text
 * fields, then getDataFromServer runs SC1137QueryShopDetail on a worker thread. That query fills
 * the shared shopDetailInfo and sends a result code, which handleMsg turns into either a filled
 * page or a no-data view; tapping the no-data view reruns the query. On success the
 * semicolon-separated Images string becomes urls, which processData (indicator dots) and
 * SlideImageAdapter (pager pages) both read. The selected page then decides whether
 * slidingFinishLayout ignores the pager area.
 */
package com.zendeza.ccbad.service.service_card;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ad.SlideImageLayout;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.ServiceCardInfo;
import com.zendeza.ccbad.model.ShopDetailInfo;
import com.zendeza.ccbad.myview.MyNetworkImageView;
import com.zendeza.ccbad.server.cmd.SC1137QueryShopDetail;
import com.zendeza.ccbad.service.BaseServiceActivity;
import com.zendeza.ccbad.service.my_service.MyServiceMainActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.ViewHolder;
import com.zendeza.ccbad.util.VolleyWrap;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseServiceActivity {
	/**
	 * Key of the intent string extra that carries the merchant id read in onCreate.
	 */
	public static final String MECHANTID = "MechantId";

	/**
	 * 显示错误信息
	 */
	public static final int MSG_GET_DATA_FAILED = 5501;
	/**
	 * Sent when the query returns "3311". It shows the no-data view with a network hint instead of
	 * the generic failure text.
	 */
	private static final int MSG_GET_DATA_NETWORK_ERROR = 5503;
	/**
	 * 显示成功
	 */
	public static final int MSG_GET_DATA_SUCCEED = 5500;
	private ViewPager vgImgPager;
	private String mechantId;
	private ShopDetailInfo shopDetailInfo;
	private TextView tvName;
	private RatingBar rbGrade;
	private TextView tvType;
	private TextView tvGrade;
	private TextView tvAddress;
	private TextView tvTel;
	private TextView tvPhoneNo;
	private TextView tvOpenTime;
	private TextView tvCloseTime;
	private TextView tvExtrointroduce;
	private LinearLayout lnlyData;
	private LinearLayout lnlyZftService;
	private LinearLayout lnlyServiceExtraIntroduce;
	private LinearLayout lnlyServiceExtraIntroduceContent;;
	private ListView lvZftService;
	private ListView lvServiceExtra;
	private LinearLayout lnlyAddress;
	private ZftServiceListAdapter zftServiceAdapter;

	private ContentInfoListAdapter serviceExtraAdapter;
	/********************************** 图片滑动部分 **************************************/

	private SlideImageLayout slideLayout = null;// 滑动图层
	private SlideImageAdapter slideImageAdapter;// 滑动图片集合
	private ViewGroup imageCircleView;// 圆点视图
	/**
	 * Starts with one slot. processData replaces it with one dot per image url, and onPageSelected
	 * indexes it by page position.
	 */
	private ImageView[] imageCircleViews = new ImageView[1];// 圆点视图集合

	/**
	 * Filled only on a successful load with non-empty Images, so SlideImageAdapter reports zero
	 * pages until then.
	 */
	private String[] urls;
	/**
	 * Created lazily by whichever of loadImage or loadMyImage runs first, then shared by both.
	 */
	private VolleyWrap volleyWrap;
	/**
	 * Request code passed when BuyServiceActivity is started behind a forced login.
	 */
	public static final int USER_NO_LOGIN = 20817;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_service_shop_detail);
		super.onCreate(savedInstanceState);
		setMiddleTitle("商家详情");
		setLineVisibility(View.GONE);
		setRightImageSrc(R.drawable.share_img);

		vgImgPager = (ViewPager) findViewById(R.id.vgImgPager);

		slideImageAdapter = new SlideImageAdapter();
		vgImgPager.setAdapter(slideImageAdapter);
		vgImgPager.setOnPageChangeListener(new ImagePageChangeListener());

		// Posted so it runs later on the UI queue, after the pager is attached. processData and
		// onPageSelected clear or restore this ignore area depending on the image count and the
		// selected page.
		vgImgPager.post(new Runnable() {

			@Override
			public void run() {
				slidingFinishLayout.setIgnoreAreaView(vgImgPager);
			}
		});

		tvName = (TextView) findViewById(R.id.tvName);
		tvType = (TextView) findViewById(R.id.tvType);
		rbGrade = (RatingBar) findViewById(R.id.rbGrade);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvTel = (TextView) findViewById(R.id.tvTel);

		tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);

		tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
		tvCloseTime = (TextView) findViewById(R.id.tvCloseTime);

		tvExtrointroduce = (TextView) findViewById(R.id.tvExtrointroduce);
		lnlyData = (LinearLayout) findViewById(R.id.lnlyData);
		lnlyAddress = (LinearLayout) findViewById(R.id.lnlyAddress);
		lnlyZftService = (LinearLayout) findViewById(R.id.lnlyZftService);

		lnlyAddress.setOnClickListener(this);

		lvZftService = (ListView) findViewById(R.id.lvZftService);
		lvServiceExtra = (ListView) findViewById(R.id.lvServiceExtra);

		lnlyServiceExtraIntroduce = (LinearLayout) findViewById(R.id.lnlyServiceExtraIntroduce);
		lnlyServiceExtraIntroduceContent = (LinearLayout) findViewById(R.id.lnlyServiceExtraIntroduceContent);

		zftServiceAdapter = new ZftServiceListAdapter();
		serviceExtraAdapter = new ContentInfoListAdapter(
				R.layout.item_content_shop_detail);
		lvZftService.setAdapter(zftServiceAdapter);
		lvZftService.setDivider(null);
		lvServiceExtra.setAdapter(serviceExtraAdapter);
		// Light grey divider, 14 dp converted to pixels for setDividerHeight.
		lvServiceExtra.setDivider(new ColorDrawable(
				Color.parseColor("#EEEEEE")));
		lvServiceExtra
				.setDividerHeight(GeneralUtil.dip2px(context, 14.0F));

		// If the extra is absent or empty, getDataFromServer does nothing and the placeholders
		// below stay.
		mechantId = getIntent().getStringExtra(MECHANTID);
		getDataFromServer(mechantId);
		// Name and type show "--" and the other fields show empty text until data arrives. The
		// address row stays invisible because only a successful load with an address reveals it.
		resetTextViewsText(new TextView[] { tvName, tvType }, "--");
		resetTextViewsText(new TextView[] { tvGrade, tvAddress, tvTel, tvPhoneNo,
				tvOpenTime, tvCloseTime, tvExtrointroduce }, "");
		lnlyAddress.setVisibility(View.INVISIBLE);
		setHasData(lnlyData);
	}

	/**
	 * For a null or empty id nothing runs. Otherwise a new thread sends the start message and runs
	 * the query into shopDetailInfo. It maps "0000" to success, "3311" to network error, and any
	 * other or empty code to failure, then sends the end message in every case.
	 */
	private void getDataFromServer(final String id) {
		if (!TextUtils.isEmpty(id)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					sendOperationMsgStart("正在加载商家详情...");
					// Created once and reused on retries. The same object is read later by
					// handleMsg, onTopRightClick and gotoMap.
					if (shopDetailInfo == null) {
						shopDetailInfo = new ShopDetailInfo();
					}
					String ret = new SC1137QueryShopDetail().exec(CommonData
							.getString(Vars.UserId.name()), id, shopDetailInfo);
					if (!TextUtils.isEmpty(ret)) {
						if (ret.equals("0000")) {

							sendMsg(MSG_GET_DATA_SUCCEED);

						} else if (ret
								.equals("3311")) {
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

	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case MSG_GET_DATA_SUCCEED:
			setHasData(lnlyData);

			tvName.setText(shopDetailInfo.Name);
			tvType.setText(shopDetailInfo.MerchantshopType);
			// With an empty Grade, the rating bar and grade text keep their previous values. A
			// Grade of "4.5" sets the bar to 4.5 stars and the text to "4.5".
			if (!TextUtils.isEmpty(shopDetailInfo.Grade)) {
				rbGrade.setRating(Float.parseFloat(shopDetailInfo.Grade));
				tvGrade.setText(shopDetailInfo.Grade);
			}
			// This row is the click target for gotoMap. INVISIBLE hides it but keeps its space in
			// the layout.
			if (!TextUtils.isEmpty(shopDetailInfo.Address)) {
				lnlyAddress.setVisibility(View.VISIBLE);
				tvAddress.setText(shopDetailInfo.Address);
			} else {
				lnlyAddress.setVisibility(View.INVISIBLE);
			}
			tvTel.setText(shopDetailInfo.Tel);

			tvPhoneNo.setText(shopDetailInfo.PhoneNo);
			// A tilde is appended to the opening time so the two adjacent views read as a range.
			tvOpenTime
					.setText(GeneralUtil.toTime(shopDetailInfo.OpenTime) + "~");
			tvCloseTime.setText(GeneralUtil.toTime(shopDetailInfo.CloseTime));
			tvExtrointroduce.setText(shopDetailInfo.Extrointroduce);

			// isShow records whether any introduce item produced a view. The content container
			// starts hidden and is shown only if one did. A null Introduce leaves it hidden and
			// skips the scroll reset.
			boolean isShow = false;
			lnlyServiceExtraIntroduceContent.setVisibility(View.GONE);
			if (null != shopDetailInfo.Introduce) {
				// Cleared first so a reload does not append a second copy of the introduce views.
				lnlyServiceExtraIntroduce.removeAllViews();
				for (ShopDetailInfo.IntroduceInfo introduceInfo : shopDetailInfo.Introduce) {
					if (introduceInfo != null) {
						// A "Text" item with null or blank Content is skipped.
						// The HTML is parsed and then flattened to plain text.
						if ("Text".equals(introduceInfo.Type)
								&& introduceInfo.Content != null
								&& !TextUtils.isEmpty(introduceInfo.Content
										.trim())) {
							isShow = true;
							TextView textView = new TextView(context);
							textView.setText(Html.fromHtml(
									introduceInfo.Content).toString());
							textView.setPadding(0, 0, 0, 10);
							// setTextSize(float) takes scaled-pixel units, so the pixel dimension
							// is converted back to dp first. Passing it raw would multiply the
							// size by the screen density.
							textView
									.setTextSize(DensityUtils
											.px2Dp(
													context,
													getResources()
															.getDimension(
																	R.dimen.service_card_content_detail_size)));
							lnlyServiceExtraIntroduce.addView(textView);
						} else if ("Img".equals(introduceInfo.Type)
								&& !TextUtils.isEmpty(introduceInfo.Content)) {
							isShow = true;
							MyNetworkImageView networkImageView = new MyNetworkImageView(
									context);
							networkImageView.setPadding(0, 0, 0, 10);
							loadMyImage(introduceInfo.Content,
									networkImageView, false);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The image keeps its wrapped size and sits at the left edge.
							params.gravity = Gravity.LEFT;
							lnlyServiceExtraIntroduce.addView(networkImageView,
									params);
						}
					}
				}
				if (isShow) {
					lnlyServiceExtraIntroduceContent
							.setVisibility(View.VISIBLE);
				}
				// Posted so the reset to the top happens after the newly added views have been
				// laid out.
				final ScrollView scrollView = (ScrollView) findViewById(R.id.svScroll);
				if (scrollView != null) {
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							scrollView.scrollTo(0, 0);
						}
					});
				}
			}

			// The service section is hidden when the card list is empty; the adapter still
			// receives the list below.
			if (shopDetailInfo.ServiceInfos.isEmpty()) {
				lnlyZftService.setVisibility(View.GONE);
			} else {
				lnlyZftService.setVisibility(View.VISIBLE);
			}

			// The adapter keeps this list reference itself rather than a copy, then redraws.
			zftServiceAdapter.setServiceInfos(shopDetailInfo.ServiceInfos);

			serviceExtraAdapter
					.setContentInfos(shopDetailInfo.ServiceExtra);

			Log.e("wlf", "shopDetailInfo.ImageUrl:" + shopDetailInfo.Images);
			// "a.jpg;b.jpg" becomes two urls, which gives two pages and two dots. String.split
			// drops trailing empty pieces, so "a.jpg;" gives one.
			if (!TextUtils.isEmpty(shopDetailInfo.Images)) {
				urls = shopDetailInfo.Images
						.split(";");
				processData(urls);

			}

			break;

		case MSG_GET_DATA_FAILED:
			// A null message keeps the default no-data text; the network case passes its own text.
			setNoData(lnlyData, null);
			showToast("获取数据失败");
			break;
		case MSG_GET_DATA_NETWORK_ERROR:
			setNoData(lnlyData, "网络异常,请保持网络畅通！");
			showToast("网络故障");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onNoDataViewClick(View v) {
		getDataFromServer(mechantId);
	}

	/**
	 * 处理数据
	 * 
	 * @param urls
	 */
	private void processData(String[] urls) {

		// Rebuilds the indicator dots for the given urls. The pager count already follows the urls
		// field that getCount reads.
		int imagesSize = urls.length;
		imageCircleViews = new ImageView[imagesSize];

		if (imageCircleView == null)
			imageCircleView = (ViewGroup) findViewById(R.id.layout_circle_images);
		// A new SlideImageLayout is created on each call, with room for exactly imagesSize dots.
		slideLayout = new SlideImageLayout(this);
		slideLayout.setCircleImageLayout(imagesSize);
		// Old dots are removed so a reload does not stack a second row.
		imageCircleView.removeAllViews();
		for (int i = 0; i < imagesSize; i++) {
			imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
			imageCircleViews[i].setVisibility(View.VISIBLE);
			// Each dot is wrapped at 20 by 20 before being added to the dot container.
			imageCircleView.addView(slideLayout.getLinearLayout(
					imageCircleViews[i], 20, 20));
		}
		// With a single image the dot is hidden and the ignore area is cleared, since there is
		// nothing to page through.
		if (imagesSize == 1) {
			imageCircleViews[0].setVisibility(View.GONE);
			vgImgPager.post(new Runnable() {

				@Override
				public void run() {
					slidingFinishLayout.clearIgnoreAreaView(vgImgPager);
				}
			});

		}

		// Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
		// urls.
		if (slideImageAdapter != null) {
			slideImageAdapter.notifyDataSetChanged();
		}
	}

	class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Marks the selected dot focused and every other dot plain. With three dots and
			// position 1, dot 1 is focused and dots 0 and 2 are plain.
			for (int i = 0; i < imageCircleViews.length; i++) {
				imageCircleViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (position != i) {
					imageCircleViews[i]
							.setBackgroundResource(R.drawable.page_indicator);

				}
			}

			// On the first page the ignore area is cleared; on any later page it is set again.
			if (position == 0) {
				vgImgPager.post(new Runnable() {

					@Override
					public void run() {
						slidingFinishLayout.clearIgnoreAreaView(vgImgPager);
					}
				});

			} else if (position > 0) {
				vgImgPager.post(new Runnable() {

					@Override
					public void run() {
						slidingFinishLayout.setIgnoreAreaView(vgImgPager);
					}
				});
			}

		}

	}

	/**
	 * pagerView适配器
	 * 
	 */
	class SlideImageAdapter extends PagerAdapter {

		/**
		 * Holds the live page views: instantiateItem adds to it and destroyItem removes from it.
		 */
		private final List<View> pageViews = new ArrayList<View>();

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager discard and recreate all pages on
			// notifyDataSetChanged, so new urls replace old images.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
			pageViews.remove(arg2);

		}

		/**
		 * Each page is a LinearLayout containing one NetworkImageView that fills it and is
		 * stretched with FIT_XY. The layout itself is the key object that isViewFromObject
		 * compares. It returns null when urls is null.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			LinearLayout ll = null;

			if (urls != null) {

				ll = new LinearLayout(context);
				LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
				NetworkImageView iv = new NetworkImageView(context);

				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ll.addView(iv,
						imageLinerLayoutParames);

				((ViewPager) arg0).addView(ll);
				pageViews.add(ll);
				// The pager's background is cleared once a page exists.
				vgImgPager.setBackgroundDrawable(null);
				// Pager images get the system placeholder and error icons.
				loadImage(urls[arg1], iv, true);

			}

			return ll;
		}

	}

	/**
	 * 商家服务列表适配器
	 * 
	 */
	class ZftServiceListAdapter extends BaseAdapter {

		private ArrayList<ServiceCardInfo> serviceInfos = new ArrayList<ServiceCardInfo>();

		/**
		 * Replaces the list reference and redraws, so the rows reflect the new list immediately.
		 */
		public void setServiceInfos(ArrayList<ServiceCardInfo> serviceInfos) {
			this.serviceInfos = serviceInfos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return serviceInfos.size();
		}

		@Override
		public ServiceCardInfo getItem(int position) {
			return serviceInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_service_zft_service, null);
			}

			TextView tvCardName = ViewHolder.get(convertView, R.id.tvCardName);
			Button btnBuy = ViewHolder.get(convertView, R.id.btnBuy);
			Button btnUse = ViewHolder.get(convertView, R.id.btnUse);
			final ServiceCardInfo cardInfo = getItem(position);
			if (cardInfo != null) {
				// A row with a ServiceId opens ServiceDetailsActivity for that id when clicked.
				if (!TextUtils.isEmpty(cardInfo.ServiceId)) {
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ServiceDetailsActivity.class);
							intent.putExtra("ServiceId", cardInfo.ServiceId);
							GeneralUtil.startActivityWithAnimIn(context, intent);
						}
					});
				}

				// Num is parsed as an integer. "2" shows the use button, which opens
				// MyServiceMainActivity; "0" or empty hides it.
				if (!TextUtils.isEmpty(cardInfo.Num) && Integer.parseInt(cardInfo.Num)>0) {
					btnUse.setVisibility(View.VISIBLE);
					btnUse.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MyServiceMainActivity.class);
							GeneralUtil.startActivityWithAnimIn(context, intent);
						}
					});
					
				} else {
					btnUse.setVisibility(View.INVISIBLE);
				}
				tvCardName.setText(cardInfo.ServiceCardName);
				// A buyable card gets an enabled buy button. The click passes the card as JSON and
				// starts BuyServiceActivity through the forced-login path with USER_NO_LOGIN.
				if (cardInfo.isCanBuy()) {
					btnBuy.setText("购买");
					btnBuy.setEnabled(true);
					btnBuy.setCompoundDrawables(getResources().getDrawable(
							R.drawable.ic_buy), null, null, null);
					btnBuy.setBackgroundResource(R.drawable.btn_service_buy_selector);
					btnBuy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									BuyServiceActivity.class);
							intent.putExtra("com.zendeza.ccbad.service.service_card.BuyServiceActivity.INFO", GsonTool.toJson(cardInfo));
							GeneralUtil.startActivityForceUserLoginWithAnimIn(context,
									intent, USER_NO_LOGIN);
						}
					});
				} else {
					btnBuy.setText("已下架");
					btnBuy.setEnabled(false);
					btnBuy.setCompoundDrawables(null, null, null, null);
					btnBuy.setBackgroundResource(R.drawable.overtime_shape);
					// The listener is cleared so a recycled row cannot keep a previous card's buy
					// handler.
					btnBuy.setOnClickListener(null);
					
				}

			}

			return convertView;
		}

	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();

		String title = "掌付通合作商家";
		if (shopDetailInfo != null && !TextUtils.isEmpty(shopDetailInfo.Name)) {
			title = shopDetailInfo.Name;
		}
		picShare(vgImgPager.getChildAt(0), title, title
				+ "，下载掌车宝查看详情。http://app.example/");

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lnlyAddress:
			gotoMap();
			break;

		default:
			break;
		}
	}

	/**
	 * Passes longitude, latitude, name, address and merchant id from shopDetailInfo to
	 * ShopMapActivity. It is reached only by tapping the address row, which is made visible only
	 * after a successful load.
	 */
	private void gotoMap() {
		Intent intent = new Intent(this, ShopMapActivity.class);
		intent.putExtra(ShopMapActivity.EXTRA_KEY_LONGITUDE,
				shopDetailInfo.Longitude);
		intent.putExtra(ShopMapActivity.EXTRA_KEY_LATITUDE,
				shopDetailInfo.Latitude);
		intent.putExtra(ShopMapActivity.EXTRA_KEY_NAME, shopDetailInfo.Name);
		intent.putExtra(ShopMapActivity.EXTRA_KEY_ADDRESS,
				shopDetailInfo.Address);
		intent.putExtra(ShopMapActivity.EXTRA_KEY_MERCHANTID,
				shopDetailInfo.MechantId);
		GeneralUtil.startActivityWithAnimIn(context, intent);
	}

	/**
	 * Sets the placeholder and error icons only when isNeedDefaultIcon is true, then loads the url
	 * through the shared image loader.
	 */
	private void loadImage(String url, NetworkImageView imageView,
			boolean isNeedDefaultIcon) {
		if (volleyWrap == null) {
			volleyWrap = new VolleyWrap(context,
					GetPictureUtil.getVolleyCacheFile());
		}
		if (isNeedDefaultIcon) {
			imageView.setDefaultImageResId(android.R.drawable.ic_menu_rotate);
			imageView.setErrorImageResId(android.R.drawable.ic_delete);
		}
		imageView.setImageUrl(url, volleyWrap.getmImageLoader());
	}
	
	/**
	 * Same steps as loadImage, for MyNetworkImageView; it is used for the introduce images.
	 */
	private void loadMyImage(String url, MyNetworkImageView imageView,
			boolean isNeedDefaultIcon) {
		if (volleyWrap == null) {
			volleyWrap = new VolleyWrap(context,
					GetPictureUtil.getVolleyCacheFile());
		}
		if (isNeedDefaultIcon) {
			imageView.setDefaultImageResId(android.R.drawable.ic_menu_rotate);
			imageView.setErrorImageResId(android.R.drawable.ic_delete);
		}
		imageView.setImageUrl(url, volleyWrap.getmImageLoader());
	}
}
