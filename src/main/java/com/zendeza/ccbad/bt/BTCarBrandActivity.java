/*
 * Shows car brands grouped by index letter in an expandable list and passes the chosen brand on to
 * the series screen. Brand data comes from an intent extra if present. Otherwise a VC1022 request
 * runs on a worker thread and posts its result to refreshHandler. Both paths end in
 * processRespCarBand, which flattens, sorts and binds the data. A side letter bar scrolls to a
 * group and briefly shows a floating letter. The intent can also carry a caller marker and a
 * serialized vehicle selection; these decide what the cancel button does and are forwarded when a
 * brand is picked.
 */
package com.zendeza.ccbad.bt;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.model.BrandModel;
import com.zendeza.ccbad.myview.MyLetterListView;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 选择汽车品牌界面 
 */
public class BTCarBrandActivity extends BaseGenActivity implements
		ExpandableListView.OnChildClickListener {

	public static final String TAG = "BTCarBrandActivity";

	private List<BrandModel> listData;
	private ExpandableListView lvBtCarBrand;
	private BrandExpandAdater listExAdapter;
	private MyLetterListView lnlyBtCarBrandIndex;
	private TextView tvBtCarBrandShow;
	private TextView overlay;

	private SocketWaitingDlg waitDlg;

	private final Context mContext = this;

	public static final String BRAND_INFO = "BrandInfo";

	/**
	 * JSON text of the brand_info object. It starts empty, is filled from the intent or the
	 * network reply, and is forwarded in the right-bar params on each child click.
	 */
	private String brandInfo = "";

	private static final int GET_BRAND_END = 0;

	/**
	 * Created on the UI thread during construction, so overlayThread runs there.
	 */
	private final Handler handler = new Handler(); // 用于显示或者隐藏index标识文本的handle
	private final OverlayThread overlayThread = new OverlayThread();

	/**
	 * Keys are Class.toString() plus a suffix, e.g. "class
	 * com.zendeza.ccbad.bt.BTCarBrandActivityfrom_class".
	 */
	public static final String KEY_FROM_CLS = BTCarBrandActivity.class + "from_class";
	public static final String KEY_SELECT_INFO = BTCarBrandActivity.class + "select_info";
	private String fromClazz;
	private VehiclesInfos selectVehiclesInfos;
	private TextView tvCancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView then uses the inherited tvTitle.
		// initView must come before initData, which sets tvCancle's visibility.
		setContentView(R.layout.activity_btcarbrand);
		super.onCreate(savedInstanceState);

		initView();
		initData();
		initOverlay();
	}

	/**
	 * @Description: 初始化首字母的浮层
	 */
	private void initOverlay() {
		// The overlay is added straight to the WindowManager as a non-focusable, non-touchable
		// view over the activity, so close() must remove it.
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * 根据字母滚动listview到响应位置
	 * 
	 * @param s
	 */
	private void scrollToLetterIndex(String s) {
		// Looks the letter up in the adapter's letter-to-group map; letters with no brands are
		// ignored.
		if (listExAdapter != null && listExAdapter.getSeltionMap() != null) {

			HashMap<String, Integer> map = listExAdapter.getSeltionMap();
			if (map.containsKey(s)) {
				int groupPosition = map.get(s); // 当前字母所在的位置
				if (null != lvBtCarBrand)
					lvBtCarBrand.setSelectedGroup(groupPosition);
			}
		}
	}

	@Override
	protected void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * Releases the adapter's network helper, detaches the overlay window and drops any pending
	 * hide, so nothing touches the overlay after destroy.
	 */
	private void close() {
		Log.e(TAG, "ondestory");
		if (listExAdapter != null && listExAdapter.getVolleyWrap() != null) {
			listExAdapter.getVolleyWrap().release();
		}
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
		if (handler != null && overlayThread != null) {
			handler.removeCallbacks(overlayThread);
		}
	}

	private void initView() {
		tvTitle.setText("选择品牌");
		tvCancle = (TextView) findViewById(R.id.tvAdd);
		tvCancle.setOnClickListener(this);
		
		tvBtCarBrandShow = (TextView) findViewById(R.id.tvBtCarBrandShow);
		tvBtCarBrandShow.setVisibility(View.INVISIBLE);
		lvBtCarBrand = (ExpandableListView) findViewById(R.id.lvBtCarBrand);
		lnlyBtCarBrandIndex = (MyLetterListView) findViewById(R.id.lnlyBtCarBrandIndex);
		lnlyBtCarBrandIndex
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}

	private void initData() {

		// Extras are read only when present. Without them selectVehiclesInfos stays null and
		// fromClazz stays null; onChildClick uses the selection only when fromClazz is set.
		if (getIntent() != null && getIntent().getExtras() != null) {
			brandInfo = getIntent().getExtras().getString(BRAND_INFO);
			fromClazz = getIntent().getExtras().getString(KEY_FROM_CLS);
			if(LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL.equals(fromClazz)){
				// Coming from the car detail screen hides the cancel button.
				tvCancle.setVisibility(View.INVISIBLE);
			}else {
				tvCancle.setVisibility(View.VISIBLE);
			}
			selectVehiclesInfos = GsonTool.fromJson(getIntent().getExtras().getString(KEY_SELECT_INFO), VehiclesInfos.class);
			// A null parse result is replaced by an empty VehiclesInfos, so a later Brand
			// assignment has an object to write to.
			if(selectVehiclesInfos==null) selectVehiclesInfos = new VehiclesInfos();
		}
		// With no brand data passed in, a wait dialog is shown and the data is fetched off the UI
		// thread; the result, possibly null, is handed to refreshHandler.
		if (TextUtils.isEmpty(brandInfo)) {
			waitDlg = new SocketWaitingDlg();
			waitDlg.showWaitDialog(mContext, "正在获取汽车信息", null);

			new Thread() {
				@Override
				public void run() {
					refreshHandler.obtainMessage(GET_BRAND_END, runVC1022())
							.sendToTarget();
				}
			}.start();

		} else {
			try {
				processRespCarBand(new JSONObject(brandInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description: 获取汽车品牌列表
	 */
	private JSONObject runVC1022() {
		// Sends vcmd VC1022 with pic_size "S". Returns null if the executor returns null or the
		// reply is not JSON.
		JSONObject object = new JSONObject();
		JSONObject jsonResult = null;
		try {
			object.put("vcmd", "VC1022");
			object.put("pic_size", "S");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 获取vc处理器
		VcExecutor vcExecutor = BeanFactory
				.getBean(VcExecutor.class);
		String result = vcExecutor.exec(object.toString());
		if (result != null) {
			try {
				Log.e("", "result:" + result);
				jsonResult = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonResult;
	}

	/**
	 * Runs on the UI thread because it is created there. A null result or a scode other than
	 * "0000" leaves the list empty, but the wait dialog is closed either way.
	 */
	private final Handler refreshHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case GET_BRAND_END:
					if (msg.obj != null && msg.obj instanceof JSONObject) {
						JSONObject jsonResult = (JSONObject) msg.obj; 
						if (jsonResult.optString("scode")
								.equalsIgnoreCase("0000")) {
							JSONObject brandInfoObj = jsonResult
									.optJSONObject("brand_info");
							// Keeps the text so it can be forwarded on a child click.
							brandInfo = brandInfoObj.toString();
							processRespCarBand(brandInfoObj);
						} else {
							Log.e(TAG, "Fail to get car brand data from net.");
						}
					}
					break;
				}
				waitDlg.closeWaitDialog();
			}
			return false;
		}
	});

	/**
	 * 处理汽车品牌数据
	 * 
	 * @param brandInfo
	 */
	private void processRespCarBand(JSONObject brandInfo) {
		// Expected shape: each top-level key is an index letter mapping to an object of brand name
		// to image URL. For example, {"A":{"BrandX":"u1"}} gives one BrandModel with index A, name
		// BrandX and imgUrl u1. A value that is not an object is skipped and its exception
		// printed.
		if (brandInfo != null) {
			Log.e(TAG, brandInfo.toString());
			if (listData == null) {
				listData = new ArrayList<BrandModel>();
			}
			// Cleared so that a second call does not duplicate entries.
			listData.clear();

			Iterator<String> keyIter = brandInfo.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = brandInfo.optString(key);
				JSONObject jsonItem;
				try {
					jsonItem = new JSONObject(value);
					Iterator<String> keyIterItems = jsonItem.keys();
					while (keyIterItems.hasNext()) {
						String itemkey = keyIterItems.next();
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

			// Sorts case-insensitively by index letter only. Collections.sort is stable, so brands
			// under one letter keep their JSON iteration order.
			Collections.sort(listData, new MyComparator());
			// A new adapter is built on every call, then all groups are expanded and the group
			// indicator is removed.
			listExAdapter = new BrandExpandAdater(mContext, listData);
			lvBtCarBrand.setAdapter(listExAdapter);
			lvBtCarBrand.setOnScrollListener(mScrollListener);
			lvBtCarBrand.setGroupIndicator(null);
			// 展开所有分组
			for (int i = 0; i < listExAdapter.getGroupCount(); i++) {
				lvBtCarBrand.expandGroup(i);
			}

			// The child click listener is set only after data is bound.
			lvBtCarBrand.setOnChildClickListener(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// A null letter is ignored.
			if (s != null) {
				// 有选中的字母时
				scrollToLetterIndex(s);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide before reposting restarts the one-second timer;
				// touches at 0 s and 0.5 s hide the overlay at 1.5 s.
				handler.removeCallbacks(overlayThread);
				// 延迟一秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1000);
			}

		}
	}

	/**
	 * 设置overlay不可见
	 * 
	 * 
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			if (overlay != null) {

				// Hidden with GONE, whereas initOverlay starts it as INVISIBLE.
				overlay.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 排序汽车品牌列表
	 * 
	 * 
	 */
	private class MyComparator implements Comparator<BrandModel> {

		@Override
		public int compare(BrandModel lhs, BrandModel rhs) {
			// Index letters are lowercased with the default locale before compareTo.
			return lhs.index.toLowerCase(Locale.getDefault()).compareTo(
					rhs.index.toLowerCase(Locale.getDefault()));
		}

	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter is marked busy only during a fling; idle and touch scroll clear the
			// flag, and every state change refreshes the list.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				listExAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				listExAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				listExAdapter.setFlagBusy(true);
				break;
			}

			listExAdapter.notifyDataSetChanged();
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvAdd:
			// Cancel with no caller marker closes activities through ConfigVehicleInfoView. From
			// car detail, it returns to that screen, reused via CLEAR_TOP and SINGLE_TOP, carrying
			// the current selection. Any other marker does nothing.
			if(TextUtils.isEmpty(fromClazz)){
				ConfigVehicleInfoView.closeActivities(BTCarBrandActivity.this);
			} else {
				if(fromClazz.equals(LoveCarDetaliActivity.VALUE_FROM_CAR_DETAL)){
					Intent resultIntent = new Intent(this, LoveCarDetaliActivity.class);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					resultIntent.setAction(LoveCarDetaliActivity.INTENT_ACTION_CAR_MODEL);
					resultIntent.putExtra(LoveCarDetaliActivity.RESULT_CAR_MODEL, GsonTool.toJson(selectVehiclesInfos));
					startActivity(resultIntent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The child map is indexed by group position, then child position.
		if (listExAdapter != null && listExAdapter.getChildMap() != null) {
			String name = listExAdapter.getChildMap().get(groupPosition)
					.get(childPosition).name;
		    
		    try {
				// The brand name and the full brand JSON are stored in the right-bar controller's
				// params before moving on.
				JSONObject jsObject = new JSONObject();
				jsObject.put("type", "VehicleInfosBrand");
				jsObject.put("brand", name);
				jsObject.put("BrandInfo", brandInfo);
				RightBarViewController.Instance.setParams(jsObject);
			} catch (JSONException e) {
				e.printStackTrace();
				com.zendeza.ccbad.api.Log.e("error", e.toString());
			}
		    
			Intent intent = new Intent(BTCarBrandActivity.this,
					BTCarClsActivity.class);
			intent.putExtra("brand", name);
			// With a caller marker, the chosen brand is written into the selection and both are
			// forwarded, so the next screen continues the same flow.
			if(!TextUtils.isEmpty(fromClazz)){
				intent.putExtra(KEY_FROM_CLS, fromClazz);
				selectVehiclesInfos.Brand = name;
				intent.putExtra(KEY_SELECT_INFO, GsonTool.toJson(selectVehiclesInfos));
			}
			startActivity(intent);
		}
		// Returning false reports the click as not consumed.
		return false;
	}
}
