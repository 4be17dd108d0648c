/*
 * Turns each change of the user-visible hint into onFragmentResume or onFragmentPause, which
 * subclasses override; repeated hints fire repeated calls.
 */
package com.zendeza.ccbad;

import android.support.v4.app.Fragment;

public class BaseGenSupportFragment extends Fragment {
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onFragmentResume();
		}else{
			onFragmentPause();
		}
	}
	
	// 对用户可见时
	public void onFragmentResume(){
		
	}
	// 对用户不可见时
	public void onFragmentPause(){
		
	}
	
}
