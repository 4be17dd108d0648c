package com.zendeza.ccbad.pi.mycar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendeza.ccbad.InputCheckBaseActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.ownerpay.at.OpAddAtCarActivity;
import com.zendeza.ccbad.ownerpay.tp.OpAddTpCarActivity;
import com.zendeza.ccbad.ownerpay.vt.OpAddVtCarActivity;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CarManagerAddress2Activity extends InputCheckBaseActivity {

    private final Context mContext = this;
    private final Activity mActivity = this;

    private EditText etLicensePlateNo;
    private TextView tvProvince;
    private TextView tvAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_car_manager_address2);

        super.onCreate(savedInstanceState);
        initView();

        // Opens the soft keyboard on the plate field after a 100 ms delay, once initView has bound
        // etLicensePlateNo.
        new Timer().schedule(new TimerTask() {
            public void run() {
                GeneralUtil.showKeyboard(mActivity, etLicensePlateNo);
            }
        }, 100);
    }

    /**
     * Input rule for the edit field: only text that passes StringUtil's
     * number-and-Chinese-character check is accepted.
     */
    @Override
    protected boolean check(String data, EditText editText) {
        return StringUtil.checkIsLegalNumAndChineseCharacter(data);
    }

    private void initView() {
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        tvProvince = (TextView) findViewById(R.id.tvProvince);
        etLicensePlateNo = (EditText) findViewById(R.id.etLicensePlateNo);

        tvTitle.setText("车牌号码");
        tvAdd.setText("完成");

        String province = CommonData.getString("CarProvince");
        tvProvince.setText(province);
        setEditTextFormat(etLicensePlateNo, null);
    }

    @Override
    protected void onTopLeftClick() {
        GeneralUtil.hideKeyboard(mActivity);
        super.onTopLeftClick();
    }

    @Override
    protected void onTopRightClick() {
        // Example: "ao12i" becomes "AO12I" and then "A0121". The first character is kept because
        // only later positions are replaced. Text of two characters or fewer is left as it is and
        // fails the length check below.
        String string = etLicensePlateNo.getText().toString().toUpperCase(Locale.getDefault()).trim();

        // ----替换O,I变为0,1
        if (string.length() > 2) {
        	string = string.substring(0, 1) + string.substring(1, string.length()).replace("O", "0").replace("I", "1");
        }

        // The normalized text is written back to the field and read again, so the user sees
        // exactly what is validated.
        etLicensePlateNo.setText(string);

        String province = CommonData.getString("CarProvince");
        String licensePlateNo = etLicensePlateNo.getText().toString().trim();
        // After trimming, the part without the province must be 5 or 6 characters long. The
        // province plus this part is then checked by GeneralUtil.isLPNoValid.
        if (licensePlateNo.length() != 5 && licensePlateNo.length() != 6) {
            GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的车牌号码！");
        } else {
            final String plateNo = province + licensePlateNo;
            boolean isPlateNo = GeneralUtil.isLPNoValid(plateNo);

            if (isPlateNo) {

                CommonData.putString("BusinessType", "");

                /* 由添加车辆入口判断，跳转不同的地方*/
                String addCarType = CommonData.getString("AddCarType");
                Intent intent = null;

                if("0".equals(addCarType)) {
                    intent = new Intent(mContext, CarManagerAddActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else if("1".equals(addCarType)) {
                    intent = new Intent(mContext, OpAddTpCarActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 此为CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 此为SIGLE_TOP
                } else if("2".equals(addCarType)) {
                    intent = new Intent(mContext, OpAddAtCarActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 此为CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 此为SIGLE_TOP
                }else if("3".equals(addCarType)) {
                    intent = new Intent(mContext, OpAddVtCarActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 此为CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 此为SIGLE_TOP
                }else if("4".equals(addCarType)) {
                    intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("type", "rightBarPlateNo");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 此为CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 此为SIGLE_TOP
                }else if("5".equals(addCarType)) {
                    // Type 5 starts its screen, finishes and returns early, hiding the keyboard
                    // before the start rather than after it.
                    intent = new Intent(mContext, LoveCarDetaliActivity.class);
                    intent.putExtra("LicensePlateNo", plateNo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 此为CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 此为SIGLE_TOP
                    GeneralUtil.hideKeyboard(mActivity);
                    startActivity(intent);
                    finish();

                    return;
                }

                 // Every other type shares this tail: the full plate goes in as LicensePlateNo,
                 // then the keyboard is hidden and this screen finishes.
                 intent.putExtra("LicensePlateNo", plateNo);
                 startActivity(intent);

                GeneralUtil.hideKeyboard(mActivity);
                finish();

            } else {
                GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的车牌号码！");
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
