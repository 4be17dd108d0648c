/*
 * Fills BaseQryOrderActivity with the traffic-violation order layouts, the "TpOrderList" reply key
 * and the row binding; amounts go through yuan and the status through getStatusText.
 */
package com.zendeza.ccbad.pi.myorder;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.R;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 违章缴费订单的明细：逐条列出订单中的违章（TpOrderList）的时间、地点、行为、扣分和各项费用。
 */
public class QryTpOrderActivity extends BaseQryOrderActivity<TpOrderList> {

	@Override
	protected int getLayoutId() {
		return R.layout.my_order_qry_tp_order;
	}

	@Override
	protected String getTitleText() {
		return "违章缴费订单";
	}

	@Override
	protected String getListKey() {
		return "TpOrderList";
	}

	@Override
	protected Type getListType() {
		// The anonymous TypeToken subclass keeps List<TpOrderList> available at run time for Gson.
		return new TypeToken<List<TpOrderList>>() {}.getType();
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.my_order_qry_tp_order_item;
	}

	@Override
	protected void bindLine(View view, TpOrderList line) {
		setText(view, R.id.tvVioDateTime, line.vioDateTime);
		setText(view, R.id.tvStatus, getStatusText(line.orderStatus));
		// 省、市、区县、地点依次相连，缺的部分略过
		StringBuilder place = new StringBuilder();
		for (String part : new String[] { line.vioProvince, line.vioCity, line.vioDistrict, line.vioLoc }) {
			if (!TextUtils.isEmpty(part)) {
				// The parts are joined with no separator: province "P", a null city, district "D"
				// and place "L" give "PDL".
				place.append(part);
			}
		}
		setText(view, R.id.tvVioLocation, place);
		setText(view, R.id.tvVioDesc, line.vioDesc);
		// An empty or missing point shows as 0分; "3" shows as 3分.
		setText(view, R.id.tvPoint, TextUtils.isEmpty(line.point) ? "0分" : line.point + "分");
		setText(view, R.id.tvBasisAmount, yuan(line.basisAmount));
		setText(view, R.id.tvLateFee, yuan(line.lateFee));
		setText(view, R.id.tvCommission, yuan(line.commission));
		setText(view, R.id.tvMailsFee, yuan(line.mailsfee));
		setText(view, R.id.tvOrderNo, line.orderNo);
	}
}
