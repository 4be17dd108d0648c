/*
 * Shows a bottom-anchored dialog with two wheels for choosing only a province and a city. As in
 * the three-level picker, a worker thread posts START to show a progress dialog, loads the address
 * tree, fills the wheels and attaches listeners, then posts END to close the progress dialog and
 * show this one. There is no preselection, so the wheels always start at the first province and
 * its first city. OK returns the names, their concatenation and codes cut to 2 and 4 characters.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.MyProgressDialog;

public class ChinaAddressPickerDialog2 extends Dialog implements
		android.view.View.OnClickListener {

	// 回调接口
	public interface ButtonListener {
		public abstract void buttonCancelClick();

		public abstract void buttonOkClick(String selectedProvince,
				String selectedCity, String selectedAddress,
				String selectedProvinceCode, String selectedCityCode);
	}

	private final static int START = 0;
	private final static int END = 1;

	private final AddressPickerWheelView wvProvince, wvCity;
	private final Button btnOk, btnCancel;

	private EntityChina entityChina;
	/**
	 * Positions into lstProvince and into that province's lstCity, kept in step by the wheel
	 * listeners.
	 */
	private int selectProvinceIndex = 0, selectCityIndex = 0;

	/**
	 * Result fields, cleared at each OK or Cancel before they are filled or reported.
	 */
	private String selectedProvince = "", selectedCity = "",
			selectedAddress = "";
	private String selectedProvinceCode = "", selectedCityCode = "";

	private final ButtonListener listener;
	private final Handler handler;

	public ChinaAddressPickerDialog2(Context context, ButtonListener listener) {
		super(context, R.style.soft_info_dialog); // 定义窗口风格

		setContentView(R.layout.view_china_address_picker_dialog2);

		this.listener = listener;

		// 初始化数据与控件
		wvProvince = (AddressPickerWheelView) this.findViewById(R.id.province);
		wvCity = (AddressPickerWheelView) this.findViewById(R.id.city);
		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		Window window = this.getWindow(); // 创建窗口
		WindowManager.LayoutParams wl = window.getAttributes(); // 获得窗口属性
		wl.gravity = Gravity.BOTTOM; // 设置重力
		wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置窗口宽度
		window.setAttributes(wl);

		// The handler is assigned before the thread starts, because run() posts to it at once;
		// created with no arguments, it handles messages on the constructing thread's looper.
		handler = new Handler() {
			private MyProgressDialog myProDlg;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:

					if (myProDlg == null) {
						myProDlg = new MyProgressDialog(context);
					}
					myProDlg.setMessage("正在读取地址，请稍后...");
					myProDlg.setClosable(false);
					myProDlg.show();
					break;
				case END:
					if (myProDlg != null) {
						myProDlg.close();
						myProDlg = null;
					}

					// The dialog is shown only when the context is not a finishing Activity.
					if (context != null) {
						if (context instanceof Activity) {
							if (!((Activity) context).isFinishing()) {
								show();
							}
						} else {
							show();
						}
					}
					break;
				}
			}
		};

		// 异步加载数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// START comes before the load, and END comes after it whether or not the tree
				// loaded.
				handler.sendEmptyMessage(START);

				if (entityChina == null) {
					entityChina = DeliveryAdressManager.getInstance()
							.getDeliveryAdress();
				}

				if (entityChina != null) {
					initAddressViewAndListener();
				}

				handler.sendEmptyMessage(END);
			}
		}).start();
	}

	/**
	 * 初始化地址
	 */
	private void initAddressViewAndListener() {
		// The wheels start with every province and the first province's cities, matching the index
		// defaults of 0.
		String[] provinces = entityChina.getProvinces();
		String[] citys = entityChina.lstProvince.get(0).getCitys();

		wvProvince.setAdapter(new ArrayWheelAdapter<String>(provinces));
		wvCity.setAdapter(new ArrayWheelAdapter<String>(citys));

		// 添加监听
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AddressPickerWheelView wheel, int oldValue,
					int newValue) {
				// A province change resets the city index to 0 and reloads the city wheel from the
				// new province.
				selectProvinceIndex = newValue;

				// 根据省重置city选择位置
				selectCityIndex = 0;

				// 更新城市列表
				String[] citys = entityChina.lstProvince
						.get(selectProvinceIndex).getCitys();

				String[] districts = entityChina.lstProvince
						.get(selectProvinceIndex).lstCity.get(0).getAreas();

				wvCity.setAdapter(new ArrayWheelAdapter<String>(citys));

				wvCity.setCurrentItem(0);

			}
		});

		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AddressPickerWheelView wheel, int oldValue,
					int newValue) {
				// Only the city index is recorded here.
				selectCityIndex = newValue;

				String[] districts = entityChina.lstProvince
						.get(selectProvinceIndex).lstCity.get(selectCityIndex)
						.getAreas();

			}
		});

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		switch (id) {
		case R.id.btnOk:
			onclickOK();
			break;

		case R.id.btnCancel:
			onclickCancel();
			break;
		}
	}

	private void onclickOK() {
		// Clearing first means a level that cannot be resolved is reported as an empty string.
		selectedProvince = "";
		selectedCity = "";
		selectedAddress = "";

		selectedProvinceCode = "";
		selectedCityCode = "";

		if (entityChina != null) {
			EntityProvince eProvince = entityChina.lstProvince
					.get(selectProvinceIndex);
			
			if (eProvince != null) {
				
				selectedProvince = eProvince.provinceName;
				selectedProvinceCode = eProvince.provinceCode;
				
				if (eProvince.lstCity != null && eProvince.lstCity.size() > 0) {
					EntityCity eCity = eProvince.lstCity.get(selectCityIndex);
					
					if(eCity != null){
						selectedCity = eCity.cityName;
						selectedCityCode = eCity.cityCode;
					}
				}
			}
		}
		
		// Province and city names are joined without a separator, e.g. "A" and "B" give "AB".
		selectedAddress = new StringBuilder().append(selectedProvince)
				.append(selectedCity).toString();
		
		dismiss();

		// The province code keeps its first 2 characters and the city code its first 4; empty
		// codes are skipped.
		if (listener != null) {
			// 只保留各级代码的前缀
			// 保留前2位
			if (!selectedProvinceCode.equals("")) {
				selectedProvinceCode = selectedProvinceCode.substring(0, 2);
			}

			// 保留前4位
			if (!selectedCityCode.equals("")) {
				selectedCityCode = selectedCityCode.substring(0, 4);
			}

			listener.buttonOkClick(selectedProvince, selectedCity,
					selectedAddress, selectedProvinceCode, selectedCityCode);
		}
	}

	private void onclickCancel() {
		// Clears the result fields, dismisses the dialog, then notifies the listener.
		selectedProvince = "";
		selectedCity = "";
		selectedAddress = "";

		selectedProvinceCode = "";
		selectedCityCode = "";

		dismiss();

		if (listener != null) {
			listener.buttonCancelClick();
		}
	}

}
