/*
 * A bottom-anchored dialog with three linked wheels for choosing a province, city and district.
 * showWithAddres does its loading on a worker thread and posts START and END to the dialog's
 * handler: START shows a progress dialog, and END closes it and then either shows this dialog or
 * dismisses it. In between, the worker picks the address tree, positions the wheels from an
 * optional preselected address, and attaches the wheel listeners once. From then on, the wheel
 * listeners keep three shared indices in step and reload the lower wheels. OK turns the indices
 * into names and codes for ButtonListener, and Cancel clears them and reports a cancel.
 */
package com.zendeza.ccbad.service.service_card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.pi.setting.UserAddress;
import com.zendeza.ccbad.pi.setting.address_picker.AddressPickerWheelView;
import com.zendeza.ccbad.pi.setting.address_picker.ArrayWheelAdapter;
import com.zendeza.ccbad.pi.setting.address_picker.DeliveryAdressManager;
import com.zendeza.ccbad.pi.setting.address_picker.EntityArea;
import com.zendeza.ccbad.pi.setting.address_picker.EntityChina;
import com.zendeza.ccbad.pi.setting.address_picker.EntityCity;
import com.zendeza.ccbad.pi.setting.address_picker.EntityProvince;
import com.zendeza.ccbad.pi.setting.address_picker.OnWheelChangedListener;
import com.zendeza.ccbad.util.GsonTool;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 地址选择器
 * 
 */
public class AddressWithBlankAreaPickerDialog extends Dialog implements OnClickListener {

    /**
     * Wheels form a chain: a province change reloads the city and district wheels, and a city
     * change reloads the district wheel.
     */
    private final AddressPickerWheelView wvProvince;
    private final AddressPickerWheelView wvCity;
    private final AddressPickerWheelView wvDistrict;

    /**
     * One shared placeholder instance that is inserted at index 0 of every city area list lacking
     * it; lookups compare its areaName, so with it present, district index 0 is the whole-city
     * entry.
     */
    private final static EntityArea sAllArea = new EntityArea("", "", "全城区域");

    private final Button btnOk;
    private final Button btnCancel;

    /**
     * Only notified when the tree was built from delivery data, not when the caller passed one in;
     * it is called on the worker thread.
     */
    private OnAddressChangeLisener onAddressChangeLisener;

    // 数据对象
    private EntityChina entityChina;

    /**
     * Replaced on every showWithAddres call, so only the latest caller receives OK or Cancel.
     */
    private ButtonListener listener;

    /**
     * Indices into entityChina.lstProvince, that province's lstCity and that city's lstAreas;
     * written by preAddressData and the wheel listeners, read by onclickOK.
     */
    private int selectProvinceIndex = 0;
    private int selectCityIndex = 0;
    private int selectDistrictIndex = 0;

    /**
     * Lets initListener run only on the first load that finds data, since every call would add
     * another listener to each wheel.
     */
    private boolean listenersAdded = false;

    /**
     * Results of the last button press; every OK and Cancel resets them to empty strings first.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedDistrict = "";
    private String selectedAddress = "";

    private String selectedProvinceCode = "";
    private String selectedCityCode = "";
    private String selectedDistrictCode = "";
    private String selectedDistrictId = "";

    /**
     * Checked when END is handled, so a caller can switch the end of loading from show() to
     * dismiss() after showWithAddres has started.
     */
    private AtomicBoolean isNeedShow = new AtomicBoolean(true);
    /**
     * Built in the constructor with the no-argument Handler constructor, so it runs on the
     * constructing thread's Looper; the worker thread only sends it START and END.
     */
    private final Handler handler;

    private static final int START = 0;
    private static final int END = 1;

    public void setIsNeedShow(boolean isNeedShow) {
        this.isNeedShow.set(isNeedShow);
    }

    public void setOnAddressChangeLisener(OnAddressChangeLisener onAddressChangeLisener) {
        this.onAddressChangeLisener = onAddressChangeLisener;
    }

    /**
     * 获得数据对象
     * 
     * @return
     */
    public EntityChina getAllAddress() {
        return entityChina;
    }

