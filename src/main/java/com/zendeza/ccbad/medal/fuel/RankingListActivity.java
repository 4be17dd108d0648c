/*
 * Shows a ranked list of trip mileage snapshots, either the lowest-consumption board (intent extra
 * "FC" equal to 1) or the highest-consumption board (any other value, 2 by default). onCreate sets
 * up a fullscreen window and the views, then initData attaches an FcAdapter and starts a worker
 * thread that asks MedalManager for the ranking of the chosen type. The worker reports back
 * through refreshHandler, which appends the rows to the adapter or shows a toast when no data came
 * back. The first ten rows get a numbered coloured circle from the palette that matches the board
 * type. Tapping a row with a non-zero Ranking opens the medal screen for that snapshot.
 */
package com.zendeza.ccbad.medal.fuel;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.medal.MedalManager;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RankingListActivity extends BaseMedalActivity{

	/**
	 * Message codes the worker thread sends to refreshHandler: success carries the list in
	 * msg.obj, and failure carries nothing.
	 */
	public static final int MSG_SCREEN_GET_RANKING_DATA_SUCCESS = 6232;
	public static final int MSG_SCREEN_GET_RANKING_DATA_FAIL 	= 6233;
	
	private ImageView iv_fuel_medal_amni;
	private TextView tvFc;
	private ListView listView;
	// 1: 最省油榜单, 2: 最耗油榜单
	private int fcType = 2;
	private Button btn_share;
	
	/**
	 * Circle colours for the lowest-consumption board, indexed by row position, so only positions
	 * 0 to 9 get a circle; HIGH_FC_CIRCLE_COLORS plays the same role for the other board.
	 */
	public static final String[] LOW_FC_CIRCLE_COLORS = new String[]{
		"#F10D58",
		"#FF330E",
		"#FF6B00",
 		"#FFB200",
		"#FFE500",
		"#BFF700",
		"#7FF200",
		"#3AC906",
		"#2D800F",
		"#0A6B39"
 	};
	public static final String[] HIGH_FC_CIRCLE_COLORS = new String[]{
		"#006AE0",
		"#2540FF",
		"#3A12EF",
		"#5B05C1",
		"#8F09B6",
		"#C112D6",
		"#D612B3",
		"#A40F7C",
		"#F06FAA",
		"#FEA1D0"
	};
	/**
	 * The Handler is built while the activity is constructed on the main thread, so it is bound to
	 * that thread's Looper and the adapter is only touched there. Returning false lets the
	 * Handler's own handleMessage run after this callback.
	 */
	private Handler refreshHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RankingListActivity.MSG_SCREEN_GET_RANKING_DATA_SUCCESS:
				adapter.addData((ArrayList<MileageSnapshot>) msg.obj);
				break;
			case RankingListActivity.MSG_SCREEN_GET_RANKING_DATA_FAIL:
				showToast("暂无排行榜数据。");
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
    	        WindowManager.LayoutParams.FLAG_FULLSCREEN);    
		setContentView(R.layout.activity_ranking_list);
		super.onCreate(savedInstanceState);
		// The board type is fixed for the lifetime of the screen, and every later branch on fcType
		// reads this value.
		fcType = getIntent().getIntExtra("FC", 2);
		// initView must run first because initData uses listView, which initView looks up.
		initView();
		initData();
	}
	
	
	private void initView() {
		iv_fuel_medal_amni = (ImageView)findViewById(R.id.iv_fuel_medal_anim);
		iv_fuel_medal_amni.startAnimation(GeneralUtil.getRotateAnimation());
		tvFc = (TextView) findViewById(R.id.tvFc);
		if(fcType==1){
			tvFc.setText("最省油榜单");
		}else{
			tvFc.setText("最耗油榜单");
		}
		btn_share = (Button)findViewById(R.id.btn_share);
		listView = (ListView) findViewById(R.id.listView);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shootAndShare(shareContent);
			}
		});
	}
	
	private void initData() {
		adapter = new FcAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the adapter's own list directly, because the list view
				// has no header rows.
				MileageSnapshot ma = adapter.getMileageSnapshots().get(position);
				if(ma!=null && ma.Ranking!=0){
					// On the highest-consumption board a positive rank is negated before it is
					// passed on, so 3 becomes -3. The snapshot is the same object the adapter
					// holds, so the change persists, and a second tap finds the rank already
					// negative and leaves it alone.
					if(fcType == 2 && ma.Ranking>0 ){
						ma.Ranking= -ma.Ranking;
					}
					MedalManager.getInstance().gotoShowMedalActivity(RankingListActivity.this, ma);
				}
			}
		});
		doGetRankingDataTask();
	}
	
	private void doGetRankingDataTask() {
		// The ranking is fetched off the UI thread, and the result is passed back only through
		// refreshHandler.
		new Thread(){
			public void run() {
				List<MileageSnapshot> mas = MedalManager.getInstance().getRankingData(fcType);
				// A null result sends the failure message. An empty list still counts as success,
				// but addData ignores it, so the list stays blank and no toast appears.
				if(mas!=null){
					Message msg = refreshHandler.obtainMessage(RankingListActivity.MSG_SCREEN_GET_RANKING_DATA_SUCCESS);
					msg.obj = mas;
					refreshHandler.sendMessage(msg);
				}else{
					Message msg = refreshHandler.obtainMessage(RankingListActivity.MSG_SCREEN_GET_RANKING_DATA_FAIL);
					refreshHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	class FcAdapter extends BaseAdapter{
		 /**
		  * Rows are only ever appended by addData and never cleared, so a second fetch would add
		  * its rows after the first set.
		  */
		 private final ArrayList<MileageSnapshot> mileageSnapshots = new ArrayList<MileageSnapshot>();
		@Override
		public int getCount() {
			return mileageSnapshots.size();
		}

		@Override
		public Object getItem(int position) {
			return mileageSnapshots.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row view is inflated only when no recycled view is offered. Its child views
			// are cached in a ViewHolder tag so that reused rows skip the findViewById lookups.
			if(convertView==null){
				convertView = View.inflate(getApplication(), R.layout.ranking_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_circle_ranking = (TextView)convertView.findViewById(R.id.tv_circle_ranking);
				viewHolder.tv_AvgFc = (TextView)convertView.findViewById(R.id.tv_AvgFc);
				viewHolder.tv_cost_time = (TextView)convertView.findViewById(R.id.tv_cost_time);
				viewHolder.tv_travel_len = (TextView)convertView.findViewById(R.id.tv_travel_len);
				viewHolder.tv_begin_time = (TextView)convertView.findViewById(R.id.tv_begin_time);
				viewHolder.iv_arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
				viewHolder.tv_repeat = (TextView)convertView.findViewById(R.id.tv_repeat);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//置圆形的背景
			GradientDrawable gradientDrawable = getCircleRankingBg(mileageSnapshots, position);
			// Each branch sets the visibility explicitly because a recycled row may still show a
			// circle from a top-ten position.
			if(gradientDrawable!=null){
				viewHolder.tv_circle_ranking.setVisibility(View.VISIBLE);
				// The number shown in the circle is the list position plus one, not the snapshot's
				// Ranking field.
				viewHolder.tv_circle_ranking.setText((position+1) + "");
				viewHolder.tv_circle_ranking.setBackgroundDrawable(gradientDrawable);
				viewHolder.iv_arrow.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE still reserves the circle's and the arrow's space in the row.
				viewHolder.tv_circle_ranking.setVisibility(View.INVISIBLE);
				viewHolder.iv_arrow.setVisibility(View.INVISIBLE);
			}
			viewHolder.tv_repeat.setText("("+mileageSnapshots.get(position).FcRepeat+"次)");
			viewHolder.tv_AvgFc.setText("百公里油耗："+mileageSnapshots.get(position).AvgFc+"L/100KM");
			setCostTime(viewHolder.tv_cost_time, mileageSnapshots.get(position));
			viewHolder.tv_travel_len.setText("行程："+mileageSnapshots.get(position).TravelMa+"KM");
			setDate(viewHolder.tv_begin_time, mileageSnapshots.get(position));
			return convertView;
		}

		public void addData(ArrayList<MileageSnapshot> datas) {
			if(datas!=null&&datas.size()>0){
				mileageSnapshots.addAll(datas);
				notifyDataSetChanged();
			}
		}
		public ArrayList<MileageSnapshot> getMileageSnapshots() {
			return mileageSnapshots;
		}
	}

	static class ViewHolder{
		 TextView tv_circle_ranking;
		 TextView tv_AvgFc;
		 TextView tv_cost_time;
		 TextView tv_travel_len;
		 TextView tv_begin_time;
		 ImageView iv_arrow;
		 TextView tv_repeat;
	}
	
	private FcAdapter adapter;
	/**
	 * MaBeginTime and MaEndTime hold epoch milliseconds as text. Each is turned into a Date,
	 * formatted to "HHmmss" by DateUtil, then parsed back and reformatted as "HH:mm". For example,
	 * a start at 08:05:30 becomes "080530" and then "08:05", which gives "08:05-09:40". On a
	 * ParseException the label shows only the prefix.
	 */
	private void setCostTime(TextView tv,MileageSnapshot mas) {
		String result = "";
		try {
			Date starTime = new	Date(Long.parseLong(mas.MaBeginTime));
			Date endTime = new Date(Long.parseLong(mas.MaEndTime));
			String beginTime = DateUtil.getTime_HHmmss(starTime);
			String endTimestr = DateUtil.getTime_HHmmss(endTime);

		    SimpleDateFormat format = new SimpleDateFormat("HHmmss");
		    SimpleDateFormat format2 = new SimpleDateFormat("HHmmss");

		    SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");         
		    SimpleDateFormat newFormat2 = new SimpleDateFormat("HH:mm");         

	        Date start = format.parse(beginTime); // string to Date          
			Date end = format2.parse(endTimestr); // string to Date          
	          
			result = newFormat.format(start).toString() + "-" + newFormat2.format(end).toString();      

		} catch (ParseException e) {
			e.printStackTrace();
		} 
		tv.setText("耗时：" + result);
	}
	/**
	 * The trip's start time is shown as a date by DateUtil. Any exception leaves the text empty.
	 */
	private void setDate(TextView tv,MileageSnapshot mas) {
		String result = "";
		try {
			Date starTime = new	Date(Long.parseLong(mas.MaBeginTime));
			result = DateUtil.getDate_Chinese_STANDARD_DATE(starTime);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		tv.setText(result+"");
	}
	/**
	 * The palette is chosen by board type, and the row position is the index. Position 10 or
	 * higher returns null, which hides the circle and the arrow.
	 */
	private GradientDrawable getCircleRankingBg(ArrayList<MileageSnapshot> mileageSnapshots,int position){
		//油耗不同取不同的圆背景
		if(fcType == 1){
			return position < LOW_FC_CIRCLE_COLORS.length ? getDrawable(LOW_FC_CIRCLE_COLORS[position]) : null;
		}else{
			return position < HIGH_FC_CIRCLE_COLORS.length ? getDrawable(HIGH_FC_CIRCLE_COLORS[position]) : null;
		}
	}
	/**
	 * Builds a new oval filled with the given "#RRGGBB" colour for each call, so rows never share
	 * a drawable.
	 */
	private GradientDrawable getDrawable(String whichColor){
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setShape(GradientDrawable.OVAL);
		int fillColor = Color.parseColor(whichColor);
		gd.setColor(fillColor);//设置填充颜色
		return gd;
	}
	@Override
	protected void onDestroy() {
		HandlerUtil.remove(refreshHandler);
		super.onDestroy();
	}
}
