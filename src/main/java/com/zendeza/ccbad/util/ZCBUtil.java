/*
 * Validates OBD device serial numbers and Bluetooth devices, and looks up stored devices. checkSN
 * accepts a 12-character SN if it is on a fixed test list, or if its first 4 characters equal a
 * check code built from its last 8, with one character from each of four arithmetic rules. Each
 * rule reads a character either as its digit value or as its character code. checkDeviceDataFromDB
 * counts matching obd_device rows through SqliteManager, the isValidDevice overloads match
 * Bluetooth names against a fixed list, and readChannelName reads a manifest meta-data value.
 */
package com.zendeza.ccbad.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;

import java.util.ArrayList;

/**
 * 掌车宝工具类
 */
public class ZCBUtil {

	private static final String ZCB_BDU_NAME = "ZCB BDU";
	
	/** 掌车宝OBD设备序列号位数 */
	private static int ZCB_OBD_SN_LENGTH = 12;
	
	/** 验证码运算类型 */
	private enum ComputeType {
		/** 数字型 */
		Number, 
		/** 字符型 */
		Ascii
	};
	
	/** 掌车宝OBD设备序列号位4位验证码 */
	private static String ZCB_OBD_4 = "B0";
	
	/** 掌车宝OBD设备序列号位3位验证码 */
	private static String ZCB_OBD_3 = "A0";
	
	/** MS测试用OBD设备序列号 */
	private static ArrayList<String> TEST_OBD_SN_LIST = new ArrayList<String>() {
		private static final long serialVersionUID = -487756502985043535L;
		{
			// Entries here pass checkSN by exact match, without any check-code computation.
			add("093911110FAF");
			add("123456789ABC");
			add("123456789012");
		}
	};
	
	/** 蓝牙名称的头 */
	private static final String BLUETOOTH_HEADER_NAME = "ZCB BDU ";
	
	/**
	 * CMD命令：1.查询用户所有OBD设备数据
	 * %s：1.user_id varchar(100) 用户id
	 * %s：2.sn varchar(200) 设备序列号
	 * %s：3.address varchar(200) 设备蓝牙地址
	 */
	public static String SELECT_ALL_FROM_OBDDEVICE_BY_USERID_SN_ADDRESS = "select * from obd_device where user_id = '%s' and sn = '%s' and address = '%s';";
	
	/** 支持的蓝牙名称列表 */
	private static final ArrayList<String> VALID_OBD_NAME_LIST = new ArrayList<String>() {
		private static final long serialVersionUID = 6239076042891106435L;
		{
			// Names are compared whole and case-sensitively, so the one-argument isValidDevice
			// rejects any suffix not listed here.
			add("Vgate");
			add("OBD2ECU");
			add("OBDII");
			/** 掌车宝*/
			add("ZCB BDU");
			add("ZCB BDU 0031");
			add("ZCB BDU 0036");
			add("ZCB BDU 0037");
			add("ZCB BDU 0038");
			add("ZCB BDU 0039");
		}
	};
	
	/**
	 * Null, or any length other than 12, returns false before any check. Numeric example: for the
	 * last 8 characters "12345678" the four rules give "6", "6", "3" and "0", so "663012345678"
	 * passes. Any exception during the computation is logged and yields false.
	 */
	public static boolean checkSN(String numSN){
		boolean checkFlag = false;
		
		if(null != numSN && numSN.length() == ZCB_OBD_SN_LENGTH){
			if(TEST_OBD_SN_LIST.contains(numSN)){
				checkFlag = true;
			}else{
				try{
					// The first 4 characters are the check code, and the last 8 are the data it is
					// computed from.
					String al4Code = numSN.substring(0, 4);
					String al8Code = numSN.substring(4, 12);
					
					ComputeType computeType;
					// What StringUtil.isNumeric says of the whole SN decides the mode for all
					// eight characters. In Ascii mode the character '1' counts as 49 rather than
					// 1.
					if(StringUtil.isNumeric(numSN)){
						computeType = ComputeType.Number;
					}else{
						computeType = ComputeType.Ascii;
					}
					
					String checkCode = "";
					checkCode += checkOBDFirstNum(al8Code, computeType);
					checkCode += checkOBDSecondNum(al8Code, computeType);
					checkCode += checkOBDThirdNum(al8Code, computeType);
					checkCode += checkOBDForNum(al8Code, computeType);
					// The four single characters are joined in rule order and compared
					// case-sensitively with the first four.
					if(al4Code.equals(checkCode)){
						checkFlag = true;
						Log.e("error", "校验掌车宝设备SN码成功.SN:" + numSN);
					}else{
						checkFlag = false;
						Log.e("error", "校验掌车宝设备SN码失败.SN:" + numSN);
					}
				}catch (Exception ex) {
					Log.e("error", "校验掌车宝设备SN码出错.SN:" + numSN, ex);
					checkFlag = false;
				}
			}
		}
		
		return checkFlag;
	}
	