    /**
     * 构造函数
     * 
     * @param context
     */
    public AddressWithBlankAreaPickerDialog(Context context) {

        // setContentView must come before the findViewById calls below, which look up the wheels
        // and buttons in this layout.
        super(context, R.style.soft_info_dialog);
        setContentView(R.layout.view_china_address_picker_dialog);
        handler = new Handler() {

            // Lives only between START and END; END closes it and drops it, so each load creates a
            // new one.
            private MyProgressDialog myProDlg;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case START:
                        if (myProDlg == null) {
                            myProDlg = new MyProgressDialog(context);
                        }
                        myProDlg.setMessage("正在读取地址，请稍后...");
                        myProDlg.setClosable(false);
                        myProDlg.show();
                        break;
                    case END:
                        if (myProDlg != null) {
                            myProDlg.close();
                            myProDlg = null;
                        }
                        // END returns here without showing or dismissing when the context is null.
                        if (context == null) {
                            return;
                        }
                        if (isNeedShow.get()) {
                            // For an Activity, show() is skipped once it is finishing, so no
                            // window is attached to an activity on its way out.
                            if (context instanceof Activity) {
                                if (!((Activity) context).isFinishing()) {
                                    show();
                                }
                            } else {
                                show();
                            }
                        } else {
                            dismiss();

                        }
                        break;
                    default:
                        break;
                }
            }
        };
        wvProvince = (AddressPickerWheelView) findViewById(R.id.province);
        wvCity = (AddressPickerWheelView) findViewById(R.id.city);
        wvDistrict = (AddressPickerWheelView) findViewById(R.id.district);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Pins the dialog to the bottom of the screen at full width.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // 保证按钮可以水平满屏
        wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    /**
     * Steps run in order on a new thread: START, choose data, preselect wheels, attach listeners
     * once, END. A null allAddress makes the code build the tree from DeliveryAdressManager, and a
     * null selectAddress leaves every wheel at index 0.
     */
    public void showWithAddres(final EntityChina allAddress, final UserAddress selectAddress, ButtonListener listener) {
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(START);
                if (allAddress != null) {
                    // 直接使用传入的地址数据
                    entityChina = allAddress;
                } else {
                    // 复制配送地址数据，并为每个城市在首位加入“全城区域”
                    EntityChina temp = DeliveryAdressManager.getInstance().getDeliveryAdress();
                    // The manager's data is passed through GsonTool.toJson and fromJson, and the
                    // placeholder entries are inserted into the resulting object.
                    EntityChina china = GsonTool.fromJson(GsonTool.toJson(temp), EntityChina.class);
                    if (china != null && china.lstProvince != null) {
                        for (int i = 0; i < china.lstProvince.size(); i++) {
                            EntityProvince province = china.lstProvince.get(i);
                            if (province != null && province.lstCity != null) {
                                for (int j = 0; j < province.lstCity.size(); j++) {
                                    EntityCity city = province.lstCity.get(j);
                                    // Uses two checks: contains() uses equals() to find the
                                    // placeholder instance itself, and the loop below also treats
                                    // any area with the same name as already present. For example,
                                    // areas [A, B] become [placeholder, A, B], but [A, X] with X
                                    // named like the placeholder stay unchanged.
                                    if (city != null && city.lstAreas != null
                                            && !city.lstAreas.contains(sAllArea)) {
                                        boolean isFind = false;
                                        for (EntityArea area : city.lstAreas) {
                                            if (area.areaName.equals(sAllArea.areaName)
                                                    || sAllArea.areaName.equals(area.areaName)) {
                                                isFind = true;
                                                break;
                                            }
                                        }
                                        if (!isFind) {
                                            city.lstAreas.add(0, sAllArea);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    entityChina = china;
                    if (onAddressChangeLisener != null) {
                        onAddressChangeLisener.onAddressChange(china);
                    }
                }
                // With no tree, the wheels and listeners are left alone, but END is still sent so
                // the progress dialog closes.
                if (entityChina != null) {
                    preAddressData(selectAddress);
                    if (!listenersAdded) {
                        listenersAdded = true;
                        initListener();
                    }
                }

                handler.sendEmptyMessage(END);
            }
        }).start();
    }

    /**
     * 加载当前数据
     */
    private void preAddressData(UserAddress userAddress) {
        // Each adapter stays null unless the search below matches that level; the fallback
        // branches then fill in the lower wheels.
        ArrayWheelAdapter<String> provincesAdapter = null;
        ArrayWheelAdapter<String> citysAdapter = null;
        ArrayWheelAdapter<String> districtsAdapter = null;
        // Indices start at 0 so any level that is not matched falls back to the first entry.
        selectProvinceIndex = 0;
        selectCityIndex = 0;
        selectDistrictIndex = 0;

        // Codes are completed from DeliveryAdressManager before matching, and they are written
        // back into the caller's UserAddress. A districtId fills province, city and district
        // codes, while a cityCode alone fills only province and city codes.
        if (userAddress != null) {
            if (!TextUtils.isEmpty(userAddress.districtId)) {
                UserAddress tempAddress = DeliveryAdressManager.getInstance().getAddressByDistrictId(
                        userAddress.districtId);
                userAddress.provinceCode = tempAddress.provinceCode;
                userAddress.cityCode = tempAddress.cityCode;
                userAddress.districtCode = tempAddress.districtCode;
            } else if (!TextUtils.isEmpty(userAddress.cityCode)) {
                UserAddress tempAddress = DeliveryAdressManager.getInstance().getAddressByCityCode(
                        userAddress.cityCode);
                userAddress.provinceCode = tempAddress.provinceCode;
                userAddress.cityCode = tempAddress.cityCode;
            }

            // 如果有选择当前地址数据
            ArrayList<EntityProvince> provinces = entityChina.lstProvince;
            // Nested search: each level is searched only inside the item matched at the level
            // above, and each match builds that level's adapter and records its index.
            for (int i = 0; i < provinces.size(); i++) {
                EntityProvince province = provinces.get(i);
                if (province.provinceCode.equals(userAddress.provinceCode)) {
                    selectProvinceIndex = i;
                    // 设置省份数组
                    String[] provincesArray = entityChina.getProvinces();
                    provincesAdapter = new ArrayWheelAdapter<String>(provincesArray);

                    ArrayList<EntityCity> citys = province.lstCity;
                    for (int j = 0; j < citys.size(); j++) {
                        EntityCity city = citys.get(j);
                        if (city.cityCode.equals(userAddress.cityCode)) {
                            selectCityIndex = j;
                            // 设置城市数组
                            String[] citysArray = province.getCitys();
                            citysAdapter = new ArrayWheelAdapter<String>(citysArray);

                            ArrayList<EntityArea> districts = city.lstAreas;
                            for (int k = 0; k < districts.size(); k++) {
                                EntityArea district = districts.get(k);
                                if (district.areaCode.equals(userAddress.districtCode)) {
                                    selectDistrictIndex = k;
                                    // 设置区域数组
                                    String[] districtsArray = city.getAreas();
                                    districtsAdapter = new ArrayWheelAdapter<String>(districtsArray);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }

        }

        // Nothing matched: load the first province's cities and its first city's areas, with all
        // indices 0.
        if (provincesAdapter == null) {
            // 设置省份数组
            provincesAdapter = new ArrayWheelAdapter<String>(entityChina.getProvinces());
            if (entityChina.lstProvince.size() > 0) {
                citysAdapter = new ArrayWheelAdapter<String>(entityChina.lstProvince.get(0).getCitys());
            }
            // Assumes lstProvince is not empty, since get(0) runs even when the size check above
            // fails.
            if (entityChina.lstProvince.get(0).lstCity.size() > 0) {
                districtsAdapter = new ArrayWheelAdapter<String>(entityChina.lstProvince.get(0).lstCity.get(0)
                        .getAreas());
            }
        } else if (citysAdapter == null) {
            if (entityChina.lstProvince.size() > selectProvinceIndex) {
                citysAdapter = new ArrayWheelAdapter<String>(entityChina.lstProvince.get(selectProvinceIndex).getCitys());
            }
            if (entityChina.lstProvince.get(selectProvinceIndex).lstCity.size() > 0) {
                districtsAdapter = new ArrayWheelAdapter<String>(entityChina.lstProvince.get(selectProvinceIndex).lstCity.get(0)
                        .getAreas());
            }
        } else if (districtsAdapter == null) {
            if (entityChina.lstProvince.size() > selectProvinceIndex) {
                if (entityChina.lstProvince.get(selectProvinceIndex).lstCity.size() > selectCityIndex) {
                    districtsAdapter = new ArrayWheelAdapter<String>(entityChina.lstProvince.get(selectProvinceIndex).lstCity.get(
                            selectCityIndex).getAreas());
                }
            }
        }

        if (citysAdapter != null)
            wvCity.setAdapter(citysAdapter);
        if (provincesAdapter != null)
            wvProvince.setAdapter(provincesAdapter);
        if (districtsAdapter != null)
            wvDistrict.setAdapter(districtsAdapter);

        // The province and city listeners reset selectCityIndex and selectDistrictIndex to 0 when
        // they fire, so the wanted indices are saved here and written back after each wheel is
        // positioned.
        int cityIndex = selectCityIndex;
        int districtIndex = selectDistrictIndex;
        wvProvince.setCurrentItem(selectProvinceIndex);
        wvCity.setCurrentItem(cityIndex);
        selectCityIndex = cityIndex;
        wvDistrict.setCurrentItem(districtIndex);
        selectDistrictIndex = districtIndex;
    }

    /**
     * 监听控件事件
     */
    private void initListener() {

        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AddressPickerWheelView wheel, int oldValue, int newValue) {
                // A new province resets the city and district to their first entries; get(0)
                // requires every province to have at least one city.
                selectProvinceIndex = newValue;
                selectCityIndex = 0;
                selectDistrictIndex = 0;
                String[] citys = entityChina.lstProvince.get(selectProvinceIndex).getCitys();
                String[] districts = entityChina.lstProvince.get(selectProvinceIndex).lstCity.get(0).getAreas();
                wvCity.setAdapter(new ArrayWheelAdapter<String>(citys));
                wvDistrict.setAdapter(new ArrayWheelAdapter<String>(districts));
                wvCity.setCurrentItem(0);
                wvDistrict.setCurrentItem(0);
            }
        });

        wvCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AddressPickerWheelView wheel, int oldValue, int newValue) {
                // Reloads only the district wheel from the current province's chosen city and
                // resets the district to 0.
                selectCityIndex = newValue;
                selectDistrictIndex = 0;
                String[] districts = entityChina.lstProvince.get(selectProvinceIndex).lstCity.get(selectCityIndex)
                        .getAreas();
                wvDistrict.setAdapter(new ArrayWheelAdapter<String>(districts));
                wvDistrict.setCurrentItem(0);
            }
        });

        wvDistrict.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AddressPickerWheelView wheel, int oldValue, int newValue) {
                selectDistrictIndex = newValue;
            }
        });

    }

    /**
     * 点击事件
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                onclickOK();
                break;
            case R.id.btnCancel:
                onclickCancel();
                break;
            default:
                break;
        }
    }

    /**
     * 确定按钮事件
     */
    private void onclickOK() {
        // 设置数据
        selectedProvince = "";
        selectedCity = "";
        selectedDistrict = "";
        selectedAddress = "";

        selectedProvinceCode = "";
        selectedCityCode = "";
        selectedDistrictCode = "";
        selectedDistrictId = "";

        if (entityChina != null) {
            EntityProvince eProvince = entityChina.lstProvince.get(selectProvinceIndex);
            if (eProvince != null) {
                selectedProvince = eProvince.provinceName;
                selectedProvinceCode = eProvince.provinceCode;
                if (eProvince.lstCity != null && eProvince.lstCity.size() > 0) {
                    EntityCity eCity = eProvince.lstCity.get(selectCityIndex);
                    if (eCity != null) {
                        selectedCity = eCity.cityName;
                        selectedCityCode = eCity.cityCode;

                        if (eCity.lstAreas != null && eCity.lstAreas.size() > 0) {
                            EntityArea eArea = eCity.lstAreas.get(selectDistrictIndex);
                            selectedDistrict = eArea.areaName;
                            selectedDistrictCode = eArea.areaCode;
                            selectedDistrictId = eArea.areaId;
                        } else {
                            // A city with no areas reports its own city code as the district code,
                            // and the district name stays empty.
                            selectedDistrictCode = selectedCityCode;
                        }
                    }
                }
            }
        }

        // For example, province P, city C and district D give the address "PCD"; empty levels
        // simply add nothing.
        selectedAddress = selectedProvince + selectedCity + selectedDistrict;

        // The dialog is dismissed before the listener runs, and the stored fields keep the values
        // sent to it.
        dismiss();

        if (listener != null) {
            // Non-empty codes are cut to their first 2, 4 and 6 characters, so "123456" as a
            // province code becomes "12". Each non-empty code must be at least that long, or
            // substring throws. The cutting happens only when a listener is set.
            if (!selectedProvinceCode.equals("")) {
                selectedProvinceCode = selectedProvinceCode.substring(0, 2);
            }
            if (!selectedCityCode.equals("")) {
                selectedCityCode = selectedCityCode.substring(0, 4);
            }

            if (!selectedDistrictCode.equals("")) {
                selectedDistrictCode = selectedDistrictCode.substring(0, 6);
            }
            listener.buttonOkClick(selectedProvince, selectedCity, selectedDistrict, selectedAddress,
                    selectedProvinceCode, selectedCityCode, selectedDistrictCode, selectedDistrictId);
        }
    }

    /**
     * Clears the stored selection and reports a cancel, with no selection values, after
     * dismissing.
     */
    private void onclickCancel() {
        selectedProvince = "";
        selectedCity = "";
        selectedDistrict = "";
        selectedAddress = "";
        selectedProvinceCode = "";
        selectedCityCode = "";
        selectedDistrictCode = "";
        selectedDistrictId = "";

        dismiss();

        if (listener != null) {
            listener.buttonCancelClick();
        }
    }

    /**
     * 接口回调
     */
    public interface ButtonListener {
        /**
         * Receives the names, their concatenation, the shortened codes and the district id; any
         * level that was not resolved is passed as an empty string.
         */
        void buttonOkClick(String selectedProvince, String selectedCity, String selectedDistrict,
                String selectedAddress, String selectedProvinceCode, String selectedCityCode,
                String selectedDistrictCode, String selectedDistrictId);

        void buttonCancelClick();

    }

    @Override
    protected void onStop() {
        HandlerUtil.remove(handler);
        super.onStop();
    }

    public interface OnAddressChangeLisener {
        /**
         * Called from the loading thread, not the main thread.
         */
        void onAddressChange(EntityChina entityChina);
    }
}
