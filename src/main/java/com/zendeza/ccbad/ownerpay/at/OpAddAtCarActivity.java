/*
 * Edits one payment vehicle's plate number and vehicle class, then saves it to the server. The
 * record arrives as a JSON string in the launching intent and is parsed into vInfos. A new plate
 * comes back through onNewIntent, and a chosen class comes back through onActivityResult with
 * request 101. Saving checks the fields and sends service 1011 through SocketUtil. The reply comes
 * back through saveCarManagerHandler, and on success the updated record is returned to the caller
 * and the screen closes.
 */
package com.zendeza.ccbad.ownerpay.at;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.OpCarActivity;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.mycar.CarManagerAddressActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import org.json.JSONObject;

/***   
 * 
 * @描述    	缴费车辆资料编辑
 *
 */
@SuppressLint("HandlerLeak")
public class OpAddAtCarActivity extends BaseGenActivity {
	private final Context mContext = this;

	private TextView tvAdd;// 缴费车辆添加
	private TextView tvLicensePlateNo;// 号牌号码
	private TextView tvCarType;// 车辆类型

	/**
	 * Vehicle record being edited, which is updated by the plate and type screens and sent as JSON
	 * on save.
	 */
	private VehiclesInfos vInfos;

	private ImageView imLicencePlateNoCanEditSign;

	private LinearLayout lnlyLicensePlateNo;
	private LinearLayout lnlyCarType;
	
	/**
	 * Created on the first save and reused after that; messages 1 and 2 rely on message 0 having
	 * created it.
	 */
	private SocketWaitingDlg waitDlg = null;
	private SocketUtil socketUtil = null;// Socket网络处理对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.op_add_at_car);
		super.onCreate(savedInstanceState);

		vInfos = new VehiclesInfos();
		initView();// 初始化页面
		initData();// 初始化,填充数据

		CommonData.putString("AddCarType", "2");
	}

	/**
	 * @描述 (初始化页面资源)
	 */
	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		
		lnlyLicensePlateNo = (LinearLayout) findViewById(R.id.lnlyLicensePlateNo);
		imLicencePlateNoCanEditSign = (ImageView) findViewById(R.id.imLicencePlateNoCanEditSign);
		tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);// 号码号牌

		lnlyCarType = (LinearLayout) findViewById(R.id.lnlyCarType);
		tvCarType = (TextView) findViewById(R.id.tvCarType);// 车辆类型

		tvTitle.setText("资料编辑");
		tvAdd.setText("保存");

		lnlyCarType.setOnClickListener(this);
	}

	/**
	 *@描述(加载数据)
	 */
	private void initData() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The extra is keyed by the VehiclesInfos class name and holds the record as JSON,
			// which serialize parses into vInfos; without it the defaults of a new VehiclesInfos
			// remain.
			String jString = getIntent().getExtras().getString(VehiclesInfos.class.getName());

			if (jString != null) {
				vInfos.serialize(jString);
			}
		}
		// A plate that already passes isLPNoValid is read-only; otherwise the row becomes
		// clickable and shows the edit marker.
		if (GeneralUtil.isLPNoValid(vInfos.LicensePlateNo) == true) {
			imLicencePlateNoCanEditSign.setVisibility(View.GONE);
		} else {
			lnlyLicensePlateNo.setOnClickListener(this);
			imLicencePlateNoCanEditSign.setVisibility(View.VISIBLE);
		}
		tvLicensePlateNo.setText(vInfos.LicensePlateNo);
		tvCarType.setText(vInfos.getAtVehicleTypeDesc());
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

		// A replacement plate arrives as a LicensePlateNo extra on a new intent to this running
		// instance; without it the current plate is kept.
		if (intent != null && intent.getExtras() != null) {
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
		if (data != null) {
			switch (requestCode) {
			// The picker's back key also returns data, with an empty type, so the stored type
			// becomes empty and saving then asks for a type.
			case 101: // 车辆类型
				vInfos.AtVehicleType = data.getExtras().getString(AtVehicleType.class.getName());
				tvCarType.setText(vInfos.getAtVehicleTypeDesc());
				break;
			}
		}

	}

	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.lnlyLicensePlateNo:
			startActivity(new Intent(mContext, CarManagerAddressActivity.class));
			break;
		case R.id.lnlyCarType:
			Intent intent = new Intent(mContext, OpAddAtCarVehicleTypeActivity.class);
			startActivityForResult(intent, 101);
			break;
		}
	}

	@Override
	protected void onTopRightClick() {
		goSaveCarManager();
	}

	/**
	 * 点击系统自带的后退按钮时的操作
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 设置回退键
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void goSaveCarManager() {

		String reqSerCode = "1011";
		JSONObject jsParams;
		JSONObject vehiclesInfos;

		StringBuilder lstError = new StringBuilder();
		// Only an exactly empty string counts as missing; both errors are collected so one alert
		// lists them.
		if ("".equals(vInfos.LicensePlateNo)) {
			lstError.append("* " + "请输入车辆号码。\n");
		}
		
		if ("".equals(vInfos.AtVehicleType)) {
			lstError.append("* " + "请选择车辆类型。\n");
		}

		//检查错误，弹出-----------------------------------------------开始
		if (lstError.length() > 0) {
			String message = StringUtil.buildInfoString("\n", lstError);
			GeneralUtil.showMyAlert(mContext, "提示", message);
		} else {
			try {
				String userId = CommonData.getString("UserId");
				// Without a stored user id nothing is sent and the main screen is opened.
				if("".equals(userId)){
					GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
					GeneralUtil.startMainActivity(mContext);
				}else{
					// deSerialize turns vInfos into a JSON string, nested under VehicleInfos next
					// to UserId.
					vehiclesInfos = new JSONObject(vInfos.deSerialize());
	
					jsParams = new JSONObject();
					jsParams.put("UserId", userId);
					jsParams.put("VehicleInfos", vehiclesInfos);
					// -------------------------------------------------------------------------------构建业务请求参数
					socketUtil = new SocketUtil();
					socketUtil.sendAndBack(reqSerCode, jsParams, saveCarManagerHandler);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Message 0 opens the wait dialog, 1 carries the reply in msg.obj, and 2 reports failure;
	 * returning false lets the Handler's own handleMessage run as well.
	 */
	private final Handler saveCarManagerHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 弹出等待窗口
				if (null == waitDlg) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "正在保存车辆信息...", socketUtil);
				break;
			case 1:// 处理返回数据
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespSaveCarManagerHandler(jsResp);
				break;
			case 2:// 保存失败提示
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "保存车辆信息失败");
				break;
			}
			return false;
		}
	});

	private void processRespSaveCarManagerHandler(JSONObject jsResp) {
		// An absent or empty reply is dropped silently, after the wait dialog was already closed.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		// On 0000 the server's VehicleInfoId is copied in, so the record handed back includes it.
		if (stateCode.equalsIgnoreCase("0000")) {
			vInfos.VehicleInfoId = jsResp.optString("VehicleInfoId");

			MyDialog mDialog = new MyDialog(mContext);
			mDialog.setTitle("提示");
			mDialog.setMessage("车辆信息保存成功！");
			mDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OpCarActivity.class);
					intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
					// The record goes back as JSON under the VehiclesInfos class name, with
					// RESULT_CANCELED as the result code.
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}
			});
			mDialog.show();

		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}
}
