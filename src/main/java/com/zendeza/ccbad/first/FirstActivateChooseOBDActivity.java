/*
 * Lists OBD devices for selection: an adapter built in onCreate always reports two rows, and each
 * row is filled with the same fixed texts. Each row's Choose button calls chooseDevice with that
 * row's position, and chooseDevice finishes the activity, returning to whichever screen started
 * it. The inflater has to be set before the adapter is attached, because getView inflates rows
 * with it.
 */
package com.zendeza.ccbad.first;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;

public class FirstActivateChooseOBDActivity extends Activity {
	/**
	 * Kept so anonymous classes can use the activity as a Context, where "this" would mean the
	 * inner object.
	 */
	private Context mContext = this;
	
	private LayoutInflater inflater;
	private ListView lvObdDevice;
	private BaseAdapter adapter;
	
	/*
	 * obd设备选择界面，两个OBD列表项
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_activate_choose_obd);
		
		// Created before setAdapter, because the ListView may call getView, which uses this
		// inflater, as soon as the adapter is attached.
		inflater = LayoutInflater.from(mContext);
		
		lvObdDevice = (ListView) findViewById(R.id.lvObdDevice);
		adapter = makeBaseAdapter();
		lvObdDevice.setAdapter(adapter);
	}

	/**
	 * 选择第position项OBD设备
	 * @param position
	 */
	private void chooseDevice(int position) {
		// 选择第position项OBD设备，并返回登录界面
		finish();
	}

	/**
	 * 生成OBD设备列表的Adapter
	 * @return
	 */
	private BaseAdapter makeBaseAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				// Fixed count, so the list only ever asks for positions 0 and 1.
				return 2;
			}
			
			@Override
			public Object getItem(int position) {
				// Returns the position itself (autoboxed to Integer) rather than a data object;
				// row data comes only from the literals in getView.
				return position;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the ListView supplies one and inflates only when it
				// does not. Inflating with a null parent means the root's XML layout parameters
				// are not applied.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.first_activate_obdlist_item, null);
				}
				
				TextView tvSn = (TextView) convertView.findViewById(R.id.tvSn);
				TextView tvState = (TextView) convertView.findViewById(R.id.tvState);
				TextView tvVersion = (TextView) convertView.findViewById(R.id.tvVersion);
				TextView tvReleaseDate = (TextView) convertView.findViewById(R.id.tvReleaseDate);
				TextView tvColor = (TextView) convertView.findViewById(R.id.tvColor);
				Button btnChoose = (Button) convertView.findViewById(R.id.btnChoose);
				
				btnChoose.setShadowLayer(0.4f, 0, 1, Color.parseColor("#3B3B3B"));
				
				// Every row receives identical text whatever its position; only the position
				// captured by the click listener differs between rows.
				tvSn.setText("SN: 1234-1234-1234-1234");
				tvState.setText("已安装");
				tvVersion.setText("丰田");
				tvReleaseDate.setText("2012-12-01");
				tvColor.setText("白色");
				
				// “选择”按钮提供选择功能
				btnChoose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseDevice(position);
					}
				});
				
				return convertView;
			}
		};
	}


}
