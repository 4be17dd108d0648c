/*
 * Draws a fuel-consumption trend chart. It inflates a layout holding a horizontal list of
 * HistoryItem entries (fed through QuxianAdapter) and a draggable vertical selection line with a
 * floating tag. The tag shows the date and value under the line. Dragging sets the width of a
 * padding view left of the line, and the selected entry is worked out from that width, the list's
 * first visible position and its first child's width, with two feed entries per list child. After
 * each list redraw the time text is refreshed, and while the list is touched (or on the first
 * draw) the tag is refreshed too. setFeeds must run before setLineType because it creates the
 * adapter, and a listener must be set before the left-end refresh or the button click fires.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.adapter.QuxianAdapter;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 趋势分析折线图自定义View
 * @ClassName TableLineView
 */
public class TableLineView extends LinearLayout implements View.OnClickListener{
	/**一页显示20条数据*/
	private final int MAX_SIZE_IN_ONE_PAGE = 20;
	/**
	 * Line types choose which HistoryItem value the tag shows (getFc_100km or getFc_ph), the unit
	 * suffix, and the axis labels written by setLineType.
	 */
	private final int LINE_TYPE_FCP100 = 1;
	private final int LINE_TYPE_FCPh = 2;
	private final Context mContext;

	private HorizontialListView listView; //自定义ListView对象
	private LayoutInflater inflater;
	private TextView timeText;
	
	private TextView text_id_for_value1;
	private TextView text_id_for_value2;
	private TextView text_id_for_value3;
	private TextView text_id_for_value4;
	private TextView text_id_for_value5;
	private TextView text_id_for_value6;
	private TextView text_id_for_value7;
	
	private ImageView selectView; //当前选中的选中View
	private TextView select_tag;
	private RelativeLayout.LayoutParams selectTagParams;
	private QuxianAdapter mAdapter; //适配器对象
	/**
	 * Starts as an empty list so the size checks work before setFeeds; index math treats each list
	 * child as covering two consecutive entries.
	 */
	private List<HistoryItem> feeds = new ArrayList<HistoryItem>();
	private View listLayout;
	private View paddingView;
	/**
	 * Pixel offset of the selection line; it is written by the drag and red-line methods and
	 * overwritten again inside getCurrentSelectDate and getCurrentSelectData.
	 */
	private	int mSelectViewPostion;
	private final Timer minTimer = new Timer();
	/**
	 * Touch-down x inside the selection line, subtracted while dragging so the line keeps the same
	 * grab point instead of jumping by that offset.
	 */
	protected int startX;
	protected boolean mIsPointAtScreenFlag = true; //是否是手指在屏幕上滑动 true 是  false 否
	private int currentTrendType = LINE_TYPE_FCP100;
	protected onStatusChangeLisener mStatusChangeLisener; 
	/**
	 * True from a list ACTION_DOWN until its ACTION_UP; while set, every onDrawEnd also refreshes
	 * the tag.
	 */
	private final AtomicBoolean isListViewOnTouch = new AtomicBoolean(false);
	/**
	 * Guards onDrag against re-entry while a drag update is still running.
	 */
	private final AtomicBoolean isOnDragIn = new AtomicBoolean(false);
	/**
	 * Lets the very first onDrawEnd refresh the tag even though nothing has touched the list yet.
	 */
	private boolean isViewFirstIn = true;
	/**
	 * Set on list down or move and cleared nowhere here; callers read it through
	 * getListViewFirstOnTouch.
	 */
	private boolean isListViewFirstOnTouch = false;
	
	public TableLineView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public TableLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**执行所有控件的初始化操作*/
	private void init(){
		inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.tablelineview, this,true);

		paddingView = findViewById(R.id.paddingview);
		listLayout = findViewById(R.id.listlayout);
		listView = (HorizontialListView) findViewById(R.id.listView);
		timeText = (TextView) findViewById(R.id.time);
		text_id_for_value1 = (TextView) findViewById(R.id.text_id_for_value1);
		text_id_for_value2 = (TextView) findViewById(R.id.text_id_for_value2);
		text_id_for_value3 = (TextView) findViewById(R.id.text_id_for_value3);
		text_id_for_value4 = (TextView) findViewById(R.id.text_id_for_value4);
		text_id_for_value5 = (TextView) findViewById(R.id.text_id_for_value5);
		text_id_for_value6 = (TextView) findViewById(R.id.text_id_for_value6);
		text_id_for_value7 = (TextView) findViewById(R.id.text_id_for_value7);
		selectView = (ImageView) findViewById(R.id.select_line);
		select_tag = (TextView) findViewById(R.id.select_tag);
		// Kept and mutated in place by both tag methods, then reapplied with setLayoutParams so
		// the RelativeLayout rules take effect.
		selectTagParams = (RelativeLayout.LayoutParams) select_tag.getLayoutParams(); 

