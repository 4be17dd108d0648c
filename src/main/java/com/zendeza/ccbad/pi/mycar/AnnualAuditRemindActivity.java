/*
 * Lets the user turn on an annual inspection reminder for a car already chosen in vehicle
 * management. initView reads the plate, type, frame and engine numbers from CommonData, hides the
 * frame, engine and traffic-violation rows, and ticks the reminder box. A purchase year and month
 * picked in a date dialog are written back to CommonData. The top-right button runs
 * activeAnnualAuditRemind, which checks the box, the date and the login, then sends request 1011
 * through SocketUtil. Both Handlers turn socket progress into a wait dialog, and a reply with
 * StateCode 0000 shows a success alert whose button closes the screen.
 */
package com.zendeza.ccbad.pi.mycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.datepick.SoftInfoDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年审提醒
 */
public class AnnualAuditRemindActivity extends BaseGenActivity {
	private static final String TAG = "AnnualAuditRemindActivity";
	private final Context mContext = this;
	private final Activity mActivity = this;


	private TextView tvAdd;
	private TextView tvBuyDate;//购车日期   年审
	private LinearLayout lnlyBreakRulesRemind;
	private TextView tvLicensePlateNo;
	private TextView tvCarType;
	private LinearLayout lnlyFrameNo; // 车架号
	private TextView tvFrameNo;
	private LinearLayout lnlyEngineNo;// 发动机号
	private TextView tvEngineNo;
	private LinearLayout lnlyAnnualAuditRemind;// 年审
	private Button btnChooseDate;
	private CheckBox cbBreakRulesRemind;
	private CheckBox cbAnnualAuditRemind;
	private ImageView tpRemindBottomLine;
	private ImageView engineNoBottomLine;
	private ImageView frameNoBottomLine;

