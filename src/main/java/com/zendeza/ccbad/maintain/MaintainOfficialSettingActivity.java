/*
 * Lets the user choose a mileage-based or time-based official maintenance reminder, then enter a
 * current mileage or a purchase date, and saves that choice to the server. The launching intent's
 * extras preset the mode, date, mileage and upper limits, and `save` checks the input against
 * those limits before filling `mSetting`. `uploadToServerThread` sends the setting from a worker
 * thread and posts result codes to `myHandler`, so all dialog and UI work runs on the handler's
 * thread. On success the handler works out a reminder index from the device's local
 * `maintain_period` rows, resets `RemindManager`'s reminder, and either returns a result or opens
 * `MaintainOfficialActivity`.
 */
package com.zendeza.ccbad.maintain;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.maintain.dateView.DateSelectView;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SimpleVcExecutor;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.MaintainOfficialSetting;
import com.zendeza.ccbad.impl.table.MaintainPeriod;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 保养设置主界面
 *
 */
public class MaintainOfficialSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * 请求参数tag，标识用户请求来自哪个界面(类名)
	 */
	public static final String REQUEST_FROM = "request_from";

	/**
	 * 请求参数tag，标识保养模式类型(0 按里程，1 按时间)
	 */
	public static final String TYPE = "type";

	/**
	 * 请求参数tag，标识购买日期
	 */
	public static final String BUY_DATE = "buy_date";

	/**
	 * 请求参数tag，标识当前行驶里程
	 */
	public static final String NOW_MILEAGE = "now_mileage";

	/**
	 * 请求参数tag，标识最大保养周期，单位(月)
	 */
	public static final String MAX_MAINTAIN_MONTH = "MaxNmm";

	/**
	 * 请求参数tag，标识最大保养里程，单位(km)
	 */
	public static final String MAX_MAINTAIN_MA = "MaxNma";

	/**
	 * 保养模式设置对象
	 */
	MaintainOfficialSetting mSetting = null;

	// 界面滑动关闭对象
	private SlidingFinishLayout slidingFinishLayout;

	// 界面控件
	private LinearLayout lnlyBack;
	private LinearLayout lnlyAdd;
	private TextView tvAdd;
	private TextView tvTitle;
	private LinearLayout lnlyTime;
	private CheckBox cbChooseTime;
	private LinearLayout lnlyBuyDate;
	private TextView tvBuyDate;
	private LinearLayout lnlyMileage;
	private CheckBox cbChooseMileage;
	private LinearLayout lnlyNowMileage;
	private EditText etNowMileage;

	// 日历选择控件
	private RelativeLayout layoutDateView;
	private DateSelectView dateSelectView;
	private Button btnDateCancle;
	private Button btnDateOk;

	private SocketWaitingDlg sWaitingDlg;
	/**
	 * Message codes that the upload thread posts to `myHandler`; each one maps to one branch of
	 * `handleMessage`.
	 */
	private final static int BEGIN_SAVE = 0;
	private final static int SAVE_SUCCESS = 1;
	private final static int SAVE_FAILD_NETWORK = 2;
	private final static int SAVE_FAILD_UNKNOWN = 3;

	private String requestFrom;
	/**
	 * Mode taken from the extras, where an absent key gives 2 and selects neither checkbox. `save`
	 * declares a local `type` that shadows this field, so the field keeps the extra's value and
	 * the success branch reads that value.
	 */
	private int type;
	/**
	 * Upper limits from the extras, where 0 means that `save` applies no limit check.
	 */
	private int maxMaintainMonth = 0;
	private double maxMaintainMa = 0;
	/**
	 * Query template whose `%s` is filled with the device serial after single quotes are doubled.
	 */
	private static final String SELECT_MAINTAIN_PERIOD = "select * from maintain_period where sn = '%s';";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintain_official_setting);

		// A new setting object is made on each create, and `save` fills it just before upload.
		mSetting = new MaintainOfficialSetting();

		initView();

		EventProducer.getInstance().produceEvent("test_upkeep_offical_officalset");
	}

	/**
	 * 初始化界面相关控件
	 */
	private void initView() {
		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				MaintainOfficialSettingActivity.this.finish();
			}
		});

		lnlyBack = (LinearLayout) findViewById(R.id.layout_back);
		lnlyBack.setOnClickListener(this);

		lnlyAdd = (LinearLayout) findViewById(R.id.layout_right);
		lnlyAdd.setOnClickListener(this);

		tvAdd = (TextView) findViewById(R.id.right_text);
		tvAdd.setText("确定");

		tvTitle = (TextView) findViewById(R.id.main_title);
		tvTitle.setText("选择保养模式");

		lnlyTime = (LinearLayout) findViewById(R.id.lnlyTime);
		cbChooseTime = (CheckBox) findViewById(R.id.cbChooseTime);

		lnlyBuyDate = (LinearLayout) findViewById(R.id.lnlyBuyDate);
		tvBuyDate = (TextView) findViewById(R.id.tvBuyDate);

		lnlyMileage = (LinearLayout) findViewById(R.id.lnlyMileage);
		cbChooseMileage = (CheckBox) findViewById(R.id.cbChooseMileage);

		lnlyNowMileage = (LinearLayout) findViewById(R.id.lnlyNowMileage);
		etNowMileage = (EditText) findViewById(R.id.etNowMileage);
		setEditLimit();

		tvBuyDate.setOnClickListener(this);

		lnlyTime.setOnClickListener(this);
		lnlyMileage.setOnClickListener(this);

		layoutDateView = (RelativeLayout) findViewById(R.id.layout_date_view);
		dateSelectView = (DateSelectView) findViewById(R.id.date_select_view);
		dateSelectView.setBeginYear(2003);
		btnDateCancle = (Button) findViewById(R.id.date_btn_cancle);
		btnDateOk = (Button) findViewById(R.id.date_btn_ok);
		btnDateCancle.setOnClickListener(this);
		btnDateOk.setOnClickListener(this);

		// 获取传入参数
		Bundle bundle = this.getIntent().getExtras();
		// With no extras at all, `type` stays 0, the limits stay 0 and `requestFrom` stays null,
		// and no mode is selected here.
		if (bundle != null) {
			type = bundle.getInt(TYPE, 2);

			if (type == 0)// 按公里
			{
				selectMileage();
			} else if (type == 1)// 按时间
			{
				selectTime();
			}

			// The buy date is normalised to the standard format, and a missing or unparseable
			// value falls back to today.
			String buyDate = bundle.getString(BUY_DATE);
			if (buyDate == null) {
				buyDate = DateUtil.getDate_STANDARD_DATE(new Date());
			} else {
				if (DateUtil.parseDate(buyDate) != null) {
					buyDate = DateUtil.getDate_STANDARD_DATE(DateUtil.parseDate(buyDate));
				} else {
					buyDate = DateUtil.getDate_STANDARD_DATE(new Date());
				}
			}
			tvBuyDate.setText(buyDate);

			double nowMileage = bundle.getDouble(NOW_MILEAGE, 0d);
			// The mileage is shown as a double string, so an absent value shows as "0.0".
			etNowMileage.setText(nowMileage + "");

			requestFrom = bundle.getString(REQUEST_FROM);

			this.maxMaintainMonth = bundle.getInt(MAX_MAINTAIN_MONTH, 0);
			this.maxMaintainMa = bundle.getDouble(MAX_MAINTAIN_MA, 0d);
		}

		sWaitingDlg = new SocketWaitingDlg();
	}

	/**
	 * 设置EditText控件的小数点位数为2位
	 */
	private void setEditLimit() {
		etNowMileage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts input to two decimals, so "12.345" has its dot at index 2, and 2+3 < 6
				// gives "12.34". The `setText` fires this watcher again, but then 5 < 5 is false,
				// so it doesn't loop, and the cursor moves to the end.
				String text = s.toString();
				if (text.contains(".")) {
					int index = text.indexOf(".");
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						etNowMileage.setText(text);
						etNowMileage.setSelection(text.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBuyDate: // 购车日期
			// The picker opens on the date now shown, or on today if that text doesn't parse.
			layoutDateView.setVisibility(View.VISIBLE);
			try {
				Date date = DateUtil.parseDate(tvBuyDate.getText().toString());
				if (date == null)
					date = new Date();
				dateSelectView.setSelectDate(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.date_btn_cancle: // 取消选择日期
			layoutDateView.setVisibility(View.GONE);
			break;
		case R.id.date_btn_ok: // 确定选择日期
			try {
				// The picker value is parsed with the Chinese year/month/day pattern, so it must
				// produce text in that form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
				Date d = sdf.parse(dateSelectView.getValue());
				Date n = new Date();
				// `n` is the last second of today, so any time today passes and only a later day
				// is refused. On refusal the `break` skips the hide below and leaves the picker
				// open.
				n.setHours(23);
				n.setMinutes(59);
				n.setSeconds(59);
				if ((d.getTime() > n.getTime())) {
					// 日期无效时保持日期选择控件可见
					Toast.makeText(this, "不能大于当前日期！", Toast.LENGTH_SHORT).show();
					break;
				}
				tvBuyDate.setText(DateUtil.getDate_STANDARD_DATE(d));
			} catch (Exception e) {
				e.printStackTrace();
			}
			layoutDateView.setVisibility(View.GONE);
			break;
		case R.id.layout_back: // 返回
			this.finish();
			break;
		case R.id.layout_right: // 确定
			save();
			break;
		case R.id.lnlyTime:// 时间
			selectTime();
			break;
		case R.id.lnlyMileage:// 里程
			// Picking mileage mode also closes the date picker, since its date row is being
			// hidden.
			layoutDateView.setVisibility(View.GONE);
			selectMileage();
			break;
		}
	}

	/**
	 * 选取里程提醒
	 */
	private void selectMileage() {
		// The two modes are exclusive: each helper checks one box, unchecks the other and shows
		// only its own input row.
		cbChooseTime.setChecked(false);
		lnlyBuyDate.setVisibility(View.GONE);
		cbChooseMileage.setChecked(true);
		lnlyNowMileage.setVisibility(View.VISIBLE);
	}

	/**
	 * 选取时间提醒
	 */
	private void selectTime() {
		cbChooseTime.setChecked(true);
		lnlyBuyDate.setVisibility(View.VISIBLE);
		cbChooseMileage.setChecked(false);
		lnlyNowMileage.setVisibility(View.GONE);
	}

	/**
	 * 保存设置
	 */
	private void save() {
		// Neither box is checked when the extras held no mode and the user hasn't tapped a mode
		// row.
		if (!cbChooseMileage.isChecked() && !cbChooseTime.isChecked()) {
			GeneralUtil.showMyAlert(this, "提示", "请先选择一种提醒方式。");
			return;
		}
		int type = 0;
		// The date and mileage are both read whatever the mode, and both are stored in `mSetting`.
		Date buyDate = DateUtil.parseDate(tvBuyDate.getText().toString());
		double nowMileage = NumberUtil.toDouble(etNowMileage.getText().toString());
		if (cbChooseMileage.isChecked()) {// 按公里
			type = 0;
			if (nowMileage < 0) {
				GeneralUtil.showMyAlert(this, "提示", "行驶里程不能小于0KM。");
				return;
			}

			// The mileage cap applies only when a positive maximum came in through the extras.
			if ((maxMaintainMa > 0) && nowMileage > maxMaintainMa) {
				GeneralUtil.showMyAlert(this, "提示", "行驶里程不能大于官方建议的最大值" + maxMaintainMa + "KM。");
				return;
			}
		} else if (cbChooseTime.isChecked()) { // 按时间
			type = 1;
			if (buyDate == null) {
				GeneralUtil.showMyAlert(this, "提示", "请先输入购车时间。");
				return;
			}

			if (maxMaintainMonth > 0) {
				Calendar c = Calendar.getInstance();
				c.setTime(buyDate);
				c.add(Calendar.MONTH, maxMaintainMonth);

				// Whole days by which today is past buy date + max months, where integer division
				// truncates toward zero. With a 12-month max and a buy date 13 months ago, this
				// gives about 30 days and refuses the date. Being less than one day past gives 0
				// and passes.
				long differenceInDay = (new Date().getTime() - c.getTimeInMillis()) / (24 * 60 * 60 * 1000);

				if (0 < differenceInDay) {
					c.setTime(new Date());
					// The earliest allowed date in the alert is today minus the maximum months.
					c.add(Calendar.MONTH, -maxMaintainMonth);
					GeneralUtil.showMyAlert(this, "提示", "官方建议的最大保养周期是" + maxMaintainMonth + "个月，购车时间不能早于"
							+ DateUtil.getDate_STANDARD_DATE(c.getTime()) + "。");
					return;
				}
			}
		}

		// `Type` is "0" or "1", `BuyDate` uses the yyyyMMdd form and `Dma` is the mileage as a
		// double string; the success handler parses these back.
		mSetting.Type = type + "";
		mSetting.BuyDate = DateUtil.getDate_yyyyMMdd(buyDate);
		mSetting.Dma = nowMileage + "";

		uploadToServerThread();
	}

	/**
	 * 线程上传服务器
	 */
	private void uploadToServerThread() {
		new Thread() {

			@Override
			public void run() {
				try {
					// The waiting dialog is requested through the handler first, because this
					// thread must not touch views.
					myHandler.obtainMessage(BEGIN_SAVE).sendToTarget();

					SimpleVcExecutor sve = new SimpleVcExecutor();
					// The request is the setting's serialized JSON with a `vcmd` field added
					// naming the command.
					JSONObject json = new JSONObject(mSetting.deSerialize());
					json.put("vcmd", "VC1041");
					String resultStr = sve.exec(json.toString());
					JSONObject result = new JSONObject(resultStr);
					String scode = result.optString("scode");
					// `scode` "0000" counts as success and "3311" as a network failure; any other
					// code, or a reply that has no `scode`, counts as an unknown failure.
					if (scode.equals("0000")) {
						myHandler.obtainMessage(SAVE_SUCCESS).sendToTarget();
					} else if (scode.equals("3311")) {
						myHandler.obtainMessage(SAVE_FAILD_NETWORK).sendToTarget();
					} else {
						// 与服务器连接出现未知问题
						myHandler.obtainMessage(SAVE_FAILD_UNKNOWN).sendToTarget();
					}

				} catch (Exception e) {
					// Any exception, including a reply that is not JSON, ends in the
					// unknown-failure message so the dialog still closes.
					Log.e("error", "设置界面上传官方保养数据到服务器出错. e:" + e.getMessage());
					// 与服务器连接出现未知问题
					myHandler.obtainMessage(SAVE_FAILD_UNKNOWN).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Built with the default constructor in a field initializer, so it delivers messages on the
	 * thread that constructs the activity.
	 */
	private final Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case BEGIN_SAVE: // 提示开始保存
					sWaitingDlg.setCancelable(false);
					sWaitingDlg.showWaitDialog(MaintainOfficialSettingActivity.this, "正在保存设置...", null);
					break;
				case SAVE_SUCCESS: // 保存成功
					sWaitingDlg.closeWaitDialog();
					// The reminder is keyed by the last connected device's id, and its periods are
					// looked up by that device's serial.
					String deviceId = CommonData.LastConnectedDevice.ObdDeviceId;
					String businessId = "OfficialMntRemind";
					String sn = CommonData.LastConnectedDevice.ObdSn;

					List<MaintainPeriod> mPeriods = getMaintainPeriodsFromLocal(sn);
					if (mPeriods == null) {
						mPeriods = new ArrayList<MaintainPeriod>();
					}
					// The index stays 0 when no periods are stored or none of them has been passed
					// yet.
					int index = 0;
					if (mSetting.Type.equals("0")) // 按公里
					{
						double dma = NumberUtil.toDouble(mSetting.Dma);
						// Keeps the `Index` of the last row, in query order, whose mileage is
						// below the entered one. For rows of 5000, 10000 and 15000 with indices 1,
						// 2 and 3, a mileage of 12000 gives 2.
						for (int i = 0; i < mPeriods.size(); i++) {
							double mileage = NumberUtil.toDouble(mPeriods.get(i).Mileage);
							if (dma > mileage) {
								index = NumberUtil.toInt(mPeriods.get(i).Index);
							}
						}

					} else if (mSetting.Type.equals("1")) // 按时间
					{
						Calendar beginDate = Calendar.getInstance();
						beginDate.setTime(DateUtil.parseDate(mSetting.BuyDate));
						// Today is formatted and parsed back, so it uses the same day precision as
						// the stored buy date.
						Date nowDate = DateUtil.parseDate(DateUtil.getDate_STANDARD_DATE(new Date()));
						for (int i = 0; i < mPeriods.size(); i++) {
							// Each period is offset from a fresh copy of the buy date, so month
							// offsets don't add up across loop passes.
							Calendar c = (Calendar) beginDate.clone();

							c.add(Calendar.MONTH, NumberUtil.toInt(mPeriods.get(i).Month));
							if (nowDate.getTime() > c.getTimeInMillis()) {
								index = NumberUtil.toInt(mPeriods.get(i).Index);
							}
						}

					}

					// The old reminder is cancelled, the new index is stored, and then reminders
					// under the "MaintainRemind" key are refreshed.
					RemindManager.Instance.cancleBusinessRemind(deviceId, businessId);
					RemindManager.Instance.setBusinessRemindSetting(deviceId, businessId, index + "");
					RemindManager.Instance.refreshBusinessRemind(deviceId, "MaintainRemind");

					// When opened from `MaintainOfficialActivity` with a preset mode, it only
					// reports `RESULT_OK` to that caller. Otherwise it opens that activity, and in
					// every case this screen finishes.
					if (MaintainOfficialActivity.class.getName().equals(requestFrom)) {
						if (type != 2)
							setResult(Activity.RESULT_OK);
						else
							startActivity(new Intent(MaintainOfficialSettingActivity.this, MaintainOfficialActivity.class));
					} else {
						startActivity(new Intent(MaintainOfficialSettingActivity.this, MaintainOfficialActivity.class));
					}
					finish();
					break;
				case SAVE_FAILD_NETWORK: // 保存失败，网络异常
					sWaitingDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(MaintainOfficialSettingActivity.this, "提示", "保存失败，请检查网络设置。");
					break;
				case SAVE_FAILD_UNKNOWN:
					sWaitingDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(MaintainOfficialSettingActivity.this, "提示", "保存失败，未知异常。");
					break;
				default:
					break;
				}
			}
			// Returning false lets the Handler's own `handleMessage` run too, which does nothing
			// because it isn't overridden.
			return false;
		}
	});

	/**
	 * 从本地数据库中获取某设备的所有保养周期
	 * 
	 * @param sn
	 *            设备序列号
	 * @return 保养周期列表，没有数据时为null
	 */
	private List<MaintainPeriod> getMaintainPeriodsFromLocal(String sn) {
		List<MaintainPeriod> mList = null;
		Cursor cursor = null;
		try {
			// 转义单引号，防止拼接SQL出错
			String sql = String.format(SELECT_MAINTAIN_PERIOD, sn == null ? null : sn.replace("'", "''"));
			cursor = SqliteManager.getInstance().executeQuery(sql);
			// A query that yields no rows leaves the result null, and the caller swaps in an empty
			// list.
			if (cursor != null && cursor.getCount() > 0) {
				mList = new ArrayList<MaintainPeriod>();
				while (cursor.moveToNext()) {
					MaintainPeriod p = new MaintainPeriod();
					p.parseDataFromLocalDb(cursor);
					mList.add(p);
				}
			}
		} catch (Exception e) {
			// On an error the list built so far, which may be partial or null, is still returned.
			Log.e("error", "从本地获取保养周期数据出错  sn=" + sn + "e:" + e.getMessage());
		} finally {
			// The cursor is closed in every case, including after an exception.
			if (cursor != null)
				cursor.close();
		}
		return mList;
	}
}
