/*
 * Lets a user enter and submit maintenance figures for a vehicle: current mileage, mileage at the
 * last service, service interval in mileage and in months, and the last service date, with the
 * plate number shown read-only. onCreate binds the views and wires click and focus listeners.
 * initData copies the launching Intent's extras into the m…String fields, and refreshView writes
 * them into the form. save reads the form, stops at the first invalid value with a toast, closes
 * without a request when the flag is "2" and nothing changed, and otherwise calls
 * requetSvaeResetData. A reply other than "0" replaces the stored strings with the server's
 * values, sets the flag to "2" and redraws the form.
 */
package com.zendeza.ccbad.diag.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.maintain.dateView.DateSelectView;
import com.zendeza.ccbad.diag.modle.MaintainResetResp;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.util.GeneralUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MaintainResetActivity extends BaseActivity implements
		View.OnClickListener,View.OnFocusChangeListener {

	public Context mContext;
	
	/**
	 * Request code that onActivityResult matches. PLATE_NO is both the Intent extra key read in
	 * initData and the key of the returned plate number.
	 */
	public final static int REQUEST_CODE_PLATE_NO = 0;
	public final static String PLATE_NO = "plate_no";

	// 标题部分
	public LinearLayout mBtnBack;
	public LinearLayout mBtnFinish;

	public TextView mTextTitle;
	public TextView mTextFinish;
	private SlidingFinishLayout slidingFinishLayout;
	// 用户输入部分

	public RelativeLayout mLayoutPlateNumber;
	public RelativeLayout mLayoutCurMileage;
	private RelativeLayout mLayoutDifferMileage;
	public RelativeLayout mLayoutLasetMileage;
	private RelativeLayout mLayoutLastTime;
	private RelativeLayout mLayoutPeriod;
	public TextView mTextPlateNo;
	public TextView mTextCurMileage;
	public TextView mTextLastMileage;

	public ImageView mBtnPlateNo;
	public ImageView mBtnCurMileage;
	public ImageView mBtnLasetMileage;
	private ImageView mBtnDifferMileage;
	private ImageView mBtnLastTime;
	private ImageView mBtnPeriod;
	/**
	 * Holds the five edit icons in the order initView adds them, so activeInput can reset all of
	 * them and then light one.
	 */
	private final ArrayList<ImageView> btnArray = new ArrayList<ImageView>();
	

	public EditText mEditCurMileage;
	private EditText mEditDifferMileage;
	public EditText mEditLastMileage;
	private EditText mEditLastTime;
	private EditText mEditPeriodTime;

	public RelativeLayout mLayoutDateView;
	public Button  mBtnDateCancle;
	public Button  mBtnDateOk;
	public DateSelectView mDateSelectView;
	
	//提交数据用
	private String mPlateNoString;
	/**
	 * These strings hold the values last loaded from the Intent or from a conflicting server
	 * reply; save compares the form against them to detect an unchanged submission.
	 */
	private String mCurMileageString;
	private String mDifferMileageString;
	private String mLastMileageString;
	private String mLastTimeString;
	private String mDifferTimeString;
	/**
	 * Read from the "act_type" extra and sent as the request's flag. It is set to "2" after a
	 * conflict, which enables the unchanged-data shortcut in save.
	 */
	private String maintegerain_flag;
	public boolean mIsInitialization=false;//是否是初始化保养
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; once content is added, Android
		// throws instead of removing the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_reset_view);
		mContext = this;

		// The order matters: initData ends in refreshView, which writes into views that only
		// initView looks up.
		initTitle();
		initView();
		initData();
	}

	public void initTitle() {
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.title);
		mTextFinish = (TextView) findViewById(R.id.right_text);
		mBtnFinish = (LinearLayout) findViewById(R.id.layout_right);
		mBtnFinish.setOnClickListener(this);
	}

	public void initView() {
		mTextPlateNo = (TextView) findViewById(R.id.text_plate_number);
		mTextCurMileage = (TextView) findViewById(R.id.text_cur_mileage);
		mTextLastMileage = (TextView) findViewById(R.id.text_last_mileage);
		
		mEditCurMileage =  (EditText) findViewById(R.id.edit_cur_mileage);
		mEditLastMileage =  (EditText) findViewById(R.id.edit_last_mileage);
		// Focus listeners let focus moves that bypass a click, such as keyboard navigation, still
		// highlight the matching icon through onFocusChange.
		mEditCurMileage.setOnFocusChangeListener(this);
		mEditLastMileage.setOnFocusChangeListener(this);
		
		mLayoutPlateNumber = (RelativeLayout) findViewById(R.id.layout_plate_number);
		mLayoutPlateNumber.setOnClickListener(this);
		mBtnPlateNo = (ImageView) findViewById(R.id.btn_plate_number);
		mBtnCurMileage  = (ImageView) findViewById(R.id.btn_cur_mileage);
		mBtnLasetMileage = (ImageView) findViewById(R.id.btn_last_mileage);
		mBtnPlateNo.setOnClickListener(this);
		mBtnCurMileage.setOnClickListener(this);
		mBtnLasetMileage.setOnClickListener(this);
		btnArray.add(mBtnPlateNo);
		btnArray.add(mBtnCurMileage);
		btnArray.add(mBtnLasetMileage);
		mLayoutCurMileage = (RelativeLayout) findViewById(R.id.layout_cur_mileage);
		mLayoutLasetMileage = (RelativeLayout) findViewById(R.id.layout_last_mileage);
		mLayoutCurMileage.setOnClickListener(this);
		mLayoutLasetMileage.setOnClickListener(this);
		
		mLayoutDifferMileage = (RelativeLayout) findViewById(R.id.layout_differ_mileage);
		mLayoutDifferMileage.setOnClickListener(this);
		mEditDifferMileage =  (EditText) findViewById(R.id.edit_differ_mileage); 
		mBtnDifferMileage  = (ImageView) findViewById(R.id.btn_differ_mileage);
		mBtnDifferMileage.setOnClickListener(this);
		btnArray.add(mBtnDifferMileage);
		mEditDifferMileage.setOnFocusChangeListener(this);
		
		

		mLayoutPeriod = (RelativeLayout) findViewById(R.id.layout_period);
		mLayoutPeriod.setOnClickListener(this);
		mEditPeriodTime =  (EditText) findViewById(R.id.edit_period); 
		mBtnPeriod  = (ImageView) findViewById(R.id.btn_period);
		mBtnPeriod.setOnClickListener(this);
		btnArray.add(mBtnPeriod);
		mEditPeriodTime.setOnFocusChangeListener(this);
		
		mLayoutLastTime = (RelativeLayout) findViewById(R.id.layout_last_time);
		mLayoutLastTime.setOnClickListener(this);
		mEditLastTime = (EditText) findViewById(R.id.edit_last_time);
		mBtnLastTime  = (ImageView) findViewById(R.id.btn_last_time);
		mBtnLastTime.setOnClickListener(this);
		btnArray.add(mBtnLastTime);
		mEditLastTime.setOnFocusChangeListener(this);
		
		mLayoutDateView = (RelativeLayout) findViewById(R.id.layout_date_view);
		mDateSelectView = (DateSelectView) findViewById(R.id.date_select_view);
		mBtnDateCancle = (Button) findViewById(R.id.date_btn_cancle);
		mBtnDateOk = (Button) findViewById(R.id.date_btn_ok);
		mBtnDateCancle.setOnClickListener(this);
		mBtnDateOk.setOnClickListener(this);
		// 日期只能通过日期选择器输入
		mEditLastTime.setInputType(InputType.TYPE_NULL);
		
		// 滑动退出
				slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
				// Swiping the page away closes it and logs the same analytics event as back and
				// the title back button.
				slidingFinishLayout
						.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
							@Override
							public void onSildingFinish() {
								MaintainResetActivity.this.finish();
								EventFactory.getInstance().produceEvent("test_upkeep_personal_failtoresetdata");
							}
						});
	}

	public void initData() {
		
		mPlateNoString = getIntent().getStringExtra(PLATE_NO);
		mCurMileageString = CommonUtil.formatFloat(getIntent()
				.getStringExtra("cur_mileage"));
		mLastMileageString = CommonUtil.formatFloat(getIntent()
				.getStringExtra("last_mileage"));
		mDifferMileageString = getIntent().getStringExtra("differ_mileage");
		mLastTimeString = getIntent().getStringExtra("last_time");
		mDifferTimeString = getIntent().getStringExtra("differ_time");
		// Chooses the title here and, after a successful save, whether to open
		// MaintainMainActivity or return RESULT_OK to the caller.
		mIsInitialization = getIntent().getBooleanExtra("is_initialization", false);
		maintegerain_flag =  getIntent().getStringExtra("act_type");
		refreshView();

	}
	private void refreshView(){
		// A field is written only when its value is non-empty, so a refresh with an empty server
		// value keeps whatever the user had typed.
		if (!TextUtils.isEmpty(mPlateNoString)) {
			mTextPlateNo.setText(mPlateNoString);
		}
		if (!TextUtils.isEmpty(mCurMileageString)) {
			mEditCurMileage.setText(mCurMileageString);
		}
		if (!TextUtils.isEmpty(mLastMileageString)) {
			mEditLastMileage.setText(mLastMileageString);
		}
		if (!TextUtils.isEmpty(mDifferMileageString)) {
			mEditDifferMileage.setText(mDifferMileageString);
		}
		// A period of "0" months counts as no period. The last date is shown only together with a
		// period, matching save's rule that both are given or both left empty.
		if (!TextUtils.isEmpty(mDifferTimeString) && !mDifferTimeString.equals("0")) {
			mEditPeriodTime.setText(mDifferTimeString);
			if (!TextUtils.isEmpty(mLastTimeString)) {
				mEditLastTime.setText(mLastTimeString);
			}			
		}
		if(mIsInitialization){
			mTextTitle.setText(R.string.maintain_reset_init_maintain);
		}else{
			mTextTitle.setText(R.string.maintain_reset_reset_maintain);
		}
		
		// Initialization with no interval given sets it to 7500, which lies inside the 1000–15000
		// range that save() accepts; the server's interval after a conflict is kept.
		if (mIsInitialization && TextUtils.isEmpty(mDifferMileageString)) {
			mEditDifferMileage.setText("7500");
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EventFactory.getInstance().produceEvent("test_upkeep_personal_failtoresetdata");
	}

	@Override
	public void onClick(View v) {
		// A field's row, its icon and its edit text all go to the same branch, which highlights
		// the icon and opens the keyboard on that field. The plate number branch does nothing.
		if (v == mBtnBack) {
			EventFactory.getInstance().produceEvent("test_upkeep_personal_failtoresetdata");
			finish();
		} else if (v == mBtnFinish) {
			save();
		}else if(v == mLayoutPlateNumber || v==mBtnPlateNo ){
			// 车牌号不可修改
		}else if(v == mBtnCurMileage || v == mLayoutCurMileage || v== mEditCurMileage){
			activeInput(mBtnCurMileage);
			showSoftInput(mEditCurMileage);
		}else if(v == mBtnLasetMileage || v == mLayoutLasetMileage || v == mEditLastMileage){
			activeInput(mBtnLasetMileage);
			showSoftInput(mEditLastMileage);
		}else if(v == mLayoutDifferMileage || v == mBtnDifferMileage  || v == mEditDifferMileage){
			activeInput(mBtnDifferMileage);
			mEditDifferMileage.setVisibility(View.VISIBLE);
			showSoftInput(mEditDifferMileage);
		}else if(v == mLayoutPeriod || v == mBtnPeriod || v== mEditPeriodTime){
			activeInput(mBtnPeriod);
			mEditPeriodTime.setVisibility(View.VISIBLE);
			showSoftInput(mEditPeriodTime);
		}else if(v == mLayoutLastTime || v == mBtnLastTime  || v==mEditLastMileage){
			activeInput(mBtnLastTime);
			mEditLastTime.setVisibility(View.VISIBLE);
			// The last-time field takes no typed input, so focusing it only triggers
			// onFocusChange, which opens the date picker instead of the keyboard.
			mEditLastTime.requestFocus();
			mEditLastTime.setSelection(mEditLastTime.getText().length());
		}else if(v == mBtnDateCancle){
			hideDateSelectView();
			mEditLastTime.clearFocus();
		}else if(v == mBtnDateOk){
			try {
				// The picker value is parsed with the pattern below. If it does not match, the
				// ParseException is caught and the overlay stays open with no change.
				String timeString = mDateSelectView.getValue();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());// 设置日期格式
				Date date = sdf.parse(timeString);
				
				if(isCanAddDate(timeString)){
					mEditLastTime.setText(new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(date));
					hideDateSelectView();
				}else{
					Toast.makeText(this, "不能大于当前日期！", Toast.LENGTH_SHORT).show();
				}
				// Focus is cleared after either outcome so that the next tap on the field gains
				// focus again and onFocusChange reopens the picker.
				mEditLastTime.clearFocus();
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns false only when the parsed date is later than now. A parsed day stands for midnight,
	 * so today passes, and a string that fails to parse also returns true.
	 */
	public boolean isCanAddDate(String date1) {

		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		Date dt1 = null;
		try {
			dt1 = df.parse(date1);
			Date dt2 = new Date();
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				return false;
			} else if (dt1.getTime() < dt2.getTime()) { 
				return true;
			} else {
				return true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Resets every registered icon to the normal drawable before lighting the target, so at most
	 * one icon is highlighted.
	 */
	private void  activeInput(ImageView targetBtn){
		for(int i =0;i<btnArray.size();i++){
			btnArray.get(i).setImageResource(R.drawable.maintain_reset_eidt_view);
		}
		targetBtn.setImageResource(R.drawable.maintain_reset_eidt_view_light);
	}
	/**
	 * Checks run in a fixed order: current mileage, last mileage, current at least last, interval
	 * mileage, period and date as a pair, period range, interval range, unchanged data, submit.
	 */
	public void save() {
		
		String plateNoText = mTextPlateNo.getText().toString();
		String curMileageText = mEditCurMileage.getText().toString();
		String lastMileageText = mEditLastMileage.getText().toString();
		String differMileage = mEditDifferMileage.getText().toString();
		String periodTime = mEditPeriodTime.getText().toString();
		String lastTime = mEditLastTime.getText().toString();

		if (TextUtils.isEmpty(curMileageText)) {
			toast(R.string.maintain_reset_tip_empty_cur_mileage);
			return;
		}else{
			try {
				  // The parsed value is discarded and serves only as a check. Text that is not a
				  // number throws and reaches the catch below with the invalid-input toast.
				  Float.parseFloat(curMileageText);
				  // Text such as ".5" or "5." parses as a float but is still rejected here.
				  if(curMileageText.startsWith(".") || curMileageText.endsWith(".")){
					  toast(R.string.maintain_reset_tip_less_zero_plate_number);
					  return ;
				  }		  
				  // Only these four spellings collapse to "0" before submission; for example,
				  // "0.000" is sent unchanged.
				  if(curMileageText.equals("0.0") || curMileageText.equals("0.00") || curMileageText.equals("00") || curMileageText.equals("000")){
					  curMileageText="0";
				  }
			 } catch (Exception e) {
				  e.printStackTrace();
				  toast(R.string.maintain_reset_tip_less_zero_plate_number);
				  return ;
			}			
		}
			
		if (TextUtils.isEmpty(lastMileageText)) {
				toast(R.string.maintain_reset_tip_empty_laset_mileage);
				return;
		}else{
			try {
				  Float.parseFloat(lastMileageText);
				  if(lastMileageText.startsWith(".") || lastMileageText.endsWith(".")){
					  toast(R.string.maintain_reset_tip_less_zero_laset_mileage);
					  return ;
				  }		  
				  if(lastMileageText.equals("0.0") || lastMileageText.equals("0.00") || lastMileageText.equals("00") || lastMileageText.equals("000")){
					  lastMileageText="0";
				  }
			 }catch (Exception e) {
				  e.printStackTrace();
				  toast(R.string.maintain_reset_tip_less_zero_laset_mileage);
				  return ;
			}
			
			
			try{
				//上次保养里程不能大于当前里程
				if(Float.parseFloat(curMileageText) <  Float.parseFloat(lastMileageText)){
					Toast.makeText(this,"上次保养里程不能大于当前里程",Toast.LENGTH_SHORT).show();
					return ;
				}
			}catch (Exception e) {
				  e.printStackTrace();
				  return ;
			}
			
		}

		if (TextUtils.isEmpty(differMileage)) {
			toast(R.string.maintain_reset_tip_empty_differ_mileage);
			return;
		}
		
        // Period and last date must be given together. This check catches a date without a period,
        // and the one below catches a period without a date.
        if(TextUtils.isEmpty(periodTime) && !TextUtils.isEmpty(lastTime)){
        	toast(R.string.maintain_reset_tip_empty_period_time);
    		return;
        }
        
        if(!TextUtils.isEmpty(periodTime)){
       	    // The period is truncated to an int before the range check: "12.9" becomes 12 and
       	    // passes, "0.5" becomes 0 and fails.
       	    int  mPeriodTime = (int)Double.parseDouble(periodTime);
        	if(mPeriodTime <1 ||mPeriodTime>12){
        		toast(R.string.maintain_reset_tip_up_time);
        		return;
        	}
        }      
		  
        if(!TextUtils.isEmpty(periodTime) && TextUtils.isEmpty(lastTime)){
        	toast(R.string.maintain_reset_tip_empty_last_time);
    		return;
        }
        
        // The interval must be whole-number text; for example, "800" parses and is rejected as
        // below 1000.
        int mDifferMileage = Integer.parseInt(differMileage);
        if(mDifferMileage<1000 || mDifferMileage>15000){
        	toast(R.string.maintain_reset_tip_up_mileage);
    		return;
        }
        
        // 数据未改动则不再提交
        if("2".equals(maintegerain_flag) && plateNoText.equals(mPlateNoString) && CommonUtil.toDouble(curMileageText) == CommonUtil.toDouble(mCurMileageString) && CommonUtil.toDouble(lastMileageText)==CommonUtil.toDouble(mLastMileageString)
        		&& CommonUtil.toDouble(differMileage)==CommonUtil.toDouble(mDifferMileageString) && CommonUtil.toDouble(periodTime)==CommonUtil.toDouble(mDifferTimeString) && lastTime.equals(mLastTimeString)){
        	setResult(RESULT_OK);
			finish();
        	return;
        }
        Log.i("devlog", "curMileageText:"+curMileageText);
        Log.i("devlog", "lastMileageText:"+lastMileageText);
        Log.i("devlog", "differMileage:"+differMileage);
        
        // The argument order maps the interval mileage to periodMa, the period to periodMonth and
        // the last date to initTime.
        requetSvaeResetData(plateNoText,curMileageText,lastMileageText,differMileage,periodTime,lastTime,maintegerain_flag);
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	 /**
	  * Moves the cursor to the end of the existing text before asking GeneralUtil to show the
	  * keyboard for this field.
	  */
	 public void showSoftInput(EditText editText) {
	        if (editText != null ) {
	        	editText.requestFocus();
	        	editText.setSelection(editText.getText().length());
	        	GeneralUtil.showKeyboard(this, editText);
	        }
	    }
	
	
	public void hideSoftInput( EditText view ) {
		InputMethodManager im =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	} 
	
	
    /**
     * Works on whichever view holds focus and does nothing when no view is focused or it has no
     * window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
	
	/**
	 * Only hides the picker overlay; onFocusChange shows it again when the last-time field gains
	 * focus.
	 */
	public void hideDateSelectView(){
		mLayoutDateView.setVisibility(View.GONE);
	}
	
	public void requetSvaeResetData(String plateNo,String curMileage,String lastMileage,String periodMa,String periodMonth,String initTime,String flag){
		// The loading indicator shown here is hidden at the start of both response callbacks.
		showLoading(1);
        try {
        	GetDataUtil.getInstance(mContext).getResetMaintainData("VC1012",plateNo,curMileage,lastMileage,periodMa,periodMonth,initTime,flag,
        			new GetDataRespListener<MaintainResetResp>() {
			@Override
			public void onResponseListener(MaintainResetResp result, String code) {
				hideLoading();
				// "0" means the save succeeded; any other result is treated as a conflict with
				// data from another user.
				if(result.result.equals("0")){
					toast(R.string.save_ok);	
					EventFactory.getInstance().produceEvent("test_upkeep_personal_succedtoresetdata");
					// In initialization mode the app moves on to MaintainMainActivity; otherwise
					// the caller receives RESULT_OK.
					if(mIsInitialization){
						Intent intent = new Intent(mContext,
					    		   MaintainMainActivity.class);						
							mContext.startActivity(intent);
				        finish();
					}else{
						setResult(RESULT_OK);
						finish();
					}
				}else{
					// Codes "1" to "3" show a dialog. Any other non-zero code shows none but still
					// loads the server's data below.
					if(result.result.equals("1")){
						showDialog("操作失败，已被其他用户初始化，界面将显示其他用户初始化的数据。");				
					}else if(result.result.equals("2")){
						showDialog("操作失败，已被其他用户完成保养，界面将显示其他用户保养后的数据。");	
					}else if(result.result.equals("3")){
						showDialog("操作失败，已被其他用户完成保养，界面将显示其他用户保养后的数据。");	
					}
					// With the flag at "2", saving again with the reloaded values untouched just
					// closes the page.
					maintegerain_flag = "2";
					
					mCurMileageString = result.init_ma;
					mLastMileageString = result.lm_ma;
					mDifferMileageString = result.period_ma;								
					// If init_time yields no date, today's date is shown instead.
					Date date =  CommonUtil.YYMMDD2Date(result.init_time);
					if(date==null){
						date = new Date();
					}
					mLastTimeString = CommonUtil.date2ShowYY_MM_DD(date);
					mDifferTimeString = result.period_month;
					// Redraws the form from the server's values; fields whose server value is
					// empty keep their current text.
					refreshView();
					
				}
			}
			@Override
			public void onResponseWithErrowListener(MaintainResetResp result,
					String code, int errowCode) {
				// The error path shows the error and a failure toast but leaves the form and
				// stored values unchanged.
				hideLoading();
				showErrow(errowCode);		
				toast(R.string.save_fail);
			}
		});
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错："+e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a plate number result is applied, and only to the label. mPlateNoString keeps its
		// old value, so save sees the plate as changed.
		if (requestCode == REQUEST_CODE_PLATE_NO && resultCode == RESULT_OK
				&& data != null) {
			String plateNoString = data.getStringExtra(PLATE_NO);
			if (!TextUtils.isEmpty(plateNoString)) {
				mTextPlateNo.setText(plateNoString);
			}
		}
	}
	
	/**
	 * Attaches a watcher that limits numeric input. "05" becomes "5", "012" is reverted to the
	 * previous text because a leading zero must be followed by a dot, and "1.234" is reverted
	 * because only two decimals are allowed.
	 */
	public void setEditTextFormat(final EditText editText ){
		if(editText!=null){		
			editText.addTextChangedListener(new TextWatcher() {
				CharSequence beforeTextString = "";
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	String text = s.toString();
	            	int size = s.toString().length();
	            	
	            	if (text.startsWith("0")) {
	                    if (size == 2) {
	                        // Calling setText inside the watcher starts the watcher again with the
	                        // new text, and each pass re-checks it from the start.
	                        editText.setText(text.substring(1, 2));
	                        editText.setSelection(start);
	                        return;
	                    }
	                    if (size > 1) {
	                        if (!text.subSequence(1, 2).equals(".")) {	                        	
	                            editText.setText(beforeTextString);
	                            editText.setSelection(start);
	                            return;
	                        }
	                    }
	                }
	            	
	            	// 最多保留两位小数
	            	if(text.contains(".")){
	            		int index = text.indexOf(".");	            		
	            		if(size-1-index >2){
	            			editText.setText(beforeTextString);
	            			editText.setSelection(start);
	            		}
	            	}
	            	
	            	
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            	// Takes a snapshot before every change so that onTextChanged can restore it
	            	// when it rejects the new text.
	            	beforeTextString = editText.getText().toString();
	            }
	            @Override
	            public void afterTextChanged(Editable s) {
	            }

	        });
			}
		}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus gains are handled, so losing focus leaves the icon highlight and the picker
		// overlay as they are.
		if(hasFocus==true){
			if(v == mEditCurMileage){
				 activeInput(mBtnCurMileage);
			}else if(v == mEditDifferMileage){
				 activeInput(mBtnDifferMileage);
			}else if(v == mEditLastMileage){
				 activeInput(mBtnLasetMileage);
			}else if(v== mEditLastTime){
				 activeInput(mBtnLastTime);
				 				 
				 // Opens the picker at the date already in the field; empty text or text in
				 // another pattern opens it at today.
				 SimpleDateFormat sdF = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 Date date = null;
				 try {
					date = sdF.parse(mEditLastTime.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				 if(date==null){
					 date = new Date();
				 }
				 mDateSelectView.resetCurrentAndLastYear();
				 mDateSelectView.setSelectDate(date);
				 mLayoutDateView.setVisibility(View.VISIBLE);
				 
				 // The keyboard is hidden because the date comes only from the picker overlay.
				 hideKeyboard(this);
			}else if(v==mEditPeriodTime){
				activeInput(mBtnPeriod);
			}
			
		}
	}


}
