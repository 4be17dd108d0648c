/*
 * Edits one vehicle's record for the vehicle tax flow and saves it to the server. initData fills a
 * VehiclesInfos from the launching intent and shows its fields. Tapping a row opens a picker
 * activity, and its reply is written into vInfos and the matching view, through onActivityResult
 * or, for the licence plate, onNewIntent. The top-right button runs goSaveCarManager, which
 * validates the record and sends it with the logged-in UserId through SocketUtil;
 * saveCarManagerHandler handles the reply. On a success state code the record, now carrying
 * VehicleInfoId, is handed back as the activity result.
 */
package com.zendeza.ccbad.ownerpay.vt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.OpCarActivity;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.mycar.CarManagerAddressActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerEmissionActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerEngineNoActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerFrameNoActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import org.json.JSONObject;

/**
 * 车船税车辆资料编辑界面
 * */
@SuppressLint("HandlerLeak")
public class OpAddVtCarActivity extends BaseGenActivity{
	/**
	 * Holds this activity as the Context for intents, dialogs and alerts, including those built
	 * inside anonymous listeners.
	 */
	private final Context mContext=this;
	
	/**
	 * These four request codes (0x65 to 0x68) let onActivityResult tell which picker replied, so
	 * they must stay distinct.
	 */
	private static final int SELECT_VEHICLE_TYPE = 0X65;// 选择车辆类型请求码
	private static final int SELECT_EMISSION = 0X66;// 选择车辆排量请求码
	private static final int SELECT_FRAMENO = 0X67;// 选择车辆识别代码请求码
	private static final int SELECT_ENGINENO = 0X68;// 选择车辆发动机号请求码
	
	private LinearLayout lnlyLicensePlateNo;
	private LinearLayout lnlyCarType;
	private LinearLayout lnlyEmission;
	private LinearLayout lnlyFrameNo;
	private LinearLayout lnlyEngineNo;
	private TextView tvLicensePlateNo;
	private TextView tvCarType;
	private TextView tvEmission;
	private TextView tvFrameNo;
	private TextView tvEngineNo;
	private EditText etCarTunnage;
	private LinearLayout lnlyTunnage;
	private ImageView imLicencePlateNoCanEditSign;
	
	/**
	 * Record being edited: filled from the intent, changed by each picker reply, sent on save and
	 * returned to the caller after a successful save.
	 */
	private VehiclesInfos vInfos;
	private TextView tvAdd;
	
