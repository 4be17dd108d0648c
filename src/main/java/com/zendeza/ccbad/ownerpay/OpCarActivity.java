/*
 * Shows the cars stored for the user id held in CommonData as cards, and runs a traffic-penalty,
 * annual-ticket or vehicle-tax query for the tapped car, depending on the business type in the
 * starting intent. Startup requests the car list over SocketUtil. Each request posts its progress
 * to its own Handler, whose what codes drive a shared waiting dialog and pass the JSON reply to a
 * matching processResp method. Those processors find the tapped car through currentVehicleInfoId
 * in vehiclesColl. On state 0000 they open a result activity; on some other states they offer a
 * dialog leading to LoveCarDetaliActivity to complete the car. Edited cars return through
 * onActivityResult, are merged into vehiclesColl and redrawn, and may trigger the query again.
 */
package com.zendeza.ccbad.ownerpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout.OnSildingFinishListener;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.MyCarDialog;
import com.zendeza.ccbad.ownerpay.at.OpAtResultActivity;
import com.zendeza.ccbad.ownerpay.tp.OpTpResultActivity;
import com.zendeza.ccbad.ownerpay.vt.OpVtResultActivity;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleMainType;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleSubType;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the four response Handlers below are created as fields of this
 * activity; onDestroy passes each of them to HandlerUtil.remove.
 */
@SuppressLint("HandlerLeak")
public class OpCarActivity extends BaseGenActivity {

	private final Context mContext = this;
	/**
	 * Shared by all four handlers: each what=0 message replaces it with a new dialog, and what=1
	 * or 2 closes whichever dialog it holds at that moment.
	 */
	private SocketWaitingDlg waitDlg = null;
	/**
	 * Replaced by a new SocketUtil on every request, so onDestroy and the waiting dialogs only see
	 * the most recent one.
	 */
	private SocketUtil socketUtil = null;
	private TextView tvAdd;
	private ScrollView svShowCar;
	private LinearLayout lnlyAddCar, lnlyCarList;
	private Button btnAddCar;

	/**
	 * Chosen once in initData; decides the card layout, which query a card tap runs, and which
	 * editor mode the add button opens.
	 */
	private BusinessType businessType;
	/**
	 * Id of the car being queried; set on card tap and in onActivityResult, then used by the
	 * response processors to look the car up in vehiclesColl.
	 */
	private String currentVehicleInfoId;

	/**
	 * Snapshot of the vehiclesColl entries, rebuilt on each redraw so cards can be laid out by
	 * index.
	 */
	private List<Entry<String, VehiclesInfos>> infoList;
	/**
	 * Keyed by VehicleInfoId and kept in the order the server listed the cars; putting an id that
	 * is already present keeps its position.
	 */
	private final LinkedHashMap<String, VehiclesInfos> vehiclesColl = new LinkedHashMap<String, VehiclesInfos>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView. The layout is set before
		// super.onCreate, and initView and initData run after it because they use inherited views
		// such as layoutOwnerPay, tvTitle and slidingFinishLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.op_tp_car_activity);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each stored car is closed before the map is emptied.
		if (vehiclesColl != null) {
			for (String key : vehiclesColl.keySet()) {
				if (vehiclesColl.get(key) != null)
					vehiclesColl.get(key).close();
			}
			vehiclesColl.clear();
		}

