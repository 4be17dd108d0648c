/*
 * Fragment that lists the cities of one province and reports a tapped row to an
 * OnSelectedCityListener. Its arguments carry the province name and a JSON array of CityInfo.
 * onCreateView builds the list and adapter, then initData turns the cities into AddressData rows.
 * The listener must be set through setListener; taps made before that are ignored.
 */
package com.zendeza.ccbad.ownerpay.newly.query_violation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zendeza.ccbad.BaseGenFragmentV4;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ownerpay.newly.query_violation.AddressListAdapter.AddressData;
import com.zendeza.ccbad.server.cmd.SC1150GetCityViolationAddress.SC1150Result.CityInfo;
import com.zendeza.ccbad.util.GsonTool;

import java.util.ArrayList;

public class CityFragment extends BaseGenFragmentV4 implements AdapterView.OnItemClickListener{
    public static final String TAG = CityFragment.class.getName()+".TAG";
    
    /**
     * Argument keys: PROVINCE_KEY holds the province name shown above the list, and CITYS_KEY
     * holds the cities as a JSON string.
     */
    public static final String PROVINCE_KEY = CityFragment.class.getName()+".PROVINCE_KEY";
    public static final String CITYS_KEY = CityFragment.class.getName()+".CITYS_KEY";
    
	private ListView lvCity ;
	private TextView tvSelectedProvince;
	private OnSelectedCityListener listener ;
	private AddressListAdapter adapter ;
	
	public static interface OnSelectedCityListener {
		void onSelectedCity(int position) ;
	}
	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.fragment_city, container, false);
		tvSelectedProvince = (TextView) contentView.findViewById(R.id.tvSelectedProvince) ;
		lvCity = (ListView) contentView.findViewById(R.id.lvCity);
		adapter = new AddressListAdapter(getActivity()) ;
		lvCity.setAdapter(adapter) ;
		
		lvCity.setOnItemClickListener(this);
		
		// This call must come after the view lookups and the adapter creation, since initData
		// writes to both.
		initData() ;
		
		return contentView;
	}
	
	public void setListener(OnSelectedCityListener listener1) {
		this.listener = listener1 ;
	}
	
	@SuppressWarnings("unchecked")
	private void initData() {
		Bundle bundle = getArguments() ;
		// Without arguments the list stays empty.
		if(bundle != null) {
			tvSelectedProvince.setText(bundle.getString(PROVINCE_KEY)) ;
			ArrayList<CityInfo> citys = (ArrayList<CityInfo>) GsonTool.fromJson(bundle.getString(CITYS_KEY), new TypeToken<ArrayList<CityInfo>>(){}.getType()) ;
			ArrayList<AddressData> datas = new ArrayList<AddressListAdapter.AddressData>() ;
			// Cities map one to one and in order onto rows, so a row position equals the index in
			// the CITYS_KEY list; canSelect false hides every selector icon.
			if(citys != null) {
				for(int i =0;i<citys.size();i++) {
					CityInfo info = citys.get(i) ;
					AddressData data = new AddressData() ;
					data.Text = info.City ;
					data.canSelect = false ;
					datas.add(data) ;
				}
			}
			adapter.setData(datas);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the position is passed on, e.g. tapping the third row reports 2.
		if(listener != null) {
			listener.onSelectedCity(position) ;
		}
	}
}
