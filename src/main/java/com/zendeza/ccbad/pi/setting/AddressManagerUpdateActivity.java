/*
 * Shows one saved delivery address, lets the user edit and save it, make it the default, or delete
 * it, and reports the outcome to the calling screen through setResult. The address comes in as a
 * serialized intent extra, together with the user's full address list as JSON. The top-right
 * button switches between a read-only view (TextViews) and an edit view (EditText rows), and
 * leaving edit mode validates and sends the update. All three server actions go through
 * SocketUtil.sendAndBack with their own Handler, which gets message 0 to open a shared waiting
 * dialog, 1 with the JSON reply, or 2 on a communication error. Replies with StateCode "0000" take
 * the success path, and any other code shows the StateCode.getState text.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.ownerpay.PostInfo;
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
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Relies on BaseGenActivity for the tvTitle view, the base click handling called from onClick, and
 * the onTopRightClick and gotoHome hooks overridden below.
 */
public class AddressManagerUpdateActivity extends BaseGenActivity {

	/**
	 * Intent extra key for the serialized address, read in initData; updateSucceed writes the same
	 * text as a literal when returning the edited address.
	 */
	public static final String USER_ADDRESS = "com.zendeza.ccbad.pi.setting.AddressManagerUpdateActivity.UserAddress";

	/**
	 * Both fields are this same instance, typed once as Context for dialogs and once as Activity
	 * for hiding the keyboard.
	 */
	private final Context mContext = AddressManagerUpdateActivity.this;
	private final Activity mActivity = AddressManagerUpdateActivity.this;

	//地址实体类
	private UserAddress mUserAddress;
	//所有地址
	private ArrayList<UserAddress> userAddressList = new ArrayList<UserAddress>();

	// 主界面
	private LinearLayout lnlyMain;
	// 默认地址标识
	private LinearLayout lnlyDefaultAddress;
	// 编辑姓名
	private LinearLayout lnlyUserName;
	// 编辑电话
	private LinearLayout lnlyPhoneNo;
	// 编辑邮编
	private LinearLayout lnlyPostCode;
	// 编辑地址
	private LinearLayout lnlyAddress;

	// 展示姓名
	private TextView tvUserName;
	// 展示电话
	private TextView tvPhoneNo;
	// 展示邮编
	private TextView tvPostCode;
	// 编辑 - 区域
	private TextView tvCity;
	// 展示地址
	private TextView tvAddress;
	// 右上角文字
	private TextView tvAdd;

	// 姓名
	private EditText etUserName;
	// 电话
	private EditText etPhoneNo;
	// 邮编
	private EditText etPostCode;
	// 城市图片
	private ImageView ivCity;
	// 地址
	private EditText etAddress;

	// 删除按钮
	private Button btnDelete;
	// 设为默认按钮
	private Button btnDefault;
	/**
	 * True while the edit view is showing; goSaveAndUpdate flips it on every top-right tap.
	 */
	private boolean isSave = false;

	//等待窗
	private SocketWaitingDlg waitDlg = null;
	/**
	 * Replaced on each request and passed to the waiting dialog, so it always refers to the most
	 * recent request from any of the three flows.
	 */
	private SocketUtil socketUtil = null;

