/*
 * Edits one vehicle record (plate, type, frame number, engine number) held in a VehiclesInfos
 * object and saves it for the logged-in user. onCreate builds the view and loads the record from a
 * JSON string extra; tapping a row opens a picker screen, and its result is written into vInfos
 * and the matching TextView. The top-right button validates the fields, then sends service request
 * "1011" through SocketUtil. saveCarManagerHandler receives the socket messages, and a successful
 * save hands the updated record back to the caller as a JSON string.
 */
package com.zendeza.ccbad.ownerpay.tp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.OpCarActivity;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.mycar.CarManagerAddressActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerEngineNoActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerFrameNoActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerVehicleTypeActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import org.json.JSONObject;

/**
 * 物主车辆编辑界面
 * 
 */
@SuppressLint("HandlerLeak")
public class OpAddTpCarActivity extends BaseGenActivity {
	private TextView tvAdd;
	private LinearLayout lnlyLicensePlateNo;
	private ImageView imLicencePlateNoCanEditSign;
	private TextView tvLicensePlateNo;
	private LinearLayout lnlyCarType;
	private TextView tvCarType;
	private LinearLayout lnlyFrameNo;
	private TextView tvFrameNo;
	private LinearLayout lnlyEngineNo;
	private TextView tvEngineNo;
	private VehiclesInfos vInfos;

	/**
	 * The activity itself, used as the Context for intents, dialogs and alerts, including inside
	 * anonymous listeners where this would refer to the inner object.
	 */
	private final Context mContext = this;
	/**
     * 保存车辆信息时的等待框
     */
    SocketWaitingDlg waitDlg = null;
    /**
     * socket通信
     */
    SocketUtil mySocket = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// content view already in place.
		setContentView(R.layout.op_add_tp_car);
		super.onCreate(savedInstanceState);

		// vInfos must exist before initData, which fills it, and every later handler writes into
		// it without a null check.
		vInfos = new VehiclesInfos();

		initView();
		initData();
		
