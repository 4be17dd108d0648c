/*
 * Runs the screen where a user buys annual tickets ("at") for one vehicle. It reads the plate,
 * amounts and vehicle type from the launching intent, and the per-year price list from CommonData
 * "JsonAtPaylst". It renders one row per year, lets the user switch mailing on or off and pick an
 * address, captures and uploads a licence photo, and submits request 1020 through SocketUtil,
 * opening CashierDeskActivity on success. The photo flow runs getPhoto, upLoadlistener,
 * uploadFrontPhoto, doUpload, notifyMGWnewestUrl, uploadHandler, updateLicense and finally
 * loadImage. Background threads only post messages to the three Handler fields, so all view work
 * happens on the main thread. mailFee, isTicketOn, postInfo and upLoadVechicleLicenseFrontUrl are
 * shared by the pricing, address and submit paths.
 */
package com.zendeza.ccbad.ownerpay.at;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.ownerpay.AddressQueryActivity;
import com.zendeza.ccbad.ownerpay.PostInfo;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.lovecar.PhotoUploadDialog;
import com.zendeza.ccbad.pi.setting.AddressManagerActivity;
import com.zendeza.ccbad.pi.setting.UserAddress;
import com.zendeza.ccbad.server.cmd.SC1093UpateNewestFileUrl;
import com.zendeza.ccbad.server.cmd.SC1094UploadNewestFileUrl;
import com.zendeza.ccbad.server.cmd.SC1095GetFsCookie;
import com.zendeza.ccbad.uploadpic.OnUploadProgressListener;
import com.zendeza.ccbad.uploadpic.UploadFile;
import com.zendeza.ccbad.uploadpic.UploadFileType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DesUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint warning for the Handler fields below, which are built from anonymous callbacks
 * that hold this activity.
 */
@SuppressLint("HandlerLeak")
public class OpAtPayActivity extends AddressQueryActivity implements View.OnClickListener {

	/**
	 * Message codes for checkNeedUploadHandler. NEED_UPDATE_LOCAL_LiCENSE carries a URL in obj,
	 * and GET_COOKIE_SUCCESS carries "url" and "cookie" in its Bundle.
	 */
	private static final int GET_COOKIE_SUCCESS = 0x1001;
	private static final int NEED_UPDATE_LOCAL_LiCENSE = 0x1000;
	private static final int NEED_UPLOAD = 1;
	private static final int UNNEED_UPLOAD = 2;
	private static final String TAG = "OpAtPayActivity";
	public static final String VEHICLE_BUSINESS_TYPE = "at";
	public static final String BUSINESS_FILE_TYPE = "DriverLicense";

	/**
	 * Aliases of this, so that anonymous listeners and handlers can reach the activity without
	 * qualifying it.
	 */
	private final Context mContext = this;
	private final Activity mActivity = this;
	/**
	 * waitDlg is created lazily on the first "show" message of generateAtOrdersHandler. socketUtil
	 * is replaced on every submit and handed to the wait dialog.
	 */
	SocketWaitingDlg waitDlg = null;
	SocketUtil socketUtil = null;

	private TextView tvCarNo, tvType, tvTitle, tvAmount, tvBuyYear, tvMailCost, tvTotal,
			tvTicketType, tvAddress;
	private LinearLayout lnlyPayAtShow, lnlyBack, lnlyVechicleLicense,
			lnlyMainPay, lnlyAtMain, lnlyContent, lnlyAddress, lnlySubmit,
			lnlyBottom, lnlyChooseService, lnlyChooseServiceShow;
	private RelativeLayout lnlyAdd;
	private FrameLayout lnlyVechicleLicenseLookInto;
	private ImageView ivVechicleLicenseShow, ivVechicleLicensePic,
			ivChooseService;
	/**
	 * Sample licence image shown by the zoom popup. It is loaded once, in initView.
	 */
	private Drawable divVechicleLicensePic;
	private Button btnVechicleLicenseUpload, btnCamare, btnAlbum, btnCancel;
	private CheckBox cbTicketType;
	/**
	 * Message codes for uploadHandler. UPLOAD_PRESENT_UPDATE carries the percent in obj.
	 */
	private final static int UPLOAD_RESULT_SUCCESS = 0;
	private final static int UPLOAD_RESULT_FAILD = 1;
	private final static int UPLOAD_PRESENT_UPDATE = 2;

	/**
	 * Rebuilt by every showUploadDialog call. uploadHandler dereferences it, so upload messages
	 * must only follow doUpload.
	 */
	private ProgressDialog uploadDialog;

	/**
	 * Upload worker for the current attempt, replaced on each doUpload. Its threads are
	 * interrupted on completion, failure, cancel and onDestroy.
	 */
	private UploadFile uploadThread;

	/**
	 * Amounts here are in cents (fen), as the /100 display conversions show. This holds the ticket
	 * amount plus mailFee while mailing is on.
	 */
	private int mTotalAmount = 0;

	private String strLicensePlateNo, strFirstBuy, strBeginYear, strBeginMonth;
	private String strVehicleOwnName;
	private String strAtVehicleType;
	/**
	 * Cent string from the "TotalAmount" extra. Integer.parseInt and Long.parseLong read it, so it
	 * must be numeric: an empty value is turned into "0", but a missing extra would make the parse
	 * throw.
	 */
	private String totalAmount;
	private String strCommission;
	private String selectCount;
	/**
	 * Remote URL of the uploaded licence photo, kept in CommonData under the plate number.
	 * generateAtOrders refuses to submit while it is empty.
	 */
	private String upLoadVechicleLicenseFrontUrl;
	/**
	 * Local thumbnail path picked in upLoadlistener. uploadFrontPhoto does nothing while it is
	 * null.
	 */
	private String upLoadVechicleLicenseFrontPath;

