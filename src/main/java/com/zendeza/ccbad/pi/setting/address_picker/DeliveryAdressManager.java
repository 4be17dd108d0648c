/*
 * Loads a province, city and district tree from a script-style data file, caches it in one shared
 * manager, and answers lookups by name, code and id against it. getDeliveryAdress reads the text
 * with getJsonAddress, cuts out the JSON part with formatToJson, and parses it with
 * parseJsonToEntityChina. Every lookup except findDistrictInCity loads the tree on first use and
 * then walks the cached copy. Name lookups collect every substring match; when more than one
 * matches, they keep only an exact case-insensitive name match. The instance methods are
 * synchronized on the manager, so loading, refreshing and lookups run one at a time.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.CcbApplication;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.pi.setting.UserAddress;
import com.zendeza.ccbad.util.GsonTool;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeliveryAdressManager {

    String[] provincesArray;

    private static DeliveryAdressManager instance;

    private DeliveryAdressManager() {
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static DeliveryAdressManager getInstance() {
        if (instance == null) {
            instance = new DeliveryAdressManager();
        }

        return instance;
    }

    /**
     * Returns true when any non-null entry equals userAddress by UserAddress.equals. A null list,
     * a null address or an empty list gives false.
     */
    public static final boolean isContains(List<UserAddress> addressList, UserAddress userAddress) {
        if (addressList != null && userAddress != null) {
            for (int i = 0; i < addressList.size(); i++) {
                UserAddress ua = addressList.get(i);
                if (ua != null && ua.equals(userAddress)) {
                    return true;
                }
            }
        }

        return false;
    }



    /**
     * Like isContains, but the matching entry must also have a non-null postCode equal to
     * userAddress.postCode, so an entry whose postCode is null never matches.
     */
    public static final boolean isContainsAll(List<UserAddress> addressList, UserAddress userAddress) {
        if (addressList != null && userAddress != null) {
            for (int i = 0; i < addressList.size(); i++) {
                UserAddress ua = addressList.get(i);
                if (ua != null && ua.equals(userAddress) && ua.postCode != null && ua.postCode.equals(userAddress.postCode)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Cached tree, null until the first load; refreshDeliveryAdress replaces it only after that
     * load.
     */
    private EntityChina entityChina;

    /**在指定城市中按名称查找区县*/
    public static synchronized EntityArea findDistrictInCity(EntityCity city,String districtName){
        if (TextUtils.isEmpty(districtName) || city == null) {
            return null;
        }
        EntityArea result = null;
        try {
            List<EntityArea> mList = new ArrayList<EntityArea>();
            ArrayList<EntityArea> areas = city.lstAreas;
            for (int k = 0; k < areas.size(); k++) {
                EntityArea area = areas.get(k);
                if (districtName.contains(area.areaName) || districtName.contains(area.areaName)) {
                    result = area;
                    mList.add(result);
                }
            }

            //匹配到多个时只取名称完全一致的项
            if (mList.size() > 1) {
                // Cleared first, so several partial matches with no exact one give null instead of
                // the last partial match. If several are exact, the last one in list order wins.
                result = null;
                for (int i = 0; i < mList.size(); i++) {
                    EntityArea area = mList.get(i);
                    if (districtName.equalsIgnoreCase(area.areaName)) {
                        result = area;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Runtime errors, such as a null list or name, are logged, and whatever result was set
            // before the failure is returned.
            Log.e("error", "通过城市名找到该城市及其下面的所有区域出错", e);
        }
        return result;
    }

    /**
     * Returns the cached EntityCity itself, so changes the caller makes to it show up in later
     * lookups.
     */
    public synchronized EntityCity getCityByCityName(String cityName) {
        return getCityByCityName(cityName,false);
    }

    /** isCopy为true时返回城市数据的副本 */
    public synchronized EntityCity getCityByCityName(String cityName, boolean isCopy) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        EntityCity result = null;
        try {
            if (entityChina == null) {
                entityChina = getDeliveryAdress();
            }
            List<EntityCity> mList = new ArrayList<EntityCity>();
            ArrayList<EntityProvince> provinces = entityChina.lstProvince;
            for (int i = 0; i < provinces.size(); i++) {
                EntityProvince proinvce = provinces.get(i);
                ArrayList<EntityCity> citys = proinvce.lstCity;
                for (int j = 0; j < citys.size(); j++) {
                    EntityCity city = citys.get(j);
                    // cityFullName has no @Expose, so it stays "" after parsing, and
                    // cityName.contains("") is always true. Every city therefore lands in mList,
                    // and when the tree has more than one city, only a case-insensitive exact
                    // match on cityName is returned.
                    if (cityName.contains(city.cityFullName) || cityName.contains(city.cityName)
                            || city.cityFullName.contains(cityName) || city.cityName.contains(cityName)) {
                        result = city;
                        mList.add(result);
                    }
                }
            }

            //匹配到多个时只取名称完全一致的项
            if (mList.size() > 1) {
                result = null;
                for (int i = 0; i < mList.size(); i++) {
                    EntityCity city = mList.get(i);
                    if (cityName.equalsIgnoreCase(city.cityFullName) || cityName.equalsIgnoreCase(city.cityName)) {
                        result = city;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", "通过城市名找到该城市及其下面的所有区域出错", e);
        }

        if(isCopy){
        	// Serializes the result to JSON and parses it back with GsonTool, so the caller gets
        	// an object built from that JSON instead of the cached instance.
        	result = GsonTool.fromJson(GsonTool.toJson(result), EntityCity.class);
        }

        return result;
    }

    /**
     * Searches the districts of every city in every province and returns the areaId. District
     * names that occur in several cities are resolved the same way as in findDistrictInCity, so
     * among exact matches the last one in province, city and district order wins.
     */
    public synchronized String getDistrictIdByDistrictName(String districtName) {
        if (TextUtils.isEmpty(districtName)) {
            return null;
        }
        String result = null;
        try {
            if (entityChina == null) {
                entityChina = getDeliveryAdress();
            }
            List<EntityArea> mList = new ArrayList<EntityArea>();
            ArrayList<EntityProvince> provinces = entityChina.lstProvince;
            for (int i = 0; i < provinces.size(); i++) {
                EntityProvince proinvce = provinces.get(i);
                ArrayList<EntityCity> citys = proinvce.lstCity;
                for (int j = 0; j < citys.size(); j++) {
                    EntityCity city = citys.get(j);
                    ArrayList<EntityArea> areas = city.lstAreas;
                    for (int k = 0; k < areas.size(); k++) {
                        EntityArea area = areas.get(k);
                        if (districtName.contains(area.areaName) || districtName.contains(area.areaName)) {
                            result = area.areaId;
                            mList.add(area);
                        }
                    }
                }
            }

            //匹配到多个时只取名称完全一致的项
            if(mList.size() > 1){
                result = null;
                for (int i = 0; i < mList.size(); i++) {
                    EntityArea area = mList.get(i);
                    if(districtName.equalsIgnoreCase(area.areaName)){
                        result = area.areaId;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            Log.e("error", "通过地区名字查询地区id出错", e);
        }
        return result;
    }

    /** 根据cityCode查询地址信息 */
    public synchronized UserAddress getAddressByCityCode(String cityCode) {
        UserAddress userAddress = new UserAddress();
        try {
            if (entityChina == null) {
                entityChina = getDeliveryAdress();
            }
            ArrayList<EntityProvince> provinces = entityChina.lstProvince;
            for (int i = 0; i < provinces.size(); i++) {
                EntityProvince proinvce = provinces.get(i);
                ArrayList<EntityCity> citys = proinvce.lstCity;
                for (int j = 0; j < citys.size(); j++) {
                    EntityCity city = citys.get(j);
                    if (cityCode.equals(city.cityCode)) {
                        userAddress.provinceName = proinvce.provinceName;
                        userAddress.provinceCode = proinvce.provinceCode;
                        userAddress.cityName = city.cityName;
                        userAddress.cityCode = city.cityCode;
                        // This break leaves only the city loop, so the province loop keeps
                        // scanning, and a later province with the same code would overwrite the
                        // fields.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", "根据cityCode查询地址信息出错", e);
        }
        Log.e("address", "userAddress.provinceName=" + userAddress.provinceName);
        Log.e("address", "userAddress.cityName=" + userAddress.cityName);
        Log.e("address", "userAddress.districtName=" + userAddress.districtName);
        return userAddress;
    }

    /** 根据区县id查询地址信息 */
    public synchronized UserAddress getAddressByDistrictId(String districtId) {
        UserAddress userAddress = new UserAddress();
        try {
            if (entityChina == null) {
                entityChina = getDeliveryAdress();
            }
            ArrayList<EntityProvince> provinces = entityChina.lstProvince;
            for (int i = 0; i < provinces.size(); i++) {
                EntityProvince proinvce = provinces.get(i);
                ArrayList<EntityCity> citys = proinvce.lstCity;
                for (int j = 0; j < citys.size(); j++) {
                    EntityCity city = citys.get(j);
                    ArrayList<EntityArea> areas = city.lstAreas;
                    for (int k = 0; k < areas.size(); k++) {
                        EntityArea area = areas.get(k);
                        if (districtId.equals(area.areaId)) {
                            userAddress.provinceName = proinvce.provinceName;
                            userAddress.provinceCode = proinvce.provinceCode;
                            userAddress.cityName = city.cityName;
                            userAddress.cityCode = city.cityCode;
                            userAddress.districtName = area.areaName;
                            userAddress.districtCode = area.areaCode;
                            userAddress.districtId = districtId;
                            // Leaves only the district loop; the city and province loops keep
                            // scanning.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", "根据id查询地址信息出错", e);
        }
        Log.e("address", "userAddress.provinceName=" + userAddress.provinceName);
        Log.e("address", "userAddress.cityName=" + userAddress.cityName);
        Log.e("address", "userAddress.districtName=" + userAddress.districtName);
        return userAddress;
    }

    /**
     * The same name is used for the app's private file and for the bundled asset fallback.
     */
    private final String deliveryAdressName = "deliveryAdress.js";

    /** 获取收货地址原数据 */
    private String getJsonAddress() {
        String jsonAddress = null;
        InputStream adressIn = null;
        try {
            adressIn = CcbApplication.getCcbApplicationContext().openFileInput(deliveryAdressName);
            jsonAddress = formatToJson(adressIn);
        } catch (FileNotFoundException e) {
            Log.e("error", "无法从文件中读取最新收货地址取数据", e);
            try {
                adressIn = CcbApplication.getCcbApplicationContext().getResources().getAssets()
                        .open(deliveryAdressName);
                jsonAddress = formatToJson(adressIn);
                adressIn.close();
            } catch (IOException e1) {
                Log.e("error", "无法从assets中读取收货地址取数据", e1);
            }
        } catch (IOException e) {
            Log.e("error", "读取收货地址取数据出现错误", e);
            e.printStackTrace();
        } finally {
            try {
                if (adressIn != null) {
                    adressIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e("address", "读取到的收货地址取数据为：" + jsonAddress);
        return jsonAddress;
    }

    /** 刷新获取数据 */
    public synchronized void refreshDeliveryAdress() {
        if (entityChina != null) {
            entityChina = parseJsonToEntityChina(getJsonAddress());
        }
    }

    /** 获取收货地址 */
    public synchronized EntityChina getDeliveryAdress() {
        if (entityChina != null) {
            return entityChina;
        }
        entityChina = parseJsonToEntityChina(getJsonAddress());
        return entityChina;
    }

    /** 收货地址数据转换为json格式 */
    private String formatToJson(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        String adressData = new String(outStream.toByteArray());
        char[] charArray = adressData.toCharArray();
        StringBuilder json = new StringBuilder();
        boolean startJson = false;
        for (int i = 0; i < charArray.length; i++) {
            Character charAt = charArray[i];
            if (charAt == '=') {
                startJson = true;
            }
            if (charAt == ';') {
                break;
            }
            if (startJson && charAt != '=') {
                json.append(charAt);
            }
        }
        return json.toString();
    }

    /** 收货地址数据转换为entityChina */
    private EntityChina parseJsonToEntityChina(String string) {
        EntityChina info = new EntityChina();
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Type listType = new TypeToken<ArrayList<EntityProvince>>() {}.getType();
            ArrayList<EntityProvince> pronvinces = gson.fromJson(string, listType);
            info.lstProvince = pronvinces;
        } catch (JsonSyntaxException e) {
            Log.e("address", "Gson转换收货地址数据是出错：", e);
            e.printStackTrace();
        }
        return info;
    }
}
