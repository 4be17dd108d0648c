/*
 * Hosts a horizontal list with a draggable marker line. Dragging the marker resizes a padding view
 * to its left, which moves the marker across the content area. When the list reaches its left end,
 * the registered listener is asked for more data. The constructor must call initView first,
 * because the other init methods use the views it finds.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.view.HorizontialListView;
import com.zendeza.ccbad.diag.view.TableLineView;

public class TrendTableView extends LinearLayout {

	public int mStartX;
	public Context mContext;
	private ImageView mRedLineView;
	private RelativeLayout mContentLayout;
	private View mPaddingView;
	private HorizontialListView mListView;
	protected TableLineView.onStatusChangeLisener mStatusChangeLisener;

	public TrendTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		//初始化红线
		initRedLineView();
		initListViewEndListener();
	}

	public void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.trend_table_line_view, this, true);
		mContentLayout = (RelativeLayout) findViewById(R.id.layout_content);
		mPaddingView = findViewById(R.id.paddingview);
		mListView = (HorizontialListView) findViewById(R.id.listView);
	}

	// 初始化listView滑动事件刷新
	// 初始化数据接口方法
	public void initListViewEndListener() {
		mListView.setMoveToLeftEndRefrshListener(new HorizontialListView.onMoveToLeftEndRefrshListener() {
			@Override
			public void onMoveToLeftRefrsh() {
				if (mStatusChangeLisener != null) {
					mStatusChangeLisener.onNeedRefreshData();
				}
			}
		});
	}

	public void setOnStatusChangeLisener(TableLineView.onStatusChangeLisener lisener) {
		mStatusChangeLisener = lisener;
	}

	public void initRedLineView() {
		mRedLineView = (ImageView) findViewById(R.id.select_line);
		mRedLineView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Stores the touch offset inside the marker. MOVE uses screen coordinates, so
					// subtracting this offset recovers the marker's intended left position.
					mStartX = (int) ev.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					int endX = (int) ev.getRawX();
					onDragRedLineView(endX);
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning true consumes the gesture, so the marker keeps receiving the MOVE
				// events.
				return true;
			}

		});
	}

	/**
	 * 拖动红线
	 * 
	 * @param endX
	 */
	protected void onDragRedLineView(int endX) {
		
		 int contentWidth = mContentLayout.getWidth(); 
		 int rightMaxWidth = contentWidth-((View)mRedLineView).getWidth();
		 // For example, with content width 1000, a marker 40 wide and left padding 10, the
		 // marker's range is 85 to 960. The lower limit is checked last, so it wins if the two
		 // limits cross.
		 int leftMinWidth = contentWidth/10-mRedLineView.getPaddingLeft()-5;
		int rightSize = endX-mStartX-mRedLineView.getWidth()/2;
		if(rightSize>rightMaxWidth){
		rightSize= rightMaxWidth;
		}
		
		
		if(rightSize<leftMinWidth)
		rightSize=leftMinWidth;
		
		//设置新宽度
		ViewGroup.LayoutParams params = mPaddingView.getLayoutParams();
		// The padding view's width is what actually places the marker.
		params.width = rightSize;
		mPaddingView.setLayoutParams(params);
		
	}

	/**
	 * 设置listView的适配器，这里可以能是第一次去取数据时为全部数据，也可以是更多时不全部数据
	 * 
	 * @param adapter
	 */
	public void setListViewAdapter(BaseAdapter adapter, boolean isFirstData, int newAddSize) {
		if (mListView != null) {
			mListView.setAdapter(adapter);
			int adapterSize = adapter.getCount();// 总数据总数
			// 第一次进来，需要伪造滑动时的面板出现
			if (isFirstData) {
				if(adapterSize>=20){
					// On a first load of 20 or more items the list opens near the newest end, e.g.
					// 30 items selects item 20.
					mListView.setSelection(adapterSize-10);//模拟向右滑10个
				}else{
					mListView.setmMinX(0);
				}
			} else {
				// After loading more items, the list jumps halfway into the new block, e.g. 12 new
				// items selects item 6.
				mListView.setSelection(newAddSize / 2);
			}
		}
	}
	
}