		// 标记添加车辆的方式
		CommonData.putString("AddCarType", "1");
	}

	/**
	 * 初始化View控件
	 */
	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);

		lnlyLicensePlateNo = (LinearLayout) findViewById(R.id.lnlyLicensePlateNo);
		imLicencePlateNoCanEditSign = (ImageView) findViewById(R.id.imLicencePlateNoCanEditSign);
		tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);

		lnlyCarType = (LinearLayout) findViewById(R.id.lnlyCarType);
		tvCarType = (TextView) findViewById(R.id.tvCarType);

		lnlyFrameNo = (LinearLayout) findViewById(R.id.lnlyFrameNo);
		tvFrameNo = (TextView) findViewById(R.id.tvFrameNo);

		lnlyEngineNo = (LinearLayout) findViewById(R.id.lnlyEngineNo);
		tvEngineNo = (TextView) findViewById(R.id.tvEngineNo);

		tvTitle.setText("资料编辑");
		tvAdd.setText("完成");

		// The plate row gets no listener here; initData attaches one only when the loaded plate is
		// not yet valid.
		lnlyCarType.setOnClickListener(this);
		lnlyFrameNo.setOnClickListener(this);
		lnlyEngineNo.setOnClickListener(this);
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The record arrives under the fully-qualified class name as key, the same key used
			// when returning it at the end of a save.
			String jString = getIntent().getExtras().getString(VehiclesInfos.class.getName());
			if (jString != null) {
				vInfos.serialize(jString);
			}
		}

		// A plate that already passes validation is locked: no click listener and the edit sign is
		// hidden. Otherwise the row opens CarManagerAddressActivity, and the new plate comes back
		// through onNewIntent.
		if (GeneralUtil.isLPNoValid(vInfos.LicensePlateNo)) {
			imLicencePlateNoCanEditSign.setVisibility(View.GONE);
		} else {
			lnlyLicensePlateNo.setOnClickListener(this);
			imLicencePlateNoCanEditSign.setVisibility(View.VISIBLE);
		}

		tvLicensePlateNo.setText(vInfos.LicensePlateNo);
		tvCarType.setText(vInfos.VehicleType);
		tvFrameNo.setText(vInfos.FrameNo);
		tvEngineNo.setText(vInfos.EngineNo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (vInfos != null) {
			vInfos.close();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 获得车牌号
		if (intent != null && intent.getExtras() != null) {
			// A missing "LicensePlateNo" extra leaves the current plate unchanged.
			String lpno = intent.getExtras().getString("LicensePlateNo");
			if (lpno != null) {
				vInfos.LicensePlateNo = lpno;
				tvLicensePlateNo.setText(lpno);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is not checked, so any returned data is applied. Results with no data are
		// ignored.
		if (data != null) {
			switch (requestCode) {
			// 车辆类型
			case 101:
				// The raw type code is stored in the record, but the TextView shows the
				// description that getTpVehicleTypeDesc derives from it.
				vInfos.VehicleType = data.getExtras().getString(
						TpVehicleType.class.getName());

				tvCarType.setVisibility(View.VISIBLE);
				tvCarType.setText(vInfos.getTpVehicleTypeDesc());
				break;
			// 车辆识别代号
			case 102:
				vInfos.FrameNo = data.getExtras().getString("CarFrameNo");
				tvFrameNo.setText(vInfos.FrameNo);
				break;
			// 车辆发动机号码
			case 103:
				vInfos.EngineNo = data.getExtras().getString("CarEngineNo");
				tvEngineNo.setText(vInfos.EngineNo);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Request codes 101, 102 and 103 must match the cases in onActivityResult, or picked
		// values are silently dropped.
		switch (v.getId()) {
		// 车牌号
		case R.id.lnlyLicensePlateNo:
			startActivity(new Intent(mContext, CarManagerAddressActivity.class));
			break;
		// 车辆类型
		case R.id.lnlyCarType:
			Intent intent = new Intent(mContext,
					CarManagerVehicleTypeActivity.class);
			startActivityForResult(intent, 101);
			break;
		// 车辆识别代号
		case R.id.lnlyFrameNo:
			Intent intent2 = new Intent(mContext,
					CarManagerFrameNoActivity.class);
			startActivityForResult(intent2, 102);
			break;
		// 车辆发动机号码
		case R.id.lnlyEngineNo:
			Intent intent3 = new Intent(mContext,
					CarManagerEngineNoActivity.class);
			startActivityForResult(intent3, 103);
			break;
		default:
			break;
		}
	}

	/** 顶部保存 */
	@Override
	protected void onTopRightClick() {
		goSaveCarManager();
	}
	
	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The activity finishes, but the key event is still passed to the superclass, and its
			// result is returned.
			this.finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存物主下的车辆信息
	 */
	protected void goSaveCarManager() {
		/** 请求服务代码 */
		String reqSerCode = "1011";
		/** 错误项前缀 */
		String rex = "* ";

		StringBuilder lstError = new StringBuilder();
		// Each failed check appends a line prefixed with "* ". Only an empty string counts as
		// missing; a null value passes these checks.
		if ("".equals(vInfos.LicensePlateNo)) {
			lstError.append(rex);
			lstError.append("请输入车辆号码。\n");
		}
		if ("".equals(vInfos.VehicleType)) {
			lstError.append(rex);
			lstError.append("请选择车辆类型。\n");
		} else {
			// 挂车
			if (vInfos.VehicleType.equals("15")) {

				if (!GeneralUtil
						.isLpnoValidByType(vInfos.LicensePlateNo, 1)) {
					lstError.append(rex);
					lstError.append("请输入有效的挂车车牌，如:粤A1234。 \n");
				}
			}
			// 香港车
			else if (vInfos.VehicleType
					.equals(TpVehicleType.HONG_KONG_IMMIGRATION_VEHICLE)) {

				if (!GeneralUtil.isLpnoValidByType(vInfos.LicensePlateNo, 2)) {
					lstError.append(rex);
					lstError.append("请输入有效的香港入出境车车牌，如:粤Z1234港。 \n");
				}

			}
			// 澳门车
			else if (vInfos.VehicleType
					.equals(TpVehicleType.MACAU_IMMIGRATION_VEHICLE)) {
				if (!GeneralUtil.isLpnoValidByType(vInfos.LicensePlateNo, 3)) {
					lstError.append(rex);
					lstError.append("请输入有效的澳门入出境车车牌，如:粤Z1234澳。 \n");
				}
			} else {

				if (!GeneralUtil
						.isLpnoValidByType(vInfos.LicensePlateNo, 0)) {
					lstError.append(rex);
					lstError.append("请输入有效的车牌，如:粤A12345。 \n");
				}
			}
		}
		if ("".equals(vInfos.FrameNo)) {
			lstError.append(rex);
			lstError.append("请输入车辆识别代号。\n");
		}
		if ("".equals(vInfos.EngineNo)) {
			lstError.append(rex);
			lstError.append("请输入发动机号码。\n");
		}

		// 验证
		if (lstError.length() > 0) {
			// If any check failed, the collected lines are shown in one alert and nothing is sent.
			String message = StringUtil.buildInfoString("\n", lstError);
			GeneralUtil.showMyAlert(mContext, "提示", message);
		} else {
			try {
               
				String userId = CommonData.getString("UserId");
				
            	// An empty UserId means no login: the user is alerted and sent to the main
            	// activity instead of saving.
            	if ("".equals(userId)) {
            		GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
            		GeneralUtil.startMainActivity(mContext);
            	} else {
            	    // The request body is {"UserId": id, "VehicleInfos": record JSON}. mySocket is
            	    // kept in a field so the wait dialog can be given it when message 0 arrives.
            	    JSONObject vehiclesInfos = new JSONObject(vInfos.deSerialize());
    				JSONObject jsParams = new JSONObject();
					jsParams.put("UserId", userId);
					jsParams.put("VehicleInfos", vehiclesInfos);

					mySocket = new SocketUtil();
					mySocket.sendAndBack(reqSerCode, jsParams, saveCarManagerHandler);
              }
			} catch (Exception e) {
				// A failure while building the JSON or sending is only printed, and the user gets
				// no message.
				e.printStackTrace();
			}
		}
	}

	/** 用户中心-保存车辆信息处理 */
	private final Handler saveCarManagerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message codes: 0 opens the wait dialog, 1 carries the response JSON in msg.obj, and
			// 2 means communication failed.
			switch (msg.what) {
			// 打开等待框
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "正在保存车辆信息...", mySocket);
				break;
			// 返回数据
			case 1:
				// Codes 1 and 2 rely on an earlier code 0 having created waitDlg.
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespSaveCarManagerHandler(jsResp);
				break;
			// 通信失败
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "保存车辆信息失败");
				break;
			default:
				break;
			}

			// Returning false tells Android the callback did not fully handle the message, so the
			// Handler's own handleMessage is also called.
			return false;
		}
	});

	/**
	 * 
	 保存物主下的车辆信息　返回数据处理
	 */
	protected void processRespSaveCarManagerHandler(JSONObject jsResp) {
		// Null or empty responses, and responses arriving after the activity has started
		// finishing, are dropped without feedback.
		if (jsResp == null || jsResp.length() == 0 || isFinishing()) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			EventProducer.getInstance().produceEvent("agency_break_succedtoadd");
			// The server-assigned VehicleInfoId is written into vInfos before it is serialized, so
			// the record handed back to the caller includes it.
			vInfos.VehicleInfoId = jsResp.optString("VehicleInfoId");
			
			MyDialog mDialog = new MyDialog(mContext);
			mDialog.setTitle("提示");
			mDialog.setMessage("车辆信息保存成功！");
			mDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OpCarActivity.class);
					// The result holds the whole record as a JSON string under the class-name key,
					// in the same form it arrived in.
					intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
					setResult(0, intent);
					finish();
				}
			});
			mDialog.show();
		} else {
			// Any state code other than "0000" is turned into message text by StateCode.getState
			// and shown in an alert.
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}


}
