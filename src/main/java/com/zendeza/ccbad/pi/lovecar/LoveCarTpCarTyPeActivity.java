/*
 * Lets the user pick one of six vehicle types, keeps at most one of their buttons selected, and
 * returns the choice as a two-digit code. A code passed in the "VehicleType" extra is stored and
 * preselects its button through defaultSelected. Each tap replaces the stored code with the tapped
 * button's code, so the trailer button gives "15" and the small-vehicle button "02". The top-right
 * action returns the code as the "tpCarType" extra with RESULT_OK, or shows a toast while no code
 * is held.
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

public class LoveCarTpCarTyPeActivity extends BaseGenActivity
{
	
	private Button btnSmallVehicle,btnBigVehicle;
	private Button btnFroeignVehicle,btnOutsideVehicle;
	private Button btnMotor,btnTrailer;
	private TextView tvRight;
	/**
	 * The six type buttons, handled by setSelected as one group in which only the tapped or
	 * preselected button is marked.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Empty means no type chosen, which blocks onTopRightClick from returning a result.
	 */
	private String tpCarType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_love_car_tp_car_type);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView()
	{
		this.tvRight = (TextView) this.findViewById(R.id.tvAdd);
		this.tvRight.setText("完成");
		this.tvTitle.setText("车辆类型");
		
		this.btnSmallVehicle = (Button) this
				.findViewById(R.id.btnSmallVehicle);
		this.btnBigVehicle = (Button) this
				.findViewById(R.id.btnBigVehicle);
		this.btnFroeignVehicle = (Button) this
				.findViewById(R.id.btnFroeignVehicle);
		this.btnOutsideVehicle = (Button) this
				.findViewById(R.id.btnOutsideVehicle);
		this.btnMotor = (Button) this
				.findViewById(R.id.btnMotor);
		this.btnTrailer = (Button) this
				.findViewById(R.id.btnTrailer);
		// Filled in the same order as the buttons are looked up; order does not matter to
		// setSelected, only membership.
		views.clear();
		views.add(this.btnSmallVehicle);
		views.add(this.btnBigVehicle);
		views.add(this.btnFroeignVehicle);
		views.add(this.btnOutsideVehicle);
		views.add(this.btnMotor);
		views.add(this.btnTrailer);
		
		btnSmallVehicle.setOnClickListener(this);		
		btnBigVehicle.setOnClickListener(this);		
		btnFroeignVehicle.setOnClickListener(this);		
		btnOutsideVehicle.setOnClickListener(this);		
		btnMotor.setOnClickListener(this);		
		btnTrailer.setOnClickListener(this);		
	}
	
	private void initData()
	{
		String transData = this.getIntent().getStringExtra("VehicleType");
		if(!TextUtils.isEmpty(transData))
		{
			// The passed code is kept even if defaultSelected matches no button, so a code such as
			// "99" is returned unchanged on done with nothing selected.
			tpCarType  = transData;
			defaultSelected(transData);
		}
	}
	
	/**
	 * Maps each code to its button, the same pairs onClick assigns in reverse. A code matching
	 * none leaves every button's selection state as it was.
	 */
	private void defaultSelected(String type)
	{
		if("02".equals(type)) //小型车
		{
			setSelected(btnSmallVehicle);
		}
		else if("01".equals(type)) //大型车
		{
			setSelected(btnBigVehicle);
		}
		else if("06".equals(type)) //外籍车
		{
			setSelected(btnFroeignVehicle);
		}
		else if("05".equals(type)) //外地车
		{
			setSelected(btnOutsideVehicle);			
		}
		else if("07".equals(type)) //摩托车
		{
			setSelected(btnMotor);
		}
		else if("15".equals(type)) //拖车
		{
			setSelected(btnTrailer);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// Runs before the switch, so the visual selection and tpCarType change together on every
		// tap of a registered button.
		setSelected(v);
		switch (v.getId())
		{
		case R.id.btnSmallVehicle:
			tpCarType = "02";
			break;
		case R.id.btnBigVehicle:
			tpCarType = "01";
			break;		
		case R.id.btnMotor:
			tpCarType = "07";
			break;	
		case R.id.btnTrailer:
			tpCarType = "15";
			break;	
		case R.id.btnFroeignVehicle:
			tpCarType = "06";
			break;
		case R.id.btnOutsideVehicle:
			tpCarType = "05";
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTopRightClick()
	{
		super.onTopRightClick();
		//返回车辆类型
		if(!TextUtils.isEmpty(tpCarType)){
			Intent intent = new Intent(this, LoveCarDetaliActivity.class);
			intent.putExtra("tpCarType",tpCarType);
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
		// Reference comparison: exactly the passed view is selected and all other buttons in views
		// are cleared.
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