	/**
	 * Set before the city picker is built and cleared only by the picker's dismiss listener, so
	 * repeated taps are ignored in between.
	 */
	private final AtomicBoolean isLoadingAddress = new AtomicBoolean();
	/**
	 * Guards only the update flow; set-default and delete do not check it.
	 */
	private final AtomicBoolean isOperating = new AtomicBoolean(); // 是否正在保存地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_manager_update);

		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Also runs again after a failed update, so it rebuilds mUserAddress and the views from the
	 * original intent extras, dropping unsaved edits. Without extras the address stays a blank
	 * UserAddress and the views are not filled.
	 */
	private void initData() {
		mUserAddress = new UserAddress();
		if (getIntent().getExtras() != null) {
			String address = getIntent().getExtras().getString(
					USER_ADDRESS);
			mUserAddress.serialize(address);
			Type type = new TypeToken<ArrayList<UserAddress>>() {}.getType();
			userAddressList = (ArrayList<UserAddress>) GsonTool.fromJson(getIntent().getExtras().getString(AddressManagerActivity.ALL_ADDRESS_KEY), type);
			// The null check comes first, so a missing flag counts as not default, which hides the
			// default marker and offers the set-default button.
			if (mUserAddress.isDefault != null && mUserAddress.isDefault.equals("1")) {
				lnlyDefaultAddress.setVisibility(View.VISIBLE);
				btnDefault.setVisibility(View.GONE);
			} else {
				lnlyDefaultAddress.setVisibility(View.GONE);
				btnDefault.setVisibility(View.VISIBLE);
			}
			updateShow();
		}
	}

