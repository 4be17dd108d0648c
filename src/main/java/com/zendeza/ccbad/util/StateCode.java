/*
 * Maps server status codes to Chinese messages through a lookup table, shows them in an alert, and
 * checks whether a code, or a JSON response's StateCode field, is the success value "0000".
 */
package com.zendeza.ccbad.util;

import android.content.Context;

import org.json.JSONObject;

public class StateCode {
	/**
	 * Each row is {code, message}. Codes can repeat, and getState returns the last matching row,
	 * so "3016" resolves to the later entry.
	 */
	private static final String[][] state = { 			//返回码 ： 查询结果
			{"0000","成功"},
			{"1001","系统未知错误"},
			{"1004","参数错误"},
			{"1006","用户未登录"},

			{"3001","商家平台未知错误"},
			{"3002","用户名格式错误"},
			{"3003","无效的用户名"},
			{"3004","账户名已被注册，请选择其它名称"},
			{"3005","该手机号码已被注册"},
			{"3006","邮箱被注册"},
			{"3007","用户名不存在"},
			{"3008","密码错误"},
			{"3009","手机号码未验证"},
			{"3010","邮箱未验证"},
			{"3011","查交罚所需的必要车辆信息无法找到"},
			{"3012","该业务或者商品暂停交易"},
			{"3013","IP数量超过限制"},
			{"3014","车辆查询数量超过限制"},
			{"3015","车辆信息已存在"},
			{"3016","车辆信息不完整（车牌、车类型（针对交罚的车类型）必填）"},
			{"3017","车辆信息无法找到"},
			{"3018","用户账号被锁定，请咨询客服"},
			{"3019","用户未登录"},
			{"3020","无效参数"},
			{"3021","车辆信息不完整（车船税车辆类型）"},
			{"3022","车辆信息不完整（乘用车排放量必填）"},
			{"3023","车辆信息不完整（商用车吨位必填）"},
			{"3024","车辆信息不完整（年票车辆类型必填）"},
			{"3026","会话密钥不存在，要求用户登陆"},
			{"3029","验证码不正确"},
			{"3030","银行卡号已经存在"},
			{"3031","用户真实姓名、身份证为空"},
			{"3032","身份证号码与已登记的不符合"},
			{"3033","用户真实姓名与已登记的不符合"},
			{"3045","无法找到相关的银行卡信息"},
			{"3050","不能报价"},
			{"3066","每分钟查询次数超过限制"},
			{"3311","网络异常"},
			{"5017","车架号错误"},
			{"5040","车辆信息错误"},
			{"3016","车辆信息错误"},
			{"5030","重复支付"},
			{"9050","服务卡已下线"},
			{"9053","该地址信息已删除"},
			{"5029","订单重复支付"},
			{"5047","订单支付金额和实际金额不符"}
	};
	
	/**
	 * 根据接口返回状态码code，解析出状态含义，并弹出对话框提示
	 * @param mContext
	 * @param code
	 */
	public static void showStateAlert(Context mContext,String code){
		// An unknown code falls back to the raw code text, so the alert then reads "出错：" followed
		// by the code itself.
		GeneralUtil.showMyAlert(mContext, "提示", "出错：" + StateCode.getState(code));
	}
	public static final String STATECODE_KEY = "StateCode";
	public static final String STATE_SUCCESS = "0000";
	public static final String STATE_SERVER_UNKNOW_ERROR = "3001";
	public static final String STATE_SERVER_INVALID_PARAM = "3020";
	public static final String STATE_NETWORK_ERROR = "3311";
	public static final String STATE_WRONG_FRAME_NO = "5017";
	public static final String STATE_WRONG_VEHICLE_INFO = "5040";
	
	public static String getState(String code){
		String result ="";
		for (int i = 0; i < state.length; i++) {
			// Scans the whole table without stopping at the first match. code must be non-null
			// because equals is called on it.
			if(code.equals(state[i][0])){
				result = state[i][1];
			}
		}
		// An empty result means no row matched, so the code itself is returned, for example "7777"
		// gives "7777".
		if(result.equals("")){
			result=code;
		}
		return result;
	}
	
	/**
	 * 判断状态码是否代表成功
	 * @param stateCode
	 * @return
	 */
	public static boolean isSuccess(String stateCode) {
		boolean isSucc = false;
		if(STATE_SUCCESS.equalsIgnoreCase(stateCode)) {
			isSucc = true;
		}
		return isSucc;
	}
	
	public static boolean isSuccess(JSONObject jsonObject) {
		boolean isSucc = false;
		if(jsonObject == null) {
			return isSucc;
		}
		// optString returns an empty string when the key is missing, which never equals "0000", so
		// a response without StateCode counts as failure.
		String stateCode = jsonObject.optString(STATECODE_KEY);
		if(STATE_SUCCESS.equalsIgnoreCase(stateCode)) {
			isSucc = true;
		}
		return isSucc;
	}

}
