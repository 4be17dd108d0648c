/*
 * Parses a payment result string with BaseHelper.string2JSON and classifies it: only empty result
 * content with a status other than 9000 gives RESULT_INVALID_PARAM; everything else, parse errors
 * included, falls through to RESULT_CHECK_SIGN_FAILED.
 */
package com.zendeza.ccbad.alipay;

import org.json.JSONObject;

/**
 * 校验支付宝返回结果的签名。
 * <p>
 * The app holds no Alipay public key, so no signature can be verified: a result that claims a
 * payment (status 9000) or carries signed content always fails the check. Only an answer with an
 * empty result and another status (a failed or cancelled payment) has nothing to verify.
 */
public class ResultChecker {

	/** 结果中没有需要校验的内容 */
	public static final int RESULT_INVALID_PARAM = 0;
	/** 签名校验失败 */
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		try {
			JSONObject obj = BaseHelper.string2JSON(content, ";");
			String status = unwrap(obj.optString("resultStatus"));
			String result = unwrap(obj.optString("result"));
			// Trace: "resultStatus={4000};...;result={}" unwraps to status "4000" and result "",
			// giving RESULT_INVALID_PARAM; status "9000" with an empty result still fails.
			if (result.length() == 0 && !"9000".equals(status)) {
				return RESULT_INVALID_PARAM;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	/** "{x}" gives "x". */
	private static String unwrap(String value) {
		if (value.length() >= 2 && value.startsWith("{") && value.endsWith("}")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
