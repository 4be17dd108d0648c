/*
 * Shows a province list, built from a JSON array passed in the fragment arguments, and a label for
 * the device's current city. Taps on a province row, and taps on the city label after a successful
 * locate, go to the OnSelectedProvinceListener. Tapping the relocate view restarts the location
 * lookup. The location callback posts messages to a Handler, which updates the label, while
 * isLocateSuccess decides whether a tap on the label is reported. setListener must be called
 * before onCreateView, or the title and selection callbacks are not delivered.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.newly.query_violation.AddressListAdapter.AddressData;
import com.zendeza.ccbad.server.cmd.SC1150GetCityViolationAddress.SC1150Result.ProvinceInfo;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.LocationHelper;
import com.zendeza.ccbad.util.LocationHelper.OnLocationChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProvinceFragment extends BaseGenFragmentV4 implements View.OnClickListener, OnItemClickListener {
	/**
	 * onSelectedProvince gets the tapped row position, and onSelectedLocation gets the label text,
	 * which after a successful locate is the city name.
	 */
	public interface OnSelectedProvinceListener {
		public abstract void onSelectedProvince(int index);

		public abstract void onSelectedLocation(String province);

		public abstract void onRefreshTitle(String title);
	}

	public static final String TAG = ProvinceFragment.class.getName() + ".TAG";
	/**
	 * Argument key whose value is a JSON array of ProvinceInfo, parsed in initData.
	 */
	public static final String ADDRESS_KEY = ProvinceFragment.class.getName() + ".ADDRESS_KEY";

	private TextView tvLocationCity;
	private TextView tvRelocation;
	private ListView lvProvince;

	private AddressListAdapter adapter;

	private OnSelectedProvinceListener listener;

	public void setListener(OnSelectedProvinceListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_province, container, false);

		this.tvLocationCity = (TextView) root.findViewById(R.id.tvLocationCity);
		this.tvRelocation = (TextView) root.findViewById(R.id.tvRelocation);
		this.lvProvince = (ListView) root.findViewById(R.id.lvProvince);

		this.adapter = new AddressListAdapter(this.getActivity());
		this.lvProvince.setAdapter(this.adapter);

		tvLocationCity.setOnClickListener(this);
		tvRelocation.setOnClickListener(this);
		lvProvince.setOnItemClickListener(this);

		// The list is filled before locating starts, so province rows show even if locating never
		// finishes.
		initData();
		locate();

		// Reported only if the listener was set before the view was created.
		if (listener != null) {
			listener.onRefreshTitle("选择省份");
		}

		return root;
	}

	/**
	 * With no arguments, the adapter is left untouched. A null parse result sets an empty list.
	 * Rows keep the JSON order, so with two provinces row 0 is the first entry and row 1 the
	 * second, which lets the host index its own list by row position.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Type type = new TypeToken<ArrayList<ProvinceInfo>>() {
			}.getType();
			ArrayList<ProvinceInfo> addrs = (ArrayList<ProvinceInfo>) GsonTool.fromJson(bundle.getString(ADDRESS_KEY), type);
			ArrayList<AddressData> addressDatas = new ArrayList<AddressData>();
			if (addrs != null) {
				for (int i = 0; i < addrs.size(); i++) {
					ProvinceInfo info = addrs.get(i);
					AddressData data = new AddressData();
					data.Text = info.Province;
					data.canSelect = true;
					addressDatas.add(data);
				}
			}
			adapter.setData(addressDatas);
			adapter.notifyDataSetChanged();
		}
	}

	// Updates the location label; messages come from the location callback.
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case START_LOCATE:
					tvLocationCity.setTextColor(Color.parseColor("#0ba4e5"));
					tvLocationCity.setText("定位中...");
					break;
				case LOCATE_SUCCESS:
					tvLocationCity.setTextColor(Color.parseColor("#ff8a03"));
					// Concatenating with "" turns the city object into text. The city is never
					// null here, because the callback checks it first.
					tvLocationCity.setText("" + msg.obj);
					break;
				case LOCATE_FAILD:
					tvLocationCity.setTextColor(Color.parseColor("#3a3a3a"));
					tvLocationCity.setText("定位失败");
					break;
				}
			}
			// Returning false lets the Handler's own handleMessage run too, and this Handler does
			// not override it.
			return false;
		}
	});

	private static final int START_LOCATE = 0;
	private static final int LOCATE_SUCCESS = 1;
	private static final int LOCATE_FAILD = 2;

	/**
	 * True only between a successful callback and the next locate call.
	 */
	private boolean isLocateSuccess;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLocationCity:
			// While locating or after a failure the tap does nothing, so a status message is never
			// reported as a city.
			if (isLocateSuccess) {
				if (listener != null) {
					listener.onSelectedLocation(tvLocationCity.getText().toString());
				}
			}
			break;
		case R.id.tvRelocation:
			locate();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onSelectedProvince(position);
		}
	}

	private void locate() {
		// The singleton keeps one listener, so each locate call replaces the previous one.
		LocationHelper.getInstance().setLocationChangeListener(new OnLocationChangeListener() {

			@Override
			public void onLocationChange(BDLocation location) {
				// Stopped on the first callback, so each locate yields one result.
				LocationHelper.getInstance().stop();

				if (location != null && location.getCity() != null) {
					isLocateSuccess = true;
					// 1 and 2 equal LOCATE_SUCCESS and LOCATE_FAILD.
					handler.obtainMessage(1, location.getCity()).sendToTarget();
				} else {
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});
		// Reset before starting, so a label tap during relocation cannot report the previous city.
		this.isLocateSuccess = false;
		handler.obtainMessage(START_LOCATE).sendToTarget();

		LocationHelper.getInstance().start();
	}
}
