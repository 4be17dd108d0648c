/*
 * Activity base that restarts the app via BootActivityUtil and closes this screen when CommonData
 * reports a data size of zero at creation.
 */
package com.zendeza.ccbad;

import android.app.Activity;
import android.os.Bundle;

import com.zendeza.ccbad.util.CommonData;

public abstract class BaseActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int dataSize = CommonData.getDataSize();
		if(dataSize == 0){
			BootActivityUtil.rebootApp(this);
			finish();
		}
	}

}
