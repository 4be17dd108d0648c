/*
 * Lets the user enter a new delivery address (contact name, phone, postcode, a region chosen in a
 * picker, and a detail address), checks it locally, and sends it to the server through SocketUtil.
 * The existing addresses arrive as JSON in the launching intent and are used only to reject a
 * duplicate before sending. A single mUserAddress object collects the picker's region fields and
 * the trimmed form text. isOperating blocks a second save until validation fails or the handler
 * reports a result, and lastSaveUserAddress blocks resubmitting an identical address. When the
 * server answers with state code "0000", a dialog is shown and the address is put into a result
 * intent before the screen finishes.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.pi.setting.address_picker.ChinaAddressPickerDialog;
import com.zendeza.ccbad.pi.setting.address_picker.DeliveryAdressManager;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AddressManagerAddActivity extends BaseGenActivity {
    /**
     * Extra key under which the saved address, serialized with deSerialize(), is placed in the
     * result intent.
     */
    public static final String USER_ADDRESS = "com.zendeza.ccbad.pi.setting.AddressManagerAddActivity.UserAddress";
    private final Context mContext = this;
    private final Activity mActivity = this;
    private SocketWaitingDlg waitDlg = null;
    private SocketUtil socketUtil = null;

    private TextView tvAdd;
    private EditText etUserName;
    private EditText etPhoneNo;
    private EditText etPostCode;

    /**
     * The picker callback writes the region codes, id and names into this object, and
     * goSaveUserAddress writes the text fields. The same object is validated, sent, compared for
     * duplicates, cloned into lastSaveUserAddress and returned in the result.
     */
    private final UserAddress mUserAddress = new UserAddress();
    private TextView tvCity;
    private EditText etAddress;
    /**
     * True while a region picker is open, so further taps on tvCity do not create a second one.
     * Only the picker's dismiss listener resets it.
     */
    private final AtomicBoolean isLoadingAddress = new AtomicBoolean(false);

    private LinearLayout lnlyMain;
    /**
     * Replaced in initView by the list parsed from the intent extra; it is read only by the
     * duplicate check in goSaveUserAddress.
     */
    private ArrayList<UserAddress> userAddressList = new ArrayList<UserAddress>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address_manager_add);
        super.onCreate(savedInstanceState);
        initView();
        // Requests the soft keyboard for the name field 100 ms after creation, from a Timer task
        // rather than inline.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GeneralUtil.showKeyboard(mActivity, etUserName);
            }
        }, 100);
    }

    private void initView() {
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);

        // These etCateNameLv ids map to the name, phone and postcode fields and to the region text
        // view. onClick matches etCateNameLv23 to open the picker.
        etUserName = (EditText) findViewById(R.id.etCateNameLv1);
        etPhoneNo = (EditText) findViewById(R.id.etCateNameLv21);
        etPostCode = (EditText) findViewById(R.id.etCateNameLv22);

        tvCity = (TextView) findViewById(R.id.etCateNameLv23);
        etAddress = (EditText) findViewById(R.id.etAddress);

        tvTitle.setText("地址管理");
        tvAdd.setText("保存");

        lnlyMain.setOnClickListener(this);

        tvCity.setOnClickListener(this);
        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Trims the name when the field loses focus; goSaveUserAddress trims again, so the
                // saved value is trimmed either way.
                if (!hasFocus) {
                    etUserName.setText(etUserName.getText().toString().trim());
                }
            }
        });
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning true for an Enter key event marks the action as handled, so the
                // detail-address field does not run its default editor action. Actions without a
                // key event return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        Type userAddressType = new TypeToken<ArrayList<UserAddress>>() {
        }.getType();
        // Without extras the screen shows an error toast and finishes. With extras, the JSON under
        // ALL_ADDRESS_KEY becomes the list used for the duplicate check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {// 入口
            String str = bundle.getString(AddressManagerActivity.ALL_ADDRESS_KEY);
            userAddressList = (ArrayList<UserAddress>) GsonTool.fromJson(str, userAddressType);
        } else {
            showToast("参数错误！");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lnlyMain:
                GeneralUtil.hideKeyboard(mActivity);
                break;
            case R.id.etCateNameLv23:
                selectCity();
                break;
        }
    }

    private final AtomicBoolean isOperating = new AtomicBoolean(false);

    @Override
    protected void onTopRightClick() {
        // isOperating is set here and cleared on each validation failure, on an exception, and in
        // handler cases 1 and 2, so a second tap is refused only while a save is in progress.
        if (isOperating.get()) {
            showToast("正在添加地址，请稍后再试");
        } else {
            isOperating.set(true);
            goSaveUserAddress();
        }
    }

    @Override
    protected void gotoHome(String showAction) {
        GeneralUtil.startMainActivityFromTab(mContext, showAction);
    }

    /**
     * 选择城市
     */
    private void selectCity() {
        // The picker receives mUserAddress. On OK, its province, city and district codes, district
        // id and names overwrite the region fields, and tvCity shows the combined addr text.
        if (!isLoadingAddress.get()) {
            isLoadingAddress.set(true);
            ChinaAddressPickerDialog addrPicker = new ChinaAddressPickerDialog(mContext, mUserAddress, new ChinaAddressPickerDialog.ButtonListener() {

                @Override
                public void buttonCancelClick() {
                    Log.i("", "buttonCancelClick");
                }

                @Override
                public void buttonOkClick(String province, String city,
                                          String district, String addr,
                                          String provinceCode, String cityCode, String districtCode, String districtId) {
                    tvCity.setText(addr);
                    mUserAddress.provinceCode = provinceCode;
                    mUserAddress.cityCode = cityCode;
                    mUserAddress.districtCode = districtCode;
                    mUserAddress.districtId = districtId;
                    mUserAddress.provinceName = province;
                    mUserAddress.cityName = city;
                    mUserAddress.districtName = district;

                }
            });
            // Clears isLoadingAddress however the picker closes, whether through OK or cancel;
            // without this, tvCity could never reopen it.
            addrPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    isLoadingAddress.set(false);
                }
            });
        }
    }

    /**
     * 上传用户地址到服务器，保存之
     */
    protected void goSaveUserAddress() {
        try {
            String reqSerCode = "1035";
            JSONObject address = new JSONObject();
            String userId = CommonData.getString("UserId");
            // Copies the trimmed form text into mUserAddress first, so the checks, the duplicate
            // comparison and the request all use the same values.
            mUserAddress.contactName = etUserName.getText().toString().trim();
            mUserAddress.address = etAddress.getText().toString().trim();
            mUserAddress.phoneNo = etPhoneNo.getText().toString().trim();
            mUserAddress.postCode = etPostCode.getText().toString().trim();

            // Collects every problem instead of stopping at the first. For example, an empty name
            // and the phone "123" produce two lines: the name prompt and the phone-format hint.
            StringBuilder lstError = new StringBuilder();
            if (mUserAddress.contactName.equals("")) {
                lstError.append("* 请输入姓名。\n");
            } else if (!GeneralUtil.isChineseNameValid(mUserAddress.contactName)) {
                lstError.append("* 姓名格式错误。\n");
            }
            if (mUserAddress.phoneNo.equals("")) {
                lstError.append("* 请输入手机号码。\n");
            } else if (!GeneralUtil.isMobilePhoneNo(mUserAddress.phoneNo)) {
                lstError.append("* 请按下面格式输入联系电话：\n13912345678\n");
            }
            // A region counts as chosen when either districtCode or districtId is non-empty.
            if (TextUtils.isEmpty(mUserAddress.districtCode) && TextUtils.isEmpty(mUserAddress.districtId)) {
                lstError.append("* 请选择城市。\n");
            }
            if (TextUtils.isEmpty(mUserAddress.address)) {
                lstError.append("* 请输入详细地址。");
            }

            // Checks run in this order: local errors, then a match against the existing list, then
            // equality with the last answered save. Each of these branches clears isOperating
            // itself because no request is made.
            if (lstError.length() > 0) {
                String message = StringUtil.buildInfoString("\n", lstError);
                GeneralUtil.showMyAlert(mContext, "提示", message);
                isOperating.set(false);
            } else if (DeliveryAdressManager.isContains(userAddressList, mUserAddress)) {
                GeneralUtil.showMyAlert(mContext, "提示", "您已经添加过该地址信息");
                isOperating.set(false);
            } else if (lastSaveUserAddress != null && lastSaveUserAddress.equals(mUserAddress)) {
                showToast("不能重复提交一样的地址信息!");
                isOperating.set(false);
            } else {
                address.put("Address", mUserAddress.address);
                // When districtId is present, it is sent alone in place of the three province,
                // city and district codes.
                if (!TextUtils.isEmpty(mUserAddress.districtId)) {
                    address.put("DistrictId", mUserAddress.districtId);
                } else {
                    address.put("ProvinceCode", mUserAddress.provinceCode);
                    address.put("CityCode", mUserAddress.cityCode);
                    address.put("DistrictCode", mUserAddress.districtCode);
                }
                address.put("ContactName", mUserAddress.contactName);
                // A new address goes out with an empty Id and IsDefault "0". On success, the Id in
                // the response is stored on mUserAddress.
                address.put("Id", "");
                address.put("IsDefault", "0");
                address.put("PhoneNo", mUserAddress.phoneNo);
                address.put("Postcode", mUserAddress.postCode);
                address.put("UserId", userId);
                // userId appears both inside the Address object and at the top level of the
                // parameters.
                JSONObject jsParams = new JSONObject();
                jsParams.put("Address", address);
                jsParams.put("UserId", userId);
                com.zendeza.ccbad.api.Log.e("Address", "添加-保存地址address=" + address.toString());
                socketUtil = new SocketUtil();
                // Results come back through saveUserAddressHandler: what 0 shows the wait dialog,
                // what 1 carries the response JSON in obj, and what 2 signals failure.
                socketUtil.sendAndBack(reqSerCode, jsParams, saveUserAddressHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOperating.set(false);
        }
    }

    /**
     * Set after every answered request (what 1), whatever the state code. An address the server
     * rejected therefore also cannot be resubmitted unchanged.
     */
    private UserAddress lastSaveUserAddress;
    private final Handler saveUserAddressHandler = new Handler(
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            // waitDlg is created only here; cases 1 and 2 close it and rely on
                            // what 0 having arrived first.
                            waitDlg = new SocketWaitingDlg();
                            waitDlg.showWaitDialog(mContext, "正在添加地址...", socketUtil);
                            break;
                        case 1:
                            waitDlg.closeWaitDialog();
                            JSONObject jsResp = (JSONObject) msg.obj;
                            processRespSaveUserAddress(jsResp);
                            isOperating.set(false);
                            // The clone is taken after processRespSaveUserAddress, so on success
                            // it already carries the returned _id.
                            lastSaveUserAddress = (UserAddress) mUserAddress.clone();
                            break;
                        case 2:
                            waitDlg.closeWaitDialog();
                            GeneralUtil.showMyAlert(mContext, "提示", "添加地址失败");
                            isOperating.set(false);
                            break;
                    }
                    return false;
                }
            });

    protected void processRespSaveUserAddress(JSONObject jsResp) {
        // A null or empty response shows nothing; the handler still clears isOperating afterwards.
        if (jsResp != null && jsResp.length() != 0) {
            String stateCode = jsResp.optString("StateCode");
            if (stateCode.equalsIgnoreCase("0000")) {
                mUserAddress._id = jsResp.optString("Id");
                MyDialog mDialog = new MyDialog(mContext);
                mDialog.setTitle("提示");
                mDialog.setMessage("添加地址成功");
                // The button and the dismiss listener set the same result (AddressType "add" plus
                // the serialized address under USER_ADDRESS) and finish, so whichever runs first
                // returns the address.
                final Intent intent = new Intent(this, AddressManagerActivity.class);
                mDialog.setCancelable(false);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        intent.putExtra("AddressType", "add");
                        intent.putExtra(USER_ADDRESS, mUserAddress.deSerialize());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                mDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        intent.putExtra("AddressType", "add");
                        intent.putExtra(USER_ADDRESS, mUserAddress.deSerialize());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                mDialog.show();
            } else {
                // Any other state code is shown as the text that StateCode.getState maps it to.
                GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passes saveUserAddressHandler to HandlerUtil.remove before the base teardown runs.
        HandlerUtil.remove(saveUserAddressHandler);
        super.onDestroy();
    }
}
