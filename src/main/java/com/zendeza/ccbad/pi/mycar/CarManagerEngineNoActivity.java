/*
 * Engine-number input screen: CarManagerNumberActivity set up with the "CarEngineNo" key, its
 * layout, its input box and its title.
 */
package com.zendeza.ccbad.pi.mycar;

import com.zendeza.ccbad.R;

/**
 * 输入发动机号码，存于 CommonData 的 "CarEngineNo"。
 */
public class CarManagerEngineNoActivity extends CarManagerNumberActivity {
	public CarManagerEngineNoActivity() {
		super("CarEngineNo", R.layout.activity_car_manager_engine_no, R.id.etEngineNo, "发动机号码");
	}
}
