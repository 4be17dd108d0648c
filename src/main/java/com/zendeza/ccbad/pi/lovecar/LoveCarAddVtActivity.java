/*
 * Edits the type, emission and tonnage of a car received as the "CAR" extra and returns the
 * choices to the caller. The type and emission rows open picker screens, and onActivityResult
 * writes their answers into vehiclesInfo and decides which optional rows show. The emission row
 * shows only for main type CYC, and the tonnage row only for subtype HCAR. The top-right button
 * validates the visible fields and finishes with RESULT_OK and an intent holding the emission,
 * both type strings and the tonnage. Type, emission and completion steps all act on the
 * vehiclesInfo built from "CAR".
 */
package com.zendeza.ccbad.pi.lovecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.vt.OpAddVtCarVehicleTypeActivity;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleMainType;
import com.zendeza.ccbad.ownerpay.vt.VtVehicleSubType;
import com.zendeza.ccbad.pi.mycar.CarManagerEmissionActivity;

/**
 * 功能描述：车车主界面 添加车型界面
 * 
 */
public class LoveCarAddVtActivity extends BaseGenActivity
{

    private final Context mContext = this;
    private VehiclesInfos vehiclesInfo;
    
    private TextView tvAdd;
    private LinearLayout lnlyCarType;
    private TextView tvCarType;
    private LinearLayout lnlyEmission;
    private TextView tvEmission;
    private LinearLayout lnlyTunnage;
    private EditText etCarTunnage;
    
