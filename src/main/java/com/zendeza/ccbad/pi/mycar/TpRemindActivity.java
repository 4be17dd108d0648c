/*
 * Lets the user activate traffic-violation reminders for the car stored in CommonData. initView
 * fills in plate, type label, frame number and engine number, and copies the two numbers into
 * CarFrameNo and CarEngineNo; onResume reads those keys back, so values saved there while away
 * replace the shown ones. The top-right button runs activeTpRemind, which checks the reminder box
 * and both numbers, sends the user to the main activity when the stored user id is empty, and
 * otherwise sends request 1011. The reply goes through activeTpRemindHandler to
 * processRespActivTpHandler, whose success dialog finishes the activity when confirmed.
 */
package com.zendeza.ccbad.pi.mycar;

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

public class TpRemindActivity extends BaseGenActivity {
	/**
	 * Log tag for the toggle traces in onClick.
	 */
	private static final String TAG = "TpRemindActivity";

	private final Context mContext = this;
	/**
	 * The same instance as mContext, typed as Activity for hideKeyboard.
	 */
	private final Activity mActivity = this;

	private TextView tvAdd;
	private TextView tvLicensePlateNo;
	private TextView tvCarType;
	private LinearLayout lnlyBreakRulesRemind;
	private CheckBox cbBreakRulesRemind;
	private TextView tvFrameNo;
	private TextView tvEngineNo;
	private LinearLayout lnlyAnnualAuditRemind;
	private CheckBox cbAnnualAuditRemind;
	private TextView tvBuyDate;
	private Button btnChooseDate;
	private LinearLayout lnlyBuyCarDate;
	private ImageView buyCarDateBottomLine;
	private ImageView annualRemindBottomLine;

	/**
	 * Created on first use in the handler and reused for later activation attempts.
	 */
	SocketWaitingDlg waitDlg = null;
	/**
	 * Replaced on each activation; case 0 of the handler passes the latest one to the wait dialog.
	 */
	SocketUtil socketUtil = null;

	/**
	 * Mirrors the last toggled checkbox state; activeTpRemind reads the checkbox itself, not this
	 * flag.
	 */
	private boolean isCheckBreakRulesRemind = false;
	/**
	 * Flipped from its own previous value rather than from the checkbox, so it matches the box
	 * only while nothing else changes it.
	 */
	private boolean isCheckAnnualAuditRemind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// content view attached.
		setContentView(R.layout.activity_car_manage_annual_tp_remind);

		super.onCreate(savedInstanceState);