	/**
	 * Created lazily when a save request signals it has started, then reused for later saves.
	 */
	SocketWaitingDlg waitDlg = null; 
	/**
	 * Replaced on each save and handed to the wait dialog together with its message.
	 */
	SocketUtil socketUtil = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.op_add_vt_car);
		
		super.onCreate(savedInstanceState);
		
		// vInfos must exist before initData, which reads and displays its fields.
		vInfos = new VehiclesInfos();
		initView();
		initData();
		
		CommonData.putString("AddCarType", "3");
	}
	
	private void initView() {
		tvAdd = (TextView)findViewById(R.id.tvAdd);
		lnlyLicensePlateNo = (LinearLayout) findViewById(R.id.lnlyLicensePlateNo);
		imLicencePlateNoCanEditSign = (ImageView) findViewById(R.id.imLicencePlateNoCanEditSign);
		tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
		lnlyCarType = (LinearLayout) findViewById(R.id.lnlyCarType);
		tvCarType = (TextView) findViewById(R.id.tvCarType);
		lnlyEmission = (LinearLayout) findViewById(R.id.lnlyEmission);
		// Emission and tonnage rows start hidden; refreshVtVehicleType later shows at most one of
		// them, depending on the chosen type.
		lnlyEmission.setVisibility(View.GONE);
		tvEmission = (TextView) findViewById(R.id.tvEmission);
		lnlyTunnage = (LinearLayout) findViewById(R.id.lnlyTunnage);
		lnlyTunnage.setVisibility(View.GONE);
		etCarTunnage = (EditText) findViewById(R.id.etCarTunnage);
		lnlyEngineNo = (LinearLayout) findViewById(R.id.lnlyEngineNo);
		lnlyFrameNo = (LinearLayout) findViewById(R.id.lnlyFrameNo);
		tvEngineNo = (TextView) findViewById(R.id.tvEngineNo);
		tvFrameNo = (TextView) findViewById(R.id.tvFrameNo);
		
		tvTitle.setText("资料编辑");
		tvAdd.setText("保存");
		
		// The licence plate row is wired up separately in initData, and only when the stored plate
		// is not valid.
		lnlyCarType.setOnClickListener(this);
		lnlyEmission.setOnClickListener(this);
		lnlyFrameNo.setOnClickListener(this);
		lnlyEngineNo.setOnClickListener(this);
	}
	
	private void initData() {
		// The record arrives as a string extra keyed by the VehiclesInfos class name; without it,
		// vInfos keeps the values of a fresh instance.
		if(this.getIntent() != null && this.getIntent().getExtras() != null){
			String jString = this.getIntent().getExtras().getString(VehiclesInfos.class.getName());
			if(jString != null)
				vInfos.serialize(jString);
		}
		
		// A valid plate is locked: the edit sign is hidden and the row gets no click listener.
		// Otherwise the row opens CarManagerAddressActivity, and the chosen plate comes back
		// through onNewIntent.
		if(GeneralUtil.isLPNoValid(vInfos.LicensePlateNo))
			imLicencePlateNoCanEditSign.setVisibility(View.GONE);
		else {
			lnlyLicensePlateNo.setOnClickListener(this);
			imLicencePlateNoCanEditSign.setVisibility(View.VISIBLE);
		}
			
		tvLicensePlateNo.setText(vInfos.LicensePlateNo);
		tvEmission.setText(vInfos.getEmissionDesc());
		tvEngineNo.setText(vInfos.EngineNo);
		tvFrameNo.setText(vInfos.FrameNo);
		// Tonnage is the only field typed in place; goSaveCarManager reads it back from this
		// EditText before validating.
		etCarTunnage.setText(vInfos.Tonnage);
		
		refreshVtVehicleType();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(vInfos != null)
			vInfos.close();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// CarManagerAddressActivity is started without a result request, so a changed plate
		// arrives here as a LicensePlateNo extra. An intent without that extra leaves the plate
		// unchanged.
		if(intent != null && intent.getExtras() != null){
			//设置车牌号
			String lpno = intent.getExtras().getString("LicensePlateNo");
			if(lpno != null){
				vInfos.LicensePlateNo = lpno;
				tvLicensePlateNo.setText(lpno);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode is not checked, so any reply that carries data is applied. The emission,
		// frame and engine cases assign the extra directly, so a missing extra sets that field to
		// null.
		if (data != null) {
			switch (requestCode) {
			case SELECT_VEHICLE_TYPE:// 选择车辆类型返回请求码
				String vtMainType = data.getExtras().getString(VtVehicleMainType.class.getName());
				String vtSubType = data.getExtras().getString(VtVehicleSubType.class.getName());
				
				// The null checks keep the previous main type or sub type when a key is absent.
				// The type picker sends an empty sub type for CYC, and that empty value overwrites
				// the previous sub type.
				if(vtMainType != null)
					vInfos.VtVehicleType = vtMainType;
				if(vtSubType != null)
					vInfos.VtSubVehicleType = vtSubType;
				
				refreshVtVehicleType();
				break;
			case SELECT_EMISSION:// 选择车辆排量返回请求码
				vInfos.Emission = data.getExtras().getString("CarEmission");
				tvEmission.setText(vInfos.getEmissionDesc());
				break;
			case SELECT_FRAMENO:// 选择车辆识别代码返回请求码
				vInfos.FrameNo = data.getExtras().getString("CarFrameNo");
				tvFrameNo.setText(vInfos.FrameNo);
				break;
			case SELECT_ENGINENO:// 选择车辆发动机号返回请求码
				vInfos.EngineNo = data.getExtras().getString("CarEngineNo");
				tvEngineNo.setText(vInfos.EngineNo);				
				break;
			}
		}
	}
	
	/**
	 * 设置车辆类型显示：CYC 显示主类型，其他显示细分类型；并按类型显示排量或吨位输入
	 * */
	private void refreshVtVehicleType(){
		// equals is called on VtVehicleType, so it must be non-null whenever this runs.
		if(vInfos.VtVehicleType.equals(VtVehicleMainType.CYC.name()))
			tvCarType.setText(vInfos.getVtVehicleMainTypeDesc());
		else
			tvCarType.setText(vInfos.getVtVehicleSubTypeDesc());
		
		//只有 CYC 类型需要填写排量，HCAR 需要填写吨位
		if(vInfos.VtVehicleType.equals(VtVehicleMainType.CYC.name())){
			lnlyEmission.setVisibility(View.VISIBLE);
			lnlyTunnage.setVisibility(View.GONE);
		}
		else if(vInfos.VtSubVehicleType.equals(VtVehicleSubType.LCAR.name())){
			lnlyEmission.setVisibility(View.GONE);
			lnlyTunnage.setVisibility(View.GONE);
		} else if(vInfos.VtSubVehicleType.equals(VtVehicleSubType.MCAR.name())){
			lnlyEmission.setVisibility(View.GONE);
			lnlyTunnage.setVisibility(View.GONE);
		} else if(vInfos.VtSubVehicleType.equals(VtVehicleSubType.HCAR.name())){
			lnlyEmission.setVisibility(View.GONE);
			lnlyTunnage.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		Intent intent;
		switch (v.getId()) {
		case R.id.lnlyLicensePlateNo:
			intent = new Intent(mContext, CarManagerAddressActivity.class);
			startActivity(intent);
			break;
		// Each picker below is started for a result under its own request code, which routes its
		// reply in onActivityResult.
		case R.id.lnlyCarType:
			intent = new Intent(mContext, OpAddVtCarVehicleTypeActivity.class);
			startActivityForResult(intent, SELECT_VEHICLE_TYPE);
			break;
		case R.id.lnlyFrameNo:
			intent = new Intent(mContext, CarManagerFrameNoActivity.class);
			startActivityForResult(intent, SELECT_FRAMENO);
			break;
		case R.id.lnlyEngineNo:
			intent = new Intent(mContext, CarManagerEngineNoActivity.class);
			startActivityForResult(intent, SELECT_ENGINENO);
			break;
		case R.id.lnlyEmission:
			intent = new Intent(mContext, CarManagerEmissionActivity.class);
			startActivityForResult(intent, SELECT_EMISSION);
			break;
		default:
			break;
		}
	}
	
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
		// Back finishes the screen and still forwards the key to the base class.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goSaveCarManager(){
		// Request service code passed to SocketUtil together with the parameters.
		String reqSerCode = "1011";
		
		// Tonnage is copied from the EditText first, so that validation and the sent record both
		// see what the user typed.
		vInfos.Tonnage = etCarTunnage.getText().toString().trim();
		
		//验证输入是否合理
		StringBuilder lstError = new StringBuilder();
		
		// Every check runs and adds its message, so one alert lists all problems at once.
		if ("".equals(vInfos.LicensePlateNo))
			lstError.append("* 请输入车辆号码。\n");
		
		// && binds tighter than ||, so the type check fails when no main type is set, or when it
		// is SYC with an empty sub type. CYC with an empty sub type passes.
		if(vInfos.VtVehicleType.equals("") || 
				vInfos.VtVehicleType.equals(VtVehicleMainType.SYC.name()) && vInfos.VtSubVehicleType.equals(""))
			lstError.append("* 请选择车辆类型。\n");
		
		// A length under 6 fails: "AB123" (5 characters) is rejected, while "AB1234" passes.
		if(vInfos.FrameNo.equals("") || vInfos.FrameNo.length() < 6)
			lstError.append("* 请输入车辆识别代号后6位。\n");
		if(vInfos.EngineNo.equals("") || vInfos.EngineNo.length() < 6)
			lstError.append("* 请输入发动机号后6位。\n");
		
		// Emission is required only for CYC, and tonnage only for SYC with HCAR; LCAR and MCAR
		// need neither, which matches the rows refreshVtVehicleType shows.
		if(vInfos.VtVehicleType.equals(VtVehicleMainType.CYC.name())){
			if ("".equals(vInfos.Emission))
				lstError.append("* 请选择车辆排量。\n");
		} else if(vInfos.VtSubVehicleType.equals(VtVehicleSubType.HCAR.name()))
				if ("".equals(vInfos.Tonnage))
					lstError.append("* 请选择填写吨位。\n");
		
		if (lstError.length() > 0) {
			String message = StringUtil.buildInfoString("\n",lstError);
			GeneralUtil.showMyAlert(mContext, "提示", message);
		} else {
			// Any exception while building or sending the request is only printed, and no alert is
			// shown.
			try {
				JSONObject vehiclesInfos = new JSONObject(vInfos.deSerialize());

				JSONObject jsParams = new JSONObject();
				String userId = CommonData.getString("UserId");
				// Without a stored UserId the user is sent back to MainActivity, with the
				// activities above it cleared, and nothing is sent.
				if("".equals(userId))
				{
					GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
					startActivity(new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
					return;
				}
				
				jsParams.put("UserId",userId);
				jsParams.put("VehicleInfos",vehiclesInfos);
				
				socketUtil = new SocketUtil();
				// The reply comes back through saveCarManagerHandler as message codes 0 (started),
				// 1 (response in msg.obj) and 2 (failure).
				socketUtil.sendAndBack(reqSerCode, jsParams,saveCarManagerHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final Handler saveCarManagerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Cases 1 and 2 close waitDlg without a null check, so case 0 must arrive first for
			// each request.
			case 0://开始保存车辆信息
				if(waitDlg == null)
					waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在保存车辆信息...",
						socketUtil);
				break;
			case 1:// 获取数据成功
				waitDlg.closeWaitDialog();
				
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespSaveCarManagerHandler(jsResp);
				break;
			case 2:// 获取数据失败
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "保存车辆信息失败");
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void processRespSaveCarManagerHandler(JSONObject jsResp){
		// A null or empty response is ignored; the handler has already closed the wait dialog.
		if (jsResp == null || jsResp.length() == 0)
			return;

		String stateCode = jsResp.optString("StateCode");

		// Only state code 0000 counts as success; any other code is shown as the message that
		// StateCode.getState maps it to.
		if (stateCode.equalsIgnoreCase("0000")) {
			// The returned id is stored before serializing, so the record handed back to the
			// caller includes it.
			vInfos.VehicleInfoId = jsResp.optString("VehicleInfoId");
			
			MyDialog mDialog = new MyDialog(mContext);
			mDialog.setTitle("提示");
			mDialog.setMessage("车辆信息保存成功！");
			mDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OpCarActivity.class);
					intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());

					// The result is set only when the user confirms the dialog, and then the
					// screen closes.
					OpAddVtCarActivity.this.setResult(RESULT_CANCELED, intent);
					
					finish();
				}
			});
			mDialog.show();
		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}
}
