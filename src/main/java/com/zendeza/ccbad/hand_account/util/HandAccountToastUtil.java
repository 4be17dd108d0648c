/*
 * Shows a short toast naming the failed operation in note: code 1 blames the network, and any
 * other code blames data processing.
 */
package com.zendeza.ccbad.hand_account.util;

import android.content.Context;
import android.widget.Toast;

public class HandAccountToastUtil {
	public static void showErrows(Context context,int errowCode,String note){
		if (errowCode == 1) {
			Toast.makeText(context, note+"失败，请检查网络！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, note+"失败，数据处理出现错误!", Toast.LENGTH_SHORT)
			.show();
		}
	}
}
