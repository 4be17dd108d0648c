/*
 * Shows the annual-ticket years returned for one vehicle as a selectable list and forwards the
 * chosen years to the payment screen. Data comes from the JSON objects kept in CommonData under
 * "AnnualTicketInfo" (the original query) and "AnnualTicketInfoNew" (the first-purchase query).
 * parseCarListData turns their "AtsInfos" array into OpAtItemData rows, makeAtResultView inflates
 * one row per year, and refreshViews sums the checked rows into the bottom popup total. Clicking
 * an old-list year keeps that year and every later one. Ticking the first-purchase box opens a
 * date dialog and sends request "1019"; a successful reply replaces the list. atPayList is the
 * shared selection that gotoAtPay serializes before starting OpAtPayActivity.
 */
package com.zendeza.ccbad.ownerpay.at;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.datepick.SoftInfoDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SharedPreferencesUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpAtResultActivity extends BaseGenActivity {
	/**
	 * Kept as a field so the inner listeners and handlers can use the activity as their Context.
	 */
	private final Context mContext = this;
	private View menuView = null;
	/**
	 * Bottom bar holding the total and the submit button; mHandler message 99 shows it, and it is
	 * dismissed when the total drops to zero or the activity is destroyed.
	 */
	private PopupWindow menuPop = null;
	private SocketWaitingDlg waitDlg = null;
	/**
	 * A new instance is created for each query and handed to the wait dialog along with it.
	 */
	private SocketUtil socketUtil = null;

	/** 车牌号 */
	private String strLicensePlateNo;
	/** 手续费率 */
	private String strCmsDiscRate;
	/** AT证类型 */
	private String strAtVehicleType;
	/** 邮递费 */
	private String strMailsFee;
	/** 车辆所有人 */
	private String strVehicleOwnName;
	/** 车辆信息ID */
	private String strVehicleInfoId;

	/** 年票查询的开始年 */
	private String beginYear;
	/** 年票查询的开始月 */
	private String beginMonth;

	private TextView tvCarNo;// 车牌号
	private TextView tvType;// AT证类型
	private LinearLayout lnlyAtList;// CP到期信息列表
	private LinearLayout lnlyChooseFirst;
	private TextView tvFirstYear;
	private CheckBox cbChooseFirst;

	private LinearLayout lnlyBottom;
	private TextView tvTotal;// CP金额
	private TextView tvSubmit;// 提交
	private LinearLayout lnlySubmit;

	/**
	 * Rows parsed from the original query; SelectItemListener and gotoAtPay read this list.
	 */
	private ArrayList<OpAtItemData> atResultListOld = null;// result list
	/**
	 * Rows parsed from the first-purchase query; they are always shown fully checked.
	 */
	private ArrayList<OpAtItemData> atResultListNew = null;// result list
	/**
	 * Points at whichever list was drawn or refreshed last.
	 */
	private ArrayList<OpAtItemData> atResultList = null;// result list
	/**
	 * Holds the same OpAtItemData objects as the displayed list, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private final ArrayList<OpAtItemData> atPayList = new ArrayList<OpAtItemData>();// pay list

	/**
	 * Total in cents of the checked rows, recomputed by each refreshViews call.
	 */
	private int totalAmout = 0;// 总金额
	private boolean isSelectFirst = false;// 首次办理
	/**
	 * "1" when the first-purchase option is active and "0" otherwise; sent both in the query and
	 * in the intent.
	 */
	private String strFirstBuy = "0";// 首次办理
	private int selectCount = 0;
	/**
	 * Sum of Commission over atPayList, computed in gotoAtPay.
	 */
	private int orderCommission = 0;

	/** 主线程 Handler. */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 99:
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
		// The popup is dismissed before teardown so its window does not outlive the activity.
		if (menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// layout already attached.
		setContentView(R.layout.op_at_result_activity);
		super.onCreate(savedInstanceState);

		// initView must come first because parseCarListData writes into tvCarNo, lnlyAtList and
		// the popup's tvTotal.
		initView();
		parseCarListData(true);
		// Clears the month the first-purchase dialog's dismiss listener reads, so it cannot pick
		// up a leftover value.
		CommonData.putString("AtFirstMonth", "");
	}

	/**
	 * Builds a temporary VehiclesInfos only to turn strAtVehicleType into its description, then
	 * closes it.
	 */
	private void fillCarNoAndTypeData() {
		VehiclesInfos info = new VehiclesInfos();
		info.AtVehicleType = strAtVehicleType;
		String typeDesc = info.getAtVehicleTypeDesc();

		tvCarNo.setText(strLicensePlateNo);
		tvType.setText("" + typeDesc);

		info.close();
	}

	/*
	 * 解析年票信息
	 */
	private void parseCarListData(boolean isOld) {
		// If the chosen object is missing or has no "AtsInfos", nothing changes, and the lists and
		// atPayList keep their earlier contents. Only the old path resets strFirstBuy;
		// processRespQueryAnnualTicket sets it to "1" after the new path runs.
		JSONObject jsAtInfo;
		if (isOld) {
			jsAtInfo = CommonData.getJSONObject("AnnualTicketInfo");
			strFirstBuy = "0";
		} else {
			jsAtInfo = CommonData.getJSONObject("AnnualTicketInfoNew");
		}
		if (jsAtInfo != null) {
			strCmsDiscRate = jsAtInfo.optString("CmsDiscRate");
			strAtVehicleType = jsAtInfo.optString("AtVehicleType");
			strMailsFee = jsAtInfo.optString("MailsFee");
			strLicensePlateNo = jsAtInfo.optString("LicensePlateNo");
			strVehicleOwnName = jsAtInfo.optString("VehicleOwnName");
			strVehicleInfoId = jsAtInfo.optString("VehicleInfoId");


			fillCarNoAndTypeData();
			JSONArray atsInfos = jsAtInfo.optJSONArray("AtsInfos");
			if (atsInfos != null) {
				int atCount = atsInfos.length();// 年票数量
				atResultListOld = new ArrayList<OpAtItemData>();
				atResultListNew = new ArrayList<OpAtItemData>();
				// Cleared so that items from the previously shown list are not paid for as well.
				atPayList.clear();

				for (int i = 0; i < atCount; i++) {
					JSONObject oneAtInfo = atsInfos.optJSONObject(i);
					String commission = oneAtInfo.optString("Commission");
					String lateBeginDate = oneAtInfo.optString("LateBeginDate");
					String lateEndDate = oneAtInfo.optString("LateEndDate");
					String lateFee = oneAtInfo.optString("LateFee");
					String price = oneAtInfo.optString("BasisAmount");
					String surcharge = oneAtInfo.optString("Surcharge");
					String year = oneAtInfo.optString("Year");

					// Empty amount strings become "0" before Integer.parseInt; for example, a
					// blank "LateFee" gives lateFee 0.
					if ("".equals(commission)) {
						commission = "0";
					}
					if ("".equals(lateFee)) {
						lateFee = "0";
					}
					if ("".equals(price)) {
						price = "0";
					}
					if ("".equals(surcharge)) {
						surcharge = "0";
					}
					OpAtItemData item = new OpAtItemData();
					item.lateFee = Integer.parseInt(lateFee);
					if (isOld) {
						item.lateFee = Integer.parseInt(lateFee);
					}
					item.lateEndDate = lateEndDate;
					item.year = year;
					item.commission = Integer.parseInt(commission);
					item.basisAmount = Integer.parseInt(price);
					item.surcharge = Integer.parseInt(surcharge);
					item.lateBeginDate = lateBeginDate;
					// Both lists also feed atPayList. For the old list, makeAtResultView then
					// drops the years that start unchecked.
					if (isOld) {
						atResultListOld.add(item);
						atPayList.add(item);
					} else {
						atResultListNew.add(item);
						atPayList.add(item);
					}
				}
				Log.e("", "atPayList 0 :" + atPayList.size());
				if (isOld) {
					// The old list is drawn selectable, the new list all checked.
					makeAtResultView(atResultListOld, false);
				} else {
					makeAtResultView(atResultListNew, true);
				}
			}
		}
	}

	/**
	 * 动态生成CP信息
	 *
	 */
	private void makeAtResultView(ArrayList<OpAtItemData> mArrayList, boolean bIsNew) {
		// For a new list every row is checked and gets no click listener. For an old list the
		// number of trailing rows to check comes from "detailArray".
		atResultList = mArrayList;
		if (atResultList == null) {
			return;
		}
		boolean isAtResultListNew = bIsNew;
		int lateFees;
		OpAtItemData item;

		lnlyAtList.removeAllViews();

		//明细信息
		JSONArray detailsArray = CommonData.getJSONArray("detailArray");
		// "detailArray" is read once and then replaced with an empty array, so its size only
		// shapes this one draw.
		JSONArray detailsArrayNull = new JSONArray();
		CommonData.putJSONArray("detailArray", detailsArrayNull);


		LayoutInflater inflater = LayoutInflater.from(mContext);
		int resultSize = atResultList.size();
		for (int i = 0; i < resultSize; i++) {
			LinearLayout carLayout = (LinearLayout) inflater.inflate(R.layout.op_at_result_item, null);
			LinearLayout lnlyChooseItem = (LinearLayout) carLayout.findViewById(R.id.lnlyChooseItem);
			TextView tvYear = (TextView) carLayout.findViewById(R.id.tvYear);
			TextView tvPrice = (TextView) carLayout.findViewById(R.id.tvPrice);
			TextView tvLateFee = (TextView) carLayout.findViewById(R.id.tvLateFee);
			CheckBox cbChooseYear = (CheckBox) carLayout.findViewById(R.id.cbChooseYear);
			item = atResultList.get(i);

			item.lnlyChooseAllItem = lnlyChooseItem;
			item.cbChooseAllItem = cbChooseYear;

			lateFees = item.lateFee + item.surcharge;

			tvYear.setText(item.year);
			tvPrice.setText(GeneralUtil.cent2Yuan(item.basisAmount));
			tvLateFee.setText(GeneralUtil.cent2Yuan(lateFees));

			if (isAtResultListNew) {
				item.isCbChecked = true;// 全部已选
				lnlyChooseItem.setBackgroundResource(R.drawable.bg_op_at_result_press);
				cbChooseYear.setChecked(true);
			} else {
				// Saves the first and last year of the old list to preferences; with a single row
				// only DateFirstYear is written.
				if (i == 0) {
					SharedPreferencesUtil.putString(mContext, "PrefData",
									"Pref.DateFirstYear", item.year);
				} else if (i == resultSize - 1) {
					SharedPreferencesUtil.putString(mContext, "PrefData",
									"Pref.DateEndYear", item.year);
				}
				// The last detailsArray.length() rows stay checked. With 5 rows and 2 details,
				// length is 3, so rows 3 and 4 stay checked and rows 0 to 2 leave atPayList. With
				// no details every row is unchecked.
				int length = resultSize;
				if (detailsArray != null) {
					length = resultSize - detailsArray.length();
				}
				Log.e("", "i:" + i + ",size:");
				if (i >= length) {
					item.isCbChecked = true;
				} else {
					item.isCbChecked = false;
					atPayList.remove(item);
				}
				// The listener keeps this row's index into atResultListOld.
				lnlyChooseItem.setOnClickListener(new SelectItemListener(i));
			}
			lnlyAtList.addView(carLayout);
		}
		refreshViews(mArrayList);// 刷新界面
	}

	private void initView() {
		tvCarNo = (TextView) findViewById(R.id.tvCarNo);
		tvType = (TextView) findViewById(R.id.tvDesc);
		lnlyAtList = (LinearLayout) findViewById(R.id.lnlyAtList);
		lnlyChooseFirst = (LinearLayout) findViewById(R.id.lnlyChooseFirst);
		tvFirstYear = (TextView) findViewById(R.id.tvFirstYear);
		cbChooseFirst = (CheckBox) findViewById(R.id.cbChooseFirst);

		// lnlyAdd, tvTitle and layoutOwnerPay come from BaseGenActivity.
		lnlyAdd.setVisibility(View.INVISIBLE);
		tvTitle.setText("购买年票");

		menuView = getLayoutInflater().inflate(R.layout.op_tp_result_bottom_pop, null);
		menuPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// These views live in the popup's own layout, so they are looked up in menuView rather
		// than the activity.
		lnlyBottom = (LinearLayout) menuView.findViewById(R.id.lnlyBottom);
		tvTotal = (TextView) menuView.findViewById(R.id.tvTotal);
		tvSubmit = (TextView) menuView.findViewById(R.id.tvSubmit);
		lnlySubmit = (LinearLayout) menuView.findViewById(R.id.lnlySubmit);

		layoutOwnerPay.setSelected(true);

		lnlySubmit.setOnClickListener(this);
		// lnlyBottom clicks reach onClick but fall through to the default case.
		lnlyBottom.setOnClickListener(this);
		// The row and its checkbox share one listener type, so tapping either toggles the
		// first-purchase option.
		lnlyChooseFirst.setOnClickListener(new FirstSelectOnClickListener());
		cbChooseFirst.setOnClickListener(new FirstSelectOnClickListener());

		tvSubmit.setText("下一步");
	}

	/**
	 * 刷新所有界面相关的数据
	 *
	 */
	private void refreshViews(ArrayList<OpAtItemData> mArrayList) {
		// Each checked row adds basisAmount + lateFee + surcharge + commission × CmsDiscRate. The
		// sum is computed in double and narrowed back to int by the compound assignment. Example:
		// 10000 + 500 + 0 + 200 × 0.5 gives 10600, shown through cent2Yuan.
		atResultList = mArrayList;
		if (atResultList == null) {
			return;
		}
		totalAmout = 0;
		selectCount = 0;
		boolean isChecked = false;
		OpAtItemData item;
		for (int i = 0; i < atResultList.size(); i++) {
			item = atResultList.get(i);
			isChecked = item.isCbChecked;
			// Re-applies each row's checkbox and background from isCbChecked, so the flag on the
			// item is what counts.
			item.cbChooseAllItem.setChecked(isChecked);

			if (isChecked) {
				item.lnlyChooseAllItem.setBackgroundResource(R.drawable.bg_op_at_result_press);
				totalAmout += item.basisAmount + item.lateFee + item.surcharge
								+ item.commission * StringUtil.toDouble(strCmsDiscRate);
				selectCount++;
			} else {
				item.lnlyChooseAllItem.setBackgroundResource(R.drawable.bg_op_at_result_default);
			}
		}
		// 有金额时显示底部合计栏，否则隐藏
		if (totalAmout > 0) {
			tvTotal.setText(GeneralUtil.cent2Yuan(totalAmout));// 更新金额显示
			if (menuPop != null) {
				mHandler.sendEmptyMessageDelayed(99, 200);
			}
		} else {
			menuPop.dismiss();
		}
	}

	/**
	 * 按钮点击
	 *
	 */
	@Override
	public void onClick(View v) {
		// lnlyBack and the tab layouts belong to the base layout; lnlySubmit is in the popup.
		switch (v.getId()) {
			case R.id.lnlyBack:// 返回
				finish();
				break;

			case R.id.layoutOwnerPay:// 车主服务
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

			case R.id.lnlySubmit:// 下一步
				gotoAtPay();
				break;

			default:
				break;
		}
	}

	/**
	 * 提交
	 *
	 */
	private void gotoAtPay() {
		// atPayList is final and initialized, so only the empty case returns early, and then
		// nothing is sent.
		if (atPayList == null || atPayList.size() == 0) {
			return;
		}
		Log.e("", "atPayList:" + atPayList + ",atPayList size:" + atPayList.size());
		JSONArray jsAtPaylst = new JSONArray();
		orderCommission = 0;
		// Each selected year is sent with its amounts as strings. orderCommission is summed over
		// atPayList, not over the checked rows of atResultList.
		for (final Object element : atPayList) {
			OpAtItemData item = (OpAtItemData) element;
			String lateEndDate = item.lateEndDate;
			String year = item.year;
			int commission = item.commission;
			int lateFee = item.lateFee;
			int price = item.basisAmount;
			int surcharge = item.surcharge;
			String lateBeginDate = item.lateBeginDate;
			JSONObject jsTempObj = new JSONObject();
			try {
				jsTempObj.put("Commission", "" + commission);// 贡献度
				orderCommission += commission;
				jsTempObj.put("LateBeginDate", "" + lateBeginDate);// 滞纳开始日
				jsTempObj.put("LateEndDate", lateEndDate);// 滞纳终止日
				jsTempObj.put("LateFee", "" + lateFee);// 滞纳金
				jsTempObj.put("BasisAmount", "" + price);// 基准价格
				jsTempObj.put("Surcharge", "" + surcharge);// 附加费
				jsTempObj.put("Year", year);// 年票年度
			} catch (final Exception e1) {
				e1.printStackTrace();
			}
			jsAtPaylst.put(jsTempObj);
		}
		Log.e("", "jsAtPaylst:" + jsAtPaylst.length());
		// The year list travels through CommonData under "JsonAtPaylst" rather than inside the
		// intent.
		CommonData.putJSONArray("JsonAtPaylst", jsAtPaylst);

		Intent intent = new Intent(mContext, OpAtPayActivity.class);
		// If neither a row click nor a query set beginYear, the first checked row of the old list
		// supplies it. With five rows and the third onward checked, BeginYear is the third row's
		// year.
		if (TextUtils.isEmpty(beginYear)) {
			if (atResultListOld != null) {
				for (int i = 0; i < atResultListOld.size(); i++) {
					boolean isChecked = atResultListOld.get(i).isCbChecked;
					if (isChecked) {
						beginYear = atResultListOld.get(i).year;
						break;
					}
				}
			}
		}
		intent.putExtra("BeginYear", beginYear);
		// beginMonth is only set by queryAnnualTicket, so it stays null when no query has run.
		intent.putExtra("BeginMonth", beginMonth);
		intent.putExtra("FirstBuy", strFirstBuy);
		intent.putExtra("LicensePlateNo", strLicensePlateNo);// 车牌号
		// TotalAmount and SelectedCount are the values from the last refreshViews call.
		intent.putExtra("TotalAmount", totalAmout + "");// 总计金额
		intent.putExtra("SelectedCount", selectCount + "");// 已选年限数
		intent.putExtra("Commission", orderCommission + "");// 贡献度
		intent.putExtra("AtVehicleType", strAtVehicleType);// AT证类型
		intent.putExtra("VehicleOwnName", strVehicleOwnName);// 车辆所有人
		intent.putExtra("MailsFee", strMailsFee);// 邮递费
		startActivity(intent);
	}

	/**
	 * 查询年票
	 *
	 */
	protected void queryAnnualTicket(String year, String month) {
		// The year and month are stored before the login check, so gotoAtPay uses them even if no
		// request is sent. A first purchase sends RegistYear and RegistMonth; otherwise BeginYear
		// is sent. The reply arrives on queryAnnualTicketHandler, and JSON errors are caught and
		// printed.
		try {
			beginYear = year;
			beginMonth = month;
			final String reqSerCode = "1019";
			final String userId = CommonData.getString("UserId");
			if ("".equals(userId)) {
				GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
				GeneralUtil.startMainActivity(mContext);
			} else {
				final JSONObject jsParams = new JSONObject();
				jsParams.put("UserId", userId);
				jsParams.put("VehicleInfoId", strVehicleInfoId);// 车辆信息ID
				jsParams.put("LicensePlateNo", strLicensePlateNo);// 车牌号
				jsParams.put("AtVehicleType", strAtVehicleType);// AT证类型
				Log.e("", "strFirstBuy：" + strFirstBuy);
				jsParams.put("FirstBuy", strFirstBuy);// 是否首次办理(0 否，1 是)
				if (strFirstBuy.equals("1")) {
					jsParams.put("RegistYear", year);// 已选年度
					jsParams.put("RegistMonth", month);// 已选月份
				} else {
					jsParams.put("BeginYear", year);// 已选年度
				}
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, queryAnnualTicketHandler);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	protected void processRespQueryAnnualTicket(JSONObject jsResp) {
		// Null or empty replies are ignored. Only StateCode "0000" (case-insensitive) is accepted:
		// the reply is stored as "AnnualTicketInfoNew", drawn fully checked, and the
		// first-purchase box is marked.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		final String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			CommonData.putJSONObject("AnnualTicketInfoNew", jsResp);
			parseCarListData(false);
			lnlyChooseFirst.setBackgroundResource(R.drawable.bg_op_at_result_press);
			cbChooseFirst.setChecked(true);
			isSelectFirst = true;
			strFirstBuy = "1";
		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	/**
	 * 查询年票结果 Handler.
	 */
	private final Handler queryAnnualTicketHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 creates the wait dialog on first use; messages 1 and 2 close it, so they
			// depend on message 0 having come first.
			switch (msg.what) {
				case 0:// 显示等待框
					if (waitDlg == null) {
						waitDlg = new SocketWaitingDlg();
					}
					waitDlg.showWaitDialog(mContext, "开始查询年票信息...", socketUtil);
					break;

				case 1:// 查询年票响应
					waitDlg.closeWaitDialog();
					final JSONObject jsResp = (JSONObject) msg.obj;
					processRespQueryAnnualTicket(jsResp);
					break;

				case 2:// 异常信息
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
	 * 每年CheckBox
	 *
	 */
	class SelectItemListener implements View.OnClickListener {

		/**
		 * Position of this row in atResultListOld.
		 */
		int mIndex = 0;

		public SelectItemListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Clicking row k unchecks rows before k and checks k and every later row, so the
			// selection is always a trailing run. With 4 rows, clicking index 1 leaves rows 1 to 3
			// in atPayList. Row k's year becomes beginYear, and BeginMonth is stored empty.
			if (atResultListOld != null) {
				atPayList.clear();
				for (int i = 0; i < mIndex; i++) {
					OpAtItemData item = atResultListOld.get(i);
					item.isCbChecked = false;
				}
				int count = 0;
				for (int i = mIndex; i < atResultListOld.size(); i++) {
					OpAtItemData item = atResultListOld.get(i);
					item.isCbChecked = true;
					if (count == 0) {
						beginYear = item.year;
						CommonData.putString("BeginYear", beginYear);
						CommonData.putString("BeginMonth", "");
					}
					CommonData.putString("isFirst", "");
					atPayList.add(item);
					count++;
				}
				refreshViews(atResultListOld);// 刷新界面
			}
		}
	}

	/**
	 * 首次办理CheckBox
	 *
	 */
	class FirstSelectOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The box is cleared first; it is checked again only after a successful reply or a
			// completed date pick.
			cbChooseFirst.setChecked(false);
			// Turning the option off restores the old list from "AnnualTicketInfo", and that path
			// resets strFirstBuy to "0".
			if (isSelectFirst) {
				lnlyChooseFirst.setBackgroundResource(R.drawable.bg_op_at_result_default);
				cbChooseFirst.setChecked(false);
				isSelectFirst = false;
				strFirstBuy = "0";
				tvFirstYear.setText("");
				parseCarListData(true);
			} else {
				SoftInfoDialog softInfoDialog = new SoftInfoDialog(mContext);
				softInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						// The dialog leaves its choice in CommonData. strFirstBuy becomes "1" even
						// when year or month is empty; in that case the label is cleared and no
						// query is sent.
						String year = CommonData.getString("AtFirstYear");
						String month = CommonData.getString("AtFirstMonth");
						Log.e("", "month:" + month);
						strFirstBuy = "1";
						if (year.equals("") || month.equals("")) {
							tvFirstYear.setText("");
							return;
						}
						// Shows the picked date as year年month月, then queries; the reply handler
						// marks the option selected.
						tvFirstYear.setText(year + "年" + month + "月");
						queryAnnualTicket(year, month);
						cbChooseFirst.setChecked(true);
					}
				});
			}
		}
	}
}
