/*
 * Shows the maintenance reminder in official-data mode. getMaintainData sends the VC1040 command
 * through SimpleVcExecutor on a worker thread and posts each step to myHandler on the main thread,
 * which manages the shared waiting dialog and passes the returned Info object to refreshView.
 * refreshView fills a date-based view (type 1) or a mileage-based view (type 0), or opens the
 * settings screen for type 2. Switching to custom mode sends VC1039 on another thread and reports
 * through changeHandler. A RESULT_OK return from settings reloads the data.
 */
package com.zendeza.ccbad.maintain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.maintain.MaintainMainActivity;
import com.zendeza.ccbad.diag.maintain.MaintainRoadView;
import com.zendeza.ccbad.impl.SimpleVcExecutor;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 保养提醒页面（官方数据模式）
 */
public class MaintainOfficialActivity extends BaseGenActivity {

	/**
	 * Request code for the settings screen; onActivityResult reloads the data only for this code
	 * combined with RESULT_OK.
	 */
	private final static int REQUEST_SETTING_CODE = 1;
	
	/**
	 * Message codes for changeHandler. Their values repeat those of the data-loading codes below,
	 * so each set is told apart by the handler it is sent to, not by its value.
	 */
	private final static int BEGIN_CHANGE_CUNSTOM = 0;
	private final static int END_CHANGE_SUCCESS = 1;
	private final static int END_CHANGE_FAILD_NETWORK = 2;
	private final static int END_CHANGE_FAILD_UNKNOWN = 3;
	
	/**
	 * Message codes for myHandler: SUCCESS_SERVER when data_source is "0", SUCCESS_LOCAL when it
	 * is "1", FAILD for any other source, FAILD_UNKNOWN for a non-"0000" scode or an exception.
	 */
	private final static int BEGIN_GET_DATA = 0;
	private final static int END_GET_DATA_SUCCESS_SERVER = 1;
	private final static int END_GET_DATA_SUCCESS_LOCAL = 2;
	private final static int END_GET_DATA_FAILD = 3;
	private final static int END_GET_DATA_FAILD_UNKNOWN = 4;

	private SocketWaitingDlg waitingDlg;
	private TextView tvMaintainPlno;
	private TextView tvCurrentDesc;
	private TextView tvCurrentValue;
	private TextView tvUnit;
	private MaintainRoadView roadView;
	private TextView tvNeedMaintainDesc;
	private TextView tvNeedMaintainValue;
	private Button btnSetting;
	private Button btnViewPeriod;
	private Button btnGotoCustom;

	/**
	 * Mode from the response's Type field: 0 mileage, 1 date, 2 opens settings. refreshView sets
	 * it and onClick forwards it to the settings screen.
	 */
	private int type;
	/**
	 * These values are cached from the last response so that the settings button can forward them
	 * without another request.
	 */
	private double MaxNma;
	private String MaxNmd;
	private int MaxMnm;
	private String buyDate;
	private double nowMileage;

