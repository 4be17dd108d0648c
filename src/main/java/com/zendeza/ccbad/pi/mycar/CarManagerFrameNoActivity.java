/*
 * Frame-number input screen: CarManagerNumberActivity set up with the "CarFrameNo" key, its
 * layout, its input box and its title.
 */
package com.zendeza.ccbad.pi.mycar;

import com.zendeza.ccbad.R;

/**
 * 输入车辆识别代号（车架号），存于 CommonData 的 "CarFrameNo"。
 */
public class CarManagerFrameNoActivity extends CarManagerNumberActivity {
	public CarManagerFrameNoActivity() {
		super("CarFrameNo", R.layout.activity_car_manager_frame_no, R.id.etFrameNo, "车辆识别代号");
	}
}
