/*
 * Shows an error message and reports taps on its background view to an OnBtnClickLisener, which
 * CarListActivity uses to retry its query. The text comes from the KEY_TEXT argument when the view
 * is created, or from updateData while the fragment is attached.
 */
package com.zendeza.ccbad.ownerpay.newly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;

public class FailureFragment extends BaseGenFragmentV4 {

	public static final String KEY_TEXT= new StringBuilder(FailureFragment.class.getName()).append("_KEY_TEXT").toString();
	private TextView tvNoData;

	private OnBtnClickLisener btnClickLisener;

	public void setOnBtnClickLisener(OnBtnClickLisener btnClickLisener) {
		this.btnClickLisener = btnClickLisener;
	}

	public FailureFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_no_data, container,false);
		View noDataView=rootView.findViewById(R.id.noDataView);
		// Registers noDataView for clicks, which are handled in onClick below.
		registerOnClickListener(noDataView);
		tvNoData=(TextView)rootView.findViewById(R.id.tvNoData);
		//获得旋转前保留的信息
		Bundle bundle=getArguments();
		if(bundle!=null){
			String text=bundle.getString(KEY_TEXT);
			updateData(text);
		}
		return rootView;
	}

	public void updateData(String text){
		// Does nothing before onCreateView has found tvNoData; on creation, the KEY_TEXT argument
		// supplies the text instead.
		if(tvNoData!=null){
			tvNoData.setText(text);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.noDataView:
			// With no listener set, the tap is ignored.
			if (btnClickLisener != null) {
				btnClickLisener.onFailureFragmentBgClick();
			}
			break;

		default:
			break;
		}		
	}


	public interface OnBtnClickLisener {
		void onFailureFragmentBgClick();
	}
}
