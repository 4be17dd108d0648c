/*
 * Shows one vehicle's record and lets the user edit or add it, then saves it to the server. The
 * record comes from the launching intent for editing; without one, a blank record is created in
 * add mode. Each field is edited in a child screen, and the value comes back either through
 * onActivityResult or, for the plate number and the car model, through onNewIntent. The top-right
 * button validates the record and sends it through SocketUtil, and saveCarManagerHandler handles
 * the reply. A separate license-photo flow loads the cached image URL, asks the server for a newer
 * URL and a cookie on background threads, and uploads new photos through UploadFile. The
 * main-thread handlers carry each of these steps back to the UI.
 */
package com.zendeza.ccbad.pi.lovecar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.bt.BTCarBrandActivity;
import com.zendeza.ccbad.hand_account.DatePickerDialog;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.OpCarActivity;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.at.AtVehicleType;
import com.zendeza.ccbad.ownerpay.at.CyZoomInImagePopupWindow;
import com.zendeza.ccbad.ownerpay.at.OpAddAtCarVehicleTypeActivity;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleMainType;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleSubType;
import com.zendeza.ccbad.pi.mycar.CarManagerAddressActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerEngineNoActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerFrameNoActivity;
import com.zendeza.ccbad.server.cmd.SC1093UpateNewestFileUrl;
import com.zendeza.ccbad.server.cmd.SC1094UploadNewestFileUrl;
import com.zendeza.ccbad.server.cmd.SC1095GetFsCookie;
import com.zendeza.ccbad.uploadpic.OnUploadProgressListener;
import com.zendeza.ccbad.uploadpic.UploadFile;
import com.zendeza.ccbad.uploadpic.UploadFileType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class LoveCarDetaliActivity extends BaseGenActivity {
	public static final String TAG = "LoveCarDetaliActivity";
	private TextView tvVehicleNo, tvVehicleType, tvProperty, tvEngineNo,
			tvFrameNo, tvModel, tvRegistDate, tvChooseVehicleType,
			tvVVChooseVehicleType, tvAtMi, tvVTMi;
	private RelativeLayout rlVehicleNo, rlVehicleType, rlProperty, rlEngineNo,
			rlFrameNo, rlModel, rlRegistDate, rlLicense, rlChooseVehicleType,
			rlVVChooseVehicleType;
	/**
	 * VehiclesInfo is the record parsed from the intent and is null in add mode. postVehiclesInfo
	 * is the record that is edited and sent. In edit mode both fields point to the same object, so
	 * writes through either one reach the save request.
	 */
	private VehiclesInfos VehiclesInfo,postVehiclesInfo;
	private ImageView ivarrowNo, ivRegistDateQuestion;
	private GetPictureUtil gpUtil = null;
	private SocketUtil socketUtil = null;
	private final Context mContext = this;
	private SocketWaitingDlg waitDlg = null;
	private View menuView = null;
	private PopupWindow menuPop = null;
	/**
	 * Set to "VechicleLicenseFront" before the photo menu opens. getPhoto uses it to build the
	 * save path, and the picture listener uses it to decide whether to show and keep the chosen
	 * image.
	 */
	private String mChoosePhoto = "";
	private TextView tvRight;
	private Button btnCamare, btnAlbum, btnCancel, btnVechicleLicenseUpload;
	/**
	 * Plate number used as the CommonData key for the cached license-image URL and as the
	 * temp-file name given to GetPictureUtil. It stays empty in add mode.
	 */
	private String strLicensePlateNo = "";
	private LinearLayout lnlyUploadVechicleLicence, lnlyRegistDateQuestion;
	// 存放行驶证正本网络路径
	private String upLoadVechicleLicenseFrontUrl;
	// 存放行驶证正本本地路径
	private String upLoadVechicleLicenseFrontPath;
	/**
	 * Sample license image shown by the zoom popup. onDestroy clears its callback.
	 */
	private Drawable divVechicleLicensePic;
	private UploadFile uploadThread;
	private ProgressDialog uploadDialog;
	/**
	 * Codes sent to uploadHandler by the upload listener, by notifyMGWnewestUrl and by the
	 * progress callback.
	 */
	private static final int UPLOAD_RESULT_SUCCESS = 0;// 上传成功
	private static final int UPLOAD_RESULT_FAILD = 1;// 上传失败
	private static final int UPLOAD_PRESENT_UPDATE = 2;
	/**
	 * Codes posted to checkNeedUploadHandler by getNewestLicenseUrl and updateLicense.
	 */
	private static final int NEED_UPDATE_LOCAL_LiCENSE = 4096;// 需要更新行驶证正本
	private static final int GET_COOKIE_SUCCESS = 4097;// 获得cookie
	/**
	 * These share the values 1 and 2 with the upload result codes. They are told apart only
	 * because each set goes to a different handler.
	 */
	private static final int NEED_UPLOAD = 1;// 需要上传
	private static final int UNNEED_UPLOAD = 2;// 无需上传
	private ImageView ivVechicleLicensePic, ivVechicleLicenseShow;
	public static final String ADD_RESULT_FOR_BUY_SERVICE = "add_result_for_BuyService";//购买服务
	/**
	 * Values compared with FromOpCarActiviy: 2 shows the AT hint and requires an AT type on save,
	 * and 3 does the same for VT.
	 */
	public static int TP = 1;
	public static int AT = 2;
	public static int VT = 3;

	private FrameLayout lnlyVechicleLicenseLookInto;
	// 展示图片
	private CyZoomInImagePopupWindow zoomPopupWindow;
	
	/**
	 * String.valueOf on a Class yields "class " plus the full name, so the action reads "class
	 * com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivityaction_car_model". Senders must build it the
	 * same way for the equals check in onNewIntent to match.
	 */
	public static final String INTENT_ACTION_CAR_MODEL = String.valueOf(LoveCarDetaliActivity.class) + "action_car_model";
	/**
	 * Sent as the BTCarBrandActivity.KEY_FROM_CLS extra when the model picker opens.
	 */
	public static final String VALUE_FROM_CAR_DETAL  = String.valueOf(LoveCarDetaliActivity.class) + "car_detail";
	/**
	 * Extra key under which onNewIntent expects the chosen model as VehiclesInfos JSON.
	 */
	public static final String RESULT_CAR_MODEL = String.valueOf(LoveCarDetaliActivity.class) + "result_car_model";
	/** 车辆用途类型. */
	public static final int REQCODE_CAR_PURPOSE = 0x8092;
	/** 车牌号码. */
	public static final int REQCODE_LICENSENO = 0x8090;
	/** 车辆挂车车型. */
	public static final int REQCODE_PT_CAR_TYPE = 0x8091;
	/** 发动机编号 */
	public static final int REQCODE_ENGINE_NO = 0x8093;
	/** 车架号 */
	public static final int REQCODE_FRAME_NO = 0x8094;
	/** AT选择车型 */
	public static final int REQCODE_AT_CAR_TYPE = 0x8095;
	/** VT选择车型 */
	public static final int REQCODE_VT_CAR_TYPE = 0x8096;
	/** 选择车型. */
	public static final int REQCODE_MODEL = 0x8097;
	// 跟新行驶证图片
	private final Handler checkNeedUploadHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg != null) {
						if (waitDlg != null) {
							// Every message first closes any waiting dialog, even for codes the
							// switch ignores.
							waitDlg.closeWaitDialog();
						}
						switch (msg.what) {
						case NEED_UPLOAD:
							try {
								doUpload();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case UNNEED_UPLOAD:
							GeneralUtil.showMyAlert(
									LoveCarDetaliActivity.this, "提示",
									"您已上传过行驶证照片，无需再上传。");
							break;
						// 跟新行驶证正本
						case NEED_UPDATE_LOCAL_LiCENSE:
							// Sent whether or not the URL changed, so updateLicense always runs
							// with whichever non-empty URL was chosen.
							updateLicense((String) msg.obj);
							break;
						case GET_COOKIE_SUCCESS:
							// The cookie is sent as "secInfos=" plus the value, so the image
							// request carries it when loading the protected URL.
							loadImage(msg.getData().getString("url"),
									"secInfos="
											+ msg.getData().getString("cookie"));
							break;
						default:
							break;
						}
					}
					return false;
				}
			});
	/**
	 * Built in a field initializer, so it runs on the activity's main thread and can touch the
	 * dialog and views that the upload threads cannot.
	 */
	private final Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case UPLOAD_RESULT_SUCCESS:
					// Both upload worker threads are stopped on success and on failure, before the
					// UI changes.
					uploadThread.interruptedUploadThread();
					uploadThread.interruptedCheckThread();
					btnVechicleLicenseUpload.setVisibility(View.INVISIBLE);
					GetPictureUtil.delTempFile(strLicensePlateNo);
					uploadDialog.dismiss();
					GeneralUtil.showMyAlert(mContext, "提示", "图片上传完成");
					// Reloads the image from the URL cached under the plate number, which fetches
					// a fresh cookie first.
					updateLicense(CommonData.getString(strLicensePlateNo));
					break;
				case UPLOAD_RESULT_FAILD:
					uploadThread.interruptedUploadThread();
					uploadThread.interruptedCheckThread();
					// 显示上传按钮
					btnVechicleLicenseUpload.setVisibility(View.VISIBLE);
					// The failure alert only appears if the progress dialog was still open. After
					// the user cancels, the button comes back but no alert is shown.
					if (uploadDialog.isShowing()) {
						uploadDialog.dismiss();
						GeneralUtil.showMyAlert(mContext, "提示", "图片上传失败");
					}
					break;
				case UPLOAD_PRESENT_UPDATE:
					// The percent arrives boxed as msg.obj from onUploadProgress and is converted
					// back with NumberUtil.toInt.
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
	 * Receives the paths after a camera or album pick. It shows a confirmation dialog, and on
	 * confirm it starts the upload at once.
	 */
	GetPictureUtil.GetPictureUtilListener upLoadlistener = new GetPictureUtil.GetPictureUtilListener() {

		@Override
		public void picturePath(String originalPath, String thumbPath) {
			try {
				Bitmap bmThumb = BitmapFactory.decodeFile(thumbPath);
				Log.i(TAG, thumbPath);
				// If the thumbnail cannot be decoded, nothing is shown and no upload starts.
				if (bmThumb != null) {
					new PhotoUploadDialog(mContext, originalPath, thumbPath,
							new PhotoUploadDialog.ButtonListener() {

								@Override
								public void onClick(boolean isUpload,
										String filePath) {
									if (isUpload) {
										if (mChoosePhoto
												.equals("VechicleLicenseFront")) {
											// 本地路径
											upLoadVechicleLicenseFrontPath = thumbPath;
											// 将图片显示到对应的imageview上
											ivVechicleLicenseShow
													.setImageBitmap(bmThumb);
											// 上传行驶证的按钮可见
											btnVechicleLicenseUpload
													.setVisibility(View.VISIBLE);
										}
										Log.i(TAG, originalPath);
										GeneralUtil
												.hideKeyboard(LoveCarDetaliActivity.this);
										// Runs for any confirmed photo, but uploadFrontPhoto only
										// uploads when a front-license path has been stored.
										uploadFrontPhoto();
									}
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private VolleyWrap volleyWrap;
	/**
	 * Messages come from SocketUtil.sendAndBack: 0 means the request started, 1 carries the
	 * response JSONObject and 2 means the request failed.
	 */
	private final Handler saveCarManagerHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						// 显示LOADING DIALOG
						if (waitDlg == null) {
							waitDlg = new SocketWaitingDlg();
						}
						waitDlg.showWaitDialog(mContext, "正在保存车辆信息...",
								socketUtil);
						break;
					case 1:
						// 关闭LOADING DIALOG
						waitDlg.closeWaitDialog();
						// processRespSaveCarManagerHandler ignores null or empty responses and
						// replies that arrive while the activity is finishing.
						JSONObject jsResp = (JSONObject) msg.obj;
						processRespSaveCarManagerHandler(jsResp);
						break;
					case 2:
						// 关闭LOADING DIALOG
						waitDlg.closeWaitDialog();
						GeneralUtil.showMyAlert(mContext, "提示", "保存车辆信息失败");
						break;
					default:
						break;
					}
					return false;
				}
			});
	/**
	 * The caller's origin decides which extra holds the serialized record. If the extra is missing
	 * or empty, VehiclesInfo stays null and onCreate switches to add mode.
	 */
	private void getTransData() {
		FromOpCarActiviy = getIntent().getIntExtra("FromOpCarActiviy", -1);
		String vehiclesInfoStr = "";
		// Any positive origin code (TP=1, AT=2, VT=3) reads the extra keyed by the VehiclesInfos
		// class name, while -1 or 0 reads "CAR".
		if(FromOpCarActiviy>0){
			vehiclesInfoStr = getIntent().getStringExtra(
					VehiclesInfos.class.getName());
					
		}else{
			vehiclesInfoStr = getIntent().getStringExtra("CAR");
		}
		if (!TextUtils.isEmpty(vehiclesInfoStr)) {
			VehiclesInfo = new VehiclesInfos();
			VehiclesInfo
					.serialize(vehiclesInfoStr);
		}
	}
	
	/**
	 * Origin code from the "FromOpCarActiviy" extra, with -1 when it is absent. It selects the
	 * hint text, the extra validation and whether save returns to OpCarActivity.
	 */
	private int FromOpCarActiviy = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_love_car_detail);
		super.onCreate(savedInstanceState);
		getTransData();
		initView();
		// getTransData and initView must run first: fillVehicleData writes into the views initView
		// looked up.
		if (VehiclesInfo != null) {
			tvTitle.setText(VehiclesInfo.LicensePlateNo);
			strLicensePlateNo = VehiclesInfo.LicensePlateNo;
			// The loaded record itself becomes the edit target, not a copy, so edits change
			// VehiclesInfo as well.
			postVehiclesInfo = VehiclesInfo;
			fillVehicleData();
		} else {
			// A blank record with isAdd=true. Only add mode lets the plate row open the plate
			// entry screen.
			postVehiclesInfo = new VehiclesInfos();
			isAdd = true;
			tvTitle.setText("添加车辆");
		}
		Log.e("wlf", "onCreate postVehiclesInfo:"+postVehiclesInfo);
	}

	private void initView() {
		tvAtMi = (TextView) findViewById(R.id.tvAtMi);
		tvVTMi = (TextView) findViewById(R.id.tvVTMi);
		// For example, FromOpCarActiviy=3 shows only the VT hint, and -1 shows neither.
		if(FromOpCarActiviy == AT){
			tvAtMi.setVisibility(View.VISIBLE);
		}else if(FromOpCarActiviy == VT){
			tvVTMi.setVisibility(View.VISIBLE);

		}
		ivarrowNo = (ImageView) findViewById(R.id.ivarrowNo);
		// Hides the plate row's arrow in edit mode, matching onClick, where that row only acts
		// when isAdd is true.
		if (VehiclesInfo != null) {
			ivarrowNo.setVisibility(View.INVISIBLE);
		}
		tvRight = (TextView) findViewById(R.id.tvAdd);
		tvRight.setText("完成");

		rlVehicleNo = (RelativeLayout) findViewById(R.id.rlVehicleNo);
		rlVehicleType = (RelativeLayout) findViewById(R.id.rlVehicleType);
		rlProperty = (RelativeLayout) findViewById(R.id.rlProperty);
		rlEngineNo = (RelativeLayout) findViewById(R.id.rlEngineNo);
		rlFrameNo = (RelativeLayout) findViewById(R.id.rlFrameNo);
		rlModel = (RelativeLayout) findViewById(R.id.rlModel);
		rlRegistDate = (RelativeLayout) findViewById(R.id.rlRegistDate);
		rlLicense = (RelativeLayout) findViewById(R.id.rlLicense);
		rlChooseVehicleType = (RelativeLayout) findViewById(R.id.rlChooseVehicleType);
		rlVVChooseVehicleType = (RelativeLayout) findViewById(R.id.rlVVChooseVehicleType);
		rlVehicleNo.setOnClickListener(this);
		rlVehicleType.setOnClickListener(this);
		rlProperty.setOnClickListener(this);
		rlEngineNo.setOnClickListener(this);
		rlFrameNo.setOnClickListener(this);
		rlModel.setOnClickListener(this);
		rlRegistDate.setOnClickListener(this);
		rlChooseVehicleType.setOnClickListener(this);
		rlVVChooseVehicleType.setOnClickListener(this);
		rlLicense.setOnClickListener(this);

		tvVehicleNo = (TextView) findViewById(R.id.tvVehicleNo);

		tvVehicleType = (TextView) findViewById(R.id.tvVehicleType);

		tvProperty = (TextView) findViewById(R.id.tvProperty);

		tvEngineNo = (TextView) findViewById(R.id.tvEngineNo);

		tvFrameNo = (TextView) findViewById(R.id.tvFrameNo);

		tvModel = (TextView) findViewById(R.id.tvModel);

		tvRegistDate = (TextView) findViewById(R.id.tvRegistDate);
		ivRegistDateQuestion = (ImageView) findViewById(R.id.ivRegistDateQuestion);
		lnlyRegistDateQuestion = (LinearLayout) findViewById(R.id.lnlyRegistDateQuestion);
		lnlyRegistDateQuestion.setOnClickListener(this);
		tvChooseVehicleType = (TextView) findViewById(R.id.tvChooseVehicleType);
		tvVVChooseVehicleType = (TextView) findViewById(R.id.tvVVChooseVehicleType);
		

		lnlyUploadVechicleLicence = (LinearLayout) findViewById(R.id.lnlyUploadVechicleLicence);
		ivVechicleLicenseShow = (ImageView) findViewById(R.id.ivVechicleLicenseShow);
		btnVechicleLicenseUpload = (Button) findViewById(R.id.btnVechicleLicenseUpload);
		lnlyVechicleLicenseLookInto = (FrameLayout) findViewById(R.id.lnlyVechicleLicenseLookInto);
		ivVechicleLicensePic = (ImageView) findViewById(R.id.ivVechicleLicensePic);
		// The lazy checks keep existing objects if initView runs again.
		if (divVechicleLicensePic == null) {
			divVechicleLicensePic = getResources()
					.getDrawable(
							R.drawable.example_driving_double_page_normal);
		}
		if (zoomPopupWindow == null) {
			zoomPopupWindow = new CyZoomInImagePopupWindow(this);
		}
		lnlyVechicleLicenseLookInto.setOnClickListener(this);
		lnlyUploadVechicleLicence.setOnClickListener(this);
		if (menuView == null) {
			menuView = getLayoutInflater().inflate(R.layout.op_photo_bottom,
					null);
		}
		// The photo menu fills the screen, and showPop shows it anchored at the bottom.
		menuPop = new PopupWindow(menuView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		btnCamare = (Button) menuView.findViewById(R.id.btnCamare);
		btnAlbum = (Button) menuView.findViewById(R.id.btnAlbum);
		btnCancel = (Button) menuView.findViewById(R.id.btnCancel);
		btnCamare.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		btnVechicleLicenseUpload.setOnClickListener(this);

	}
	/**
	 * @Description : 填充车辆信息.
	 */
	private void fillVehicleData() {
		
		tvVehicleNo.setText(VehiclesInfo.LicensePlateNo);

		tvVehicleType.setText(VehiclesInfo.getTpVehicleTypeDesc());

		tvProperty.setText(VehiclesInfo.getPurpose());

		tvEngineNo.setText(VehiclesInfo.EngineNo);

		tvFrameNo.setText(VehiclesInfo.FrameNo);

		// Brand and Cls are both required. For example, Brand "A", Cls "B" and an empty Model
		// shows "A-B", while Model "C" shows "A-B-C". Otherwise the field is cleared.
		if(!TextUtils.isEmpty(VehiclesInfo.Brand)&&!TextUtils.isEmpty(VehiclesInfo.Cls)){
			String modelStr = VehiclesInfo.Brand+"-"+VehiclesInfo.Cls;
			if(!TextUtils.isEmpty(VehiclesInfo.Model)){
				modelStr +="-"+VehiclesInfo.Model;
			}
			tvModel.setText(modelStr);
		}else{
			tvModel.setText(null);
		}
		// An unparsable date leaves the field unchanged rather than showing raw text.
		if (!TextUtils.isEmpty(VehiclesInfo.RegistDate)) {
			Date date = DateUtil.parseDate(VehiclesInfo.RegistDate);
			if(date!=null){
				tvRegistDate.setText(DateUtil
					.getDate_Chinese_STANDARD_DATE(date));
			}
		}
		tvChooseVehicleType.setText(VehiclesInfo.getAtVehicleTypeDesc());
		
		// For type "CYC", the label is the main-type description, a space and the emission
		// description. For "SYC" with subtype HCAR it ends in the tonnage, e.g. Tonnage "5" adds "
		// 5吨". Any other type clears the label.
		if("CYC".equalsIgnoreCase(VehiclesInfo.VtVehicleType)){
			tvVVChooseVehicleType.setText(VehiclesInfo.getVtVehicleMainTypeDesc()+" "+VehiclesInfo.getEmissionDesc());
		}else if("SYC".equalsIgnoreCase(VehiclesInfo.VtVehicleType)){
			if(VtVehicleSubType.HCAR.name().equalsIgnoreCase(VehiclesInfo.VtSubVehicleType)){
				tvVVChooseVehicleType.setText(VehiclesInfo.getVtVehicleSubTypeDesc()+" "+VehiclesInfo.Tonnage+"吨");
			}else{
				tvVVChooseVehicleType.setText(VehiclesInfo.getVtVehicleSubTypeDesc());
			}
		}else{
			tvVVChooseVehicleType.setText("");
		}

		initPhoto();
	}

	/**
	 * True only when no record came in the intent. It routes onNewIntent model updates and enables
	 * the plate row.
	 */
	private boolean isAdd = false;

	private void initPhoto() {
		try {
			if (gpUtil == null) {
				gpUtil = new GetPictureUtil();
			}

			// The cached URL is shown immediately, then replaced if the server reports a newer
			// one. The flow is loadImage, then getNewestLicenseUrl, then updateLicense, then
			// loadImage again with the cookie.
			upLoadVechicleLicenseFrontUrl = CommonData
					.getString(strLicensePlateNo);
			Log.e("error", "savePath:"
					+ GetPictureUtil.getTempFilePath(strLicensePlateNo)
					+ ",upLoadVechicleLicenseFrontUrl:"
					+ upLoadVechicleLicenseFrontUrl);

			// 加载行驶证图片
			loadImage(upLoadVechicleLicenseFrontUrl, null);
			// 跟新本地缓存行驶证路径,判断是否需要更新本地行驶证图片
			getNewestLicenseUrl("UC",
					CommonData.getString("UserId"), strLicensePlateNo,
					upLoadVechicleLicenseFrontUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Description : 加载图片.
	 * @param newUrl
	 * @param cookie
	 */
	private void loadImage(String newUrl, String cookie) {
		// A new VolleyWrap is built on every call, with the cookie when one is given. The field
		// keeps only the latest one, which onDestroy releases.
		File cache = new File(GetPictureUtil.getVolleyCachePath());
		if (cookie != null) {
			volleyWrap = new VolleyWrap(this, cache, cookie);
		} else {
			volleyWrap = new VolleyWrap(this, cache);
		}

		// The zero resource ids mean no placeholder or error image is set, so the view keeps its
		// previous picture until the load succeeds.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				ivVechicleLicenseShow, 0, 0);
		volleyWrap.getmImageLoader().get(newUrl, listener);
		// Remembers the requested URL under the plate number, so the next visit starts from it.
		CommonData.putString(strLicensePlateNo, newUrl);
	}

	/**
	 * 
	 * @Description : 跟新本地缓存行驶证路径.
	 * @param fileType
	 * @param userId
	 * @param lpno
	 * @param oldUrl
	 */
	private void getNewestLicenseUrl(String fileType, String userId,
			String lpno, final String oldUrl) {
		// The SC1093 request runs off the main thread. The chosen URL goes back to the UI through
		// checkNeedUploadHandler.
		new Thread() {
			@Override
			public void run() {
				SC1093UpateNewestFileUrl newestFileUrl = new SC1093UpateNewestFileUrl();
				String newUrl = newestFileUrl.execute(fileType, userId, lpno);
				Message msg = checkNeedUploadHandler
						.obtainMessage(NEED_UPDATE_LOCAL_LiCENSE);
				// Falls back to the old URL when the server returns nothing or the same address.
				if (isNeedUpdateLicense(oldUrl, newUrl)) {
					msg.obj = newUrl;
				} else {
					msg.obj = oldUrl;
				}
				// 判断是否需要重新加载，如果url有变，则需要重新加载图片
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 
	 * @Description : 判断是否需要更行行驶证.
	 * @param oldUrl
	 * @param newUrl
	 * @return boolean
	 */
	private boolean isNeedUpdateLicense(String oldUrl, String newUrl) {
		// An empty new URL means there is nothing to update. Otherwise the result is true only
		// when the trimmed URLs differ.
		boolean isNeed = false;
		if (TextUtils.isEmpty(newUrl)) {
			Log.e(TAG, "don't need to update license: " + newUrl);
		} else {
			if (!oldUrl.trim().equals(newUrl.trim())) {
				isNeed = true;
			}
		}
		return isNeed;
	}

	/**
	 * 
	 * @Description : 上传行驶证方法
	 */
	private void doUpload() {
		// The progress dialog must exist before the upload starts, because uploadHandler updates
		// and dismisses it.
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
				// A non-empty result is the server path of the uploaded file. Success is only
				// reported after notifyMGWnewestUrl has also succeeded.
				if (!"".equals(result)) {
					// result是上传到服务器成功后返回的路径
					Log.e("error", "年票下单上传照片成功。result=" + result);
					// 通知MGW最新的图片地址
					notifyMGWnewestUrl(
							"UC",
							CommonData.getString("UserId"),
							"0",
							upLoadVechicleLicenseFrontPath,
							result,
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
		// Uploads the stored thumbnail path for the logged-in user as a Certificate-type file. The
		// listener callbacks only post messages, so no view is touched off the main thread.
		uploadThread.startUpload(
				CommonData.getString(Vars.UserId.name()),
				upLoadVechicleLicenseFrontPath,
				UploadFileType.Certificate, uploadListener);
	}

	/**
	 * 
	 * @Description : 展示上传进度dialog.
	 * @param isFront
	 */
	private void showUploadDialog(boolean isFront) {
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadDialog.setTitle("提示");
		uploadDialog.setIndeterminate(false);
		uploadDialog.setCanceledOnTouchOutside(false);
		// Back and outside taps are disabled, so the cancel button and the upload result are the
		// only ways to close the dialog.
		uploadDialog.setCancelable(false);
		uploadDialog.setButton("取消上传", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("", "show:" + uploadDialog.isShowing());
				// The workers are only interrupted while the dialog is still showing.
				if (uploadDialog.isShowing()) {
					Log.e("", "uploadDialog.isShowing");
					uploadThread.interruptedUploadThread();
					uploadThread.interruptedCheckThread();
				}
			}
		});
		uploadDialog.show();
	}

	/**
	 * 
	 * @Description : 上传完成通知MGW.
	 * @param fileType
	 * @param userId
	 * @param Mode
	 * @param LocalLicensePath
	 * @param LicensePath
	 * @param lpno
	 */
	private void notifyMGWnewestUrl(String fileType, String userId,
			String Mode, String LocalLicensePath, String LicensePath,
			String lpno) {
		// Copied into final locals so the anonymous thread can capture them. LicensePath is used
		// both as the reported path and as the new cache value.
		final String url = LicensePath;
		final String type = fileType;
		final String user = userId;
		final String mode = Mode;
		final String localPath = LocalLicensePath;
		final String path = LicensePath;
		final String licenseplateno = lpno;
		new Thread() {
			@Override
			public void run() {
				SC1094UploadNewestFileUrl uploadNewestFileUrl = new SC1094UploadNewestFileUrl();
				boolean isSuccess = uploadNewestFileUrl.execute(type, user,
						mode, localPath, path, licenseplateno);
				// On success the field and the CommonData entry for the plate number both take the
				// uploaded server path.
				if (isSuccess) {
					uploadHandler.obtainMessage(UPLOAD_RESULT_SUCCESS)
							.sendToTarget();
					// 更新缓存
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
	 * 
	 * @Description : 获取cookie后加载新的行驶证图片.
	 * @param newUrl
	 */
	private void updateLicense(final String newUrl) {
		// An empty URL does nothing, so no cookie request is made.
		if (!TextUtils.isEmpty(newUrl)) {
			Log.e(TAG, "need to update license: " + newUrl);
			new Thread() {
				@Override
				public void run() {
					SC1095GetFsCookie fsCookie = new SC1095GetFsCookie();
					// The cookie request sends the user id and the current time formatted
					// yyyyMMddHHmmss.
					String cookie = fsCookie.execute(
							CommonData.getString("UserId"),
							DateUtil.getDate_yyyyMMddHHmmss(new Date()));
					// Without a cookie the reload is dropped, and the image already loaded stays
					// on screen.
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

	private void showPop() {
		GeneralUtil.hideKeyboard(this);
		// A photo cannot be chosen before a plate number exists, because the plate number names
		// the save path and the cache key.
		if (TextUtils.isEmpty(tvVehicleNo.getText())) {
			showToast("请先输入车牌号码！");
		} else {
			// A second tap closes the menu instead of showing it again.
			if (menuPop.isShowing()) {
				menuPop.dismiss();
			} else {
				menuPop.setAnimationStyle(R.style.pop_move);
				menuPop.showAtLocation(slidingFinishLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rlVehicleNo:
			// Outside add mode this row does nothing. "AddCarType" is set to "5" in CommonData
			// before the entry screen opens.
			if(isAdd){
				CommonData.putString("AddCarType", "5");
				Intent intent = new Intent(this,CarManagerAddressActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.rlVehicleType:
			Intent tpIntent = new Intent(mContext, LoveCarTpCarTyPeActivity.class);
			// The current value is passed so the picker can preselect it. The choice returns under
			// "tpCarType" with REQCODE_PT_CAR_TYPE.
			tpIntent.putExtra("VehicleType", postVehiclesInfo.VehicleType);
			startActivityForResult(tpIntent, REQCODE_PT_CAR_TYPE);
			break;
		case R.id.rlProperty:
			Intent intent_Purpose = new Intent(mContext,LoveCarPurposeActivity.class);
			intent_Purpose.putExtra("Purpose", postVehiclesInfo.Purpose);
			startActivityForResult(intent_Purpose, REQCODE_CAR_PURPOSE);
			break;
		case R.id.rlEngineNo:
			// The current number goes through CommonData rather than the intent. The edited value
			// returns as the "CarEngineNo" extra.
			CommonData.putString("CarEngineNo", postVehiclesInfo.EngineNo);
			Intent intent_EngineNo = new Intent(mContext,CarManagerEngineNoActivity.class);
			startActivityForResult(intent_EngineNo, REQCODE_ENGINE_NO);
			break;
		case R.id.rlFrameNo:
			CommonData.putString("CarFrameNo", postVehiclesInfo.FrameNo);
			Intent intent_FrameNo = new Intent(mContext,CarManagerFrameNoActivity.class);
			startActivityForResult(intent_FrameNo, REQCODE_FRAME_NO);
			break;
		case R.id.rlModel:
			Intent intent_carModel = new Intent(mContext, BTCarBrandActivity.class);
			intent_carModel.putExtra(BTCarBrandActivity.KEY_FROM_CLS, VALUE_FROM_CAR_DETAL);
			// Started without a result request. The chosen model comes back as a new intent with
			// INTENT_ACTION_CAR_MODEL, handled in onNewIntent.
			mContext.startActivity(intent_carModel);
			break;
		case R.id.rlRegistDate:
			Date date = new Date();
			// Years from 1990 to the current year are offered.
			new DatePickerDialog(this, date, 1990,
					Calendar.getInstance().get(Calendar.YEAR),
					new com.zendeza.ccbad.hand_account.DatePickerDialog.ButtonListener() {

						@Override
						public void buttonOkClick(Date selectDate) {
							Date date = new Date();
							// Dates after now are rejected with a toast and the record is left
							// unchanged.
							if (selectDate.after(date)) {
								showToast("初登日期不能大于当前日期！");
							} else {
								// Stored as yyyyMMdd for the server and shown in the Chinese
								// standard format.
								postVehiclesInfo.RegistDate = DateUtil.getDate_yyyyMMdd(selectDate);
								tvRegistDate.setText(DateUtil
										.getDate_Chinese_STANDARD_DATE(selectDate));
							}
						}

						@Override
						public void buttonCancelClick() {
						}
					});
			break;
		case R.id.lnlyRegistDateQuestion:
			final ImageView popView = new ImageView(this);
			popView.setImageResource(R.drawable.ic_regist_date_example);
			// A full-screen popup with a semi-transparent black background shows the example
			// image. Tapping the image closes it.
			final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0000000")));
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			popView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
				
			
			break;
		case R.id.rlChooseVehicleType:
			Intent intent_atCarType = new Intent(mContext,OpAddAtCarVehicleTypeActivity.class);
			startActivityForResult(intent_atCarType, REQCODE_AT_CAR_TYPE);
			break;
		case R.id.rlVVChooseVehicleType:
			Intent intent_vtCarType = new Intent(mContext,LoveCarAddVtActivity.class);
			// The whole current record is sent as JSON under "CAR" so the VT screen can start from
			// it.
			intent_vtCarType.putExtra("CAR", GsonTool.toJson(postVehiclesInfo));
			startActivityForResult(intent_vtCarType,REQCODE_VT_CAR_TYPE);
			break;
		case R.id.btnCancel:
			menuPop.dismiss();
			break;
		case R.id.lnlyUploadVechicleLicence:
			// Marks which photo is being chosen before the menu opens.
			mChoosePhoto = "VechicleLicenseFront";
			showPop();
			break;
		case R.id.lnlyVechicleLicenseLookInto:
			zoomPopupWindow.zoomIn(ivVechicleLicensePic, divVechicleLicensePic,
					6.0f, 10.0f);
			break;
		case R.id.btnVechicleLicenseUpload:
			GeneralUtil.hideKeyboard(this);
			// Lets the user retry with the stored path after a failed upload.
			uploadFrontPhoto();
			break;
		case R.id.btnCamare:
			// The menu is dismissed before the camera or album opens.
			menuPop.dismiss();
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

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		// The top-right "完成" button saves the record.
		goSaveCarManager();
	}

	private void uploadFrontPhoto() {
		Log.i("", "upload: " + upLoadVechicleLicenseFrontPath);
		String userId = CommonData.getString(Vars.UserId.name());
		// Without a logged-in user the main activity opens and nothing is uploaded.
		if ("".equals(userId)) {
			Toast.makeText(mContext, "请登录！", Toast.LENGTH_SHORT).show();
			GeneralUtil.startMainActivity(mContext);
		} else {
			// A null path means no photo has been confirmed yet, so nothing happens.
			if (upLoadVechicleLicenseFrontPath != null) {
				doUpload();
			}
		}

	}

	private void getPhoto(boolean isFromCamare) {
		GeneralUtil.hideKeyboard(this);
		String sdcradState = Environment.getExternalStorageState();
		// External storage must be mounted, because the photo is saved there.
		if (!sdcradState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "请检查SD卡是否准备好！", Toast.LENGTH_SHORT).show();
		} else {
			String sdcradPath = Environment.getExternalStorageDirectory()
					.getPath();
			String savePath = "";
			String userId = CommonData.getString("UserId");
			// Without a login the main activity is brought forward with FLAG_ACTIVITY_CLEAR_TOP
			// and this screen closes.
			if ("".equals(userId)) {
				Toast.makeText(mContext, "请登录！", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(mContext, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else {
				if (gpUtil == null) {
					gpUtil = new GetPictureUtil();
				}

				// For example, user "u1" and plate "P" give
				// <storage>/ccbad/u1_P/vechicle_license.jpg. For any other choice the path stays
				// empty.
				if (mChoosePhoto.equals("VechicleLicenseFront")) {
					savePath = sdcradPath + "/ccbad/" + userId + "_"
							+ strLicensePlateNo + "/"
							+ "vechicle_license" + ".jpg";
				}

				// Both sources report back through upLoadlistener. gpUtil gets their activity
				// results forwarded in onActivityResult.
				if (isFromCamare) {
					gpUtil.getFromCamare(this, savePath, upLoadlistener);
				} else {
					gpUtil.getFromAlbum(this, savePath, upLoadlistener);
				}
				
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent without extras is ignored entirely.
		if (intent != null && intent.getExtras() != null) {
			if(INTENT_ACTION_CAR_MODEL.equals(intent.getAction())){
				Log.e("wlf", "onNewIntent 选择车型");
				Log.e("wlf", "intent.getStringExtra(RESULT_CAR_MODEL):"+intent.getStringExtra(RESULT_CAR_MODEL));
				// If the model JSON cannot be parsed into a record, nothing changes.
				VehiclesInfos newVehiclesInfos = GsonTool.fromJson(intent.getStringExtra(RESULT_CAR_MODEL), VehiclesInfos.class);
				if(newVehiclesInfos!=null){
					// In edit mode the values are written to VehiclesInfo, which is the same
					// object as postVehiclesInfo, so both branches update the record that gets
					// saved. The label rule matches fillVehicleData.
					if(isAdd){
						postVehiclesInfo.Brand = newVehiclesInfos.Brand;
						postVehiclesInfo.Cls = newVehiclesInfos.Cls;
						postVehiclesInfo.Model = newVehiclesInfos.Model;
						if(!TextUtils.isEmpty(postVehiclesInfo.Brand)&&!TextUtils.isEmpty(postVehiclesInfo.Cls)){
							String modelStr = postVehiclesInfo.Brand+"-"+postVehiclesInfo.Cls;
							if(!TextUtils.isEmpty(postVehiclesInfo.Model)){
								modelStr +="-"+postVehiclesInfo.Model;
							}
							tvModel.setText(modelStr);
						}else{
							tvModel.setText(null);
						}
					}else{
						VehiclesInfo.Brand =newVehiclesInfos.Brand;
						VehiclesInfo.Cls = newVehiclesInfos.Cls;
						VehiclesInfo.Model = newVehiclesInfos.Model;
						if(!TextUtils.isEmpty(VehiclesInfo.Brand)&&!TextUtils.isEmpty(VehiclesInfo.Cls)){
							String modelStr = VehiclesInfo.Brand+"-"+VehiclesInfo.Cls;
							if(!TextUtils.isEmpty(VehiclesInfo.Model)){
								modelStr +="-"+VehiclesInfo.Model;
							}
							tvModel.setText(modelStr);
						}else{
							tvModel.setText(null);
						}
					}
				}
			}else{
				// Any other new intent with extras is read as a plate-number update. A missing
				// extra shows "null" and stores null.
				String LicensePlateNoStr = intent.getStringExtra("LicensePlateNo");
				tvVehicleNo.setText(LicensePlateNoStr + "");
				postVehiclesInfo.LicensePlateNo = LicensePlateNoStr;
			}
			
		}
		super.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// gpUtil is forwarded every result first, whatever the code or data, so camera and album
		// results reach it.
		if (gpUtil != null) {
			gpUtil.onActivityResult(requestCode, resultCode, data);
		}
		if(data!=null&&data.getExtras()!=null){
			// Field results apply only with RESULT_OK and extras. A cancelled picker leaves the
			// record unchanged.
			if(resultCode == RESULT_OK){
				switch (requestCode) {
				/*车辆挂车车类型*/
				case REQCODE_PT_CAR_TYPE:
					String tpCarType = data.getStringExtra("tpCarType");
					postVehiclesInfo.VehicleType = tpCarType;
					tvVehicleType.setText(postVehiclesInfo.getTpVehicleTypeDesc());
					break;
				/*车辆用途*/
				case REQCODE_CAR_PURPOSE:
					String purposeType = data.getStringExtra("purposeType");
					postVehiclesInfo.Purpose = purposeType;
					tvProperty.setText(postVehiclesInfo.getPurpose());
					break;
				/*发动机编号*/
				case REQCODE_ENGINE_NO:
					String CarEngineNo = data.getStringExtra("CarEngineNo");
					postVehiclesInfo.EngineNo = CarEngineNo;
					tvEngineNo.setText(CarEngineNo);
					break;
				/*车架号*/
				case REQCODE_FRAME_NO:
					String CarFrameNo = data.getStringExtra("CarFrameNo");
					postVehiclesInfo.FrameNo = CarFrameNo;
					tvFrameNo.setText(CarFrameNo);
					break;
				case REQCODE_AT_CAR_TYPE:
					String atVehicleType = data.getStringExtra(AtVehicleType.class.getName());
					postVehiclesInfo.AtVehicleType = atVehicleType;
					tvChooseVehicleType.setText(postVehiclesInfo.getAtVehicleTypeDesc());
					break;
				case REQCODE_VT_CAR_TYPE:
					String vtMainType = data.getStringExtra(VtVehicleMainType.class.getName());
					String vtSubType = data.getStringExtra(VtVehicleSubType.class.getName());
					String Emission = data.getStringExtra("CarEmission");
					String Tonnage = data.getStringExtra("Tonnage");
					// For "CYC" only the emission is kept, and the subtype and tonnage are
					// cleared.
					if(VtVehicleMainType.CYC.name().equalsIgnoreCase(vtMainType)){
						postVehiclesInfo.VtVehicleType = vtMainType;
						postVehiclesInfo.VtSubVehicleType = "";
						postVehiclesInfo.Emission = Emission;
						postVehiclesInfo.Tonnage = "";
						tvVVChooseVehicleType.setText(postVehiclesInfo.getVtVehicleMainTypeDesc()+" "+postVehiclesInfo.getEmissionDesc());
					}else{
						postVehiclesInfo.VtVehicleType = vtMainType;
						postVehiclesInfo.VtSubVehicleType = vtSubType;
						postVehiclesInfo.Emission = "";
						// The tonnage is written only for subtype HCAR, and the emission is
						// cleared for every non-CYC type.
						if(VtVehicleSubType.HCAR.name().equalsIgnoreCase(postVehiclesInfo.VtSubVehicleType)){
							postVehiclesInfo.Tonnage = Tonnage;
							tvVVChooseVehicleType.setText(postVehiclesInfo.getVtVehicleSubTypeDesc()+" "+Tonnage+"吨");
						}else{
							tvVVChooseVehicleType.setText(postVehiclesInfo.getVtVehicleSubTypeDesc());
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
	//销毁控件，加快回收
	@Override
	protected void onDestroy() {
		// The popups, Volley loader, socket thread and wait dialog are released before the
		// activity is torn down.
		if(zoomPopupWindow!=null){
			zoomPopupWindow.destoryData();
		}
		if (divVechicleLicensePic != null) {
			divVechicleLicensePic.setCallback(null);
		}
		if(menuPop!=null){
			menuPop.dismiss();
		}
		if(volleyWrap!=null){
			volleyWrap.release();
		}
		if(socketUtil!=null){
			socketUtil.stopSocketThread();
		}
		if(waitDlg!=null){
			waitDlg.closeWaitDialog();
		}
		super.onDestroy();
	}
	protected void goSaveCarManager() {
		// 重新对数据封装，提交服务器
		String reqSerCode = "1011";
		// Every error is collected first, so one alert lists all missing or invalid fields
		// together.
		StringBuilder lstError = new StringBuilder();
		if ("".equals(postVehiclesInfo.LicensePlateNo)) {
			lstError.append("* 请输入车辆号码。\n");
		}
		// Each listed type code selects a rule number from 1 to 4 for isLpnoValidByType, and any
		// other code uses rule 0.
		if ("".equals(postVehiclesInfo.VehicleType)) {
			lstError.append("* 请选择车辆类型。\n");
		} else {
			// 1 to 挂车 2 to 香港 3 to 澳门 4 to 国外
			if (postVehiclesInfo.VehicleType.equals("15")) {
				if (!GeneralUtil.isLpnoValidByType(postVehiclesInfo.LicensePlateNo, 1)) {
					lstError.append("* 请输入有效的挂车车牌 如:粤A1234。 \n");
				}
			} else if (postVehiclesInfo.VehicleType.equals("16")) {
				if (!GeneralUtil.isLpnoValidByType(postVehiclesInfo.LicensePlateNo, 2)) {
					lstError.append("* 请输入有效的香港入出境车车牌,如:粤Z1234港。 \n");
				}
			} else if (postVehiclesInfo.VehicleType.equals("17")) {
				if (!GeneralUtil.isLpnoValidByType(postVehiclesInfo.LicensePlateNo, 3)) {
					lstError.append("* 请输入有效的澳门入出境车车牌,如:粤Z1234澳。 \n");
				}
			} else if (postVehiclesInfo.VehicleType.equals("05")) {
				if (!GeneralUtil.isLpnoValidByType(postVehiclesInfo.LicensePlateNo, 4)) {
					lstError.append("* 请输入有效的境外车车牌 ,如:粤Z1234澳。 \n");
				}
			} else {
				if (!GeneralUtil.isLpnoValidByType(postVehiclesInfo.LicensePlateNo, 0)) {
					lstError.append("* 请输入有效的车牌 ,如:粤A12345。 \n");
				}
			}
		}
		if ("".equals(postVehiclesInfo.EngineNo)) {
			lstError.append("* 请输入发动机号码。\n");
		}
		if ("".equals(postVehiclesInfo.FrameNo)) {
			lstError.append("* 请输入车辆识别代号。\n");
		}

		// The AT and VT checks read the labels on screen rather than the record fields. They apply
		// only when the matching origin code is set.
		if(FromOpCarActiviy==AT&&TextUtils.isEmpty(tvChooseVehicleType.getText().toString().trim())){
			lstError.append("* 请选择购买年票车辆类型。\n");
		}
		if(FromOpCarActiviy==VT&&TextUtils.isEmpty(tvVVChooseVehicleType.getText().toString().trim())){
			lstError.append("* 请选择购买车船税车辆类型。\n");
		}
		
		// 弹出错误提示
		if (lstError.length() > 0) {
			// The record is only sent when there are no errors.
			String message = StringUtil.buildInfoString("\n", lstError);
			GeneralUtil.showMyAlert(mContext, "提示", message);
		} else {
			// 发送数据到服务器，验证通过
			try {
				String userId = CommonData.getString(Vars.UserId.name());
				// Validation passes before the login check, so a logged-out user sees no field
				// errors and is sent to the main screen.
				if ("".equals(userId)) {
					GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
					GeneralUtil.startMainActivity(mContext);
				} else {
					// The request is {"UserId": id, "VehicleInfos": the record as JSON}, sent as
					// service "1011".
					String jsonString = GsonTool.toJson(postVehiclesInfo);
					JSONObject vehiclesInfos = new JSONObject(jsonString);
					JSONObject jsParams = new JSONObject();
					jsParams.put("UserId", userId);
					jsParams.put("VehicleInfos", vehiclesInfos);
					// Kept in a field so the wait dialog can use it and onDestroy can stop its
					// thread.
					socketUtil = new SocketUtil();
					socketUtil.sendAndBack(reqSerCode, jsParams, saveCarManagerHandler);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void processRespSaveCarManagerHandler(JSONObject jsResp) {
		// A reply that arrives while finishing is dropped, so no dialog is shown on a closing
		// screen.
		if (jsResp == null || jsResp.length() == 0 || isFinishing()) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		// Only "0000" counts as success. The server's VehicleInfoId is stored on the record before
		// it is returned to the caller.
		if (stateCode.equalsIgnoreCase("0000")) {
			postVehiclesInfo.VehicleInfoId = jsResp.optString("VehicleInfoId");
			MyDialog mDialog = new MyDialog(mContext);
			mDialog.setTitle("提示");
			mDialog.setMessage("车辆信息保存成功！");
			mDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Callers with a positive origin code get the full serialized record. Others
					// get only the plate number.
					if(FromOpCarActiviy>0){
						processFromOpCarActiviy();
					}else{
						processOther();
					}
				}
			});
			mDialog.show();
		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}

	}
	private void processOther() {
		Intent intent = new Intent();
		// The plate number returns under ADD_RESULT_FOR_BUY_SERVICE with RESULT_OK.
		intent.putExtra(ADD_RESULT_FOR_BUY_SERVICE, this.postVehiclesInfo.LicensePlateNo);
		setResult(RESULT_OK, intent);
		finish();
	}
	private void processFromOpCarActiviy() {
		Intent intent = new Intent(mContext, OpCarActivity.class);
		intent.putExtra(VehiclesInfos.class.getName(), postVehiclesInfo.deSerialize());
		// Result code 0 equals RESULT_CANCELED, so the caller must read the serialized record from
		// the data rather than check for RESULT_OK. The intent's target class plays no part in
		// setResult.
		setResult(0, intent);
		finish();
	}
	
	private PopupWindow popupWindowImage;

	private void showPopupImageView() {
		View popView = LayoutInflater.from(context).inflate(R.layout.pop_service_shop_order,  null);
		popupWindowImage = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindowImage.setFocusable(true);
		popupWindowImage.setOutsideTouchable(true);
		popupWindowImage.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0000000")));
		popupWindowImage.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popupWindowImage.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}
}