	/**
	 * 验证第一个数值 
	 * @param al8Code 八位校验码
	 * @param computeType 运算类型
	 * @return 计算后验证第一个数
	 */
	private static String checkOBDFirstNum(String al8Code, ComputeType computeType) {
		String reValue = null;
		
		// checkSN always passes characters 4 to 11 of a 12-character SN, so this guard does not
		// fire from there.
		if(al8Code.length() != 8) {
			return reValue;
		}
		
		String num1 = al8Code.substring(0, 1);
		String num2 = al8Code.substring(1, 2);
		String num3 = al8Code.substring(2, 3);
		String num4 = al8Code.substring(3, 4);
		String num5 = al8Code.substring(4, 5);
		String num6 = al8Code.substring(5, 6);
		String num7 = al8Code.substring(6, 7);
		String num8 = al8Code.substring(7, 8);
		
		int step1 = 0;
		/* 4*num1 + 9*num2 + 8*num3 + 4*num4 + 1*num5 + 1*num6 + 3*num7 + 4*num8 */
		step1 = getIntegerByType(num1, computeType) * 4 + getIntegerByType(num2, computeType) * 9 
		+ getIntegerByType(num3, computeType) * 8 + getIntegerByType(num4, computeType)
		* 4 + getIntegerByType(num5, computeType) * 1
		+ getIntegerByType(num6, computeType) * 1
		+ getIntegerByType(num7, computeType) * 3 + getIntegerByType(num8, computeType) * 4;
		
		// Takes the last digit of a weighted sum: for "12345678", 4+18+24+16+5+6+21+32 = 126,
		// giving "6".
		reValue = step1 % 10 + "";
		
		return reValue;
	}
	
	/**
	 * 验证第二个数 
	 * @param al8Code 八位校验码
	 * @param computeType 运算类型
	 * @return 计算后验证第二个数
	 */
	private static String checkOBDSecondNum(String al8Code, ComputeType computeType) {
		String reValue = null;
		
		if(al8Code.length() != 8) {
			return reValue;
		}
		
		String num1 = al8Code.substring(0, 1);
		String num2 = al8Code.substring(1, 2);
		String num3 = al8Code.substring(2, 3);
		String num4 = al8Code.substring(3, 4);
		String num5 = al8Code.substring(4, 5);
		String num6 = al8Code.substring(5, 6);
		String num7 = al8Code.substring(6, 7);
		String num8 = al8Code.substring(7, 8);
		
		int step1 = 0;
		String step2 = "";
		/* math.pow((num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8), 2) */
		step1 = getIntegerByType(num1, computeType) + getIntegerByType(num2, computeType)
		+ getIntegerByType(num3, computeType) + getIntegerByType(num4, computeType)
		+ getIntegerByType(num5, computeType) + getIntegerByType(num6, computeType)
		+ getIntegerByType(num7, computeType) + getIntegerByType(num8, computeType);
		// For "12345678" the sum 36 squares to 1296, whose last digit gives "6".
		step1 = (int) Math.pow(step1, 2);
		step2 = step1 + "";
		
		/* step2只取结果的个位数 */
		reValue = step2.substring(step2.length() - 1, step2.length());
		
		return reValue;
	}
	