		/**主线移动*/
		selectView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int action = ev.getAction();
				int moveX;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) ev.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					moveX = (int) ev.getRawX();
					onDrag(moveX);
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		/** move to drag */
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
	            int action = ev.getAction();
	            switch(action) {
	            case MotionEvent.ACTION_DOWN:
	            	mIsPointAtScreenFlag = true;
	            	isListViewOnTouch.compareAndSet(false, true);
	            	isListViewFirstOnTouch = true;
	                break;
	            case MotionEvent.ACTION_UP:
	            	mIsPointAtScreenFlag = false;
	            	isListViewOnTouch.compareAndSet(true, false);
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	isListViewFirstOnTouch = true;
	            	break;
	            }

	            return true;
			}
		});
		
		// Runs after each list draw. On HONEYCOMB_MR2 and newer the tag update is posted as
		// message 2, so it runs after the current draw pass instead of inside it.
		listView.setViewDrawEndListener(new HorizontialListView.onViewDrawEndListener() {
			
			@Override
			public void onDrawEnd() {
				refreshTimeDateShow();
				
				if(isListViewOnTouch.get()||isViewFirstIn){
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
						handler.sendEmptyMessage(2);
					}else{
						onDragTagData();
					}
					isViewFirstIn = false;
				}
			}
				
		}); 
		
		// Reaching the list's left end asks the owner for more data, so setOnStatusChangeLisener
		// must have been called by then.
		listView.setMoveToLeftEndRefrshListener(new HorizontialListView.onMoveToLeftEndRefrshListener() {
			
			@Override
			public void onMoveToLeftRefrsh() {
				mStatusChangeLisener.onNeedRefreshData();
			}
		});
		
	}
	
	/**
	 * Clamps a page window over feeds. For example, with 30 entries and first visible child 20, 41
	 * ≥ 30 gives 30 - 20 = 10, and the last index 30 is cut to 29. The label then shows the
	 * selected date converted from YYMMDD; any exception leaves the old text.
	 */
	public void refreshTimeDateShow(){
			try {
				if(feeds.size()==0){
					return;
				}Date currentDate;
				int firstPostion = listView.getFirstVisiblePosition()*2 + 1;
				if(firstPostion >= feeds.size()){
					if(feeds.size() > MAX_SIZE_IN_ONE_PAGE){
						firstPostion = feeds.size() - MAX_SIZE_IN_ONE_PAGE;
					}else{
						firstPostion = 0;
					}
					Log.e("------", "index out of max errow");
				}
				int lastPostion = firstPostion + MAX_SIZE_IN_ONE_PAGE;
				if(feeds.size() <= lastPostion){
					lastPostion = feeds.size()-1;
				}
				if (getCurrentSelectDate() != null) {
					currentDate = CommonUtil.YYMMDD2Date(getCurrentSelectDate());
					String currentString = CommonUtil.date2ShowYYMMDD(currentDate);
					timeText.setText(currentString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}



	
	/**
	 * Created on the thread that builds the view, so message 2 runs onDragTagData on that looper;
	 * returning false also lets the default handleMessage run.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				onDragTagData();
			break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**主线向左/向右滑动*/
	protected void onDrag(int moveX)
	{
		// A call made while a drag update is in progress is dropped rather than queued.
		if(isOnDragIn.get()){
			Log.i("", "onDrag 重入");
			return;
		}
		
		isOnDragIn.compareAndSet(false, true);
		int displayWidth = listLayout.getWidth();
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		setSelectViewParams(params,displayWidth, moveX);
		isOnDragIn.compareAndSet(true, false);
	}
	
	/**
	 * Example: with line width 40, startX 20 and moveX 600, the width is 600 - 20 - 20 = 560. With
	 * displayWidth 1000 it is capped at 960, and it is raised to at least 1000/10 - paddingLeft -
	 * 5 (85 for padding 10). The tag is then repositioned.
	 */
	private synchronized void setSelectViewParams(ViewGroup.LayoutParams params, int displayWidth, int moveX){
		params.width = moveX - startX - selectView.getWidth()/2;
		if (params.width > displayWidth - selectView.getWidth()) {
			params.width = displayWidth - selectView.getWidth();
		}
		if (params.width < (displayWidth/10) - selectView.getPaddingLeft() - 5) {
			params.width = (displayWidth/10) - selectView.getPaddingLeft() - 5;
		}
		mSelectViewPostion = params.width;
		paddingView.setLayoutParams(params);
		
		setSelectDataTagAuto();
	}
	
	/**
	 * Feeds the layout width in as a raw x, pushing the line toward the right edge within the
	 * clamps of setSelectViewParams.
	 */
	public void resetSelectLine(){
		int displayWidth = listLayout.getWidth();
		onDrag(displayWidth);
	}
	
	public void onDragTagData(){
		setSelectDataTagAuto();
	}
	
	/**设置当前的选中条数据*/
	public void setSelectDataTagManual(String selectData, String selectDate){
		// Puts the tag right of the line when the space right of the padding view exceeds
		// fuel_main_line_width, otherwise left of it. addRule(verb, 0) clears the opposite
		// alignment first. A value of "0" or "0.00" hides the tag.
		if(TextUtils.isEmpty(selectData) || TextUtils.isEmpty(selectDate)){return;}
		Date currentDate = CommonUtil.YYMMDD2Date(selectDate);
		String currentString2 = CommonUtil.date2ShowYY_MM_DD(currentDate);
		int displayWidth = listLayout.getWidth();
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		int width = (int) (displayWidth - params.width);
		float lineWidth = getResources().getDimension(R.dimen.fuel_main_line_width);
		if (width > lineWidth) {
			selectTagParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);  
			selectTagParams.addRule(RelativeLayout.ALIGN_LEFT, -1);  
			selectTagParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.select_line);
			selectTagParams.setMargins(26, 0, 0, 0);
		}else{
			selectTagParams.addRule(RelativeLayout.ALIGN_LEFT, 0);  
			selectTagParams.addRule(RelativeLayout.ALIGN_RIGHT, -1);  
			selectTagParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.select_line);
			selectTagParams.setMargins(0, 0, 47, 0);
		}
		select_tag.setLayoutParams(selectTagParams);
		if(TextUtils.isEmpty(selectData) || selectData.equals("0") || selectData.equals("0.00")){
			select_tag.setVisibility(View.GONE);
		}else{
			select_tag.setVisibility(View.VISIBLE);
			String value = selectData;
			if(currentTrendType  == LINE_TYPE_FCP100){
				value += "L/100KM";
			}else{
				value += "L/H";
			}
			select_tag.setText(currentString2 + "   " + value);
		}
		
	}
	
	/**设置当前的选中条数据*/
	private void setSelectDataTagAuto(){
		// Same placement as the manual version, but it reads the date and value under the line
		// itself and takes the left margin from a dimension. It returns early when no date
		// resolves, for example with empty feeds or no list children.
		if(getCurrentSelectDate() == null){return;}
		mSelectViewPostion = (int) paddingView.getLayoutParams().width;
		int displayWidth = listLayout.getWidth();
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		int width = (int) (displayWidth - params.width);
		Date currentDate = CommonUtil.YYMMDD2Date(getCurrentSelectDate());
		String currentString2 = CommonUtil.date2ShowYY_MM_DD(currentDate);
		float lineWidth = getResources().getDimension(R.dimen.fuel_main_line_width);
		if (width > lineWidth) {
			selectTagParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);  
			selectTagParams.addRule(RelativeLayout.ALIGN_LEFT, -1);  
			selectTagParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.select_line);
			float marginsLeft = getResources().getDimension(R.dimen.trend_table_line_margins_left);
			selectTagParams.setMargins((int)marginsLeft, 0, 0, 0);
		}else{
			selectTagParams.addRule(RelativeLayout.ALIGN_LEFT, 0);  
			selectTagParams.addRule(RelativeLayout.ALIGN_RIGHT, -1);  
			selectTagParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.select_line);
			selectTagParams.setMargins(0, 0, 47, 0);
		}
		select_tag.setLayoutParams(selectTagParams);
		if(TextUtils.isEmpty(getCurrentSelectData()) || getCurrentSelectData().equals("0") || getCurrentSelectData().equals("0.00")){
			select_tag.setVisibility(View.GONE);
		}else{
			select_tag.setVisibility(View.VISIBLE);
			String value = getCurrentSelectData();
			if(currentTrendType  == LINE_TYPE_FCP100){
				value += "L/100KM";
			}else{
				value += "L/H";
			}
			select_tag.setText(currentString2 + "   " + value);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only btn_ckxq is handled; the owner receives the date under the line, which may be null.
		if(v.getId() == R.id.btn_ckxq){
			mStatusChangeLisener.onLeftTopButtonClick(v, getCurrentSelectDate());
		}
	}
	
	/**根据线类型设置刻度文字*/
	public void setLineType(int type){
		// mAdapter must exist (from setFeeds). Any type other than the two constants updates the
		// adapter and tag but leaves the axis labels unchanged.
		currentTrendType = type;
		mAdapter.setType(currentTrendType);
		onDragTagData();
		switch (type) {
		case LINE_TYPE_FCP100:
			text_id_for_value1.setText("16L");
			text_id_for_value2.setText("14L");
			text_id_for_value3.setText("12L");
			text_id_for_value4.setText("10L");
			text_id_for_value5.setText("8L");
			text_id_for_value6.setText("6L");
			text_id_for_value7.setText("4L");
			break;
		case LINE_TYPE_FCPh:
			text_id_for_value1.setText("3.5L");
			text_id_for_value2.setText("3L");
			text_id_for_value3.setText("2.5L");
			text_id_for_value4.setText("2L");
			text_id_for_value5.setText("1.5L");
			text_id_for_value6.setText("1L");
			text_id_for_value7.setText("0.5L");
			break;
		default:
			break;
		}
	}

	public void setSelection(int select){
		Log.i("", "select:"+select);
		listView.setSelection(select);
	}
	
	public void setCurrentSelection(float select){
		listView.setCurrentSelection(select);
	}
	
	/**line select to curate one by one*/
	private final int  REDLINE_OFFSET = 2;
	/**
	 * select is in item units: 0.5 is subtracted, then it is capped at half the feed count, the
	 * number of list children. Example: select 3.5 gives 3; with itemwidth 100, padingwidth 20 and
	 * marginleftwidth 10, the width is 300 - 22 + 10 = 288, then clamped like a drag. Unlike a
	 * drag, the tag is not refreshed here.
	 */
	public void setRedLineSelection(float select){
		Log.i("", "setRedLineSelection(float) in");
		select = select - 0.5f;
		if(select > feeds.size()/2){
			select = feeds.size()/2;
		}
		int selectViewwidth = getResources().getDimensionPixelSize(R.dimen.padingwidth) + getResources().getDimensionPixelSize(R.dimen.padingwidth_right) + 6;
		int leftwidth = getResources().getDimensionPixelSize(R.dimen.padingwidth) + REDLINE_OFFSET;
		
		int displayWidth = listLayout.getWidth();
		int itemwidth = getResources().getDimensionPixelSize(R.dimen.horizeon_item);
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		params.width = (int) (itemwidth*select - leftwidth+ getResources().getDimensionPixelSize(R.dimen.marginleftwidth));
		if (params.width > displayWidth - selectViewwidth) {
			params.width = displayWidth - selectViewwidth;
		}
		if (params.width < (displayWidth/10) - selectView.getPaddingLeft() - 5) {
			params.width = (displayWidth/10) - selectView.getPaddingLeft() - 5;
		}
		mSelectViewPostion = params.width;
		paddingView.setLayoutParams(params);
		
	}
	
	/**line select to curate by auto way*/
	public void setRedLineCureateSelection(float select){
		Log.i("", "setRedLineSelection(float) in");
		select = select - 0.5f;
		if(select > feeds.size()/2){
			select = feeds.size()/2;
		}
		int displayWidth = listLayout.getWidth();
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		if (params.width < (displayWidth/10) - selectView.getPaddingLeft() - 5) {
			params.width = (displayWidth/10) - selectView.getPaddingLeft() - 5;
		}
		
		paddingView.setLayoutParams(params);
	}
	
	
	public HorizontialListView getListView(){
		return listView;
	}
	
	public boolean getListViewFirstOnTouch(){
		return isListViewFirstOnTouch;
	}
	
	/**
	 * Stores the caller's list reference and builds a new adapter each call; the line is shown for
	 * non-empty data but not hidden again for empty data.
	 */
	public void setFeeds(List<HistoryItem> feeds, int type){
		this.feeds = feeds;
		if(feeds.size() > 0){
			selectView.setVisibility(View.VISIBLE);
		}
		Log.i("", "性能,feeds:" + this.feeds.size());
		mAdapter = new QuxianAdapter(feeds, mContext, type);
		listView.setAdapter(mAdapter);
	}
	
	/**
	 * Setting the same adapter again makes the list rebuild its children from the current feeds.
	 */
	public void dataNotifyDataSetChanged(){
		if(mAdapter != null){
			listView.setAdapter(mAdapter);
		}
	}
	
	public int getPadding(){
		return listView.getPadding();
	}
	
	public String getCurrentSelectDate(){
		String selectDate = null;
		if(feeds == null || feeds.size() == 0){return selectDate;}
		try {
			// Example: paddingView width 300, child width 200, padingwidth 20, marginleftwidth 10,
			// first child left -50 gives 300 + 50 + 20 - 10 + 50 = 410. With first visible 4 the
			// index is 8 + 820/200 = 12. A missing child or out-of-range index falls into the
			// catch and returns null.
			mSelectViewPostion = paddingView.getWidth() + (listView.getChildAt(0).getWidth()/4) + getResources().getDimensionPixelSize(R.dimen.padingwidth) - 
					getResources().getDimensionPixelSize(R.dimen.marginleftwidth) - listView.getChildAt(0).getLeft();
			int postion =(listView.getFirstVisiblePosition()*2 + (mSelectViewPostion*2)/listView.getChildAt(0).getWidth());
			selectDate = feeds.get(postion).getDate();
		} catch (Exception e) {}
		return selectDate;
	}
	
	public String getCurrentSelectData(){
		if(feeds == null || feeds.size() == 0){return "";}
		String selectData = "";
		try {
			// Same index math as getCurrentSelectDate; an exception or unknown line type yields
			// the empty string.
			mSelectViewPostion = paddingView.getWidth() + (listView.getChildAt(0).getWidth()/4) + getResources().getDimensionPixelSize(R.dimen.padingwidth) - 
					getResources().getDimensionPixelSize(R.dimen.marginleftwidth) - listView.getChildAt(0).getLeft();
			int postion =(listView.getFirstVisiblePosition()*2 + (mSelectViewPostion*2)/listView.getChildAt(0).getWidth());
			if(currentTrendType  == LINE_TYPE_FCP100){
				return feeds.get(postion).getFc_100km();
			}else if(currentTrendType  == LINE_TYPE_FCPh){
				return feeds.get(postion).getFc_ph();
			}
		} catch (Exception e) {
		}
		return selectData;
	}
	
	public void autoMove(){

	}

	public void setmMinX(int mMinX) {
		listView.setmMinX(mMinX);
	}
	
	public void setOnStatusChangeLisener(onStatusChangeLisener lisener){
		mStatusChangeLisener = lisener;
	}
	
	public interface onStatusChangeLisener{
		/**点击左上角的按钮监听*/
		void onLeftTopButtonClick(View view, String currentDate);
		void onNeedRefreshData();
	}
	
	/**
	 * kedu needs at least seven entries. Labels are found as text_id_for_value1 plus 0 to 6, so
	 * the seven generated ids must be consecutive. Any exception is printed and the remaining
	 * labels keep their text.
	 */
	public void setTitleString(String titleString, final String[] kedu){
		try {
			((TextView)findViewById(R.id.title)).setText(titleString);
			if(kedu == null){return;}
					for (int i = 0; i < 7; i++) {
						View temp = findViewById(R.id.text_id_for_value1+i);
						((TextView)temp).setText(kedu[i]);
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setButtonDisableShow(){
	}

	/**
	 * Stops the timer when the view leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		minTimer.cancel();
	}

	
}
