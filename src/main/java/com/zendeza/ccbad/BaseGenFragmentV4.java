/*
 * Support fragment base that serves as click listener for views passed to registerOnClickListener
 * and shows short toasts for non-empty text.
 */
package com.zendeza.ccbad;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public class BaseGenFragmentV4 extends Fragment implements View.OnClickListener{
	protected final Fragment content = this;


	@Override
	public void onClick(View v) {}
	
	protected final void registerOnClickListener(View v){
		if (v != null) {
			v.setOnClickListener(this);
		}
	}
	
	protected final void showToast(String msg){
		if(!TextUtils.isEmpty(msg)){
			// getActivity() returns null once detached, so call only while attached.
			Toast.makeText(getActivity().getApplicationContext(), msg+"", Toast.LENGTH_SHORT).show();
		}
	}
	
}
