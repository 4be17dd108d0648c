/*
 * One district node of the address tree. The manager's Gson fills it only through the @Expose
 * fields, under the short keys i, c and n.
 */
package com.zendeza.ccbad.pi.setting.address_picker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntityArea {
    @Expose
    @SerializedName("i")
    public String areaId = "";
    
    @Expose
    @SerializedName("c")
    public String areaCode = "";

    @Expose
    @SerializedName("n")
    public String areaName = "";

    public EntityArea() {
    }

    /**
     * EntityCity uses this constructor to add its placeholder area with an empty id and code.
     */
    public EntityArea(String id ,String code ,String name) {
    	this.areaId = id;
        this.areaCode = code;
        this.areaName = name;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(areaName).append("\n");
        return sb.toString();
    }

    public String getArea() {
        return areaName;
    }
}
