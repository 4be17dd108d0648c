/*
 * Shows a maintenance reminder built from a server response and records which reminders the user
 * has acknowledged. On create it requests data with "VC1036", then fills one layout with
 * maintenance items and another with alarm items. While filling them, it collects their ids into
 * the comma-delimited settingData string. Every exit (the button, title back, system back and
 * slide gesture) runs the same decision. If ids were collected, they are sent with "VC1035" and
 * MaintainMainActivity opens on success. Otherwise the MAINTAIN_TYPE extra decides whether the
 * main screen opens before finishing.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.BaseResp;
import com.zendeza.ccbad.diag.modle.MaintainRemindAlarmInfo;
import com.zendeza.ccbad.diag.modle.MaintainRemindAlarmItem;
import com.zendeza.ccbad.diag.modle.MaintainRemindInfo;
import com.zendeza.ccbad.diag.modle.MaintainRemindInfoItem;
import com.zendeza.ccbad.diag.modle.MaintainRemindResp;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.MaintainRemindContextView;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;

/**
 * 保养提醒
 *
 */
public class MaintainRemindActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values expected in the MAINTAIN_TYPE extra: "1" makes the no-id exit open
	 * MaintainMainActivity, while "0" only closes this screen.
	 */
	public static final String MAINTAIN_TYPE_OFFICE = "0";
	public static final String MAINTAIN_TYPE_CUSTOM = "1";

	private SlidingFinishLayout slidingFinishLayout;

	public static final String MAINTAIN_TYPE = "MaintainType";

	private final Context mContext = this; // Context
	private LinearLayout mBtnBack, mBtnRight;// 抬头上的返回按钮和设置按钮
	private TextView titleView;

	private LinearLayout lnlyMaintainRemindContextAuto;// 自动保养布局（或自检布局）
	private LinearLayout lnlyMaintainRemindContextCustom;// 自定义保养布局（或车主保养）
	private TextView tvMaintainRemindTitle; // 保养标题
	private TextView tvMaintainRemindCustomTitle; //自定义保养标题
	private Button btnRemindKnowed;// 我知道按钮
	/**
	 * Comma-delimited ids collected from the response, ending in a comma once non-empty; for
	 * example, ids 12 then 34 give ",12,34,", and the exit path strips the last comma to send
	 * ",12,34".
	 */
	private String settingData = "";
	/**
	 * Stays empty unless the launching intent carries MAINTAIN_TYPE; both exit paths read it.
	 */
	private String maintainType = "";

	/**
	 * Parts of the last server response, set in processMaintainRemindResult.
	 */
	private MaintainRemindAlarmInfo alarm_info;
	private MaintainRemindInfo maintain_info;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintain_remind);

		// initView must come before initData, because the response callback writes into the views
		// looked up here.
		initView();
		initData();
		initMaintainTypeData();
		
		// Analytics event recorded each time the screen is created.
		EventFactory.getInstance().produceEvent("test_upkeep_remind");
	}

	/**
	 * 初始化页面
	 *
	 */
	private void initView() {
		// 设置title
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.maintain_main_view_title);

		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);

		mBtnRight = (LinearLayout) findViewById(R.id.layout_right);
		// INVISIBLE rather than GONE keeps the title layout's spacing while hiding the right
		// button.
		mBtnRight.setVisibility(View.INVISIBLE);

		lnlyMaintainRemindContextAuto = (LinearLayout) findViewById(R.id.lnlyMaintainRemindContextAuto);
		lnlyMaintainRemindContextCustom = (LinearLayout) findViewById(R.id.lnlyMaintainRemindContextCustom);
		tvMaintainRemindTitle = (TextView) findViewById(R.id.tvMaintainRemindTitle);
		tvMaintainRemindCustomTitle = (TextView) findViewById(R.id.tvMaintainRemindCustomTitle);
		tvMaintainRemindCustomTitle.setVisibility(View.GONE);
		btnRemindKnowed = (Button) findViewById(R.id.btnRemindKnowed);
		btnRemindKnowed.setOnClickListener(this);

		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		// A completed slide takes the same acknowledge path as the back keys instead of simply
		// finishing.
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				iKnowAciton();
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Replaces the listener set in initView, so the title back button runs iKnowAciton, with
		// its analytics event and id submission; onClick does not handle mBtnBack.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iKnowAciton();
			}
		});
	}

	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		// Both callbacks hide the loading indicator before handling the result; an exception
		// thrown by the call itself is only logged.
		showLoading();

		try {

			GetDataUtil.getInstance(mContext).getMaintainRemindData("VC1036", new GetDataRespListener<MaintainRemindResp>() {

				@Override
				public void onResponseWithErrowListener(MaintainRemindResp result, String reqId, int errorNo) {
					hideLoading();
					showErrow(errorNo);
				}

				@Override
				public void onResponseListener(MaintainRemindResp result, String reqId) {
					hideLoading();
					processMaintainRemindResult(result);
				}
			});

		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	/**
	 * 初始化保养类型
	 * 
	 */
	private void initMaintainTypeData() {
		try {
			if (getIntent().getExtras() != null) {
				maintainType = getIntent().getExtras().getString(MAINTAIN_TYPE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == btnRemindKnowed) {
			// Same decision as iKnowAciton, minus the confirm analytics event; any collected id
			// makes the length at least 3, so an empty string goes to the else branch.
			if (settingData.length() > 1) {
				String settingIds = settingData.substring(0, settingData.length() - 1);

				// 調用finish接口
				processMiantainRemindFinish(settingIds);
			} else {
				Intent si = null;
				if (maintainType.equals(MAINTAIN_TYPE_CUSTOM)) {
					si = new Intent(this, MaintainMainActivity.class);
				} else if (maintainType.equals(MAINTAIN_TYPE_OFFICE)) {
					// 官方保养类型不跳转保养主页
				}
				if (si != null) {
					startActivity(si);
				}
				finish();
			}
		}
	}

	/**
	 * 我知道
	 * 
	 */
	private void iKnowAciton() {
		// 数据埋点：我知道
		EventFactory.getInstance().produceEvent("test_upkeep_confirm");
		
		// If ids were collected, they are submitted and the success callback opens the main
		// screen; if none were collected, the screen closes directly according to maintainType.
		if (settingData.length() > 1) {
			String settingIds = settingData.substring(0, settingData.length() - 1);

			// 調用finish接口
			processMiantainRemindFinish(settingIds);

		} else {
			Intent si = null;
			if (maintainType.equals(MAINTAIN_TYPE_CUSTOM)) {
				si = new Intent(this, MaintainMainActivity.class);
			} else if (maintainType.equals(MAINTAIN_TYPE_OFFICE)) {
				// 官方保养类型不跳转保养主页
			}
			if (si != null) {
				startActivity(si);
			}
			finish();
		}
	}

	/**
	 * 处理获取后台的数据
	 * 
	 * @param resp
	 */
	private void processMaintainRemindResult(MaintainRemindResp resp) {
		alarm_info = resp.getAlarm_info();
		maintain_info = resp.getMaintain_info();

		// The title prefers the maintenance plate number; the alarm plate number is used only when
		// maintenance data or its list is missing.
		if (maintain_info != null && maintain_info.getList() != null) {
			tvMaintainRemindTitle.setText("您的爱车" + maintain_info.getLpno() + "需要保养了");
			// 将保养id加入一个字段中
			String maintainId = maintain_info.getId();
			// The maintenance record id is queued only when it has at least one item; an empty id,
			// or one already contained in settingData, is skipped.
			if (maintain_info.getList().size() > 0) {
				if (!settingData.contains(maintainId) || TextUtils.isEmpty(settingData)) {
					if (!TextUtils.isEmpty(maintainId)) {
						if (!settingData.endsWith(",")) {
							settingData += ",";
						}
						settingData += maintainId + ",";
					}
				}
			}

			for (int i = 0; i < maintain_info.getList().size(); i++) {
				// Maintenance items go into the auto layout with a false flag and their item type,
				// while alarms below go into the custom layout with true and a null type.
				MaintainRemindContextView contextView = new MaintainRemindContextView(mContext, false);
				MaintainRemindInfoItem item = maintain_info.getList().get(i);

				contextView.setData(item.getTitle(), item.getDescription(), item.getType());
				lnlyMaintainRemindContextAuto.addView(contextView);
			}

		}

		if (alarm_info != null && alarm_info.getList() != null) {
			if (maintain_info == null || maintain_info.getList() == null) {
				tvMaintainRemindTitle.setText("您的爱车" + alarm_info.getLpno() + "需要保养了");
			}

			// 将故障id加入一个字段中
			for (int i = 0; i < alarm_info.getList().size(); i++) {
				MaintainRemindContextView customcontextView = new MaintainRemindContextView(mContext, true);
				MaintainRemindAlarmItem alarmItem = alarm_info.getList().get(i);
				customcontextView.setData(alarmItem.getTitle(), alarmItem.getDescription(), null);

				// Each alarm id is appended the same way as the maintenance id; for example,
				// ",12," plus alarm 7 becomes ",12,7,".
				String dtcId = alarmItem.getId();
				if (!settingData.contains(dtcId) || TextUtils.isEmpty(settingData)) {
					if (!TextUtils.isEmpty(dtcId)) {
						if (!settingData.endsWith(",")) {
							settingData += ",";
						}
						settingData += dtcId + ",";
					}
				}

				lnlyMaintainRemindContextCustom.addView(customcontextView);
			}
		}
	}

	// 调用finish接口
	private void processMiantainRemindFinish(String settingId) {

		try {
			// Sends the collected ids with fixed arguments; on error the screen stays open, so any
			// later exit submits them again.
			GetDataUtil.getInstance(mContext).modifyMaintainRemind("VC1035", "MaintainRemind", "0", settingId, new GetDataRespListener<BaseResp>() {

				@Override
				public void onResponseWithErrowListener(BaseResp result, String reqId, int errorNo) {
					showErrow(errorNo);
				}

				@Override
				public void onResponseListener(BaseResp result, String reqId) {
					// A repeated tap or back press sends the request again; only the first success opens the next screen.
					if (isFinishing()) {
						return;
					}
					Intent maintainMain = new Intent(MaintainRemindActivity.this, MaintainMainActivity.class);
					startActivity(maintainMain);
					finish();
				}
			});
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {

		iKnowAciton();
	}
}
