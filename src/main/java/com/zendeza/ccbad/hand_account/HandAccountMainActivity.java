/*
 * Shows driving-expense totals for the month, the week and today in a four-corner
 * SiFenGeViewHandAccount, along with maintain, repair and last-month figures, and routes each tap
 * to a charge-entry or summary screen. Each resume asks AccountService for today's main data.
 * Cached results arrive through onLoadedCache and fresh ones through onSuccess, and both fill
 * mShowData and the side figures through initSiFenGeViewData and refreshOtherData. The ids and
 * accountMainData fields stay null until data arrives, so a tap before then opens ChargeActivity
 * without a category id. Every navigation from this screen first passes checkIsTimeLegal.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.BaseDate;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.util.AccountUtil;
import com.zendeza.ccbad.hand_account.view.SiFenGeViewHandAccount;
import com.zendeza.ccbad.model.AccountMainData;
import com.zendeza.ccbad.util.GeneralUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HandAccountMainActivity extends BaseHandAccountActivity implements
		SiFenGeViewHandAccount.OnBtnClickListener{

	/**
	 * Extra key for the category id taken from ids. COME_TYPE tells ChargeActivity which entry was
	 * tapped, using the TYPE_* values below or the literals "Maintain" and "Repair".
	 */
	public static final String CATEGORY_ID = "CategoryId";
	public static final String COME_TYPE="ComingType";

	public static final String TYPE_CAR_WASH="CarWash";
	public static final String TYPE_OIL_COST="OilCost";
	public static final String TYPE_TOLLS="Tolls";
	public static final String TYPE_PARKING="Parking";
	public static final String TYPE_CHARGE="Charge";

	private SiFenGeViewHandAccount siFenGeView;
	private TextView tvNote;
	private TextView tvMaintainCosts;
	private TextView tvRepairCost;
	private TextView tvLastMothCost;
	private ImageView ivNote;
	private LinearLayout lnlyNote;
	private LinearLayout lnlyLastMoth;
	private LinearLayout lnlyNoteOne;
	private LinearLayout lnlyMaintain;
	private LinearLayout lnlyRepair;
	private Button btnDetail;
	private Button btnSummary;
	private AccountMainData.Ids ids;
	private AccountMainData accountMainData;
     /**
      * dateFormat1 formats the date shown in tvNote. dateFormat2 builds the compact yyyyMMdd day
      * key sent to getAccountMainData.
      */
     final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
	 final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

	/**
	 * Slot 0 holds the month, slot 1 the week and slot 2 today, the same order as the
	 * refreshOtherData states. Each slot's list has five strings: car wash, oil, tolls, parking,
	 * then the period total.
	 */
	private final BaseDate[] mShowData=new BaseDate[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs and tvTitle is used below.
		setContentView(R.layout.activity_hand_count_main);
		super.onCreate(savedInstanceState);
		siFenGeView=(SiFenGeViewHandAccount)findViewById(R.id.sifenge);
		siFenGeView.setShowType(1);
		siFenGeView.setBtnClickListener(this);
		tvNote=(TextView)findViewById(R.id.tvNote);	
		tvMaintainCosts=(TextView)findViewById(R.id.tvMaintainCosts);
		tvRepairCost=(TextView)findViewById(R.id.tvRepairCost);
		tvLastMothCost=(TextView)findViewById(R.id.tvLastMothCost);
		ivNote=(ImageView)findViewById(R.id.ivNote);
		ivNote.setVisibility(View.GONE);
		lnlyNote=(LinearLayout)findViewById(R.id.lnlyNote);
		btnDetail=(Button)findViewById(R.id.btnDetail);
		btnSummary=(Button)findViewById(R.id.btnSummary);
		lnlyLastMoth=(LinearLayout)findViewById(R.id.lnlyLastMoth);
		lnlyNoteOne=(LinearLayout)findViewById(R.id.lnlyNoteOne);
		lnlyMaintain=(LinearLayout)findViewById(R.id.lnlyMaintain);
		lnlyRepair=(LinearLayout)findViewById(R.id.lnlyRepair);
		
		// The two buttons and the four rows go to this class's onClick. The four corner buttons
		// and the centre button of the custom view come through the OnBtnClickListener callbacks
		// instead.
		btnDetail.setOnClickListener(this);
		btnSummary.setOnClickListener(this);
		lnlyLastMoth.setOnClickListener(this);
		lnlyNoteOne.setOnClickListener(this);
		lnlyMaintain.setOnClickListener(this);
		lnlyRepair.setOnClickListener(this);
		tvTitle.setText("行车手账");
		ImageView line=(ImageView)findViewById(R.id.iv_line);
		if(line != null){
			line.setVisibility(View.GONE);
		}
		Date date = Calendar.getInstance().getTime();
		tvNote.setText(dateFormat1.format(date));	
		// The category list is requested once at creation, while the main data is reloaded on
		// every resume.
		AccountService.getInstance(this).getCategorys(null, true);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means totals are fetched again each time the user returns from
		// ChargeActivity or another screen.
		initData();
	}

	private void initData() {
	 	// The date is captured once per load, so onSuccess redisplays this moment rather than the
	 	// time the callback fires.
	 	Date date = Calendar.getInstance().getTime();
		 String today = dateFormat2.format(date);
		
		AccountService.getInstance(this).getAccountMainData(today, new IDataCallBack<AccountMainData>(){

			@Override
			public void onSuccess(AccountMainData result,String code) {
				// A null success result leaves whatever is already shown untouched.
				if(result!=null){
					ivNote.setVisibility(View.GONE);
			    	tvNote.setText(dateFormat1.format(date));			
					// Restores the normal background and hides the warning icon that onFail may
					// have set earlier.
					lnlyNote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_hand_count_main_note));
					initSiFenGeViewData(result,false);
				}				
			}

			@Override
			public void onLoadedCache(AccountMainData result) {
				if(result != null){
					initSiFenGeViewData(result,true);
				}
			}

			@Override
			public void onFail(AccountMainData result, String code, int errowCode) {
				// The quadrant data is not cleared here, so any figures loaded earlier from cache
				// stay visible beside the failure note.
				lnlyNote.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shape_hand_count_main_note_no_data));
				tvNote.setText(getString(R.string.hand_count_fial_load_data));
				ivNote.setVisibility(View.VISIBLE);
			}
			
		});
	}	
	

	private void initSiFenGeViewData(AccountMainData result, boolean isCache) {
		// Kept so that later clicks can attach category ids and refreshOtherData can switch
		// periods without reloading.
		accountMainData=result;
		ids=result.getIds();
		
		List<String> showData = new ArrayList<String>();
		// Category amounts go through addUnit and the total through adjustUnit. The list order
		// matches the corner handlers: top-left car wash, top-right oil, bottom-left tolls,
		// bottom-right parking.
		showData.add(AccountUtil.addUnit(result.getMonth().CarWash));
		showData.add(AccountUtil.addUnit(result.getMonth().OilCost));
		showData.add(AccountUtil.addUnit(result.getMonth().Tolls));
		showData.add(AccountUtil.addUnit(result.getMonth().Parking));
		showData.add(AccountUtil.adjustUnit(result.getMonth().CurrMon));
		BaseDate baseDateMonth=new BaseDate();
		baseDateMonth.setShowList(showData);
		mShowData[0]=baseDateMonth;

		List<String> showData2 = new ArrayList<String>();
		showData2.add(AccountUtil.addUnit(result.getWeek().CarWash));
		showData2.add(AccountUtil.addUnit(result.getWeek().OilCost));
		showData2.add(AccountUtil.addUnit(result.getWeek().Tolls));
		showData2.add(AccountUtil.addUnit(result.getWeek().Parking));
		showData2.add(AccountUtil.adjustUnit(result.getWeek().CurrWeek));
		BaseDate baseDateWeek=new BaseDate();
		baseDateWeek.setShowList(showData2);
		mShowData[1]=baseDateWeek;

		List<String> showData3 = new ArrayList<String>();
		showData3.add(AccountUtil.addUnit(result.getToday().CarWash));
		showData3.add(AccountUtil.addUnit(result.getToday().OilCost));
		showData3.add(AccountUtil.addUnit(result.getToday().Tolls));
		showData3.add(AccountUtil.addUnit(result.getToday().Parking));
		showData3.add(AccountUtil.adjustUnit(result.getToday().CurrDay));
		BaseDate baseDateToday=new BaseDate();
		baseDateToday.setShowList(showData3);
		mShowData[2]=baseDateToday;

		// After all three periods are pushed, the side figures are redrawn for whichever period
		// the view currently has selected.
		siFenGeView.setData(mShowData,isCache);
		if(siFenGeView != null){
			refreshOtherData(siFenGeView.getCurrentButtonStatus());
		}			
	}	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick always runs first. The time check then gates only this class's navigation.
		if(!checkIsTimeLegal()){
			Toast.makeText(CcbApplication.getCcbApplicationContext(), "当前手机系统时间和真实时间相差太远，请先校对时间！", Toast.LENGTH_SHORT).show();
		}else{
			switch (v.getId()) {
				case R.id.btnDetail:
					GeneralUtil.startActivityWithAnimIn(this, new Intent(this,DetailActivity.class));
					break;
				case R.id.btnSummary:
					GeneralUtil.startActivityWithAnimIn(this, new Intent(this,SummaryActivity.class));
					break;
				case R.id.lnlyLastMoth:
					Intent intent=new Intent(this,SummaryActivity.class);
					Calendar calendar = Calendar.getInstance();
					// Calendar months are zero-based, hence the +1 below. In January, subtracting
					// one month rolls back to December of the previous year, index 11, sent as
					// Month 12.
					calendar.add(Calendar.MONTH, -1);
					intent.putExtra("Year",calendar.get(Calendar.YEAR));
					intent.putExtra("Month",calendar.get(Calendar.MONTH)+1);
					GeneralUtil.startActivityWithAnimIn(this, intent);
					break;
				case R.id.lnlyNoteOne:
					Intent intent2=new Intent(this,ChargeActivity.class);
					// This row sends only the come type and no category id.
					intent2.putExtra(COME_TYPE,TYPE_CHARGE);
					GeneralUtil.startActivityWithAnimIn(this, intent2);
					break;
				case R.id.lnlyMaintain:
					Intent intent3=new Intent(this,ChargeActivity.class);
					// ids is null until the first load succeeds, and in that case the category
					// extra is simply omitted.
					if(ids != null){
						intent3.putExtra(CATEGORY_ID,ids.getMaintain());
					}
					intent3.putExtra(COME_TYPE,"Maintain");
					GeneralUtil.startActivityWithAnimIn(this, intent3);
					break;
				case R.id.lnlyRepair:
					Intent intent4=new Intent(this,ChargeActivity.class);
					if(ids != null){
						intent4.putExtra(CATEGORY_ID,ids.getUpkeep());
					}
					intent4.putExtra(COME_TYPE,"Repair");
					GeneralUtil.startActivityWithAnimIn(this, intent4);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onTopLeftBtnClick() {
		if(!checkIsTimeLegal()){
			Toast.makeText(CcbApplication.getCcbApplicationContext(), "当前手机系统时间和真实时间相差太远，请先校对时间！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent(this, ChargeActivity.class);
			if(ids != null){
				intent.putExtra(CATEGORY_ID,ids.getCarWash());
			}
			intent.putExtra(COME_TYPE,TYPE_CAR_WASH);
			GeneralUtil.startActivityWithAnimIn(this, intent);
		}
	}
	
	@Override
	public void onTopRightBtnClick() {
		if(!checkIsTimeLegal()){
			Toast.makeText(CcbApplication.getCcbApplicationContext(), "当前手机系统时间和真实时间相差太远，请先校对时间！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent(this, ChargeActivity.class);
			if(ids != null){
				intent.putExtra(CATEGORY_ID,ids.getOilCost());
			}
			intent.putExtra(COME_TYPE,TYPE_OIL_COST);
			GeneralUtil.startActivityWithAnimIn(this, intent);
		}
	}
	
	@Override
	public void onBottomLeftBtnClick() {
		if(!checkIsTimeLegal()){
			Toast.makeText(CcbApplication.getCcbApplicationContext(), "当前手机系统时间和真实时间相差太远，请先校对时间！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent(this, ChargeActivity.class);
			if(ids != null){
				intent.putExtra(CATEGORY_ID,ids.getTolls());
			}
			intent.putExtra(COME_TYPE,TYPE_TOLLS);
			GeneralUtil.startActivityWithAnimIn(this, intent);
		}
	}
	
	@Override
	public void onBottomRightBtnClick() {
		if(!checkIsTimeLegal()){
			Toast.makeText(CcbApplication.getCcbApplicationContext(), "当前手机系统时间和真实时间相差太远，请先校对时间！", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent(this, ChargeActivity.class);
			if(ids != null){
				intent.putExtra(CATEGORY_ID,ids.getParking());
			}
			intent.putExtra(COME_TYPE,TYPE_PARKING);
			GeneralUtil.startActivityWithAnimIn(this, intent);
		}
	}
	
	@Override
	public void onCenterBtnClick(int state) {
		// The centre button switches the displayed period, and only the maintain and repair texts
		// need updating here.
		refreshOtherData(state);
	}
	
	// state: 0 = month, 1 = week, 2 = today
	private void refreshOtherData(int state) {
		switch (state) {
		case 0:
			// Before the first load, accountMainData is null and the texts keep their layout
			// defaults.
			if(accountMainData!=null){
				tvMaintainCosts.setText(AccountUtil.addUnit(accountMainData.getMonth().Maintain));
				tvRepairCost.setText(AccountUtil.addUnit(accountMainData.getMonth().Upkeep));
				// The previous-month total is the same value in every state.
				tvLastMothCost.setText(AccountUtil.addUnit(accountMainData.getPreMon()));
			}
			break;
		case 1:
			if(accountMainData!=null){
				tvMaintainCosts.setText(AccountUtil.addUnit(accountMainData.getWeek().Maintain));
				tvRepairCost.setText(AccountUtil.addUnit(accountMainData.getWeek().Upkeep));
				tvLastMothCost.setText(AccountUtil.addUnit(accountMainData.getPreMon()));
			}
			break;
		case 2:
			if(accountMainData!=null){
				tvMaintainCosts.setText(AccountUtil.addUnit(accountMainData.getToday().Maintain));
				tvRepairCost.setText(AccountUtil.addUnit(accountMainData.getToday().Upkeep));
				tvLastMothCost.setText(AccountUtil.addUnit(accountMainData.getPreMon()));
			}
			break;

		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(siFenGeView !=null){
			// Lets the custom view know the activity is ending.
			siFenGeView.onDestory();
		}
	}

}
