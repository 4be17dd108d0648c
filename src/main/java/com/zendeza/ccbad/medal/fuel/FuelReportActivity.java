/*
 * Shows a fuel report for one trip: onCreate loads the note string arrays and binds the views,
 * then initData parses a MileageSnapshot from the launching intent and updateShow fills five
 * metric rows. Each row method computes its value, then applies one of three styles. The good
 * style (good icon, color and background, plus a note from reportGoodNoteTexts) needs a positive
 * Ranking and a value past the good threshold. The bad style needs a negative Ranking and a value
 * past the bad threshold, and uses reportBadNoteTexts; every other case gets the neutral style.
 * Any row that shows a note sets the shared isShowNoteText flag, which updateShow reads last to
 * decide whether the extra note appears.
 */
package com.zendeza.ccbad.medal.fuel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.medal.MedalManager;

import java.text.DecimalFormat;

/*
 * @Description: 省油报告，显示具体形象状态
 */
public class FuelReportActivity extends BaseMedalActivity {
	/**
	 * Thresholds come in pairs: the GOOD value is tested only when Ranking > 0 and the BAD value
	 * only when Ranking < 0. Average speed and high-speed fuel share are good at or above and bad
	 * at or below their limits; the low-speed, brake and acceleration shares are the reverse.
	 */
	private static final int AVG_SPEED_GOOD = 45;//好的平均速度，该数以上
	private static final int AVG_SPEED_BAD = 30;//平均速度，该数以下表示耗油
	/**
	 * Percent of fuel burned at high speed: 80 or more is good, 70 or less is bad.
	 */
	private static final int HIGHT_SPEED_PRECENT_GOOD = 80;
	private static final int HIGHT_SPEED_PRECENT_BAD = 70;
	/**
	 * Percent of mileage driven at low speed: 5 or less is good, 10 or more is bad.
	 */
	private static final int LOW_SPEED_MILE_PRECENT_GOOD = 5;
	private static final int LOW_SPEED_MILE_PRECENT_BAD = 10;
	private static final int BRAKE_TIMES_GOOD = 5;//急刹车占比，该数以下
	private static final int BRAKE_TIMES_BAD = 20;//急刹车占比，该数以上(该行为危险行为)
	private static final int ACCEL_TIMES_GOOD = 10;//急加速占比，该数以下
	private static final int ACCEL_TIMES_BAD = 30;//急加速占比，该数以上(该行为危险行为)	

	private TextView tvTitle;
	private ImageButton rightBtn;
	
	private TextView tv100fc;
	private TextView tvAvgSpeed, tvHightSpeedFcPrecent, tvLowMilePrecent, tvFastBrakePrecent, tvFastAccelerationPrecent ;
	private ImageView ivAvgSpeed, ivHightSpeedFcPrecent, ivLowMilePrecent, ivFastBrakePrecent, ivFastAccelerationPrecent;
	private LinearLayout llAvgSpeed,llHightSpeedFcPrecent, llLowMilePrecent,llFastBrakePrecent, llFastAccelerationPrecent;
	
	private TextView tvNoteTitle,tvNote1,tvNote2,tvNote3,tvNote4,tvNote5,tvNoteExtra;
	private ImageView ivLine;
	/**
	 * Set to true by any row that shows its note and never set back to false in this class, so
	 * after the five rows it tells whether at least one note is visible.
	 */
	private boolean isShowNoteText = false;	
	private String[] reportGoodNoteTexts,reportBadNoteTexts;
	/**
	 * Index 0 is the good icon and 1 the bad icon; neutral rows hide the image instead.
	 */
	private final int[] iconId = new int[] { R.drawable.ic_good, R.drawable.ic_bad };
	
