/*
 * Lets the user pick a recharge channel, stores the choice in CommonData under "RechargeType" and
 * opens AccountRechargeDetailActivity, which reads that value to pick its payment path. The Alipay
 * button is hidden in onCreate, so only the UnionPay choice can be reached from this screen.
 */
package com.zendeza.ccbad.pi.wallet.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;

/**
 * 帐号余额充值
 * 
 */
public class AccountRechargeMainActivity extends BaseGenActivity {

	private final Context mContext = this;
	
	private Button btnAlipay = null;
	private Button btnGdUnitpay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_recharge_main);
		super.onCreate(savedInstanceState);

		btnAlipay = (Button) findViewById(R.id.btnAlipay);
		btnGdUnitpay = (Button) findViewById(R.id.btnGdUnitpay);
		
		btnAlipay.setOnClickListener(this);
		btnGdUnitpay.setOnClickListener(this);		
		
		// 隐藏支付宝充值按钮
		btnAlipay.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnAlipay:
			gotoRechargeNext("RechargeType_Alipay");
			break;	
		case R.id.btnGdUnitpay:
			gotoRechargeNext("RechargeType_GdUnitpay");
			break;
		default:
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}
	
	/** 跳转到具体的充值操作界面 */
	private void gotoRechargeNext(String rechargeType) {
		// Stored before the detail screen starts, because that screen reads it in onCreate and
		// again when the user confirms the amount.
		CommonData.putString("RechargeType", rechargeType);
		startActivity(new Intent(mContext, AccountRechargeDetailActivity.class));
	}
}
