/*
 * A screen for entering a vehicle's details and sending them to a server. initData fills the
 * string fields and labels from intent extras. Each row either opens a picker activity with its
 * own request code, whose result onActivityResult writes back into the matching field and label,
 * or toggles a reminder checkbox. The top-right button runs goSaveCarManager, which validates the
 * fields, builds a JSON payload and sends it through SocketUtil. saveCarManagerHandler then shows
 * a wait dialog and processes the reply, and a successful save leads back to
 * VehiclesManageActivity.
 */
package com.zendeza.ccbad.pi.mycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.ownerpay.datepick.SoftInfoDialog;
import com.zendeza.ccbad.ownerpay.tp.TpVehicleType;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import org.json.JSONObject;

/**
 * 车辆信息管理/添加车辆信息
 */
@SuppressLint("HandlerLeak")
public class CarManagerAddActivity extends BaseGenActivity {

    private static final String TAG = "CarManagerAddActivity";
    /**
     * Both fields hold this same instance, so the anonymous listeners and the handler below can
     * reach the activity where a bare this would mean the listener itself.
     */
    private final Context mContext = this;
    private final Activity mActivity = this;

    private TextView tvAdd;                 // "保存"按钮
    private LinearLayout lnlyLicensePlateNo;// 车牌号码布局
    private TextView tvLicensePlateNo;      // 车牌号码显示
    private LinearLayout lnlyCarType;       // 车辆类型布局
    private TextView tvCarType;             // 车辆类型显示
    private LinearLayout lnlyEmission;      // 车辆排量布局
    private TextView tvEmission;            // 车辆排量显示
    private LinearLayout lnlyPurpose;       // 车辆使用性质布局
    private TextView tvPurpose;             // 车辆使用性质显示

    private LinearLayout lnlyBreakRulesRemind;    // 违章/事故备忘布局
    private CheckBox     cbBreakRulesRemind;      // 违章/事故备忘复选框
    private LinearLayout lnlyFrameNo;             // 车辆识别代号布局
    private TextView     tvFrameNo;               // 车辆识别代号显示
    private LinearLayout lnlyEngineNo;            // 发动机号码布局
    private TextView     tvEngineNo;              // 发动机号码显示

    private LinearLayout lnlyAnnualAuditRemind;   // 车辆年审备忘布局
    private CheckBox     cbAnnualAuditRemind;     // 车辆年审备忘复选框
    private TextView     tvBuyDate;               // 购车日期显示
    private Button       btnChooseDate;           // 选择购车日期按钮

    //wait dialog
    SocketWaitingDlg waitDlg = null;
    /**
     * Created anew for each save and also handed to the wait dialog, so the dialog and the request
     * share one SocketUtil.
     */
    SocketUtil socketUtil = null;
    
    /**
     * Passed to the server unchanged. When the extra is absent it stays null, and JSONObject.put
     * with a null value leaves the "VehicleInfoId" key out of the payload.
     */
    private String strVehicleInfoId;            // 车辆ID
    private String strLicensePlateNo;           // 主要车牌号
    /**
     * Holds the display name, not the code. goSaveCarManager turns it back into a code with
     * typeName2Code, so it must match one of the names listed there exactly.
     */
    private String strCarVehicleType;           // 车辆类型
    private String strFrameNo;                  // 车辆识别代号
    private String strEngineNo;                 // 发动机号码
    private String strEmission;                 // 车辆排量
    private String strPurpose;                  // 使用性质
    private String strTunnage;                  // 吨位
    private String strCarBuyDate;               // 购车日期
    /**
     * Only the exact string "1" counts as ticked in initData; null or any other value leaves the
     * checkbox clear.
     */
    private String strMIsCheckAnnualAuditRemind;// 车辆年审备忘，0为无效，1为有效
    private String strMIsCheckBreakRulesRemind; // 违章、事故备忘，0为无效，1为有效
    /**
     * These two flags mirror the checkboxes for the row toggles in onClick, but validation and the
     * payload read the checkboxes themselves.
     */
    private boolean isCheckBreakRulesRemind = false;    // 违章、事故备忘是否被选中，false表示无效，true表示有效
    private boolean isCheckAnnualAuditRemind = false;   // 车辆年审备忘是否被选中，false表示无效，true表示有效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, and initView reads tvTitle from
        // the base class after both calls.
        setContentView(R.layout.activity_car_manager_add);
        super.onCreate(savedInstanceState);

