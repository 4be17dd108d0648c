/*
 * Shows the fuel medal screen from a mileage snapshot passed as a string extra. After the layout
 * is set, onCreate finds the views and loads two ranking text arrays, then initData parses the
 * extra and updateShow fills the badge, average consumption and a composed description. The sign
 * of Ranking chooses a saving or a heavy-consumption badge, and its size chooses the digit image
 * and text. The report button passes the same raw extra on to FuelReportActivity, and the share
 * button uses the base screenshot-share flow.
 */
package com.zendeza.ccbad.medal.fuel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.medal.MedalManager;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StringUtil;

/**
 * 省油勋章
 * 
 */
public class FuelMedalActivity extends BaseMedalActivity implements View.OnClickListener {

	/** 保存截屏文件成功 */
	public static final int MSG_SCREEN_SHOOT_SUCCESS = 6230;
	/** 保存截屏文件失败 */
	public static final int MSG_SCREEN_SHOOT_FAIL = 6231;

	private ImageView ivAniam;
	private ImageView ivScoreBg;
	private ImageView ivScoreNumber;
	private TextView tvScoreText;
	private TextView tv100fc;
	private TextView tvDiscrText;
	private Button btnReport;
	private Button btnShare;

	/**
	 * Index i holds the digit image for rank i+1, so ranks 1 to 10 use indices 0 to 9.
	 */
	private final int[] scores = { R.drawable.ic_number1, R.drawable.ic_number2,
			R.drawable.ic_number3, R.drawable.ic_number4, R.drawable.ic_number5,
			R.drawable.ic_number6, R.drawable.ic_number7, R.drawable.ic_number8,
			R.drawable.ic_number9, R.drawable.ic_number10 };

	/**
	 * Indexed in the same way as scores; both text arrays are loaded in onCreate before initData
	 * uses them.
	 */
	private String[] shengyouRankingTexts;
	private String[] haoyouRankingTexts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, and the layout must be set
		// before super.onCreate so the base class can find closePageBtn.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fuel_medal);
		super.onCreate(savedInstanceState);

		// 初始化页面
		ivAniam = (ImageView) findViewById(R.id.iv_fuel_medal_aima);
		ivAniam.setAnimation(GeneralUtil.getRotateAnimation());
		ivScoreBg = (ImageView) findViewById(R.id.iv_fuel_medal_score_bg);
		ivScoreNumber = (ImageView) findViewById(R.id.iv_fuel_medal_score_number);
		tvScoreText = (TextView) findViewById(R.id.tv_fuel_medal_score_text);
		tv100fc = (TextView) findViewById(R.id.tv_fuel_medal_100fc);
		tvDiscrText = (TextView) findViewById(R.id.tv_fuel_medal_discr_text);
		btnReport = (Button) findViewById(R.id.btn_fuel_medal_report);
		btnShare = (Button) findViewById(R.id.btn_fuel_medal_share);

		btnReport.setOnClickListener(this);
		btnShare.setOnClickListener(this);

		shengyouRankingTexts = getResources().getStringArray(R.array.shengyouRankingText);
		haoyouRankingTexts = getResources().getStringArray(R.array.haoyouRankingText);

		// Runs last because updateShow writes into the views found above.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		MileageSnapshot mileageSnapshot = new MileageSnapshot();
		// Fills the snapshot fields from the string stored under MILEAGE_KEY.
		mileageSnapshot.serialize(getIntent().getStringExtra(MedalManager.MILEAGE_KEY));
		if (mileageSnapshot != null) {
			
			Log.d("debug","medal 勋章排行数据Ranking:"+mileageSnapshot.Ranking);
			Log.d("debug","medal 所有数据:"+mileageSnapshot.toString());
			updateShow(mileageSnapshot);
		}
	}

	/**
	 * 更新数据
	 * @param mileageSnapshot
	 */
	@SuppressWarnings("deprecation")
	private void updateShow(MileageSnapshot mileageSnapshot) {
		// Pieces are appended in order: ranking sentence, mileage, duration, then the total cost.
		StringBuffer buffer = new StringBuffer();
		// 勋章排行
		if (mileageSnapshot.Ranking > 0) {
			// 省油
			ivScoreBg.setImageResource(R.drawable.ic_fuel_saving);
			// Ranking 3 selects scores[2] (ic_number3) and shengyouRankingTexts[2]; the code needs
			// Ranking between 1 and 10 here.
			ivScoreNumber.setImageDrawable(getResources().getDrawable(
					scores[mileageSnapshot.Ranking - 1]));
			tvScoreText.setText(shengyouRankingTexts[mileageSnapshot.Ranking - 1]);
			buffer.append(getString(R.string.activity_fuel_medal_description_0));

		} else if (mileageSnapshot.Ranking < 0) {
			// 耗油大户
			ivScoreBg.setImageResource(R.drawable.ic_fuel_consumption);
			// Ranking -2 becomes index 1 in the consumption texts; a Ranking of 0 leaves the badge
			// as laid out, and the description starts directly with the mileage.
			ivScoreNumber.setImageDrawable(getResources().getDrawable(
					scores[-mileageSnapshot.Ranking - 1]));
			tvScoreText.setText(haoyouRankingTexts[-mileageSnapshot.Ranking - 1]);
			buffer.append(getString(R.string.activity_fuel_medal_description_1));
		}

		// 平均油耗
		tv100fc.setText(mileageSnapshot.AvgFc);

		buffer.append(mileageSnapshot.TravelMa);
		buffer.append(getString(R.string.activity_fuel_medal_description_2));
		// 点火时长
		Long seconds = Long.parseLong(mileageSnapshot.TravelLen);
		String timeStr = DateUtil.convertChineseFormatTime(seconds);
		buffer.append(timeStr);
		// 总共花掉
		try {

			// Example: costs 1.2, 3.4 and 5.0 sum to 9.6. If any of the three fails to parse, the
			// cost text is skipped entirely, because the appends come after the sum.
			float count = Float.parseFloat(mileageSnapshot.IdlingEcost)
					+ Float.parseFloat(mileageSnapshot.LowSpeedEcost)
					+ Float.parseFloat(mileageSnapshot.HighSpeedEcost);
			buffer.append(getString(R.string.activity_fuel_medal_description_3));
			buffer.append(StringUtil.formatDouble1Decimal(count));
			buffer.append(getString(R.string.activity_fuel_medal_description_4));
		} catch (Exception e) {
			Log.e("error", "计算油费出现格式转换错误", e);
		}
		tvDiscrText.setText(buffer.toString());
	}

	@Override
	public void onClick(View v) {

		// Lets the base class handle the close button before these ids are checked.
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_fuel_medal_report:
			Intent intent = new Intent(FuelMedalActivity.this, FuelReportActivity.class);
			// Forwards the unparsed extra so the report screen reads the same snapshot.
			intent.putExtra(MedalManager.MILEAGE_KEY, getIntent().getStringExtra(
					MedalManager.MILEAGE_KEY));
			startActivity(intent);
			break;
		case R.id.btn_fuel_medal_share:
			// Passes the base default text, which the base stores again before sharing.
			shootAndShare(shareContent);
			break;
		default:
			break;
		}
	}
}
