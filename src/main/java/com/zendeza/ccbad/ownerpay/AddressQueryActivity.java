/*
 * Queries the current user's saved delivery addresses over a socket and turns the reply into a
 * list of UserAddress objects. goQueryUserAddress sends the request with the stored user id, and
 * the reply comes back as messages to handleMsg through the base async handler. A successful reply
 * is parsed into the shared list, the default address is moved to the front, and the empty hook
 * methods report the default, the finished list or a failure. The wait dialog is created on
 * message 0 and closed on messages 1 and 2, so those two expect message 0 to have arrived first.
 */
package com.zendeza.ccbad.ownerpay;

import android.os.Message;
import android.text.TextUtils;

import com.zendeza.ccbad.BaseGenAsyncActivity;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.pi.setting.UserAddress;
import com.zendeza.ccbad.pi.setting.address_picker.DeliveryAdressManager;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressQueryActivity extends BaseGenAsyncActivity {

    /**
     * Replaced on every query; handleMsg hands the current instance to the wait dialog.
     */
    private  SocketUtil socketUtil =  null;
    private SocketWaitingDlg waitDlg = null;
    /**
     * One list instance for the activity's lifetime: it is cleared and refilled on each successful
     * reply, and that same instance is passed to onGetAddressSucceed.
     */
    private final ArrayList<UserAddress> userAddressList = new ArrayList<>();

    /**
     * Builds the request from the UserId kept in CommonData and sends it with a new SocketUtil;
     * exceptions from building or sending are printed and not rethrown.
     */
    protected void goQueryUserAddress() {
        try {
            String reqSerCode = "1036";
            String userId = CommonData.getString("UserId");

            JSONObject jsParams = new JSONObject();
            jsParams.put("UserId", userId);
            socketUtil = new SocketUtil();
            socketUtil.sendAndBack(reqSerCode, jsParams, getBaseAsyncHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Message 0 opens the wait dialog tied to socketUtil, message 1 carries the JSON reply in
        // msg.obj, and message 2 reports failure.
        switch (msg.what) {
            case 0:
                waitDlg = new SocketWaitingDlg();
                waitDlg.showWaitDialog(this, "正在查询用户收货地址列表...", socketUtil);
            break;

            case 1:
                JSONObject jsResp = (JSONObject)msg.obj;
                processRespQueryUserAddress(jsResp);
                // Closed only after parsing, so the dialog stays up while the hooks run.
                waitDlg.closeWaitDialog();
            break;

            case 2:
                // On failure the hook runs before the alert is shown.
                waitDlg.closeWaitDialog();
                onGetAddressFailed();
                GeneralUtil.showMyAlert(AddressQueryActivity.this, "提示", "查询用户收货地址列表失败，请手动选择");
            break;
        }
    }

    protected void processRespQueryUserAddress(JSONObject jsResp) {
        // A null or empty reply returns silently, with no hook and no alert.
        if (jsResp == null || jsResp.length() == 0) {
            return;
        }

        // optString gives "" for a missing code, so such a reply takes the alert branch.
        String stateCode = jsResp.optString("StateCode");
        if (stateCode.equalsIgnoreCase("0000")) {
            JSONArray queryUserAddress = jsResp.optJSONArray("UserAddress");
            // The raw array is stored in CommonData even when it is null.
            CommonData.putJSONArray("UserAddress", queryUserAddress);

            // A success code with no UserAddress array ends here with no hook called and the list
            // unchanged.
            if (queryUserAddress != null) {
                userAddressList.clear();

                for (int i = 0; i < queryUserAddress.length(); i++) {
                    JSONObject oneaddressInfo = queryUserAddress.optJSONObject(i);
                    Log.i("address", "地址管理器，新地址oneaddressInfo=" + oneaddressInfo.toString());

                    UserAddress adressItem = new UserAddress();
                    adressItem.isDefault = oneaddressInfo.optString("Isdefault");
                    adressItem._id = oneaddressInfo.optString("Id");
                    adressItem.postCode = oneaddressInfo.optString("Postcode");
                    adressItem.userId = oneaddressInfo.optString("Userid");
                    adressItem.phoneNo = oneaddressInfo.optString("Phoneno");

                    adressItem.provinceCode = oneaddressInfo.optString("Provincecode");
                    adressItem.cityCode = oneaddressInfo.optString("Citycode");
                    adressItem.districtCode = oneaddressInfo.optString("Districtcode");
                    adressItem.contactName = oneaddressInfo.optString("Contactname");
                    adressItem.address = oneaddressInfo.optString("Address");

                    // Code fields are always copied from the reply; names come from the
                    // DeliveryAdressManager lookup when DistrictId is present, otherwise from the
                    // reply's own name fields.
                    if(!TextUtils.isEmpty(oneaddressInfo.optString("DistrictId"))) {
                        adressItem.districtId = oneaddressInfo.optString("DistrictId");
                        UserAddress address = DeliveryAdressManager.getInstance().getAddressByDistrictId(adressItem.districtId);
                        adressItem.provinceName = address.provinceName;
                        adressItem.cityName = address.cityName;
                        adressItem.districtName = address.districtName;
                    } else {
                        adressItem.provinceName = oneaddressInfo.optString("Provincename");
                        adressItem.cityName = oneaddressInfo.optString("Cityname");
                        adressItem.districtName = oneaddressInfo.optString("Districtname");
                    }
                    userAddressList.add(adressItem);
                }

                // Only the first entry whose isDefault is "1" is reported through
                // onFindDefaultAddress; any later defaults are ignored.
                int index = -1;
                for (int i = 0; i < userAddressList.size(); i++) {
                    if (userAddressList.get(i) != null && userAddressList.get(i).isDefault.equals("1")) {
                        onFindDefaultAddress(userAddressList.get(i));
                        index = i;
                        break;
                    }
                }
                // Move the default address to the front of the list
                if (index != -1 && index > 0) {
                    // A swap, not a shift: with [A, B, C] and C as the default at index 2, the
                    // result is [C, B, A]. An index of 0 needs no move.
                    UserAddress mUserAddress = userAddressList.get(0);
                    userAddressList.set(0, userAddressList.get(index));
                    userAddressList.set(index, mUserAddress);
                }
                // Also called with an empty list when the reply holds an empty array.
                onGetAddressSucceed(userAddressList);
                return;
            }

        } else {
            // Shows the text StateCode.getState gives for the returned code.
            GeneralUtil.showMyAlert(this, "提示", StateCode.getState(stateCode));
        }
    }

    /**
     * Empty hooks for subclasses; for one reply onFindDefaultAddress runs at most once and always
     * before onGetAddressSucceed.
     */
    protected void onFindDefaultAddress(UserAddress defaultAddress){
    }

    protected void onGetAddressSucceed(ArrayList<UserAddress> userAddressList) {
    }

    protected void onGetAddressFailed() {
    }
}
