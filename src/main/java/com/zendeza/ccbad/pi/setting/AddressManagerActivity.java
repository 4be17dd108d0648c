/*
 * Shows the signed-in user's delivery addresses and lets the user either pick one or go on to edit
 * or add addresses. onCreate calls initView, which reads the launch mode, and then
 * goQueryUserAddress, which sends a socket request whose replies reach queryUserAddressHandler.
 * processRespQueryUserAddress fills userAddressList, moves the default entry to the front and
 * calls refreshView to build one row per address. When the add or update screen returns,
 * onActivityResult passes its result to reLoadUpdateData, which patches the same list in place and
 * redraws it. Leaving through the top-left button hands back the default address as a single
 * string.
 */
package com.zendeza.ccbad.pi.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.ownerpay.PostInfo;
import com.zendeza.ccbad.pi.setting.address_picker.DeliveryAdressManager;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddressManagerActivity extends BaseGenActivity {

	/**
	 * The class name and suffix are joined with no separator:
	 * "com.zendeza.ccbad.pi.setting.AddressManagerActivityall_add_key".
	 */
	public static final String ALL_ADDRESS_KEY = AddressManagerActivity.class.getName()+"all_add_key";
	/**
	 * Extra key under which onTopLeftClick returns the joined default address to the caller.
	 */
	public static final String DEFAULT_ADDRESS_KEY = "com.zendeza.ccbad.pi.setting.AddressManagerActivity.defaultaddress";
	/**
	 * When the REAUEST_TYPE extra equals this value, tapping a row returns that address to the
	 * caller instead of opening the update screen.
	 */
	public static final String TYPE_OP = "op";
	public static final String REAUEST_TYPE = "OwnerPayAddress";
	
	private final Context mContext = this;
	private LinearLayout lnlyAllAddess;
	private TextView tvAdd;

	/**
	 * Shared by every method here. After a query or a "default" change, the default entry sits at
	 * index 0, and refreshView relies on that to highlight it.
	 */
	private final ArrayList<UserAddress> userAddressList = new ArrayList<UserAddress>();
	/**
	 * Created when the handler gets message 0 and closed on message 1 or 2, so one instance spans
	 * one request.
	 */
	private SocketWaitingDlg waitDlg = null;
	// 通讯工具
	private SocketUtil socketUtil = null;
	/**
	 * Launch mode: after initView it holds the REAUEST_TYPE extra, or "" when that extra is
	 * missing or there are no extras at all.
	 */
	private String strAddress = "";
	/**
	 * Both codes are checked in onActivityResult so that only results from the add and update
	 * screens reach reLoadUpdateData.
	 */
	private static final int REQUEST_ADD_ADDRESS = 1234;
	private static final int REQUEST_UPDATE_ADDRESS = 1235;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_address_manager);
		super.onCreate(savedInstanceState);
		this.initView();
		// The list starts empty, and rows appear only once the query reply has been handled.
		this.goQueryUserAddress();
	}
	
	@Override
	protected void onTopLeftClick() {
		// Stays "" when there are no addresses. Otherwise the first entry with isDefault "1" wins,
		// falling back to index 0. For [A("0"), B("1")] the result is B's province, city, district
		// and street joined with no separators.
		String defaultAddressString = "";
		if (userAddressList.size() > 0) {
			for (int i = 0; i < userAddressList.size(); i++) {
				final UserAddress address = userAddressList.get(i);
				if (address.isDefault.equals("1")) {
					defaultAddressString = address.provinceName+address.cityName+address.districtName+address.address;
					break;
				}
			}
			if (TextUtils.isEmpty(defaultAddressString)) {
				final UserAddress address = userAddressList.get(0);
				defaultAddressString = address.provinceName+address.cityName+address.districtName+address.address;
			}
		}
		final Intent intent = new Intent();
		intent.putExtra(DEFAULT_ADDRESS_KEY, defaultAddressString);
		// The result is set before the base handler runs.
		setResult(RESULT_OK,intent);
		super.onTopLeftClick();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results leave the list untouched.
		if (resultCode == RESULT_OK && (requestCode == REQUEST_ADD_ADDRESS || requestCode == REQUEST_UPDATE_ADDRESS)) {
			this.reLoadUpdateData(data);
		}
	}
	
	private void initView() {
		tvAdd = (TextView) findViewById(R.id.tvAdd);
		lnlyAllAddess = (LinearLayout) findViewById(R.id.lnlyAllAddess);
		tvAdd.setText("添加");
		if (getIntent().getExtras() != null) {
			strAddress = getIntent().getExtras().getString(REAUEST_TYPE);
			if (strAddress == null) {
				strAddress = "";
			}
		}
		if (TYPE_OP.equals(strAddress)) {
			tvTitle.setText("请选择地址");
		}else {
			tvTitle.setText("地址管理");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Branches on the "AddressType" extra: "update", "delete", "default" or "add". Any exception,
	 * for example from missing extras, is logged, and changes already made stay in place.
	 */
	private void reLoadUpdateData(Intent data) {
		try {
			String strAddressType = data.getExtras().getString(
					"AddressType");
			if (strAddressType.equals("update")) {
				String address = data.getExtras()
						.getString("com.zendeza.ccbad.pi.setting.AddressManagerUpdateActivity.UserAddress");
				UserAddress newAddress = new UserAddress();
				// The returned address is parsed and matched by _id. The stored object is then
				// overwritten by round-tripping newAddress.deSerialize(). With no matching _id,
				// nothing changes and nothing is redrawn.
				newAddress.serialize(address);
				for (int i = 0; i < userAddressList.size(); i++) {
					UserAddress mUserAddress = userAddressList.get(i);
					if (mUserAddress != null
							&& mUserAddress._id.equals(newAddress._id)) {
						mUserAddress.serialize(newAddress.deSerialize());
						userAddressList.set(i, mUserAddress);
						refreshView();
						break;
					}
				}
				newAddress.close();
			} else if (strAddressType.equals("delete")) {
				String strId = data.getExtras().getString("_Id");
				// Removes only the first entry whose _id matches, then redraws.
				for (int i = 0; i < userAddressList.size(); i++) {
					UserAddress mUserAddress = userAddressList.get(i);
					if (mUserAddress != null && mUserAddress._id.equals(strId)) {
						userAddressList.remove(i);
						refreshView();
						break;
					}
				}
			} else if (strAddressType.equals("default")) {
				int index = -1;
				String strId = data.getExtras().getString("_Id");
				// Every entry is reset to "0" and the last matching index is remembered. For
				// [A,B,C] with C's id, index is 2, C becomes "1" and the swap gives [C,B,A]. With
				// no match, all entries end up "0" and the view is still redrawn.
				for (int i = 0; i < userAddressList.size(); i++) {
					if (userAddressList.get(i) != null) {
						if (userAddressList.get(i)._id.equals(strId)) {
							index = i;
						}
						userAddressList.get(i).isDefault = "0";
					}
				}
				if (index != -1) {
					userAddressList.get(index).isDefault = "1";
					if (index > 0) {
						UserAddress tempUserAddress = userAddressList.get(0);
						userAddressList.set(0, userAddressList.get(index));
						userAddressList.set(index, tempUserAddress);
					}
				}
				refreshView();
			} else if (strAddressType.equals("add")) {
				String address = data.getExtras()
						.getString("com.zendeza.ccbad.pi.setting.AddressManagerAddActivity.UserAddress");
				UserAddress mUserAddress = new UserAddress();
				mUserAddress.serialize(address);
				// The new address is appended at the end with no reordering.
				userAddressList.add(mUserAddress);
				refreshView();
			}

		} catch (Exception e) {
			Log.e("error", "reLoadUpdateData,出错：" + e.getMessage());
		}
	}
	
	private void refreshView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Every call discards all rows and rebuilds them from userAddressList.
		lnlyAllAddess.removeAllViews();
		if (userAddressList == null || userAddressList.size() == 0) {
			return;
		}
		for (int i = 0; i < userAddressList.size(); i++) {
			LinearLayout addressLayout = (LinearLayout) inflater.inflate(R.layout.activity_address_manager_item, null);
			LinearLayout lnlyAddress = (LinearLayout)addressLayout.findViewById(R.id.lnlyAddress);
			TextView tvName = (TextView)addressLayout.findViewById(R.id.tvName);
			TextView tvArea = (TextView)addressLayout.findViewById(R.id.tvArea);
			TextView tvAddress = (TextView)addressLayout.findViewById(R.id.tvAddress);
			final UserAddress mUserAddress = userAddressList.get(i);
			String isDefault = mUserAddress.isDefault;
			final String contactName = mUserAddress.contactName;
			final String city = mUserAddress.provinceName + mUserAddress.cityName + mUserAddress.districtName;
			final String address = mUserAddress.address;
			final String phoneNo = mUserAddress.phoneNo;
			final String postCode = mUserAddress.postCode;
			tvName.setText(contactName);
			tvArea.setText(city);
			tvAddress.setText(address);
			// The highlighted style is applied only to a default entry at index 0. A default entry
			// elsewhere is drawn like the others.
			if (isDefault.equals("1") && i == 0) {
				lnlyAddress.setBackgroundResource(R.drawable.bg_address_manager_default_press);
				tvName.setTextColor(Color.parseColor("#B15417"));
				tvArea.setTextColor(Color.parseColor("#B15417"));
				tvAddress.setTextColor(Color.parseColor("#D47A2C"));
			}
			lnlyAddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking mode: builds the chosen address into a JSON object and a PostInfo,
					// then finishes with RESULT_OK.
					if(TYPE_OP.equals(strAddress)){
						
						JSONObject jsPostInfo = new JSONObject(); 
						Intent intent = new Intent();
						
						try 
						{ 
							
							jsPostInfo.put("ContactName", contactName);
							jsPostInfo.put("PhoneNo", phoneNo);
							// The delivery address is the region text (province, city and
							// district) followed by the street text.
							jsPostInfo.put("Address", city+address);
							jsPostInfo.put("PostCode", postCode);
							jsPostInfo.put("DeliveryConfigId", "000001");
							jsPostInfo.put("Description", "");
							
							
							CommonData.putJSONObject("JsUserAddress", jsPostInfo);
							
							PostInfo pInfo = new PostInfo();
							pInfo.ContactName = contactName;
							pInfo.PhoneNo = phoneNo;
							pInfo.Address = city+address;
							pInfo.PostCode = postCode;
							// Postage is computed from the combined address string.
							pInfo.Cost = String.valueOf(GeneralUtil.getMailingCosts(pInfo.Address));
							
							// The same PostInfo is saved as the last post info and also put in the
							// result intent under the Vars.LastPostInfos name.
							GeneralUtil.saveLastPostInfo(new JSONObject(pInfo.deSerialize()));
							
							intent.putExtra(Vars.LastPostInfos.name(), pInfo.deSerialize());
							
							pInfo.close();
							
						} 
						catch (Exception ex) 
						{ 
							
						} 
						
						// This runs even if building the extras threw, so the caller can get
						// RESULT_OK with no address extra.
						setResult(RESULT_OK,intent);
			            finish();
						
					}
					else {
						Intent intent = new Intent(mContext,
								AddressManagerUpdateActivity.class);
						Log.e("wlf", "mUserAddress.provinceCode:"+mUserAddress.provinceCode);
						Log.e("wlf", "mUserAddress.provinceName:"+mUserAddress.provinceName);
						Log.e("wlf", "-------------------------");
						Log.e("wlf", "mUserAddress.cityCode:"+mUserAddress.cityCode);
						Log.e("wlf", "mUserAddress.cityName:"+mUserAddress.cityName);
						Log.e("wlf", "-------------------------");
						Log.e("wlf", "mUserAddress.districtCode:"+mUserAddress.districtCode);
						Log.e("wlf", "mUserAddress.districtName:"+mUserAddress.districtName);
						Log.e("wlf", "-------------------------");
						Log.e("wlf", "mUserAddress.districtId:"+mUserAddress.districtId);
						// Management mode: the whole list and the tapped address are sent as JSON
						// to the update screen, and its result returns with
						// REQUEST_UPDATE_ADDRESS.
						Type type = new TypeToken<ArrayList<UserAddress>>(){}.getType();
						intent.putExtra(ALL_ADDRESS_KEY, GsonTool.toJson(userAddressList,type));
						intent.putExtra("com.zendeza.ccbad.pi.setting.AddressManagerUpdateActivity.UserAddress",
								GsonTool.toJson(mUserAddress,UserAddress.class));
						startActivityForResult(intent,REQUEST_UPDATE_ADDRESS);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the last row gets a bottom margin, so gaps between rows are not doubled.
			if (i == userAddressList.size()-1) {
				params.setMargins(20, 20, 20, 20);
			}else {
				params.setMargins(20, 20, 20, 0);
			}
			lnlyAllAddess.setGravity(Gravity.CENTER_HORIZONTAL);
			lnlyAllAddess.addView(addressLayout, params);
		}
	}

	/**
	 * 查询地址
	 */
	protected void goQueryUserAddress() {
		try {
			// Service code sent with the UserId from CommonData as its only parameter. Replies
			// arrive on queryUserAddressHandler.
			final String reqSerCode = "1036";
			// 参数
			final String userId = CommonData.getString("UserId");
			final JSONObject jsParams = new JSONObject();// 参数
			jsParams.put("UserId", userId);
			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, queryUserAddressHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final Handler queryUserAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsResp = null;
			// Messages from SocketUtil: 0 means the request started, 1 means success with the
			// JSONObject in msg.obj, 2 means failure.
			switch (msg.what) {
			case 0:
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在查询用户地址列表...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				jsResp = (JSONObject) msg.obj;
				processRespQueryUserAddress(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询用户地址列表失败");
				break;
			}
		}
	};

	protected void processRespQueryUserAddress(JSONObject jsResp) {
		// A null or empty reply is ignored, with no alert and no redraw.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		final String stateCode = jsResp.optString("StateCode");
		// Only "0000" (case-insensitive) counts as success. Any other code is shown as the text
		// from StateCode.getState.
		if (stateCode.equalsIgnoreCase("0000")) {
			final JSONArray queryUserAddress = jsResp.optJSONArray("UserAddress");
			// The raw array is cached in CommonData even when it is null. The list is cleared only
			// if the array exists.
			CommonData.putJSONArray("UserAddress",
					queryUserAddress);
			if (queryUserAddress != null) {
				userAddressList.clear();
				for (int i = 0; i < queryUserAddress.length(); i++) {
					JSONObject oneaddressInfo = queryUserAddress
							.optJSONObject(i);
					Log.i("address", "地址管理器，新地址oneaddressInfo="
							+ oneaddressInfo.toString());
					UserAddress mUserAddress = new UserAddress();
					mUserAddress.isDefault = oneaddressInfo
							.optString("Isdefault");
					mUserAddress._id = oneaddressInfo.optString("Id");
					mUserAddress.postCode = oneaddressInfo
							.optString("Postcode");
					mUserAddress.userId = oneaddressInfo
							.optString("Userid");
					mUserAddress.phoneNo = oneaddressInfo
							.optString("Phoneno");
					mUserAddress.provinceCode = oneaddressInfo
							.optString("Provincecode");
					mUserAddress.cityCode = oneaddressInfo
							.optString("Citycode");
					mUserAddress.districtCode = oneaddressInfo
							.optString("Districtcode");
					mUserAddress.contactName = oneaddressInfo
							.optString("Contactname");
					mUserAddress.address = oneaddressInfo.optString("Address");
					
					//获取地址有些不完整，加入Id换成地址。
					if (!TextUtils.isEmpty(oneaddressInfo.optString("DistrictId"))) {
						mUserAddress.districtId = oneaddressInfo.optString("DistrictId");
						UserAddress userAddress = DeliveryAdressManager.getInstance().getAddressByDistrictId(mUserAddress.districtId);
						mUserAddress.provinceName = userAddress.provinceName;
						mUserAddress.cityName = userAddress.cityName;
						mUserAddress.districtName = userAddress.districtName;
					}else {
						mUserAddress.provinceName = oneaddressInfo
								.optString("Provincename");
						mUserAddress.cityName = oneaddressInfo
								.optString("Cityname");
						mUserAddress.districtName = oneaddressInfo
								.optString("Districtname");
					}
					userAddressList.add(mUserAddress);
				}
				// 查询完毕，排序
				int index = -1;
				// Only the first default entry is swapped to the front, and the other entries keep
				// their places. [A, B(default), C] becomes [B, A, C].
				for (int i = 0; i < userAddressList.size(); i++) {
					if (userAddressList.get(i) != null
							&& userAddressList.get(i).isDefault.equals("1")) {
						index = i;
						break;
					}
				}
				if (index != -1 && index > 0) {
					UserAddress tempUserAddress = userAddressList.get(0);
					userAddressList.set(0, userAddressList.get(index));
					userAddressList.set(index, tempUserAddress);
				}
				refreshView();
			}
		} else {
			GeneralUtil.showMyAlert(mContext, "提示",
					StateCode.getState(stateCode));
		}
	}

	protected void onTopRightClick() {
		// "_Id" in CommonData is emptied before the add screen opens. The current list goes with
		// it as JSON.
		CommonData.putString("_Id", "");
		Intent intent = new Intent(mContext, AddressManagerAddActivity.class);
		Type type = new TypeToken<ArrayList<UserAddress>>() {
		}.getType();
		intent.putExtra(ALL_ADDRESS_KEY, GsonTool.toJson(userAddressList, type));
		startActivityForResult(intent, REQUEST_ADD_ADDRESS);
	}

	protected void gotoHome(String showAction) {
		// Delegates to GeneralUtil.startMainActivityFromTab with the given action.
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{						
			// Unlike onTopLeftClick, the back key finishes without setting a result intent. The
			// base onKeyDown still runs afterwards.
			this.finish();
			break;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
