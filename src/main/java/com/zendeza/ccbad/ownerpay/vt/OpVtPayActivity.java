/*
 * Runs the order-entry screen for a vehicle tax payment. It reads the fee breakdown and vehicle
 * details from the intent extras and a per-year price list from CommonData, then shows one row per
 * year. The user fills in owner and contact fields, picks a delivery address, and may photograph
 * and upload a license image. Background threads call the server commands and report back through
 * three Handlers, so every view change happens on the main thread. Submitting checks the form in a
 * fixed order, sends a socket request, and on a success state code opens the cashier desk with the
 * returned amounts.
 */
package com.zendeza.ccbad.ownerpay.vt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.ownerpay.AddressQueryActivity;
import com.zendeza.ccbad.ownerpay.PostInfo;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.at.CyZoomInImagePopupWindow;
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
import com.zendeza.ccbad.util.UserUtil;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OpVtPayActivity extends AddressQueryActivity implements View.OnClickListener {
	
	/**
	 * Replaced with a new instance on every loadImage call and released in onDestroy, so only the
	 * most recent wrapper is held.
	 */
	private VolleyWrap volleyWrap;

	private final Context mContext = this;
	private final  Activity mActivity = this;
	private LinearLayout lnlyMainPay;
	private LinearLayout lnlyBack;
	private RelativeLayout lnlyAdd;
	private LinearLayout lnlyContent;

	private LinearLayout lnlyVtMain;
	private ScrollView slVtContent;

	private LinearLayout lnlyPayVtShow;
	
	private TextView tvTitle;
	private TextView tvAmount;
	
	private CheckBox cbTicketType;
	
	private LinearLayout lnlyVechicleLicense;
	private LinearLayout lnlyUploadVechicleLicence;
	private Button btnVechicleLicenseUpload;
	private FrameLayout lnlyVechicleLicenseLookInto;
	
	private Drawable divVechicleLicensePic;
	private Drawable divIdCardBackPic;
	private Drawable divIdCardPic;
	private Drawable divRegisterBackPic;
	private Drawable divRegisterPic;
	private Drawable divTransferVehiclePic;
	
	private LinearLayout lnlyOldLpno;
	
	private LinearLayout lnlyBottom;
	private TextView tvTicketType;

	private TextView tvBuyYear;
	private TextView tvTotal;
	private TextView tvMailCost;
	private LinearLayout lnlySubmit;

	private LinearLayout lnlyChooseService;
	private ImageView ivChooseService;
	private LinearLayout lnlyChooseServiceShow;
	
	private LinearLayout lnlyAddress;
	private TextView tvAddress;
	
	private EditText etOwnName;
	private EditText etContectName;
	private EditText etContectNumber;
	private EditText etIdCardNumber;
	private EditText etLpno;
	
	private LinearLayout lnlyTransferVehicle;
	private CheckBox cbTransferVehicle;
	
	private ImageView ivVechicleLicensePic;

	private CyZoomInImagePopupWindow zoomPopupWindow;

	private SlidingFinishLayout slidingFinishLayout;

	private TextView tvCarNo;
	private TextView tvEmission;
	
	private LinearLayout lylnCarOwnerInfo;
	private LinearLayout carOwnerLyln;
	private LinearLayout contactLyln;
	private LinearLayout telLyln;
	private LinearLayout idCardLyln;

	private String selectCount; // 可选择的年份数量
	private String totalAmount; // 可选择的金额总计
	private String strCommission; // 委托费
	private String strMailFee; // 快递费
	private String strEmission; // 排量
	private String strTonnage;  //吨位
	private String strVtVehicleType; // 车辆类型 CAR,TRAC,CYC
	private String strVtSubVehicleType; // HCAR（货车），MCAR（中型客车），LCAR（大型客车）
	private String strLicensePlateNo; // 车牌号
	private String strVehicleOwnName; // 车主名
	private String strBeginYear; // 首次购车年
	private String strBeginMonth; // 首次购车月
	
	/**
	 * Created lazily in getPhoto and kept in a field so onActivityResult can hand camera and album
	 * results back to the same instance.
	 */
	private GetPictureUtil gpUtil = null;
	
	/**
	 * Rebuilt by parseVtPaylst from the stored price list. It stays empty when that list is
	 * absent, and makeVtResultView then draws no rows.
	 */
	private ArrayList<OpVtItemData> vtPayList = new ArrayList<OpVtItemData>();

	private View menuView = null;
	private PopupWindow menuPop = null;

	/**
	 * Tracks whether the service panel is expanded. It starts true to match the down-arrow icon
	 * that initView sets.
	 */
	private boolean isChooseServiceShow = true;
	
	SocketWaitingDlg waitDlg = null;
	
	/**
	 * Created for each submission in gotoGenerateVtOrders, passed to the wait dialog, and stopped
	 * in onDestroy.
	 */
	SocketUtil socketUtil = null;

	/**
	 * Local thumbnail path of the chosen license photo. doUpload reads this field, not the
	 * argument given to uploadPhoto.
	 */
	private String upLoadVechicleLicenseFrontPath;
	/**
	 * Server URL of the license image. A null or empty value blocks submission when an upload is
	 * required, and the value is sent as DriverLicenseUrl.
	 */
	private String upLoadVechicleLicenseFrontUrl;
	/**
	 * Set to VechicleLicenseFront when the license preview is tapped. getPhoto builds a save path,
	 * and the picture listener updates the preview, only for that value.
	 */
	private String mChoosePhoto = "";
	/**
	 * Amounts here are in cents, as the cent2Yuan display calls show.
	 */
	private int amount = 0;
	/**
	 * Delivery fee in cents, as the division by 100 in the labels shows. It starts at 0, and
	 * onAddressChange and showViewStatus also reset it to 0.
	 */
	private int mailCost = 0;
	/**
	 * Starts at 1500, but parseVtPaylst sets it to 0 before adding it into amount.
	 */
	private int filingFee = 1500;
	/**
	 * Whether mail delivery is selected. It is true by default and is flipped only by
	 * showViewStatus(true).
	 */
	private boolean isTicketOn = true;
	private boolean isNeedUploadVechicleLicensePic;
	/**
	 * Base amount in cents parsed from the TotalAmount extra. The submitted Amount is this value
	 * plus mailCost.
	 */
	private int mTotalAmount = 0;
	private final PostInfo postInfo = new PostInfo();	
	private final VehiclesInfos vInfos = new VehiclesInfos();
	/**
	 * True for a booked mail order. It hides the license section and the contact rows, and it
	 * skips the license, contact name, phone and ID card checks on submit.
	 */
	private boolean IsMailOrder = false;

	
	private static final int NEED_UPLOAD = 1;
	private static final int INNEED_UPLOAD = 2;	
	/**
	 * These codes are read only by checkNeedUploadHandler, and they differ from the codes 0 to 2
	 * that the other handlers use.
	 */
	private static final int NEED_UPDATE_LOCAL_LiCENSE = 4096;
	private static final int GET_COOKIE_SUCCESS = 4097;

	public static final String VEHICLE_BUSINESS_TYPE = "vt";
	public static final String BUSINESS_FILE_TYPE = "DriverLicense";
	
	private static final String TAG = "OpVtPayActivity";

	
	/**
	 * Receives the chosen photo from GetPictureUtil. The thumbnail is decoded first, so a missing
	 * or unreadable file gives a null bitmap and no dialog is shown. Any exception is only
	 * printed.
	 */
	GetPictureUtil.GetPictureUtilListener upLoadlistener = new GetPictureUtil.GetPictureUtilListener() {
		@Override
		public void picturePath(String originalPath, String thumbPath) {		
			try {
				Bitmap bmThumb = BitmapFactory.decodeFile(thumbPath);
				Log.i(TAG, thumbPath);

				if (bmThumb != null) {
					new PhotoUploadDialog(mContext,originalPath,

							thumbPath, new PhotoUploadDialog.ButtonListener() {

					@Override								
					public void onClick(boolean isUpload, String filePath) {								
						if(isUpload)
						{

							// Only the license photo choice updates the preview, the stored path
							// and the upload button.
							if (mChoosePhoto.equals("VechicleLicenseFront")) {
								upLoadVechicleLicenseFrontPath = thumbPath;
								ivVechicleLicenseShow.setImageBitmap(bmThumb);
								btnVechicleLicenseUpload.setVisibility(View.VISIBLE);
							}
							GeneralUtil.hideKeyboard(mActivity);				 	
							// The dialog's filePath argument is not used. The upload reads
							// upLoadVechicleLicenseFrontPath, which was just set from thumbPath.
							uploadPhoto(upLoadVechicleLicenseFrontPath);	
						}																	
					}
				});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on the main thread and handles results from the license-URL and cookie threads. Each
	 * message first closes the wait dialog if one exists.
	 */
	private final Handler checkNeedUploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg != null) {
				if (waitDlg != null) {
					waitDlg.closeWaitDialog();
				}
				
				final String strUrl;
				switch (msg.what) {
				// Same value as the upload progress code, but in this handler it only shows a
				// notice that the license photo was already uploaded.
				case UPLOAD_PRESENT_UPDATE:
					GeneralUtil.showMyAlert(OpVtPayActivity.this, "提示", "您已上传过行驶证照片，无需再上传。");
					break;
					
				// msg.obj holds either the server's newest URL or the cached URL, whichever
				// isNeedUpdateLicense picked.
				case NEED_UPDATE_LOCAL_LiCENSE:
					updateLicense((String) msg.obj);

					break;
				// The URL and cookie travel in the message Bundle. loadImage gets the cookie with
				// a secInfos= prefix and builds a VolleyWrap with that string.
				case GET_COOKIE_SUCCESS:
					strUrl = msg.getData().getString("url");
					String cookie = msg.getData().getString("cookie");
					
					loadImage(strUrl, "secInfos=" + cookie);
					break;
				}
			}
			return false;
		}
	});

	private static final int UPLOAD_RESULT_SUCCESS = 0;
	private static final int UPLOAD_RESULT_FAILD = 1;
	private static final int UPLOAD_PRESENT_UPDATE = 2;

	/**
	 * Main-thread receiver for upload progress and results posted by the UploadFile listener and
	 * by notifyMGWnewestUrl.
	 */
	private final Handler uploadHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				if (msg != null) {
					switch (msg.what) {
					// Stops both upload worker threads, hides the upload button, removes the temp
					// file keyed by plate number, and then reloads the image from the URL stored
					// under the plate number in CommonData.
					case UPLOAD_RESULT_SUCCESS:
						uploadThread.interruptedUploadThread();
						uploadThread.interruptedCheckThread();
						btnVechicleLicenseUpload.setVisibility(View.INVISIBLE);
						GetPictureUtil.delTempFile(strLicensePlateNo);
						uploadDialog.dismiss();		
						GeneralUtil.showMyAlert(mContext, "提示", "图片上传完成。");
						if (waitDlg != null) {
							waitDlg.closeWaitDialog();
						}
						
						updateLicense(CommonData.getString(strLicensePlateNo));
					
						break;
					// The failure alert appears only if the progress dialog is still showing. The
					// upload button stays visible so the user can retry.
					case UPLOAD_RESULT_FAILD:
						uploadThread.interruptedUploadThread();
						uploadThread.interruptedCheckThread();

						btnVechicleLicenseUpload.setVisibility(View.VISIBLE);
						if (uploadDialog.isShowing()) {
							uploadDialog.dismiss();
							GeneralUtil.showMyAlert(mContext, "提示", "图片上传失败，请检查网络。");
						}
						if (waitDlg != null) {
							waitDlg.closeWaitDialog();
						}
						break;
					case UPLOAD_PRESENT_UPDATE:
						// msg.obj is the boxed percent from onUploadProgress, converted back with
						// NumberUtil.toInt.
						uploadDialog.setProgress(NumberUtil.toInt(msg.obj));
						break;
					}
				}
				return false;
			}

	});
	private ProgressDialog uploadDialog;
	private UploadFile uploadThread;
	
	/**
	 * Receives SocketUtil callbacks for the order request: 0 shows a wait dialog tied to
	 * socketUtil, 1 carries the JSON reply, and 2 reports a failure.
	 */
	private final Handler generateVtOrdersHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "请稍后...", socketUtil);
				break;
			case 1:
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespGenerateVtOrders(jsResp);
				// Closed after processing. processRespGenerateVtOrders may also close it for a
				// non-success state code.
				waitDlg.closeWaitDialog();	
				
				EventProducer.getInstance().produceEvent("agency_carboat_ordernumbersucced");
				
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "车船税下单出错");
				break;
				}
			return false;
		}
	});
	
	/**
	 * Back first closes an open photo menu and consumes the key. Otherwise the default handling
	 * applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stopAll = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && menuPop != null
				&& menuPop.isShowing()) {
			menuPop.dismiss();
			stopAll = true;
		} else {
			stopAll = super.onKeyDown(keyCode, event);
		}
		return stopAll;
	}
	
	@Override
	protected void onDestroy() {
		try {
			if (menuPop != null && menuPop.isShowing()) {
				menuPop.dismiss();
			}
			if (zoomPopupWindow != null) {
				zoomPopupWindow.destoryData();
			}

			// Clearing each drawable's callback detaches it from the view it was last bound to.
			if (divIdCardBackPic != null) {
				divIdCardBackPic.setCallback(null);
			}
			if (divIdCardPic != null) {
				divIdCardPic.setCallback(null);
			}
			if (divRegisterBackPic != null) {
				divRegisterBackPic.setCallback(null);
			}
			if (divRegisterPic != null) {
				divRegisterPic.setCallback(null);
			}
			if (divTransferVehiclePic != null) {
				divTransferVehiclePic.setCallback(null);
			}
			if (divVechicleLicensePic != null) {
				divVechicleLicensePic.setCallback(null);
			}
			
			if(volleyWrap!= null){
				volleyWrap.release();
			}
			
			if (uploadThread != null) {
				uploadThread.interruptedUploadThread();
				uploadThread.interruptedCheckThread();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socketUtil != null) {
				socketUtil.stopSocketThread();
			}

			HandlerUtil.remove(checkNeedUploadHandler);
			HandlerUtil.remove(generateVtOrdersHandler);
			HandlerUtil.remove(uploadHandler);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView. initView must run before initData
		// because initData writes to the views that initView looks up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.op_vt_pay_activity);
		super.onCreate(savedInstanceState);
		
		initView();				
		initData();
		// Draws rows from vtPayList, which initData has just filled through parseVtPaylst.
		makeVtResultView();
		
		// Inherited address query. Its result arrives in onFindDefaultAddress, onGetAddressFailed
		// or onGetAddressSucceed, and each one reapplies the delivery state.
		goQueryUserAddress();
	}

	/**
	 * Picks the spec label by vehicle type. The CYC main type shows the emission description from
	 * a temporary VehiclesInfos. Otherwise HCAR shows the tonnage, and LCAR or MCAR show fixed
	 * passenger ranges. Any other type leaves the label unchanged. The temporary object is closed
	 * after use.
	 */
	private void fillCarNoAndEmissionData() {
		VehiclesInfos vehiclesInfos = new VehiclesInfos();
		vehiclesInfos.Emission = strEmission;
		vehiclesInfos.VtVehicleType = strVtVehicleType;
		vehiclesInfos.VtSubVehicleType = strVtSubVehicleType;
		if (VtVehicleMainType.CYC.name().equals(strVtVehicleType)) {
			String emissionDesc = vehiclesInfos.getEmissionDesc();
			tvEmission.setText("排量：" + emissionDesc);
		} else if (VtVehicleSubType.HCAR.name().equals(strVtSubVehicleType)) {
			tvEmission.setText("整车质量：" + strTonnage + "吨");
		} else if (VtVehicleSubType.LCAR.name().equals(strVtSubVehicleType)) {
			tvEmission.setText("大型客车：载客≥20人");
		} else if (VtVehicleSubType.MCAR.name().equals(strVtSubVehicleType)) {
			tvEmission.setText("中型客车：载客10~19人");
		}
		tvCarNo.setText(strLicensePlateNo);
		vehiclesInfos.close();
	}

	/**
	 * Copies the extras into fields and fills the labels. Any exception, such as a non-numeric
	 * amount or year, is logged and skips every later step of this method.
	 */
	private void initData() {
		try {

			Bundle extras = getIntent().getExtras();
			boolean isFirstBuy = extras.getBoolean("isFirstBuy");
			totalAmount = extras.getString("TotalAmount"); // 计税依据合计
			selectCount = extras.getString("SelectedCount"); // 可选择的年份数量
			strCommission = extras.getString("Commission"); // 委托费
			strMailFee = extras.getString("MailsFee"); // 快递费
			strTonnage = extras.getString("Tonnage"); //吨位
			strVtVehicleType = extras.getString("VtVehicleType");
			strLicensePlateNo = extras.getString("LicensePlateNo"); // 车牌号
			strVehicleOwnName = extras.getString("VehicleOwnName"); // 车主名
			strBeginYear = extras.getString("BeginYear"); // 首次购车年
			strBeginMonth = extras.getString("BeginMonth"); // 首次购车月

			strVtSubVehicleType = extras.getString("VtSubVehicleType"); // HCAR（货车），MCAR（中型客车），LCAR（大型客车）
			strEmission = extras.getString("Emission"); // 排量
			IsMailOrder = extras.getBoolean("IsMailOrder", false); // 是否是预约下单
			// The serialized vehicle info is keyed by the class name. It supplies FrameNo and
			// EngineNo on submit.
			vInfos.serialize(extras.getString(VehiclesInfos.class.getName()));

			fillCarNoAndEmissionData();

			parseVtPaylst();
			
			postInfo.serialize(GeneralUtil.getLastPostInfo());// 快递信息
			
			// Setting the owner name fires the watcher that copies it into the contact name.
			// fillUserData then overwrites the contact name if the stored real name decrypts.
			if(!TextUtils.isEmpty(strVehicleOwnName)&&!IsMailOrder){
				etOwnName.setText(strVehicleOwnName);
			}
			fillUserData(etContectName, etContectNumber, etIdCardNumber);
			
			// A null or empty TotalAmount becomes "0" so parseInt succeeds. A non-numeric value
			// throws and jumps to the catch.
			if ("".equals(totalAmount) || totalAmount == null) {
				totalAmount = "0";
			}
			mTotalAmount = Integer.parseInt(totalAmount);
			tvAmount.setText(selectCount + "年,￥"
					+ GeneralUtil.cent2Yuan(totalAmount));
			
			// Clears the address, so the submit check for an empty address fails until
			// onFindDefaultAddress or the address screen fills it in.
			postInfo.Address = "";			
			// mailCost is still 0 here. Integer division drops cents in this label: 1250 would
			// show 12, while the formatted cost below would show 12.50.
			tvTicketType.setText("快递费" + (mailCost / 100) + "元");

			tvMailCost.setText(String.format("%.2f", mailCost / 100.0));
			// Overwrites the total written by parseVtPaylst, so the screen shows the base amount
			// plus delivery fee without the commission.
			tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount + mailCost));

			// Example: a first purchase, or BeginYear 2010, requires the license photo. BeginYear
			// 2015 on a repeat purchase does not. A null or non-numeric BeginYear throws, and the
			// visibility setup below is skipped.
			isNeedUploadVechicleLicensePic = isFirstBuy || Integer.parseInt(strBeginYear)<=2012;
			
			if (isNeedUploadVechicleLicensePic) {
				lnlyVechicleLicense.setVisibility(View.VISIBLE);
				lnlyUploadVechicleLicence.setVisibility(View.VISIBLE);
				viewDrivingLicenseImage();
			} else {
				lnlyVechicleLicense.setVisibility(View.GONE);
				lnlyUploadVechicleLicence.setVisibility(View.GONE);
			}
			
			// Mail orders hide the license section even when a photo would be required, and they
			// show only the owner name row.
			if (IsMailOrder) {
				lnlyVechicleLicense.setVisibility(View.GONE);
				lylnCarOwnerInfo.setVisibility(View.VISIBLE);
				carOwnerLyln.setVisibility(View.VISIBLE);
				contactLyln.setVisibility(View.GONE);
				telLyln.setVisibility(View.GONE);
				idCardLyln.setVisibility(View.GONE);				
			}
			
		} catch (Exception e) {
			Log.e("error", "车船税下单，初始化数据出错", e);
		}
	}

	/**
	 * Shows the cached license URL stored under the plate number at once, without a cookie. It
	 * then asks the server for a newer URL in the background, and the answer returns through
	 * checkNeedUploadHandler.
	 */
	private void viewDrivingLicenseImage() {
		try {
			String lastUrl = CommonData.getString(strLicensePlateNo);
			upLoadVechicleLicenseFrontUrl = lastUrl;							
			loadImage(upLoadVechicleLicenseFrontUrl, null);
			getNewestLicenseUrl("UC", CommonData
					.getString(Vars.UserId.name()), strLicensePlateNo,
					upLoadVechicleLicenseFrontUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the server command off the main thread and always posts NEED_UPDATE_LOCAL_LiCENSE. The
	 * message carries the new URL only when it differs from the old one.
	 */
	private void getNewestLicenseUrl(final String fileType, final String userId,
			final String lpno, final String oldUrl) {
		new Thread() {
			public void run() {

				SC1093UpateNewestFileUrl newestFileUrl = new SC1093UpateNewestFileUrl();
				String newUrl = newestFileUrl.execute(fileType, userId,
						lpno);
				
				Message msg = checkNeedUploadHandler.obtainMessage(NEED_UPDATE_LOCAL_LiCENSE);
				if (isNeedUpdateLicense(oldUrl, newUrl)) {
					msg.obj = newUrl;
				} else {
					msg.obj = oldUrl;
				}
				
				msg.sendToTarget();
			};
		}.start();
	}

	/**
	 * Example: old a.jpg and new " a.jpg " are equal after trimming, so the result is false. An
	 * empty new URL also gives false.
	 */
	private boolean isNeedUpdateLicense(String oldUrl, String newUrl) {
		return !TextUtils.isEmpty(newUrl) && !oldUrl.trim().equals(newUrl.trim());
	}
	
	/**
	 * Builds vtPayList from the JSON array stored under JsonVtPaylst, sets the year count and
	 * writes a first total. Nothing changes when the array is absent.
	 */
	private void parseVtPaylst() {
		JSONArray jsVtPaylst = CommonData.getJSONArray("JsonVtPaylst");

		if (jsVtPaylst != null) {
			int len = jsVtPaylst.length();
			
			int totalSurcharge = 0;

			vtPayList = new ArrayList<OpVtItemData>();
			for (int i = 0; i < len; i++) {
				JSONObject tempJsobj = jsVtPaylst.optJSONObject(i);
				String year = tempJsobj.optString("Year");
				String lateFee = tempJsobj.optString("LateFee");
				String price = tempJsobj.optString("BasisAmount");
				String vehicleOwnName = tempJsobj.optString("VehicleOwnName");
				String surcharge = tempJsobj.optString("Surcharge");
				String lateBeginDate = tempJsobj.optString("LateBeginDate");
				String lateEndDate = tempJsobj.optString("LateEndDate");

				OpVtItemData tempItem = new OpVtItemData();
				tempItem.year = year;
				// StringUtil.toInt converts the numeric strings. The item amounts are later shown
				// with cent2Yuan, so they are cents.
				tempItem.lateFee = StringUtil.toInt(lateFee);
				tempItem.price = StringUtil.toInt(price);
				tempItem.vehicleOwnName = vehicleOwnName;
				tempItem.surcharge = StringUtil.toInt(surcharge);
				tempItem.lateBeginDate = lateBeginDate;
				tempItem.lateEndDate = lateEndDate;
				totalSurcharge += tempItem.surcharge;
				totalSurcharge += tempItem.lateFee;
				
				vtPayList.add(tempItem);
			}

			// The year count comes from the array length, not from the SelectedCount extra.
			tvBuyYear.setText("" + len);
			filingFee = 0;
			int mCommission = 0;
			// An empty commission counts as 0. Any other non-numeric value throws out of this
			// method and into initData's catch.
			if(!strCommission.equals("")){
				mCommission = Integer.parseInt(strCommission);
			}
			
			Log.e("","totalAmount:"+totalAmount+",totalSurcharge:"+totalSurcharge+",mailCost:"+mailCost+",filingFee:"+filingFee+",mCommission:"+mCommission);
			
			// Example: TotalAmount 35000, mailCost 0, filingFee 0 and Commission 1000 give 36000
			// cents.
			amount = Integer.parseInt(totalAmount) + mailCost  + filingFee + mCommission ;

			Log.e("", "0-amount:"+amount);
			tvTotal.setText(GeneralUtil.cent2Yuan(amount));
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Hides the keyboard one second after resuming. The TimerTask runs on the timer's own
		// thread, so the call is posted to the UI thread.
		Timer timer = new Timer();  
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	runOnUiThread(new Runnable() {

					@Override
					public void run() {
						GeneralUtil.hideKeyboard(OpVtPayActivity.this);
					}
				});
            }
        }, 1000);
	}
	
	/**
	 * Looks up every view, builds the photo menu popup and wires the click, focus, check and slide
	 * listeners. Everything else in the class relies on these fields being set.
	 */
	private void initView() {

		tvCarNo =(TextView)findViewById(R.id.tvCarNo);
		tvEmission =(TextView)findViewById(R.id.tvEmission);
		
		lnlyMainPay = (LinearLayout) findViewById(R.id.lnlyMainPay);
		lnlyBack = (LinearLayout) findViewById(R.id.lnlyBack); // 头顶返回
		lnlyAdd = (RelativeLayout)findViewById(R.id.lnlyAdd);

		lnlyVtMain = (LinearLayout) findViewById(R.id.lnlyVtMain);
		lnlyContent = (LinearLayout) findViewById(R.id.lnlyContent);

		lnlyPayVtShow = (LinearLayout) findViewById(R.id.lnlyPayVtShow);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAmount = (TextView) findViewById(R.id.tvAmount);

		slVtContent = (ScrollView) findViewById(R.id.slVtContent);
		
		lnlyVechicleLicense = (LinearLayout) findViewById(R.id.lnlyVechicleLicense);// 第一次购车，上传已购车辆行驶证首页后才能购买。
		lnlyUploadVechicleLicence = (LinearLayout) findViewById(R.id.lnlyUploadVechicleLicence);
		ivVechicleLicenseShow = (ImageView) findViewById(R.id.ivVechicleLicenseShow);


		btnVechicleLicenseUpload = (Button) findViewById(R.id.btnVechicleLicenseUpload);
		lnlyVechicleLicenseLookInto = (FrameLayout) findViewById(R.id.lnlyVechicleLicenseLookInto);
		
		lylnCarOwnerInfo = (LinearLayout)findViewById(R.id.lylnCarOwnerInfo);
		carOwnerLyln = (LinearLayout)findViewById(R.id.carOwnerLyln);
		contactLyln= (LinearLayout)findViewById(R.id.contactLyln);
		telLyln = (LinearLayout)findViewById(R.id.telLyln);
		idCardLyln = (LinearLayout)findViewById(R.id.idCardLyln);
		

		etOwnName = (EditText)findViewById(R.id.etOwnName);
		etContectName = (EditText)findViewById(R.id.etContectName);
		etContectNumber = (EditText)findViewById(R.id.etContectNumber);
		etIdCardNumber = (EditText)findViewById(R.id.etIdCardNumber);
		etLpno = (EditText)findViewById(R.id.etLpno);

		// Mirrors every edit of the owner name into the contact name field, replacing anything
		// typed there.
		etOwnName.addTextChangedListener(new TextWatcher() {
			//当文本框的s字符串段中的任何一个字符将被（start+ count）替换文本长度之前写入接收的消息：
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				etContectName.setText(s);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		lnlyTransferVehicle = (LinearLayout)findViewById(R.id.lnlyTransferVehicle);
		cbTransferVehicle = (CheckBox)findViewById(R.id.cbTransferVehicle);
		
		lnlyOldLpno = (LinearLayout)findViewById(R.id.lnlyOldLpno);
		lnlyOldLpno.setVisibility(View.GONE);
		
		lnlyBottom = (LinearLayout) findViewById(R.id.lnlyBottom);
		tvBuyYear = (TextView) findViewById(R.id.tvBuyYear);

		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvMailCost = (TextView) findViewById(R.id.tvMailCost);
		
		lnlySubmit = (LinearLayout) findViewById(R.id.lnlySubmit);
		lnlyChooseService = (LinearLayout) findViewById(R.id.lnlyChooseService);
		ivChooseService = (ImageView) findViewById(R.id.ivChooseService);
		lnlyChooseServiceShow = (LinearLayout) findViewById(R.id.lnlyChooseServiceShow);

		tvTicketType = (TextView) findViewById(R.id.tvTicketType);
		
		cbTicketType = (CheckBox)findViewById(R.id.cbTicketType);

		lnlyAddress = (LinearLayout) findViewById(R.id.lnlyAddress);
		tvAddress = (TextView) findViewById(R.id.tvAddress);

		ivVechicleLicensePic = (ImageView)findViewById(R.id.ivVechicleLicensePic);
		// Sample image used only by the zoom-in preview.
		if (divVechicleLicensePic == null) {
			divVechicleLicensePic = getResources().getDrawable(R.drawable.example_driving_double_page_normal);
		}
		// 放大查看图片
		if (zoomPopupWindow == null) {
			zoomPopupWindow = new CyZoomInImagePopupWindow(this);
		}

		if (menuView == null) {
			menuView = getLayoutInflater()
					.inflate(R.layout.op_photo_bottom, null);
		}

		// A full-screen popup holding the camera, album and cancel buttons, which showPop shows
		// and hides.
		menuPop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		btnCamare = (Button) menuView.findViewById(R.id.btnCamare);
		btnAlbum = (Button) menuView.findViewById(R.id.btnAlbum);
		btnCancel = (Button) menuView.findViewById(R.id.btnCancel);

		tvTitle.setText("车船税代办");
		lnlyPayVtShow.setOnClickListener(this);
		lnlyAdd.setVisibility(View.INVISIBLE);
		ivChooseService.setBackgroundResource(R.drawable.bg_op_query_jt_down);

		lnlyBack.setOnClickListener(this);
		lnlyVechicleLicense.setOnClickListener(this);
		ivVechicleLicenseShow.setOnClickListener(this);
		btnVechicleLicenseUpload.setOnClickListener(this);
		lnlyVechicleLicenseLookInto.setOnClickListener(this);
		
		// On losing focus, surrounding spaces are trimmed from the ID card number.
		etIdCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						String textString = etIdCardNumber.getText()
								.toString();
						etIdCardNumber.setText(textString.trim());
					} catch (Exception e) {
						Log.e("error", "车船税下单输入身份证出错", e);
					}
				}
			}
		});
		// Example: " ab123 " becomes AB123. Locale.US keeps the uppercasing independent of the
		// device language.
		etLpno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						String textString = etLpno.getText().toString();
						etLpno.setText(textString.trim().toUpperCase(Locale.US));
					} catch (Exception e) {
						Log.e("error", "车船税下单输入过户前车牌出错", e);
					}
				}
			}
		});
		
		lnlyTransferVehicle.setOnClickListener(this);
		lnlyBottom.setOnClickListener(this);
		lnlySubmit.setOnClickListener(this);
		lnlyChooseService.setOnClickListener(this);
		lnlyAddress.setOnClickListener(this);

		btnCamare.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Shows the old-plate row only while the transfer box is checked.
		cbTransferVehicle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					lnlyOldLpno.setVisibility(View.VISIBLE);
				} else {
					lnlyOldLpno.setVisibility(View.GONE);
				}
			}
		});

		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		// A completed slide gesture closes the screen.
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {			
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
	}

	/**
	 * Toggles the photo menu, anchored at the bottom of the main layout. The keyboard is hidden
	 * first so it does not cover the menu.
	 */
	private void showPop() {
		GeneralUtil.hideKeyboard(mActivity);
		if (menuPop.isShowing()) {
			menuPop.dismiss();
		} else {
			menuPop.setAnimationStyle(R.style.pop_move);
			menuPop.showAtLocation(lnlyMainPay, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Replaces all rows with one inflated item per year. A null list leaves the content untouched.
	 */
	private void makeVtResultView() {
		if (vtPayList != null) {
			lnlyContent.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < vtPayList.size(); i++) {
				LinearLayout showVtLayout = (LinearLayout) inflater.inflate(
						R.layout.op_at_pay_item, null);
				TextView tvYear = (TextView) showVtLayout
						.findViewById(R.id.tvYear);
				TextView tvPrice = (TextView) showVtLayout
						.findViewById(R.id.tvPrice);
				TextView tvLateFee = (TextView) showVtLayout
						.findViewById(R.id.tvLateFee);
				OpVtItemData vtItemData = vtPayList.get(i);

				tvYear.setText(vtItemData.year);
				tvPrice.setText(GeneralUtil.cent2Yuan(vtItemData.price));
				// The late column combines lateFee and surcharge, both in cents.
				tvLateFee.setText(GeneralUtil.cent2Yuan(vtItemData.lateFee + vtItemData.surcharge));
				
				// The last row hides its divider line.
				if (i == vtPayList.size() - 1) {
					showVtLayout.findViewById(R.id.ivPayLine).setVisibility(
							View.GONE);
				}

				lnlyContent.addView(showVtLayout);
			}
		}
	}

	/**
	 * Dispatches every click this activity registered on itself, by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lnlyBack:
			// The header back button closes an open photo menu before it finishes the screen.
			if (menuPop.isShowing()) {
				menuPop.dismiss();
			} else {
				finish();
			}
			break;
		case R.id.lnlyAddress:
		{
			Intent intent = new Intent(mContext,AddressManagerActivity.class);
			intent.putExtra("OwnerPayAddress", "op");
			// Request code 100 is matched in onActivityResult to read the chosen address.
			startActivityForResult(intent, 100);
		}
			break;
		case R.id.btnCancel:
			menuPop.dismiss();
			break;
		case R.id.ivVechicleLicenseShow:
		{
			mChoosePhoto = "VechicleLicenseFront";
			showPop();
		}
			break;
		case R.id.lnlyVechicleLicenseLookInto:
			// Shows the sample license drawable enlarged through the zoom popup.
			zoomPopupWindow.zoomIn(ivVechicleLicensePic, divVechicleLicensePic, 6f, 10f);
			break;
		case R.id.btnVechicleLicenseUpload:
		{			
			GeneralUtil.hideKeyboard(mActivity);
			uploadPhoto(upLoadVechicleLicenseFrontPath);
		}
			break;
		case R.id.lnlyChooseService:
			GeneralUtil.hideKeyboard(mActivity);
			// Collapses or expands the service panel. On expand, the scroll to the bottom is
			// delayed 100 ms so it uses the new layout height.
			if (isChooseServiceShow) {
				lnlyChooseServiceShow.setVisibility(View.GONE);
				ivChooseService.setBackgroundResource(R.drawable.bg_op_query_jt);
				isChooseServiceShow = false;
			} else {
				lnlyChooseServiceShow.setVisibility(View.VISIBLE);
				ivChooseService
						.setBackgroundResource(R.drawable.bg_op_query_jt_down);
				isChooseServiceShow = true;
				
				slVtContent.postDelayed(new Runnable() {  
			         public void run() {  
			        	 slVtContent.fullScroll(ScrollView.FOCUS_DOWN);
			         }  
			     }, 100);  
			}
			break;
		// Flips mail delivery on or off through showViewStatus(true).
		case R.id.lnlyTicketType:
			GeneralUtil.hideKeyboard(mActivity);
			showViewStatus(true);
			break;
		case R.id.lnlyTransferVehicle:
			// setChecked also fires the check listener, which sets the same visibility.
			if (cbTransferVehicle.isChecked()) {
				cbTransferVehicle.setChecked(false);
				lnlyOldLpno.setVisibility(View.GONE);
			} else {
				cbTransferVehicle.setChecked(true);
				lnlyOldLpno.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lnlyBottom:
		case R.id.lnlyPayVtShow:
			GeneralUtil.hideKeyboard(mActivity);
			break;
		case R.id.lnlySubmit:
			gotoGenerateVtOrders();
			break;
		case R.id.btnCamare:
			menuPop.dismiss();
			getPhoto(true);
			break;
		case R.id.btnAlbum:
			menuPop.dismiss();
			getPhoto(false);
			break;
		}
	}
	
	/**
	 * Creates a new, non-cancelable horizontal progress dialog for each upload. Its button only
	 * interrupts the upload threads while the dialog is showing. Progress arrives through
	 * uploadHandler.
	 */
	private void showUploadDialog(String bizzFileType) {		
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadDialog.setTitle("上传进度");
		uploadDialog.setIndeterminate(false);
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setCancelable(false);
		uploadDialog.setButton("取消上传",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(uploadDialog.isShowing()){
							Log.e("", "uploadDialog.isShowing");
							uploadThread.interruptedUploadThread();
							uploadThread.interruptedCheckThread();
						}
					}
				});
		uploadDialog.show();
	}	
	
	private ImageView ivVechicleLicenseShow;

	private Button btnCamare;
	private Button btnAlbum;
	private Button btnCancel;
		
	/**
	 * Needs mounted external storage and a stored UserId. A missing UserId sends the user to
	 * MainActivity and closes this screen. The result comes back through upLoadlistener.
	 */
	private void getPhoto(boolean isFromCamare) {
		GeneralUtil.hideKeyboard(mActivity);
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "请检查SD卡是否准备好！", Toast.LENGTH_SHORT).show();
		} else {

			String sdcradPath = Environment.getExternalStorageDirectory()
					.getPath();
			String savePath = "";
			String userId = CommonData.getString("UserId");

			if ("".equals(userId)) {
				Toast.makeText(mContext, "请登录！", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(mContext, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else {
				if (gpUtil == null) {
					gpUtil = new GetPictureUtil();
				}

				if (mChoosePhoto.equals("VechicleLicenseFront")) {
					// Example path: <storage>/ccbad/<userId>_<plate>/vechicle_license.jpg. For any
					// other photo choice the path stays empty.
					savePath = sdcradPath + "/ccbad/" + userId + "_" + strLicensePlateNo + "/"
							+ "vechicle_license.jpg";
				}

				if (isFromCamare) {
					gpUtil.getFromCamare(mActivity, savePath, upLoadlistener);
				} else {
					gpUtil.getFromAlbum(mActivity, savePath, upLoadlistener);
				}
			}
		}
	}

	/**
	 * gpUtil gets every result first. Only request 100 with RESULT_OK and extras updates the
	 * delivery address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (gpUtil != null) {
			gpUtil.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			postInfo.serialize(data.getExtras().getString(Vars.LastPostInfos.name()));
			onAddressChange();
		}
	}

	/**
	 * Forces Cost to 0, so mailCost becomes 0 whatever address is chosen. It then shows the
	 * address and reapplies the current delivery state.
	 */
	private void onAddressChange() {
		postInfo.Cost = "0";
		tvAddress.setText(postInfo.Address);
		mailCost = NumberUtil.toInt(postInfo.Cost);
		showViewStatus(false);
	}
	
	/**
	 * With onClick true it flips isTicketOn and applies the new state; with false it only
	 * reapplies the current one. Off: fee 0, total from the totalAmount string, address row
	 * hidden. On: total is mTotalAmount plus mailCost, address row shown.
	 */
	private void showViewStatus(boolean onClick){
		if (onClick) {
			if (isTicketOn) {
				cbTicketType.setChecked(false);
				tvTicketType.setText("快递费0元");
				tvMailCost.setText("0.00");
				mailCost = 0;
				isTicketOn = false;
				tvTotal.setText(GeneralUtil.cent2Yuan(totalAmount));

				lnlyAddress.setVisibility(View.GONE);
			} else {
				cbTicketType.setChecked(true);
				mailCost = 0;
				GeneralUtil.getMailingCosts(tvAddress.getText().toString());
				tvTicketType.setText("快递费" + (mailCost / 100) + "元");
				tvMailCost.setText(String.format("%.2f", mailCost / 100.0));
				tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount + mailCost));
				isTicketOn = true;
				lnlyAddress.setVisibility(View.VISIBLE);
			}
		}else{
			if (isTicketOn) {
				cbTicketType.setChecked(true);
				GeneralUtil.getMailingCosts(tvAddress.getText().toString());
				tvTicketType.setText("快递费" + (mailCost / 100) + "元");
				tvMailCost.setText(String.format("%.2f", mailCost / 100.0));
				tvTotal.setText(GeneralUtil.cent2Yuan(mTotalAmount + mailCost));
				lnlyAddress.setVisibility(View.VISIBLE);
			} else {
				cbTicketType.setChecked(false);
				tvTicketType.setText("快递费0元");
				tvMailCost.setText("0.00");
				mailCost = 0;
				tvTotal.setText(GeneralUtil.cent2Yuan(totalAmount));
				lnlyAddress.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Logged-out users are sent to MainActivity with CLEAR_TOP and this screen finishes. A null
	 * path does nothing. localPath only gates the upload, because doUpload reads the field.
	 */
	private void uploadPhoto(String localPath) {
		Log.i("", "frontPath: " + localPath);
		if (!UserUtil.isUserLogin()) {
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			startActivity(new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else if (localPath != null) {
			if (waitDlg == null) {
				waitDlg = new SocketWaitingDlg();
			}
			
			// Closes any earlier wait dialog before showing a new one.
			waitDlg.closeWaitDialog();
			waitDlg.showWaitDialog(this, "正在处理上传...", null);
			doUpload();
		}
	}	

	/**
	 * Starts an UploadFile job for the stored license path as a Certificate. Its listener posts
	 * progress and failures to uploadHandler, while success goes through notifyMGWnewestUrl first.
	 */
	private void doUpload() {
		showUploadDialog(OpVtPayActivity.BUSINESS_FILE_TYPE);
		uploadThread = new UploadFile();
		OnUploadProgressListener uploadListener = new OnUploadProgressListener() {
					
			@Override
			public void onUploadProgress(int percent) {
				Log.i("", "上传行驶证进度percent: " + percent);
				uploadHandler.obtainMessage(UPLOAD_PRESENT_UPDATE, percent)
						.sendToTarget();
			}
					
			@Override
			public void onUploadFinish(String result) {
				// An empty result counts as failure. Otherwise the URL is reported to the server,
				// and the success message is sent only after that report succeeds.
				if (!"".equals(result)) {
					Log.e("error", "上传行驶证成功，result=" + result);
					
					upLoadVechicleLicenseFrontUrl = result;
					notifyMGWnewestUrl("UC",
								CommonData.getString(Vars.UserId.name()), "0",
									upLoadVechicleLicenseFrontPath, result,
									strLicensePlateNo);    				
				} else {
					Log.e("error", "上传行驶证失败，result=" + result);
					uploadHandler.obtainMessage(UPLOAD_RESULT_FAILD)
							.sendToTarget();
				}
			}
					
			@Override
			public void onUploadError(String description) {
				Log.e("error", "上传行驶证出错，desc=" + description);
				uploadHandler.obtainMessage(UPLOAD_RESULT_FAILD)
						.sendToTarget();
			}
		};
		
		uploadThread.startUpload(
				CommonData.getString(Vars.UserId.name()),
				upLoadVechicleLicenseFrontPath, UploadFileType.Certificate,
				uploadListener);
	}

	/**
	 * Reports the uploaded URL to the server on a background thread. On success it records the URL
	 * in the field and in CommonData under the plate number, which uploadHandler later reads to
	 * reload the image.
	 */
	private void notifyMGWnewestUrl(final String fileType,
			final String userId, final String mode, final String localPath,
			final String url, final String lpno) {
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
			};
		}.start();
	}

	/**
	 * Builds a fresh VolleyWrap on the Volley cache directory, with the cookie when one is given.
	 * It loads the URL into the license preview with 0 for the placeholder and error images. It
	 * also stores the URL under the plate number, so the next visit shows it first.
	 */
	private void loadImage(final String newUrl, final String cookie){
		
		File cache = new File(
				GetPictureUtil.getVolleyCachePath());
		if (cookie != null) {
			volleyWrap = new VolleyWrap(this, cache,cookie);
		} else {
			volleyWrap = new VolleyWrap(this, cache);
		}
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				ivVechicleLicenseShow, 0, 0);
		volleyWrap.getmImageLoader().get(newUrl, listener);
		
		CommonData
		.putString(strLicensePlateNo, newUrl);
	}
	
	/**
	 * An empty URL does nothing. Otherwise a background thread fetches a cookie, sending the user
	 * id and the current time, and posts GET_COOKIE_SUCCESS with the URL and cookie. A null cookie
	 * is only logged, so the image is not reloaded.
	 */
	private void updateLicense(final String newUrl) {
		
		if (!TextUtils.isEmpty(newUrl)) {
			Log.e(TAG, "need to update license: " + newUrl);
			new Thread() {
				public void run() {									

					SC1095GetFsCookie fsCookie = new SC1095GetFsCookie();
					
					String cookie = fsCookie
							.execute(
									CommonData.getString(Vars.UserId.name()),
									DateUtil
											.getDate_yyyyMMddHHmmss(new Date()));
					if (cookie != null) {
						Log.e(TAG, "get cookie success.");
						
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
				};
			}.start();
		}
	}
	
	/**
	 * Checks stop at the first failure, in this order: license URL, owner name, contact name,
	 * phone, ID card, old plate when transfer is checked, then address and recipient when delivery
	 * is on. Each failure shows one alert. Exceptions, including JSON errors, are only printed.
	 */
	protected void gotoGenerateVtOrders() {
		try {
			
			if (isNeedUploadVechicleLicensePic
					&& !IsMailOrder
					&& (upLoadVechicleLicenseFrontUrl == null || upLoadVechicleLicenseFrontUrl
							.equals(""))) {
				GeneralUtil.showMyAlert(mContext, "提示", "请先上传行驶证正副面照片!");
			}else {
				
				String ownName = etOwnName.getText().toString().trim();
				if (!GeneralUtil.isChineseNameValid(ownName)) {
					GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的车主名!");
				} else {
					String contactName = etContectName.getText().toString()
							.trim();
					if (GeneralUtil.isChineseNameValid(contactName)
							|| IsMailOrder) {

						String contactNumber = etContectNumber.getText()
								.toString().trim();
						if (GeneralUtil.isMobilePhoneNo(contactNumber)
								|| IsMailOrder) {
							String idCarNo = etIdCardNumber.getText().toString();
							if (GeneralUtil.isChineseIdCardNo(idCarNo)
									|| IsMailOrder) {
								String lpno = "";
								String isTransfer = "0";
								if (cbTransferVehicle.isChecked()) {
									
									lpno = etLpno.getText().toString();
									isTransfer = "1";
									if (!GeneralUtil.isLPNoValid(lpno)) {
										GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的过户前车牌号!");
										return ;
									}
								}

								if(isTicketOn){									
									if (postInfo.Address.equals("")) {
										GeneralUtil.showMyAlert(mContext, "提示",
												"收货地址未填写！");
										return ;
									}									
									if (TextUtils.isEmpty(postInfo.ContactName)) {
										GeneralUtil.showMyAlert(mContext, "提示",
												"收件人未填写！");
										return ;
									}
								}
								
								// Cost is always sent as "0" inside PostInfos.
								postInfo.Cost = "0";						

								String reqSerCode = "1022";
								String userId = CommonData.getString("UserId");
								if ("".equals(userId)) {
									Toast.makeText(mContext, "请登录！", Toast.LENGTH_SHORT)
											.show();
									startActivity(new Intent(mContext,
											MainActivity.class)
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
									finish();
								} else {
									
									Log.e("", "emission:" + strEmission + ",vehicleOwnName:"+strVehicleOwnName);
									// A missing purchase month is sent as "00".
									if (strBeginMonth == null
											|| strBeginMonth.equals("")) {
										strBeginMonth = "00";
									}
									// The stored per-year price list is sent back unchanged as
									// VtsPricesInfos.
									JSONArray jsOrderVtInfoLst = CommonData.getJSONArray("JsonVtPaylst");
									JSONObject jsParams = new JSONObject();
									jsParams.put("Sid", CommonData.SID);
									jsParams.put("UserId", userId);
									// Example: mTotalAmount 35000 with delivery off gives Amount
									// 35000. The commission is sent separately as Commission.
									amount = mTotalAmount + mailCost;
									Log.e("", "amount:"+amount);
									jsParams.put("Amount", amount + "");// 所需总金额
									jsParams.put("VtsPricesInfos", jsOrderVtInfoLst); // 每个年份的详细计算详情列表
									jsParams.put("PostInfos", new JSONObject(
											postInfo.deSerialize()));// 快递费信息
									jsParams.put("MailFee", strMailFee);// 快递费									
									jsParams.put("BeginYear", strBeginYear);// 首次购车年
									jsParams.put("BeginMonth", strBeginMonth);// 首次购车月
									jsParams.put("ContactName", contactName); // 联系人
									jsParams.put("PhoneNo", contactNumber); // 联系电话
									jsParams.put("Commission", strCommission); // 委托费
									jsParams.put("IsTransfer", isTransfer); // 是否过户
									jsParams.put("Emission", strEmission);// 车辆排量
									jsParams.put("Tonnage", strTonnage); //吨位
									jsParams.put("DriverLicenseUrl", upLoadVechicleLicenseFrontUrl);// 上传行驶证的地址
									jsParams.put("IdCardNo", ""
											+ idCarNo);// 车主身份证号
									jsParams.put("LastPlateNo", ""
											+ lpno);// 过户前车牌号
									jsParams.put("LicensePlateNo", strLicensePlateNo);// 获取到的车牌号
									jsParams.put("VehicleOwnName", ""
											+ ownName);// 车主名
									jsParams.put("UploadReceiveMode", "1");// 上传接收方式
									jsParams.put("Purpose", "");// 购车用途
									jsParams.put("VtVehicleType", strVtVehicleType);//车辆类型   CAR,TRAC,CYC
									jsParams.put("VtSubVehicleType", strVtSubVehicleType);//HCAR（货车），MCAR（中型客车），LCAR（大型客车）
									jsParams.put("FrameNo", vInfos.FrameNo); //FrameNo
									jsParams.put("EngineNo", vInfos.EngineNo);// EngineNo
									// PriceSource is "1" for mail orders and "0" otherwise.
									jsParams.put("PriceSource", IsMailOrder ? "1" : "0");
									
									// A new SocketUtil is created for each submission. Request
									// code 1022 is sent, and replies go to
									// generateVtOrdersHandler.
									socketUtil = new SocketUtil();
									socketUtil.sendAndBack(reqSerCode, jsParams, generateVtOrdersHandler);
								
									EventProducer.getInstance().produceEvent("agency_carboat_ordernumber");
								}
							} else {
								GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的身份证号!");
							}
						} else {
							GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的联系电话!");
						}
					} else {
						GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的联系人!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty reply returns without action. On state 0000 it opens CashierDeskActivity
	 * with the balance, the order list, the amount and mailCost. Other codes close the wait dialog
	 * and show StateCode's text.
	 */
	protected void processRespGenerateVtOrders(JSONObject jsResp) {
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		
		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			String listOrderNoAmount = jsResp.optString("ListOrderNoAmount");
			// This local hides the totalAmount field, so the field keeps its value.
			String totalAmount = jsResp.optString("Amount");
			String balance = jsResp.optString("Balance");

			Intent intent = new Intent(mContext, CashierDeskActivity.class);
			intent.putExtra("ServiceType", "owners pay");
			intent.putExtra("CashierDeskBalance", balance);
			intent.putExtra("CashierDeskListOrderNoAmount", listOrderNoAmount);
			intent.putExtra("CashierDeskPayAmount", totalAmount);
			intent.putExtra("Cost", "" + mailCost);
			intent.putExtra("typeVar", 1);

			startActivity(intent);
		} else {
			waitDlg.closeWaitDialog();
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}
	
	/**
	 * Each field is decrypted separately with DesUtil.KEY, so a failure leaves only that field as
	 * it was.
	 */
	private void fillUserData(EditText etContectName, EditText etContectNumber, EditText etIdCardNumber){
		try {
			etContectName.setText(DesUtil.decryptDES(CommonData.getString(Vars.RealName.name()), DesUtil.KEY));
		} catch (Exception e) {
		}
		
		try {
			etContectNumber.setText(DesUtil.decryptDES(CommonData.getString(Vars.PhoneNo.name()), DesUtil.KEY));
		} catch (Exception e) {
		}
		
		try {
			etIdCardNumber.setText(DesUtil.decryptDES(CommonData.getString(Vars.IdCardNo.name()), DesUtil.KEY));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onFindDefaultAddress(UserAddress userAddress) {
		// The null check skips the update when the views have not been looked up yet. The address
		// is province, city, district and street joined with no separator.
		if (tvAddress!=null) {
			postInfo.Address = (userAddress.provinceName + userAddress.cityName
					+ userAddress.districtName + userAddress.address);
			postInfo.ContactName = userAddress.contactName;
			onAddressChange();
		}
	}

	@Override
	protected void onGetAddressFailed() {
		// Keeps the delivery labels and address row in step with the current state even when no
		// address is found.
		showViewStatus(false);
	}

	@Override
	protected void onGetAddressSucceed(ArrayList<UserAddress> userAddressList) {
		showViewStatus(false);
	}
	
	/**
	 * Invalidates the main layout every 100 ms until interrupted. An interrupt during sleep sets
	 * the flag again, so the loop ends after one last invalidate.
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
				lnlyVtMain.postInvalidate();
			}
		}		
	} 

}
