/*
 * Shows the car's maintenance status. onCreate requests base data through GetDataUtil, and
 * setRequestData copies the response into fields and views: current mileage, next maintenance
 * mileage and date, and the road view. Those fields later become extras for MaintainResetActivity,
 * which is started for a result, and a RESULT_OK reply (-1) triggers a fresh request. A second
 * request (processTrans2Office) switches to official mode. It can be started from a button or from
 * a prompt shown at most until the user picks "下一次", which sets a SharedPreferences flag.
 */
package com.zendeza.ccbad.diag.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.BaseResp;
import com.zendeza.ccbad.diag.modle.MaintainBaseResp;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout.OnSildingFinishListener;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.NumberUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MaintainMainActivity extends BaseActivity implements
		OnClickListener {
	public LinearLayout mBtnBack;
	public Button mBtnHasMaintain,mBtnReset,mBtnLookTable,mBtnTransOffice;
	public String mPlateNoString;// 车牌号
	/**
	 * Set to TYPE_BACK when the "has maintained" button is clicked, but every call to
	 * requetBaseData overwrites it with its own argument.
	 */
	public int mGoType = TYPE_GO;


	public MaintainRoadView mRoadView;
	public TextView mTitle;
	public LinearLayout mBtnRight;

	public Context mContext;
	public TextView mTextViewCurMileage, mTextViewNexMileage;
	private TextView tvMaintainPlno;
	/**
	 * Static, so the last loaded current mileage is shared by every instance of this activity and
	 * outlives it.
	 */
	public static String mCurMileageString;
	public static final String HAS_OFFICIAL_DATA="hasOfficialData";
	/**
	 * Stays null when the intent has no extras; it is overwritten by has_official_data on each
	 * successful load, and null or "0" both block the switch to official mode.
	 */
	private String mHasOfficialDataString;
	public static final int REQUEST_CODE = 0;// 保养设置跳转回来
	public static final int MAINTAIN_CODE = 1;// 保养重置跳转回来
	public static final int TYPE_GO = 0;// 保养完成行驶中
	public static final int TYPE_BACK = 1;// 保养完成回厂中
	/**
	 * Filled by setRequestData and passed unchanged to MaintainResetActivity; they stay null until
	 * the first successful load.
	 */
	private String mLastTimeString, mDifferMileageString, mDifferTimeString;
	public String mLastMileageString;
	private TextView tvNextTime;
	private LinearLayout lnlyNextTime;
	/**
	 * Kept as a field so a later successful load can close a mileage-warning dialog that is still
	 * showing, since that dialog cannot be cancelled and does not close on its positive button.
	 */
	private MyDialog needShowResetdialog;
	private SlidingFinishLayout slidingFinishLayout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintain_main_view);

		mContext = this;
		// Must be created before the first load, because showTransToOfficeAuto reads the prompt
		// flag from it at the end of setRequestData.
		shPreferencesUtil=new SharedPreferencesUtil(mContext);
		if(getIntent().getExtras()!=null){
			mHasOfficialDataString=getIntent().getExtras().getString(HAS_OFFICIAL_DATA);
			if(TextUtils.isEmpty(mHasOfficialDataString)){
				//为空时赋值为0
				mHasOfficialDataString="0";
			}
		}

		initTitle();
		initView();
		requetBaseData(0);
		EventFactory.getInstance().produceEvent("test_upkeep");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled or failed reset leaves the displayed data
		// unchanged.
		if (requestCode == 0 && resultCode == -1) {
			// 点击车身检查保养完成或保养重置重新请求数据
			requetBaseData(0);
		}
		if (requestCode == 1 && resultCode == -1) {
			requetBaseData(1);
		}
	}

	public void initTitle() {
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.maintain_main_view_title);

		mBtnRight = (LinearLayout) findViewById(R.id.layout_right);
		mBtnRight.setVisibility(View.GONE);
	}

	public void initView() {
		mTextViewCurMileage = (TextView) findViewById(R.id.cur_distance);
		mTextViewNexMileage = (TextView) findViewById(R.id.next_distance);
		tvMaintainPlno= (TextView) findViewById(R.id.tvMaintainPlno);

		mRoadView = (MaintainRoadView) findViewById(R.id.road_view);
		mBtnHasMaintain = (Button) findViewById(R.id.btn_has_maintain);
		mBtnReset = (Button) findViewById(R.id.btn_reset);
		mBtnLookTable = (Button) findViewById(R.id.btn_look_table);
		mBtnTransOffice = (Button) findViewById(R.id.btn_trans_office);
		mBtnTransOffice.setOnClickListener(this);

		mBtnHasMaintain.setOnClickListener(this);
		mBtnReset.setOnClickListener(this);
		mBtnLookTable.setOnClickListener(this);
		tvNextTime = (TextView) findViewById(R.id.next_time);
		lnlyNextTime = (LinearLayout) findViewById(R.id.lnlyNextTime);
		
		//侧滑返回
		slidingFinishLayout=(SlidingFinishLayout)findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {			
			@Override
			public void onSildingFinish() {
				finish();				
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			// 返回
			finish();
		} else if (v == mBtnHasMaintain) {
			EventFactory.getInstance().produceEvent("test_upkeep_personal_clickmaintenace");
			// The reset screen gets act_type "3" here and "2" for a plain reset; both return under
			// REQUEST_CODE and reload through onActivityResult.
			mGoType = TYPE_BACK;
			showResetActivity("3");
		} else if (v == mBtnReset) {
			// 重置
			EventFactory.getInstance().produceEvent("test_upkeep_personal_clickreset");
			showResetActivity("2");
		} else if (v == mBtnLookTable) {
			// 查看保养表
			Intent intent = new Intent(mContext, MaintainCarBodyActivity.class);
			startActivity(intent);

		} else if (v == mBtnTransOffice) {
			// 切换到官方模式
			if(TextUtils.isEmpty(mHasOfficialDataString)||mHasOfficialDataString.equals("0")){
				showDialog("很抱歉，没有匹配到您爱车的官方保养资料，不能切换到官方模式进行提醒保养。");
				return;
			}else{
				processTrans2Office();
				return;
			}
		}
	}
	
	/**
	 * Passes the fields from the last load as extras, so before any successful load they are null.
	 */
	private void showResetActivity(String maintainFlag){
		Intent intent = new Intent(mContext, MaintainResetActivity.class);
		intent.putExtra("plate_no", mPlateNoString);
		intent.putExtra("cur_mileage", mCurMileageString);
		intent.putExtra("last_mileage", mLastMileageString);
		intent.putExtra("differ_mileage", mDifferMileageString);
		intent.putExtra("differ_time", mDifferTimeString);
		intent.putExtra("last_time", mLastTimeString);
		intent.putExtra("act_type", maintainFlag);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public void requetBaseData(int goType) {
		mGoType = goType;
		// Each of the two callbacks hides the loading view after handling the response.
		showLoading();
		try {
			GetDataUtil getDataUtil = GetDataUtil.getInstance(mContext);
			String code = "VC1011";
			getDataUtil.getMaintainBseeData(code,
					new GetDataRespListener<MaintainBaseResp>() {

						@Override
						public void onResponseWithErrowListener(
								MaintainBaseResp result, String code,
								int errowCode) {
							showErrow(errowCode);
							hideLoading();
						}

						@Override
						public void onResponseListener(MaintainBaseResp result,
								String code) {
							setRequestData(result);
							hideLoading();
						}
					});
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	/**
	 * The response is handled in one of three ways. If data_source is "2", this activity is
	 * replaced by the initialization screen. If current mileage is below the last maintenance
	 * mileage, a blocking dialog demands a reset. Otherwise the next mileage and date labels, the
	 * road view and the official-mode prompt are filled in.
	 */
	public void setRequestData(final MaintainBaseResp result) {
		// 基础底标
		mPlateNoString = result.lpno;
		Log.i("","------>result:"+result);
		if(result.data_source.equals("2")){//默认数据时跳转至初始化界面
			Intent intent = new Intent(mContext, MaintainResetActivity.class);
			intent.putExtra("plate_no", mPlateNoString);
			intent.putExtra("is_initialization", true);
			intent.putExtra("act_type", "1");
		    // finish() runs right after, so this screen is not kept below the initialization
		    // screen.
		    startActivity(intent);
			((Activity)mContext).finish();
		}else{

            if(result.data_source.equals("1")){//加载最新数据失败
                Toast.makeText(this, "加载最新数据失败，您看到的可能是旧数据。", Toast.LENGTH_SHORT).show();
            }
			mCurMileageString = CommonUtil.formatFloat(result.current_ma);
			mLastMileageString = CommonUtil.formatFloat(result.lm_ma);
			mDifferMileageString = result.ma_period;
			mLastTimeString = result.lm_time;
			mDifferTimeString = result.month_period;

			tvMaintainPlno.setText(result.lpno);//车牌

			mTextViewCurMileage.setText(mCurMileageString);
			mHasOfficialDataString=result.has_official_data;
			// 当前里程数
			if (CommonUtil.toDouble(mCurMileageString)<CommonUtil.toDouble(mLastMileageString)) {
				//上次保养里程不能大于当前里程
				needShowResetdialog=new MyDialog(mContext);
				needShowResetdialog.setCancelable(false);
				needShowResetdialog.setDismissableOnClickPositiveButton(false);
	        	needShowResetdialog.setTitle("提示");
	        	needShowResetdialog.setMessage("上次保养里程("+mLastMileageString+"KM)不能大于当前里程("+mCurMileageString+"KM)，请重新设置。");
	        	needShowResetdialog.setPositiveButton("确定", new OnClickListener() {		
	    			@Override
	    			public void onClick(View arg0) {
	    				// Reuses the plain-reset flag "2", so the result reloads data through
	    				// REQUEST_CODE.
	    				showResetActivity("2");
	    			}
	    		});
	        	needShowResetdialog.show();
			}else{
				if(needShowResetdialog!=null){
					needShowResetdialog.close();
				}
				String nextMaText = "";
				// ma_period, lm_ma and current_ma must be numeric strings, because
				// Float.parseFloat throws on null or non-numeric text and that exception is not
				// caught here.
				float maxMa = Float.parseFloat(result.ma_period);
				if (!TextUtils.isEmpty(mCurMileageString)
						&& !TextUtils.isEmpty(result.ma_for_mt)) {
					// ma_for_mt is used as the remaining distance to maintenance, and only its
					// sign and size pick the suffix. Example: lm_ma 10000 and ma_period 5000 give
					// nextMa 15000. A value of 300 yields "15000KM(将到)", 0 yields "(已到)", -50
					// yields "(已过)", and 800 yields just "15000KM".
					float maForMt = Float.parseFloat(result.ma_for_mt);
					float nextMa = Float.parseFloat(result.lm_ma)+ Float.parseFloat(result.ma_period);
					if ( maForMt <= 500&& maForMt > 0) {
						// The cast truncates the fraction, so 15000.7 is shown as 15000.
						nextMaText = (int) nextMa+ "KM(将到)";
						showCustomToast("你的爱车将到保养里程");
					} else if (maForMt == 0) {
						nextMaText = (int) nextMa + "KM(已到)";
						showCustomToast("你的爱车已到保养里程");
					} else if (maForMt < 0) {
						nextMaText = (int) nextMa + "KM(已过)";
						showCustomToast("你的爱车已过保养里程");
					} else {
						nextMaText = (int) nextMa + "KM";
					}
				}
				mTextViewNexMileage.setText(nextMaText);
				// 上次保养至今里程
				float hasGoDistance = Float.parseFloat(result.current_ma)- Float.parseFloat(result.lm_ma);
				// 下次保养时间
				if (result.month_period.equals("0")
						|| result.lm_time.equals("0")) {//保养周期或上次保养时间为0时，下次保养时间不显示
					lnlyNextTime.setVisibility(View.INVISIBLE);
				} else {
					try {
						lnlyNextTime.setVisibility(View.VISIBLE);
						Date curDate = new Date();
						// Clearing the time of day makes today's day number the same all day, so
						// only whole days are compared below.
						curDate.setHours(0);
						curDate.setMinutes(0);
						curDate.setSeconds(0);
						long aDayMs = 86400000;
						// Dividing epoch milliseconds by 86400000 (milliseconds per day) turns
						// both dates into day counts, so their difference is the number of days
						// left.
						long curDay = curDate.getTime() / aDayMs;
						int periodMonth = NumberUtil
								.toInt(result.month_period);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.getDefault());
						Date lastDate = sdf.parse(result.lm_time);
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.setTime(lastDate);
						// Calendar.add clamps to the last valid day when the target month is
						// shorter. For example, adding 1 month to the 31st lands on the last day
						// of the next month.
						mCalendar.add(Calendar.MONTH, periodMonth);
						Date nextMaintainDate = mCalendar.getTime();
						long nextMaintainDays = nextMaintainDate.getTime()
								/ aDayMs;
						String strNextMaintainDate = sdf
								.format(nextMaintainDate);
						// Example: 10 days left gives "(将到)" with a toast, 0 gives "(已到)", a
						// negative count gives "(已过)", and 20 days gives just the date.
						if (nextMaintainDays - curDay <= 15
								&& nextMaintainDays - curDay > 0) {
							tvNextTime.setText(strNextMaintainDate + "(将到)");
							showCustomToast("你的爱车将到保养期限");
						} else if (nextMaintainDays - curDay == 0) {
							tvNextTime.setText(strNextMaintainDate + "(已到)");
							showCustomToast("你的爱车已到保养期限");
						} else if (nextMaintainDays - curDay < 0) {
							tvNextTime.setText(strNextMaintainDate + "(已过)");
							showCustomToast("你的爱车已过保养期限");
						} else {
							tvNextTime.setText(strNextMaintainDate + "");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				mRoadView.updateView(0, hasGoDistance, maxMa);
				// Runs only on the path where the data was fully displayed, never after the
				// redirect or the mileage warning.
				showTransToOfficeAuto();
			}

		}
	}

	private void showCustomToast(String message) {
		LinearLayout toastLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.custom_toast_layout, null);
		TextView tvCustomToast = (TextView) toastLayout
				.findViewById(R.id.tvCustomToast);
		tvCustomToast.setText(message);
		Toast toast = new Toast(CcbApplication.mContext);
		// The layout was inflated with no parent, so this removal only matters if a parent was
		// somehow attached; a view with a parent cannot be given to the toast.
		if (toastLayout.getParent() != null) {
			ViewGroup viewGroup = (ViewGroup) toastLayout.getParent();
			viewGroup.removeView(toastLayout);
		}
		toast.setView(toastLayout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	// *************下面代码主要用于切换模式相关功能。

	private static final String HAS_SHOW_CHANGED_TO_OFFICIAL = MaintainMainActivity.class.getName()+".HAS_SHOW_CHANGED_TO_OFFICIAL";
	/**
	 * 是否已提示切至官方模式，如果已提示，则保存到SharedPreferences里，则不再提示
	 */
	private SharedPreferencesUtil shPreferencesUtil;
	

	public void toast(int resId) {
		Toast.makeText(MaintainMainActivity.this, resId, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 自动弹出是否切换到官方提醒保养模式的对话框
	 */
	private void showTransToOfficeAuto() {
		try {
			/**
			 * 如果，没有显示过切换至官方模式对话框；
			 */
			if (!shPreferencesUtil.getBoolean(
					HAS_SHOW_CHANGED_TO_OFFICIAL, false)) {

				//有官方数据时，才会提示
				if(TextUtils.isEmpty(mHasOfficialDataString)||mHasOfficialDataString.equals("0")){
					return;
				}
				
				MyDialog mydlg= new MyDialog(mContext);
				mydlg.setTitle("温馨提示");
				mydlg.setMessage("亲爱的车主，已为您的爱车匹配到官方保养资料，您可以立刻切换到官方模式进行提醒保养。");
				mydlg.setPositiveButton("切 换", new OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						// Choosing to switch does not save the flag; if the switch fails, the
						// prompt appears again on the next load.
						processTrans2Office();
					}
				});
				
				mydlg.setNegativeButton("下一次", new OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						// Only this button records that the prompt was shown, so it is not offered
						// again.
						shPreferencesUtil.saveBoolean(HAS_SHOW_CHANGED_TO_OFFICIAL,true);
					}
				});
				mydlg.show();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		

	}

	/**
	 * 处理切换到官方模式
	 */
	private void processTrans2Office(){
		
		try {
			final String    code="VC1039";
			String  type="1";//0 自动化 1 官方
			
			GetDataUtil getDataUtil = GetDataUtil.getInstance(mContext);
			showLoading();
			getDataUtil.modifyMaintainConfig(code, type,
					new GetDataRespListener<BaseResp>() {
					    @Override
						public void onResponseWithErrowListener(
								BaseResp result, String code,
								int errowCode) {
							hideLoading();
							showErrow(errowCode);
						}
						@Override
						public void onResponseListener(
								BaseResp result, String code) {
					    	hideLoading();
					    	// Only "0000" leads on to the main screen. "3311" shows a
					    	// network-failure message, and every other code shows an unknown-error
					    	// message while this screen stays open.
					    	if (result.scode.equals("0000")) {
								Intent intent = new Intent();
								intent.setAction("com.zendeza.ccbad.main.MainActivity");
								intent.putExtra("type", "GoToMaintainOfficial");
								// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of
								// the target activity to the front instead of stacking a new one;
								// the "type" extra tells it to open the official maintenance view.
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								MaintainMainActivity.this.finish();
					    	}else if (result.scode.equals("3311")) {
								Toast.makeText(MaintainMainActivity.this, "切换失败，请检查网络。", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MaintainMainActivity.this, "切换失败，未知错误。", Toast.LENGTH_SHORT).show();
							}
						};
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