	/**
	 * Both color arrays are indexed 0 good, 1 bad, 2 neutral, matching the three branches of every
	 * row method.
	 */
	private final int[] bgColorId = new int[] { R.color.good_bg, R.color.bad_bg,R.color.normal_bg };
	private final int[] numberColorId = new int[] { R.color.good_number_color, R.color.bad_number_color,R.color.normal_number_color };
	/**格式化百分数*/
	private final DecimalFormat fromatPercent = new DecimalFormat("###.##");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the inflated views already exist
		// during the base class's onCreate.
		this.setContentView(R.layout.activity_report);
		super.onCreate(savedInstanceState);
		// Each array needs at least five entries, since the row methods index them 0 to 4, one per
		// metric.
		reportGoodNoteTexts = getResources().getStringArray(R.array.reportGoodNoteText);
		reportBadNoteTexts = getResources().getStringArray(R.array.reportBadNoteText);
		// initView must run before initData because updateShow writes into the views it looks up.
		initView();
		initData();		
	}
	
	private void initView() {		
		// The top-right button captures the screen and shares it with the inherited shareContent.
		rightBtn = (ImageButton) this.findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shootAndShare(shareContent);
			}
		});

		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.activity_fuel_report_title));
		
		// Each metric has three views: an icon, a value text, and a row layout whose background
		// carries the status color.
		ivAvgSpeed = (ImageView) findViewById(R.id.iv_activity_report_avg_speed);
		ivHightSpeedFcPrecent = (ImageView) findViewById(R.id.iv_activity_report_high_speed_fc_precent);
		ivLowMilePrecent = (ImageView) findViewById(R.id.iv_activity_report_low_mile_precent);
		ivFastBrakePrecent = (ImageView) findViewById(R.id.iv_activity_report_fast_brake_precent);
		ivFastAccelerationPrecent = (ImageView) findViewById(R.id.iv_activity_report_fast_acceleration_precent);
		
		tv100fc = (TextView) findViewById(R.id.tv_activity_report_100fc);
		tvAvgSpeed = (TextView) findViewById(R.id.tv_activity_report_avg_speed);
		tvHightSpeedFcPrecent = (TextView) findViewById(R.id.tv_activity_report_high_speed_fc_precent);
		tvLowMilePrecent = (TextView) findViewById(R.id.tv_activity_report_low_mile_precent);
		tvFastBrakePrecent = (TextView) findViewById(R.id.tv_activity_report_fast_brake_precent);
		tvFastAccelerationPrecent = (TextView) findViewById(R.id.tv_activity_report_fast_acceleration_precent);
		
		llAvgSpeed = (LinearLayout) findViewById(R.id.ll_activity_report_avg_speed);
		llHightSpeedFcPrecent = (LinearLayout) findViewById(R.id.ll_activity_report_high_speed_fc_precent);
		llLowMilePrecent = (LinearLayout) findViewById(R.id.ll_activity_report_low_mile_precent);
		llFastBrakePrecent = (LinearLayout) findViewById(R.id.ll_activity_report_fast_brake_precent);
		llFastAccelerationPrecent = (LinearLayout) findViewById(R.id.ll_activity_report_fast_acceleration_precent);
		
		// tvNote1 to tvNote5 map one-to-one to the five metric rows; tvNoteExtra is a closing note
		// kept visible only when some row note is shown.
		tvNoteTitle = (TextView) findViewById(R.id.tv_activity_report_note_title);
		tvNote1 = (TextView) findViewById(R.id.tv_activity_report_note1);
		tvNote2 = (TextView) findViewById(R.id.tv_activity_report_note2);
		tvNote3 = (TextView) findViewById(R.id.tv_activity_report_note3);
		tvNote4 = (TextView) findViewById(R.id.tv_activity_report_note4);
		tvNote5 = (TextView) findViewById(R.id.tv_activity_report_note5);
		tvNoteExtra = (TextView) findViewById(R.id.tv_activity_report_note_extra);
	}

	private void initData() {
		// The trip arrives as a string under MedalManager.MILEAGE_KEY and is parsed by serialize
		// into a fresh MileageSnapshot.
		String mileageSnapshotStr = getIntent().getStringExtra(MedalManager.MILEAGE_KEY);//获取行程数据
		MileageSnapshot mileageSnapshot = new MileageSnapshot();
		mileageSnapshot.serialize(mileageSnapshotStr);
		if(mileageSnapshot!=null){
			Log.d("debug","report 所有数据:"+mileageSnapshot.toString());
			updateShow(mileageSnapshot);
		}
	}

	/**
	 * The sign of Ranking picks the report kind: positive gives a fuel-saving report and negative
	 * a fuel-wasting one. With zero, the title and colors keep their layout defaults and every row
	 * is neutral, since each good or bad branch needs a nonzero Ranking.
	 */
	private void updateShow(MileageSnapshot mileageSnapshot) {
		//最好和 最差
		if(mileageSnapshot.Ranking>0){
			Log.d("debug","report 省油报告");
			tv100fc.setTextColor(getResources().getColor(numberColorId[0]));
			tvNoteTitle.setText(this.getString(R.string.activity_report_note_title_good));
			tvNoteExtra.setText(getResources().getString(R.string.activity_report_note_extra_good));
		}else if(mileageSnapshot.Ranking<0){
			Log.d("debug","report 耗油报告");
			tv100fc.setTextColor(getResources().getColor(numberColorId[1]));
			tvNoteTitle.setText(this.getString(R.string.activity_report_note_title_bad));
			tvNoteExtra.setText(getResources().getString(R.string.activity_report_note_extra_bad));
		}
		tv100fc.setText(mileageSnapshot.AvgFc);
		Log.d("debug","report 百公里耗油："+mileageSnapshot.AvgFc);
		/*平均速度*/
		showAvgAndNoteStatus(mileageSnapshot);
		/*高速耗油占比*/
		showHightSpeedFcPrecentAndNoteStatus(mileageSnapshot);
		/*低速里程占比*/
		showLowMilePrecentAndNoteStatus(mileageSnapshot);
		/*急刹车占比*/
		showJiShaChePrecentAndNoteStatus(mileageSnapshot);
		/*急加速占比*/
		showJiJiaSuPrecentAndNoteStatus(mileageSnapshot);
		
		// Runs after all five rows so the flag reflects every one of them.
		if(!isShowNoteText){
			tvNoteExtra.setVisibility(View.GONE);
		}else{
			tvNoteExtra.setVisibility(View.VISIBLE);
		}
	}
	
	private void showAvgAndNoteStatus(MileageSnapshot mileageSnapshot) {
		// AvgSpeed is parsed as a whole number. With Ranking 1, a value of 50 shows the good icon;
		// with Ranking -1, 30 shows the bad icon because the bound is inclusive, while 31 stays
		// neutral.
		int avgSpeed= Integer.parseInt(mileageSnapshot.AvgSpeed);
		/*平均速度*/Log.d("debug","report 平均速度:"+avgSpeed);
		if((mileageSnapshot.Ranking>0 && avgSpeed>=AVG_SPEED_GOOD)){
			Log.d("debug","report 平均速度显示大拇指");
			ivAvgSpeed.setImageResource(iconId[0]);
			ivAvgSpeed.setVisibility(View.VISIBLE);
			tvAvgSpeed.setTextColor(getResources().getColor(numberColorId[0]));
			llAvgSpeed.setBackgroundResource(bgColorId[0]);
			tvNote1.setText(reportGoodNoteTexts[0]);
			tvNote1.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else if((mileageSnapshot.Ranking<0 && avgSpeed<=AVG_SPEED_BAD)){
			Log.d("debug","report 平均速度显示感叹号");
			ivAvgSpeed.setImageResource(iconId[1]);
			ivAvgSpeed.setVisibility(View.VISIBLE);
			tvAvgSpeed.setTextColor(getResources().getColor(numberColorId[1]));
			llAvgSpeed.setBackgroundResource(bgColorId[1]);
			tvNote1.setText(reportBadNoteTexts[0]);
			tvNote1.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else{
			ivAvgSpeed.setVisibility(View.INVISIBLE);
			tvAvgSpeed.setTextColor(getResources().getColor(numberColorId[2]));
			llAvgSpeed.setBackgroundResource(bgColorId[2]);
			tvNote1.setVisibility(View.GONE);
		}
		// The value text is set in every branch; only the styling differs.
		tvAvgSpeed.setText(avgSpeed+"");
		
	}
	
	
	private void showHightSpeedFcPrecentAndNoteStatus(MileageSnapshot mileageSnapshot) {
		float speedFcPrecent = 0;
		try {
			// High-speed fuel divided by the sum of low-speed, high-speed and idling fuel, as a
			// percent: 8, 1.5 and 0.5 give 8 / 10 * 100 = 80, which is good on a positive Ranking.
			// When all three are zero, 0/0 yields NaN, which is reset to 0 below. A parse failure
			// is logged and leaves the value at 0.
			speedFcPrecent = Float.parseFloat( mileageSnapshot.HighSpeedFc)/ (Float.parseFloat(mileageSnapshot.LowSpeedFc) + Float.parseFloat(mileageSnapshot.HighSpeedFc) + Float.parseFloat(mileageSnapshot.IdlingFc)) * 100;
			if( Float.isNaN(speedFcPrecent) ){
				speedFcPrecent = 0;
			}
		} catch (Exception e) {
			Log.e("error","初始化勋章报告--高速耗油量占比数据出现错误",e);
		}
		Log.d("debug","report 高速耗油量占比:"+speedFcPrecent);
		if(mileageSnapshot.Ranking>0 && speedFcPrecent>=HIGHT_SPEED_PRECENT_GOOD){//最好一次
			Log.d("debug","report 高速耗油量占比显示大拇指");
			ivHightSpeedFcPrecent.setImageResource(iconId[0]);
			ivHightSpeedFcPrecent.setVisibility(View.VISIBLE);
			tvHightSpeedFcPrecent.setTextColor(getResources().getColor(numberColorId[0]));
			llHightSpeedFcPrecent.setBackgroundResource(bgColorId[0]);
			tvNote2.setText(reportGoodNoteTexts[1]);
			tvNote2.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else if(mileageSnapshot.Ranking<0 && speedFcPrecent<=HIGHT_SPEED_PRECENT_BAD){
			Log.d("debug","report 高速耗油量占比显示感叹号");
			ivHightSpeedFcPrecent.setImageResource(iconId[1]);
			ivHightSpeedFcPrecent.setVisibility(View.VISIBLE);
			tvHightSpeedFcPrecent.setTextColor(getResources().getColor(numberColorId[1]));
			llHightSpeedFcPrecent.setBackgroundResource(bgColorId[1]);
			tvNote2.setText(reportBadNoteTexts[1]);
			tvNote2.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else{
			ivHightSpeedFcPrecent.setVisibility(View.INVISIBLE);
			tvHightSpeedFcPrecent.setTextColor(getResources().getColor(numberColorId[2]));
			llHightSpeedFcPrecent.setBackgroundResource(bgColorId[2]);
			tvNote2.setVisibility(View.GONE);
		}
		// Shown as a bare number without a percent sign.
		tvHightSpeedFcPrecent.setText(fromatPercent.format(speedFcPrecent) );
	}
	private void showLowMilePrecentAndNoteStatus(MileageSnapshot mileageSnapshot) {
		//低速里程占比
		float speedSpeedTravelMa = 0;
		try {
			// Low-speed travel over low plus high travel, as a percent: 3 and 57 give 5, good on a
			// positive Ranking, while 6 and 54 give 10, bad on a negative one. Both zero yields
			// NaN, which is reset to 0, and 0 passes the good test.
			speedSpeedTravelMa =  Float.parseFloat(mileageSnapshot.LowSpeedTravelMa)/(Float.parseFloat(mileageSnapshot.LowSpeedTravelMa)+Float.parseFloat(mileageSnapshot.HighSpeedTravelMa))*100;
			if(Float.isNaN(speedSpeedTravelMa)){
				speedSpeedTravelMa = 0;
			}
		} catch (Exception e) {
			Log.e("error","初始化勋章报告--低速里程占比数据出现错误",e);
		}
		Log.d("debug","report 低速里程占比:"+speedSpeedTravelMa);
		if(mileageSnapshot.Ranking>0 && speedSpeedTravelMa<=LOW_SPEED_MILE_PRECENT_GOOD){
			Log.d("debug","report 低速里程占比显示大拇指");
			ivLowMilePrecent.setImageResource(iconId[0]);
			ivLowMilePrecent.setVisibility(View.VISIBLE);
			tvLowMilePrecent.setTextColor(getResources().getColor(numberColorId[0]));
			llLowMilePrecent.setBackgroundResource(bgColorId[0]);
			tvNote3.setText(reportGoodNoteTexts[2]);
			tvNote3.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else if(mileageSnapshot.Ranking<0 && speedSpeedTravelMa>=LOW_SPEED_MILE_PRECENT_BAD){
			Log.d("debug","report 低速里程占比显示感叹号");
			ivLowMilePrecent.setImageResource(iconId[1]);
			ivLowMilePrecent.setVisibility(View.VISIBLE);
			tvLowMilePrecent.setTextColor(getResources().getColor(numberColorId[1]));
			llLowMilePrecent.setBackgroundResource(bgColorId[1]);
			tvNote3.setText(reportBadNoteTexts[2]);
			tvNote3.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else{
			ivLowMilePrecent.setVisibility(View.INVISIBLE);
			tvLowMilePrecent.setTextColor(getResources().getColor(numberColorId[2]));
			llLowMilePrecent.setBackgroundResource(bgColorId[2]);
			tvNote3.setVisibility(View.GONE);
		}
		tvLowMilePrecent.setText(fromatPercent.format(speedSpeedTravelMa) );
	}
	private void showJiShaChePrecentAndNoteStatus(MileageSnapshot mileageSnapshot) {
		//急刹车占比
		float brakePrecent = 0;
		try {
			// The text before the first % is parsed, so 12.5% gives 12.5. Without a %, indexOf
			// returns -1 and substring throws; that is caught and logged, and the value stays 0,
			// which is good on a positive Ranking.
			String brakePercentStr = mileageSnapshot.getBrakePercent();
			brakePrecent =  Float.parseFloat(brakePercentStr.substring(0, brakePercentStr.indexOf("%")));
			if(Float.isNaN(brakePrecent)){
				brakePrecent = 0;
			}
		} catch (Exception e) {
			Log.e("error","初始化勋章报告--急刹车次数占比数据出现错误",e);
		}
		Log.d("debug","report 急刹车次数占比:"+brakePrecent);
		// Good at 5 or less and bad at 20 or more, so a share of 10 stays neutral.
		if(mileageSnapshot.Ranking>0 && brakePrecent<=BRAKE_TIMES_GOOD){
			Log.d("debug","report 急刹车次数占比显示大拇指");
			ivFastBrakePrecent.setImageResource(iconId[0]);
			ivFastBrakePrecent.setVisibility(View.VISIBLE);
			tvFastBrakePrecent.setTextColor(getResources().getColor(numberColorId[0]));
			llFastBrakePrecent.setBackgroundResource(bgColorId[0]);
			tvNote4.setText(this.reportGoodNoteTexts[3]);
			tvNote4.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else if(mileageSnapshot.Ranking<0 && brakePrecent>=BRAKE_TIMES_BAD){
			Log.d("debug","report 急刹车次数占比显示感叹号");
			ivFastBrakePrecent.setImageResource(iconId[1]);
			ivFastBrakePrecent.setVisibility(View.VISIBLE);
			tvFastBrakePrecent.setTextColor(getResources().getColor(numberColorId[1]));
			llFastBrakePrecent.setBackgroundResource(bgColorId[1]);
			tvNote4.setText(this.reportBadNoteTexts[3]);
			tvNote4.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else{
			ivFastBrakePrecent.setVisibility(View.INVISIBLE);
			tvFastBrakePrecent.setTextColor(getResources().getColor(numberColorId[2]));
			llFastBrakePrecent.setBackgroundResource(bgColorId[2]);
			tvNote4.setVisibility(View.GONE);
		}
		tvFastBrakePrecent.setText(fromatPercent.format(brakePrecent) );
	}
	private void showJiJiaSuPrecentAndNoteStatus(MileageSnapshot mileageSnapshot) {
		//急加速占比
		String accelPrecentStr = mileageSnapshot.getAccelPercent();
		// Parsed like the brake share: 35% gives 35, which is bad on a negative Ranking since it
		// reaches 30.
		float accelPrecent =  Float.parseFloat(accelPrecentStr.substring(0, accelPrecentStr.indexOf("%")));
		if(Float.isNaN(accelPrecent)){
			accelPrecent = 0;
		}
		Log.d("debug","report 急加速次数占比:"+accelPrecent);
		if(mileageSnapshot.Ranking>0 && accelPrecent<=ACCEL_TIMES_GOOD){
			Log.d("debug","report 急加速次数占比显示大拇指");
			ivFastAccelerationPrecent.setImageResource(iconId[0]);
			ivFastAccelerationPrecent.setVisibility(View.VISIBLE);
			tvFastAccelerationPrecent.setTextColor(getResources().getColor(numberColorId[0]));
			llFastAccelerationPrecent.setBackgroundResource(bgColorId[0]);
			tvNote5.setText(reportGoodNoteTexts[4]);
			tvNote5.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else if(mileageSnapshot.Ranking<0 && accelPrecent>=ACCEL_TIMES_BAD){
			Log.d("debug","report 急加速次数占比显示感叹号");
			ivFastAccelerationPrecent.setImageResource(iconId[1]);
			ivFastAccelerationPrecent.setVisibility(View.VISIBLE);
			tvFastAccelerationPrecent.setTextColor(getResources().getColor(numberColorId[1]));
			llFastAccelerationPrecent.setBackgroundResource(bgColorId[1]);
			tvNote5.setText(reportBadNoteTexts[4]);
			tvNote5.setVisibility(View.VISIBLE);
			isShowNoteText = true;
		}else{
			ivFastAccelerationPrecent.setVisibility(View.INVISIBLE);
			tvFastAccelerationPrecent.setTextColor(getResources().getColor(numberColorId[2]));
			llFastAccelerationPrecent.setBackgroundResource(bgColorId[2]);
			tvNote5.setVisibility(View.GONE);
		}
		tvFastAccelerationPrecent.setText(fromatPercent.format(accelPrecent) );
	}

	/**
	 * Does nothing; the share action comes from the listener that initView sets on rightBtn.
	 */
	@Override
	protected void onTopRightClick() {
		
	}
}