	/**
	 * 计算第三个数
	 * @param al8Code 八位验证码
	 * @param computeType 运算类型
	 * @return 计算后验证第三个数
	 */
	private static String checkOBDThirdNum(String al8Code, ComputeType computeType) {
		String reValue = null;
	
		if(al8Code.length() != 8) {
			return reValue;
		}
		
		String num1 = al8Code.substring(0, 1);
		String num2 = al8Code.substring(1, 2);
		String num3 = al8Code.substring(2, 3);
		String num4 = al8Code.substring(3, 4);
		String num5 = al8Code.substring(4, 5);
		String num6 = al8Code.substring(5, 6);
		String num7 = al8Code.substring(6, 7);
		String num8 = al8Code.substring(7, 8);
		
		int step1 = 0;
		/* 16*num1 % 2 + 16*num2 % 3 + 16*num3 % 5 + 16*num4 % 7 + 16*num5 % 11
		+ 16*num6 % 13 + 16*num7 % 17 + 16*num8 % 19 */
		step1 = getIntegerByType(num1, computeType) * 16 % 2 + getIntegerByType(num2, computeType)
		* 16 % 3 + getIntegerByType(num3, computeType) * 16 % 5
		+ getIntegerByType(num4, computeType) * 16 % 7
		+ getIntegerByType(num5, computeType) * 16 % 11
		+ getIntegerByType(num6, computeType) * 16 % 13
		+ getIntegerByType(num7, computeType) * 16 % 17
		+ getIntegerByType(num8, computeType) * 16 % 19;
		// Each term is (value*16) mod a prime, since * and % bind left to right, and the leading
		// digit of the total is used, not the last. For "12345678" the terms 0,2,3,1,3,5,10,14 add
		// up to 38, giving "3".
		reValue = step1 + "";
		/* 只取结果的首位整数 */
		reValue = reValue.substring(0, 1);
		
		return reValue;
	}
	
	/**
	 * 计算第四个数
	 * @param al8Code 八位验证码
	 * @param computeType 运算类型
	 * @return 计算后验证第四个数
	 */
	private static String checkOBDForNum(String al8Code, ComputeType computeType) {
		String reValue = null;
		
		if(al8Code.length() != 8) {
			return reValue;
		}
		
		String num1 = al8Code.substring(0, 1);
		String num2 = al8Code.substring(1, 2);
		String num3 = al8Code.substring(2, 3);
		String num4 = al8Code.substring(3, 4);
		String num5 = al8Code.substring(4, 5);
		String num6 = al8Code.substring(5, 6);
		String num7 = al8Code.substring(6, 7);
		String num8 = al8Code.substring(7, 8);
		
		int step1 = 0;
		String step2 = "";
		/*	((num1+39)*55/math.pow(2,1))
			+ ((num2+39)*55/math.pow(2,2)) 
			+ ((num3+39)*55/math.pow(2,3)) 
			+ ((num4+39)*55/math.pow(2,4))
			+ ((num5+39)*55/math.pow(2,5))
			+ ((num6+39)*55/math.pow(2,6))
			+ ((num7+39)*55/math.pow(2,7))
			+ ((num8+39)*55/math.pow(2,8)) 
			每一项先取整再相加 */
		step1 = (int) ((getIntegerByType(num1, computeType) + 39) * 55 / Math.pow(2, 1))
				+ (int) ((getIntegerByType(num2, computeType) + 39) * 55 / Math.pow(2, 2)) 
				+ (int) ((getIntegerByType(num3, computeType) + 39) * 55 / Math.pow(2, 3))
				+ (int) ((getIntegerByType(num4, computeType) + 39) * 55 / Math.pow(2, 4))
				+ (int) ((getIntegerByType(num5, computeType) + 39) * 55 / Math.pow(2, 5))
				+ (int) ((getIntegerByType(num6, computeType) + 39) * 55 / Math.pow(2, 6))
				+ (int) ((getIntegerByType(num7, computeType) + 39) * 55 / Math.pow(2, 7))
				+ (int) ((getIntegerByType(num8, computeType) + 39) * 55 / Math.pow(2, 8));
		
		// Each term is cut to an int before adding. For "12345678" the terms are
		// 1100,563,288,147,75,38,19,10, summing to 2240, whose last digit gives "0".
		step2 = step1 + "";
		/* step2只取结果的个位整数 */
		reValue = step2.substring(step2.length() - 1, step2.length());
		
		return reValue;
	}
	
