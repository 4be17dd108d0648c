/*
 * Shows the result of a vehicle tax query, lets the user pick which tax years to pay, and hands
 * the chosen years on to OpVtPayActivity. onCreate reads the query response from the intent
 * extras. parseCarListData turns it into OpVtItemData rows, and makeVtResultView inflates one row
 * per year. refreshViews recomputes the total and shows or hides the bottom submit popup. A
 * first-buy option opens a year/month picker and sends a new query over SocketUtil; a successful
 * reply is parsed again in "new" mode, and clearing the option re-parses the original response.
 * vtPayList holds the items that gotoVtPay submits, and it can differ from the displayed rows.
 */
package com.zendeza.ccbad.ownerpay.vt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.datepick.SoftInfoDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SharedPreferencesUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen has two modes. In the original mode the user picks a run of years ending at the last
 * one. In the new mode, used after a first-buy query, every year is checked and rows cannot be
 * clicked.
 */
public class OpVtResultActivity extends BaseGenActivity {

	private final Context mContext = this;

	/** 车船税信息数组 */
	public static final String VEHICLE_TAX_INFO_KEY = "VehicleTaxInfo";

	private LinearLayout lylnMialNoOrder,// 邮寄不受理信息（空）
			lnlyAtList;// 数据显示区

	private TextView tvNoOrder,// 邮寄不受理信息（有）
			tvCarNo,// 车牌号
			tvEmission;// 车辆类型（载重、排气量等）

	private LinearLayout lnlyChooseFirst,// 首次购买车船税选项OnClickListener
			lnlyBottom,// pop弹出（隐藏）
			lnlySubmit;// 提交按钮

	private TextView tvFirstBuy,// 首次购买车船税
			tvFirstYear,// 首次购买选项文案年月
			tvTotal,// 合计金额
			tvSubmit;// "提交"按钮

	private CheckBox cbChooseFirst;// 首次选项CheckBox

	/**
	 * Bottom popup holding the total and the submit button; mHandler shows it, and refreshViews or
	 * onDestroy dismisses it.
	 */
	private View menuView = null;

	private PopupWindow menuPop = null;

	/**
	 * Created lazily when the first "start" message reaches queryVehicleTaxHandler.
	 */
	private SocketWaitingDlg waitDlg = null;
	private SocketUtil socketUtil = null;

	private JSONObject vehicleInfoJsonObject;// 车船税json
	/**
	 * Starts as the same object as vehicleInfoJsonObject and is replaced by a successful first-buy
	 * query response.
	 */
	private JSONObject vehicleInfoJsonObjectNew;// 车船税数据

	private ArrayList<OpVtItemData> vtResultListOld = null;// 旧数据
	private ArrayList<OpVtItemData> vtResultListNew = null;// 新数据
	/**
	 * Whichever list was last passed to makeVtResultView or refreshViews.
	 */
	private ArrayList<OpVtItemData> vtResultList = null;// 列表数据数组

	/**
	 * Items sent by gotoVtPay; rebuilt on each parse, trimmed by detailArray and replaced on row
	 * clicks.
	 */
	private final ArrayList<OpVtItemData> vtPayList = new ArrayList<OpVtItemData>();// 缴费数据数组

	/**
	 * Recomputed by refreshViews from the checked rows; because it is an int, the long price is
	 * narrowed by the compound +=.
	 */
	private int totalAmout = 0;// 所有缴费金额总和

	/**
	 * Becomes true only after a first-buy query returns StateCode "0000".
	 */
	private boolean isSelectFirst = false;// 首次购买车船税是否已经点选

	private String licensePlateNo = "";// 车牌号

	private String commission;// 委托费
	private String tonnage;// 载重量
	private String vehicleOwnName;// 车主姓名

	private int selectCount = 0;// 符合条件的数量

	private String emission = "";// 排气
	private String mailsFee;// 邮寄费
	private String vtSubVehicleType;// 车辆细类（S52客车、H14货车）
	private String vtVehicleType;// 车辆大类（CAR汽车、CYC摩托车）
	private String strVehicleInfoId;
	/**
	 * Set when ResultType is "1" and never reset here; it makes every original-mode row checked
	 * and unclickable.
	 */
	private boolean isMailOrder = false;
	private String beginMonth;
	/**
	 * Taken from the response, then overwritten by queryVehicleTax and, for the year, by row
	 * clicks, before gotoVtPay sends it on.
	 */
	private String beginYear;
	private VehiclesInfos vInfos;

