/*
 * Shows a right-bar panel where the user enters or reviews the vehicle details for an OBD device
 * and sends them to the server. The panel has three scenes, taken from the device's
 * ConfigViewSence when it becomes visible: a read-only settings scene where only the gas label can
 * change, a first-connection scene where every row is filled in, and an unsupported-ECU scene
 * where the vehicle is described for upload. Row taps launch picker activities in a fixed cascade:
 * brand, series, emission/gearbox, origin, then model. setParam stores each result in the shared
 * ObdDevice and clears every later step. The finish button dispatches on the scene to a socket
 * request, and a Handler reacts to that request's start, response or failure, then switches the
 * right bar to another view type.
 */
package com.zendeza.ccbad.rightbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.bt.BTCarBrandActivity;
import com.zendeza.ccbad.bt.BTCarClsActivity;
import com.zendeza.ccbad.bt.BTCarModelActivity;
import com.zendeza.ccbad.bt.BTGasTypeActivity;
import com.zendeza.ccbad.impl.SimpleVcExecutor;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.pi.mycar.CarManagerAddressActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RightBarBaseView, which supplies the view, type, mContext, mActivity and TAG_ERROR
 * members used here; the view is its own click listener for every row and both buttons.
 */
public class ConfigVehicleInfoView extends RightBarBaseView implements View.OnClickListener {

	private static final String TAG = "配置车辆信息界面";
	/**
	 * Scene codes compared with viewSence and obdData.ConfigViewSence; any other value makes
	 * refreshView change nothing and processFinish only log an error.
	 */
	private static final String VIEW_SENCE_SETTING = "0";
	private static final String VIEW_SENCE_FIRST_CON_NOT_USER = "1";
	private static final String VIEW_SENCE_FIRST_CON_UN_SUPPORT = "3";

	private static final String SETTING_TITLE = "设 置";
	private static final String BUTTON_OK_TEXT_FOR_SETTING = "确定";

	private static final String FIRST_CONN_TITLE = "配置信息";
	private static final String FIRST_CONN_SUBTITLE_SUPPORT = "请正确填写，以便提供准确的数据。";
	private static final String FIRST_CONN_SUBTITLE_UNSUPPORT = "上传车辆信息，以便下次改进。";
	private static final String BUTTON_OK_TEXT_FOR_FIRST_CONN_UNSUPPORT = "上传车辆信息";
	private static final String BUTTON_OK_TEXT_FOR_FIRST_CONN_SUPPORT = "完成";

	private View lineConfigAutoLink;
	private View lineConfigCarModel;
	private Button btnConfigFinish;
	private Button btnCancel;
	private SocketWaitingDlg waitDlg;
	/**
	 * Set once the new-device upload has been answered successfully and the pid upload sent, so a
	 * later finish tap in the first-connection scene goes straight to the pid upload; cleared in
	 * setInvisible.
	 */
	private boolean isUploadNewECUInfosFinish = false;
	private ScrollView svConfig;
	/**
	 * The device record that every row edits and every request sends. initData creates it empty
	 * and setParam replaces it only with a non-null ObdDevice, so it is never null after
	 * construction.
	 */
	private ObdDevice obdData;
	/**
	 * Current scene code. It starts as the first-connection scene and fillData replaces it only
	 * when the device carries a non-empty ConfigViewSence.
	 */
	private String viewSence;
	private TextView tvConfigPlateNo;
	private TextView tvConfigVehicleTitle;
	private TextView tvConfigVehicleSubTitle;
	private TextView tvConfigVehicleBrand;
	private TextView tvConfigVehicleLine;
	private TextView tvConfigGasLabel;
	private TextView tvConfigEmission;
	private TextView tvConfigOrgin;
	private TextView tvConfigVehicleModel;
	private LinearLayout lnlyConfigPlateNo;
	private LinearLayout lnlyVehicleBrand;
	private LinearLayout lnlyConfigVehicleLine;
	private LinearLayout lnlyConfigEmission;
	private LinearLayout lnlyConfigOrgin;
	private LinearLayout lnlyConfigVehicleModel;
	private LinearLayout lnlyConfigGasType;
	private ImageView ivConfigPlateNoIcon;
	private ImageView ivConfigVehicleBrandIcon;
	private ImageView ivConfigVehicleLineIcon;
	private ImageView ivConfigEmissionIcon;
	private ImageView ivConfigOrginIcon;
	private ImageView ivConfigVehicleModelIcon;
	/**
	 * Left icon of the title in both first-connection scenes; the settings scene removes it.
	 */
	private Drawable titleLeftDrawable;
	/**
	 * Picker payloads kept in static fields so they outlive the picker activities. Each payload is
	 * passed to its picker as an extra and refreshed from setParam results, and choosing an
	 * earlier step blanks the later payloads.
	 */
	public static String brandInfo;
	public static String clsInfo;
	public static String modelInfo;

