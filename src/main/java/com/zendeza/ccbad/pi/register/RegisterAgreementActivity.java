/*
 * Shows the member registration agreement. onCreate sets the layout before calling the base
 * onCreate, binds the views, reads the bundled agreement asset as UTF-8 and renders it as HTML in
 * the agreement view. The top-right action closes the screen, and gotoHome hands off to the main
 * activity through GeneralUtil.
 */
package com.zendeza.ccbad.pi.register;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

import java.io.IOException;
import java.io.InputStream;

public class RegisterAgreementActivity extends BaseGenActivity
{
	private TextView tvAdd;
	private TextView tvAgreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_register_agreement);
		super.onCreate(savedInstanceState);
		
		this.initView();
		
		String strFileName = "zft_agreement.txt";
		// If opening or reading the asset throws, this stays empty and the agreement view is given
		// empty text.
		String strContent = "";
		try{
			InputStream is = getAssets().open(strFileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			strContent = new String(buffer,"UTF-8");
			
		}catch(IOException e){
			e.printStackTrace();
		}
		
		tvAgreement.setText(Html.fromHtml(strContent));	
	}
	
	private void initView()
	{
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		tvAgreement = (TextView) findViewById(R.id.tvAgreement);
		
		// tvTitle is inherited from BaseGenActivity.
		tvTitle.setText("会员注册协议");
		tvAdd.setText("已阅");
	}

	@Override
	protected void onTopRightClick()
	{
		finish();
	}

	@Override
	protected void gotoHome(String showAction)
	{
		GeneralUtil.startMainActivityFromTab(this,showAction);
	}

}
