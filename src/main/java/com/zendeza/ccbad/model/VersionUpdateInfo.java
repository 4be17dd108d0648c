/*
 * Carries the server's answer to an update check: whether an update is usable, the full package
 * location, size and MD5, an optional incremental patch, and a JSON-encoded change log. The change
 * log arrives as the private ChangeContent string. It becomes the ChangeContents list only when
 * initChangeContents is called, so callers must call it after deserialization and before reading
 * the list.
 */
package com.zendeza.ccbad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.util.GsonTool;

import java.util.ArrayList;

/**
 * 版本更新查询信息
 */
public class VersionUpdateInfo extends BaseSCInfo {
    /**
     * 当前版本
     */
    public String LocalVersion = "";
    /**
     * 更新可用标记
     */
    @Expose
    @SerializedName("Useable")
    public String Useable = "";
    /**
     * 版本信息
     */
    @Expose
    @SerializedName("Version")
    public String Version = "";
    /**
     * 版本下载地址
     */
    @Expose
    @SerializedName("FileUrl")
    public String FileUrl = "";
    /**
     * 下载文件大小
     */
    @Expose
    @SerializedName("FileSize")
    public String FileSize = "0";
    /**
     * 下载文件的md5
     */
    @Expose
    @SerializedName("FileMd5")
    public String FileMd5 = "";
    /**
     * 更新提示信息
     */
    @Expose
    @SerializedName("Alert")
    public String Alert = "";
    /**
     * 版本发布时间
     */
    @Expose
    @SerializedName("PublishDate")
    public String PublishDate = "";
    /**
     * 版本更新内容
     */
    @Expose
    @SerializedName("ChangeContent")
    private String ChangeContent = "";
    public ArrayList<ChangeContentInfo> ChangeContents;
    /**
     * 增量升级
     */
    @Expose
    @SerializedName("Patch")
    public PatchInfo Patch;

    public void initChangeContents() {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<ChangeContentInfo>
        // available at runtime for parsing.
        ChangeContents = GsonTool.fromJson(ChangeContent, new TypeToken<ArrayList<ChangeContentInfo>>() {
        });
    }

    public boolean isPatch() {
        // A patch is reported only when Patch is present and its FileUrl is non-null and
        // non-empty.
        return Patch != null && !TextUtils.isEmpty(Patch.FileUrl);
    }

    public static class ChangeContentInfo implements Parcelable {
        /**
         * JSON keys for this item are shortened to ti and co.
         */
        @Expose
        @SerializedName("ti")
        public String Title = "";
        @Expose
        @SerializedName("co")
        public String Content = "";

        public static final Creator<ChangeContentInfo> CREATOR = new Creator<ChangeContentInfo>() {
            public ChangeContentInfo createFromParcel(Parcel source) {
                ChangeContentInfo info = new ChangeContentInfo();
                info.Title = source.readString();
                info.Content = source.readString();
                return info;
            }

            public ChangeContentInfo[] newArray(int size) {
                return new ChangeContentInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so there are no content flags.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in createFromParcel: Title first, then
            // Content.
            dest.writeString(Title);
            dest.writeString(Content);
        }
    }

    public static class PatchInfo {
        /**
         * 版本下载地址
         */
        @Expose
        @SerializedName("FileUrl")
        public String FileUrl = "";
        /**
         * 下载文件大小
         */
        @Expose
        @SerializedName("FileSize")
        public String FileSize = "";
        /**
         * 下载文件的md5
         */
        @Expose
        @SerializedName("FileMd5")
        public String FileMd5 = "";
    }
}
