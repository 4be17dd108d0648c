/*
 * Shows a list of vehicles, one row each with plate, frame and engine number and an icon chosen by
 * vehicle type code. The list arrives either as Gson JSON in the KEY_CAR_INFO argument, decoded in
 * onCreateView, or later through updateData; both paths end in CarInfoAdapter.setVehiclesInfos.
 * Row taps go to the OnCarInfoListItemClickLisener set by the host.
 */
package com.zendeza.ccbad.ownerpay.newly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.util.GsonTool;

import java.util.ArrayList;

public class CarListFragment extends BaseGenFragmentV4 {
	/**
	 * Argument key prefixed with the class name, so it stays apart from other fragments' keys.
	 */
	public static final String KEY_CAR_INFO=new StringBuilder(CarListFragment.class.getName()).append("_KEY_CAR_INFO").toString();
	private ListView lvQueryViolation;
	
	/**
	 * Host callback for row taps; while it is null, taps are ignored. It is a plain field and is
	 * not kept in the arguments, so a recreated fragment has none until the host sets it again.
	 */
	private OnCarInfoListItemClickLisener carInfoListItemClickLisener;
	
	private CarInfoAdapter carInfoAdapter;

	public void setOnCarInfoListItemClickLisener(
			OnCarInfoListItemClickLisener carInfoListItemClickLisener) {
		this.carInfoListItemClickLisener = carInfoListItemClickLisener;
	}
	
	public CarListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_car_info_list,
				container, false);
		lvQueryViolation = (ListView) rootView
				.findViewById(R.id.lvQueryViolation);

		carInfoAdapter = new CarInfoAdapter();
		lvQueryViolation.setAdapter(carInfoAdapter);
		//获得旋转前保留的信息
		Bundle bundle=getArguments();
		if(bundle!=null){
			// The TypeToken keeps the ArrayList<VehiclesInfos> element type for Gson; a raw
			// ArrayList class would decode the elements as generic maps instead of VehiclesInfos.
			ArrayList<VehiclesInfos> vehiclesInfos=(ArrayList)GsonTool.fromJson(bundle.getString(KEY_CAR_INFO), new TypeToken<ArrayList<VehiclesInfos>>(){}.getType());
			updateData(vehiclesInfos);
		}
		return rootView;
	}
	
	
	public void updateData(ArrayList<VehiclesInfos> vehiclesInfos){
		// Ignored until onCreateView has built the adapter. Null and empty lists are also ignored,
		// so an update to zero vehicles leaves the previous rows in place.
		if (carInfoAdapter != null&&vehiclesInfos!=null) {
			if(vehiclesInfos.size()>0){
				carInfoAdapter.setVehiclesInfos(vehiclesInfos);
			}
		}
	}

	private class CarInfoAdapter extends BaseAdapter {
		public ArrayList<VehiclesInfos> vehiclesInfos = new ArrayList<VehiclesInfos>();

		public void setVehiclesInfos(ArrayList<VehiclesInfos> vehiclesInfos) {
			if (vehiclesInfos != null) {
				// Keeps the caller's list object itself, not a copy; getCount and getItem read it
				// directly, so later changes to that list appear on the next redraw.
				this.vehiclesInfos = vehiclesInfos;
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return vehiclesInfos.size();
		}

		@Override
		public VehiclesInfos getItem(int position) {
			return vehiclesInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is offered, but the child views are still looked
			// up on every bind.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_car_info, null);
			}
			LinearLayout lnlyCar = (LinearLayout) convertView
					.findViewById(R.id.lnlyCar);
			ImageView ivCar = (ImageView) convertView.findViewById(R.id.ivCar);
			TextView tvLpno = (TextView) convertView
					.findViewById(R.id.tvLicensePlateNo);
			TextView tvFrameNo = (TextView) convertView
					.findViewById(R.id.tvFrameNo);
			TextView tvEngineNo = (TextView) convertView
					.findViewById(R.id.tvEngineNo);

			final VehiclesInfos vehicleInfo = getItem(position);
			tvLpno.setText(vehicleInfo.LicensePlateNo);
			setCarImage(ivCar, vehicleInfo.VehicleType);
			tvEngineNo
					.setText(vehicleInfo.EngineNo);
			tvFrameNo
					.setText(vehicleInfo.FrameNo);
			// A new listener is attached on each bind, capturing this position's vehicle, so a
			// recycled row reports the vehicle it now shows.
			lnlyCar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (carInfoListItemClickLisener != null) {
						carInfoListItemClickLisener
								.onCarInfoListItemClick(vehicleInfo);
					}
				}
			});
			return convertView;
		}

	}
	
	private void setCarImage(ImageView ivCar, String vehiclesType) {
		// Maps vehicle type codes to icons, and codes 02, 05 and 07 share the small-vehicle icon.
		// Any other code, including null, leaves the ImageView's current image as it was.
		if ("01".equals(vehiclesType)) {
			// 大型车辆
			ivCar.setImageResource(R.drawable.icon_big_vehicle2);
		} else if ("02".equals(vehiclesType)) {
			// 小型车辆
			ivCar.setImageResource(R.drawable.icon_small_vehicle2);
		} else if ("05".equals(vehiclesType)) {
			// 教练汽车
			ivCar.setImageResource(R.drawable.icon_small_vehicle2);
		} else if ("06".equals(vehiclesType)) {
			// 外籍车辆
			ivCar.setImageResource(R.drawable.icon_foreign_vehicle2);
		} else if ("07".equals(vehiclesType)) {
			// 小型车辆
			ivCar.setImageResource(R.drawable.icon_small_vehicle2);
		} else if ("08".equals(vehiclesType)) {
			// 内部机动车辆
			ivCar.setImageResource(R.drawable.icon_outer_auto2);
		} else if ("09".equals(vehiclesType)) {
			// 外国驻华使馆机动车 09
			ivCar.setImageResource(R.drawable.icon_foreign_auto2);
		} else if ("15".equals(vehiclesType)) {
			// 挂车辆
			ivCar.setImageResource(R.drawable.icon_trailer_vehicle2);
		} else if ("16".equals(vehiclesType)) {
			// 香港进出中华人民共和国车辆 香港车辆
			ivCar.setImageResource(R.drawable.icon_hongkong_vehicle2);
		} else if ("17".equals(vehiclesType)) {
			// 进出中华人民共和国车辆 澳门车辆
			ivCar.setImageResource(R.drawable.icon_macao_vehicle2);
		}
	}
	
	public interface OnCarInfoListItemClickLisener {
		public void onCarInfoListItemClick(VehiclesInfos vehiclesInfos);
	}
}
