/*
 * Shows the current user's messages, newest first, in a pull-to-refresh list. On create it reads
 * up to MSG_COUNT rows for the user from the local message table and shows them. It then asks the
 * server for newer messages, sending the newest cached id, or an empty id for a first load that
 * shows a wait dialog. Worker threads call SC1126GetMessage and post results to handler, which
 * alone reassigns or extends dataList on the UI thread and copies it into the adapter. A
 * newest-messages result rewrites the user's cached rows with up to MSG_COUNT merged messages,
 * while pull-up appends older pages without caching them.
 */
package com.zendeza.ccbad.pi;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.ZytMessage;
import com.zendeza.ccbad.myview.PullRefreshListView;
import com.zendeza.ccbad.server.cmd.SC1126GetMessage;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息列表
 *
 */
public class ZytMessageActivity extends BaseGenActivity 
		implements PullRefreshListView.OnRefreshListener {

	private static final int BEGIN_LOAD_NEWEST = 1;
	private static final int LOAD_NEWEST_SUCCESS = 2;
	private static final int LOAD_NEWEST_FAILD = 3;
	private static final int BEGIN_RELOAD_NEWEST = 4;
	private static final int RELOAD_NEWEST_SUCCESS = 5;
	private static final int RELOAD_NEWEST_FAILD = 6;
	private static final int BEGIN_LOAD_OLD = 7;
	private static final int LOAD_OLD_SUCCESS = 8;
	private static final int LOAD_OLD_FAILD = 9;
	/**
	 * Page size sent to the server and also the cap on rows read from and written to the local
	 * table.
	 */
	private static final int MSG_COUNT = 20;
	
	private PullRefreshListView pflvMsgList;
	/**
	 * Reassigned by the handler to whatever list the worker thread posts; the adapter keeps its
	 * own copy.
	 */
	private List<ZytMessage> dataList;
	private ZytMessageAdapter adapter;
	/**
	 * Made non-cancelable and non-closable; it is shown only for a first load with no cached
	 * messages.
	 */
	private SocketWaitingDlg waitingDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_message);
		super.onCreate(savedInstanceState);
		
		pflvMsgList = (PullRefreshListView) findViewById(R.id.pflvMsgList);
		 adapter = new ZytMessageAdapter();
		 pflvMsgList.setAdapter(adapter);
		 pflvMsgList.setonRefreshListener(this);
		 pflvMsgList.onRefreshComplete();
		 
		 // Must exist before getData, which fills it from the local table.
		 dataList = new ArrayList<ZytMessage>();
		 waitingDlg = new SocketWaitingDlg();
		 waitingDlg.setCancelable(false);
		 waitingDlg.setClosable(false);
		 
		 setMiddleTitle("消息");
		 setLineVisibility(View.INVISIBLE);
		 // Runs last because the BEGIN_LOAD_NEWEST message it may post shows waitingDlg, created
		 // above.
		 getData();
	}
	
	/**
	 * Field initializer on the UI thread, so every dataList change made here happens on that
	 * thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg != null){
				switch(msg.what){
				case BEGIN_LOAD_NEWEST://开始获取最新数据
					waitingDlg.showWaitDialog(context, "正在加载数据...", null);
					break;
				case LOAD_NEWEST_SUCCESS:
					waitingDlg.closeWaitDialog();
					// The merged list becomes dataList outright; the worker thread built it from a
					// snapshot and no longer uses it.
					dataList = (List<ZytMessage>) msg.obj;
					adapter.setData(dataList);
					adapter.notifyDataSetChanged();
					pflvMsgList.onRefreshComplete();
					break;
				// A reload showed no wait dialog, so unlike LOAD_NEWEST_SUCCESS there is none to
				// close.
				case RELOAD_NEWEST_SUCCESS:
					dataList = (List<ZytMessage>) msg.obj;
					adapter.setData(dataList);
					adapter.notifyDataSetChanged();
					pflvMsgList.onRefreshComplete();
					break;
				case LOAD_NEWEST_FAILD://获取最新失败
					waitingDlg.closeWaitDialog();
					Toast.makeText(context, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					pflvMsgList.onRefreshComplete();
					break;
				case RELOAD_NEWEST_FAILD://获取最新失败
					pflvMsgList.onRefreshComplete();
					Toast.makeText(context, "刷新失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				case LOAD_OLD_SUCCESS:
					// Older pages are appended at the end, keeping the newest-first order, and are
					// not written to the local table.
					dataList.addAll((List<ZytMessage>) msg.obj);
					adapter.setData(dataList);
					adapter.notifyDataSetChanged();
					pflvMsgList.onRefreshComplete();
					break;
				case LOAD_OLD_FAILD://获取老数据失败
					pflvMsgList.onRefreshComplete();
					Toast.makeText(context, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			return false;
		}
	});
	
	private class ViewHolder{
		public TextView tvTime;
		public TextView tvMsg;
	}
	
	/**
	 * 先从本地数据库读取消息，再向服务器获取最新消息
	 */
	private void getData(){
		Cursor cu = null;
		try{
			// Quotes in the user id are doubled before going into the query, and descending id
			// puts the newest row first.
			String sqlStr = String.format("select * from message where user_id = '%s' order by id desc",
					escapeSql(CommonData.getString(Vars.UserId.name())));
			cu = SqliteManager.getInstance().executeQuery(sqlStr);
			if (cu != null) {
				while (cu.moveToNext()) {
					ZytMessage msg = new ZytMessage();
					msg.parseFromLocalDb(cu);
					dataList.add(msg);
					// Reading stops once MSG_COUNT messages are loaded, even if the table holds
					// more.
					if (dataList.size() >= MSG_COUNT)
						break;
				}
			}
		}catch(Exception ex){
			// On an exception, the rows read so far stay in dataList and are shown.
			ex.printStackTrace();
		}
		if(cu != null){
			cu.close();
		}
		// With a cache, index 0 holds the newest id, so the server call becomes a reload;
		// otherwise an empty id means a first load.
		if(dataList.size() > 0){
			adapter.setData(dataList);
			adapter.notifyDataSetChanged();
			getNewestDataFromServer(dataList.get(0).Id);
		}else
			getNewestDataFromServer("");
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote, so O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 从服务器获取最新的消息
	 * @param id
	 */
	private void getNewestDataFromServer(String id){
		final String fid = id;
		boolean isReload = false;
		// An empty or null id selects the first-load path with the wait dialog; any other id
		// selects the reload path.
		if(TextUtils.isEmpty(id))
			isReload = false;
		else
			isReload = true;
		final boolean forReload = isReload;
		if(forReload)
			handler.obtainMessage(BEGIN_RELOAD_NEWEST).sendToTarget();
		else
			handler.obtainMessage(BEGIN_LOAD_NEWEST).sendToTarget();
		// The copy is made on the UI thread so the worker never reads dataList while the handler
		// may replace or extend it.
		final List<ZytMessage> cached = new ArrayList<ZytMessage>(dataList);
		new Thread(){
			@Override
			public void run() {
				String uid = CommonData.getString(Vars.UserId.name());
				List<ZytMessage> list = SC1126GetMessage.getNewMsg(
						uid, fid, MSG_COUNT);
				// A null list means failure. A full page replaces dataList outright. A shorter
				// non-empty page goes in front of the existing messages, so 5 new plus 20 cached
				// gives 25. An empty page leaves dataList unchanged. The merged list is handed to
				// the UI thread, which alone changes dataList.
				if(list != null){
					List<ZytMessage> merged = cached;
					if(list.size() >= MSG_COUNT)
						merged = list;
					else if(list.size() > 0){
						list.addAll(cached);
						merged = list;
					}
					try{
						// The user's rows are deleted and the first MSG_COUNT merged messages
						// reinserted, so 25 merged messages leave 20 rows; an exception stops the
						// writes but the result is still posted.
						String sqlStr = String.format(
								"delete from message where user_id = '%s';", escapeSql(uid));
						SqliteManager.getInstance().executeNoQuery(sqlStr);
						for(int i=0;i<merged.size();i++){
							if(i < MSG_COUNT)
								SqliteManager.getInstance().executeNoQuery(merged.get(i).getInsertCmd());
							else
								break;
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					if(forReload)
						handler.obtainMessage(RELOAD_NEWEST_SUCCESS, merged).sendToTarget();
					else
						handler.obtainMessage(LOAD_NEWEST_SUCCESS, merged).sendToTarget();
				}else{
					if(forReload)
						handler.obtainMessage(RELOAD_NEWEST_FAILD).sendToTarget();
					else
						handler.obtainMessage(LOAD_NEWEST_FAILD).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * 从服务器端获取更多的老消息
	 * @param id
	 */
	private void getOldDataFromServer(String id){
		// The request is made relative to the id passed in, which pull-up sets to the oldest
		// message shown.
		handler.obtainMessage(BEGIN_LOAD_OLD).sendToTarget();
		final String fid = id;
		new Thread(){
			public void run() {
				String uid = CommonData.getString(Vars.UserId.name());
				List<ZytMessage> list = SC1126GetMessage
						.getOldMsg(uid, fid, MSG_COUNT);
				if(list != null){
					handler.obtainMessage(LOAD_OLD_SUCCESS, list).sendToTarget();
				}else{
					handler.obtainMessage(LOAD_OLD_FAILD).sendToTarget();
				}
			};	
		}.start();
	}
	
	private class ZytMessageAdapter extends BaseAdapter{
		private List<ZytMessage> dataList;
		/**
		 * Keeps one inflated row per position for the adapter's lifetime and does not use
		 * convertView.
		 */
		private SparseArray<View> viewList;		
		
		public ZytMessageAdapter() {
			this.dataList = new ArrayList<ZytMessage>();
			this.viewList = new SparseArray<View>();
		}
		
		public void setData(List<ZytMessage> data){
			// A null list leaves the current rows; otherwise the items are copied, so later
			// changes to the activity's list appear only after another setData.
			if(data != null){
				dataList.clear();
				dataList.addAll(data);
			}
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convert = null;
			ViewHolder holder = null;
			// The first request for a position inflates and stores a row; later requests reuse it
			// and refill its text.
			if(viewList.get(position) == null){
				convert = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.layout_message_item, null);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convert.findViewById(R.id.tvTime);
				holder.tvMsg = (TextView) convert.findViewById(R.id.tvMsg);
				convert.setTag(holder);
				viewList.put(position, convert);
			}else{
				convert = viewList.get(position);
				holder = (ViewHolder) convert.getTag();
			}
			ZytMessage msg = dataList.get(position);
			Date date = DateUtil.parseDate(msg.Dt);
			// An unparseable Dt is shown as the raw string instead of the formatted date.
			if(date != null)
				holder.tvTime.setText(
						DateUtil.getDate_Chinese_STANDARD(date));
			else
				holder.tvTime.setText(msg.Dt);
			holder.tvMsg.setText(msg.Msg);			
			return convert;
		}
		
	}

	@Override
	public void onPullUpRefresh() {
		// The list is newest first, so the last item is the oldest message and anchors the request
		// for older ones.
		int dataCount = dataList.size();
		if (dataCount > 0)
			getOldDataFromServer(dataList.get(dataCount - 1).Id);
		else
			getOldDataFromServer("");
	}

	@Override
	public void onPullDownRefresh() {
		// The first item is the newest, so its id asks the server only for messages after it; an
		// empty list triggers a first load instead.
		if(dataList.size() > 0)
			getNewestDataFromServer(dataList.get(0).Id);
		else
			getNewestDataFromServer("");
	}

}
