/*
 * Lets the user pick a province abbreviation and type a plate number, then returns the combined
 * plate to the caller. Sixteen province layouts start visible inside a scroll view. Tapping one
 * hides that list, shows the entry row with the chosen abbreviation, reveals the confirm button
 * and focuses the text field with a delayed keyboard. Confirming with non-empty text sets
 * RESULT_OK with the plate under the "plate_no" extra and finishes. The back button or a completed
 * slide gesture finishes without setting a result.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 车牌选择界面（省份简称 + 车牌号）
 *
 */
public class MaintainPlateSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Gesture layout whose slide-to-finish callback, registered in initView, closes the screen.
	 */
	private SlidingFinishLayout slidingFinishLayout;
	public Context mContext;
	public LinearLayout mBtnBack; // 返回按钮
	public LinearLayout mBtnRight; // 确定按钮
	public TextView mTitle;// 抬头

	public LinearLayout mLayoutBeijing, mLayoutTianjin, mLayoutChongqing, mLayoutShanghai; // 京，津，渝，沪
	public LinearLayout mLayoutGuangdong, mLayoutGuangxi, mLayoutHainan; // 粤，桂，琼
	public LinearLayout mLayoutShangdong, mLayoutJiangsu, mLayoutZhejiang; // 鲁，苏，浙
	public LinearLayout mLayoutAnhui, mLayoutFujian, mLayoutJiangxi; // 皖，闽，赣
	public LinearLayout mLayoutHunan, mLayoutHubei, mLayoutHenan; // 湘，鄂，豫

	/**
	 * Filled in initView in exactly the order of mProvinceString, so a layout's list index is also
	 * the index of its abbreviation; the two must be changed together.
	 */
	public ArrayList<LinearLayout> mProvinceLayoutList; // 省缩写集合

	/**
	 * Abbreviation of the last tapped province, set in checkIsProvinceLayout; checkPlateRight
	 * reads the displayed text view instead of this field.
	 */
	public String mSelectProvince;

	/**
	 * Index-aligned with mProvinceLayoutList: position 0 matches the Beijing layout and position
	 * 15 the Henan layout.
	 */
	public String[] mProvinceString = new String[] { "京", "津", "渝", "沪", "粤", "桂", "琼", "鲁", "苏", "浙", "皖", "闽",
			"赣", "湘", "鄂", "豫" }; // 省缩写数组

	public ScrollView mLayoutProvince;
	public LinearLayout mLayoutWritePlate;
	public EditText mEditTextPlateNo;
	public TextView mTextViewProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题栏
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.maintain_plate_select);
		// initTitle runs first so mBtnRight already exists when a province tap makes it visible.
		initTitle();
		initView();
	}

	public void initView() {
		// 京，津，渝，沪
		mLayoutBeijing = (LinearLayout) findViewById(R.id.lnlyBeijing);
		mLayoutTianjin = (LinearLayout) findViewById(R.id.lnlyTianjin);
		mLayoutChongqing = (LinearLayout) findViewById(R.id.lnlyChongqing);
		mLayoutShanghai = (LinearLayout) findViewById(R.id.lnlyShanghai);

		// 广东，广西，海南
		mLayoutGuangdong = (LinearLayout) findViewById(R.id.lnlyGuangdong);
		mLayoutGuangxi = (LinearLayout) findViewById(R.id.lnlyGuangxi);
		mLayoutHainan = (LinearLayout) findViewById(R.id.lnlyHainan);

		// 山东，江苏，浙江
		mLayoutShangdong = (LinearLayout) findViewById(R.id.lnlyShangdong);
		mLayoutJiangsu = (LinearLayout) findViewById(R.id.lnlyJiangsu);
		mLayoutZhejiang = (LinearLayout) findViewById(R.id.lnlyZhejiang);

		// 安徽，福建，江西
		mLayoutAnhui = (LinearLayout) findViewById(R.id.lnlyAnhui);
		mLayoutFujian = (LinearLayout) findViewById(R.id.lnlyFujian);
		mLayoutJiangxi = (LinearLayout) findViewById(R.id.lnlyJiangxi);

		// 湖南，湖北，河南
		mLayoutHunan = (LinearLayout) findViewById(R.id.lnlyHunan);
		mLayoutHubei = (LinearLayout) findViewById(R.id.lnlyHubei);
		mLayoutHenan = (LinearLayout) findViewById(R.id.lnlyHenan);

		// 将所有省缩写选择布局放入集合
		mProvinceLayoutList = new ArrayList<LinearLayout>();
		mProvinceLayoutList.add(mLayoutBeijing);
		mProvinceLayoutList.add(mLayoutTianjin);
		mProvinceLayoutList.add(mLayoutChongqing);
		mProvinceLayoutList.add(mLayoutShanghai);

		mProvinceLayoutList.add(mLayoutGuangdong);
		mProvinceLayoutList.add(mLayoutGuangxi);
		mProvinceLayoutList.add(mLayoutHainan);

		mProvinceLayoutList.add(mLayoutShangdong);
		mProvinceLayoutList.add(mLayoutJiangsu);
		mProvinceLayoutList.add(mLayoutZhejiang);

		mProvinceLayoutList.add(mLayoutAnhui);
		mProvinceLayoutList.add(mLayoutFujian);
		mProvinceLayoutList.add(mLayoutJiangxi);

		mProvinceLayoutList.add(mLayoutHunan);
		mProvinceLayoutList.add(mLayoutHubei);
		mProvinceLayoutList.add(mLayoutHenan);

		// 为各个省份布局设置点击监听
		for (LinearLayout layout : mProvinceLayoutList) {
			layout.setOnClickListener(this);
		}

		// Two alternate panels: the province scroll list shown first, and the plate entry row that
		// replaces it after a choice.
		mLayoutProvince = (ScrollView) findViewById(R.id.layout_province);
		mLayoutWritePlate = (LinearLayout) findViewById(R.id.layout_write_plare);
		mTextViewProvince = (TextView) findViewById(R.id.text_province);
		mEditTextPlateNo = (EditText) findViewById(R.id.editText_plateNo);

		slidingFinishLayout = (SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				MaintainPlateSelectActivity.this.finish();
			}
		});

	}

	/**
	 * Title
	 */
	public void initTitle() {
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.maintain_main_view_title);
		mBtnRight = (LinearLayout) findViewById(R.id.layout_right);
		mBtnRight.setOnClickListener(this);
		// Hidden until a province is chosen, so confirming cannot happen before the entry row is
		// shown.
		mBtnRight.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// A back tap finishes, then still falls through to checkIsProvinceLayout, where indexOf
		// returns -1 and nothing else happens.
		if (v == mBtnBack) {
			finish();
		}

		if (v == mBtnRight) {
			checkPlateRight();
		} else {
			checkIsProvinceLayout(v);
		}
	}

	/**
	 * 检查点击事件调用者是否是省选择布局
	 * 
	 * @param view
	 */
	public void checkIsProvinceLayout(View view) {
		// indexOf relies on equals, which for views is identity; for example, tapping
		// mLayoutShanghai gives 3 and selects "沪", while any other view gives -1 and is ignored.
		int index = mProvinceLayoutList.indexOf(view);
		if (index != -1 && index < mProvinceString.length) {

			mSelectProvince = mProvinceString[index];
			mLayoutProvince.setVisibility(View.GONE);
			mLayoutWritePlate.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
			mTextViewProvince.setText(mSelectProvince);
			// Focus is requested before the keyboard is asked for, so the keyboard targets the
			// plate field.
			mEditTextPlateNo.requestFocus();

			showKeyboard();
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		// A new Timer runs the task once on its own background thread after 100 ms, so the
		// keyboard request comes after the visibility change and focus request above.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				GeneralUtil.showKeyboard(MaintainPlateSelectActivity.this, mEditTextPlateNo);
			}
		};

		timer.schedule(task, 100); // 延迟显示键盘
	}

	/**
	 * 点击确定返回值
	 */
	public void checkPlateRight() {
		String itemString = mEditTextPlateNo.getText().toString();
		// With no text, a toast is shown and the screen stays open with the entry row still
		// displayed.
		if (TextUtils.isEmpty(itemString)) {
			// 车牌号不能为空
			toast(R.string.maintain_reset_plate_no_empty);
		} else {
			// The prefix comes from the displayed province text; for example, "粤" plus typed
			// "B12345" yields "粤B12345", and the typed part is not otherwise checked.
			String provinceString = mTextViewProvince.getText().toString();
			String plateNo = provinceString + itemString;
			Intent intent = new Intent();
			intent.putExtra("plate_no", plateNo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * toast信息
	 * 
	 * @param resource
	 */
	public void toast(int resource) {
		Toast.makeText(this, resource, Toast.LENGTH_SHORT).show();
	}
}