		// Only the SocketUtil from the latest request is held, so only that one's thread is
		// stopped here.
		if (socketUtil != null) {
			socketUtil.stopSocketThread();
		}
		HandlerUtil.remove(queryAnnualTicketHandler);
		HandlerUtil.remove(queryCarInfosHandler);
		HandlerUtil.remove(queryVehicleTaxHandler);
		HandlerUtil.remove(tpSearchHandler);
	}

	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		svShowCar = (ScrollView) findViewById(R.id.svShowCar);
		lnlyAddCar = (LinearLayout) findViewById(R.id.lnlyAddCar);
		lnlyCarList = (LinearLayout) findViewById(R.id.lnlyCarList);
		btnAddCar = (Button) findViewById(R.id.btnAddCar);
		btnAddCar.setOnClickListener(this);

		// Marks the owner-pay tab as current and shows the card list first;
		// processRespQueryCarInfos and initCarListView switch to the add panel when there are no
		// cars.
		this.layoutOwnerPay.setSelected(true);
		svShowCar.setVisibility(View.VISIBLE);
		lnlyAddCar.setVisibility(View.GONE);
		tvAdd.setText("添加");

		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		// Sliding the layout away closes the activity.
		slidingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
	}

	private void initData() {
		// Stays Unknown when the extra is missing or matches none of the three names. Unknown
		// cards show only the plate, and tapping one runs no query.
		this.businessType = BusinessType.Unknown;

		if (this.getIntent().getExtras() != null) {
			// The business type arrives as an enum constant name, stored under BusinessType's
			// class name as the key.
			String bType = this.getIntent().getExtras().getString(BusinessType.class.getName());
			if (bType != null) {
				if (bType.equals(BusinessType.BuyAT.name())) {
					this.businessType = BusinessType.BuyAT;
				} else if (bType.equals(BusinessType.BuyVT.name())) {
					this.businessType = BusinessType.BuyVT;
				} else if (bType.equals(BusinessType.QueryTp.name())) {
					this.businessType = BusinessType.QueryTp;
				}
			}
			// The car list is requested whenever the intent has extras, even when no business type
			// matched. With no extras at all, nothing is requested and the list stays as initView
			// left it.
			queryCarInfos(bType);
			// Title and analytics event are set only for the three known types.
			switch (businessType) {
			case BuyAT:
				this.tvTitle.setText("购买年票");
				EventProducer.getInstance().produceEvent("agency_intoyear");
				break;
			case QueryTp:
				this.tvTitle.setText("违章查询");
				EventProducer.getInstance().produceEvent("agency_intobreak");
				break;
			case BuyVT:
				this.tvTitle.setText("车船税代办");
				EventProducer.getInstance().produceEvent("agency_intocarboat");
				break;
			default:
				break;
			}

		}

	}

	/**
	 * A null array leaves the current cars untouched. Otherwise the map is rebuilt from scratch
	 * and redrawn. When an id appears twice, only its first entry is kept: for example, ids A, B,
	 * A give two cards, A then B.
	 */
	private void parseCarListData(JSONArray vehiclesInfos) {
		if (vehiclesInfos != null) {
			vehiclesColl.clear();
			int vehiclesCount = vehiclesInfos.length();
			for (int i = 0; i < vehiclesCount; i++) {
				VehiclesInfos vInfos = new VehiclesInfos();
				vInfos.serialize(vehiclesInfos.optJSONObject(i));
				if (!vehiclesColl.containsKey(vInfos.VehicleInfoId)) {
					vehiclesColl.put(vInfos.VehicleInfoId, vInfos);
				}
			}
			initCarListView();
		}
	}

	private void initCarListView() {
		// All cards are rebuilt on each call, so this can be rerun after any change to
		// vehiclesColl.
		infoList = new ArrayList<Entry<String, VehiclesInfos>>(vehiclesColl.entrySet());
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 先清除原有view
		lnlyCarList.removeAllViews();
		// 清空后,判断数据为空时显示布局
		if (vehiclesColl.size() > 0) {
			svShowCar.setVisibility(View.VISIBLE);
			lnlyAddCar.setVisibility(View.GONE);
		} else {
			svShowCar.setVisibility(View.GONE);
			lnlyAddCar.setVisibility(View.VISIBLE);
		}
		// 每个view
		int index = 0;
		// index always equals i here; it picks the header colour and decides which card gets the
		// bottom margin.
		for (int i = 0; i < infoList.size(); i++) {
			LinearLayout carLayout = (LinearLayout) inflater.inflate(R.layout.op_tp_car_item, null);
			ImageView ivCar = (ImageView) carLayout.findViewById(R.id.ivCar);
			TextView tvCar = (TextView) carLayout.findViewById(R.id.tvCar);
			LinearLayout lnlyContentTop = (LinearLayout) carLayout.findViewById(R.id.lnlyContentTop);
			LinearLayout lnlyCar = (LinearLayout) carLayout.findViewById(R.id.lnlyCar);
			TextView tvLpno = (TextView) carLayout.findViewById(R.id.tvLicensePlateNo);
			TextView tvFrameNo = (TextView) carLayout.findViewById(R.id.tvFrameNo);
			TextView tvEngineNo = (TextView) carLayout.findViewById(R.id.tvEngineNo);
			TextView tvCarItemUpT = (TextView) carLayout.findViewById(R.id.tvCarItemUpT);
			TextView tvCarItemDownT = (TextView) carLayout.findViewById(R.id.tvCarItemDownT);
			LinearLayout lnlyCarItemDown = (LinearLayout) carLayout.findViewById(R.id.lnlyCarItemDown);
			LinearLayout lnlyCarItemUp = (LinearLayout) carLayout.findViewById(R.id.lnlyCarItemUp);
			final Map.Entry<String, VehiclesInfos> entry = infoList.get(i);

			// Captured by the click listener below, so each card queries its own car.
			final VehiclesInfos vInfos = (VehiclesInfos) entry.getValue();
			final String vehicleId = vInfos.VehicleInfoId;
			carLayout.setTag(vehicleId);
			tvLpno.setText(vInfos.LicensePlateNo);
			// BuyAT cards show the annual-ticket type and its detail, and hide the frame number,
			// engine number and the lower label.
			if (businessType == BusinessType.BuyAT) {
				tvCar.setText(vInfos.getAtVehicleTypeDesc());
				tvCarItemUpT.setText(vInfos.getAtVehicleTypeDescDetail());
				ivCar.setBackgroundDrawable(null);
				ivCar.setImageResource(R.drawable.icon_cart_type);
				tvFrameNo.setVisibility(View.GONE);
				tvCarItemDownT.setVisibility(View.GONE);
				tvEngineNo.setVisibility(View.GONE);
			} else if (businessType == BusinessType.BuyVT) {
				// BuyVT cards always hide the second row. The first row stays visible only for a
				// CYC car, which shows its emission, or an SYC HCAR car, which shows its tonnage.
				ivCar.setBackgroundDrawable(null);
				ivCar.setImageResource(R.drawable.icon_cart_type);
				tvCar.setText(vInfos.getVtVehicleMainTypeDesc());
				// 第二个布局隐藏
				lnlyCarItemDown.setVisibility(View.GONE);

				// With neither vehicle type nor sub-type set, both rows are hidden. A type other
				// than CYC or SYC leaves the first row as inflated.
				if (vInfos.VtVehicleType.equals("") && vInfos.VtSubVehicleType.equals("")) {
					// 第一个布局也隐藏
					lnlyCarItemUp.setVisibility(View.GONE);
				} else {
					if (vInfos.VtVehicleType.equals(VtVehicleMainType.CYC.name())) {
						// CYC
						tvCarItemUpT.setText("汽车排量：");
						tvFrameNo.setText(vInfos.getEmissionDesc());
					} else if (vInfos.VtVehicleType.equals(VtVehicleMainType.SYC.name())) {
						// SYC
						tvCar.setText(vInfos.getVtVehicleSubTypeDesc());

						// For SYC cars, the title is replaced by the sub-type description, and
						// only HCAR fills the row: for example, Tonnage 1.5 shows as "1.5吨".
						if (vInfos.VtSubVehicleType.equals(VtVehicleSubType.HCAR.name())) {
							tvCarItemUpT.setText("整备质量：");
							tvFrameNo.setText(vInfos.Tonnage + "吨");
						} else if (vInfos.VtSubVehicleType.equals(VtVehicleSubType.MCAR.name())) {
							lnlyCarItemUp.setVisibility(View.GONE);
						} else if (vInfos.VtSubVehicleType.equals(VtVehicleSubType.LCAR.name())) {
							lnlyCarItemUp.setVisibility(View.GONE);
						} else {
							// 未知
							lnlyCarItemUp.setVisibility(View.GONE);
						}
					}
				}

			} else if (businessType == BusinessType.QueryTp) {
				// QueryTp cards pick an icon from the vehicle type code and show the engine and
				// frame numbers.
				setCarImage(ivCar, vInfos.VehicleType);
				tvEngineNo.setText(vInfos.EngineNo);
				tvFrameNo.setText(vInfos.FrameNo);
			}
			// Header colour cycles blue, green, orange by position: for example, the fifth card
			// (index 4) gets 4 % 3 = 1, which is green.
			if (index % 3 == 0) {
				lnlyContentTop.setBackgroundResource(R.drawable.bg_op_query_top_blue);
			} else if (index % 3 == 1) {
				lnlyContentTop.setBackgroundResource(R.drawable.bg_op_query_top_green);
			} else if (index % 3 == 2) {
				lnlyContentTop.setBackgroundResource(R.drawable.bg_op_query_top_orange);
			}
			lnlyCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// detailArray in CommonData is reset to an empty array before every query.
					JSONArray detailsArrayNull = new JSONArray();
					CommonData.putJSONArray("detailArray", detailsArrayNull);
					currentVehicleInfoId = vInfos.VehicleInfoId;
					if (businessType == BusinessType.QueryTp) {
						queryTrafficPenalty(vInfos);
					} else if (businessType == BusinessType.BuyAT) {
						queryAnnualTicket(vInfos);
					} else if (businessType == BusinessType.BuyVT) {
						queryVehicleTax(vInfos);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			// Margins are in pixels. Every card gets 18 on the top and sides, and only the last
			// card also gets 18 at the bottom, so adjacent cards are separated by a single gap.
			if (index == vehiclesColl.size() - 1) {
				params.setMargins(18, 18, 18, 18);
			} else {
				params.setMargins(18, 18, 18, 0);
			}
			lnlyCarList.setGravity(Gravity.CENTER_HORIZONTAL);
			lnlyCarList.addView(carLayout, params);
			++index;
		}
	}

	// 根据数据判断车辆类型设置图标
	private void setCarImage(ImageView ivCar, String vehicleType) {
		// Codes not listed here keep whatever image the inflated layout had; codes 02, 05 and 07
		// share one icon.
		if ("01".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_big_vehicle);
		} else if ("02".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_small_vehicle);
		} else if ("05".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_small_vehicle);
		} else if ("06".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_foreign_vehicle);
		} else if ("07".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_small_vehicle);
		} else if ("08".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_outer_auto);
		} else if ("09".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_foreign_auto);
		} else if ("15".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_trailer_vehicle);
		} else if ("16".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_hongkong_vehicle);
		} else if ("17".equals(vehicleType)) {
			ivCar.setImageResource(R.drawable.icon_macao_vehicle);
		}
	}

	private void queryTrafficPenalty(VehiclesInfos vInfos) {
		// The analytics event fires before validation, so it counts taps even when no request is
		// sent.
		EventProducer.getInstance().produceEvent("agency_break_inquirynumber");
		try {
			String userId = CommonData.getString("UserId");
			// A missing engine or frame number opens the completion dialog in mode 0, and this
			// check comes before the login check.
			if ("".equals(vInfos.EngineNo) || "".equals(vInfos.FrameNo)) {
				showUpdateDialog("车辆识别代号或发动机号为空", 0, vInfos);
				return;
			}
			if ("".equals(userId)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
				GeneralUtil.startMainActivity(mContext);
			} else {
				// Service 1017 uses the longer sendAndBack overload with three extra arguments,
				// unlike the other requests here; its replies arrive at tpSearchHandler.
				String reqSerCode = "1017";
				JSONObject jsParams = new JSONObject();
				jsParams.put("VehicleInfoId", vInfos.VehicleInfoId);
				jsParams.put("LicensePlateNo", vInfos.LicensePlateNo);
				jsParams.put("VehicleType", vInfos.VehicleType);
				jsParams.put("EngineNo", vInfos.EngineNo);
				jsParams.put("FrameNo", vInfos.FrameNo);
				jsParams.put("UserId", userId);
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, tpSearchHandler, "tp.query.example", 80, 60000);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null response is ignored. State 0000 opens OpTpResultActivity only when CitysTpsInfos is
	 * non-empty. Otherwise, and also for state 1001, the user sees the fixed no-record message.
	 */
	private void processRespTPSearch(JSONObject jsResp) {
		if (jsResp != null) {
			String stateCode = jsResp.optString("StateCode");
			String msg = "未查到您车辆的违章记录！";
			if (stateCode.equalsIgnoreCase("0000")) {
				// 启动违章结果页面
				Intent intent = new Intent(mContext, OpTpResultActivity.class);
				JSONArray cityTps = jsResp.optJSONArray("CitysTpsInfos");
				if (cityTps != null && cityTps.length() > 0) {
					intent.putExtra("CitysTpsInfos", cityTps.toString());
					VehiclesInfos vInfos = vehiclesColl.get(currentVehicleInfoId);
					// The car is attached only if it is still in vehiclesColl; the result activity
					// opens either way.
					if (vInfos != null)
						intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
					startActivity(intent);
				} else {
					GeneralUtil.showMyAlert(mContext, "提示", msg);
				}
			} else {
				// 3016 offers the completion dialog in penalty mode; any other state shows its
				// StateCode text.
				if (stateCode.equals("3016")) {
					VehiclesInfos vInfos = vehiclesColl.get(currentVehicleInfoId);
					showUpdateDialog(StateCode.getState(stateCode), 0, vInfos);
				} else {
					if (!stateCode.equals("1001"))
						msg = StateCode.getState(stateCode);
					GeneralUtil.showMyAlert(mContext, "提示", msg);
				}
			}
		}
	}

	/**
	 * type selects the editor mode: 0 for penalty, 1 for annual ticket, 2 for vehicle tax. The
	 * request code is the matching BusinessType ordinal, which onActivityResult compares to decide
	 * which query to repeat.
	 */
	private void showUpdateDialog(String strState, final int type, final VehiclesInfos vInfos) {
		final MyCarDialog myCarDialog = new MyCarDialog(mContext);
		myCarDialog.setTitle("温馨提示");
		Log.e("", "type:" + type);
		// The negative button opens the car editor; the positive button only closes the dialog.
		myCarDialog.setNegativeButton("完善资料", new OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray detailsArrayNull = new JSONArray();
				CommonData.putJSONArray("detailArray", detailsArrayNull);
				Intent intent = null;
				BusinessType requestCode = BusinessType.Unknown;

				switch (type) {
				case 0:
					// 违章查询
					intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
					intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.TP);
					requestCode = BusinessType.QueryTp;
					break;
				case 1:
					// 年票
					intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
					intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.AT);
					requestCode = BusinessType.BuyAT;
					break;
				case 2:
					// 车船税
					intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
					intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.VT);
					requestCode = BusinessType.BuyVT;
					break;
				default:
					break;
				}
				// The car is serialized into the intent under VehiclesInfos' class name, the same
				// key onActivityResult reads back.
				if (vInfos != null)
					intent.putExtra(VehiclesInfos.class.getName(), vInfos.deSerialize());
				if (intent != null) {
					startActivityForResult(intent, requestCode.ordinal());
				}
			}
		});
		myCarDialog.setMessage(strState);
		myCarDialog.setPositiveButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				myCarDialog.close();
			}
		});
		myCarDialog.show();
	}

	// 查询年票信息
	private void queryAnnualTicket(VehiclesInfos vInfos) {
		EventProducer.getInstance().produceEvent("agency_year_inquirynumber");
		try {
			String LicensePlateNoFirst = "";
			// An empty plate stops here. A one-character plate leaves LicensePlateNoFirst empty,
			// so it fails the prefix check. Longer plates compare their first two characters: for
			// example, "粤A12345" gives "粤A" and passes.
			if (vInfos.LicensePlateNo.length() < 1) {
				GeneralUtil.showMyAlert(mContext, "", "车牌号为空");
				return;
			} else {
				if (vInfos.LicensePlateNo.length() > 1) {
					LicensePlateNoFirst = vInfos.LicensePlateNo.substring(0, 2);
				}
				Log.e("", "LicensePlateNoFirst:" + LicensePlateNoFirst);
				if (!LicensePlateNoFirst.equals("粤A")) {
					GeneralUtil.showMyAlert(mContext, "提示", "年票现仅支持粤A车牌");
					return;
				}
				// A missing annual-ticket vehicle type opens the completion dialog in mode 1; the
				// login check comes only after these car checks.
				if ("".equals(vInfos.AtVehicleType)) {
					showUpdateDialog("年票车辆类型不完整", 1, vInfos);
					return;
				}
				// Service 1019 is sent with FirstBuy "0" and empty registration and start fields.
				String reqSerCode = "1019";
				String userId = CommonData.getString("UserId");
				if ("".equals(userId)) {
					GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
					GeneralUtil.startMainActivity(mContext);
				} else {
					JSONObject jsParams = new JSONObject();
					jsParams.put("UserId", userId);
					jsParams.put("VehicleInfoId", vInfos.VehicleInfoId);
					jsParams.put("FirstBuy", "0");
					jsParams.put("RegistYear", "");
					jsParams.put("RegistMonth", "");
					jsParams.put("BeginYear", "");
					jsParams.put("LicensePlateNo", vInfos.LicensePlateNo);
					jsParams.put("AtVehicleType", vInfos.AtVehicleType);
					socketUtil = new SocketUtil();
					socketUtil.sendAndBack(reqSerCode, jsParams, queryAnnualTicketHandler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processRespQueryAnnualTicket(JSONObject jsResp) {
		// Null or empty responses are ignored. On 0000, the whole response is stored in CommonData
		// under AnnualTicketInfo rather than passed in the intent.
		if (jsResp != null && jsResp.length() != 0) {
			String stateCode = jsResp.optString("StateCode");
			Log.e("", "stateCode:" + stateCode);
			if (stateCode.equalsIgnoreCase("0000")) {
				CommonData.putJSONObject("AnnualTicketInfo", jsResp);
				startActivity(new Intent(mContext, OpAtResultActivity.class));
			} else {

				// Only 3024 offers the completion dialog; any other state shows its StateCode
				// text.
				if (stateCode.equals("3024")) {
					VehiclesInfos vInfos = vehiclesColl.get(currentVehicleInfoId);
					showUpdateDialog(StateCode.getState(stateCode), 1, vInfos);
				} else {
					GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
				}
			}
		}
	}

	// 车船税请求
	private void queryVehicleTax(VehiclesInfos vInfos) {
		EventProducer.getInstance().produceEvent("agency_carboat_inquirynumber");
		try {
			// Unlike the annual-ticket path, login is checked here before any car data.
			String userId = CommonData.getString("UserId");

			if ("".equals(userId)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
				GeneralUtil.startMainActivity(mContext);
				return;
			}
			if (!"粤A".equals(vInfos.LicensePlateNo.substring(0, 2))) {
				GeneralUtil.showMyAlert(mContext, "提示", "车船税现仅支持粤A车牌！");
				return;
			}
			// The car counts as incomplete when it has no tax vehicle type, a frame or engine
			// number shorter than 6 characters, or SYC type with no sub-type. For example, a
			// 5-character frame number opens the mode 2 dialog.
			if (vInfos == null
					|| "".equals(vInfos.VtVehicleType)
					|| vInfos.FrameNo.length() < 6
					|| vInfos.EngineNo.length() < 6
					|| ("SYC".equals(vInfos.VtVehicleType) && vInfos.VtSubVehicleType
							.equals(""))) {
				showUpdateDialog("车船税车辆类型不完整", 2, vInfos);
				return;
			}
			String reqSerCode = "1021";

			// The request body starts from the car's own serialized JSON, then adds the user and
			// pricing fields for service 1021.
			JSONObject jsParams = new JSONObject(vInfos.deSerialize());
			jsParams.put("UserId", userId);
			jsParams.put("BeginYear", "");
			jsParams.put("BeginMonth", "00");
			jsParams.put("PriceSource", "1");
			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, queryVehicleTaxHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processRespQueryVehicleTax(JSONObject jsResp) {
		if (jsResp != null && jsResp.length() != 0) {
			String stateCode = jsResp.optString("StateCode");
			// On 0000, the raw response, the current car and FromVt=true go to OpVtResultActivity;
			// states 3021, 3022 and 3023 instead offer the completion dialog.
			if (stateCode.equalsIgnoreCase("0000")) {
				Intent intent = new Intent(mContext, OpVtResultActivity.class);
				intent.putExtra("VehicleTaxInfo", jsResp.toString());
				intent.putExtra(VehiclesInfos.class.getName(), vehiclesColl.get(currentVehicleInfoId).deSerialize());
				intent.putExtra("FromVt", true);
				startActivity(intent);
			} else {
				if (stateCode.equals("3021") || stateCode.equals("3022") || stateCode.equals("3023")) {
					VehiclesInfos vInfos = vehiclesColl.get(currentVehicleInfoId);
					showUpdateDialog(StateCode.getState(stateCode), 2, vInfos);
				} else {
					GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
				}
			}
		}
	}

	/**
	 * Any returned car is stored, whatever the request code. A known id replaces its entry in
	 * place; a new id is appended and becomes the last card. resultCode 0 is
	 * Activity.RESULT_CANCELED, and only that code reruns the query matching requestCode: for
	 * example, BuyVT.ordinal() calls queryVehicleTax.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null) {
			String info = data.getExtras().getString(VehiclesInfos.class.getName());
			if (info != null) {
				VehiclesInfos vInfos = new VehiclesInfos();
				vInfos.serialize(info);

				vehiclesColl.put(vInfos.VehicleInfoId, vInfos);
				currentVehicleInfoId = vInfos.VehicleInfoId;
				initCarListView();
				if (resultCode == 0) {
					if (requestCode == BusinessType.BuyVT.ordinal()) {
						queryVehicleTax(vInfos);
					} else if (requestCode == BusinessType.BuyAT.ordinal()) {
						// 年票
						queryAnnualTicket(vInfos);
					} else if (requestCode == BusinessType.QueryTp.ordinal()) {
						// 违章查询
						queryTrafficPenalty(vInfos);
					}
				}
			}
		}
	}

	/**
	 * Requests the whole car list with service 1012 and an empty VehicleInfoId; the reply goes to
	 * queryCarInfosHandler.
	 */
	private void queryCarInfos(String type) {

		String userId = CommonData.getString("UserId");
		if ("".equals(userId)) {
			GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
			GeneralUtil.startMainActivity(mContext);
		} else {
			try {
				String reqSerCode = "1012";
				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);
				jsParams.put("VehicleInfoId", "");
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, queryCarInfosHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Visibility is decided here from the raw array, and again by initCarListView from the map. A
	 * null array or a non-0000 state shows the add panel but keeps any cars already in
	 * vehiclesColl.
	 */
	private void processRespQueryCarInfos(JSONObject jsResp) {
		if (jsResp != null) {
			String stateCode = jsResp.optString("StateCode");
			Log.i("", "StateCode: " + stateCode);
			if (stateCode.equalsIgnoreCase("0000")) {
				JSONArray vehiclesInfos = jsResp.optJSONArray("VehiclesInfos");
				// 判断数据
				if (vehiclesInfos == null || vehiclesInfos.length() == 0) {
					svShowCar.setVisibility(View.GONE);
					lnlyAddCar.setVisibility(View.VISIBLE);
				} else {
					svShowCar.setVisibility(View.VISIBLE);
					lnlyAddCar.setVisibility(View.GONE);
				}
				if (vehiclesInfos != null) {
					parseCarListData(vehiclesInfos);
				}
			} else {
				svShowCar.setVisibility(View.GONE);
				lnlyAddCar.setVisibility(View.VISIBLE);
			}
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// lnlyAdd and btnAddCar both open the car editor in the current business mode. Unknown
		// falls back to penalty mode, and only penalty mode logs agency_break_add. The tab ids
		// return to MainActivity on the named tab.
		Intent intent;
		switch (v.getId()) {
		case R.id.lnlyBack:
			GeneralUtil.startMainActivity(mContext);
			break;
		case R.id.lnlyAdd:
		case R.id.btnAddCar:
			intent = null;
			BusinessType requestCode = BusinessType.Unknown;
			switch (businessType) {
			case BuyAT:
				intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
				intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.AT);
				requestCode = BusinessType.BuyAT;
				break;
			case BuyVT:
				intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
				intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.VT);
				requestCode = BusinessType.BuyVT;
				break;
			case QueryTp:
				intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
				intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.TP);
				requestCode = BusinessType.QueryTp;
				break;
			case Unknown:
				intent = new Intent(OpCarActivity.this, LoveCarDetaliActivity.class);
				intent.putExtra("FromOpCarActiviy", LoveCarDetaliActivity.TP);
				requestCode = BusinessType.QueryTp;
				break;
			}
			if (intent != null) {
				startActivityForResult(intent, requestCode.ordinal());
				if (requestCode == BusinessType.QueryTp) {
					EventProducer.getInstance().produceEvent("agency_break_add");
				}
			}
			break;
		// Tapping the current tab only keeps it selected.
		case R.id.layoutOwnerPay:
			layoutOwnerPay.setSelected(true);
			break;
		case R.id.layoutDetection:
			GeneralUtil.startMainActivityFromTab(mContext, "Detection");
			break;
		case R.id.layoutServices:
			GeneralUtil.startMainActivityFromTab(mContext, "Services");
			break;
		case R.id.layoutAbout:
			GeneralUtil.startMainActivityFromTab(mContext, "TrafficTools");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first; then MainActivity is started with
		// FLAG_ACTIVITY_CLEAR_TOP through the animated helper.
		super.onBackPressed();
		GeneralUtil.startActivityWithAnimOut(mContext, new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Each handler reads what 0 as the start of a request, showing a waiting dialog tied to
	 * socketUtil; 1 as a reply with the JSONObject in obj; and 2 as a failure. Returning false
	 * lets Handler.handleMessage run as well, which does nothing by default.
	 */
	private final Handler tpSearchHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Exceptions thrown while handling a message, including from the response processor,
			// are logged rather than propagated.
			try {
				switch (msg.what) {
				case 0:
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "开始查询...", socketUtil);

					break;
				case 1:
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespTPSearch(jsResp);

					break;
				case 2:
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "查询失败，请检查网络。");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("error", "查询违章回调处理出错", e);
			}
			return false;
		}
	});

	/**
	 * Same message protocol as tpSearchHandler, ending in processRespQueryAnnualTicket.
	 */
	private final Handler queryAnnualTicketHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "开始查询年票信息...", socketUtil);
					break;
				case 1:
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespQueryAnnualTicket(jsResp);
					break;
				case 2:
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "查询失败，请检查网络。");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("error", "查询年票回调处理出错", e);
			}

			return false;
		}
	});
	/**
	 * Same message protocol, ending in processRespQueryVehicleTax.
	 */
	private final Handler queryVehicleTaxHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "开始查询车船税信息...", socketUtil);
					break;
				case 1:
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespQueryVehicleTax(jsResp);
					break;
				case 2:
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "查询失败，请检查网络");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("error", "查询车船税回调处理出错", e);
			}
			return false;
		}
	});
	/**
	 * Same message protocol but with no try block. On failure it checks waitDlg for null before
	 * closing it, and picks its message by network availability.
	 */
	private final Handler queryCarInfosHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在查询车辆列表...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespQueryCarInfos(jsResp);
				break;
			case 2:
				if (waitDlg != null) {
					waitDlg.closeWaitDialog();
				}
				if (GeneralUtil.isNetworkAvailable()) {
					GeneralUtil.showMyAlert(mContext, "提示", "查询车辆出错");
				} else {
					GeneralUtil.showMyAlert(mContext, "提示", "网络异常,请保持网络畅通！");
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

}