	/**
	 * Parsed from NmpIdx and passed as "index" to the manual screen.
	 */
	private int nextMaintainPeriodIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintain_official);
		super.onCreate(savedInstanceState);
		initView();
		getMaintainData();
		
		EventFactory.getInstance().produceEvent("test_upkeep");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				getMaintainData();
			}
		}
	}

	private void initView() {
		layoutDetection.setSelected(true);
		lnlyAdd.setVisibility(View.INVISIBLE);
		tvTitle.setText("官方保养提醒");

		tvMaintainPlno = (TextView) findViewById(R.id.tvMaintainPlno);
		tvCurrentDesc = (TextView) findViewById(R.id.tvCurrentDesc);
		tvCurrentValue = (TextView) findViewById(R.id.tvCurrentValue);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		roadView = (MaintainRoadView) findViewById(R.id.roadView);
		tvNeedMaintainDesc = (TextView) findViewById(R.id.tvNeedMaintainDesc);
		tvNeedMaintainValue = (TextView) findViewById(R.id.tvNeedMaintainValue);
		btnSetting = (Button) findViewById(R.id.btnSetting);
		btnViewPeriod = (Button) findViewById(R.id.btnViewPeriod);
		btnGotoCustom = (Button) findViewById(R.id.btnGotoCustom);

		// The activity is the listener for all three buttons; onClick dispatches on the view id.
		btnSetting.setOnClickListener(this);
		btnViewPeriod.setOnClickListener(this);
		btnGotoCustom.setOnClickListener(this);

		waitingDlg = new SocketWaitingDlg();
	}

	/**
	 * 获取官方保养数据
	 */
	private void getMaintainData() {
		// The blocking exec call runs off the UI thread; every UI change is routed back through
		// myHandler.
		new Thread() {
			public void run() {
				try {
					// Sent before the request so the waiting dialog appears while exec blocks.
					myHandler.obtainMessage(BEGIN_GET_DATA).sendToTarget();
					JSONObject param = new JSONObject();
					param.put("vcmd", "VC1040");
					String tempM = new SimpleVcExecutor().exec(param.toString());
					JSONObject jResult = new JSONObject(tempM);
					String scode = jResult.optString("scode");

					Log.e("vc1040", jResult.toString());
					if (scode.equals("0000")) {
						String dataSrc = jResult.optString("data_source");
						if (dataSrc.equals("0")) {
							// getJSONObject throws when Info is missing, and the catch below turns
							// that into FAILD_UNKNOWN.
							myHandler.obtainMessage(END_GET_DATA_SUCCESS_SERVER, jResult.getJSONObject("Info")).sendToTarget();
						} else if (dataSrc.equals("1")) {
							myHandler.obtainMessage(END_GET_DATA_SUCCESS_LOCAL, jResult.getJSONObject("Info")).sendToTarget();
						} else {
							myHandler.obtainMessage(END_GET_DATA_FAILD).sendToTarget();
						}
					} else {
						myHandler.obtainMessage(END_GET_DATA_FAILD_UNKNOWN).sendToTarget();
					}
				} catch (Exception e) {
					Log.e("error", "获取官方保养数据出错. e:" + e.getMessage());
					myHandler.obtainMessage(END_GET_DATA_FAILD_UNKNOWN).sendToTarget();
				}
			}
		}.start();
	}

	private final Handler myHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				try {
					switch (msg.what) {
					case BEGIN_GET_DATA:
						// Any open dialog is closed first so repeated loads do not stack dialogs.
						waitingDlg.setCancelable(false);
						waitingDlg.closeWaitDialog();
						waitingDlg.showWaitDialog(MaintainOfficialActivity.this, "正在加载数据...", null);
						break;
					case END_GET_DATA_SUCCESS_SERVER:
						waitingDlg.closeWaitDialog();
						if (msg.obj instanceof JSONObject) {
							refreshView((JSONObject) msg.obj);
						}
						break;
					case END_GET_DATA_SUCCESS_LOCAL:
						waitingDlg.closeWaitDialog();
						showToast("加载最新数据失败，您看到的可能是旧数据。");
						if (msg.obj instanceof JSONObject) {
							refreshView((JSONObject) msg.obj);
						}
						break;
					case END_GET_DATA_FAILD:
						waitingDlg.closeWaitDialog();
						// Only an unrecognised data source gets a blocking dialog, and confirming
						// it leaves for the home page's "Detection" section.
						MyDialog mydlg = new MyDialog(MaintainOfficialActivity.this);
						mydlg.setTitle("提示");
						mydlg.setMessage("亲爱的车主，很抱歉未能加载到数据，请检查网络后再进行尝试。");
						mydlg.setPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								gotoHome("Detection");
							}
						});
						mydlg.show();
						break;
					case END_GET_DATA_FAILD_UNKNOWN:
						waitingDlg.closeWaitDialog();
						showToast("加载数据过程发生未知错误。");
						break;
					}
				} catch (Exception e) {
					Log.e("error", "处理获取数据的handler出错。e:" + e.getMessage());
				}
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing by default.
			return false;
		}
	});

	/**
	 * Fills the screen from one Info object and also refreshes the fields that onClick forwards to
	 * other screens.
	 */
	private void refreshView(JSONObject jObject) {
		try {
			tvMaintainPlno.setText(jObject.optString("Lpno"));
			// dma is the current mileage (it is shown as such), nma is the due mileage, and lma is
			// the start point of the progress road.
			double lma = NumberUtil.toDouble(jObject.optString("Lma"));
			double nma = NumberUtil.toDouble(jObject.optString("Nma"));
			double dma = NumberUtil.toDouble(jObject.optString("Dma"));
			MaxNma = jObject.optDouble("MaxNma", 0);
			MaxNmd = jObject.optString("MaxNmd");
			MaxMnm = jObject.optInt("MaxMnm", 0);
			// A missing IsNoOfficialData defaults to 0, which also shows the prompt to switch to
			// custom mode.
			int IsNoOfficialData = jObject.optInt("IsNoOfficialData", 0);
			type = NumberUtil.toInt(jObject.optString("Type"));
			buyDate = jObject.optString("BuyDate");
			nowMileage = dma;
			nextMaintainPeriodIndex = NumberUtil.toInt(jObject.optString("NmpIdx"));

			String msg = "";
			if (IsNoOfficialData == 0) {
				MyDialog dialog = new MyDialog(this);
				dialog.setTitle("温馨提示");

				if (type == 0) {
					msg = "亲爱的车主，您的爱车当前行驶里程" + dma + "KM" + "已经超过官方建议的最大值" + MaxNma + "KM。我们无法再根据官方数据提醒您保养，如您希望我们继续提醒，可以切换到自定义模式。";
				} else {
					String daString = DateUtil.getDate_STANDARD_DATE(DateUtil.parseDate(MaxNmd));
					msg = "亲爱的车主，您的爱车使用期限已经超过官方建议的最大值" + daString + "。" + "我们无法再根据官方数据提醒您保养，如您希望我们继续提醒，可以切换到自定义模式。";
				}

				dialog.setMessage(msg);
				dialog.setPositiveButton("切换", new View.OnClickListener() {
					public void onClick(View v) {
						changeCustomModeThread();
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}

			// Date mode. The label defaults to the due date nmDate, with a status suffix chosen
			// below.
			if (type == 1) {
				Date lmDate = DateUtil.parseDate(jObject.optString("Lmd"));
				Date nmDate = DateUtil.parseDate(jObject.optString("Nmd"));
				String mesg = DateUtil.getDate_STANDARD_DATE(nmDate);
				// Today's date is formatted and reparsed so that it has the same form as the
				// parsed Lmd and Nmd dates when compared.
				Date nowDate = DateUtil.parseDate(DateUtil.getDate_STANDARD_DATE(new Date()));

				// Builds two 15-day windows: one after the last maintenance date and one before
				// the next.
				Calendar aCalendar = Calendar.getInstance();
				aCalendar.setTime(lmDate);
				aCalendar.add(Calendar.DATE, 15);
				Calendar bCalendar = Calendar.getInstance();
				bCalendar.setTime(nmDate);
				bCalendar.add(Calendar.DATE, -15);

				if (lmDate.getYear() == nowDate.getYear() && lmDate.getMonth() == nowDate.getMonth() && lmDate.getDate() == nowDate.getDate()) {
					mesg = DateUtil.getDate_STANDARD_DATE(lmDate) + "（已到）";
				} else if (aCalendar.getTime().getTime() >= nowDate.getTime()) {
					if (lmDate.getTime() >= DateUtil.parseDate(buyDate).getTime()) {
						mesg = DateUtil.getDate_STANDARD_DATE(lmDate) + "（已过）";
					}
				} else if (bCalendar.getTime().getTime() <= nowDate.getTime()
						&& nowDate.getTime() < nmDate.getTime()) {
					mesg += "（将到）";
				}

				tvCurrentDesc.setText("当前日期：");
				tvCurrentValue.setText(DateUtil.getDate_STANDARD_DATE(nowDate));
				tvUnit.setVisibility(View.GONE);

				tvNeedMaintainDesc.setText("应保养时间点：");
				tvNeedMaintainValue.setText(mesg);

				roadView.setRowType(1);
				// Whole days, truncated by integer division. Example: lmDate 30 days ago with
				// nmDate 180 days after it gives begin 30 and end 180. new Date() still has its
				// time of day here.
				long begin = (new Date().getTime() - lmDate.getTime()) / (1000 * 60 * 60 * 24);
				long end = (nmDate.getTime() - lmDate.getTime()) / (1000 * 60 * 60 * 24);

				// When the last maintenance predates the purchase, both distances are measured
				// from buyDate instead.
				if (lmDate.getTime() < DateUtil.parseDate(buyDate).getTime()) {
					begin = (new Date().getTime() - DateUtil.parseDate(buyDate).getTime()) / (1000 * 60 * 60 * 24);
					end = (nmDate.getTime() - DateUtil.parseDate(buyDate).getTime()) / (1000 * 60 * 60 * 24);
				}

				roadView.updateView(0, begin, end);

			} else if (type == 0) {
				String msg1 = nma + "KM";
				// Example: lma 5000, nma 10000. dma 5300 gives "5000.0KM（已过）", since 5500 >= 5300
				// and 9500 > 5300. dma 9700 gives "10000.0KM（将到）". dma 10000 gives "（已到）". dma
				// above nma keeps the plain due mileage.
				if (lma > 0 && lma + 500 >= dma && nma - 500 > dma) {
					msg1 = lma + "KM（已过）";
				} else if (nma - 500 <= dma && nma > dma) {
					msg1 = nma + "KM（将到）";
				} else if (dma == nma) {
					msg1 = nma + "KM（已到）";
				}

				tvCurrentDesc.setText("当前里程：");
				tvCurrentValue.setText(dma + "");
				tvUnit.setVisibility(View.VISIBLE);

				tvNeedMaintainDesc.setText("应保养里程点：");
				tvNeedMaintainValue.setText(msg1);

				roadView.setRowType(0);
				// Progress is relative to lma: with the numbers above, dma 5300 draws 300 of 5000.
				roadView.updateView(0, (float) (dma - lma), (float) (nma - lma));
			} else if (type == 2) {
				
				// 跳转到设置页面
				Intent intent = new Intent(MaintainOfficialActivity.this, MaintainOfficialSettingActivity.class);
				// Unlike the settings button, this path passes no buy date or current mileage, and
				// this page is finished right after.
				intent.putExtra("type", type);
				intent.putExtra("MaxNmm", MaxMnm);
				intent.putExtra("MaxNma", MaxNma);
				intent.putExtra("request_from", MaintainOfficialActivity.class.getName());
				startActivityForResult(intent, REQUEST_SETTING_CODE);
				finish();
				
			}

		} catch (Exception e) {
			Log.e("error", "官方保养界面刷新数据出错：e=", e);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the ids below belong only to this page.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSetting:
			Intent intent = new Intent(MaintainOfficialActivity.this, MaintainOfficialSettingActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("buy_date", buyDate);
			intent.putExtra("now_mileage", nowMileage);
			intent.putExtra("MaxNmm", MaxMnm);
			intent.putExtra("MaxNma", MaxNma);
			intent.putExtra("request_from", MaintainOfficialActivity.class.getName());
			startActivityForResult(intent, REQUEST_SETTING_CODE);
			break;
		case R.id.btnViewPeriod:
			Intent mIntent = new Intent(MaintainOfficialActivity.this, MaintainOfficialManualActivity.class);
			mIntent.putExtra("index", nextMaintainPeriodIndex);
			startActivity(mIntent);
			break;
		case R.id.btnGotoCustom:
			changeCustomModeThread();
			break;
		}
	}
	
	/**
	 * 改变保养提醒到自定义保养提醒的线程
	 */
	private void changeCustomModeThread() {
		new Thread() {
			public void run() {
				// The analytics event is produced on each switch attempt, before the request's
				// outcome is known.
				EventProducer.getInstance().produceEvent("test_upkeep_offical_changetopersonal");
				// The default is the unknown failure, so an exception or an unmatched scode
				// reports that case.
				int what = END_CHANGE_FAILD_UNKNOWN;
				try {
					changeHandler.obtainMessage(BEGIN_CHANGE_CUNSTOM).sendToTarget();
					JSONObject jsParams = new JSONObject();
					jsParams.put("vcmd", "VC1039");
					jsParams.put("Type", "0");
					// "0000" means switched and "3311" means a network failure; any other code
					// stays unknown.
					String scode = new JSONObject(new SimpleVcExecutor().exec(jsParams.toString())).optString("scode");
					if (scode.equals("0000")) {
						what = END_CHANGE_SUCCESS;
					} else if (scode.equals("3311")) {
						what = END_CHANGE_FAILD_NETWORK;
					}
				} catch (Exception e) {
					Log.e("error", "官方保养主界面切换到自定义保养界面出错。e:" + e.getMessage());
				} finally {
					// Sent from finally, so each attempt ends with exactly one closing message
					// that dismisses the waiting dialog.
					changeHandler.obtainMessage(what).sendToTarget();
				}
			}
		}.start();
	}

	private final Handler changeHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case BEGIN_CHANGE_CUNSTOM:
					waitingDlg.setCancelable(false);
					waitingDlg.closeWaitDialog();
					waitingDlg.showWaitDialog(MaintainOfficialActivity.this, "正在切换...", null);
					break;
				case END_CHANGE_SUCCESS:
					waitingDlg.closeWaitDialog();
					// On success this page is replaced by the main maintenance screen, so back
					// does not return to official mode.
					startActivity(new Intent(MaintainOfficialActivity.this, MaintainMainActivity.class));
					finish();
					break;
				case END_CHANGE_FAILD_NETWORK:
					waitingDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(MaintainOfficialActivity.this, "提示", "切换失败，请检查网络设置。");
					break;
				case END_CHANGE_FAILD_UNKNOWN:
					waitingDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(MaintainOfficialActivity.this, "提示", "切换失败，未知错误。");
					break;
				}
			}
			return false;
		}
	});
	
}