	public ConfigVehicleInfoView(Context context, AttributeSet attris)
    {
		super(context, attris);
	    this.type = RightBarViewType.ConfigVehicleInfo;
	    titleLeftDrawable = getResources().getDrawable(R.drawable.bt_guide_view_num3);
		this.mContext = context;
	    // initView must run before any fill method, because those methods touch the views it looks
	    // up; initData then supplies the empty device and the default scene.
	    initView(context);
	    initData();
    }

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout to this view, so the findViewById calls
		// below search the inflated rows.
		view = inflater.inflate(R.layout.config_vehivleinfo_layout, this);
		svConfig = (ScrollView)findViewById(R.id.svConfig);
		lnlyConfigPlateNo = (LinearLayout)findViewById(R.id.lnlyConfigPlateNo);
		lnlyConfigPlateNo.setOnClickListener(this);
		lnlyVehicleBrand = (LinearLayout)findViewById(R.id.lnlyVehicleBrand);
		lnlyVehicleBrand.setOnClickListener(this);
		lnlyConfigVehicleLine = (LinearLayout)findViewById(R.id.lnlyConfigVehicleLine);
		lnlyConfigVehicleLine.setOnClickListener(this);
		lnlyConfigEmission = (LinearLayout)findViewById(R.id.lnlyConfigEmission);
		lnlyConfigEmission.setOnClickListener(this);
		lnlyConfigOrgin = (LinearLayout)findViewById(R.id.lnlyConfigOrgin);
		lnlyConfigOrgin.setOnClickListener(this);
		lnlyConfigVehicleModel = (LinearLayout)findViewById(R.id.lnlyConfigVehicleModel);
		lnlyConfigVehicleModel.setOnClickListener(this);
		lnlyConfigGasType = (LinearLayout)findViewById(R.id.lnlyConfigGasType);
		lnlyConfigGasType.setOnClickListener(this);
		tvConfigVehicleTitle = (TextView)findViewById(R.id.tvConfigVehicleTitle);
		tvConfigVehicleSubTitle = (TextView)findViewById(R.id.tvConfigVehicleSubTitle);
		tvConfigPlateNo = (TextView)findViewById(R.id.tvConfigPlateNo);
		tvConfigGasLabel = (TextView)findViewById(R.id.tvConfigGasLabel);
		tvConfigVehicleBrand = (TextView)findViewById(R.id.tvConfigVehicleBrand);
		tvConfigVehicleLine = (TextView)findViewById(R.id.tvConfigVehicleLine);
		tvConfigVehicleModel = (TextView)findViewById(R.id.tvConfigVehicleModel);
		tvConfigOrgin = (TextView)findViewById(R.id.tvConfigOrgin);
		tvConfigEmission = (TextView)findViewById(R.id.tvConfigEmission);
		ivConfigPlateNoIcon = (ImageView)findViewById(R.id.ivConfigPlateNoIcon);
		ivConfigEmissionIcon = (ImageView)findViewById(R.id.ivConfigEmissionIcon);
		ivConfigOrginIcon = (ImageView)findViewById(R.id.ivConfigOrginIcon);
		ivConfigVehicleBrandIcon = (ImageView)findViewById(R.id.ivConfigVehicleBrandIcon);
		ivConfigVehicleLineIcon = (ImageView)findViewById(R.id.ivConfigVehicleLineIcon);
		ivConfigVehicleModelIcon = (ImageView)findViewById(R.id.ivConfigVehicleModelIcon);
		lineConfigAutoLink = (View)findViewById(R.id.lineConfigAutoLink);
		lineConfigCarModel = (View)findViewById(R.id.lineConfigCarModel);
		btnConfigFinish = (Button)findViewById(R.id.btnConfigFinish);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		// Both buttons share onClick with the rows, which tells them apart by view id.
		btnConfigFinish.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
    }

	private void initData()
    {
		// The null check keeps a device that is already set; at construction the field is still
		// null, so an empty record is made.
		if (obdData == null)
			obdData = new ObdDevice();
	    viewSence = VIEW_SENCE_FIRST_CON_NOT_USER;//默认首次连接用户不知道sn码
    }

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Called from setVisible. It takes the scene from the device when the device names one,
	 * otherwise keeps the current scene, and then redraws.
	 */
	private void fillData()
    {
	    if (obdData != null){
	    	if (!TextUtils.isEmpty(obdData.ConfigViewSence))
	    		viewSence = obdData.ConfigViewSence;
			refreshView();
	    }
    }

	/**
	 * Settings scene: shows the saved device values with every vehicle row locked and its arrow
	 * icon hidden, and leaves the gas type row open and the cancel button visible. Emission and
	 * gearbox share one row; for example, Emission "1.6" and Gearbox "AT" show as "1.6L AT".
	 */
	private void fillAndShowSettingView()
	{
		tvConfigVehicleTitle.setText(SETTING_TITLE);
		tvConfigVehicleTitle.setCompoundDrawables(null, null, null, null);
		tvConfigVehicleSubTitle.setVisibility(View.GONE);
		tvConfigPlateNo.setText(obdData.Lpno);
		ivConfigPlateNoIcon.setVisibility(View.GONE);
		// With clickable off, touches on this row no longer reach onClick, even though the
		// listener stays attached.
		lnlyConfigPlateNo.setClickable(false);
		tvConfigVehicleBrand.setText(obdData.Brand);
		ivConfigVehicleBrandIcon.setVisibility(View.GONE);
		lnlyVehicleBrand.setClickable(false);
		tvConfigVehicleLine.setText(obdData.Cls);
		ivConfigVehicleLineIcon.setVisibility(View.GONE);
		lnlyConfigVehicleLine.setClickable(false);
		tvConfigEmission.setText(obdData.Emission + "L " + obdData.Gearbox);
		ivConfigEmissionIcon.setVisibility(View.GONE);
		lnlyConfigEmission.setClickable(false);
		tvConfigOrgin.setText(obdData.PlaceOfPro);
		ivConfigOrginIcon.setVisibility(View.GONE);
		lnlyConfigOrgin.setClickable(false);
		tvConfigVehicleModel.setText(obdData.Model);
		ivConfigVehicleModelIcon.setVisibility(View.GONE);
		lnlyConfigVehicleModel.setClickable(false);
		tvConfigGasLabel.setText(obdData.GasLabel);
		// Visibility is the only change to the gas type row here, and its clickability is not
		// reset, so a gas-label change can still be started from this scene.
		lnlyConfigGasType.setVisibility(View.VISIBLE);
		lineConfigAutoLink.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnConfigFinish.setText(BUTTON_OK_TEXT_FOR_SETTING);
	}

	/**
	 * First connection where the ECU is not known to the user: every row becomes editable and the
	 * cancel button is hidden, so the panel is left through the finish flow. Only the displayed
	 * texts are blanked; the obdData fields and the gas label text are not touched here.
	 */
	private void fillAndShowFirstConNotUserView()
	{
		tvConfigVehicleTitle.setText(FIRST_CONN_TITLE);
		tvConfigVehicleTitle.setCompoundDrawablesWithIntrinsicBounds(titleLeftDrawable, null, null, null);
		tvConfigVehicleTitle.setCompoundDrawablePadding(8);
		tvConfigVehicleSubTitle.setText(FIRST_CONN_SUBTITLE_SUPPORT);
		tvConfigVehicleSubTitle.setVisibility(View.VISIBLE);
		ivConfigPlateNoIcon.setVisibility(View.VISIBLE);
		ivConfigVehicleBrandIcon.setVisibility(View.VISIBLE);
		ivConfigVehicleLineIcon.setVisibility(View.VISIBLE);
		ivConfigEmissionIcon.setVisibility(View.VISIBLE);
		ivConfigOrginIcon.setVisibility(View.VISIBLE);
		ivConfigVehicleModelIcon.setVisibility(View.VISIBLE);
		lnlyConfigPlateNo.setClickable(true);
		lnlyVehicleBrand.setClickable(true);
		lnlyConfigVehicleLine.setClickable(true);
		lnlyConfigEmission.setClickable(true);
		lnlyConfigGasType.setClickable(true);
		lnlyConfigGasType.setVisibility(View.VISIBLE);
		lnlyConfigOrgin.setClickable(true);
		lnlyConfigVehicleModel.setClickable(true);
		tvConfigPlateNo.setText("");
		tvConfigVehicleBrand.setText("");
		tvConfigVehicleLine.setText("");
		tvConfigEmission.setText("");
		tvConfigOrgin.setText("");
		tvConfigVehicleModel.setText("");
		btnConfigFinish.setText(BUTTON_OK_TEXT_FOR_FIRST_CONN_SUPPORT);
		btnCancel.setVisibility(View.GONE);
	}

	/**
	 * Unsupported-ECU scene. It changes the title, the plate row, the car-model divider and the
	 * gas type row, and makes the vehicle rows clickable with their icons shown.
	 */
	private void fillAndShowUnSupportView()
	{
		tvConfigVehicleTitle.setText(FIRST_CONN_TITLE);
		tvConfigVehicleTitle.setCompoundDrawablesWithIntrinsicBounds(titleLeftDrawable, null, null, null);
		tvConfigVehicleSubTitle.setText(FIRST_CONN_SUBTITLE_UNSUPPORT);
		tvConfigVehicleSubTitle.setVisibility(View.VISIBLE);
		// The plate comes from the device and stays read-only in this scene.
		tvConfigPlateNo.setText(obdData.Lpno);
		ivConfigPlateNoIcon.setVisibility(View.GONE);
		lnlyConfigPlateNo.setClickable(false);
		lineConfigCarModel.setVisibility(View.GONE);
		ivConfigVehicleBrandIcon.setVisibility(View.VISIBLE);
		ivConfigVehicleLineIcon.setVisibility(View.VISIBLE);
		ivConfigEmissionIcon.setVisibility(View.VISIBLE);
		ivConfigOrginIcon.setVisibility(View.VISIBLE);
		ivConfigVehicleModelIcon.setVisibility(View.VISIBLE);
		lnlyVehicleBrand.setClickable(true);
		lnlyConfigVehicleLine.setClickable(true);
		lnlyConfigEmission.setClickable(true);
		lnlyConfigOrgin.setClickable(true);
		lnlyConfigVehicleModel.setClickable(true);
		// The gas type row is hidden, and the unsupported path through
		// proessUploadPidsFinish(false) does not ask for a gas label.
		lnlyConfigGasType.setVisibility(View.GONE);
		btnConfigFinish.setText(BUTTON_OK_TEXT_FOR_FIRST_CONN_UNSUPPORT);
		btnCancel.setVisibility(View.GONE);
	}

	/**
	 * Each row opens its picker. Rows further down the cascade first check that every earlier
	 * value in obdData is set, and if one is missing they show an alert naming the first missing
	 * value.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId())
		{
			case R.id.btnCancel:
				// Cancel returns the bar to the connected view and passes no device.
				RightBarViewTypeManager.Instance.setType(this.type, RightBarViewType.Connected, null);
				break;
			case R.id.lnlyConfigPlateNo://车牌号
				Intent cmaIntent = new Intent(mActivity,CarManagerAddressActivity.class);
				mActivity.startActivity(cmaIntent);
				// This value is written after the launch call returns; startActivity only queues
				// the new activity.
				CommonData.putString("AddCarType", "4");
				break;
			case R.id.lnlyVehicleBrand://品牌
				intent = new Intent(mActivity, BTCarBrandActivity.class);
				intent.putExtra("BrandInfo", brandInfo);
				mActivity.startActivity(intent);
				// Cleared at launch, before any brand result arrives, so the series and model
				// pickers get empty payloads until new ones come back through setParam.
				clsInfo = "";
				modelInfo = "";
				break;
			case R.id.lnlyConfigVehicleLine://车系
				if(TextUtils.isEmpty(obdData.Brand)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择品牌！");
				}else{
					intent = new Intent(mActivity, BTCarClsActivity.class);
					intent.putExtra("brand", obdData.Brand);
					intent.putExtra("ClsInfo", clsInfo);
					mActivity.startActivity(intent);
				}
				// Cleared whether the picker opened or the alert was shown.
				modelInfo = "";
				break;
			case R.id.lnlyConfigEmission://排放量/变速箱
				if(TextUtils.isEmpty(obdData.Brand)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择品牌！");
				}else if(TextUtils.isEmpty(obdData.Cls)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择车系！");
				}else{
					// The emission, origin and model steps all use BTCarModelActivity; they differ
					// in the type extra and in how many earlier choices are sent along.
					intent = new Intent(mContext, BTCarModelActivity.class);
					intent.putExtra("resource", "rightbar");
					intent.putExtra("type", "emission");
					intent.putExtra("brand",obdData.Brand);
					intent.putExtra("cls", obdData.Cls);
					intent.putExtra("ModelInfo", modelInfo);
					mActivity.startActivity(intent);
				}
				break;
			case R.id.lnlyConfigOrgin://产地
				if(TextUtils.isEmpty(obdData.Brand)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择品牌！");
				}else if(TextUtils.isEmpty(obdData.Cls)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择车系！");
				}else if(TextUtils.isEmpty(obdData.Emission)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择排量/变速箱！");
				}else{
					intent = new Intent(mContext, BTCarModelActivity.class);
					intent.putExtra("resource", "rightbar");
					intent.putExtra("type", "orgin");
					intent.putExtra("brand",obdData.Brand);
					intent.putExtra("cls", obdData.Cls);
					intent.putExtra("emission", obdData.Emission);
					intent.putExtra("gearbox", obdData.Gearbox);
					intent.putExtra("ModelInfo", modelInfo);
					mActivity.startActivity(intent);
				}
				break;
			case R.id.lnlyConfigVehicleModel://车款
				if(TextUtils.isEmpty(obdData.Brand)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择品牌！");
				}else if(TextUtils.isEmpty(obdData.Cls)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择车系！");
				}else if(TextUtils.isEmpty(obdData.Emission)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择排量/变速箱！");
				}else if(TextUtils.isEmpty(obdData.PlaceOfPro)){
					GeneralUtil.showMyAlert(mActivity, "温馨提示", "请选择产地！");
				}else{
					intent = new Intent(mContext, BTCarModelActivity.class);
					intent.putExtra("resource", "rightbar");
					intent.putExtra("type", "model");
					intent.putExtra("brand",obdData.Brand);
					intent.putExtra("cls", obdData.Cls);
					intent.putExtra("emission", obdData.Emission);
					intent.putExtra("gearbox", obdData.Gearbox);
					intent.putExtra("orgin", obdData.PlaceOfPro);
					intent.putExtra("ModelInfo", modelInfo);
					mActivity.startActivity(intent);
				}

				break;
			case R.id.lnlyConfigGasType://汽油标号
				intent = new Intent(mActivity,BTGasTypeActivity.class);
				mActivity.startActivity(intent);
				break;
			case R.id.btnConfigFinish://完成（或上传本地配置数据）
				// The dispatch in processFinish depends on viewSence and on whether the new-device
				// upload has already been done.
				processFinish();
				break;
		}
	}

	/**
	 * Dispatches the finish tap by scene. In the first-connection scene, the first tap uploads the
	 * new device and its handler then uploads the pids. Because isUploadNewECUInfosFinish is
	 * already true by then, a later tap repeats only the pid upload.
	 */
	private void processFinish()
	{
		if (viewSence.equals(VIEW_SENCE_SETTING))//设置界面
			processSettingFinish();
		else if (viewSence.equals(VIEW_SENCE_FIRST_CON_NOT_USER))//首次连接且用户不知道ECU
		{
			if (isUploadNewECUInfosFinish)//车辆信息已同步，上传配置信息
				proessUploadPidsFinish(true);
			else//上传用户不知道ECU码信息
				processUploadUnUseInfos();
		}
		else if (viewSence.equals(VIEW_SENCE_FIRST_CON_UN_SUPPORT))//首次连接且不支持该型号的ECU
			proessUploadPidsFinish(false);
		else
			Log.e("error", "右侧栏配置界面，不支持的场景类型：" + viewSence);
	}

	//设置界面完成处理
	private void processSettingFinish()
	{
		// The check reads the text view, but the request sends obdData.GasLabel; setParam and
		// fillAndShowSettingView write the two together.
		String strGasLabel = tvConfigGasLabel.getText().toString().trim();
		if(strGasLabel == null || strGasLabel.length() <= 0){
			GeneralUtil.showMyAlert(mActivity, "提示", "请输入汽油标号!");
			return;
		}
		// Auto-connect is always sent as "1" from this screen, and updateLoaclSettingData stores
		// it locally after the server accepts.
		obdData.AutoConnect = "1";
		try {
			String userId = CommonData.getString(Vars.UserId.name());
			// Request code for SocketUtil.sendAndBack, which reports progress and the reply to the
			// given Handler.
			String reqSerCode = "1058";
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);

			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("ObdDeviceId", obdData.ObdDeviceId);
			jsonInfo.put("GasLabel", obdData.GasLabel);
			jsonInfo.put("AutoConnect", obdData.AutoConnect);

			JSONArray jsonInfos = new JSONArray();
			jsonInfos.put(jsonInfo);
			jsParams.put("Info", jsonInfos);
			// Act "C" carries only the device id, gas label and auto-connect flag, while
			// processUploadUnUseInfos sends Act "I" with the whole serialized device.
			jsParams.put("Act", "C");
			SocketUtil socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, processUploadSettingHandler);
			Log.e(TAG_ERROR, "设置界面上传数据:" + jsParams.toString());
		} catch (Exception e) {
			Log.e(TAG_ERROR, "配置车辆信息界面", e);
		}
	}

	/**首次连接且用户不知道sn码，上传基本的车辆信息
	 */
	private void processUploadUnUseInfos()
	{
		// Collects every missing field into one message, one per line, instead of stopping at the
		// first; for example, no plate and no brand give a two-line alert.
		String strVehiclePlateNo = tvConfigPlateNo.getText().toString();
		StringBuffer error = new StringBuffer();
		if(strVehiclePlateNo == null || strVehiclePlateNo.equals("")){
			error.append("请输入车牌号\n");
		}
		// The plate number is stored before validation finishes, so it is saved whether or not the
		// form passes.
		CommonData.putString(Vars.CurrentCarNumber.name(), obdData.Lpno);
		if(TextUtils.isEmpty(obdData.Brand)){
			error.append("请选择品牌\n");
		}
		if(TextUtils.isEmpty(obdData.Cls)){
			error.append("请选择车系\n");
		}
		if(TextUtils.isEmpty(obdData.Emission)){
			error.append("请选择排量/变数箱\n");
		}
		String strCurrentGasLabel = tvConfigGasLabel.getText().toString();
		if(strCurrentGasLabel == null || strCurrentGasLabel.equals("")){
			error.append("请选择汽油标号\n");
		}
		if(error.toString().length() > 0){
			GeneralUtil.showMyAlert(mActivity, "提示", error.toString());
		}else{
			obdData.AutoConnect = "1";
			try {
				String userId = CommonData.getString(Vars.UserId.name());
				String reqSerCode = "1058";

				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);
				//生成新的车辆设备id
				String deviceId = VehicleConnectManager.createNewDeviceId();
				Log.e("debug", "->同步车辆信息(upLoadCarInfos),deviceId:" + deviceId);
				obdData.ObdDeviceId = deviceId;
				// The output of deSerialize is parsed as a JSON object; any parse or send failure
				// lands in the catch below and is only logged, with no alert to the user.
				JSONObject jsonInfo = new JSONObject(obdData.deSerialize());
				JSONArray jsonInfos = new JSONArray();
				jsonInfos.put(jsonInfo);
				jsParams.put("Info", jsonInfos);
				jsParams.put("Act", "I");
				SocketUtil socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, processUpdateNewOBDHandler);
			} catch (Exception e) {
				Log.e("error", "同步车辆信息，出错:" + e);
			}
		}
	}

	//上传车辆mode1的pid集合
	private void proessUploadPidsFinish(boolean isSupported)
	{
		try{
			Log.d(TAG_ERROR, "上传车辆mode1的pid集合->开始");
			StringBuffer error = new StringBuffer();
			if(TextUtils.isEmpty(obdData.Brand)){
				error.append("请选择品牌\n");
			}
			if(TextUtils.isEmpty(obdData.Cls)){
				error.append("请选择车系\n");
			}
			if(TextUtils.isEmpty(obdData.Emission)){
				error.append("请选择排量/变数箱\n");
			}
			if(!isSupported){
				if(TextUtils.isEmpty(obdData.PlaceOfPro)){
					error.append("请选择产地\n");
				}
				if(TextUtils.isEmpty(obdData.Model)){
					error.append("请选择车款\n");
				}
			}
			if(error.toString().length() > 0){
				GeneralUtil.showMyAlert(mActivity, "提示", error.toString());
			}else{
				String userId = CommonData.getString(Vars.UserId.name());
				// Request code for the pid upload, shared by the supported and unsupported paths.
				String reqSerCode = "1076";

				obdData.UserId = userId;
				String brand = obdData.Brand;
				String cls = obdData.Cls;
				String gearBox = obdData.Gearbox;
				String emission = obdData.Emission;
				String placeOfPro = obdData.PlaceOfPro;
				String factoryOfPro = obdData.FactoryOfPro;
				// This local holds obdData.Model and hides the static modelInfo payload inside
				// this block.
				String modelInfo = obdData.Model;
				String sn = obdData.ObdSn;
				String pids = obdData.Pids;

				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);
				jsParams.put("Brand", brand);
				jsParams.put("Cls", cls);
				jsParams.put("Gearbox", gearBox);
				jsParams.put("Emission", emission);
				jsParams.put("PlaceOfPro", placeOfPro);
				jsParams.put("FactoryOfPro", factoryOfPro);
				jsParams.put("ModelInfo", modelInfo);
				jsParams.put("Sn", sn);
				jsParams.put("Pids", pids);
				SocketUtil socketUtil = new SocketUtil();
				if (isSupported)
					socketUtil.sendAndBack(reqSerCode, jsParams, processUploadPidsSupported);
				else
					socketUtil.sendAndBack(reqSerCode, jsParams, processUploadPidsInfosHandler);
			}
		}catch(Exception e){
			Log.e("error", "上传车辆支持的mode1的pid集合出错", e);
		}
	}

	private void showFirstConnSuccToast()
	{
		Toast.makeText(mActivity, "恭喜你完成首次连接!等本次开车结束，你就可以看相关的报告了。",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs after the server accepts the settings. It mirrors auto-connect and gas label into local
	 * storage through VehicleConnectManager. Only when both updates return true does it show a
	 * success dialog, whose button returns to Connected with the device; otherwise it shows a
	 * failure alert.
	 */
	private void updateLoaclSettingData()
	{
		boolean isUpdateAuto = VehicleConnectManager.updateAutoConnect
		(obdData.ObdDeviceId,obdData.AutoConnect);
		boolean isUpdateGas = VehicleConnectManager.updateGasLabel(obdData.ObdDeviceId, obdData.GasLabel);
		if(isUpdateAuto && isUpdateGas){
			MyDialog mDialog = new MyDialog(mActivity);
			mDialog.setTitle("温馨提示");
			mDialog.setMessage("设置成功");
			mDialog.setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					RightBarViewTypeManager.Instance.
							setType(type, RightBarViewType.Connected, obdData);
				}
			});
			mDialog.show();
		}else{
			GeneralUtil.showMyAlert(mActivity, "温馨提示", "设置失败");
		}
	}

	/**
	 * Each handler is built with the Looper of the thread that constructs this view, so its
	 * callback runs there. what 0 shows the shared wait dialog. what 1 closes it and reads the
	 * JSON reply, where StateCode "0000" counts as success and other codes are shown through
	 * StateCode.getState. what 2 closes the dialog and reports a network problem. Returning false
	 * lets Handler.handleMessage run afterwards.
	 */
	private Handler processUploadSettingHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null){
				try {
					switch(msg.what){
						case 0:
							// The wait dialog is created on first use and shared by all four
							// handlers.
							if (waitDlg == null)
								waitDlg = new SocketWaitingDlg();
							waitDlg.showWaitDialog(mActivity, "开始同步信息...", null);
							break;
						case 1:
							waitDlg.closeWaitDialog();
							try {
								JSONObject jsResp = (JSONObject)msg.obj;
								if (jsResp != null){
									String stateCode = jsResp.optString("StateCode");
									if (stateCode.equalsIgnoreCase("0000")){
										updateLoaclSettingData();
									}
									else
										GeneralUtil.showMyAlert(mActivity,"提示", StateCode.getState(stateCode));
								}
								else
									Log.e("error", "右侧栏配置界面processUploadSettingHandler的jsResp is null！");
							}catch (Exception e){
								Log.e("error", "processUploadSettingHandler，出错:" + e);
							}
							break;
						case 2:
							waitDlg.closeWaitDialog();
							GeneralUtil.showMyAlert(mActivity,"提示","设置出错，请检查网络");
							break;
					}
				} catch (Exception ex) {
					Log.e(TAG_ERROR, "ConnectingView handleMessage error。what:" + msg.what);
				}
			}
			return false;
		}
	});

	//首次连接车辆ECU型号不在支持的型号列表中，上传车辆信息
	private Handler processUploadPidsInfosHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null){
				try {
					switch (msg.what) {
						case 0:
							if (waitDlg == null)
								waitDlg = new SocketWaitingDlg();
							waitDlg.showWaitDialog(mActivity, "开始上传车辆信息...", null);
							break;
						case 1:
							waitDlg.closeWaitDialog();
							try {
								JSONObject jsResp = (JSONObject) msg.obj;
								Log.d("debug", "-----jsResp:" + jsResp);
								if (jsResp != null) {
									String stateCode = jsResp.optString("StateCode");
									if (stateCode.equalsIgnoreCase("0000")) {
										// On success the signal light goes dark and the bar goes
										// back to the first-connect view with no device.
										RightBarSignalLightManager.instance.setLight(RightBarSignalLight.NotShine);
										RightBarViewTypeManager.Instance.setType(type, RightBarViewType.FirstConnect, null);
									} else
										GeneralUtil.showMyAlert(mActivity, "提示", "上传车辆信息出错。" + StateCode.getState(stateCode));
								} else
									Log.e("error", "右侧栏配置界面processUploadPidsInfosHandler的jsResp is null！");
							} catch (Exception ex) {
								Log.e("error", "processUploadPidsInfosHandler，出错:" + ex);
							}
							break;
						case 2:
							waitDlg.closeWaitDialog();
							GeneralUtil.showMyAlert(mActivity, "提示", "上传车辆信息出错");
							break;
					}
				} catch (Exception e) {
					Log.e(TAG_ERROR, "ConnectingView handleMessage error。what:" + msg.what);
				}
			}
			return false;
		}
	});

	//首次连接车辆ECU型号在支持的型号列表中，上传车辆信息
	private Handler processUploadPidsSupported = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null){
				try {
					switch(msg.what){
						case 0:
							if (waitDlg == null)
								waitDlg = new SocketWaitingDlg();
							waitDlg.showWaitDialog(mActivity, "开始同步信息...", null);
							break;
						case 1:
							waitDlg.closeWaitDialog();
							try {
								JSONObject jsResp = (JSONObject)msg.obj;
								if (jsResp != null){
									String stateCode = jsResp.optString("StateCode");
									if (stateCode.equalsIgnoreCase("0000")){
										// Switches to Connected with the device, then hides this
										// view; setInvisible also resets
										// isUploadNewECUInfosFinish.
										RightBarViewTypeManager.Instance.setType(type,
												RightBarViewType.Connected, obdData);
										setInvisible();
										showFirstConnSuccToast();
									}
									else
										GeneralUtil.showMyAlert(mActivity, "提示", StateCode.getState(stateCode));
								}
								else
									Log.e("error", "右侧栏配置界面processUploadSettingHandler的jsResp is null！");
							}catch (Exception e){
								Log.e("error", "processUploadSettingHandler，出错:" + e);
							}
							break;
						case 2:
							waitDlg.closeWaitDialog();
							GeneralUtil.showMyAlert(mActivity,"提示","设置出错，请检查网络");
							break;
					}
				} catch (Exception ex) {
					Log.e(TAG_ERROR, "ConnectingView handleMessage error。what:" + msg.what);
				}
			}
			return false;
		}
	});

	/**
	 * Runs the VC1017 command synchronously through SimpleVcExecutor with the serialized device
	 * and the user id. It returns the result string, or "" when building or running the command
	 * throws. Owner is set to "1" in the first-connection scene and "0" otherwise, before
	 * serializing, so the value is part of the payload.
	 */
	private String runVC1017()
    {
		SimpleVcExecutor sve = new SimpleVcExecutor();
		JSONObject json = new JSONObject();
		// The literal key matches Vars.UserId.name(), which is used elsewhere in this class.
		String userId = CommonData.getString("UserId");
		String result = "";
		try{
			json.put("vcmd", "VC1017");
			obdData.Owner = "0";
			if (this.viewSence.equals(VIEW_SENCE_FIRST_CON_NOT_USER))//首次连接用户不知道sn码
				obdData.Owner = "1";
			json.put("obd_device", obdData.deSerialize());
			json.put("UserId", userId);
			result = sve.exec(json.toString());
		}catch (Exception e){
			Log.e("error", "e:" + e);
		}
		Log.d("debug", "VC1017->result:" + result);
		return result;
    }

	/**处理上传新obd设备信息的结果，按绑定状态提示或继续上传pid集合
	 */
	private Handler processUpdateNewOBDHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null){
				try {
					switch(msg.what){
						case 0:
							if (waitDlg == null)
								waitDlg = new SocketWaitingDlg();
							waitDlg.showWaitDialog(mActivity, "开始同步信息...", null);
							// This is the only handler that calls setCancelable(false) on the wait
							// dialog.
							waitDlg.setCancelable(false);
							break;
						case 1:
							waitDlg.closeWaitDialog();
							try {
								JSONObject jsResp = (JSONObject)msg.obj;
								if (jsResp != null){
									String stateCode = jsResp.optString("StateCode");
									if (stateCode.equalsIgnoreCase("0000")){
										// Status defaults to "0" when absent. "1" and "2"
										// disconnect the device and leave through a dialog that
										// cannot be cancelled, going to UpdateObdDevice or
										// FirstConnect; any other value continues the flow.
										String status = jsResp.optString("Status","0");
										if ("1".equals(status)) {
											//用户已绑定其他sn码，断开设备并提示
											VehicleConnectManager.disconnectDevice();
											final MyDialog dialog = new MyDialog(mActivity);
											dialog.setCancelable(false);
											dialog.setTitle("提示");
											dialog.setMessage("您已绑定其他SN码，将退出配置界面。");
											dialog.setPositiveButton("确定", new OnClickListener() {

												@Override
												public void onClick(View v) {
													RightBarViewTypeManager.Instance.setType(type,RightBarViewType.UpdateObdDevice, null);
												}
											});
											dialog.show();
										} else if ("2".equals(status)) {
											//当前sn码已被其他用户绑定
											VehicleConnectManager.disconnectDevice();
											final MyDialog dialog = new MyDialog(mActivity);
											dialog.setCancelable(false);
											dialog.setTitle("提示");
											dialog.setMessage("当前SN码已被其他用户绑定，请重新执行首次连接。");
											dialog.setPositiveButton("确定", new OnClickListener() {

												@Override
												public void onClick(View v) {
													RightBarViewTypeManager.Instance.setType(type,
															RightBarViewType.FirstConnect, null);
												}
											});
											dialog.show();
										} else {
											// VC1017 runs before the pid upload is sent. The flag
											// is set once that upload is sent, not when its reply
											// arrives, so a later finish tap skips the device
											// upload.
											runVC1017();
											proessUploadPidsFinish(true);
											isUploadNewECUInfosFinish = true;//车辆信息已同步成功
										}
									}
									else
										GeneralUtil.showMyAlert(mActivity,"提示", StateCode.getState(stateCode));
								}
								else
									Log.e("error", "右侧栏配置界面processUpdateNewOBDHandler的jsResp is null！");
							}catch (Exception e){
								Log.e("error", "processUpdateNewOBDHandler，出错:" + e);
							}
							break;
						case 2:
							waitDlg.closeWaitDialog();
							GeneralUtil.showMyAlert(mActivity,"提示","同步信息出错");
							break;
					}
				} catch (Exception ex) {
					Log.e(TAG_ERROR, "ConnectingView handleMessage error。what:" + msg.what);
				}
			}
			return false;
		}
	});

	/**
	 * Scrolls back to the top, then applies the layout for the current scene; an unrecognised
	 * scene leaves the views as they are.
	 */
	private void refreshView()
    {
	    svConfig.smoothScrollTo(0, 0);
	    if (viewSence.equals(VIEW_SENCE_SETTING))
	    	fillAndShowSettingView();
	    else if (viewSence.equals(VIEW_SENCE_FIRST_CON_NOT_USER))
	    	fillAndShowFirstConNotUserView();
	    else if (viewSence.equals(VIEW_SENCE_FIRST_CON_UN_SUPPORT))
	    	fillAndShowUnSupportView();
    }

	@Override
	public void setInvisible() {
	    super.setInvisible();
	    // Resetting here means the next first-connection finish starts again with the device
	    // upload.
	    isUploadNewECUInfosFinish = false;
	}

	@Override
	public void setVisible() {
	    super.setVisible();
	    // Each time the panel is shown it re-reads the scene from the device and redraws.
	    fillData();
	}

	@Override
	public void setParam(Object param) {
		super.setParam(param);
		if(param instanceof ObdDevice){//传入obd设备信息
			obdData = (ObdDevice) param;
			refreshView();
		}else if(param instanceof JSONObject){//传入车辆信息
			JSONObject jsObject = (JSONObject)param;
			// This local type hides the inherited type field for the rest of this block.
			String type = jsObject.optString("type");
			if(type.equals("PlateNo")){//车牌号
				String plateNo = jsObject.optString("PlateNo").trim();
				obdData.Lpno = plateNo;
				tvConfigPlateNo.setText(plateNo);
			}else if(type.equals("VehicleInfos")){
				// This bulk update writes obdData only; no text view is redrawn and no later field
				// is cleared.
				obdData.Brand = jsObject.optString("brand").trim();
				obdData.Cls = jsObject.optString("cls").trim();
				obdData.ClsGroup = jsObject.optString("clsgroup").trim();
				obdData.Emission = jsObject.optString("emssion").trim();
				obdData.Model = jsObject.optString("model").trim();
				
			}else if (type.equals("VehicleInfosBrand")) {
				//选择品牌完成后，清空车系，排量/变数箱，产地，及车款
				brandInfo = jsObject.optString("BrandInfo");
				clsInfo = "";
				modelInfo = "";
				obdData.Brand = jsObject.optString("brand").trim();
				obdData.Cls = "";
				obdData.Emission = "";
				obdData.Gearbox = "";
				obdData.PlaceOfPro = "";
				obdData.FactoryOfPro = "";
				obdData.Model = "";
				// The obdData fields are cleared either way, but the texts change only when the
				// new brand is non-empty.
				if(!TextUtils.isEmpty(obdData.Brand)){//品牌不为空
				tvConfigVehicleBrand.setText(obdData.Brand);
				tvConfigVehicleLine.setText("");
				tvConfigEmission.setText("");
				tvConfigOrgin.setText("");
				tvConfigVehicleModel.setText("");
				}
				
			} else if (type.equals("VehicleInfosCls")) {
				//选择车系完成后，清空排量/变数箱，产地，及车款
				clsInfo = jsObject.optString("ClsInfo");
				modelInfo = "";
				obdData.Cls = jsObject.optString("cls").trim();
				obdData.Emission = "";
				obdData.Gearbox = "";
				obdData.PlaceOfPro = "";
				obdData.FactoryOfPro = "";
				obdData.Model = "";
				// The display redraws only when obdData.Brand is set, whatever the new series is.
				if(!TextUtils.isEmpty(obdData.Brand)){//品牌不为空
				tvConfigVehicleLine.setText(obdData.Cls);
				//显示车系完成后，清空以下信息
				tvConfigEmission.setText("");
				tvConfigOrgin.setText("");
				tvConfigVehicleModel.setText("");
				}
			}else if (type.equals("VehicleInfosEmission")) {
				modelInfo = jsObject.optString("ModelInfo");
				obdData.Emission = jsObject.optString("emission").trim();
				obdData.Gearbox = jsObject.optString("gearbox").trim();
				//显示排量/变数箱完成后，更改以下信息
				obdData.PlaceOfPro = "";
				obdData.FactoryOfPro = "";
				obdData.Model = "";
				// The row redraws only when both values are non-empty; for example, "2.0" and "MT"
				// show "2.0L MT".
				if(!TextUtils.isEmpty(obdData.Emission) &&
						!TextUtils.isEmpty(obdData.Gearbox)){//排量和变数箱,都不为空,
				tvConfigEmission.setText(obdData.Emission + "L " + obdData.Gearbox);
				tvConfigOrgin.setText("");
				tvConfigVehicleModel.setText("");
				}
			}else if (type.equals("VehicleInfosOrgin")) {
				// Picking an origin blanks the factory and model, because the model step later
				// sets both together.
				obdData.PlaceOfPro = jsObject.optString("orgin").trim();
				//显示产地信息后，更改以下信息
				obdData.FactoryOfPro = "";
				obdData.Model = "";
				
				if(!TextUtils.isEmpty(obdData.PlaceOfPro)){//产地不为空
				tvConfigOrgin.setText(obdData.PlaceOfPro);
				tvConfigVehicleModel.setText("");
				}
				
			} else if (type.equals("VehicleInfosModel")) {
				obdData.Model = jsObject.optString("model").trim();
				obdData.FactoryOfPro = jsObject.optString("factory").trim();
				if(!TextUtils.isEmpty(obdData.Model)){//车款不为空
					tvConfigVehicleModel.setText(obdData.Model);
				}
				//更新变数箱
				try {
					// Finds the entry in the emission picker's payload whose trimmed Model equals
					// the chosen model and takes its Gearbox. For example,
					// [{"Model":"X","Gearbox":"MT"}] with model "X" and Emission "1.6" gives "1.6L
					// MT". If modelInfo is not JSON array text, such as the "" left by an earlier
					// selection, the JSONException is caught and Gearbox keeps its value.
					JSONArray jArray = new JSONArray(modelInfo);
					for(int i = 0; i < jArray.length(); i++){
						if(jArray.optJSONObject(i).optString("Model").trim().
								equals(obdData.Model) ){
							obdData.Gearbox = jArray.optJSONObject(i).optString("Gearbox");
							tvConfigEmission.setText(obdData.Emission + "L " + obdData.Gearbox);
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(type.equals("GasLabel")){//汽油标号
				// The gas label is trimmed and written to both obdData and the text view, which
				// keeps processSettingFinish's check and its request in step.
				String gasLabel = jsObject.optString("GasLabel").trim();
				obdData.GasLabel = gasLabel;
				tvConfigGasLabel.setText(gasLabel);
			}
		}
	}
	/**
	 * Starts MainActivity from the given activity, with no flags on the intent.
	 */
	public static void closeActivities(Activity act) {
		Intent intent = new Intent(act, MainActivity.class);
		act.startActivity(intent);
	}
}