    /**
     * Request codes that onActivityResult uses to tell the two pickers' results apart.
     */
    private static final int SELECT_VEHICLE_TYPE = 101;
    private static final int SELECT_EMISSION = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_love_car_add_vt);
        super.onCreate(savedInstanceState);

        getIntentTransData();
        initView();
        initData();
    }
    
    private void getIntentTransData()
    {
        String strInfo = getIntent().getStringExtra("CAR");
        // vehiclesInfo stays null when the extra is missing or empty, and initData then leaves the
        // fields blank.
        if(!TextUtils.isEmpty(strInfo))
        {
            vehiclesInfo = new VehiclesInfos();
            vehiclesInfo.serialize(strInfo);
        }
    }

    /**
     * 功能描述：初始化控件
     */
    private void initView()
    {
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        lnlyCarType = (LinearLayout) findViewById(R.id.lnlyCarType);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        
        lnlyEmission = (LinearLayout) findViewById(R.id.lnlyEmission);
        // Both optional rows start hidden; initData or a type choice reveals them.
        lnlyEmission.setVisibility(View.GONE);
        tvEmission = (TextView) findViewById(R.id.tvEmission);
        
        lnlyTunnage = (LinearLayout) findViewById(R.id.lnlyTunnage);
        lnlyTunnage.setVisibility(View.GONE);
        etCarTunnage = (EditText) findViewById(R.id.etCarTunnage);
        
        
        tvTitle.setText("资料编辑");
        tvAdd.setText("完成");
        
        // Clicks on these rows go to onClick below, which dispatches by view id.
        lnlyCarType.setOnClickListener(this);
        lnlyEmission.setOnClickListener(this);
    }
    
    private void initData() 
    {
        if(vehiclesInfo != null)
        {
            // A CYC main type shows the main type text and the emission row; any other type shows
            // the subtype text, plus the tonnage row when the subtype is HCAR. Comparisons ignore
            // case.
            if(VtVehicleMainType.CYC.name().equalsIgnoreCase(vehiclesInfo.VtVehicleType)) 
            {
                tvCarType.setText(vehiclesInfo.getVtVehicleMainTypeDesc());
                lnlyEmission.setVisibility(View.VISIBLE);
                tvEmission.setText(vehiclesInfo.getEmissionDesc());
            } else 
            {
                tvCarType.setText(vehiclesInfo.getVtVehicleSubTypeDesc());
                if(VtVehicleSubType.HCAR.name().equalsIgnoreCase(vehiclesInfo.VtSubVehicleType))
                {
                    lnlyTunnage.setVisibility(View.VISIBLE);
                    etCarTunnage.setText(vehiclesInfo.Tonnage);
                } 
            }
        }
    }

    /**
     * 重写按钮单击事件
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        Intent intent;
        switch (v.getId())
        {
        case R.id.lnlyCarType:
            intent = new Intent(mContext, OpAddVtCarVehicleTypeActivity.class);
            startActivityForResult(intent, SELECT_VEHICLE_TYPE);
            break;
        case R.id.lnlyEmission:
            intent = new Intent(mContext, CarManagerEmissionActivity.class);
            // The current emission is passed under "Emission" to the picker.
            intent.putExtra("Emission", vehiclesInfo.Emission);
            startActivityForResult(intent, SELECT_EMISSION);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no data or no extras changes nothing; resultCode is not checked.
        if (data != null && data.getExtras() != null)
        {
            switch (requestCode)
            {
            case SELECT_VEHICLE_TYPE:
                String VtVehicleMainTypeStr = data.getStringExtra(VtVehicleMainType.class
                        .getName());
                String VtVehicleSubTypeStr = data
                        .getStringExtra(VtVehicleSubType.class.getName());
                // Example: main type CYC shows emission and hides tonnage; a non-CYC type with
                // subtype HCAR shows tonnage and hides emission; anything else hides both.
                if (VtVehicleMainType.CYC.name().equalsIgnoreCase(
                        VtVehicleMainTypeStr))
                {
                    lnlyTunnage.setVisibility(View.GONE);
                    lnlyEmission.setVisibility(View.VISIBLE);
                } else if (VtVehicleSubType.HCAR
                        .name().equalsIgnoreCase(VtVehicleSubTypeStr))
                {
                    lnlyTunnage.setVisibility(View.VISIBLE);
                    lnlyEmission.setVisibility(View.GONE);
                }
                else 
                {
                    lnlyTunnage.setVisibility(View.GONE);
                    lnlyEmission.setVisibility(View.GONE);
                }
                if(VtVehicleMainType.CYC.name().equalsIgnoreCase(
                        VtVehicleMainTypeStr))
                {
                    // For CYC only the main type is stored, so VtSubVehicleType keeps its earlier
                    // value.
                    vehiclesInfo.VtVehicleType = VtVehicleMainTypeStr;
                    tvCarType.setText(vehiclesInfo.getVtVehicleMainTypeDesc());
                }
                else
                {
                    vehiclesInfo.VtVehicleType = VtVehicleMainTypeStr;
                    vehiclesInfo.VtSubVehicleType = VtVehicleSubTypeStr;
                    tvCarType.setText(vehiclesInfo.getVtVehicleSubTypeDesc());
                }
                break;
            case SELECT_EMISSION:
                String EmissionStr = data.getStringExtra("CarEmission");
                // An empty emission answer is ignored, keeping the previous value.
                if(!TextUtils.isEmpty(EmissionStr))
                {
                    vehiclesInfo.Emission = EmissionStr;
                    tvEmission.setText(vehiclesInfo.getEmissionDesc());
                }
                break;
            }
        }
    }
    
    
    @Override
    protected void onTopRightClick()
    {
        super.onTopRightClick();
        // Runs after the base class handling of the top-right button.
        checkAndComplete();
    }
    
    private void checkAndComplete()
    {
        // Checks run in order (type, then emission if its row is visible, then tonnage if its row
        // is visible); the first failure shows a toast and returns without finishing.
        if(TextUtils.isEmpty(vehiclesInfo.VtVehicleType))
        {
            showToast("请选择车辆类型");
            return;
        }
        
        if(lnlyEmission.getVisibility() == View.VISIBLE)
        {
            if(TextUtils.isEmpty(vehiclesInfo.Emission))
            {
                showToast("请选择车辆排量");
                return;
            }
        }
        
        // Tonnage is taken from the field even when its row is hidden, so a hidden row still
        // returns whatever text it holds, such as the value loaded by initData.
        vehiclesInfo.Tonnage = etCarTunnage.getText().toString().toString();
        if(lnlyTunnage.getVisibility() == View.VISIBLE)
        {
            if(TextUtils.isEmpty(vehiclesInfo.Tonnage))
            {
                showToast("请输入整备质量");
                return;
            }
        }
        
        Intent intent = new Intent();
        // "CarEmission" and the class-name keys are the same keys this screen reads from its own
        // pickers.
        intent.putExtra("CarEmission", vehiclesInfo.Emission);
        intent.putExtra(VtVehicleMainType.class
                .getName(), vehiclesInfo.VtVehicleType);
        intent.putExtra(VtVehicleSubType.class.getName(), vehiclesInfo.VtSubVehicleType);
        intent.putExtra("Tonnage", vehiclesInfo.Tonnage);
        setResult(RESULT_OK, intent);
        finish();
    }
}