	/**
	 * The wait dialog is created by whichever Handler first gets a progress message and is reused
	 * afterwards. socketUtil is replaced on every request and handed to that dialog.
	 */
	SocketWaitingDlg waitDlg = null;
	SocketUtil socketUtil = null;
	/**
	 * These flags are toggled by row taps and copied into the matching CheckBox.
	 * activeAnnualAuditRemind reads the CheckBox itself, not these flags.
	 */
	private boolean isCheckBreakRulesRemind = false;
	private boolean isCheckAnnualAuditRemind = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_manage_annual_tp_remind);
		super.onCreate(savedInstanceState);
		// initView runs last because it needs the views of this layout and the inherited tvTitle.
		initView();
	}

	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
		tvCarType = (TextView) findViewById(R.id.tvCarType);
		lnlyBreakRulesRemind = (LinearLayout) findViewById(R.id.lnlyBreakRulesRemind);
		cbBreakRulesRemind = (CheckBox) findViewById(R.id.cbBreakRulesRemind);
		lnlyFrameNo = (LinearLayout) findViewById(R.id.lnlyFrameNo);
		tvFrameNo = (TextView) findViewById(R.id.tvFrameNo);
		lnlyEngineNo = (LinearLayout) findViewById(R.id.lnlyEngineNo);
		tvEngineNo = (TextView) findViewById(R.id.tvEngineNo);
		lnlyAnnualAuditRemind = (LinearLayout) findViewById(R.id.lnlyAnnualAuditRemind);
		cbAnnualAuditRemind = (CheckBox) findViewById(R.id.cbAnnualAuditRemind);
		tvBuyDate = (TextView) findViewById(R.id.tvBuyDate);
		btnChooseDate = (Button) findViewById(R.id.btnChooseDate);
		lnlyAnnualAuditRemind = (LinearLayout) findViewById(R.id.lnlyAnnualAuditRemind);
		engineNoBottomLine = (ImageView) findViewById(R.id.engineNoBottomLine);
		frameNoBottomLine = (ImageView) findViewById(R.id.frameNoBottomLine);
		tpRemindBottomLine = (ImageView) findViewById(R.id.tpRemindBottomLine);

		tvTitle.setText("年审提醒激活");
		tvAdd.setText("激活");

		// Only the plate, car type and annual-inspection rows stay visible. The frame, engine and
		// violation rows and their divider lines are hidden.
		lnlyEngineNo.setVisibility(View.GONE);
		lnlyFrameNo.setVisibility(View.GONE);
		lnlyBreakRulesRemind.setVisibility(View.GONE);
		tpRemindBottomLine.setVisibility(View.GONE);
		engineNoBottomLine.setVisibility(View.GONE);
		frameNoBottomLine.setVisibility(View.GONE);

		// 接收从车辆管理传来的值
		String licensePlateNoStr = CommonData.getString("CarManageLicensePlateNo");
		String vehicleType = CommonData.getString("CarManageVehicleType");
		String frameNo = CommonData.getString("CarManageFrameNo");
		String enginNo = CommonData.getString("CarManageEngineNo");

		cbAnnualAuditRemind.setChecked(true);// 默认选中年审提醒

		// Missing values become empty strings, so the TextViews and the CommonData copies below
		// never receive null.
		if(licensePlateNoStr == null) {
			licensePlateNoStr = "";
		}
		if(vehicleType == null) {
			vehicleType = "";
		}
		if(frameNo == null) {
			frameNo = "";
		}
		if(enginNo == null) {
			enginNo = "";
		}

		// Engine and frame numbers are copied to the keys that onResume reads back. A nonempty
		// value stored there later replaces what is shown when this screen resumes.
		CommonData.putString("CarEngineNo", enginNo);
		CommonData.putString("CarFrameNo", frameNo);
		// Maps the two-digit vehicle type code to a label; for example, "02" shows 小型车. Any other
		// code, including the empty default, leaves tvCarType with its layout text.
		if("01".equals(vehicleType)) {
			tvCarType.setText("大型车");
		}
		if("02".equals(vehicleType)) {
			tvCarType.setText("小型车");
		}
		if("05".equals(vehicleType)) {
			tvCarType.setText("境外车");
		}
		if("06".equals(vehicleType)) {
			tvCarType.setText("外籍车");
		}
		if("07".equals(vehicleType)) {
			tvCarType.setText("两、三轮摩托车");
		}
		if("15".equals(vehicleType)) {
			tvCarType.setText("挂车");
		}
		if("16".equals(vehicleType)) {
			tvCarType.setText("境外摩托车");
		}
		tvEngineNo.setText(enginNo);
		tvFrameNo.setText(frameNo);
		tvLicensePlateNo.setText(licensePlateNoStr);

		// Only these three views get this activity as their listener, so onClick receives clicks
		// only from them.
		lnlyBreakRulesRemind.setOnClickListener(this);
		lnlyAnnualAuditRemind.setOnClickListener(this);
		btnChooseDate.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();

        // Runs after initView on first start and again on every return. Null or empty values are
        // skipped, so the current text is kept.
        String engineNo = CommonData.getString("CarEngineNo");
        if (engineNo != null && !"".equals(engineNo)) {
        	tvEngineNo.setText(engineNo);
        }
        String frameNo = CommonData.getString("CarFrameNo");
        if (frameNo != null && !"".equals(frameNo)) {
        	tvFrameNo.setText(frameNo);
        }
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Tapping a reminder row flips its flag and mirrors it into the CheckBox. Tapping the date
		// button goes to the date chooser.
		switch (v.getId()) {
		case R.id.lnlyBreakRulesRemind:
			GeneralUtil.hideKeyboard(mActivity);
			isCheckBreakRulesRemind = !isCheckBreakRulesRemind;// 取反
			cbBreakRulesRemind.setChecked(isCheckBreakRulesRemind);
			Log.i(TAG, String.valueOf(isCheckBreakRulesRemind));
			break;
		case R.id.lnlyFrameNo: // 车架号
			Intent intentFrameNo = new Intent(mContext,CarManagerFrameNoActivity.class);
			startActivity(intentFrameNo);
			break;
		case R.id.lnlyEngineNo:// 发动机号
			Intent intentEngineNo = new Intent(mContext,CarManagerEngineNoActivity.class);
			startActivity(intentEngineNo);
			break;
		case R.id.lnlyAnnualAuditRemind:
			isCheckAnnualAuditRemind = !isCheckAnnualAuditRemind;// 取反
			cbAnnualAuditRemind.setChecked(isCheckAnnualAuditRemind);
			Log.i(TAG, String.valueOf(isCheckAnnualAuditRemind));
			break;
		case R.id.btnChooseDate:
			goChooseDate();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTopRightClick() {
		// The top-right button, labelled 激活 in initView, starts activation.
		activeAnnualAuditRemind();
	}

	@Override
	protected void gotoHome(String showAction){
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	private void goChooseDate() {
		// The dismiss listener reads the year and month that the dialog left in CommonData under
		// AtFirstYear and AtFirstMonth.
		SoftInfoDialog softInfoDialog = new SoftInfoDialog(mContext);

		softInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				String year = CommonData.getString("AtFirstYear");
				String month = CommonData.getString("AtFirstMonth");

				// Both parts are required. For example, year "2015" and month "06" show 2015年06月
				// and store 201506 as CarBuyDateVal, which activeAnnualAuditRemind sends as
				// BuyCarDate. If either part is empty the date text is cleared, which later blocks
				// activation.
				if (!year.equals("") && !month.equals("")) {
					String date = year + "年" + month + "月";
					tvBuyDate.setText(date);
					CommonData.putString("CarBuyDate", date);
					CommonData.putString("CarBuyDateVal", year + month);

				} else {
					tvBuyDate.setText("");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity before the key is passed on to the base class.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}



	/*------------------------ 需要后台接口参与的方法与回调函数 Strat ----------------- */

	protected void goSaveCarManager() {
		// Sends request 1011 with the plate, engine and frame numbers read from the screen and
		// every other vehicle field empty; the reply goes to saveCarManagerHandler. Without a
		// UserId it alerts and opens the main activity instead. Exceptions are only printed.
		try {
			String reqSerCode = "1011";
			String licensePlateNo = tvLicensePlateNo.getText().toString().trim();

			String engineNoLast = tvEngineNo.getText().toString().trim();
			String frameNoLast = tvFrameNo.getText().toString().trim();

			// 车辆信息
			JSONObject vehiclesInfos = new JSONObject();
			vehiclesInfos.put("VehicleInfoId", "");
			vehiclesInfos.put("BuyCarDate", "");
			vehiclesInfos.put("Emission", "");
			vehiclesInfos.put("EngineNo", engineNoLast);
			vehiclesInfos.put("FrameNo", frameNoLast);
			vehiclesInfos.put("LicensePlateNo", licensePlateNo);
			vehiclesInfos.put("NeedAnnalAuditRemind", "");
			vehiclesInfos.put("NeedTpRemind", "");
			vehiclesInfos.put("VehicleType", "");
			vehiclesInfos.put("VehicleOwnName", "");
			vehiclesInfos.put("Purpose", "");
			JSONObject jsParams = new JSONObject();
			String userId = CommonData.getString("UserId");
			if ("".equals(userId)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
				GeneralUtil.startMainActivity(mContext);
			} else {
				jsParams.put("UserId", userId);
				jsParams.put("VehiclesInfos", vehiclesInfos);
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, saveCarManagerHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void activeAnnualAuditRemind() {
		// Checks run in order: the reminder box is ticked, tvBuyDate is not empty, and a UserId
		// exists. The first failure shows its alert and nothing is sent.
		boolean isActive = cbAnnualAuditRemind.isChecked();
		String buyDateStr = tvBuyDate.getText().toString();
		if (!isActive) {
			GeneralUtil.showMyAlert(mContext, "提示", "请勾选年审提醒");
		} else {
			if (buyDateStr != null && !"".equals(buyDateStr)) {
				String userId = CommonData.getString("UserId");
				if ("".equals(userId)) {
					GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
					GeneralUtil.startMainActivity(mContext);
				} else {
					String vehicleId = CommonData.getString("CarManageVehicleId");

					// Uses the same service code 1011 as goSaveCarManager. It fills only the
					// vehicle id, the purchase date value and NeedAnnalAuditRemind set to 1.
					String reqSerCode = "1011";
					if (isActive) {
						try {
							JSONObject vehiclesInfos = new JSONObject();
							vehiclesInfos.put("VehicleInfoId", vehicleId);
							vehiclesInfos.put("BuyCarDate", CommonData.getString("CarBuyDateVal"));
							vehiclesInfos.put("Emission", "");
							vehiclesInfos.put("EngineNo", "");
							vehiclesInfos.put("FrameNo", "");
							vehiclesInfos.put("LicensePlateNo", "");
							vehiclesInfos.put("NeedAnnalAuditRemind", "1");
							vehiclesInfos.put("NeedTpRemind", "");
							vehiclesInfos.put("VehicleType", "");
							vehiclesInfos.put("VehicleOwnName", "");
							vehiclesInfos.put("Purpose", "");
							JSONObject jsParams = new JSONObject();
							jsParams.put("UserId", userId);
							jsParams.put("VehicleInfos", vehiclesInfos);
							socketUtil = new SocketUtil();
							socketUtil.sendAndBack(reqSerCode, jsParams,
									activeAnnualAuditRemindHandler);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				GeneralUtil.showMyAlert(mContext, "提示", "请输入购车日期");
				return;
			}
		}
	}

	/**
	 * Null or empty replies are ignored without any message. StateCode 0000 shows 激活成功 with an OK
	 * button that finishes the activity. Any other code is turned into text by StateCode.getState.
	 */
	protected void processRespActiveAnnualRemindHandler(JSONObject jsResp) {
		if (jsResp != null && jsResp.length() != 0) {
			String stateCode = jsResp.optString("StateCode");
			if (stateCode.equalsIgnoreCase("0000")) {
				showAlert("提示", "激活成功", activedClkPositiveBtn);
			} else {
				String message = StateCode.getState(stateCode);
				GeneralUtil.showMyAlert(mContext, "提示", message);
			}
		}
	}

	/**
	 * Message what codes: 0 shows the wait dialog bound to the current socketUtil, 1 carries the
	 * JSONObject reply in obj, and 2 reports failure. Replies go through the same processing as
	 * activation.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler saveCarManagerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "正在保存车辆信息...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespActiveAnnualRemindHandler(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "保存车辆信息失败");
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which this plain
			// Handler leaves empty.
			return false;
		}
	});

	/**
	 * Follows the same 0/1/2 message protocol as saveCarManagerHandler, with only the wait and
	 * failure texts differing.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler activeAnnualAuditRemindHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if (waitDlg == null) {
							waitDlg = new SocketWaitingDlg();
						}
						waitDlg.showWaitDialog(mContext, "正在激活...", socketUtil);
						break;
					case 1:
						waitDlg.closeWaitDialog();
						JSONObject jsResp = (JSONObject) msg.obj;
						processRespActiveAnnualRemindHandler(jsResp);
						break;
					case 2:
						waitDlg.closeWaitDialog();
						GeneralUtil.showMyAlert(mContext, "提示", "激活失败");
						break;
					default:
						break;
					}
					return false;
				}
			});

	/**
	 * Positive action of the success alert: it closes this screen.
	 */
	private final View.OnClickListener activedClkPositiveBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Shows a MyDialog with a single 确定 button that runs the given listener.
	 */
	private void showAlert(String title, String message,
			View.OnClickListener positiveBtnClicked) {
		MyDialog mydlg = new MyDialog(mContext);
		mydlg.setTitle(title);
		mydlg.setMessage(message);
		mydlg.setPositiveButton("确定", positiveBtnClicked);
		mydlg.show();
	}

	/*------------------------ 回调函数 End ----------------- */
}