	private View tapView;// 首次购买车船税与查询结果之间的虚线

    /**
     * Overwritten with NextTaxYear on every parse; showVtPayTaxes only sets the notice when
     * DateUtil.parseDate accepts it.
     */
    private String strNextYear = "2016";

    private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				// Message 99 is posted with a delay from refreshViews, so the popup is shown after
				// onCreate returns; showAtLocation needs the anchor view attached to a window.
				menuPop.showAtLocation(lnlyBack, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;

			default:
				break;
			}

			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the popup window from outliving the activity.
		if (menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView runs after it; initView uses
		// inherited view fields that this class never assigns.
		setContentView(R.layout.op_at_result_activity);
		super.onCreate(savedInstanceState);

		initView();

		// Without extras, or if parsing throws, vehicleInfoJsonObject stays null and
		// parseCarListData draws nothing.
		if (getIntent() != null && getIntent().getExtras() != null) {
			try {
				vInfos = new VehiclesInfos();
				String strJsonVInfo = getIntent().getExtras().getString(
						VehiclesInfos.class.getName());

				vInfos.serialize(strJsonVInfo);

				vehicleInfoJsonObject = new JSONObject(getIntent().getExtras()
						.getString(VEHICLE_TAX_INFO_KEY));

				vehicleInfoJsonObjectNew = vehicleInfoJsonObject;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		parseCarListData(true);

		// Clearing the month makes the picker's dismiss check fail unless a new month is stored,
		// so an earlier choice is not reused.
		CommonData.putString("AtFirstMonth", "");
	}

	private void showVtPayTaxes() {
		// Fills the notice panel for an empty or failed query, formatting the next tax date into
		// the string resource.
		lylnMialNoOrder.setVisibility(View.VISIBLE);
		String text = mContext.getString(R.string.vt_pay_taxes);

		VehiclesInfos vehiclesInfos = new VehiclesInfos();
		vehiclesInfos.VtVehicleType = vtVehicleType;
		vehiclesInfos.VtSubVehicleType = vtSubVehicleType;

		if ("CYC".equals(vtVehicleType)) {
			vehiclesInfos.getVtVehicleMainTypeDesc();
		} else {
			vehiclesInfos.getVtVehicleSubTypeDesc();
		}

		vehiclesInfos.close();

		if (!TextUtils.isEmpty(strNextYear)) {
			try {
				Date date = DateUtil.parseDate(strNextYear);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				String strMonth = String.valueOf(month);
				String strDay = String.valueOf(day);

				// Pads to two digits, so month 3 becomes "03" and day 9 becomes "09".
				if (month < 10) {
					strMonth = "0" + month;
				}

				if (day < 10) {
					strDay = "0" + day;
				}

				text = String.format(text, licensePlateNo,
						"", calendar.get(Calendar.YEAR),
						calendar.get(Calendar.YEAR), strMonth, strDay);

				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// Colours characters at indices 4 through 10 of the formatted text.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5600")),
						4, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				tvNoOrder.setText(style);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void parseCarListData(boolean isOld) {
		JSONObject vehicleInfo;

		// isOld picks the original response; false picks the first-buy response.
		if (isOld) {
			vehicleInfo = vehicleInfoJsonObject;
		} else {
			vehicleInfo = vehicleInfoJsonObjectNew;
		}

		if (vehicleInfo != null) {
			String ResultType = vehicleInfo.optString("ResultType");
            strNextYear = vehicleInfo.optString("NextTaxYear");
			vtSubVehicleType = vehicleInfo.optString("VtSubVehicleType");
			beginMonth = vehicleInfo.optString("BeginMonth");
			beginYear = vehicleInfo.optString("BeginYear");
			vehicleInfo.optString("Amount");
			commission = vehicleInfo.optString("Commission");
			licensePlateNo = vehicleInfo.optString("LicensePlateNo");
			mailsFee = vehicleInfo.optString("MailsFee");
			tonnage = vehicleInfo.optString("Tonnage");
			vehicleOwnName = vehicleInfo.optString("VehicleOwnName");
			emission = vehicleInfo.optString("Emission");
			vehicleInfo.optString("Purpose");
			// 汽车："CAR"; 摩托车："CYC"
			vtVehicleType = vehicleInfo.optString("VtVehicleType");
			strVehicleInfoId = vehicleInfo.optString("VehicleInfoId");

			// ResultType "0" only shows the notice: no rows are built, and vtPayList and the lists
			// keep whatever they held before.
			if ("0".equals(ResultType)) {// 查询异常
				showVtPayTaxes();

			} else {
				// ResultType "1" hides the first-buy option, so a mail order can never switch to
				// new mode.
				if ("1".equals(ResultType)) {// 邮寄订单号（下一步就变成邮寄）
					isMailOrder = true;

					lnlyChooseFirst.setVisibility(View.GONE);
					tapView.setVisibility(View.VISIBLE);
				} else {// 查询成功
					lylnMialNoOrder.setVisibility(View.GONE);
				}

				fillCarNoAndEmissionData();

				JSONArray vtsInfos = vehicleInfo
						.optJSONArray("VtsPricesInfos");

				// “暂无欠税记录”，显示“已经缴纳车辆购置税，现交纳****年车船税”
				if (vtsInfos == null || vtsInfos.length() == 0) {
					// An absent or empty price array still shows the notice, in addition to the
					// plate and emission line.
					showVtPayTaxes();

					// A missing array becomes empty so the loop and makeVtResultView still run,
					// clearing the rows and the pay list.
					if (vtsInfos == null) {
						vtsInfos = new JSONArray();
					}
				}

				// Both lists are recreated on every parse, so a new-mode parse leaves
				// vtResultListOld empty until the original data is parsed again.
				vtResultListOld = new ArrayList<OpVtItemData>();
				vtResultListNew = new ArrayList<OpVtItemData>();

				vtPayList.clear();

				int vtCount = vtsInfos.length();

				for (int i = 0; i < vtCount; i++) {
					JSONObject oneVtInfo = vtsInfos.optJSONObject(i);

					String lateFee = oneVtInfo.optString("LateFee");
					String lateBeginDate = oneVtInfo.optString("LateBeginDate");
					String lateEndDate = oneVtInfo.optString("LateEndDate");
					String basisAmount = oneVtInfo.optString("BasisAmount");
					String surcharge = oneVtInfo.optString("Surcharge");
					String year = oneVtInfo.optString("Year");

					// Empty strings become "0" because Integer.parseInt and Long.parseLong throw
					// on "".
					if ("".equals(lateFee)) {
						lateFee = "0";
					}

					if ("".equals(basisAmount)) {
						basisAmount = "0";
					}

					if ("".equals(surcharge)) {
						surcharge = "0";
					}

					OpVtItemData itemData = new OpVtItemData();

					itemData.lateFee = Integer.parseInt(lateFee);
					itemData.year = year;
					itemData.lateBeginDate = lateBeginDate;
					itemData.lateEndDate = lateEndDate;
					itemData.price = Long.parseLong(basisAmount);
					itemData.vehicleOwnName = vehicleOwnName;
					itemData.surcharge = Integer.parseInt(surcharge);

					// Every year goes into vtPayList, including zero-amount years;
					// makeVtResultView may trim it afterwards.
					if (isOld) {
						vtResultListOld.add(itemData);
						vtPayList.add(itemData);// 零数据也要提交
					} else {
						vtResultListNew.add(itemData);
						vtPayList.add(itemData);// 零数据也要提交
					}
				}

				if (isOld) {
					makeVtResultView(vtResultListOld, false);
				} else {
					makeVtResultView(vtResultListNew, true);
				}
			}
		}
	}

	/**
	 * 填写车牌号、车辆登记、排气量
	 */
	private void fillCarNoAndEmissionData() {
		VehiclesInfos vehiclesInfos = new VehiclesInfos();

		vehiclesInfos.Emission = emission;
		vehiclesInfos.VtVehicleType = vtVehicleType;
		vehiclesInfos.VtSubVehicleType = vtSubVehicleType;

		// Motorcycles show emission; the HCAR, LCAR and MCAR subtypes show weight or seats; any
		// other subtype leaves tvEmission as it was.
		if (VtVehicleMainType.CYC.name().equals(vtVehicleType)) {// 摩托车类型
			String emissionDesc = vehiclesInfos.getEmissionDesc();

			tvEmission.setText("排量：" + emissionDesc);
		} else if (VtVehicleSubType.HCAR.name().equals(vtSubVehicleType)) {
			tvEmission.setText("整车质量：" + tonnage + "吨");
		} else if (VtVehicleSubType.LCAR.name().equals(vtSubVehicleType)) {
			tvEmission.setText("大型客车：" + "载客≥20人");
		} else if (VtVehicleSubType.MCAR.name().equals(vtSubVehicleType)) {
			tvEmission.setText("中型客车：" + "载客10~19人");
		}

		tvCarNo.setText(licensePlateNo);

		vehiclesInfos.close();
	}

	/**
	 * 年度
	 */
	private void makeVtResultView(ArrayList<OpVtItemData> mArrayList,
			boolean bIsNew) {
		// Inflates one row per item, stores each row's views in the item for refreshViews, and
		// sets the initial checked state.
		vtResultList = mArrayList;
		if (vtResultList != null) {
			final boolean isAtResultListNew = bIsNew;
			lnlyAtList.removeAllViews();

			// detailArray is read once and reset to an empty array, so its length applies only to
			// this build.
			JSONArray detailsArray = CommonData.getJSONArray("detailArray");
			JSONArray detailsArrayNull = new JSONArray();
			CommonData.putJSONArray("detailArray", detailsArrayNull);

			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < vtResultList.size(); i++) {
				LinearLayout carLayout = (LinearLayout) inflater.inflate(
						R.layout.op_at_result_item, null);

				LinearLayout lnlyChooseItem = (LinearLayout) carLayout
						.findViewById(R.id.lnlyChooseItem);

				TextView tvYear = (TextView) carLayout.findViewById(R.id.tvYear);

				TextView tvPrice = (TextView) carLayout
						.findViewById(R.id.tvPrice);

				TextView tvLateFee = (TextView) carLayout
						.findViewById(R.id.tvLateFee);

				CheckBox cbChooseYear = (CheckBox) carLayout
						.findViewById(R.id.cbChooseYear);

				OpVtItemData atItemData = vtResultList.get(i);

				atItemData.lnlyChooseAllItem = lnlyChooseItem;
				atItemData.cbChooseAllItem = cbChooseYear;

				int lateFees = atItemData.lateFee + atItemData.surcharge;

				tvYear.setText(atItemData.year);
				tvPrice.setText(GeneralUtil.cent2Yuan(atItemData.price));
				tvLateFee.setText(GeneralUtil.cent2Yuan(lateFees));

				// New mode checks every row and attaches no click listener.
				if (isAtResultListNew) {
					atItemData.isCbChecked = true;
					lnlyChooseItem
							.setBackgroundResource(R.drawable.bg_op_at_result_press);
					cbChooseYear.setChecked(true);
				} else {
					// Saves the first and last years; with a single row only Pref.DateFirstYear is
					// written, because of the else-if.
					if (i == 0) {
						SharedPreferencesUtil.putString(mContext, "PrefData",
								"Pref.DateFirstYear", atItemData.year);
					} else if (i == vtResultList.size() - 1) {
						SharedPreferencesUtil.putString(mContext, "PrefData",
								"Pref.DateEndYear", atItemData.year);
					}

					int detailLength = 0;

					if (detailsArray != null) {
						detailLength = detailsArray.length();
					}

					// The last detailLength rows start checked: with 5 rows and detailArray length
					// 2, length is 3, so rows 3 and 4 are checked. With no detailArray nothing
					// starts checked.
					int length = vtResultList.size() - detailLength;

					if (i >= length) {
						atItemData.isCbChecked = true;
					}

					else {
						atItemData.isCbChecked = false;
					}// end of if

					// Mail orders force every row checked and attach no listener.
					if (isMailOrder) {// 邮寄不能点击
						atItemData.isCbChecked = true;
					} else {
						lnlyChooseItem
								.setOnClickListener(new SelectItemListener(i));
					}
				}// end of if

				lnlyAtList.addView(carLayout);
			}// end of for

			// 只保留最后 detailsArray.length() 个缴费年度
			if (detailsArray != null && detailsArray.length() > 0
					&& vtPayList.size() > 0) {
				// Trims vtPayList to its last detailArray.length() items, in either mode: 5 items
				// with length 2 gives pos 3, so the first three are removed.
				int pos = vtPayList.size() - detailsArray.length();

				if (pos > 0) {
					int index = 0;
					for (Iterator<OpVtItemData> iter = vtPayList.iterator(); iter
							.hasNext();) {
						iter.next();
						if (index < pos) {
							iter.remove();
						}
						index++;
					}
				}
			}

			// Sets row backgrounds, the total and popup visibility from the isCbChecked values set
			// above.
			refreshViews(mArrayList);
		}
	}

	private void initView() {
		lylnMialNoOrder = (LinearLayout) findViewById(R.id.lylnMialNoOrder);
		lnlyAtList = (LinearLayout) findViewById(R.id.lnlyAtList);

		tvNoOrder = (TextView) findViewById(R.id.tvNoOrder);
		tvCarNo = (TextView) findViewById(R.id.tvCarNo);
		tvEmission = (TextView) findViewById(R.id.tvDesc);

		lnlyChooseFirst = (LinearLayout) findViewById(R.id.lnlyChooseFirst);
		tvFirstBuy = (TextView) findViewById(R.id.tvFirstBuy);
		tvFirstYear = (TextView) findViewById(R.id.tvFirstYear);
		cbChooseFirst = (CheckBox) findViewById(R.id.cbChooseFirst);

		// The add button from the shared header is hidden on this screen.
		lnlyAdd.setVisibility(View.INVISIBLE);

		tvTitle.setText("车船税代办");
		tvFirstBuy.setText("首次购买车船税");

		menuView = this.getLayoutInflater().inflate(
				R.layout.op_tp_result_bottom_pop, null);

		menuPop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		lnlyBottom = (LinearLayout) menuView.findViewById(R.id.lnlyBottom);
		tvTotal = (TextView) menuView.findViewById(R.id.tvTotal);
		tvSubmit = (TextView) menuView.findViewById(R.id.tvSubmit);

		lnlySubmit = (LinearLayout) menuView.findViewById(R.id.lnlySubmit);

		layoutOwnerPay.setSelected(true);
		
		lnlyBack.setOnClickListener(this);
		lnlyBottom.setOnClickListener(this);
		lnlySubmit.setOnClickListener(this);
		// The row and its checkbox share one listener type, so both open the same first-buy flow.
		lnlyChooseFirst.setOnClickListener(new FirstSelectOnClickListener());
		cbChooseFirst.setOnClickListener(new FirstSelectOnClickListener());

		tvSubmit.setText("下一步");

		tapView = findViewById(R.id.tap_view);//虚线图片

	}

	/**
	 * 刷新选中状态并计算合计金额
	 */
	private void refreshViews(ArrayList<OpVtItemData> mArrayList) {
		// Precondition: every item passed in must have gone through makeVtResultView, since its
		// row views are used here.
		vtResultList = mArrayList;

		if (vtResultList != null) {
			totalAmout = 0;
			selectCount = 0;

			for (int i = 0; i < vtResultList.size(); i++) {

				OpVtItemData atItemData = vtResultList.get(i);

				boolean isChecked = atItemData.isCbChecked;

				atItemData.cbChooseAllItem.setChecked(isChecked);

				if (isChecked) {
					atItemData.lnlyChooseAllItem
							.setBackgroundResource(R.drawable.bg_op_at_result_press);
					// The late fee and surcharge count toward the total, matching the combined
					// figure in each row's tvLateFee.
					totalAmout += atItemData.price + atItemData.lateFee
							+ atItemData.surcharge;

					selectCount++;
				} else {
					atItemData.lnlyChooseAllItem
							.setBackgroundResource(R.drawable.bg_op_at_result_default);
				}
			}

			// A zero total, such as no checked rows, hides the popup; otherwise its text is
			// updated and message 99 re-shows it after 200 ms.
			if (totalAmout > 0) {
				tvTotal.setText(GeneralUtil.cent2Yuan(totalAmout));
				mHandler.sendEmptyMessageDelayed(99, 200);
			} else {
				menuPop.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back finishes; the tab entries store the target tab under "StartActivity" and return to
		// MainActivity, clearing the activities above it.
		switch (v.getId()) {
		case R.id.lnlyBack:
			finish();
			break;
		case R.id.layoutOwnerPay:
			layoutOwnerPay.setSelected(true);
			break;
		case R.id.layoutDetection:
			CommonData.putString("StartActivity", "Detection");
			Intent detectionIntent = new Intent(mContext, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(detectionIntent);
			finish();
			break;
		case R.id.layoutServices:
			CommonData.putString("StartActivity", "Services");
			Intent servicesIntent = new Intent(mContext, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(servicesIntent);
			finish();
			break;
		case R.id.layoutAbout:
			CommonData.putString("StartActivity", "TrafficTools");
			Intent trafficToolsIntent = new Intent(mContext, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(trafficToolsIntent);
			finish();
			break;
		case R.id.lnlySubmit:
			gotoVtPay();
			break;
		default:
			break;
		}
	}

	private void gotoVtPay() {
		// Nothing happens when no years are queued.
		if (vtPayList == null || vtPayList.size() == 0) {
			return;
		}

		// Each queued item becomes an object whose numbers are written as strings; the array goes
		// through CommonData, while scalar values go as intent extras.
		JSONArray jsVtPaylst = new JSONArray();

		for (OpVtItemData opVtItem : vtPayList) {

			String year = opVtItem.year;
			int lateFee = opVtItem.lateFee;
			long price = opVtItem.price;
			String vehicleOwnName = opVtItem.vehicleOwnName;
			int surcharge = opVtItem.surcharge;

			String lateBeginDate = opVtItem.lateBeginDate;
			String lateEndDate = opVtItem.lateEndDate;

			JSONObject jsTempObj = new JSONObject();

			try {
				jsTempObj.put("LateFee", lateFee + "");
				jsTempObj.put("BasisAmount", price + "");
				jsTempObj.put("Surcharge", surcharge + "");
				jsTempObj.put("VehicleOwnName", vehicleOwnName);
				jsTempObj.put("Year", year);
				jsTempObj.put("LateBeginDate", lateBeginDate);
				jsTempObj.put("LateEndDate", lateEndDate);
			} catch (Exception e) {
				e.printStackTrace();
			}

			jsVtPaylst.put(jsTempObj);
		}

		CommonData.putJSONArray("JsonVtPaylst", jsVtPaylst);

		Intent vtPayIntent = new Intent(mContext, OpVtPayActivity.class);

		vtPayIntent.putExtra("isFirstBuy", isSelectFirst);
		vtPayIntent.putExtra("LicensePlateNo", licensePlateNo);
		vtPayIntent.putExtra("Commission", commission);
		vtPayIntent.putExtra("Tonnage", tonnage);
		vtPayIntent.putExtra("VtVehicleType", vtVehicleType);
		vtPayIntent.putExtra("VehicleOwnName", vehicleOwnName);
		vtPayIntent.putExtra("VtSubVehicleType", vtSubVehicleType);
		vtPayIntent.putExtra("MailsFee", mailsFee);

		vtPayIntent.putExtra("BeginMonth", beginMonth);
		vtPayIntent.putExtra("BeginYear", beginYear);

		vtPayIntent.putExtra("Emission", emission);
		// TotalAmount and SelectedCount come from the last refreshViews, so they follow the
		// checked rows rather than vtPayList.
		vtPayIntent.putExtra("TotalAmount", "" + totalAmout);
		vtPayIntent.putExtra("SelectedCount", selectCount + "");
		vtPayIntent.putExtra(VehiclesInfos.class.getName(),
				vInfos.deSerialize());

		vtPayIntent.putExtra("IsMailOrder", isMailOrder);

		startActivity(vtPayIntent);
	}

	/**
	 * Clicking row index checks it and every later row and unchecks earlier ones, so the selection
	 * is always a run ending at the last year.
	 */
	class SelectItemListener implements View.OnClickListener {
		int index = 0;

		public SelectItemListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (vtResultListOld != null) {
				vtPayList.clear();
                int count = 0;

                // Example: with 4 years, tapping index 1 unchecks row 0, checks rows 1 to 3, and
                // queues those three years.
                for (int i = 0; i < index; i++) {
                    vtResultListOld.get(i).isCbChecked = false;
                }

				for (int j = index; j < vtResultListOld.size(); j++) {
					
					OpVtItemData atItemData = vtResultListOld.get(j);
					atItemData.isCbChecked = true;

					// Only the first checked row sets beginYear, so it becomes the tapped row's
					// year.
					if (count == 0) {
						beginYear = atItemData.year;
					}

					count++;
					
					vtPayList.add(atItemData);
				}
				
				refreshViews(vtResultListOld);
			}
		}
	}

	class FirstSelectOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The checkbox is unchecked right away because its own click toggles it; it is checked
			// again only after a valid pick or a successful query.
			cbChooseFirst.setChecked(false);

			// A second click clears the option and re-parses the original response, restoring
			// original-mode rows and the pay list.
			if (isSelectFirst) {// 已经点选，再点则隐藏
				lnlyChooseFirst
						.setBackgroundResource(R.drawable.bg_op_at_result_default);
				isSelectFirst = false;
				tvFirstYear.setText("");

				parseCarListData(true);
			} else {
				SoftInfoDialog softInfoDialog = new SoftInfoDialog(mContext);
				softInfoDialog.setTitle("请选择车辆初登年月");

				softInfoDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								String year = CommonData
										.getString("AtFirstYear");

								String month = CommonData
										.getString("AtFirstMonth");

								// A query is sent only if both year and month are non-empty once
								// the picker closes.
								if (!(year.equals("") || month.equals(""))) {
									tvFirstYear.setText(year + "年" + month + "月");
									queryVehicleTax(year, month);

									cbChooseFirst.setChecked(true);
								} else {
									tvFirstYear.setText("");
								}
							}
						});
			}
		}
	}

	/**
	 * 通过首次购买车辆的年、月query车船税
	 */
	protected void queryVehicleTax(String year, String month) {
		// Sends the first-buy query with the chosen year and month; the reply arrives through
		// queryVehicleTaxHandler.
		try {
			String userId = CommonData.getString("UserId");

			// With no logged-in user, shows an alert, returns to MainActivity and closes this
			// screen.
			if ("".equals(userId)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请登录！");

				Intent mainIntent = new Intent(mContext, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);

				finish();
			} else {
				String reqSerCode = "1021";

				// The chosen start date is stored before sending, so it is kept even if the query
				// fails.
				beginYear = year;
				beginMonth = month;

				JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);

				jsParams.put("VehicleInfoId", strVehicleInfoId);
				jsParams.put("LicensePlateNo", licensePlateNo);
				jsParams.put("VtVehicleType", vtVehicleType);
				jsParams.put("VtSubVehicleType", vtSubVehicleType);
				jsParams.put("Tonnage", tonnage);
				jsParams.put("Emission", emission);
				jsParams.put("EngineNo", vInfos.EngineNo);
				jsParams.put("FrameNo", vInfos.FrameNo);
				jsParams.put("BeginYear", year);
				jsParams.put("BeginMonth", month);
				jsParams.put("PriceSource", "0");

				// A new SocketUtil is made per query; the wait dialog is given the latest one.
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams,
						queryVehicleTaxHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于车船税结果查询
	 */
	private final Handler queryVehicleTaxHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// what 0 marks the start, 1 carries the JSONObject reply, and 2 an error.
					// Cases 1 and 2 use waitDlg, which only case 0 creates, so 0 must arrive
					// first.
					switch (msg.what) {
					case 0:
						if (waitDlg == null) {
							waitDlg = new SocketWaitingDlg();
						}

						waitDlg.showWaitDialog(mContext, "开始查询车船税信息...",
								socketUtil);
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
	 */
	protected void processRespQueryVehicleTax(JSONObject jsResp) {
		// A null or empty reply is ignored without any message.
		if (jsResp != null && jsResp.length() != 0) {
			String stateCode = jsResp.optString("StateCode");

			if (stateCode.equalsIgnoreCase("0000")) {
				vehicleInfoJsonObjectNew = jsResp;
				// A successful reply is parsed in new mode: every returned year is checked and the
				// first-buy option is marked as selected.
				parseCarListData(false);

				lnlyChooseFirst
						.setBackgroundResource(R.drawable.bg_op_at_result_press);
				cbChooseFirst.setChecked(true);
				isSelectFirst = true;

			} else {// 异常返回
				GeneralUtil.showMyAlert(mContext, "提示",
						StateCode.getState(stateCode));
			}
		}
	}
}