	/**
	 * 根据计算类型处理字符串
	 * @param strNum
	 * @param computeType
	 * @return
	 */
	private static int getIntegerByType(String strNum, ComputeType computeType) {
		int reValue = 0;
		
		// Number mode parses a single digit; Ascii mode uses the character code, e.g. 'A' gives
		// 65.
		switch (computeType) {
		case Number:
			reValue = Integer.parseInt(strNum);
			break;
		case Ascii:
			reValue = strNum.charAt(0);
			break;
		default:
			break;
		}
		
		return reValue;
	}
	
	/**
	 * 从DB中查找指定设备的数据
	 * @param user_id 用户Id
	 * @param strSn 设备的序列号
	 * @param strAddress 设备的蓝牙Mac地址
	 * @return 指定设备的记录数
	 */
	public static int checkDeviceDataFromDB(String user_id, String strSn, String strAddress){
		int returnid = 0;
		try{
			if(user_id != null && user_id.length() > 0 && strSn != null && strSn.length() > 0){
				// Each value has its quotes doubled before it goes inside the quoted literals; a
				// null address is formatted as the text null.
				String sql_querys = String.format(SELECT_ALL_FROM_OBDDEVICE_BY_USERID_SN_ADDRESS,
						escapeSqlLiteral(user_id), escapeSqlLiteral(strSn), escapeSqlLiteral(strAddress));
				Cursor cursor = SqliteManager.getInstance().executeQuery(sql_querys);
				// getCount is the total number of rows, so a match returns that count and no match
				// returns 0. A null or empty user id or SN skips the query and also returns 0.
				if(cursor != null && cursor.moveToNext()){
					returnid = cursor.getCount();
				}
				if(cursor != null)cursor.close();
			}
			
		}catch (Exception e) {
			Log.e("error", "checkDeviceDataFromDB,错误:" + e.getMessage());
		}
		return returnid;
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 原始值
	 * @return 转义后的值
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, so a'b becomes a''b, which SQL reads back as a'b inside a
		// quoted literal.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns true only when the name is exactly in VALID_OBD_NAME_LIST; an empty name or any
	 * other name gives false.
	 */
	public static boolean isValidDevice(BluetoothDevice device){
		String deviceName = device.getName();
		if (!TextUtils.isEmpty(deviceName)) {
			if (VALID_OBD_NAME_LIST.contains(deviceName)) {
				return true;
			} 
			String deviceAddress = device.getAddress();
			if (!TextUtils.isEmpty(deviceAddress)) {
				
			}
		} 
		return false;
	}
	
	/**
	 * 判断是否有效的蓝牙设备
	 * @param device 蓝牙设备
	 * @param snLastFourChar 车主导入的设备SN 最后四位字符
	 * @return true:有效
	 */
	public static boolean isValidDevice(BluetoothDevice device, String snLastFourChar){
		boolean returnValue = false;
		String deviceName = device.getName();
		String deviceAddress = device.getAddress();
		if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceAddress)) {
			// Both name and address must be non-empty. Besides the fixed list, a name equal to
			// "ZCB BDU " plus the SN's last four characters is accepted, e.g. "ZCB BDU 1234".
			if(VALID_OBD_NAME_LIST.contains(deviceName) || (BLUETOOTH_HEADER_NAME + snLastFourChar).equals(deviceName)) {
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * 读取友盟渠道号
	 */
	public static String readChannelName(Context context) {
		try {
			final String umeng_channel = "UMENG_CHANNEL";
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo;
			appInfo = pm.getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_META_DATA);
			
			// Reads the UMENG_CHANNEL application meta-data entry. An empty value or a
			// NameNotFoundException falls through to the fixed default returned below.
			String value = appInfo.metaData.getString(umeng_channel);
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "000000005200";
	}
}
