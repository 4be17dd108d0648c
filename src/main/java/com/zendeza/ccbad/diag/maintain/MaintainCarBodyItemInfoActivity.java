/*
 * Edits the reminder mileage and reminder date of one car-body item and saves them to the server.
 * onCreate runs initTitle, initView, initTagData and initData in that order, and initData needs
 * tagArray to be built already. Clicks switch between typing a mileage and picking a date in a
 * DateSelectView panel, and both edit buttons stay disabled until hideDateSelectView. save checks
 * the input and calls requestSaveData, which posts both values as a JSON array. On success it
 * returns them to the list screen through setResult.
 */
package com.zendeza.ccbad.diag.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.maintain.dateView.DateSelectView;
import com.zendeza.ccbad.diag.modle.CarBodyInfoItem;
import com.zendeza.ccbad.diag.modle.MaintainAlarmResp;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.CommonUtil;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.util.GeneralUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 保养-车身检查项目详情界面
 */
public class MaintainCarBodyItemInfoActivity extends BaseActivity implements View.OnClickListener {

    private SlidingFinishLayout slidingFinishLayout;

    /**
     * The field initializer runs when the instance is constructed, so this refers to the activity
     * itself.
     */
    private Context mContext = MaintainCarBodyItemInfoActivity.this;
	public LinearLayout mBtnBack, mBtnFinish;
	public TextView mTextTitle, mTextFinish;

	public RelativeLayout mLayoutChangeMileage, mLayoutChangeTime;
	public TextView mTextChangeMileage, mTextChangeTime;
	public EditText mEditChangeMileage;
	public ImageView mBtnChangeMileage, mBtnChangeTime;
    public RelativeLayout mLayoutDateView;
    public DateSelectView mDateSelectView;
    private TextView tvMaintainInfoTag;
	public Button mBtnDateCancle, mBtnDateOk;

	public SharedPreferencesUtil mPreferencesUtil;

	/**
	 * The item comes from the list screen; its mId, parsed into mPositon, is the id sent when
	 * saving.
	 */
	public CarBodyInfoItem mBodyInfoItem;
	public int mPositon;

	public String mKeyChangeMileage, mKeyChangeTime;
	/**
	 * These hold the values shown on entry, and save compares the current input with them to skip
	 * the request when nothing changed.
	 */
	public String mDefaultChangeMileage, mDefaultChangeTime;