		initView();
		
	}

	/**
	 * 初始化页面UI控件
	 */
	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
		tvCarType = (TextView) findViewById(R.id.tvCarType);
		lnlyBreakRulesRemind = (LinearLayout) findViewById(R.id.lnlyBreakRulesRemind);
		cbBreakRulesRemind = (CheckBox) findViewById(R.id.cbBreakRulesRemind);
		tvFrameNo = (TextView) findViewById(R.id.tvFrameNo);
		tvEngineNo = (TextView) findViewById(R.id.tvEngineNo);
		lnlyAnnualAuditRemind = (LinearLayout) findViewById(R.id.lnlyAnnualAuditRemind);
		cbAnnualAuditRemind = (CheckBox) findViewById(R.id.cbAnnualAuditRemind);
		tvBuyDate = (TextView) findViewById(R.id.tvBuyDate);
		btnChooseDate = (Button) findViewById(R.id.btnChooseDate);
		lnlyBuyCarDate = (LinearLayout) findViewById(R.id.lnlyBuyCarDate);
		lnlyAnnualAuditRemind = (LinearLayout) findViewById(R.id.lnlyAnnualAuditRemind);
		buyCarDateBottomLine = (ImageView) findViewById(R.id.buyCarDateBottomLine);
		annualRemindBottomLine = (ImageView) findViewById(R.id.annualRemindBottomLine);

		// tvTitle is not declared in this class, so it is inherited from BaseGenActivity.
		tvTitle.setText("车辆违章提醒激活");
		tvAdd.setText("激活");
		// 默认隐藏
		lnlyBuyCarDate.setVisibility(View.GONE);
		lnlyAnnualAuditRemind.setVisibility(View.GONE);
		buyCarDateBottomLine.setVisibility(View.GONE);
		annualRemindBottomLine.setVisibility(View.GONE);

		String licensePlateNoStr = CommonData.getString("CarManageLicensePlateNo");
		String vehicleType = CommonData.getString("CarManageVehicleType");
		String frameNo = CommonData.getString("CarManageFrameNo");
		String enginNo = CommonData.getString("CarManageEngineNo");

		// 默认勾选交通违法
		cbBreakRulesRemind.setChecked(true);
		// 若车牌号为空则赋予空字符串
		if (licensePlateNoStr == null) {
			licensePlateNoStr = "";
		}

		// 若车辆类型为空则赋予空字符串
		if (vehicleType == null) {
			vehicleType = "";
		}

		// 若车架号为空则赋予空字符串
		if (frameNo == null) {
			frameNo = "";
		}

		// 发动机编号为空则赋予空字符串
		if (enginNo == null) {
			enginNo = "";
		}
		//将数据保存
		CommonData.putString("CarEngineNo", enginNo); // 发动机编号
		CommonData.putString("CarFrameNo", frameNo);

		// 根据车辆类型设置成对应的中文名称
		if ("01".equals(vehicleType)) {
			tvCarType.setText("大型车");
		}
		if ("02".equals(vehicleType)) {
			tvCarType.setText("小型车");
		}
		if ("05".equals(vehicleType)) {
			tvCarType.setText("境外车");
		}
		if ("06".equals(vehicleType)) {
			tvCarType.setText("外籍车");
		}
		if ("07".equals(vehicleType)) {
			tvCarType.setText("两、三轮摩托车");
		}

		if ("15".equals(vehicleType)) {
			tvCarType.setText("挂车");
		}
		if ("16".equals(vehicleType)) {
			tvCarType.setText("境外摩托车");
		}

		tvEngineNo.setText(enginNo);
		tvFrameNo.setText(frameNo); // 车架号
		tvLicensePlateNo.setText(licensePlateNoStr); // 车牌号

		// 注册点击监听事件
		lnlyBreakRulesRemind.setOnClickListener(this);
		// Tapping the annual row only flips its checkbox; the request sends NeedAnnalAuditRemind
		// as an empty string whatever the box shows.
		lnlyAnnualAuditRemind.setOnClickListener(this);
		btnChooseDate.setOnClickListener(this);
	}

	/**
	 * 从保存的数据中取值显示在页面上
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 从保存的数据中取得发动机编号显示
		String engineNo = CommonData.getString("CarEngineNo");
		// Runs after onCreate and on every return to this screen; only a non-empty saved value
		// replaces the shown text.
		if (engineNo != null && !"".equals(engineNo)) {
			tvEngineNo.setText(engineNo);
		}
		// 从保存数据中取得车辆识别代号
		String frameNo = CommonData.getString("CarFrameNo");
		if (frameNo != null && !"".equals(frameNo)) {
			tvFrameNo.setText(frameNo);
		}
	}

	/**
	 * 按钮单击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.lnlyBreakRulesRemind:

			// 软件盘隐藏
			GeneralUtil.hideKeyboard(mActivity);
			// 取反
			isCheckBreakRulesRemind = !cbBreakRulesRemind.isChecked();
			cbBreakRulesRemind.setChecked(isCheckBreakRulesRemind);
			Log.i(TAG, isCheckBreakRulesRemind+"");
			
			break;

		case R.id.lnlyFrameNo:
			// 点击车辆识别代号
			startActivity(new Intent(mContext, CarManagerFrameNoActivity.class));

			break;

		case R.id.lnlyEngineNo:
			// 点击发动机编号
			startActivity(new Intent(mContext, CarManagerEngineNoActivity.class));

			break;
		case R.id.lnlyAnnualAuditRemind:
			// 更改年审提醒
			isCheckAnnualAuditRemind = !isCheckAnnualAuditRemind;
			cbAnnualAuditRemind.setChecked(isCheckAnnualAuditRemind);
			Log.i(TAG, isCheckAnnualAuditRemind+"");
			break;
		case R.id.btnChooseDate:
			// 点击选择日期
			goChooseDate();
			break;
		default:
			break;
		}
	}

	/**
	 * 右上角点击事件
	 */
	@Override
	protected void onTopRightClick() {
		// 请求服务端数据，激活提醒
		activeTpRemind();
	}

	/**
	 * 处理底导航栏点击跳转
	 */
	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	/**
	 * 激活提醒
	 */
	private void activeTpRemind() {
		String frameNo;
		String engineNo;

		// 是否勾选交罚提醒
		boolean isActive = cbBreakRulesRemind.isChecked();
		frameNo = tvFrameNo.getText().toString(); // 车辆识别代号
		engineNo = tvEngineNo.getText().toString(); // 发动机编号

		// 验证信息
		if (!isActive) {
			// 假如还没有勾选交通违章提醒
			GeneralUtil.showMyAlert(mContext, "提示", "请勾选交罚提醒");
		} else if (frameNo == null || "".equals(frameNo)) {
			// 车辆识别代号为空时
			GeneralUtil.showMyAlert(mContext, "提示", "请填写车辆识别代号");
		} else if (engineNo == null || "".equals(engineNo)) {
			// 发动机编号为空
			GeneralUtil.showMyAlert(mContext, "提示", "请填写发动机号");
		} else {
			// 判断当前是否登陆
			String userId = CommonData.getString("UserId");
			// Only an empty string counts as logged out; a null id goes on to send the request.
			if ("".equals(userId)) {
				// 去登陆
				GeneralUtil.startMainActivity(mContext);
			} else {
				// 请求激活服务端数据
				String vehicleId = CommonData
						.getString("CarManageVehicleId");
				String reqSerCode = "1011";
				JSONObject jsParams = new JSONObject();
				// 信息全部通过校验激活提醒
				if (isActive) {
					// 激活提醒
					try {
						// Only the vehicle id, engine number and frame number are filled in; every
						// other field goes out as an empty string, and NeedTpRemind is "1".
						JSONObject vehiclesInfos = new JSONObject();
						vehiclesInfos.put("VehicleInfoId", vehicleId);
						vehiclesInfos.put("BuyCarDate", "");
						vehiclesInfos.put("Emission", "");
						vehiclesInfos.put("EngineNo", engineNo);
						vehiclesInfos.put("FrameNo", frameNo);
						vehiclesInfos.put("LicensePlateNo", "");
						vehiclesInfos.put("NeedAnnalAuditRemind", "");
						vehiclesInfos.put("NeedTpRemind", "1");
						vehiclesInfos.put("VehicleType", "");
						vehiclesInfos.put("VehicleOwnName", "");
						vehiclesInfos.put("Purpose", "");
						jsParams.put("UserId", userId);
						jsParams.put("VehicleInfos", vehiclesInfos);

						socketUtil = new SocketUtil();
						// Progress and the reply come back on activeTpRemindHandler.
						socketUtil.sendAndBack(reqSerCode, jsParams,
								activeTpRemindHandler);
					} catch (JSONException e) {
						// A JSON failure is only printed; no request is sent and nothing is shown.
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * 选择购车日期
	 */
	private void goChooseDate() {
		SoftInfoDialog softInfoDialog = new SoftInfoDialog(mContext);
		softInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Read when the date dialog closes. Year and month must both be non-empty to be
				// shown and stored as year + 年 + month + 月; otherwise the field is cleared and
				// CarBuyDate keeps its previous value.
				String year = CommonData.getString("AtFirstYear");
				String month = CommonData.getString("AtFirstMonth");
				if (!year.equals("") && !month.equals("")) {
					String date = year + "年" + month + "月";
					// 在页面文本框中现实出日期
					tvBuyDate.setText(date);
					// 将日期储存在本地中
					CommonData.putString("CarBuyDate", date);
				} else {
					tvBuyDate.setText("");
				}
			}
		});
	}

	/**
	 * 重写onKeyDown方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击了返回按钮
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 激活 处理返回信息
	 * 
	 * @param jsResp
	 */
	protected void processRespActivTpHandler(JSONObject jsResp) {
		// A missing or empty reply returns without telling the user anything.
		if (jsResp == null || jsResp.length() == 0) { // 解析返回值失败
			return;
		}

		String stateCode = jsResp.optString("StateCode"); // 状态码

		// 校验改变激活状态
		if (stateCode.equalsIgnoreCase("0000")) { // 成功
			// Success uses the local dialog, so confirming it closes this screen.
			showAlert("提示", "激活成功", activedClkPositiveBtn);
		} else {
			GeneralUtil.showMyAlert(mContext, "提示",
					StateCode.getState(stateCode)); // 提示
		}
	}

	/**
	 * 激活 handler
	 */
	private final Handler activeTpRemindHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			JSONObject jsResp;

			switch (msg.what) {
			case 0: // 执行等待对话框
				waitDlg = waitDlg == null ? new SocketWaitingDlg() : waitDlg;
				waitDlg.showWaitDialog(mContext, "正在激活...", socketUtil);
				break;
			case 1:
				// Assumes case 0 has already created waitDlg.
				waitDlg.closeWaitDialog(); // 取消等待对话框
				jsResp = (JSONObject) msg.obj; // 服务端返回结果集
				// 判断状态码及激活状态
				processRespActivTpHandler(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog(); // 取消等待
				GeneralUtil.showMyAlert(mContext, "提示", "激活失败");
				break;

			}
			return false;
		}
	});

	/**
	 * 激活确定按钮事件
	 */
	private final View.OnClickListener activedClkPositiveBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) { // 确定按钮事件
			// Confirming the success message returns to the previous screen.
			TpRemindActivity.this.finish();
		}
	};

	/**
	 * 显示提示框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            信息
	 * @param positiveBtnClicked
	 *            确定按钮事件
	 */
	private void showAlert(String title, String message,
			View.OnClickListener positiveBtnClicked) {
		// Builds a new MyDialog on each call, with 确定 as the label of its positive button.
		MyDialog mydlg = new MyDialog(mContext);
		mydlg.setTitle(title);
		mydlg.setMessage(message);
		mydlg.setPositiveButton("确定", positiveBtnClicked);
		mydlg.show();
	}
}
