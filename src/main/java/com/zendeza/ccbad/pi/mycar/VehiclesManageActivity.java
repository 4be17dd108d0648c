/*
 * Shows the signed-in user's bound vehicles as a list of rows and starts per-vehicle queries for
 * traffic penalties, vehicle tax and annual tickets. Every request follows one path: a method
 * builds JSON params, sends them through a fresh SocketUtil, and a matching Handler shows the
 * shared wait dialog on what 0, passes the response object to a processRespXxx method on what 1,
 * or alerts on what 2. The fields socketUtil and waitDlg are shared by all four request flows.
 * Vehicle data reaches other screens through Intent extras and the static CommonData store.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyCarDialog;
import com.zendeza.ccbad.ownerpay.at.OpAtResultActivity;
import com.zendeza.ccbad.ownerpay.tp.OpTpResultActivity;
import com.zendeza.ccbad.ownerpay.vt.OpVtResultActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehiclesManageActivity extends BaseGenActivity {

	private static final String TAG = "VehiclesManageActivity";
	private final Context mContext = this;
	private final Activity mActivity = this;
	/**
	 * Replaced by each request method; handlers pass whichever instance is current to
	 * showWaitDialog.
	 */
	private SocketUtil socketUtil;
	/**
	 * Created lazily by the first handler to receive what 0, then reused by every flow.
	 */
	private SocketWaitingDlg waitDlg;

	private final String licensePlateNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.vehicle_manage_activity);
		super.onCreate(savedInstanceState);

	}

	// 重新回到该曲面，如果用户已登录，加载用户所绑定的车辆信息
	@Override
	protected void onResume() {
		super.onResume();
		loadVehiclesInfos();
		clearCommonData();
	}

	/**
	 * 清除公共数据
	 */
	private void clearCommonData() {
		CommonData.putString("IsCheckAnnualAuditRemind", "");
		CommonData.putString("IsCheckBreakRulesRemind", "");
		CommonData.putString("BusinessType", "");
		CommonData.putString("LicensePlateNo", "");
		CommonData.putString("CarVehicleType", "");
		CommonData.putString("CarFrameNo", "");
		CommonData.putString("CarEngineNo", "");
		CommonData.putString("CarEmission", "");
		CommonData.putString("CarPurposeShow", "");
		CommonData.putString("CarBuyDate", "");
		CommonData.putString("OpCarAdd", "");
		CommonData.putString("CarTunnage", "");
		CommonData.putString("CarPurpose", "");
		CommonData.putString("VehicleInfoId", "");
	}

	// 加载用户绑定的车辆信息列表
	private void loadVehiclesInfos() {
		String userId = CommonData.getString("UserId");

		// Only the empty string counts as logged out; the user is alerted and sent to the main
		// screen instead of querying.
		if ("".equals(userId)) {
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
		} else {
			String reqSerCode = "1012";
			JSONObject jsParams = new JSONObject();
			try {
				jsParams.put("UserId", userId);
				jsParams.put("VehicleInfoId", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			socketUtil = new SocketUtil();
			// The reply arrives later through handlerInitialData, so clearCommonData in onResume
			// runs before the list is drawn.
			socketUtil.sendAndBack(reqSerCode, jsParams, handlerInitialData);
		}
	}

	/**
	 * Created during field initialization, so its callback runs on the activity's main thread.
	 * Returning false lets Handler's own handleMessage run as well.
	 */
	private final Handler handlerInitialData = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "正在查询车辆列表...", socketUtil);
				break;

			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				initailData(jsResp);
				break;

			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "未查到您车辆的违章记录！");
				break;

			default:
				break;
			}
			return false;
		}
	});

	// 初始化数据
	@SuppressWarnings("deprecation")
	private void initailData(JSONObject jsonObj) {
		Log.i("initailData", "test");
		LinearLayout vehiclesListLy = (LinearLayout) findViewById(R.id.vehiclesList);
		// Old rows are dropped first so a reload does not append duplicates.
		vehiclesListLy.removeAllViews();

		try {
			// A missing key here or in any vehicle below throws JSONException, which is caught at
			// the end and ends the loop; rows already added stay on screen.
			JSONArray vehicles = (JSONArray) jsonObj.get("VehiclesInfos");
			if (vehicles != null) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 0, 10);
				// This later call replaces the margins set just above, so each row gets 0 left, 10
				// top, 0 right and 10 bottom.
				params.setMargins(0, 10, 0, 10);

				for (int i = 0; i < vehicles.length(); i++) {
					JSONObject vehicle = (JSONObject) vehicles.get(i);
					String vehicleId = (String) vehicle.get("VehicleInfoId");
					String tpVehicleType = (String) vehicle.get("VehicleType");
					String engineNo = (String) vehicle.get("EngineNo");
					String frameNo = (String) vehicle.get("FrameNo");
					// This local shadows the field of the same name for the rest of the loop body.
					String licensePlateNo = (String) vehicle.get("LicensePlateNo");
					String isNeedAa = (String) vehicle
							.get("NeedAnnualAuditRemind");
					String isNeedTp = (String) vehicle.get("NeedTpRemind");
					String vtVehicleType = (String) vehicle
							.get("VtVehicleType");
					String vtSubVehicleType = (String) vehicle
							.get("VtSubVehicleType");
					String atVehicleType = (String) vehicle
							.get("AtVehicleType");
					String tonnage = vehicle.getString("Tonnage");
					String emission = vehicle.getString("Emission");
					String buyCarDate = vehicle.getString("BuyCarDate");
					String purpose = vehicle.getString("Purpose");

					if (licensePlateNo == null) {
						licensePlateNo = "";
					}
					if (engineNo == null) {
						engineNo = "";
					}
					if (isNeedAa == null) {
						isNeedAa = "0";
					}
					if (isNeedTp == null) {
						isNeedTp = "0";
					}
					if (tpVehicleType == null) {
						// A vehicle with no type code is treated as code "02", so it gets the
						// small-vehicle icon and label.
						tpVehicleType = "02";
					}

					LinearLayout vehicleInfo = (LinearLayout) LinearLayout
							.inflate(mContext,
									R.layout.vehicle_manage_list, null);
					LinearLayout lnlyEditCar = (LinearLayout) vehicleInfo
							.findViewById(R.id.lnlyEditCar);
					TextView licensePlateV = (TextView) vehicleInfo
							.findViewById(R.id.licensePlateNo);
					TextView frameNoV = (TextView) vehicleInfo
							.findViewById(R.id.frameNo);
					TextView engineNoV = (TextView) vehicleInfo
							.findViewById(R.id.engineNo);

					LinearLayout qryTpLy = (LinearLayout) vehicleInfo
							.findViewById(R.id.qryTpLy);
					LinearLayout qryVtLy = (LinearLayout) vehicleInfo
							.findViewById(R.id.qryVtLy);
					LinearLayout qryAtLy = (LinearLayout) vehicleInfo
							.findViewById(R.id.qryAtLy);
					LinearLayout annualAuditLy = (LinearLayout) vehicleInfo
							.findViewById(R.id.annualAuditLy);
					LinearLayout funcRepLy = (LinearLayout) vehicleInfo
							.findViewById(R.id.funcRepLy);
					TextView view = (TextView) vehicleInfo
							.findViewById(R.id.tvAnnualAuditRemind);

					LinearLayout lySecond = (LinearLayout) vehicleInfo
							.findViewById(R.id.lySecond);
					ImageView vehicleTypeIcon = (ImageView) vehicleInfo
							.findViewById(R.id.vehicleTypeIcon);

					vehicleInfo.findViewById(R.id.qryTpImage);
					vehicleInfo.findViewById(R.id.qryVtImage);
					vehicleInfo.findViewById(R.id.qryAtImage);

					// Each matching code sets one icon. Codes 02, 05 and 07 share the
					// small-vehicle icon; any other code keeps the icon from the layout.
					if ("01".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_big_vehicle_press);
					}
					if ("02".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_small_vehicle_press);
					}
					if ("05".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_small_vehicle_press);
					}
					if ("06".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_foreign_vehicle_press);
					}
					if ("07".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_small_vehicle_press);
					}
					if ("08".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_outer_auto_press);
					}
					if ("09".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_foreign_auto_press);
					}
					if ("15".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_trailer_vehicle_press);
					}
					if ("16".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_hongkong_vehicle_press);
					}
					if ("17".equals(tpVehicleType)) {
						vehicleTypeIcon
								.setImageResource(R.drawable.icon_macao_vehicle_press);
					}
					// Final copies let the anonymous listeners below capture this row's values, so
					// each row's buttons act on their own vehicle.
					final String strLicensePlateNo = licensePlateNo;
					final String strVehicleInfoId = vehicleId;
					final String strCarVehicleType = tpVehicleType;
					final String strFrameNo = frameNo;
					final String strEngineNo = engineNo;
					final String strVtVehicleType = vtVehicleType;
					final String strVtSubVehicleType = vtSubVehicleType;
					final String strTunnage = tonnage;
					final String strEmission = emission;
					final String strAtVehicleType = atVehicleType;
					final String strCarBuyDate = buyCarDate;
					final String strPurpose = purpose;
					final String strIsCheckAnnualAuditRemind = isNeedAa;
					final String strIsCheckBreakRulesRemind = isNeedTp;
					if (isNeedAa.equals("1")) {
					}
					if (isNeedTp.equals("1")) {
					}

					lnlyEditCar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									CarManagerAddActivity.class);
							intent.putExtra("VehicleInfoId", strVehicleInfoId);
							intent.putExtra("LicensePlateNo", strLicensePlateNo);

							// The extra holds the readable label from getVehicleType, not the
							// code; for example "01" becomes "大型车辆".
							intent.putExtra("CarVehicleType",getVehicleType(strCarVehicleType));
							intent.putExtra("CarFrameNo", strFrameNo);
							intent.putExtra("CarEngineNo", strEngineNo);
							intent.putExtra("CarEmission", strEmission);
							// The key is "Purpose" here, while clearCommonData blanks
							// "CarPurpose".
							intent.putExtra("Purpose", strPurpose);
							intent.putExtra("CarTunnage", strTunnage);
							intent.putExtra(
									"IsCheckAnnualAuditRemind",
									strIsCheckAnnualAuditRemind);
							intent.putExtra("IsCheckBreakRulesRemind",
									strIsCheckBreakRulesRemind);
							intent.putExtra("CarBuyDate", strCarBuyDate);
							startActivity(intent);
						}
					});

					qryTpLy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							queryTrafficPenalty(strLicensePlateNo,
									strVehicleInfoId, strCarVehicleType,
									strEngineNo, strFrameNo);
						}
					});
					qryVtLy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							queryVehicleTax(strVehicleInfoId,
									strLicensePlateNo, strVtVehicleType,
									strVtSubVehicleType, strTunnage, strEmission);
						}
					});
					qryAtLy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							queryAnnualTicket(strVehicleInfoId,
									strLicensePlateNo, strAtVehicleType);
						}
					});
					// When the annual audit reminder is on, the plain item is swapped for the
					// active layout, which is appended at the end of lySecond with a 15 left
					// margin.
					if ("1".equals(isNeedAa)) {
						lySecond.removeView(annualAuditLy);
						LinearLayout activedAnnualLy = (LinearLayout) LinearLayout.inflate(mContext, R.layout.vehicle_car_manage_annual_acitved_item, null);
						// This lookup runs inside the newly inflated layout, so it finds that
						// layout's own qryAtLy and not the row's annual ticket button.
						LinearLayout qryAtLyActived = (LinearLayout) activedAnnualLy.findViewById(R.id.qryAtLy);
						qryAtLyActived.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The car is stored in CommonData before the reminder screen
								// opens, so that screen can read it.
								putCarManageInfo(strVehicleInfoId, strLicensePlateNo, strCarVehicleType, strFrameNo, strEngineNo);
								v.getContext().startActivity(new Intent(mContext,QryAnnualAuditRemindActivity.class));
							}
						});
						
						LinearLayout.LayoutParams annualAuditLyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						annualAuditLyParams.setMargins(15, 0, 0, 0);
						
						
						lySecond.addView(activedAnnualLy,annualAuditLyParams);
					} else {
						annualAuditLy.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								putCarManageInfo(strVehicleInfoId, strLicensePlateNo, strCarVehicleType, strFrameNo, strEngineNo);
								v.getContext().startActivity(new Intent(mContext,AnnualAuditRemindActivity.class));
							}
						});
					}
					// Here this is the activity, so taps reach onClick, which acts only on the ids
					// in its switch.
					funcRepLy.setOnClickListener(this);

					licensePlateV.setText(licensePlateNo);
					frameNoV.setText(frameNo);
					engineNoV.setText(engineNo);

					vehiclesListLy.addView(vehicleInfo, params);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the tapped car under the keys that the reminder screens read.
	 */
	private void putCarManageInfo(String vehicleId, String licensePlateNo, String vehicleType,
			String frameNo, String engineNo) {
		// The vehicle type stored is the raw code, not the label that the edit intent carries.
		CommonData.putString("CarManageVehicleId", vehicleId);
		CommonData.putString("CarManageLicensePlateNo", licensePlateNo);
		CommonData.putString("CarManageVehicleType", vehicleType);
		CommonData.putString("CarManageFrameNo", frameNo);
		CommonData.putString("CarManageEngineNo", engineNo);
	}

	/**
	 * Shown only for state 3016 of the penalty query. The positive button opens
	 * CarManagerAddActivity with no extras and finishes this activity.
	 */
	private void showUpdateDialog(String strState) {
		final MyCarDialog myCarDialog = new MyCarDialog(mContext);
		myCarDialog.setTitle("温馨提示");
		myCarDialog.setPositiveButton("更改查询资料",
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								CarManagerAddActivity.class);
						startActivity(intent);
						mActivity.finish();
					}
				});
		
		myCarDialog.setMessage(strState);
		myCarDialog.setOnkeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog. Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					myCarDialog.close();
				}
				return false;
			}
		});
		myCarDialog.show();
	}

	/**
	 * 查询车船税信息
	 */
	protected void queryVehicleTax(String id,String strLicensePlateNo,String strVtVehicleType,
			String strVtSubVehicleType,String strTunnage,String strEmission) {
		try {
			String reqSerCode = "1021";
			String userId = CommonData.getString("UserId");
			JSONArray detailsArrayNull = new JSONArray();
			// detailArray is reset to an empty array before each tax query.
			CommonData.putJSONArray("detailArray", detailsArrayNull);

			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("VehicleInfoId", id);
			jsParams.put("LicensePlateNo", strLicensePlateNo);
			jsParams.put("VtVehicleType", strVtVehicleType);
			jsParams.put("VtSubVehicleType", strVtSubVehicleType);

			jsParams.put("Tonnage", strTunnage);
			jsParams.put("Emission", strEmission);
			jsParams.put("BeginYear", "");
			jsParams.put("BeginMonth", "00");

			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, queryVehicleTaxHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询车船税
	 */
	private final Handler queryVehicleTaxHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "开始查询车船税信息...", socketUtil);
				break;

			case 1:
				waitDlg.closeWaitDialog();

				JSONObject jsResp = (JSONObject) msg.obj;
				processRespQueryVehicleTax(jsResp);
				break;

			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询车船税出错");
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 处理车船税查询结果
	 * @param jsResp
	 */
	protected void processRespQueryVehicleTax(JSONObject jsResp) {

		// A null or empty response does nothing; the wait dialog was already closed by the
		// handler.
		if (jsResp == null
				|| jsResp.length() == 0) {

		} else {
			String stateCode = jsResp.optString("StateCode");
			// "0000" stores the whole response under VehicleTaxInfo and opens OpVtResultActivity.
			// Any other code shows StateCode's text for it in an alert.
			if (stateCode.equalsIgnoreCase("0000")) {
				Log.i(TAG, "" + jsResp);
				CommonData.putJSONObject("VehicleTaxInfo", jsResp);

				Intent inSelMethod = new Intent(mContext,
						OpVtResultActivity.class);
				startActivity(inSelMethod);

			} else {
				GeneralUtil.showMyAlert(mContext, "提示",
						StateCode.getState(stateCode));
			}

		}

	}

	/***
	 * 违章查询
	 * @param no
	 */
	protected void queryTrafficPenalty(String no,String vehicleInfoId,String vehicleType,
			String engine,String frame) {
		try {

			String userId = CommonData.getString("UserId");

			// Repeats the login check because the user may be logged out before tapping a row.
			if ("".equals(userId)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
				GeneralUtil.startMainActivity(mContext);
			} else {
				String reqSerCode = "1017";
				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);
				jsParams.put("LicensePlateNo", no);
				jsParams.put("VehicleInfoId", vehicleInfoId);
				jsParams.put("VehicleType", vehicleType);
				jsParams.put("EngineNo", engine);
				jsParams.put("FrameNo", frame);

				socketUtil = new SocketUtil();
				// Unlike the other requests, this call passes an explicit host, port and one more
				// numeric argument to sendAndBack.
				socketUtil.sendAndBack(reqSerCode, jsParams, tpSearchHandler,
						"gateway.example", 80, 60000);
			}
		} catch (Exception e) {
		}

	}

	private final Handler tpSearchHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "开始查询...", socketUtil);
				break;

			case 1:
				waitDlg.closeWaitDialog();

				JSONObject jsResp = (JSONObject) msg.obj;
				processRespTPSearch(jsResp);
				break;

			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询出错");
				break;

			default:
				break;
			}
			return false;
		}
	});

	/***
	 * 处理违章查询结果
	 * @param jsResp
	 */
	protected void processRespTPSearch(JSONObject jsResp) {
		// Only null is ignored. An empty object gives an empty StateCode and reaches the last
		// branch's alert.
		if (jsResp == null) {

		} else {
			String stateCode = jsResp.optString("StateCode");
			Log.i("", "StateCode: " + stateCode);

			String msg = "未查到您车辆的违章记录！";

			if (stateCode.equalsIgnoreCase("0000")) {

				Intent intent = new Intent(mContext, OpTpResultActivity.class);
				JSONArray cityTps = jsResp.optJSONArray("CitysTpsInfos");

				// Success with no entries, or with the key absent, alerts "no records" instead of
				// opening the result screen.
				if (cityTps == null || cityTps.length() <= 0) {
					GeneralUtil.showMyAlert(mContext, "提示", msg);
				} else {

					// The array is passed as its JSON text.
					intent.putExtra("CitysTpsInfos", cityTps.toString());
					intent.putExtra("LicensePlateNo", licensePlateNo);
					startActivity(intent);
				}
			} else if (stateCode.equals("3016")) {
				showUpdateDialog(StateCode.getState(stateCode));
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {

					}
				}, 100);
			} else {
				GeneralUtil.showMyAlert(mContext, "提示",
						StateCode.getState(stateCode));

			}
		}

	}

	/**
	 * 查询年票
	 */
	protected void queryAnnualTicket(String id,String strLicensePlateNo,String strAtVehicleType) {
		try {
			String userId = CommonData.getString("UserId");
			String reqSerCode = "1019";
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("VehicleInfoId", id);
			// Only the vehicle id, plate, ticket type and FirstBuy "0" carry values; the
			// registration and begin dates go as empty strings.
			jsParams.put("FirstBuy", "0");
			jsParams.put("RegistYear", "");
			jsParams.put("RegistMonth", "");
			jsParams.put("BeginYear", "");
			jsParams.put("LicensePlateNo", strLicensePlateNo);
			jsParams.put("AtVehicleType", strAtVehicleType);

			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams,
					queryAnnualTicketHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询年票
	 */
	private final Handler queryAnnualTicketHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (waitDlg == null) {
					waitDlg = new SocketWaitingDlg();
				}
				waitDlg.showWaitDialog(mContext, "开始查询年票信息...", socketUtil);
				break;

			case 1:
				waitDlg.closeWaitDialog();

				JSONObject jsResp = (JSONObject) msg.obj;
				processRespQueryAnnualTicket(jsResp);
				break;

			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询年票出错");
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 处理年票查询结果
	 * @param jsResp
	 */
	protected void processRespQueryAnnualTicket(JSONObject jsResp) {
		// Handled like the tax result: null or empty is ignored, "0000" stores AnnualTicketInfo
		// and opens OpAtResultActivity, and any other code raises an alert.
		if (jsResp == null
				|| jsResp.length() == 0) {

		} else {
			String stateCode = jsResp.optString("StateCode");
			if (stateCode.equalsIgnoreCase("0000")) {
				CommonData.putJSONObject("AnnualTicketInfo", jsResp);
				Intent inSelMethod = new Intent(mContext, OpAtResultActivity.class);
				startActivity(inSelMethod);
			} else {
				GeneralUtil.showMyAlert(mContext, "提示",
						StateCode.getState(stateCode));
			}

		}

	}
	
	/**
	 * Maps the same ten codes as the icon block in initailData to display labels. A null or
	 * unknown code returns the empty string.
	 */
	private String getVehicleType(String type){
		String vehicleType = "";
		
		// 大型车辆
		if ("01".equals(type)) {
			vehicleType = "大型车辆";
		}
		// 小型车辆
		if ("02".equals(type)) {
			vehicleType = "小型车辆";
		}
		// 境外车辆
		if ("05".equals(type)) {
			vehicleType = "境外车";
		}
		// 外籍车辆
		if ("06".equals(type)) {
			vehicleType = "外籍汽车";
		}
		// 两轮三轮摩托车
		if ("07".equals(type)) {
			vehicleType = "两、三轮摩托车";
		}
		// 境外摩托车
		if ("08".equals(type)) {
			vehicleType = "境外摩托";
		}
		// 外籍摩托车
		if ("09".equals(type)) {
			vehicleType = "外籍摩托车";
		}
		// 挂车
		if ("15".equals(type)) {
			vehicleType = "挂车";
		}
		// 香港入出境车
		if ("16".equals(type)) {
			vehicleType = "香港入出境车";
		}
		// 澳门入出境车
		if ("17".equals(type)) {
			vehicleType = "澳门入出境车";
		}
		
		return vehicleType;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lnlyBack:
			finish();
			break;
		case R.id.lnlyAdd:
			//清楚缓存数据
			CommonData.putString("IsCheckAnnualAuditRemind", "");
			CommonData.putString("IsCheckBreakRulesRemind", "");
			CommonData.putString("BusinessType", "");
			CommonData.putString("LicensePlateNo", "");
			CommonData.putString("CarVehicleType", "");
			CommonData.putString("CarFrameNo", "");
			CommonData.putString("CarEngineNo", "");
			CommonData.putString("CarEmission", "");
			CommonData.putString("CarPurposeShow", "");
			CommonData.putString("CarBuyDate", "");
			CommonData.putString("OpCarAdd", "");
			CommonData.putString("CarTunnage", "");
			CommonData.putString("CarPurpose", "");
			CommonData.putString("VehicleInfoId", "");
			
			
			startActivity(new Intent(mContext, CarManagerAddActivity.class));
			break;
		case R.id.layoutOwnerPay:
			//车主缴费
			CommonData.putString("StartActivity", "OwnerPay");
			// StartActivity names the tab for MainActivity. CLEAR_TOP clears activities above an
			// existing MainActivity in the task, and finish removes this screen as well.
			startActivity(new Intent(mContext,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.layoutDetection:
			//车辆检测
			CommonData.putString("StartActivity", "Detection");
			startActivity(new Intent(mContext,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.layoutServices:
			//服务中心
			CommonData.putString("StartActivity", "Services");
			startActivity(new Intent(mContext,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.layoutAbout:
			// layoutAbout also routes to MainActivity, using the TrafficTools value.
			CommonData.putString("StartActivity", "TrafficTools");
			startActivity(new Intent(mContext,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;

		}
	}
}
