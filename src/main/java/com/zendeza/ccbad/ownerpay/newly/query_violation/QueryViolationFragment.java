/*
 * Holds a QueryViolationDriver view and starts a violation query with it. The query runs at
 * creation when the arguments carry an interface id, an html file and a vehicle JSON, and it can
 * run again later through query. The listener is handed to the driver at each call, so
 * setQueryViolationListener must come before onCreateView or query for results to reach it.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.newly.driver.QueryViolationDriver;
import com.zendeza.ccbad.ownerpay.newly.driver.QueryViolationDriver.QueryViolationListener;
import com.zendeza.ccbad.ownerpay.newly.model.VehicleInfo;
import com.zendeza.ccbad.util.GsonTool;

public class QueryViolationFragment extends BaseGenFragmentV4 {

	/**
	 * Argument keys read in onCreateView. KEY_VEHICLEINFO holds a VehicleInfo as JSON, and the
	 * others hold plain strings.
	 */
	public static final String KEY_INTERFACEID = QueryViolationFragment.class.getName() + "_KEY_INTERFACEID";
	public static final String KEY_HTMLFILE = QueryViolationFragment.class.getName() + "_KEY_HTMLFILE";
	public static final String KEY_VEHICLEINFO = QueryViolationFragment.class.getName() + "_KEY_VEHICLEINFO";
	public static final String KEY_PARAM = QueryViolationFragment.class.getName() + "_KEY_PARAM";

	private QueryViolationDriver queryViolationDriver;

	private QueryViolationListener queryViolationListener;

	public void setQueryViolationListener(QueryViolationListener queryViolationListener) {
		this.queryViolationListener = queryViolationListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_query_violation, container, false);
		// The driver field is assigned only here, so query can be called only after the view
		// exists.
		queryViolationDriver = (QueryViolationDriver) rootView.findViewById(R.id.queryViolationDriver);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			String interfaceId = bundle.getString(KEY_INTERFACEID);
			String htmlFile = bundle.getString(KEY_HTMLFILE);
			// A missing or unparsable value that yields null skips the automatic query below.
			VehicleInfo vehicleInfo = GsonTool.fromJson(bundle.getString(KEY_VEHICLEINFO), VehicleInfo.class);
			String param = bundle.getString(KEY_PARAM);

			// The interface id, the html file and the vehicle are required. The param value is
			// passed on as it is, even when empty or null.
			if (!TextUtils.isEmpty(interfaceId) && !TextUtils.isEmpty(htmlFile) && vehicleInfo != null) {
				queryViolationDriver.query(interfaceId, htmlFile, vehicleInfo, param, queryViolationListener);
			}
		}

		return rootView;
	}

	/**
	 * Lets the host start a new query on the same driver without rebuilding the fragment.
	 */
	public void query(String interfaceId, String htmlFile, VehicleInfo vehicleInfo, String param) {
		queryViolationDriver.query(interfaceId, htmlFile, vehicleInfo, param, queryViolationListener);
	}
}