	private GetPictureUtil gpUtil = null;
	private EditText etOwnName, etContectName, etContectNumber;

	private VolleyWrap volleyWrap;
	/**
	 * Mailing fee in cents. It is kept at 0 whenever mailing is off, because generateAtOrders adds
	 * it to the order Amount.
	 */
	private int mailFee = 0;

	private View menuView = null;
	private PopupWindow menuPop = null;
	/**
	 * Tracks whether the service panel is expanded. initView starts it expanded.
	 */
	private boolean isChooseServiceShow = false;
	private ArrayList<OpAtItemData> atPayList = new ArrayList<OpAtItemData>();
	/**
	 * True while mailing is selected. Only showViewStatus(true) flips it.
	 */
	private boolean isTicketOn = true;
	/**
	 * Mailing address and recipient. It is filled from the last saved post info, the default
	 * address or the address manager result, and is serialised into the order's PostInfos.
	 */
	private final PostInfo postInfo = new PostInfo();

	private CyZoomInImagePopupWindow zoomPopupWindow;

	private SlidingFinishLayout slidingFinishLayout;

	/**
	 * While the photo-source menu is open, back only closes the menu instead of leaving the
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && menuPop != null
				&& menuPop.isShowing()) {
			menuPop.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Every key event still reaches the superclass unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				event.getRepeatCount();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Dismisses the popup so its window is not left attached, stops any upload threads and
	 * releases the Volley wrapper before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (menuPop != null && menuPop.isShowing())
			menuPop.dismiss();
		if (zoomPopupWindow != null) {
			zoomPopupWindow.destoryData();
		}

		if (uploadThread != null) {
			uploadThread.interruptedUploadThread();
			uploadThread.interruptedCheckThread();
		}

		if (volleyWrap != null) {
			volleyWrap.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before any content is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.op_at_pay_activity);
		super.onCreate(savedInstanceState);
		Log.e("", "OpAtPayActivity.onCreate");
		// The order matters. initView finds the views that initData fills, initData builds
		// atPayList before makeAtResultView renders it, and initPhoto needs the plate number read
		// by initData.
		initView();
		initData();
		makeAtResultView();
		initPhoto();
		// Starts the inherited address lookup. The address overrides near the end of this class
		// apply any result to the mailing fee.
		goQueryUserAddress();
	}

	/**
	 * Shows the licence URL cached under the plate number at once. It then asks the server in the
	 * background whether a newer one exists. Any exception is only printed.
	 */
	private void initPhoto() {
		try {
			if (gpUtil == null) {
				gpUtil = new GetPictureUtil();
			}

			upLoadVechicleLicenseFrontUrl = CommonData
					.getString(strLicensePlateNo);
			Log.e("error", "savePath:"
					+ GetPictureUtil.getTempFilePath(strLicensePlateNo)
					+ ",upLoadVechicleLicenseFrontUrl:"
					+ upLoadVechicleLicenseFrontUrl);
			// With no cookie the first load is unauthenticated. loadImage also writes the URL back
			// to CommonData under the plate.
			loadImage(upLoadVechicleLicenseFrontUrl, null);

			// The reply reaches checkNeedUploadHandler, which reloads the image through
			// updateLicense with a cookie.
			getNewestLicenseUrl("UC", CommonData.getString("UserId"),
					strLicensePlateNo, upLoadVechicleLicenseFrontUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A temporary VehiclesInfos is used only to turn the type code into its description, then
	 * closed. A null description shows as the text "null".
	 */
	private void fillCarNoAndTypeData() {
		VehiclesInfos info = new VehiclesInfos();
		info.AtVehicleType = strAtVehicleType;
		String typeDesc = info.getAtVehicleTypeDesc();
		tvCarNo.setText(strLicensePlateNo);
		tvType.setText("" + typeDesc);

		info.close();
	}

	/**
	 * Every value is read as a string extra. If there are no extras, the screen stays unfilled and
	 * only a log line is written.
	 */
	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			totalAmount = getIntent().getExtras().getString("TotalAmount");
			selectCount = getIntent().getExtras().getString("SelectedCount");
			strLicensePlateNo = getIntent().getExtras().getString(
					"LicensePlateNo");
			strFirstBuy = getIntent().getExtras().getString("FirstBuy");
			strBeginYear = getIntent().getExtras().getString("BeginYear");
			strBeginMonth = getIntent().getExtras().getString("BeginMonth");
			getIntent().getExtras().getString("MailsFee");
			strCommission = getIntent().getExtras().getString("Commission");
			strAtVehicleType = getIntent().getExtras().getString(
					"AtVehicleType");
			strVehicleOwnName = getIntent().getExtras().getString(
					"VehicleOwnName");

			fillCarNoAndTypeData();

			if ("".equals(totalAmount)) {
				totalAmount = "0";
			}

			if (!TextUtils.isEmpty(strVehicleOwnName)) {
				etOwnName.setText(strVehicleOwnName);
			}

			// Prefills the contact fields from the stored user data, then restores the last used
			// post info.
			fillUserData(etContectName, etContectNumber);
			postInfo.serialize(GeneralUtil.getLastPostInfo());

			// 总金额 = 年票金额 + 快递费
			mTotalAmount = Integer.parseInt(totalAmount) + mailFee;
			// 支付信息
			tvAmount.setText(new StringBuilder(String.valueOf(selectCount))
					.append("年,￥")
					.append(GeneralUtil.cent2Yuan(totalAmount)).toString());
			tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount));

			// atPayList must be filled here because makeAtResultView runs right after initData.
			parseAtPaylst();

			// 物流
			postInfo.Address = "";
			mailFee = GeneralUtil.getMailingCosts(postInfo.Address);
			// Integer division drops the cents in this label. For example, 1250 shows as 12 here,
			// while the cost field shows "12.50".
			tvTicketType.setText("快递费" + mailFee / 100 + "元");
			postInfo.Cost = mailFee + "";
			tvMailCost.setText(String.format("%.2f", mailFee / 100d));
			tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount + mailFee));
			// The year count shown is the number of parsed years, not the SelectedCount extra.
			int yearAmount = atPayList.size();
			tvBuyYear.setText(new StringBuilder(String.valueOf(yearAmount))
					.toString());

		} else {
			Log.e("error", "OpAtPayActivity.initData bundle为null。");
		}

	}

	/**
	 * Rebuilds atPayList from the JSON array stored by an earlier screen. Numeric fields go
	 * through StringUtil.toInt. Without the array, the list keeps its current contents.
	 */
	private void parseAtPaylst() {
		JSONArray jsAtPaylst = CommonData.getJSONArray("JsonAtPaylst");
		if (null != jsAtPaylst) {
			int len = jsAtPaylst.length();

			atPayList = new ArrayList<OpAtItemData>();
			Log.e("", "atPayList length:" + atPayList.size());
			for (int i = 0; i < len; i++) {
				JSONObject tempJsobj = jsAtPaylst.optJSONObject(i);

				String lateEndDate = tempJsobj.optString("LateEndDate");
				String year = tempJsobj.optString("Year");
				String commission = tempJsobj.optString("Commission");
				String lateFee = tempJsobj.optString("LateFee");
				String price = tempJsobj.optString("BasisAmount");
				String surcharge = tempJsobj.optString("Surcharge");
				String lateBeginDate = tempJsobj.optString("LateBeginDate");

				OpAtItemData tempItem = new OpAtItemData();
				tempItem.lateEndDate = lateEndDate;
				tempItem.year = year;
				tempItem.commission = StringUtil.toInt(commission);
				tempItem.lateFee = StringUtil.toInt(lateFee);
				tempItem.basisAmount = StringUtil.toInt(price);
				tempItem.surcharge = StringUtil.toInt(surcharge);
				tempItem.lateBeginDate = lateBeginDate;
				atPayList.add(tempItem);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A one-shot Timer hides the keyboard one second after resuming. runOnUiThread is needed
		// because the timer fires on its own thread.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GeneralUtil.hideKeyboard(mActivity);
					}
				});
			}
		}, 1000);
	}

	private void initView() {
		tvCarNo = (TextView) findViewById(R.id.tvCarNo);
		tvType = (TextView) findViewById(R.id.tvDesc);
		lnlyMainPay = (LinearLayout) findViewById(R.id.lnlyMainPay);
		lnlyBack = (LinearLayout) findViewById(R.id.lnlyBack);
		lnlyAdd = (RelativeLayout) findViewById(R.id.lnlyAdd);
		lnlyAtMain = (LinearLayout) findViewById(R.id.lnlyAtMain);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		lnlyPayAtShow = (LinearLayout) findViewById(R.id.lnlyPayAtShow);
		lnlyContent = (LinearLayout) findViewById(R.id.lnlyContent);
		lnlyVechicleLicense = (LinearLayout) findViewById(R.id.lnlyVechicleLicense);
		ivVechicleLicenseShow = (ImageView) findViewById(R.id.ivVechicleLicenseShow);
		btnVechicleLicenseUpload = (Button) findViewById(R.id.btnVechicleLicenseUpload);
		lnlyVechicleLicenseLookInto = (FrameLayout) findViewById(R.id.lnlyVechicleLicenseLookInto);
		ivVechicleLicensePic = (ImageView) findViewById(R.id.ivVechicleLicensePic);
		if (divVechicleLicensePic == null) {
			divVechicleLicensePic = getResources().getDrawable(
					R.drawable.example_driving_double_page_normal);
		}
		lnlyBottom = (LinearLayout) findViewById(R.id.lnlyBottom);
		tvBuyYear = (TextView) findViewById(R.id.tvBuyYear);
		tvMailCost = (TextView) findViewById(R.id.tvMailCost);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		lnlySubmit = (LinearLayout) findViewById(R.id.lnlySubmit);
		lnlyChooseService = (LinearLayout) findViewById(R.id.lnlyChooseService);
		ivChooseService = (ImageView) findViewById(R.id.ivChooseService);
		lnlyChooseServiceShow = (LinearLayout) findViewById(R.id.lnlyChooseServiceShow);

		etOwnName = (EditText) findViewById(R.id.etOwnName);
		etContectName = (EditText) findViewById(R.id.etContectName);
		etContectNumber = (EditText) findViewById(R.id.etContectNumber);
		// Every edit of the owner name is copied into the contact name, replacing whatever the
		// contact field held.
		etOwnName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etContectName.setText(s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvTicketType = (TextView) findViewById(R.id.tvTicketType);
		cbTicketType = (CheckBox) findViewById(R.id.cbTicketType);
		lnlyAddress = (LinearLayout) findViewById(R.id.lnlyAddress);

		// Full-screen popup that offers camera, album or cancel. Its buttons share this activity's
		// onClick.
		menuView = getLayoutInflater().inflate(R.layout.op_photo_bottom, null);
		menuPop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		btnCamare = (Button) menuView.findViewById(R.id.btnCamare);
		btnAlbum = (Button) menuView.findViewById(R.id.btnAlbum);
		btnCancel = (Button) menuView.findViewById(R.id.btnCancel);

		tvTitle.setText("购买年票");

		lnlyBack.setOnClickListener(this);
		lnlyAdd.setVisibility(View.INVISIBLE);
		// The service panel starts expanded, matching isChooseServiceShow and the down-arrow
		// background.
		lnlyChooseServiceShow.setVisibility(View.VISIBLE);
		isChooseServiceShow = true;

		ivChooseService.setBackgroundResource(R.drawable.bg_op_query_jt_down);

		lnlyVechicleLicense.setOnClickListener(this);
		ivVechicleLicenseShow.setOnClickListener(this);
		btnVechicleLicenseUpload.setOnClickListener(this);
		lnlyVechicleLicenseLookInto.setOnClickListener(this);
		lnlySubmit.setOnClickListener(this);
		lnlyChooseService.setOnClickListener(this);
		lnlyPayAtShow.setOnClickListener(this);
		findViewById(R.id.lnlyAddress).setOnClickListener(this);

		btnCamare.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		lnlyBottom.setOnClickListener(this);

		// A swipe on the sliding layout closes the screen, just like the back button.
		slidingFinishLayout = (SlidingFinishLayout) this
				.findViewById(R.id.slidingLayout);
		slidingFinishLayout
				.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						OpAtPayActivity.this.finish();
					}
				});

	}

	/**
	 * Replaces all rows in lnlyContent with one row per year. Late fee and surcharge are summed
	 * into one column, so lateFee 500 and surcharge 200 show cent2Yuan(700). The divider is hidden
	 * on the last row only.
	 */
	private void makeAtResultView() {
		if (null != atPayList) {
			lnlyContent.removeAllViews();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < atPayList.size(); i++) {

				LinearLayout showAtLayout = (LinearLayout) inflater.inflate(
						R.layout.op_at_pay_item, null);

				TextView tvYear = (TextView) showAtLayout
						.findViewById(R.id.tvYear);
				TextView tvPrice = (TextView) showAtLayout
						.findViewById(R.id.tvPrice);
				TextView tvLateFee = (TextView) showAtLayout
						.findViewById(R.id.tvLateFee);

				OpAtItemData atItemData = atPayList.get(i);
				tvYear.setText(atItemData.year);
				tvPrice.setText(GeneralUtil.cent2Yuan(atItemData.basisAmount));
				tvLateFee.setText(GeneralUtil.cent2Yuan(atItemData.lateFee
						+ atItemData.surcharge));

				if (i == atPayList.size() - 1) {
					showAtLayout.findViewById(R.id.ivPayLine).setVisibility(
							View.GONE);
				}
				lnlyContent.addView(showAtLayout);
			}

		}
	}

	/**
	 * One dispatcher for every clickable view, switched on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lnlyBack:
			if (menuPop.isShowing()) {
				menuPop.dismiss();
			} else {
				finish();
			}

			break;
		case R.id.lnlyAddress:
			Intent intent = new Intent(mContext, AddressManagerActivity.class);
			intent.putExtra("OwnerPayAddress", "op");
			// Request code 100 is matched in onActivityResult to read the chosen address.
			startActivityForResult(intent, 100);
			break;
		case R.id.btnCancel:
			menuPop.dismiss();
			break;

		// Tapping the thumbnail toggles the photo-source menu, anchored to the bottom of the main
		// layout.
		case R.id.ivVechicleLicenseShow:
			GeneralUtil.hideKeyboard(mActivity);

			if (menuPop.isShowing()) {
				menuPop.dismiss();
			} else {
				menuPop.setAnimationStyle(R.style.pop_move);
				menuPop.showAtLocation(lnlyMainPay, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.lnlyVechicleLicenseLookInto:
			if (zoomPopupWindow == null) {
				zoomPopupWindow = new CyZoomInImagePopupWindow(this);
			}

			// The zoom popup shows the sample licence drawable, not the user's photo.
			zoomPopupWindow.zoomIn(ivVechicleLicensePic,
					divVechicleLicensePic, 6, 10);
			break;
		case R.id.btnVechicleLicenseUpload:
			GeneralUtil.hideKeyboard(mActivity);
			uploadFrontPhoto();

			break;
		case R.id.lnlyChooseService:
			GeneralUtil.hideKeyboard(mActivity);

			if (isChooseServiceShow) {
				lnlyChooseServiceShow.setVisibility(View.GONE);
				ivChooseService
						.setBackgroundResource(R.drawable.bg_op_query_jt);
				isChooseServiceShow = false;
			} else {
				lnlyChooseServiceShow.setVisibility(View.VISIBLE);
				ivChooseService
						.setBackgroundResource(R.drawable.bg_op_query_jt_down);
				isChooseServiceShow = true;
			}
			break;
		case R.id.lnlyTicketType:
		case R.id.lnlyBottom:
			GeneralUtil.hideKeyboard(mActivity);
			// Tapping the bottom bar toggles mailing on or off.
			showViewStatus(true);
			break;

		case R.id.lnlyPayAtShow:
			GeneralUtil.hideKeyboard(mActivity);
			break;

		case R.id.lnlySubmit:
			generateAtOrders();
			break;
		case R.id.btnCamare:
			menuPop.dismiss();
			// Both source buttons close the menu first. getPhoto(true) uses the camera and
			// getPhoto(false) the album.
			getPhoto(true);
			break;
		case R.id.btnAlbum:
			menuPop.dismiss();
			getPhoto(false);
			break;
		default:
			break;
		}
	}

	/**
	 * With isOnclick true, the mailing state is flipped. With false, the current state is only
	 * re-applied after mailFee changes. Turning mailing off zeroes mailFee and hides the address.
	 * Turning it on recomputes the fee from the shown address text; for example, totalAmount
	 * "30000" with a fee of 1500 gives mTotalAmount 31500.
	 */
	private void showViewStatus(boolean isOnclick) {
		if (isOnclick) {
			if (isTicketOn) {
				cbTicketType.setChecked(false);
				tvTicketType.setText("快递费0元");
				tvMailCost.setText("0.00");
				mailFee = 0;
				isTicketOn = false;

				tvTotal.setText(GeneralUtil.cent2Yuan(totalAmount));
				lnlyAddress.setVisibility(View.GONE);
			} else {
				cbTicketType.setChecked(true);
				mailFee = GeneralUtil.getMailingCosts(tvAddress.getText()
						.toString());
				postInfo.Cost = mailFee + "";
				tvTicketType.setText("快递费" + mailFee / 100 + "元");
				postInfo.Cost = mailFee + "";
				tvMailCost.setText(String.format("%.2f", mailFee / 100d));
				mTotalAmount = Integer.parseInt(totalAmount) + mailFee;
				tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount));

				isTicketOn = true;
				lnlyAddress.setVisibility(View.VISIBLE);
			}
		} else {
			if (!isTicketOn) {
				cbTicketType.setChecked(false);
				tvTicketType.setText("快递费0元");
				tvMailCost.setText("0.00");
				// mailFee is zeroed here as well, because onAddressChange sets it before calling
				// this method even while mailing is off.
				mailFee = 0;

				tvTotal.setText(GeneralUtil.cent2Yuan(totalAmount));
				lnlyAddress.setVisibility(View.GONE);
			} else {
				cbTicketType.setChecked(true);
				tvTicketType.setText("快递费" + mailFee / 100 + "元");
				postInfo.Cost = mailFee + "";
				tvMailCost.setText(String.format("%.2f", mailFee / 100d));

				mTotalAmount = Integer.parseInt(totalAmount) + mailFee;
				tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount));
				lnlyAddress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requires a logged-in user, otherwise it sends the user to the main screen. With no chosen
	 * photo it returns without uploading.
	 */
	private void uploadFrontPhoto() {
		Log.i("", "upload: " + upLoadVechicleLicenseFrontPath);

		String userId = CommonData.getString(Vars.UserId.name());

		if ("".equals(userId)) {
			Toast.makeText(mContext, "请登录！", Toast.LENGTH_SHORT).show();
			GeneralUtil.startMainActivity(mContext);
		} else {
			if (upLoadVechicleLicenseFrontPath != null) {
				doUpload();
			}
		}

	}

	/**
	 * Shows the progress dialog, then starts a new upload. The listener only posts messages to
	 * uploadHandler, so views are never touched from the upload callbacks.
	 */
	private void doUpload() {
		showUploadDialog(true);

		uploadThread = new UploadFile();
		OnUploadProgressListener uploadListener = new OnUploadProgressListener() {

			@Override
			public void onUploadProgress(int percent) {
				Log.i(TAG, "正面percent: " + percent);
				uploadHandler.obtainMessage(UPLOAD_PRESENT_UPDATE, percent)
						.sendToTarget();
			}

			@Override
			public void onUploadFinish(String result) {
				// A non-empty result is treated as the remote file URL. It is registered with the
				// server, using mode "0", before success is reported.
				if (!"".equals(result)) {
					Log.e("error", "年票下单上传照片成功。result=" + result);
					notifyMGWnewestUrl("UC", CommonData.getString("UserId"),
							"0", upLoadVechicleLicenseFrontPath, result,
							strLicensePlateNo);
				} else {
					Log.e("error", "年票下单上传照片失败。result=" + result);
					uploadHandler.obtainMessage(UPLOAD_RESULT_FAILD)
							.sendToTarget();
				}
			}

			@Override
			public void onUploadError(String description) {
				Log.e("error", "年票下单上传照片出错" + description);
				uploadHandler.obtainMessage(UPLOAD_RESULT_FAILD).sendToTarget();
			}
		};
		Log.e(TAG, "上传路径：" + upLoadVechicleLicenseFrontPath);
		uploadThread.startUpload(CommonData.getString(Vars.UserId.name()),
				upLoadVechicleLicenseFrontPath, UploadFileType.Certificate,
				uploadListener);
	}

	/**
	 * Runs SC1094 off the main thread. On success it reports to uploadHandler and stores the URL
	 * both in the field and in CommonData under the plate number.
	 */
	private void notifyMGWnewestUrl(final String fileType, final String userId,
			final String mode, final String localPath, final String url,
			final String lpno) {
		new Thread() {
			public void run() {
				SC1094UploadNewestFileUrl uploadNewestFileUrl = new SC1094UploadNewestFileUrl();

				boolean isSuccess = uploadNewestFileUrl.execute(fileType,
						userId, mode, localPath, url, lpno);
				if (isSuccess) {
					uploadHandler.obtainMessage(UPLOAD_RESULT_SUCCESS)
							.sendToTarget();
					upLoadVechicleLicenseFrontUrl = url;
					CommonData.putString(strLicensePlateNo, url);
				} else {
					Log.e(TAG, "notifyMGWnewestUrl fail!! " + url);
					uploadHandler.obtainMessage(UPLOAD_RESULT_FAILD)
							.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Handles upload results on the main thread. Failure interrupts the worker and shows the
	 * upload button again, and it alerts only if the progress dialog is still open. Success hides
	 * the button, deletes the temp file and reloads the stored URL through updateLicense.
	 * Returning false lets Handler run its own handleMessage.
	 */
	private final Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case UPLOAD_RESULT_FAILD:
					uploadThread.interruptedUploadThread();
					uploadThread.interruptedCheckThread();
					btnVechicleLicenseUpload.setVisibility(View.VISIBLE);

					if (uploadDialog.isShowing()) {
						uploadDialog.dismiss();
						GeneralUtil.showMyAlert(mContext, "提示", "图片上传失败");
					}

					break;
				case UPLOAD_RESULT_SUCCESS:
					uploadThread.interruptedUploadThread();
					uploadThread.interruptedCheckThread();
					btnVechicleLicenseUpload.setVisibility(View.INVISIBLE);

					GetPictureUtil.delTempFile(strLicensePlateNo);

					uploadDialog.dismiss();
					GeneralUtil.showMyAlert(mContext, "提示", "图片上传完成");

					updateLicense(CommonData.getString(strLicensePlateNo));
					break;
				case UPLOAD_PRESENT_UPDATE:
					uploadDialog.setProgress(NumberUtil.toInt(msg.obj));
					break;

				default:
					break;
				}

			}
			return false;
		}
	});

	/**
	 * Needs mounted external storage and a logged-in user. The image is saved as
	 * vechicle_license.jpg in a folder named after the user id and plate. The result comes back
	 * through gpUtil, which onActivityResult feeds.
	 */
	private void getPhoto(boolean isFromCamare) {
		GeneralUtil.hideKeyboard(mActivity);

		if (!android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "请检查SD卡是否准备好！", Toast.LENGTH_SHORT).show();

		} else {
			String sdcradPath = Environment.getExternalStorageDirectory()
					.getPath();
			String userId = CommonData.getString(Vars.UserId.name());

			if ("".equals(userId)) {
				Toast.makeText(mContext, "请登录！", Toast.LENGTH_SHORT).show();
				GeneralUtil.startMainActivity(mContext);

			} else {
				String savePath = sdcradPath + "/ccbad/" + userId + "_"
						+ strLicensePlateNo + "/" + "vechicle_license.jpg";
				if (isFromCamare) {
					gpUtil.getFromCamare(mActivity, savePath, upLoadlistener);
				} else {
					gpUtil.getFromAlbum(mActivity, savePath, upLoadlistener);
				}
				Log.i(TAG, savePath);
			}
		}
	}

	/**
	 * Decodes the thumbnail and asks for confirmation. If the thumbnail cannot be decoded, nothing
	 * happens. On confirm, the thumbnail path, not the original, becomes the upload source, and
	 * the upload starts at once.
	 */
	GetPictureUtil.GetPictureUtilListener upLoadlistener = new GetPictureUtil.GetPictureUtilListener() {
		@Override
		public void picturePath(final String originalPath,
				final String thumbPath) {
			final Bitmap bmThumb = BitmapFactory.decodeFile(thumbPath);
			if (bmThumb != null) {
				new PhotoUploadDialog(mContext, originalPath, thumbPath,
						new PhotoUploadDialog.ButtonListener() {
							@Override
							public void onClick(boolean isUpload,
									String filePath) {
								if (isUpload) {
									// 显示缩略图并上传
									upLoadVechicleLicenseFrontPath = thumbPath;
									ivVechicleLicenseShow
											.setImageBitmap(bmThumb);
									btnVechicleLicenseUpload
											.setVisibility(View.VISIBLE);

									Log.i("OpAtPayActivity", originalPath);

									GeneralUtil.hideKeyboard(OpAtPayActivity.this);
									uploadFrontPhoto();
								}
							}
						});
			}
		}
	};

	/**
	 * Handles request 1020. what 0 shows the wait dialog, what 1 carries the response JSON in obj,
	 * and what 2 reports an error.
	 */
	private final Handler generateAtOrdersHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						// 显示等待对话框
						if (waitDlg == null) {
							waitDlg = new SocketWaitingDlg();
						}
						waitDlg.showWaitDialog(mContext, "请稍后...", socketUtil);
						break;
					case 1:
						JSONObject jsResp = (JSONObject) msg.obj;
						processRespGenerateAtOrders(jsResp);

						waitDlg.closeWaitDialog();
						// The success event is produced for every response message, whatever its
						// StateCode.
						EventProducer.getInstance().produceEvent(
								"agency_year_ordernumbersucced");
						break;
					case 2:
						waitDlg.closeWaitDialog();
						GeneralUtil.showMyAlert(mContext, "提示", "年票下单出错");
						break;
					default:
						break;
					}
					return false;
				}
			});

	/**
	 * Builds a horizontal progress dialog that the user cannot dismiss by touching outside it or
	 * pressing back. Its only button interrupts the upload threads.
	 */
	private void showUploadDialog(boolean isFront) {
		uploadDialog = new ProgressDialog(OpAtPayActivity.this);
		uploadDialog
				.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
		uploadDialog.setTitle("提示");
		uploadDialog.setIndeterminate(false);
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setCancelable(false);
		uploadDialog.setButton("取消上传", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("", "show:" + uploadDialog.isShowing());
				if (uploadDialog.isShowing()) {
					Log.e("", "uploadDialog.isShowing");
					uploadThread.interruptedUploadThread();
					uploadThread.interruptedCheckThread();
				}
			}
		});
		uploadDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to gpUtil first, so camera and album results reach upLoadlistener.
		// Request 100 is the address manager.
		super.onActivityResult(requestCode, resultCode, data);
		if (gpUtil != null) {
			gpUtil.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 100 && resultCode == RESULT_OK) {
			// A result without extras leaves the address unchanged.
			if (data == null || data.getExtras() == null) {
				return;
			}
			postInfo.serialize(data.getExtras().getString(
					Vars.LastPostInfos.name()));
			onAddressChange();
		}
	}

	/**
	 * Shows the new address and recomputes the fee. It re-applies the mailing state without
	 * toggling it.
	 */
	private void onAddressChange() {
		tvAddress.setText(postInfo.Address);
		mailFee = GeneralUtil.getMailingCosts(postInfo.Address);
		showViewStatus(false);
	}

	/**
	 * 年票下单功能
	 */
	protected void generateAtOrders() {
		try {
			if (TextUtils.isEmpty(upLoadVechicleLicenseFrontUrl)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请先上传行驶证正副面照片!");
			} else {
				JSONArray jsAtPaylst = CommonData.getJSONArray("JsonAtPaylst");

				String ownName = etOwnName.getText().toString().trim();
				if (!GeneralUtil.isChineseNameValid(ownName)) {
					GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的车主名!");
				} else {

					String contactName = etContectName.getText().toString()
							.trim();
					if (!GeneralUtil.isChineseNameValid(contactName)) {
						GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的联系人!");
					} else {
						String contactNumber = etContectNumber.getText()
								.toString().trim();
						if (!GeneralUtil.isMobilePhoneNo(contactNumber)) {
							GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的联系电话!");
						} else {
							if (isTicketOn) {
								if (TextUtils.isEmpty(postInfo.Address)) {
									GeneralUtil.showMyAlert(mContext, "提示",
											"收货地址未填写！");
									return;
								}

								if (TextUtils.isEmpty(postInfo.ContactName)) {
									GeneralUtil.showMyAlert(mContext, "提示",
											"收件人未填写！");
									return;
								}
							}

							String reqSerCode = "1020";
							String userId = CommonData
									.getString(Vars.UserId.name());

							if ("".equals(userId)) {
								GeneralUtil.showMyAlert(mContext, "提示",
										"请登录！");
								GeneralUtil.startMainActivity(mContext);
							} else {
								// A missing begin month is sent as "00".
								if (null == strBeginMonth
										|| strBeginMonth.equals("")) {
									strBeginMonth = "00";
								}

								JSONObject jsParams = new JSONObject();
								jsParams.put("Sid", CommonData.SID);
								jsParams.put("UserId", userId);
								// 年票金额+快递费
								jsParams.put("Amount",
										new StringBuilder(String
												.valueOf(Long
														.parseLong(totalAmount)
														+ mailFee)).toString());
								jsParams.put("AtsInfos", jsAtPaylst);
								jsParams.put("PostInfos", new JSONObject(
										postInfo.deSerialize()));
								jsParams.put("MailsFee", "");
								jsParams.put("FirstBuy", strFirstBuy);
								// FirstBuy "0" sends only BeginYear with empty registration
								// fields. "1" also sends BeginYear and BeginMonth as the
								// registration year and month. Any other value sends none of these
								// keys.
								if ("0".equals(strFirstBuy)) {
									jsParams.put("BeginYear", strBeginYear);
									jsParams.put("RegistYear", "");
									jsParams.put("RegistMonth", "");
								} else if ("1".equals(strFirstBuy)) {
									jsParams.put("BeginYear", strBeginYear);
									jsParams.put("RegistYear", strBeginYear);
									jsParams.put("RegistMonth", strBeginMonth);
								}
								jsParams.put("ContactName", contactName);
								jsParams.put("PhoneNo", contactNumber);
								jsParams.put("Commission", strCommission);
								jsParams.put("DriverLicenseUrl",
										upLoadVechicleLicenseFrontUrl);
								jsParams.put("LicensePlateNo", strLicensePlateNo);

								if ("null".equals(strVehicleOwnName)) {
									strVehicleOwnName = "";
								}
								// The owner name sent is the trimmed text of the edit field.
								jsParams.put("VehicleOwnName", ownName);
								jsParams.put("UploadReceiveMode", "1");
								jsParams.put("AtVehicleType", strAtVehicleType);

								socketUtil = new SocketUtil();
								socketUtil.sendAndBack(reqSerCode, jsParams,
										generateAtOrdersHandler);

								EventProducer.getInstance().produceEvent(
										"agency_year_ordernumber");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty response is ignored. StateCode "0000", compared case-insensitively, opens the
	 * cashier desk with the server's Amount, Balance and order list, plus the local mail fee. Any
	 * other code closes the wait dialog and shows the text from StateCode.getState.
	 */
	protected void processRespGenerateAtOrders(JSONObject jsResp) {
		if (null == jsResp || jsResp.length() == 0) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			String listOrderNoAmount = jsResp.optString("ListOrderNoAmount");

			Log.e("wlf", "1020,listOrderNoAmount:" + listOrderNoAmount);

			// This local variable shadows the field and holds the amount returned by the server.
			String totalAmount = jsResp.optString("Amount");
			String balance = jsResp.optString("Balance");

			Intent intent = new Intent(mContext, CashierDeskActivity.class);
			intent.putExtra("ServiceType", "owners pay");
			intent.putExtra("CashierDeskBalance", balance);
			intent.putExtra("CashierDeskListOrderNoAmount", listOrderNoAmount);
			intent.putExtra("CashierDeskPayAmount", totalAmount);
			intent.putExtra("Cost", mailFee + "");
			intent.putExtra("typeVar", 3);
			startActivity(intent);
		} else {
			waitDlg.closeWaitDialog();
			GeneralUtil.showMyAlert(mContext, "提示",
					StateCode.getState(stateCode));
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds, and the second subsamples by the
	 * longest side divided by 320, with a minimum of 1. A 1280x960 image gives a sample of 4,
	 * about 320x240. On any exception it returns null.
	 */
	private Drawable scaleImage(Resources res, int id) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(res, id, opts);
			opts.inJustDecodeBounds = false;
			final int oriWidth = opts.outWidth;
			final int oriHeight = opts.outHeight;
			final int oriSideLen = oriWidth > oriHeight ? oriWidth : oriHeight;
			Log.i("", "oriWidth:" + oriWidth);
			Log.i("", "oriHeight:" + oriHeight);
			int thumbSideLen = 320;// 缩略图大边长
			int sample = oriSideLen / thumbSideLen; // 计算缩放比例
			if (sample == 0) {
				sample = 1;
			}
			opts.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeResource(res, id, opts);
			opts.inSampleSize = 1;

			int thumbWidth = bmp.getWidth();
			int thumbHeight = bmp.getHeight();
			Log.i("", "thumbWidth:" + thumbWidth);
			Log.i("", "thumbHeight:" + thumbHeight);
			return new BitmapDrawable(bmp);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Name and phone are stored DES-encrypted and are decrypted here. Each field has its own try,
	 * so a failure leaves that field unchanged without blocking the other.
	 */
	private void fillUserData(EditText etContectName, EditText etContectNumber) {
		try {
			String realName = CommonData.getString(Vars.RealName.name());
			etContectName.setText(DesUtil.decryptDES(realName, DesUtil.KEY));
		} catch (Exception e) {
		}

		try {
			String phoneNo = CommonData.getString(Vars.PhoneNo.name());
			etContectNumber.setText(DesUtil.decryptDES(phoneNo, DesUtil.KEY));
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a new VolleyWrap on the disk cache path, passing the cookie when there is one. Zero
	 * resource ids give the listener no placeholder or error image. The URL is also saved under
	 * the plate number.
	 */
	private void loadImage(String newUrl, String cookie) {
		String volleryCachePath = GetPictureUtil.getVolleyCachePath();
		File cache = new File(volleryCachePath);
		if (cookie != null) {
			volleyWrap = new VolleyWrap(this, cache, cookie);
		} else {
			volleyWrap = new VolleyWrap(this, cache);
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				ivVechicleLicenseShow, 0, 0);
		volleyWrap.getmImageLoader().get(newUrl, listener);
		CommonData.putString(strLicensePlateNo, newUrl);
	}

	/**
	 * An empty URL is ignored. Otherwise SC1095 fetches a cookie off the main thread, using the
	 * user id and the current time. Only a non-null cookie triggers the authenticated reload; a
	 * failure is only logged.
	 */
	private void updateLicense(final String newUrl) {
		if (!TextUtils.isEmpty(newUrl)) {
			Log.e(TAG, "need to update license: " + newUrl);
			new Thread() {
				public void run() {
					SC1095GetFsCookie fsCookie = new SC1095GetFsCookie();
					String cookie = fsCookie.execute(
							CommonData.getString(Vars.UserId.name()),
							DateUtil.getDate_yyyyMMddHHmmss(new Date()));
					if (cookie != null) {
						Message msg = checkNeedUploadHandler
								.obtainMessage(GET_COOKIE_SUCCESS);
						Bundle data = new Bundle();
						data.putString("url", newUrl);
						data.putString("cookie", cookie);
						msg.setData(data);
						msg.sendToTarget();
					} else {
						Log.e(TAG, "get cookie fail.");
					}
				}
			}.start();
		}
	}

	/**
	 * Runs SC1093 off the main thread. It always posts NEED_UPDATE_LOCAL_LiCENSE, with the server
	 * URL if it differs from the old one and the old URL otherwise, so the image is reloaded
	 * either way.
	 */
	private void getNewestLicenseUrl(final String fileType,
			final String userId, final String lpno, final String oldUrl) {
		new Thread() {
			public void run() {
				SC1093UpateNewestFileUrl newestFileUrl = new SC1093UpateNewestFileUrl();
				String newUrl = newestFileUrl.execute(fileType, userId, lpno);

				Message msg = checkNeedUploadHandler
						.obtainMessage(NEED_UPDATE_LOCAL_LiCENSE);
				if (isNeedUpdateLicense(oldUrl, newUrl)) {
					msg.obj = newUrl;
				} else {
					msg.obj = oldUrl;
				}
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * true 表示需要更新
	 */
	private boolean isNeedUpdateLicense(String oldUrl, String newUrl) {
		// An empty server URL means there is nothing to update. Otherwise URLs are compared after
		// trimming, so "a " and "a" count as equal.
		if (TextUtils.isEmpty(newUrl)) {
			Log.e(TAG, "don't need to update license: " + newUrl);
			return false;
		} else {
			return !oldUrl.trim().equals(newUrl.trim());
		}
	}

	/**
	 * Closes any wait dialog on every message, then dispatches. The cookie is passed on as
	 * "secInfos=" followed by its value.
	 */
	private final Handler checkNeedUploadHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg != null) {
						if (null != waitDlg) {
							waitDlg.closeWaitDialog();
						}

						switch (msg.what) {
						case NEED_UPDATE_LOCAL_LiCENSE:
							updateLicense((String) msg.obj);
							break;
						case GET_COOKIE_SUCCESS:
							loadImage(msg.getData().getString("url"), "secInfos="
									+ msg.getData().getString("cookie"));
							break;
						case UNNEED_UPLOAD:
							GeneralUtil.showMyAlert(OpAtPayActivity.this, "提示",
									"您已上传过行驶证照片，无需再上传。");
							break;
						case NEED_UPLOAD:
							try {
								doUpload();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
					return false;
				}
			});

	@Override
	protected void onFindDefaultAddress(UserAddress userAddress) {
		// The address is built by joining province, city, district and street with no separators.
		// The null check skips the update if the views are not bound yet.
		if (tvAddress != null) {
			postInfo.Address = userAddress.provinceName + userAddress.cityName
					+ userAddress.districtName + userAddress.address;
			postInfo.ContactName = userAddress.contactName;
			onAddressChange();
		}
	}

	@Override
	protected void onGetAddressFailed() {
		// On either address outcome, the current mailing state is re-applied without toggling it.
		showViewStatus(false);
	}

	@Override
	protected void onGetAddressSucceed(ArrayList<UserAddress> userAddressList) {
		showViewStatus(false);
	}

	/**
	 * Invalidates lnlyAtMain every 100 ms until interrupted. postInvalidate is used because the
	 * loop runs off the main thread, and re-setting the interrupt flag in the catch ends the loop.
	 */
	class RefreshViewThread implements Runnable {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				lnlyAtMain.postInvalidate();
			}
		}
	}
}
