/*
 * Shows a bottom-anchored dialog for picking a year and a month on two wheel views, and reports
 * the choice through CommonData rather than through a callback. The constructor does all the work:
 * it inflates the layout, wires the OK and cancel buttons, fills both wheels from
 * NumericWheelAdapter ranges, sizes the window and shows itself, so callers only construct it. OK
 * writes the adapters' values under "AtFirstYear" and "AtFirstMonth". Cancel writes empty strings
 * to the same keys, so a reader can tell a cancelled pick by the empty value.
 */
package com.zendeza.ccbad.ownerpay.datepick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SharedPreferencesUtil;

import java.util.Calendar;

public class SoftInfoDialog extends Dialog {
	public static boolean flag=true;

	public Button softInfo = null;
	public Button softInfoButton = null;
	private Context mContext;
	private Window window = null;
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private Button btn_sure = null;
	private Button btn_cancel = null;
	private TextView tvTitle = null;
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public SoftInfoDialog(Context context) {
		super(context, R.style.soft_info_dialog);
		setContentView(R.layout.op_at_pay_bottom);
		try {
			mContext = context;
			tvTitle=(TextView)findViewById(R.id.tvTitle);
			btn_sure=(Button)findViewById(R.id.btnTimeOk);
			btn_cancel=(Button)findViewById(R.id.btnTimeCancel);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String str_year = year_adapter.getValues();
					String str_month = month_adapter.getValues();
					
					CommonData.putString("AtFirstYear", str_year);
					CommonData.putString("AtFirstMonth", str_month);
					SoftInfoDialog.this.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CommonData.putString("AtFirstYear", "");
					CommonData.putString("AtFirstMonth", "");
					SoftInfoDialog.this.dismiss();
				}
			});
			
			WheelView year = (WheelView) findViewById(R.id.year);
			year.setLabel("年");
			WheelView month = (WheelView) findViewById(R.id.month);
			month.setLabel("月");
			// 年份范围，未保存时取最近七年
			String DateFirstYear = SharedPreferencesUtil.getString(mContext,
			"PrefData", "Pref.DateFirstYear");
			String DateEndYear = SharedPreferencesUtil.getString(mContext,
					"PrefData", "Pref.DateEndYear");
			// With no saved first year, the range falls back to the seven years before the current
			// one through the current year: if the current year is Y, the wheel runs from Y-7 to
			// Y, which is eight entries. A saved value that Integer.parseInt cannot read throws
			// NumberFormatException. The catch below absorbs it, which skips the rest of the
			// setup, including show().
			if(DateFirstYear==null||DateFirstYear.equals("")){
				Calendar c = Calendar.getInstance(); 
				c.add(Calendar.YEAR, -7);	
				DateFirstYear=String.valueOf(c.get(Calendar.YEAR));
 				DateEndYear=String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			}
			
			// The "%02d" pattern pads months to two digits, so month 3 becomes "03".
			month_adapter = new NumericWheelAdapter(1, 12, "%02d");
			year_adapter = new NumericWheelAdapter(Integer.parseInt(DateFirstYear),
					Integer.parseInt(DateEndYear));
			
			year.setAdapter(year_adapter);
			
			month.setAdapter(month_adapter);
			
			// Starts the month wheel on its first item, month 1; the year wheel's start position
			// is left to WheelView.
			month.setCurrentItem(0);
			
			window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// Anchors the dialog to the bottom of the screen at full width.
			wl.gravity = Gravity.BOTTOM;
			wl.width = WindowManager.LayoutParams.FILL_PARENT;
			window.setAttributes(wl);
			// Activity正在结束时不显示
			if (context != null) {
				if (context instanceof Activity) {
					if (!((Activity) context).isFinishing()) {
						show();
					}
				} else{
					show();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the title into the layout's own tvTitle as well as the window title. tvTitle is null
	 * until the constructor looks it up, so a call made before that only sets the window title.
	 */
	public void setTitle(CharSequence title){
		super.setTitle(title);
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
