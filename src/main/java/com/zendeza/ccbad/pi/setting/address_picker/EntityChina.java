/*
 * Root of the address tree. The manager fills lstProvince directly from the parsed province array,
 * so country always keeps its default label.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class EntityChina {

    public String country = "中国";
    
    /**省级数据*/
    @Expose
    public ArrayList<EntityProvince> lstProvince = new ArrayList<EntityProvince>();
    
    /**
     * Prints each province with its own toString, which writes provinceFullName; that field is
     * never set from the data.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(country).append("\n");
        if (lstProvince != null) {
            for (EntityProvince provinces : lstProvince) {
                sb.append(provinces.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Returns province names in list order, or an empty array when the list is null or empty, as
     * it can be after a failed load.
     */
    public String[] getProvinces() {
        if (lstProvince == null || lstProvince.size() == 0) {
            return new String[] {};
        }
        int length = lstProvince.size();
        String[] provinces = new String[length];
        for (int i = 0; i < length; i++) {
            EntityProvince province = lstProvince.get(i);
            provinces[i] = province.provinceName;
        }
        return provinces;
    }
}
