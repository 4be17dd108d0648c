/*
 * Fills BaseQryOrderActivity with the vehicle-tax layouts, the "VtOrderList" reply key and the row
 * binding; money fields are shown through yuan.
 */
package com.zendeza.ccbad.pi.myorder;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.R;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 车船税订单的明细：逐期（VtOrderList）列出年度、应缴金额、滞纳金和滞纳期、附加费、服务费、合计和缴费时间。
 */
public class QryVtOrderActivity extends BaseQryOrderActivity<VtOrderList> {

	@Override
	protected int getLayoutId() {
		return R.layout.my_order_qry_vt_order;
	}

	@Override
	protected String getTitleText() {
		return "车船税订单";
	}

	@Override
	protected String getListKey() {
		return "VtOrderList";
	}

	@Override
	protected Type getListType() {
		// The anonymous TypeToken subclass keeps List<VtOrderList> available at run time for Gson.
		return new TypeToken<List<VtOrderList>>() {}.getType();
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.my_order_qry_vt_order_item;
	}

	@Override
	protected void bindLine(View view, VtOrderList line) {
		// 有月份时显示“2015年06月”，否则“2015年度”
		setText(view, R.id.tvPeriod, TextUtils.isEmpty(line.month) ? line.year + "年度" : line.year + "年" + line.month + "月");
		setText(view, R.id.tvAmount, yuan(line.amount));
		setText(view, R.id.tvOrderCountInfo, line.orderCountInfo);
		setText(view, R.id.tvBasisAmount, yuan(line.basisAmount));
		setText(view, R.id.tvLateFee, yuan(line.lateFee));
		// The late period is blank when there is no start date. Otherwise it reads "start 至 end",
		// and a null end leaves "start 至 ".
		setText(view, R.id.tvLatePeriod, TextUtils.isEmpty(line.lateBeginDate) ? ""
				: line.lateBeginDate + " 至 " + (line.lateEndDate == null ? "" : line.lateEndDate));
		setText(view, R.id.tvSurcharge, yuan(line.surcharge));
		setText(view, R.id.tvCommission, yuan(line.commission));
		setText(view, R.id.tvPayDateTime, line.payDateTime);
	}
}