	/**
	 * Binds the views and puts the screen in read-only mode: display text visible, edit rows gone,
	 * city chooser disabled.
	 */
	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);
		lnlyDefaultAddress = (LinearLayout) findViewById(R.id.lnlyDefaultAddress);
		// 姓名
		lnlyUserName = (LinearLayout) findViewById(R.id.lnlyUserName);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etUserName = (EditText) findViewById(R.id.etCateNameLv1);
		// 电话
		lnlyPhoneNo = (LinearLayout) findViewById(R.id.lnlyPhoneNo);
		tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
		etPhoneNo = (EditText) findViewById(R.id.etCateNameLv21);
		// 邮编
		lnlyPostCode = (LinearLayout) findViewById(R.id.lnlyPostCode);
		tvPostCode = (TextView) findViewById(R.id.tvPostCode);
		etPostCode = (EditText) findViewById(R.id.etCateNameLv22);
		// 城市
		tvCity = (TextView) findViewById(R.id.etCateNameLv23);
		ivCity = (ImageView) findViewById(R.id.ivCity);
		// 地址
		lnlyAddress = (LinearLayout) findViewById(R.id.lnlyAddress);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		etAddress = (EditText) findViewById(R.id.etAddress);
		// 下方按钮
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDefault = (Button) findViewById(R.id.btnDefault);

		tvTitle.setText("地址管理");
		tvAdd.setText("修改");
		tvUserName.setVisibility(View.VISIBLE);
		tvPhoneNo.setVisibility(View.VISIBLE);
		tvPostCode.setVisibility(View.VISIBLE);
		ivCity.setVisibility(View.INVISIBLE);
		tvAddress.setVisibility(View.VISIBLE);

		lnlyUserName.setVisibility(View.GONE);
		lnlyPhoneNo.setVisibility(View.GONE);
		lnlyPostCode.setVisibility(View.GONE);
		lnlyAddress.setVisibility(View.GONE);

		// A disabled view does not deliver clicks, so the picker can only be opened after
		// goSaveAndUpdate enables this in edit mode. The text color is switched together with the
		// enabled state.
		tvCity.setEnabled(false);
		tvCity.setTextColor(Color.parseColor("#8A8A8A"));

		lnlyMain.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnDefault.setOnClickListener(this);

		// 用户名EditText失去焦点 去空格
		etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Trims the name only when focus leaves, so spaces typed while editing stay until
				// then.
				if (!hasFocus)
					etUserName.setText(etUserName.getText().toString().trim());
			}
		});

		// 去除回车键
		etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for a hardware Enter key event, marking it handled.
				// Soft-keyboard actions arrive with a null event and return false.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}

		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lnlyMain:
			GeneralUtil.hideKeyboard(mActivity);
			break;
		// This id belongs to the tvCity TextView, not an EditText.
		case R.id.etCateNameLv23:
			selectCity();
			break;
		case R.id.btnDelete:
			goDeleteUserAddress();
			break;
		case R.id.btnDefault:
			setDefaultUserAddress();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onTopRightClick() {
		goSaveAndUpdate();

	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext,showAction);

	}

	/**
	 * The picker gets mUserAddress, and on OK its names and codes are written straight into that
	 * object, so the choice takes effect before any save.
	 */
	private void selectCity() {
		if (!isLoadingAddress.get()) {
			isLoadingAddress.set(true);

			ChinaAddressPickerDialog addrPicker;
			addrPicker = new ChinaAddressPickerDialog(
					mContext, mUserAddress, new ChinaAddressPickerDialog.ButtonListener() {

						@Override
						public void buttonOkClick(String province, String city, String district, String addr,
								String provinceCode, String cityCode, String districtCode, String districtId) {
							com.zendeza.ccbad.api.Log.d("address", "provinceCode="+provinceCode);
							com.zendeza.ccbad.api.Log.d("address", "cityCode="+cityCode);
							com.zendeza.ccbad.api.Log.d("address", "districtCode="+districtCode);
							com.zendeza.ccbad.api.Log.d("address", "districtId="+districtId);

							// Both the codes and districtId are stored; the request builders later
							// send DistrictId alone whenever it is non-empty.
							mUserAddress.provinceName = province;
							mUserAddress.cityName = city;
							mUserAddress.districtName = district;

							mUserAddress.provinceCode = provinceCode;
							mUserAddress.cityCode = cityCode;
							mUserAddress.districtCode = districtCode;
							mUserAddress.districtId = districtId;
							tvCity.setText(addr);
						}

						@Override
						public void buttonCancelClick() {
							Log.i("", "buttonCancelClick");
						}
					});
			addrPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isLoadingAddress.set(false);
				}
			});
		}
	}

	/**
	 * With isSave false a tap enters edit mode; the next tap leaves it and saves. If a save is
	 * still running, only the toast appears, but isSave has already flipped, so the next tap takes
	 * the edit branch again.
	 */
	private void goSaveAndUpdate() {
		isSave = !isSave;
		if (isSave) {

			tvUserName.setVisibility(View.GONE);
			tvPhoneNo.setVisibility(View.GONE);
			tvPostCode.setVisibility(View.GONE);
			tvAddress.setVisibility(View.GONE);

			lnlyUserName.setVisibility(View.VISIBLE);
			lnlyPhoneNo.setVisibility(View.VISIBLE);
			lnlyPostCode.setVisibility(View.VISIBLE);
			ivCity.setVisibility(View.VISIBLE);
			lnlyAddress.setVisibility(View.VISIBLE);

			tvAdd.setText("保存");

			etUserName.requestFocus();
			// Puts the caret after the existing name instead of at its start.
			etUserName.setSelection(etUserName.length());

			tvCity.setEnabled(true);
			tvCity.setTextColor(Color.parseColor("#BDBDBD"));

			// Delete and set-default are hidden while editing, so they act only on values already
			// shown.
			btnDelete.setVisibility(View.GONE);
			btnDefault.setVisibility(View.GONE);
		} else {
			if (isOperating.get()) {
				showToast("正在添加地址，请稍后再试");
			} else {
				// Set before the layout switch and the request. It is cleared on every exit:
				// validation failure, no-change path, exception, or handler cases 1 and 2.
				isOperating.set(true);

				tvUserName.setVisibility(View.VISIBLE);
				tvPhoneNo.setVisibility(View.VISIBLE);
				tvPostCode.setVisibility(View.VISIBLE);
				tvAddress.setVisibility(View.VISIBLE);

				lnlyUserName.setVisibility(View.GONE);
				lnlyPhoneNo.setVisibility(View.GONE);
				lnlyPostCode.setVisibility(View.GONE);
				ivCity.setVisibility(View.INVISIBLE);
				lnlyAddress.setVisibility(View.GONE);
				tvAdd.setText("修改");

				tvCity.setEnabled(false);
				tvCity.setTextColor(Color.parseColor("#8A8A8A"));

				btnDelete.setVisibility(View.VISIBLE);
				btnDefault.setVisibility(View.VISIBLE);

				goUpdateUserAddress();
			}
		}
	}

	/**
	 * Trimmed input is copied into mUserAddress before validation, so the object holds the edits
	 * even if validation fails. Every error is collected before anything is shown; for example, an
	 * empty name, empty phone, no district code or id, and an empty address give four lines in one
	 * alert.
	 */
	protected void goUpdateUserAddress() {
		try {


			String reqSerCode = "1035";

			// 需要回传的JSON格式
			JSONObject jsnaddress = new JSONObject();

			String userId =CommonData.getString("UserId");
			mUserAddress.contactName = etUserName.getText().toString().trim();
			mUserAddress.address = etAddress.getText().toString().trim();
			mUserAddress.phoneNo = etPhoneNo.getText().toString().trim();
			mUserAddress.postCode = etPostCode.getText().toString().trim();
			StringBuilder lstError = new StringBuilder();
			String message = "";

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
			// A city counts as chosen if either the district code or the district id is set.
			if (TextUtils.isEmpty(mUserAddress.districtCode) && TextUtils.isEmpty(mUserAddress.districtId)) {
				lstError.append("* 请选择城市。\n");
			}
			if (mUserAddress.address.equals("")) {
				lstError.append("* 请输入详细地址。");
			}

			if (lstError.length() > 0) {
				message = StringUtil.buildInfoString("\n", lstError);
				GeneralUtil.showMyAlert(mContext, "提示", message);
				isOperating.set(false);
			} else {
				// When isContainsAll reports true for the list and the edited address, no request
				// is sent and the success path runs locally.
				if (DeliveryAdressManager.isContainsAll(userAddressList,mUserAddress)) {
					updateSucceed();
					isOperating.set(false);
				} else {
					// DistrictId takes precedence; the three region codes are sent only when it is
					// empty.
					if (!TextUtils.isEmpty(mUserAddress.districtId)) {
						jsnaddress.put("DistrictId", mUserAddress.districtId);
					} else {
						jsnaddress.put("ProvinceCode", mUserAddress.provinceCode);
						jsnaddress.put("CityCode", mUserAddress.cityCode);
						jsnaddress.put("DistrictCode", mUserAddress.districtCode);
					}
					jsnaddress.put("ContactName", mUserAddress.contactName);
					jsnaddress.put("Id", mUserAddress._id);
					jsnaddress.put("Address", mUserAddress.address);
					jsnaddress.put("PhoneNo", mUserAddress.phoneNo);
					jsnaddress.put("Postcode", mUserAddress.postCode);
					jsnaddress.put("IsDefault", mUserAddress.isDefault);
					jsnaddress.put("UserId", userId);
					com.zendeza.ccbad.api.Log.e("Address", "更细-保存地址jsnaddress=" + jsnaddress.toString());

					JSONObject jsParams = new JSONObject();
					jsParams.put("Address", jsnaddress);
					jsParams.put("UserId", userId);
					// 显示等待窗并发送请求
					socketUtil = new SocketUtil();
					// The reply arrives on updateUserAddressHandler, which also clears
					// isOperating.
					socketUtil.sendAndBack(reqSerCode, jsParams, updateUserAddressHandler);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOperating.set(false);
		}
	}

	/**
	 * Fills both the display and edit views from mUserAddress. The city line joins province, city
	 * and district names; if one is null, Java string concatenation inserts the text null.
	 */
	private void updateShow() {
		tvUserName.setText(mUserAddress.contactName);
		etUserName.setText(mUserAddress.contactName);
		tvPhoneNo.setText(mUserAddress.phoneNo);
		etPhoneNo.setText(mUserAddress.phoneNo);
		tvPostCode.setText(mUserAddress.postCode);
		etPostCode.setText(mUserAddress.postCode);
		tvCity.setText(mUserAddress.provinceName + mUserAddress.cityName + mUserAddress.districtName);
		tvAddress.setText(mUserAddress.address);
		etAddress.setText(mUserAddress.address);
	}

	/**
	 * A null or empty reply returns silently with no alert; the handler still clears isOperating
	 * after this returns.
	 */
	protected void processRespUpdateUserAddress(JSONObject jsResp) {
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			updateSucceed();
		} else {
			// 显示返回的错误信息
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
			// Reloads the original address from the intent, discarding the rejected edits from
			// both mUserAddress and the views.
			initData();
		}
	}

	/**
	 * The result is set before the dialog, so it is already in place when the dialog's confirm
	 * button calls finish. The screen stays open until the user confirms.
	 */
	private void updateSucceed() {
		updateShow();
		Intent intent = new Intent();
		// Same text as USER_ADDRESS, so the caller reads the edited address under that key.
		intent.putExtra(
				"com.zendeza.ccbad.pi.setting.AddressManagerUpdateActivity.UserAddress",
				mUserAddress.deSerialize());
		intent.putExtra("AddressType", "update");
		setResult(Activity.RESULT_OK, intent);

		MyDialog mDialog = new MyDialog(mContext);
		mDialog.setTitle("提示");
		mDialog.setMessage("更新地址成功");
		mDialog.setPositiveButton("确定",
				 new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		mDialog.show();
	}

	// 更新地址
	private final Handler updateUserAddressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Case 0 creates waitDlg; cases 1 and 2 close it, so they depend on case 0
				// arriving first for this request.
				case 0: { // 显示等待窗
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "正在修改用户地址...", socketUtil);
					break;
				}
				case 1: { // 处理返回结果
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespUpdateUserAddress(jsResp);
					isOperating.set(false);
					break;
				}
				case 2: { // 通讯错误处理
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "修改用户地址失败");
					isOperating.set(false);
					break;
				}
				default:
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/* 以下是设置默认地址 */
	protected void setDefaultUserAddress() {
		try {
			String reqSerCode = "1035";

			JSONObject address = new JSONObject();
			String userId = CommonData.getString("UserId");
			String contactName = etUserName.getText().toString().trim();
			String mAddress = etAddress.getText().toString().trim();
			String phoneNo = etPhoneNo.getText().toString().trim();
			String postCode = etPostCode.getText().toString().trim();
			StringBuilder lstError = new StringBuilder();

			if (contactName.equals("")) {
				lstError.append("* 请输入姓名。\n");
			} else if (!GeneralUtil.isChineseNameValid(contactName)) {
				lstError.append("* 姓名格式错误。\n");
			}
			if (phoneNo.equals("")) {
				lstError.append("* 请输入手机号码。\n");
			} else if (!GeneralUtil.isMobilePhoneNo(phoneNo)) {
				lstError.append("* 请按下面格式输入联系电话：\n13912345678\n");
			}
			if (TextUtils.isEmpty(mUserAddress.districtCode) && TextUtils.isEmpty(mUserAddress.districtId)) {
				lstError.append("* 请选择城市。\n");
			}
			if (mAddress.equals("")) {
				lstError.append("* 请输入详细地址。");
			}

			if (lstError.length() > 0) {
				String message = StringUtil.buildInfoString("\n", lstError);

				GeneralUtil.showMyAlert(mContext, "提示", message);
			} else {
				if (!TextUtils.isEmpty(mUserAddress.districtId)) {
					address.put("DistrictId", mUserAddress.districtId);
				} else {
					address.put("ProvinceCode", mUserAddress.provinceCode);
					address.put("CityCode", mUserAddress.cityCode);
					address.put("DistrictCode", mUserAddress.districtCode);
				}
				address.put("ContactName", contactName);
				address.put("UserId", userId);
				address.put("Id", mUserAddress._id);
				address.put("Address", mAddress);
				address.put("PhoneNo", phoneNo);
				address.put("Postcode", postCode);
				address.put("IsDefault", "1");

				// The payload is saved in CommonData before sending, so it is stored whatever the
				// server replies.
				CommonData.putJSONObject("JsUserAddress", address);

				JSONObject jsParams = new JSONObject();
				jsParams.put("Address", address);
				jsParams.put("UserId", userId);
				// 显示等待窗并发送请求
				socketUtil = new SocketUtil();
				socketUtil.sendAndBack(reqSerCode, jsParams, setDefaultUserAddressHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置默认地址回调
	protected void processRespSetDefaultUserAddress(JSONObject jsResp) {
		if (jsResp == null) {
			return;
		}
		if (jsResp.length() == 0) {
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {
			mUserAddress.isDefault = "1";

			MyDialog mDialog = new MyDialog(mContext);
			mDialog.setTitle("提示");
			mDialog.setMessage("设置默认地址成功");
			mDialog.setPositiveButton("确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("AddressType", "default");
							intent.putExtra("_Id", mUserAddress._id);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
			mDialog.show();
		} else {
			// 显示返回的错误信息
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}
	}

	/**
	 * Same message protocol as the update handler but does not touch isOperating.
	 */
	private final Handler setDefaultUserAddressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: { // 显示等待窗
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "正在设置为默认地址...", socketUtil);
					break;
				}
				case 1: { // 处理返回结果
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespSetDefaultUserAddress(jsResp);
					break;
				}
				case 2: { // 通讯错误处理
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "设置为默认地址失败");
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	/* 以下是删除地址 */
	protected void goDeleteUserAddress() {
		try {
			String reqSerCode = "1042";

			String userId = CommonData.getString("UserId");

			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("Id", mUserAddress._id);
			// 显示等待窗并发送请求
			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, deleteUserAddressHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除地址回调
	protected void processRespDeleteUserAddress(JSONObject jsResp) {
		if (jsResp == null) {
			return;
		}
		if (jsResp.length() == 0) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {

			MyDialog mDialog = new MyDialog(mContext);
			mDialog.setTitle("提示");
			mDialog.setMessage("删除地址成功");
			mDialog.setPositiveButton("确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("AddressType", "delete");
							intent.putExtra("_Id", mUserAddress._id);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
			mDialog.show();

			// 被删除的地址若是最后使用的收件信息，则清空
			PostInfo pInfo = new PostInfo();
			pInfo.serialize(GeneralUtil.getLastPostInfo());
			if (pInfo.ContactName.equals(mUserAddress.contactName)
					&& pInfo.PhoneNo.equals(mUserAddress.phoneNo)
					&& pInfo.PostCode.equals(mUserAddress.postCode)
					&& pInfo.Address.equals(mUserAddress.provinceName
					+ mUserAddress.cityName
					+ mUserAddress.districtName
					+ mUserAddress.address)) {
				// Saving an empty JSON object clears the last-used post info, but only when all
				// four fields match.
				GeneralUtil.saveLastPostInfo(new JSONObject());
			}
			// Called whether or not the post info was cleared.
			pInfo.close();
		} else {
			// 显示返回的错误信息
			GeneralUtil.showMyAlert(mContext,"提示",StateCode.getState(stateCode));
		}
	}

	/**
	 * Same message protocol as the other two handlers, sharing waitDlg and socketUtil with them.
	 */
	private final Handler deleteUserAddressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: { // 显示等待窗
					waitDlg = new SocketWaitingDlg();
					waitDlg.showWaitDialog(mContext, "正在删除用户地址...", socketUtil);
					break;
				}
				case 1: { // 处理返回结果
					waitDlg.closeWaitDialog();
					JSONObject jsResp = (JSONObject) msg.obj;
					processRespDeleteUserAddress(jsResp);
					break;
				}
				case 2: { // 通讯错误处理
					waitDlg.closeWaitDialog();
					GeneralUtil.showMyAlert(mContext, "提示", "删除用户地址失败");
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// All three handlers are passed to HandlerUtil.remove before the base teardown, since a
		// request sent from this screen can still reply to any of them.
		HandlerUtil.remove(deleteUserAddressHandler);
		HandlerUtil.remove(setDefaultUserAddressHandler);
		HandlerUtil.remove(updateUserAddressHandler);
		super.onDestroy();
	}
}
