/*
 * Shows the vehicle's official maintenance reminders and records that the user has seen them. On
 * start a background thread runs the VC1040 command, and the handler keeps its current index, type
 * and buy date. A second thread then loads the maintenance item table. The handler reads the last
 * confirmed index and builds one reminder bubble per maintain_period row from that point up to the
 * current index. Confirming, sliding away or pressing back stores the current index as the
 * confirmed one, then opens MaintainOfficialActivity.
 */
package com.zendeza.ccbad.maintain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.RemindManager;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.MaintainItem;
import com.zendeza.ccbad.impl.table.MaintainPeriod;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保养提醒
 */
public class MaintainOfficialRemindActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "官方保养提醒界面";
	private Context mContext=MaintainOfficialRemindActivity.this;
	
	private static final int VC1040_RESPONSE	= 0;
	private static final int CLEAR_REMIND_RESPONSE	= 2;
	private static final int GET_MAINTAIN_ITEM_RESPONSE	= 3;
	/**
	 * The serial number is inserted as a quoted string literal, so any single quote in it must
	 * already be doubled before formatting.
	 */
	private static final String SELECT_MAINTAIN_PERIOD = "select * from maintain_period where (idx between %d and %d) and sn = '%s' order by idx asc;";
	
	private TextView titleView;
	private LinearLayout mBtnBack;
	private LinearLayout mBtnRight;
	private LinearLayout lnlyMaintainOfficialRemindContextAuto;
	private Button btnOfficialRemindKnowed;
	
	/**
	 * Filled from the VC1040 reply; "0" selects mileage titles, and any other value selects date
	 * titles.
	 */
	private String type="";
	private String buyDate="";
	/**
	 * Upper bound of the rows shown, and the index saved as confirmed by clearRemind.
	 */
	private int mNmpIdx=0;

	private SocketWaitingDlg waitingDlg;
	/**
	 * Written by the item-loading thread and read on the handler's thread; null there means
	 * loading returned no table.
	 */
	private Map<String, MaintainItem> itemMap;
	private SlidingFinishLayout slidingFinishLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.activity_maintain_official_remind);
		initView();
		initData();
		EventProducer.getInstance().produceEvent("test_upkeep_remind");
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("官方保养提醒");
		mBtnBack = (LinearLayout) findViewById(R.id.layout_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		mBtnRight = (LinearLayout) findViewById(R.id.layout_right);
		mBtnRight.setVisibility(View.INVISIBLE);
		lnlyMaintainOfficialRemindContextAuto=(LinearLayout) findViewById(R.id.lnlyMaintainOfficialRemindContextAuto);
		btnOfficialRemindKnowed=(Button) findViewById(R.id.btnOfficialRemindKnowed);
		btnOfficialRemindKnowed.setOnClickListener(this);
		waitingDlg=new SocketWaitingDlg();
		slidingFinishLayout=(SlidingFinishLayout) findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			
			@Override
			public void onSildingFinish() {
				clearRemind();
				finish();
			}
		});
	}
	
	// 初始化数据
	private void initData() {
		getMaintainOfficialData();
	}

	private void getMaintainOfficialData()
	{
		waitingDlg.showWaitDialog(mContext, "正在获取数据", null);
		
		new Thread()
		{
			public void run()
			{
				// Starts as an empty object so that the finally block always posts a non-null
				// reply; after an exception optString("scode") yields "" and the unknown-error
				// branch runs.
				JSONObject jsResult = new JSONObject();
				try
				{
					VcExecutor vcExecutor = BeanFactory.getBean(VcExecutor.class);

					JSONObject jsParam = new JSONObject();
					jsParam.put("vcmd", "VC1040");

					String strVCResult = vcExecutor.exec(jsParam.toString());
					jsResult = new JSONObject(strVCResult);
					Log.e("", "getMaintainOfficialData:"+jsResult);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					mHandler.obtainMessage(VC1040_RESPONSE, jsResult).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper and every branch
	 * below may touch views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message message)
		{
			switch(message.what)
			{
			case VC1040_RESPONSE:
				JSONObject jsResult = (JSONObject)message.obj;
				// "0000" is success and "3311" gets the network message; any other code, including
				// the empty one, is an unknown error.
				String strResultCode = jsResult.optString("scode");
				if(strResultCode.equals("0000"))
				{
					JSONObject jsInfo = jsResult.optJSONObject("Info");
					mNmpIdx = jsInfo.optInt("NmpIdx");
					type=jsInfo.optString("Type");
					buyDate=jsInfo.optString("BuyDate");
					// The waiting dialog stays open here and is closed only when the item table
					// arrives.
					getMaintainItems();
				}
				else if (strResultCode.equals("3311"))
				{
					GeneralUtil.showMyAlert(mContext, "温馨提示", "获取数据失败，请检查网络设置。");
					waitingDlg.closeWaitDialog();
				}
				else
				{
					GeneralUtil.showMyAlert(mContext, "温馨提示", "获取数据失败，未知错误。");
					waitingDlg.closeWaitDialog();
				}
				break;
			case GET_MAINTAIN_ITEM_RESPONSE:
				waitingDlg.closeWaitDialog();
				
				if(itemMap==null)
				{
					GeneralUtil.showMyAlert(mContext, "温馨提示", "获取数据失败，请检查网络设置。");
					break;
				}
				
				//从上次已确认的idx之后开始显示
				String dbIdx=RemindManager.Instance.getBusinessRemindSetting(CommonData.LastConnectedDevice.ObdDeviceId, "OfficialMntRemind");
				// Example: stored "3" with mNmpIdx 5 gives beginIdx 4, so rows 4 and 5 are shown;
				// stored "5" stays 5 and shows only row 5; stored "7" gives an empty BETWEEN range
				// and the "no maintenance" bubble.
				int beginIdx=NumberUtil.toInt(dbIdx);
				if(beginIdx<mNmpIdx)
				{
					beginIdx++;
				}
				
				addRemindView(itemMap, beginIdx, mNmpIdx, type, buyDate);
				break;
			case CLEAR_REMIND_RESPONSE:
				waitingDlg.closeWaitDialog();
				startActivity(new Intent(MaintainOfficialRemindActivity.this,MaintainOfficialActivity.class));
				finish();
				break;
			}
			
			return false;
		}
	});
	
	private void getMaintainItems()
	{
		new Thread()
		{

			@Override
			public void run() {
				try {
					// The map is stored in the field before posting, because the handler reads the
					// field rather than message.obj.
					itemMap=MaintainItemProvider.getMaintainItems();
					mHandler.obtainMessage(GET_MAINTAIN_ITEM_RESPONSE,itemMap).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	
	/**
	 * 添加保养提醒view
	 * @param itemMap 保养项目表
	 * @param beginIdx 开始idx
	 * @param endIdx 结束idx
	 * @param type  0=里程点类型，其他=时间点类型
	 * @param buyDate 购买日期，时间保养使用
	 */
	private void addRemindView(Map<String, MaintainItem> itemMap,  int beginIdx,int endIdx, String type, String buyDate)
	{
		Cursor cursor=null;
		try {
			//爱车XXX
			String rightTag="爱车"+CommonData.LastConnectedDevice.Lpno;
			String sn=CommonData.LastConnectedDevice.ObdSn;
			// A null serial is formatted as the text null, so the query matches sn = 'null'.
			String sql=String.format(SELECT_MAINTAIN_PERIOD, beginIdx,endIdx,sn==null?null:sn.replace("'", "''"));
			cursor= SqliteManager.getInstance().executeQuery(sql);
			if(cursor!=null&&cursor.getCount()>0)
			{
				// One MaintainPeriod is reused for every row, and parseDataFromLocalDb overwrites
				// its fields each time.
				MaintainPeriod mPeriod=new MaintainPeriod();
				while (cursor.moveToNext())
				{
					mPeriod.parseDataFromLocalDb(cursor);
					//购买日期加上保养周期月数，得到保养日期
					Date date=DateUtil.parseDate(buyDate);
					Calendar calendar=Calendar.getInstance();
					calendar.setTime(date);
					// The due date is the buy date plus Month months; Calendar clamps the day, so
					// day 31 plus one month lands on the last day of a shorter month.
					calendar.add(Calendar.MONTH, NumberUtil.toInt(mPeriod.Month));
				
					String nextMaintainDate=DateUtil.getDate_STANDARD_DATE(calendar.getTime());
					//重置气泡中的标题
					String title="";
					// The due date is computed even for mileage types, but only the time branch
					// uses it.
					if(type.equals("0")){//里程
						title=mPeriod.Mileage+"KM"+"保养项目";
					}else{//时间
						title=nextMaintainDate+"保养项目";
					}
						
					
					// Items is a comma list of item keys; in "1,,3" the empty entry is skipped, as
					// is any key missing from itemMap.
					String[] indexs=mPeriod.Items.split(",");
					MiantainOfficailRemindView mView=new MiantainOfficailRemindView(mContext);
					List<MiantainOfficailRemindView.RemindItem> remindList=new ArrayList<MiantainOfficailRemindView.RemindItem>();
					
					for (int i = 0; i < indexs.length; i++) {
						if(!TextUtils.isEmpty(indexs[i])&&itemMap.containsKey(indexs[i]))
						{
							MiantainOfficailRemindView.RemindItem item = mView.createRemindItem();
							item.Name=itemMap.get(indexs[i]).Name;
							item.Desc=itemMap.get(indexs[i]).Desc;
							if(type.equals("0")){
							item.Tag="保养里程点："+mPeriod.Mileage+"KM";
							}
							else{
								item.Tag="保养时间点："+nextMaintainDate;
							}
							remindList.add(item);
						}
					}
					mView.addRemindView(remindList,rightTag,title);
					lnlyMaintainOfficialRemindContextAuto.addView(mView);
				}
				// Called once after every row has been turned into a view.
				mPeriod.close();
			}else
			{
				// Reached when the cursor is null or has no rows, so the screen still shows a
				// single "no maintenance" bubble.
				Log.e("error", "增加官方保养气泡提醒视图失败。beginIdx="+beginIdx+"  endIdx="+endIdx);
				MiantainOfficailRemindView mView=new MiantainOfficailRemindView(mContext);
				mView.addRemindView(null,rightTag,"无需保养");
				lnlyMaintainOfficialRemindContextAuto.addView(mView);
			}
		} catch (Exception e) {
			Log.e("error", "增加官方保养气泡提醒视图出错。e="+e.getMessage());
		}finally{
			// The cursor is closed whether rendering succeeded or threw.
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The confirm button relies on CLEAR_REMIND_RESPONSE to leave the screen; back also
		// finishes at once.
		if(v==btnOfficialRemindKnowed){
			clearRemind();
		}else if(v == mBtnBack){
			clearRemind();
			finish();
		}
	}
	
	/**
	 * Runs the remind cancellation and the index save off the main thread. The message is sent
	 * even if they throw, so the dialog always closes and navigation always follows.
	 */
	private void clearRemind()
	{
		EventProducer.getInstance().produceEvent("test_upkeep_confirm");
		
		waitingDlg.showWaitDialog(mContext, "正在同步数据", null);

		new Thread()
		{
			public void run()
			{
				try {
					String strDeviceId = CommonData.LastConnectedDevice.ObdDeviceId;
					String strBusiness = "OfficialMntRemind";
					
					// The reminder is cancelled first, then the current index is saved so the next
					// visit starts after it.
					RemindManager.Instance.cancleBusinessRemind(strDeviceId, strBusiness);
					//设置提醒的idx
					RemindManager.Instance.setBusinessRemindSetting(strDeviceId, strBusiness, ""+mNmpIdx);
				} catch (Exception e) {
					Log.e("error", "官方保养提醒界面processOfficialMiantainRemindFinish出错："+e.getMessage());
				}
				
					Message msg = new Message();
					msg.what=CLEAR_REMIND_RESPONSE;
					mHandler.sendEmptyMessage(msg.what);
			}
		}.start();
	}
	
	
}
