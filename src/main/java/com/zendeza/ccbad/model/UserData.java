/*
 * User profile snapshot whose string fields all default to "", plus a nested MedalInfo for medal
 * icons. MedalInfo keeps a base Dir and two comma-separated lists of earned and unearned medals.
 * getHasGets and getNotGets split those lists, and the URL helpers join Dir, an image name and a
 * fixed suffix: "_b" for the large image, "_n" for earned and "_g" for unearned.
 */
package com.zendeza.ccbad.model;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserData {
	/** 荣誉信息 */
	public class MedalInfo {
		/**勋章图片链接存储路径，未获得和已获得以固定的字母标识区分。nmls-nmlsn-nmlsg-nmlsng*/
		public String Dir = "";
		/** 已获得 */
		public String HasGet = "";
		/** 未获得 */
		public String NotGet = "";
		
		public List<String> getHasGets() {
			return stringToList(HasGet, ",", "-");
		}
		public List<String> getNotGets() {
			return stringToList(NotGet, ",", "-");
		}
		
		/**
		 * 获取大图路径
		 * @param ImgName 
		 * @return
		 */
		public String getBigImgUrl(String ImgName) {
			return Dir + File.separator + ImgName + "_b.png";
		}
		
		/**
		 * 获取已点亮队的图片路径
		 * @param ImgName 
		 * @return
		 */
		public String getHasGetUrl(String ImgName) {
			return Dir + File.separator + ImgName + "_n.png";
		}
		
		/**
		 * 获取未点亮的图片路径
		 * @param ImgName
		 * @return
		 */
		public String getNotGetUrl(String ImgName) {
			return Dir + File.separator + ImgName + "_g.png";
		}
		
		/**
		 * 按字段分隔符拆分，每项只保留第一个"-"之后的部分
		 */
		private List<String> stringToList(String src, String fieldSeparator, String keyValueSeparator) {
			// Empty or null input gives an immutable empty list, and any exception during
			// splitting is logged and also yields an empty list.
			try {
				if (TextUtils.isEmpty(src)) {
					return Collections.emptyList();
				}
				// split treats the separator as a regular expression; a plain comma splits
				// literally.
				String[] arrays = src.split(fieldSeparator);
				for (int i = 0; i < arrays.length; i++) {
					// indexOf gives -1 when an item has no "-", so adding one keeps the whole
					// item: "x-y" becomes "y" and "x" stays "x".
					arrays[i] = arrays[i].substring(arrays[i].indexOf("-") + 1);
				}
				// Arrays.asList wraps the array in a fixed-size list, so callers cannot add or
				// remove items.
				return Arrays.asList(arrays);
			} catch (Exception e) {
				e.printStackTrace();
				return Collections.emptyList();
			}
		}
	}


	public String Balance = ""; // 余额
    public String UnReadMsgs = ""; // 未读信息数量	
    public String UserId = ""; // 用户id 唯一 值保存到数据库 作为标识
    public String UserName = ""; // 用户名字
    public String Nick = ""; // 用户昵称
    public String Lv = ""; // 等级
    public String Point = ""; // 积分
    public String Coin = ""; // coin
    public String VechicleNum = ""; // 车辆数
    public String PendingOrderNum = ""; // 待处理订单数	
    public String ObdUsedLength = ""; // obd设备已使用的里程		
    public String AvatarUrl = ""; // 用户头像	
    public String MyServiceNum = ""; // 我的服务数量	
    public String RealName = ""; // 用户真实名字		
    public String PhoneNo = ""; // 手机号			
    public String IdCardNo = ""; // 身份证号码
    /**
     * Starts as null until assigned; MedalInfo is an inner class, so building one needs a UserData
     * instance.
     */
    public MedalInfo MedalInfo;
}
