/*
 * Lets the user pick one of two usage types by tapping a button, keeps only that button selected,
 * and returns the choice to the caller as a one-letter code. A code passed in the "Purpose" extra
 * preselects its button. Each tap records "Z" or "A". The top-right action sends the code back as
 * the "purposeType" extra with RESULT_OK, or shows a toast while no code is held.
 */
package com.zendeza.ccbad.pi.lovecar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;

import java.util.ArrayList;
import java.util.List;

public class LoveCarPurposeActivity extends BaseGenActivity
{

	private Button btnOperation,btnUnOperation;
	private TextView tvRight;
	private List<View> views = new ArrayList<View>();
	/**
	 * Empty means nothing chosen yet, and onTopRightClick refuses to finish while it stays empty.
	 */
	private String purposeType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_love_car_purpose);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView()
	{
		this.tvRight = (TextView) this.findViewById(R.id.tvAdd);
		this.tvRight.setText("完成");
		this.tvTitle.setText("使用性质");
		
		this.btnOperation = (Button) this
				.findViewById(R.id.btnOperation);
		this.btnUnOperation = (Button) this
				.findViewById(R.id.btnUnOperation);
		btnOperation.setOnClickListener(this);		
		btnUnOperation.setOnClickListener(this);		
		
		// views is the group that setSelected treats as mutually exclusive.
		views.clear();
		views.add(this.btnOperation);
		views.add(this.btnUnOperation);
	}
	
	private void initData()
	{
		String transData = this.getIntent().getStringExtra("Purpose");
		if(!TextUtils.isEmpty(transData))
		{
			// An unrecognised non-empty code is still stored but selects no button, so pressing
			// done returns it unchanged.
			purposeType  = transData;
			if("Z".equals(purposeType)) // Z 运营, A 非运营
			{
				setSelected(btnOperation);
			}
			else if("A".equals(purposeType))
			{
				setSelected(btnUnOperation);
			}
			
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// Selection is updated before the code, so the tapped button becomes the only selected
		// one.
		setSelected(v);
		switch (v.getId())
		{
		case R.id.btnUnOperation: // 非运营
			purposeType = "A";
			break;
		case R.id.btnOperation: // 运营
			purposeType = "Z";
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTopRightClick()
	{
		super.onTopRightClick();
		//返回使用性质
		if(!TextUtils.isEmpty(purposeType)){
			Intent intent = new Intent(this, LoveCarDetaliActivity.class);
			intent.putExtra("purposeType",purposeType);
			setResult(RESULT_OK,intent);
			finish();
		}
		else
		{
			showToast("请选择类型");
		}
		
	}
	
	private void setSelected(View v)
	{
		// Compares by reference, so only the exact view passed in is marked selected and every
		// other member of views is cleared.
		for(int i=0;i<views.size();i++)
		{
			View currView = views.get(i);
			if(currView == v)
			{
				currView.setSelected(true);	
			}
			else
			{
				currView.setSelected(false);
			}
		}
	}

}