    /**
     * Eight tag strings that initTagData fills and initData indexes by the row position from the
     * list screen.
     */
    private ArrayList<String> tagArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_car_body_item_info_view);

		mPreferencesUtil = new SharedPreferencesUtil(this);
		initTitle();
		initView();
        // Must run before initData, which looks up tagArray by position.
        initTagData();
		initData();
	}

	/**
	 * 初始化title
	 */
	public void initTitle() {
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.title);
		mBtnFinish = (LinearLayout) findViewById(R.id.layout_right);
		mBtnFinish.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		mLayoutChangeMileage = (RelativeLayout) findViewById(R.id.layout_change_mileage);
		mLayoutChangeTime = (RelativeLayout) findViewById(R.id.layout_change_time);

		mLayoutChangeMileage.setOnClickListener(this);
		mLayoutChangeTime.setOnClickListener(this);

		mTextChangeMileage = (TextView) findViewById(R.id.text_change_mileage);
		mTextChangeTime = (TextView) findViewById(R.id.text_change_time);
		mEditChangeMileage = (EditText) findViewById(R.id.edit_change_mileage);

		mBtnChangeMileage = (ImageView) findViewById(R.id.btn_change_mileage);
		mBtnChangeTime = (ImageView) findViewById(R.id.btn_change_time);
		mBtnChangeMileage.setOnClickListener(this);
		mBtnChangeTime.setOnClickListener(this);

		mLayoutDateView = (RelativeLayout) findViewById(R.id.layout_date_view);
		mDateSelectView = (DateSelectView) findViewById(R.id.date_select_view);
		mBtnDateCancle = (Button) findViewById(R.id.date_btn_cancle);
		mBtnDateOk = (Button) findViewById(R.id.date_btn_ok);
		mBtnDateCancle.setOnClickListener(this);
		mBtnDateOk.setOnClickListener(this);
        tvMaintainInfoTag = (TextView) findViewById(R.id.tvMaintainInfoTag);
        slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
        slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
	}

	/**
	 * 初始化界面数据
	 */
	public void initData() {
		Serializable object = getIntent().getSerializableExtra(MaintainCarBodyActivity.INFO);
		if (object != null && object instanceof CarBodyInfoItem) {
			mBodyInfoItem = (CarBodyInfoItem) object;

			// Integer.parseInt throws NumberFormatException if mId is not numeric.
			mPositon = Integer.parseInt(mBodyInfoItem.mId);
			String titleString = mBodyInfoItem.mName;
			mTextTitle.setText(titleString);

			// 改变里程
			mDefaultChangeMileage = mBodyInfoItem.mChangeMileage;
			// The mileage is shown only when it converts to a value above 0, so an empty or zero
			// stored mileage leaves both fields blank.
			if (!TextUtils.isEmpty(mDefaultChangeMileage) && CommonUtil.toDouble(mDefaultChangeMileage) > 0) {
				mTextChangeMileage.setText(mDefaultChangeMileage);
				mEditChangeMileage.setText(mDefaultChangeMileage);
			}

			// 改变时间
			String changeTimeString = mBodyInfoItem.mChangeTime;
			if (!TextUtils.isEmpty(changeTimeString)) {
				// The stored time is converted to display form, and that display string also
				// becomes mDefaultChangeTime for the unchanged check in save.
				mDefaultChangeTime = CommonUtil.date2show(changeTimeString);
				mTextChangeTime.setText(mDefaultChangeTime);
			}

            // 99 marks a missing POSITION extra; any other value indexes tagArray, which holds 8
            // entries (0 to 7).
            int position = getIntent().getIntExtra(MaintainCarBodyActivity.POSITION, 99);
            if(position != 99) {
                tvMaintainInfoTag.setText(tagArray.get(position));
            }
		} else {
			// Without a CarBodyInfoItem the screen closes at once.
			finish();
		}
	}

    /**
     * 初始化标记信息
     */
    private void initTagData() {
        if(tagArray == null) {
            tagArray = new ArrayList<String>();
        }
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text1));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text2));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text3));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text4));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text5));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text6));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text7));
        tagArray.add(getResources().getString(R.string.maintain_alarm_tag_text8));
    }

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnFinish) {
			save();
		} else if (v == mBtnDateCancle) {
			hideDateSelectView();
		} else if (v == mBtnDateOk) {
			// The picked date is accepted only if isCanAddDate allows it; otherwise the panel
			// stays open and a toast is shown.
			String timeString = mDateSelectView.getValue();
            if(isCanAddDate(timeString)) {
                mTextChangeTime.setText(timeString);
                hideDateSelectView();
            } else {
                Toast.makeText(this, "不能小于当前日期！", Toast.LENGTH_SHORT).show();
            }
		} else if (v == mBtnChangeMileage || v == mLayoutChangeMileage) {
			// 选择改变里程
			mBtnChangeMileage.setImageResource(R.drawable.maintain_reset_eidt_view_light);
			mBtnChangeTime.setImageResource(R.drawable.maintatin_reset_edit_view);

			mTextChangeMileage.setVisibility(View.GONE);
			mEditChangeMileage.setVisibility(View.VISIBLE);
			showSoftInput(mEditChangeMileage);
		} else if (v == mBtnChangeTime || v == mLayoutChangeTime) {
			// 选择改变时间
			mBtnChangeMileage.setEnabled(false);
			mBtnChangeTime.setEnabled(false);
			mBtnChangeTime.setImageResource(R.drawable.maintain_reset_eidt_view_light);
			mLayoutDateView.setVisibility(View.VISIBLE);
			String dateString = mTextChangeTime.getText().toString();
			mDateSelectView.updateDateSelectView(dateString);

			// Leaving mileage editing closes the keyboard and copies the typed text into the
			// read-only label, so the two stay in step.
			hideSoftInput(mEditChangeMileage);
			mBtnChangeMileage.setImageResource(R.drawable.maintatin_reset_edit_view);
			mEditChangeMileage.setVisibility(View.GONE);
            mTextChangeMileage.setText(mEditChangeMileage.getText().toString());
			mTextChangeMileage.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 判断选择日期是否不早于当前时间，无法解析时视为可用
     */
    public boolean isCanAddDate(String date1){
        // Parses a date in the display pattern; the result is the start of that day in the default
        // time zone, compared with the current instant.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = new Date();
            if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return false;
            } else{
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any parse failure counts as allowed, so an unexpected format never blocks the chosen
            // date.
            return true;
        }
    }

	/**
	 * 隐藏日期选择界面
	 */
	public void hideDateSelectView() {
		mBtnChangeMileage.setEnabled(true);
		mBtnChangeTime.setEnabled(true);
		mLayoutDateView.setVisibility(View.GONE);
		mBtnChangeTime.setImageResource(R.drawable.maintatin_reset_edit_view);
	}

	/**
	 * 保存数据
	 */
	public void save() {
		String changeMileageString = mEditChangeMileage.getText().toString();
		String changTimeString = mTextChangeTime.getText().toString();

		// At least one of the two values must be present; a blank mileage with a date is accepted.
		if (TextUtils.isEmpty(changeMileageString) && TextUtils.isEmpty(changTimeString)) {
			toast(R.string.maintain_car_body_tip_intput);
		} else {
			try {
				if (!TextUtils.isEmpty(changeMileageString)) {
					// This parse only checks the input, which must be a whole number that fits in
					// an int. A leading 0 is rejected, so "0" and "0150" fail while "150" passes.
					Integer.parseInt(changeMileageString);
					if (changeMileageString.startsWith("0")) {
						toast(R.string.maintain_car_body_tip_mileage_right);
						return;
					}
				}
			} catch (Exception e) {
				toast(R.string.maintain_car_body_tip_mileage_right);
				return;
			}

            //修改里冲提醒大于当前里程
            try {
                if (!TextUtils.isEmpty(changeMileageString)) {
                    float changeMileage = Float.parseFloat(changeMileageString);
                    // The current mileage comes from the static
                    // MaintainMainActivity.mCurMileageString. Example: current "1200" and input
                    // "1000" give 1000 <= 1200, so the toast shows and nothing is saved. If either
                    // string fails to parse, the check is skipped and saving continues.
                    float curMileage = Float.parseFloat(MaintainMainActivity.mCurMileageString);
                    if (changeMileage <= curMileage) {
                        toast("提醒里程不能小于当前里程（" + curMileage +"公里）");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

			// When both values match what initData showed, the screen closes without a request.
			// mDefaultChangeTime stays null when the item had no time, so equals is then false and
			// the request is sent.
			if (changeMileageString.equals(mDefaultChangeMileage) && changTimeString.equals(mDefaultChangeTime)) {
				finish();
			} else {
				requestSaveData(mPositon);
			}
		}
	}

	/**
	 * 保存数据
	 */
	public void requestSaveData(final int position) {
        // The values are read again from the views rather than passed in from save.
        final String mileageString = mEditChangeMileage.getText().toString();
        // 将时间转换成保存格式
        final String timeString = CommonUtil.date2save(mTextChangeTime.getText().toString());

		List<String> list = new ArrayList<String>();
		list.add(mileageString);
		list.add(timeString);

		// The payload is a two-element JSON array, mileage first and then time; an empty mileage
		// is sent as "".
		JSONArray jsonArray = new JSONArray(list);
		String info = jsonArray.toString();
		showLoading(1);
		String code = "VC1031";
		// The id is mPositon from the item's mId, not the list row index.
		String id = String.valueOf(position);
		try {
			GetDataUtil.getInstance(mContext).getCarBodySaveData(code, id, info, new GetDataRespListener<MaintainAlarmResp>() {

				@Override
				public void onResponseWithErrowListener(MaintainAlarmResp result, String code, int errowCode) {
					hideLoading();
                    toast(R.string.save_fail);
				}

				@Override
				public void onResponseListener(MaintainAlarmResp result, String code) {
					hideLoading();
					// Result "0" means success: the saved values go back under the CHANGE_ keys,
					// and MaintainCarBodyActivity.onActivityResult updates the selected row. Any
					// other value than "0" or "1" only hides the loading indicator.
					if (result.Result.equals("0")) {
						toast(R.string.save_ok);
						Intent intent = new Intent();
						intent.putExtra(MaintainCarBodyActivity.CHANGE_MILEAGE, mileageString);
						intent.putExtra(MaintainCarBodyActivity.CHANGE_TIME, timeString);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else if (result.Result.equals("1")) {
						// For result "1" the reply's RemindDate and RemindMileage replace the
						// inputs, and the screen stays open.
						showDialog("操作失败，已被其他用户初始化，界面将显示其他用户初始化的数据。");

						Date date = DateUtil.parseDate(result.RemindDate);
						// When RemindDate can't be parsed, the date falls back to tomorrow.
						if (date == null) {
							Calendar calendar = Calendar.getInstance();
							calendar.add(Calendar.DATE, 1);
							date = calendar.getTime();
						}
						mTextChangeTime.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
						mEditChangeMileage.setText(result.RemindMileage);
					}
				}
			});
		} catch (Exception e) {
			Log.e("error", "获取VC接口数据出错：" + e.getMessage());
		}
	}

	/**
	 * toast提示
	 */
	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * toast提示
	 */
	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示软件盘
	 */
	public void showSoftInput(EditText editText) {
		if (editText != null) {
			// Focuses the field and moves the caret to the end of the existing text before the
			// keyboard is forced up.
			editText.requestFocus();
			editText.setSelection(editText.getText().length());
			// 强制显示软键盘
			GeneralUtil.showKeyboard(this, editText);
		}
	}

	/**
	 * 获取缓存数据
	 */
	public String getCacheValue(String key) {
		// Returns "" when the preferences helper is null; otherwise "" is passed as the default
		// value.
		return mPreferencesUtil != null ? mPreferencesUtil.getString(key, "") : "";
	}

	/**
	 * 保存缓存数据
	 */
	public void saveCacheValue(String key, String value) {
		if (mPreferencesUtil != null) {
			mPreferencesUtil.saveString(key, value);
		}
	}

	/**
	 * 关闭输入法
	 * 
	 * @param view
	 *            ：输入框
	 */
	public void hideSoftInput(EditText view) {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Closes the keyboard using the EditText's window token, with no extra hide flags.
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
