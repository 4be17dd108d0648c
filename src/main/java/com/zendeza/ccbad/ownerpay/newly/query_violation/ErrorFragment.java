/*
 * Fragment for an error screen with an image, a title, a message and up to two buttons, set up
 * from its arguments or later through updateData. Button taps are reported to an OnBtnClickLisener
 * together with the error code stored by the most recent updateData call. A button whose text is
 * empty is hidden.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;

public class ErrorFragment extends BaseGenFragmentV4 {
	
	/**
	 * Argument keys read in onCreateView: KEY_IMG_ID is a drawable resource id and KEY_ERRORC_CODE
	 * an int, and the rest are strings.
	 */
	public static final String KEY_IMG_ID = ErrorFragment.class.getName()+"_KEY_IMG_ID" ;
	public static final String KEY_TITLE = ErrorFragment.class.getName()+"_KEY_TITLE" ;
	public static final String KEY_SUBTITLE = ErrorFragment.class.getName()+"_KEY_SUBTITLE" ;
	public static final String KEY_BTN1_TEXT = ErrorFragment.class.getName()+"_KEY_BTN1_TEXT" ;
	public static final String KEY_BTN2_TEXT = ErrorFragment.class.getName()+"_KEY_BTN2_TEXT" ;
	public static final String KEY_ERRORC_CODE = ErrorFragment.class.getName()+"_KEY_ERRORC_CODE" ;
	
	/**
	 * Code handed to the listener on each tap; it is 0 until updateData stores another.
	 */
	private int errorCode = 0 ;
	private ImageView imgView ;
	private TextView tvTitle ;
	private TextView tvMsg ;
	private Button btn1 ;
	private Button btn2 ;
	
	private OnBtnClickLisener btnClickLisener ;
	
	public static interface OnBtnClickLisener {
		void onErrorFragmentBtn1Click(int code) ;
		void onErrorFragmentBtn2Click(int code) ;
	}
	
	public void setOnBtnClickLisener(OnBtnClickLisener btnClickLisener) {
		this.btnClickLisener = btnClickLisener ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_error_view, container, false) ;
		
		imgView = (ImageView) rootView.findViewById(R.id.imgView);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvMsg = (TextView) rootView.findViewById(R.id.tvMsg);
		btn1 = (Button) rootView.findViewById(R.id.btn1);
		btn2 = (Button) rootView.findViewById(R.id.btn2);
		
		Bundle data = getArguments() ;
		if(data != null) {
			int imgId = data.getInt(KEY_IMG_ID,0) ;
			String title = data.getString(KEY_TITLE) ;
			String subTitle = data.getString(KEY_SUBTITLE) ;
			String btn1Text = data.getString(KEY_BTN1_TEXT) ;
			String btn2Text = data.getString(KEY_BTN2_TEXT) ;
			// This local shadows the field; a missing key falls back to the field's current value.
			int errorCode = data.getInt(KEY_ERRORC_CODE,this.errorCode) ;
			
			updateData(imgId, title, subTitle, btn1Text, btn2Text, errorCode) ;
		}
		
		return rootView;
	}
	
	/**
	 * Views not yet created are skipped by the null checks, but errorCode is still stored, so
	 * calling this before onCreateView changes only the code.
	 */
	public void updateData(int imgId,String title,String subTitle,String btn1Text,String btn2Text,int errorCode) {
		if(imgView != null) {
			imgView.setImageResource(imgId);
		}
		
		if(tvTitle != null) {
			tvTitle.setText(title) ;
		}
		
		if(tvMsg != null) {
			tvMsg.setText(subTitle) ;
		}
		
		if(btn1 != null) {
			// Empty or null text hides the button with GONE, so it takes no layout space;
			// otherwise the button is shown, labelled and registered for clicks through the base
			// class.
			if(TextUtils.isEmpty(btn1Text)) {
				btn1.setVisibility(View.GONE) ;
			} else {
				btn1.setVisibility(View.VISIBLE) ;
				btn1.setText(btn1Text) ;
				registerOnClickListener(btn1) ;
			}
		}
		
		if(btn2 != null) {
			if(TextUtils.isEmpty(btn2Text)) {
				btn2.setVisibility(View.GONE) ;
			} else {
				btn2.setVisibility(View.VISIBLE) ;
				btn2.setText(btn2Text) ;
				registerOnClickListener(btn2) ;
			}
		}
		
		this.errorCode = errorCode ;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Dispatches by view id; with errorCode 3, tapping btn1 calls onErrorFragmentBtn1Click(3).
		// Taps are dropped while no listener is set.
		switch (v.getId()) {
			case R.id.btn1 :{
				if(btnClickLisener != null) {
					btnClickLisener.onErrorFragmentBtn1Click(errorCode) ;
				}
			}
			break ;
			case R.id.btn2 :{
				if(btnClickLisener != null) {
					btnClickLisener.onErrorFragmentBtn2Click(errorCode) ;
				}
				
			}
			break ;
		}
	}

}
