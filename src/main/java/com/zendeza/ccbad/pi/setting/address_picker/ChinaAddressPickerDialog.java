/*
 * Shows a bottom-anchored dialog with three linked wheels for choosing a province, a city and a
 * district, and reports the choice through ButtonListener. The constructor starts a worker thread
 * that posts START to the handler, which shows a progress dialog. The thread then loads the
 * address tree from DeliveryAdressManager, preselects the wheels from the given UserAddress and
 * attaches the wheel listeners. It then posts END, which closes the progress dialog and shows this
 * dialog. The listeners keep three index fields in step with the wheels, resetting the lower
 * levels whenever a higher one changes, and OK turns those indices into names and shortened codes.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.pi.setting.UserAddress;

import java.util.ArrayList;

public class ChinaAddressPickerDialog extends Dialog implements View.OnClickListener {

	// 回调接口
	public interface ButtonListener {
		public abstract void buttonCancelClick();

		public abstract void buttonOkClick(String selectedProvince,
				String selectedCity, String selectedDistrict,
				String selectedAddress, String selectedProvinceCode,
				String selectedCityCode, String selectedDistrictCode,
				String selectedDistrictId);
	}

	/**
	 * Message codes for the handler: START shows the progress dialog and END closes it and shows
	 * this dialog.
	 */
	private final static int START = 0;
	private final static int END = 1;
	private final AddressPickerWheelView wvProvince, wvCity, wvDistrict;
	private final Button btnOk, btnCancel;

	/**
	 * Address tree, filled on the worker thread; it stays null until loading returns, and
	 * onclickOK only reads the tree when it is non-null.
	 */
	private EntityChina entityChina;
	/**
	 * Positions into lstProvince, into that province's lstCity, and into that city's lstAreas;
	 * preAddressData and the wheel listeners set them, and onclickOK reads them.
	 */
	private int selectProvinceIndex = 0, selectCityIndex = 0,
			selectDistrictIndex = 0;
	/**
	 * Result fields; onclickOK and onclickCancel clear them before they fill or report anything,
	 * so no value carries over from an earlier use.
	 */
	private String selectedProvince = "", selectedCity = "",
			selectedDistrict = "", selectedAddress = "";
	private String selectedProvinceCode = "", selectedCityCode = "",
			selectedDistrictCode = "";
	/**
	 * 选中的区县、乡 id
	 */
	private String selectedDistrictId = "";

	private final ButtonListener listener;
	private final Handler handler;

	public ChinaAddressPickerDialog(Context context, UserAddress userAddress,
			ButtonListener listener) {
		super(context, R.style.soft_info_dialog); // 定义窗口风格

		setContentView(R.layout.view_china_address_picker_dialog);

		this.listener = listener;

		// A Handler built with no arguments binds to the looper of the constructing thread, so
		// START and END from the worker thread are handled on that thread, where the dialogs are
		// shown.
		handler = new Handler() {
			// Kept inside the handler, so START and END share it; END sets it to null, so a later
			// START builds a new progress dialog.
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

					// This dialog is shown only if the context is not an Activity that is already
					// finishing, so it never appears over a closing screen.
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

		// 初始化数据与控件
		wvProvince = (AddressPickerWheelView) this.findViewById(R.id.province);
		wvCity = (AddressPickerWheelView) this.findViewById(R.id.city);
		wvDistrict = (AddressPickerWheelView) this.findViewById(R.id.district);
		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Anchors the dialog to the bottom of the screen at full width.
		Window window = this.getWindow(); // 创建窗口
		WindowManager.LayoutParams wl = window.getAttributes(); // 获得窗口属性
		wl.gravity = Gravity.BOTTOM; // 设置重力
		wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置窗口宽度
		window.setAttributes(wl);

		// 异步加载数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				// START is posted before the load, so the progress dialog covers the time
				// getDeliveryAdress takes.
				handler.sendEmptyMessage(START);

				if (entityChina == null) {
					entityChina = DeliveryAdressManager.getInstance()
							.getDeliveryAdress();
				}

				// Preselection runs before initListener, so the setCurrentItem calls made here
				// cannot reach the change listeners, which are not attached yet.
				preAddressData(userAddress);

				if (entityChina != null) {
					initListener();
				}

				// END is posted whether or not the tree loaded, so the progress dialog always
				// closes.
				handler.sendEmptyMessage(END);
			}
		}).start();
	}

	/**
	 * 初始化地址數據，如果传入的userAddress不为空，则根据userAddress设置地址选择的结果
	 */
	private void preAddressData(UserAddress userAddress) {
		// Each wheel gets an adapter, chosen in two passes. First, when a UserAddress is given, a
		// nested search matches province, city and district codes. Each level that matches records
		// its index and builds that level's adapter, and each break stops at the first match. Then
		// the fallbacks below fill whatever is still null. For example, if the province matches at
		// 3 and the city at 1 but no district matches, the district adapter comes from province 3,
		// city 1, and the indices end as 3, 1, 0.
		ArrayWheelAdapter<String> provincesAdapter = null;
		ArrayWheelAdapter<String> citysAdapter = null;
		ArrayWheelAdapter<String> districtsAdapter = null;

		if (userAddress != null) {

			// 如果userAddress中有乡id，则通过乡获得其省市地区码
			if (!TextUtils.isEmpty(userAddress.districtId)) {
				// The codes resolved from the district id overwrite the fields of the caller's own
				// UserAddress object before the code search uses them.
				UserAddress tempAddress = DeliveryAdressManager.getInstance()
						.getAddressByDistrictId(userAddress.districtId);
				userAddress.provinceCode = tempAddress.provinceCode;
				userAddress.cityCode = tempAddress.cityCode;
				userAddress.districtCode = tempAddress.districtCode;
			}

			ArrayList<EntityProvince> provinces = entityChina.lstProvince;
			for (int i = 0; i < provinces.size(); i++) {
				EntityProvince province = provinces.get(i);

				if (province.provinceCode.equals(userAddress.provinceCode)) {
					selectProvinceIndex = i;
					Log.d("address",
							"匹配的provinces.get(i).provinceCode="
									+ province.provinceCode);
					Log.d("address", "传入的userAddress.provinceCode="
							+ userAddress.provinceCode);
					Log.d("address", "省序列selectProvinceIndex="
							+ selectProvinceIndex);

					// 找到省份
					String[] provincesArray = entityChina.getProvinces();
					provincesAdapter = new ArrayWheelAdapter<String>(
							provincesArray);

					ArrayList<EntityCity> citys = province.lstCity;
					for (int j = 0; j < citys.size(); j++) {
						EntityCity city = citys.get(j);

						if (city.cityCode.equals(userAddress.cityCode)) {
							selectCityIndex = j;

							// 找到市
							String[] citysArray = province.getCitys();
							citysAdapter = new ArrayWheelAdapter<String>(
									citysArray);

							ArrayList<EntityArea> districts = city.lstAreas;
							for (int k = 0; k < districts.size(); k++) {
								EntityArea district = districts.get(k);

								if (district.areaCode
										.equals(userAddress.districtCode)) {
									selectDistrictIndex = k;

									// 找到地区
									String[] districtsArray = city.getAreas();
									districtsAdapter = new ArrayWheelAdapter<String>(
											districtsArray);
									break;
								}
							}
							break;
						}
					}
					break;
				}
			}

		}

		// 加载数据
		if (provincesAdapter == null) {
			provincesAdapter = new ArrayWheelAdapter<String>(
					entityChina.getProvinces());

			if (entityChina.lstProvince.size() > 0) {
				citysAdapter = new ArrayWheelAdapter<String>(
						entityChina.lstProvince.get(0).getCitys());
			}

			if (entityChina.lstProvince.get(0).lstCity.size() > 0) {
				districtsAdapter = new ArrayWheelAdapter<String>(
						entityChina.lstProvince.get(0).lstCity.get(0)
								.getAreas());
			}
		} else {
			if (citysAdapter == null) {
				if (entityChina.lstProvince.size() > selectProvinceIndex) {
					citysAdapter = new ArrayWheelAdapter<String>(
							entityChina.lstProvince.get(selectProvinceIndex)
									.getCitys());
				}

				if (entityChina.lstProvince.get(selectProvinceIndex).lstCity.size() > 0) {
					districtsAdapter = new ArrayWheelAdapter<String>(
							entityChina.lstProvince.get(selectProvinceIndex).lstCity.get(0)
									.getAreas());
				}
			} else {
				if (districtsAdapter == null) {
					if (entityChina.lstProvince.size() > selectProvinceIndex
							&& entityChina.lstProvince
									.get(selectProvinceIndex).lstCity.size() > selectCityIndex) {

						districtsAdapter = new ArrayWheelAdapter<String>(
								entityChina.lstProvince.get(selectProvinceIndex).lstCity
										.get(selectCityIndex).getAreas());
					}
				}
			}
		}

		// An adapter still null here leaves that wheel's content as it was.
		if (citysAdapter != null) {
			wvCity.setAdapter(citysAdapter);
		}

		if (provincesAdapter != null) {
			wvProvince.setAdapter(provincesAdapter);
		}

		if (districtsAdapter != null) {
			wvDistrict.setAdapter(districtsAdapter);
		}

		// Any level that found no match keeps index 0, which matches the first entry the fallback
		// adapters show.
		wvProvince.setCurrentItem(selectProvinceIndex); // 设置省中心
		wvCity.setCurrentItem(selectCityIndex); // 设置城市中心
		wvDistrict.setCurrentItem(selectDistrictIndex); // 设置地区中心
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// 添加监听
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AddressPickerWheelView wheel, int oldValue,
					int newValue) {
				// A province change resets city and district to 0 and reloads both lower wheels
				// from the new province's first city.
				selectProvinceIndex = newValue;

				// 根据省重置city选择位置
				selectCityIndex = 0;

				// 根据省重置district选择位置
				selectDistrictIndex = 0;

				// 更新城市列表
				String[] citys = entityChina.lstProvince
						.get(selectProvinceIndex).getCitys();

				// 更新地区列表
				String[] districts = entityChina.lstProvince
						.get(selectProvinceIndex).lstCity.get(0).getAreas();

				wvCity.setAdapter(new ArrayWheelAdapter<String>(citys));
				wvDistrict.setAdapter(new ArrayWheelAdapter<String>(districts));
				wvCity.setCurrentItem(0);
				wvDistrict.setCurrentItem(0);
			}
		});

		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AddressPickerWheelView wheel, int oldValue,
					int newValue) {
				// A city change reloads only the district wheel, under the province index already
				// held.
				selectCityIndex = newValue;

				// 根据市重置district选择位置
				selectDistrictIndex = 0;

				// 更新地区列表
				String[] districts = entityChina.lstProvince
						.get(selectProvinceIndex).lstCity.get(selectCityIndex)
						.getAreas();
				wvDistrict.setAdapter(new ArrayWheelAdapter<String>(districts));
				wvDistrict.setCurrentItem(0);
			}
		});

		wvDistrict.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AddressPickerWheelView wheel, int oldValue,
					int newValue) {
				selectDistrictIndex = newValue;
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
		// All results are cleared first, so any level that cannot be resolved reaches the listener
		// as an empty string.
		selectedProvince = "";
		selectedCity = "";
		selectedDistrict = "";
		selectedAddress = "";

		selectedProvinceCode = "";
		selectedCityCode = "";
		selectedDistrictCode = "";

		selectedDistrictId = "";

		if (entityChina != null) {
			EntityProvince eProvince = entityChina.lstProvince
					.get(selectProvinceIndex);

			if (eProvince != null) {
				selectedProvince = eProvince.provinceName;
				selectedProvinceCode = eProvince.provinceCode;

				if (eProvince.lstCity != null && eProvince.lstCity.size() > 0) {
					EntityCity eCity = eProvince.lstCity.get(selectCityIndex);

					if (eCity != null) {
						selectedCity = eCity.cityName;
						selectedCityCode = eCity.cityCode;

						// For a city without districts, the district code reuses the city code,
						// while the district name and id stay empty.
						if (eCity.lstAreas != null && eCity.lstAreas.size() > 0) {
							EntityArea eArea = eCity.lstAreas
									.get(selectDistrictIndex);

							selectedDistrict = eArea.areaName;
							selectedDistrictCode = eArea.areaCode;

							selectedDistrictId = eArea.areaId;

						} else {
							// 如果没有乡镇
							selectedDistrictCode = selectedCityCode;
						}
					}
				}
			}
		}

		// The names are joined without separators; for example, province "A", city "B" and no
		// district give "AB".
		selectedAddress = new StringBuilder().append(selectedProvince)
				.append(selectedCity).append(selectedDistrict).toString();

		// The dialog is dismissed before the listener runs.
		dismiss();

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

			// 保留前6位
			if (!selectedDistrictCode.equals("")) {
				selectedDistrictCode = selectedDistrictCode.substring(0, 6);
			}

			listener.buttonOkClick(selectedProvince, selectedCity,
					selectedDistrict, selectedAddress, selectedProvinceCode,
					selectedCityCode, selectedDistrictCode, selectedDistrictId);
		}
	}

	/**
	 * Clears every result field before dismissing, then tells the listener about the cancel.
	 */
	private void onclickCancel() {
		selectedProvince = "";
		selectedCity = "";
		selectedDistrict = "";
		selectedAddress = "";

		selectedProvinceCode = "";
		selectedCityCode = "";
		selectedDistrictCode = "";

		selectedDistrictId = "";

		dismiss();

		if (listener != null) {
			listener.buttonCancelClick();
		}
	}

	@Override
	protected void onStop() {
		// The handler is passed to HandlerUtil.remove before the default stop handling runs.
		HandlerUtil.remove(handler);
		super.onStop();
	}
}