        initView();
        CommonData.putString("AddCarType", "0"); // 标记当前为"添加"
        initData();
    }

    private void initView() {

        tvAdd = (TextView) findViewById(R.id.tvAdd);
        lnlyLicensePlateNo = (LinearLayout) findViewById(R.id.lnlyLicensePlateNo);
        tvLicensePlateNo = (TextView) findViewById(R.id.tvLicensePlateNo);
        lnlyCarType = (LinearLayout) findViewById(R.id.lnlyCarType);
        tvCarType   = (TextView) findViewById(R.id.tvCarType);
        lnlyEmission = (LinearLayout) findViewById(R.id.lnlyEmission);
        tvEmission   = (TextView) findViewById(R.id.tvEmission);
        lnlyPurpose  = (LinearLayout) findViewById(R.id.lnlyPurpose);
        tvPurpose    = (TextView) findViewById(R.id.tvPurpose);
        lnlyBreakRulesRemind = (LinearLayout) findViewById(R.id.lnlyBreakRulesRemind);
        cbBreakRulesRemind   = (CheckBox) findViewById(R.id.cbBreakRulesRemind);
        lnlyFrameNo          = (LinearLayout) findViewById(R.id.lnlyFrameNo);
        tvFrameNo            = (TextView) findViewById(R.id.tvFrameNo);
        lnlyEngineNo         = (LinearLayout) findViewById(R.id.lnlyEngineNo);
        tvEngineNo           = (TextView) findViewById(R.id.tvEngineNo);
        lnlyAnnualAuditRemind = (LinearLayout) findViewById(R.id.lnlyAnnualAuditRemind);
        cbAnnualAuditRemind   = (CheckBox) findViewById(R.id.cbAnnualAuditRemind);
        tvBuyDate             = (TextView) findViewById(R.id.tvBuyDate);
        btnChooseDate         = (Button) findViewById(R.id.btnChooseDate);

        tvTitle.setText("车辆管理");
        tvAdd.setText("保存");

        lnlyLicensePlateNo.setOnClickListener(this);
        lnlyCarType.setOnClickListener(this);
        lnlyEmission.setOnClickListener(this);
        lnlyPurpose.setOnClickListener(this);
        lnlyBreakRulesRemind.setOnClickListener(this);
        lnlyFrameNo.setOnClickListener(this);
        lnlyEngineNo.setOnClickListener(this);
        lnlyAnnualAuditRemind.setOnClickListener(this);
        btnChooseDate.setOnClickListener(this);
    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            strVehicleInfoId = getIntent().getExtras().getString("VehicleInfoId");
            strLicensePlateNo = getIntent().getExtras().getString("LicensePlateNo");
            strCarVehicleType = getIntent().getExtras().getString("CarVehicleType");
            strFrameNo        = getIntent().getExtras().getString("CarFrameNo");
            strEngineNo       = getIntent().getExtras().getString("CarEngineNo");
            strEmission       = getIntent().getExtras().getString("CarEmission");
            strPurpose        = getIntent().getExtras().getString("Purpose");
            strTunnage        = getIntent().getExtras().getString("CarTunnage");
            strMIsCheckAnnualAuditRemind = getIntent().getExtras().getString("IsCheckAnnualAuditRemind");
            strMIsCheckBreakRulesRemind  = getIntent().getExtras().getString("IsCheckBreakRulesRemind");
            strCarBuyDate     = getIntent().getExtras().getString("CarBuyDate"); 
        }
        // 判空
        strLicensePlateNo = strLicensePlateNo == null ? "" : strLicensePlateNo;
        strCarVehicleType = strCarVehicleType == null ? "" : strCarVehicleType;
        strFrameNo = strFrameNo == null ? "" : strFrameNo;
        strEngineNo = strEngineNo == null ? "" : strEngineNo;
        
        // The four values are forced to "" just above, so the labels never show "null" and the
        // "".equals checks in goSaveCarManager treat a missing extra as not filled in.
        tvLicensePlateNo.setText(strLicensePlateNo);
        tvCarType.setText(strCarVehicleType);
        tvFrameNo.setText(strFrameNo);
        tvEngineNo.setText(strEngineNo);
        
        // 车辆排量
        String emissionShow = "";
        strEmission = strEmission == null ? "" : strEmission;
        Log.e("", "strEmission:"+strEmission);
        // Maps the emission code to its label. An empty or unlisted code gives an empty label
        // while strEmission keeps the raw code, which is what gets sent. onActivityResult repeats
        // the same table for request 102.
        if (strEmission.equals("L0010")) {
            emissionShow = "1.0升（含）以下";
        } else if (strEmission.equals("L1016")) {
            emissionShow = "1.0升以上至1.6升（含）";
        } else if (strEmission.equals("L1620")) {
            emissionShow = "1.6升以上至2.0升（含）";
        } else if (strEmission.equals("L2025")) {
            emissionShow = "2.0升以上至2.5升（含）";
        } else if (strEmission.equals("L2530")) {
            emissionShow = "2.5升以上至3.0升（含）";
        } else if (strEmission.equals("L3040")) {
            emissionShow = "3.0升以上至4.0升（含）";
        } else if (strEmission.equals("L4000")) {
            emissionShow = "4.0升以上";
        }
        tvEmission.setText(emissionShow);
        
        // 车辆使用性质
        String perposeName = "";
        strPurpose = strPurpose == null ? "" : strPurpose;
        if (strPurpose.equals("A")) {       //  非营运车
            perposeName = "非营运车";
        } else if (strPurpose.equals("Z")) {//  营运车
            perposeName = "营运车";
        }
        strTunnage = strTunnage == null ? "" : strTunnage;
        // Purpose code and tonnage share one label; for example, purpose "Z" with tonnage "5"
        // shows "营运车 5". Any other purpose code leaves only the space and the tonnage.
        tvPurpose.setText(perposeName + " " + strTunnage);
        
        // 车辆年审备忘
        Log.e("", "年审 mIsCheckAnnualAuditRemind:"+strMIsCheckAnnualAuditRemind);
        if ((strMIsCheckAnnualAuditRemind != null) && (strMIsCheckAnnualAuditRemind.equals("1"))) {
            cbAnnualAuditRemind.setChecked(true);
            isCheckAnnualAuditRemind = true;
        } else {
            cbAnnualAuditRemind.setChecked(false);
            isCheckAnnualAuditRemind = false;
        }
        // 违章、事故备忘
        Log.e("", "违章 mIsCheckBreakRulesRemind:"+strMIsCheckBreakRulesRemind);
        if ((strMIsCheckBreakRulesRemind != null) && (strMIsCheckBreakRulesRemind.equals("1"))) {
            cbBreakRulesRemind.setChecked(true);
            isCheckBreakRulesRemind = true;
        } else {
            cbBreakRulesRemind.setChecked(false);
            isCheckBreakRulesRemind = false;
        }
        // 购车日期 201306 转变为 "2013年06月"
        Log.e("", "strCarBuyDate:"+strCarBuyDate);
        // Only the first six characters are used, so "20150312" displays as "2015年03月". A shorter
        // or empty value leaves the label untouched.
        if ((strCarBuyDate != null) 
                && !strCarBuyDate.equals("") 
                && (strCarBuyDate.length() >= 6)) {
        	tvBuyDate.setText(strCarBuyDate.substring(0, 4) + "年" + 
        			strCarBuyDate.substring(4, 6) + "月");
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no intent, for example because it was cancelled, leaves every
        // field as it was.
        if (data == null) {
            return;
        }

        // Request codes 101 to 105 match the ones onClick passes to startActivityForResult. Any
        // other code is ignored.
        switch (requestCode) {
        case 101:   // 车辆类型返回
            // The picker returns a vehicle-type code under the TpVehicleType class name. It is
            // wrapped in a VehiclesInfos only to get its description, so strCarVehicleType ends up
            // holding the name, not the code.
            strCarVehicleType = data.getExtras().getString(TpVehicleType.class.getName());
            VehiclesInfos vInfo = new VehiclesInfos();
            vInfo.VehicleType = strCarVehicleType;
            strCarVehicleType = vInfo.getTpVehicleTypeDesc();
            tvCarType.setText(strCarVehicleType);
            break;
        case 102:   // 车辆排量返回
            String emissionShow = "";
            strEmission = data.getExtras().getString("CarEmission");
            if (strEmission.equals("L0010")) {
                emissionShow = "1.0升（含）以下";
            } else if (strEmission.equals("L1016")) {
                emissionShow = "1.0升以上至1.6升（含）";
            } else if (strEmission.equals("L1620")) {
                emissionShow = "1.6升以上至2.0升（含）";
            } else if (strEmission.equals("L2025")) {
                emissionShow = "2.0升以上至2.5升（含）";
            } else if (strEmission.equals("L2530")) {
                emissionShow = "2.5升以上至3.0升（含）";
            } else if (strEmission.equals("L3040")) {
                emissionShow = "3.0升以上至4.0升（含）";
            } else if (strEmission.equals("L4000")) {
                emissionShow = "4.0升以上";
            }
            tvEmission.setText(emissionShow);
            break;
        case 103:   // 使用性质返回
            strTunnage = data.getExtras().getString("CarTunnage");
            strPurpose = data.getExtras().getString("Purpose");
            String perposeName = "";
            strPurpose = strPurpose == null ? "" : strPurpose;
            if (strPurpose.equals("A")) {       //  非营运车
                perposeName = "非营运车";
            } else if (strPurpose.equals("Z")) {//  营运车
                perposeName = "营运车";
            }
            // Unlike initData, strTunnage is not normalised to "" here, so the label and the
            // payload take whatever the picker returned.
            tvPurpose.setText(perposeName + " " + strTunnage);
            break;
        case 104:   // 车辆识别号返回
            strFrameNo = data.getExtras().getString("CarFrameNo");
            tvFrameNo.setText(strFrameNo);
            break;
        case 105:   // 发动机号码返回
            strEngineNo = data.getExtras().getString("CarEngineNo");
            tvEngineNo.setText(strEngineNo);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The license-plate row uses plain startActivity, so no result comes back to
        // onActivityResult and strLicensePlateNo keeps the value it got from the intent.
        switch (v.getId()) {
        case R.id.lnlyLicensePlateNo:   // 车牌号码
            startActivity(new Intent(mContext, CarManagerAddressActivity.class));
            break;
        case R.id.lnlyCarType:          // 车辆类型
            Intent intent1 = new Intent(mContext, CarManagerVehicleTypeActivity.class);
            startActivityForResult(intent1, 101);
            break;
        case R.id.lnlyEmission:         // 车辆排量
            Intent intent2 = new Intent(mContext, CarManagerEmissionActivity.class);
            startActivityForResult(intent2, 102);
            break;
        case R.id.lnlyPurpose:          // 使用性质
            Intent intent3 = new Intent(mContext, CarManagerPurposeActivity.class);
            startActivityForResult(intent3, 103);
            break;
        case R.id.lnlyBreakRulesRemind: // 违章/事故备忘布局
            GeneralUtil.hideKeyboard(mActivity);    // 隐藏软键盘
            // Flips the flag and pushes it to the checkbox, so tapping anywhere on the row toggles
            // the box. goSaveCarManager then requires frame and engine numbers while it is ticked.
            isCheckBreakRulesRemind = !isCheckBreakRulesRemind ? true : false;
            cbBreakRulesRemind.setChecked(isCheckBreakRulesRemind);
            Log.i(TAG, isCheckBreakRulesRemind+"");
            break;
        case R.id.lnlyFrameNo:          // 车辆识别代号
            Intent intent5 = new Intent(mContext, CarManagerFrameNoActivity.class);
            startActivityForResult(intent5, 104);
            break;
        case R.id.lnlyEngineNo:         // 发动机号码
            Intent intent6 = new Intent(mContext, CarManagerEngineNoActivity.class);
            startActivityForResult(intent6, 105);
            break;
        case R.id.lnlyAnnualAuditRemind: // 车辆年审备忘布局
            isCheckAnnualAuditRemind = !isCheckAnnualAuditRemind ? true : false;
            cbAnnualAuditRemind.setChecked(isCheckAnnualAuditRemind);
            // Besides toggling, this row also stores the new state in CommonData as the text
            // "true" or "false", unlike the "0"/"1" form used for the intent extra.
            CommonData.putString("IsCheckAnnualAuditRemind", isCheckAnnualAuditRemind+"");
            break;
        case R.id.btnChooseDate:        // 选择购车日期按钮
            goChooseDate();
            break;
        }
    }

    @Override
    protected void onTopRightClick() {
        // The top-right button, labelled "保存" in initView, is the only route into
        // goSaveCarManager.
        goSaveCarManager();
    }

    @Override
    protected void gotoHome(String showAction) {
        GeneralUtil.startMainActivityFromTab(mContext, showAction);
    }

    private void goChooseDate() {
        // Reads the picked date from the CommonData keys "AtFirstYear" and "AtFirstMonth" when the
        // dialog closes, rather than from the dialog object.
        SoftInfoDialog softInfoDialog = new SoftInfoDialog(mContext);
        softInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                String year = CommonData.getString("AtFirstYear");
                String month = CommonData.getString("AtFirstMonth");
                // If either part is empty, the annual-reminder checkbox and the date label are
                // cleared, and strCarBuyDate is left as it was.
                if (year.equals("") || month.equals("")) {

                    cbAnnualAuditRemind.setChecked(false);
                    tvBuyDate.setText("");
                } else {
                    // For example, year "2015" and month "03" show "2015年03月" and store "201503",
                    // the six-character form initData parses. Picking a date also ticks the
                    // annual-reminder checkbox.
                    String dateName = year + "年" + month + "月";
                    cbAnnualAuditRemind.setChecked(true);
                    tvBuyDate.setText(dateName);
                    strCarBuyDate = year + month;
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 把车辆名称转为车辆类型
     */
    public static String typeName2Code(String typeName) {
        // Maps each display name to its two-digit code. A null or unlisted name gives "", which
        // goSaveCarManager reports as "请选择车辆类型".
        String type = "";
        if (typeName == null) {
            
        } else if (typeName.equals("小型车辆")) {
            type = "02";
        } else if (typeName.equals("大型车辆")) {
            type = "01";
        } else if (typeName.equals("外籍汽车")) {
            type = "06";
        } else if (typeName.equals("两、三轮摩托车")) {
            type = "07";
        } else if (typeName.equals("境外摩托")) {
            type = "08";
        } else if (typeName.equals("外籍摩托车")) {
            type = "09";
        } else if (typeName.equals("挂车")) {
            type = "15";
        } else if (typeName.equals("香港入出境车")) {
            type = "16";
        } else if (typeName.equals("澳门入出境车")) {
            type = "17";
        } else {
            type = "";
        }
        return type;
    }

    /**
     * 显示提示框
     */
    private void showAlert(String title, String message) {
        MyDialog mydlg = new MyDialog(mContext);
        mydlg.setTitle(title);
        mydlg.setMessage(message);

        // Both the button and the back key below go to VehiclesManageActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing instance of it,
        // and then close this screen.
        mydlg.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 保存车辆信息后，转到车辆管理界面
                startActivity(new Intent(mContext, VehiclesManageActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
        mydlg.setOnkeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // 保存车辆信息后，转到车辆管理界面
                    startActivity(new Intent(mContext, VehiclesManageActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own handling of
                // it still runs.
                return false;
            }
        });
        mydlg.show();
    }
    
    /**
     * 保存车辆信息
     */
    protected void goSaveCarManager() {
        // reqSerCode is passed unchanged to SocketUtil.sendAndBack as the request code.
        String reqSerCode = "1011";
        
        // 获取车辆类型码
        String tpVehicleType = typeName2Code(strCarVehicleType);
        
        // 车辆信息记录
        StringBuilder lstError = new StringBuilder();

        // 判断内容是否为空
        Log.i("CarManagerAddActivity", strLicensePlateNo);
        Log.i("CarManagerAddActivity", tpVehicleType);
        Log.i("CarManagerAddActivity", strFrameNo);
        Log.i("CarManagerAddActivity", strEngineNo);
        Log.e("", "carVehicleType:" + strCarVehicleType);
        // Every check appends its own line instead of returning early, so one alert lists all
        // problems; an empty plate and no emission, for example, give two lines.
        if ("".equals(strLicensePlateNo)) {
            lstError.append("* 请输入车辆号码。\n");
        }
        if ("".equals(tpVehicleType)) {
            lstError.append("* 请选择车辆类型。\n");
        }
        if ("".equals(strEmission)) {
            lstError.append("* 请选择车辆排量。\n");
        }
        if ("".equals(strPurpose)) {
            lstError.append("* 请选择使用性质。\n");
        }
        // Frame and engine numbers are required only while the violation/accident reminder
        // checkbox is ticked.
        if ("".equals(strFrameNo) && cbBreakRulesRemind.isChecked()) {
            lstError.append("* 请输入车辆识别代号。\n");
        }
        if ("".equals(strEngineNo) && cbBreakRulesRemind.isChecked()) {
            lstError.append("* 请输入发动机号码。\n");
        }
        // The buy date is required only while the annual reminder is ticked. A null strCarBuyDate
        // counts as empty and is reported here too.
        if ((strCarBuyDate == null || "".equals(strCarBuyDate)) && (cbAnnualAuditRemind.isChecked())) {
            lstError.append("* 请选择购车日期。\n");
        }

        // With any errors nothing is sent; the collected lines are passed to
        // StringUtil.buildInfoString and shown in one alert.
        if (lstError.length() > 0) { // 输入内容有为空的部分
            String message = StringUtil.buildInfoString("\n", lstError);
            GeneralUtil.showMyAlert(mContext, "提示", message);
        } else {  // 输入内容有效

            // 对车辆年审备忘、违章、事故备忘进行判断
            String needAnnalAuditRemind;    // 车辆年审备忘
            if (cbAnnualAuditRemind.isChecked()) {  // 有效
                needAnnalAuditRemind = "1";
            } else {
                needAnnalAuditRemind = "0";
                // With the annual reminder off, the buy date is cleared before the payload is
                // built, so it goes out as "" even if a date was picked. With it on, the check
                // above guarantees a non-empty date.
                strCarBuyDate = "";         // 无效时清空购车时间
            }
            String needTpRemind;            // 违章、事故备忘
            if (cbBreakRulesRemind.isChecked()) {   // 有效
                needTpRemind = "1";
            } else {
                needTpRemind = "0";
            }
            
            try {
                JSONObject vehiclesInfos = new JSONObject();
                // Emission and Purpose go out as the raw codes, while the vehicle type goes out as
                // the code typeName2Code derived from its name.
                vehiclesInfos.put("VehicleInfoId", strVehicleInfoId);       // 车辆信息ID
                vehiclesInfos.put("BuyCarDate", strCarBuyDate);             // 购车日期
                vehiclesInfos.put("Emission", strEmission);                 // 车辆排量，取码值
                vehiclesInfos.put("EngineNo", strEngineNo);                 // 发动机号码
                vehiclesInfos.put("FrameNo", strFrameNo);                   // 车辆识别代号
                vehiclesInfos.put("LicensePlateNo", strLicensePlateNo);     // 车牌号码
                vehiclesInfos.put("NeedAnnalAuditRemind", needAnnalAuditRemind); // 车辆年审备忘提醒标记
                vehiclesInfos.put("NeedTpRemind", needTpRemind);            // 车辆交通违章/事故备忘提醒
                vehiclesInfos.put("VehicleType", tpVehicleType);            // 车辆类型
                // The owner name is always sent as "".
                vehiclesInfos.put("VehicleOwnName", "");                    // 车主名称
                vehiclesInfos.put("Tonnage", strTunnage);                   // 吨位
                vehiclesInfos.put("Purpose", strPurpose);                   // 使用性质，取码值

                JSONObject jsParams = new JSONObject();
                String userId = CommonData.getString("UserId");
                // An empty stored UserId sends nothing: the user sees a login prompt and is moved
                // to the main activity.
                if ("".equals(userId)) {
                    GeneralUtil.showMyAlert(mContext, "提示", "请登录！");
                    GeneralUtil.startMainActivity(mContext);
                } else {
                    jsParams.put("UserId", userId);
                    jsParams.put("VehicleInfos", vehiclesInfos);
                    
                	socketUtil = new SocketUtil();
                	// sendAndBack reports progress to saveCarManagerHandler, so the wait dialog
                	// and the response handling both run through the handler below.
                	socketUtil.sendAndBack(reqSerCode, jsParams, saveCarManagerHandler);
                }       
                
            } catch (Exception e) {
                // A failure while building the JSON is only printed; the user sees no message and
                // nothing is sent.
                e.printStackTrace();
            }
        }
    }
    
    protected void processRespSaveCarManagerHandler(JSONObject jsResp) {
    	// A null or empty response is ignored without any message, and the wait dialog has already
    	// been closed by the handler.
    	if ((jsResp != null) && (jsResp.length() != 0)) {
            String stateCode = jsResp.optString("StateCode");

            // Only the state code "0000", compared case-insensitively, counts as success. Any
            // other code shows whatever message StateCode.getState gives for it.
            if (stateCode.equalsIgnoreCase("0000")) {

                // 弹出成功保存车辆信息提示框
                showAlert("提示", "保存车辆信息成功");
            } else {
                GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
            }
        }
    }
    
    //wait dialog
    private final Handler saveCarManagerHandler = new Handler(new Handler.Callback() {
    	@Override
    	public boolean handleMessage(Message msg) {
    		// msg.what 0 means sending, 1 means a reply arrived with the JSON in msg.obj, and 2
    		// means the request failed. Cases 1 and 2 rely on a 0 message having come first, since
    		// waitDlg is created only there.
    		switch (msg.what) {
    		case 0:
    			//正在发送
    			if (waitDlg == null) {
    				// The wait dialog is created lazily once and reused for later saves on the
    				// same screen.
    				waitDlg = new SocketWaitingDlg();
    			}
    			waitDlg.showWaitDialog(mContext, "正在保存车辆信息...", socketUtil);
    			break;
    		case 1:
    			//成功发送并接收返回
    			waitDlg.closeWaitDialog();
    			JSONObject jsResp = (JSONObject) msg.obj;
    			processRespSaveCarManagerHandler(jsResp);
    			break;
    		case 2:
    			//网络请求失败
    			waitDlg.closeWaitDialog();
    			GeneralUtil.showMyAlert(mContext, "提示", "保存车辆信息失败");
    			break;
    		default:
    			break;
    		}
    		// Returning false tells Handler the message is not fully handled, so the Handler's own
    		// handleMessage also runs after this callback.
    		return false;
    	}
    });    
}
