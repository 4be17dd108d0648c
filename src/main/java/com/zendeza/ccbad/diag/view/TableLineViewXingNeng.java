/*
 * A horizontal chart strip that shows a list of HistoryItem entries under a draggable selector
 * line, a label with the visible month range, and a detail button. Dragging the selector resizes a
 * padding view that sits to its left, and the selected date is then worked out from that width,
 * the first visible list position and the child width, with each list child standing for two
 * feeds. After each list draw the label is rebuilt; once the finger has left the list, a Timer
 * posts to the Handler so autoMove runs on the handler's thread. Call setFeeds before any date
 * lookup, and set the listener before the button is clicked or the list reaches its left end,
 * since both call it directly.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.adapter.QuxianAdapter;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TableLineViewXingNeng extends LinearLayout implements View.OnClickListener {

	/**
	 * Receives button clicks and requests to load more data; it is called without a null check.
	 */
	protected onStatusChangeLisener mStatusChangeLisener;
	
	public interface onStatusChangeLisener  {
		void onLeftTopButtonClick(View v, String selectDate);

		void onNeedRefreshData();
	}
	
	
	private HorizontialListView listView;
	private List<HistoryItem> feeds = new ArrayList<HistoryItem>();
	private LayoutInflater inflater;
	private final Context mContext;
	private QuxianAdapter mAdapter;
	/**
	 * Number of feeds treated as one screen when building the month-range label.
	 */
	private final static int MAX_SIZE_IN_ONE_PAGE = 20;
	protected int startX;
	private View paddingView;
	private ImageView selectView;

	private TextView timeText;

	/**
	 * True while a finger is down on the list; it starts true, so a draw before any touch does not
	 * schedule autoMove.
	 */
	protected boolean mIsPointAtScreenFlag = true;

	private final Timer minTimer = new Timer();

	private View listLayout;

	/**
	 * Bound to the looper of the thread that builds the view, so a message sent from the Timer
	 * thread runs autoMove there; the message's what value is not checked.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			autoMove();
			return false;
		}
	});

	public TableLineViewXingNeng(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public TableLineViewXingNeng(Context context) {
		super(context);
		mContext = context;
		init();
	}

	

	private void init() {
		inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.tablelineviewxingneng, this, true);
		paddingView = findViewById(R.id.paddingview);
		listLayout = findViewById(R.id.listlayout);
		listView = (HorizontialListView) findViewById(R.id.listView);
		timeText = (TextView) findViewById(R.id.time);
		ckxqButton = (Button) findViewById(R.id.btn_ckxq);
		ckxqButton.setOnClickListener(this);
		selectView = (ImageView) findViewById(R.id.select_line);
		selectView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Local x inside the selector, so later drags keep the grab offset instead of
					// snapping the selector's edge to the finger.
					startX = (int) ev.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) ev.getRawX();
					onDrag(moveX);
					break;
				case MotionEvent.ACTION_UP:
					autoMove();
					break;
				}
				
				return true;
			}
		});
		
		
		// Returning true means the list's own onTouchEvent does not get these events; this
		// listener only tracks whether a finger is down.
		listView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				
				
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mIsPointAtScreenFlag = true;
					break;
				case MotionEvent.ACTION_UP:
					mIsPointAtScreenFlag = false;
					break;
				}
				return true;
			}
		});
		
		listView.setViewDrawEndListener(new HorizontialListView.onViewDrawEndListener() {
			
			@Override
			public void onDrawEnd() {
				refreshTimeDateShow();
				if (!mIsPointAtScreenFlag) {
					setTimeAutoShow(200);
				}
				
			}
		});
		
		listView.setMoveToLeftEndRefrshListener(new HorizontialListView.onMoveToLeftEndRefrshListener() {
			
			@Override
			public void onMoveToLeftRefrsh() {
			
				// Reaching the left end asks the owner for more data.
				mStatusChangeLisener.onNeedRefreshData();
			}
		});
	}


	protected void setTimeAutoShow(int delay) {
		// This drops only a message already queued on the handler; a TimerTask that has already
		// been scheduled still fires.
		handler.removeMessages(1);
		minTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, delay);
	}
	

	/**
	 * Each list child covers two feeds, so first visible position p maps to feed 2p+1. For
	 * example, p=3 gives 7, and with 30 feeds the end index is 27; with 10 feeds the end index is
	 * capped at 9. If 2p+1 is past the end (25 feeds, p=15 gives 31), the start falls back to
	 * size-20=5, or to 0 when there are 20 feeds or fewer.
	 */
	public void refreshTimeDateShow() {
		if (feeds.size() == 0) {
			return;
		}
		int firstPostion = listView.getFirstVisiblePosition() * 2+1;
		if (firstPostion >= feeds.size()) {
			
			if (feeds.size()>MAX_SIZE_IN_ONE_PAGE) {
				firstPostion = feeds.size() - MAX_SIZE_IN_ONE_PAGE;
			}else{
				firstPostion =0;	
			}
			
			Log.e("------", "index out of max errow");
		}
		Date startDate = CommonUtil.YYMMDD2Date(feeds.get(firstPostion)
				.getDate());
		int lastPostion = firstPostion + MAX_SIZE_IN_ONE_PAGE;
		if ((feeds.size() <= lastPostion)) {
			lastPostion = feeds.size() - 1;
		}

		Date endDate = CommonUtil.YYMMDD2Date(feeds.get(lastPostion).getDate());

		String startString = CommonUtil.date2ShowYYYYMM(startDate);
		String endsString = CommonUtil.date2ShowYYYYMM(endDate);
		// Same month gives one label; same year gives the year plus a month span such as 3-5月;
		// otherwise two year-month strings are joined by a hyphen.
		if (startString.equals(endsString)) {
			timeText.setText(startString);
		} else {

			if (startDate.getYear() == endDate.getYear()) {
				String text = CommonUtil.date2ShowYYYY(startDate)
						+ (startDate.getMonth() + 1) + "-"
						+ (endDate.getMonth() + 1) + "月";
				timeText.setText(text);
			} else {

				String text = CommonUtil.date2ShowYYMM(startDate) + "-"
						+ CommonUtil.date2ShowYYMM(endDate);
				timeText.setText(text);

			}
		}
	}

	/**
	 * The padding width is the raw x minus the grab offset minus half the selector width, then
	 * clamped. For example, with a width of 1000, a selector of 40 and no left padding, the range
	 * is 95 to 960, and rawX 500 with startX 10 gives 470.
	 */
	protected void onDrag(int moveX) {
		
		int displayWidth = listLayout.getWidth();
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		params.width = moveX - startX - selectView.getWidth() / 2;
		if (params.width > displayWidth - selectView.getWidth()) {
			params.width = displayWidth - selectView.getWidth();
		}
		if (params.width < displayWidth / 10 - selectView.getPaddingLeft()
				- 5) {
			params.width = displayWidth / 10 - selectView.getPaddingLeft() - 5;
		}
		mSelectViewPostion = params.width;
		Log.i("", "性能，"+"params.width:" + params.width);
		paddingView.setLayoutParams(params);
	}
	
	/**
	 * Pixel offset of the selector, set by dragging and by setRedLineSelection and recomputed in
	 * getCurrentSelectDate.
	 */
	private int mSelectViewPostion;

	private Button ckxqButton;

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_ckxq) {
		
			mStatusChangeLisener.onLeftTopButtonClick(v,getCurrentSelectDate());
		}
		
	}

	public void setSelection(int select) {
		Log.i("", "select:" + select);
		listView.setSelection(select);

	}
	
	/**
	 * Shifts the selection back half an item and caps it at half the feed count, since two feeds
	 * share one item, then converts it to pixels. For example, select 3.5 with an item width of 60
	 * gives 180 minus the left padding plus the left margin, clamped like onDrag but with the
	 * selector width taken from dimensions.
	 */
	public void setRedLineSelection(float select) {
		if ((select-0.5f)>feeds.size() / 2) {
			select = feeds.size() / 2;
		}else{
			select = select - 0.5f;
		}
		
		int selectViewwidth = getResources().getDimensionPixelSize(R.dimen.padingwidth)
				+ getResources().getDimensionPixelSize(R.dimen.padingwidth_right) + 6;
		int leftwidth = getResources().getDimensionPixelSize(R.dimen.padingwidth)+2;
		int displayWidth = listLayout.getWidth();
		int itemwidth = getResources().getDimensionPixelSize(
				R.dimen.horizeon_item);
		ViewGroup.LayoutParams params = paddingView.getLayoutParams();
		params.width = (int) (itemwidth * select - leftwidth + getResources().getDimensionPixelSize(R.dimen.marginleftwidth));
		if (params.width > displayWidth - selectViewwidth) {
			params.width = displayWidth - selectViewwidth;
		}
		if (params.width < displayWidth / 10 - selectView.getPaddingLeft()
				- 5) {
			params.width = displayWidth / 10 - selectView.getPaddingLeft() - 5;
		}
		mSelectViewPostion = params.width;
		paddingView.setLayoutParams(params);
	}

	public HorizontialListView getListView() {
		return listView;
	}

	/**
	 * The list is kept by reference and a new adapter is built on each call; the selector is shown
	 * when there are items but is never hidden here.
	 */
	public void setFeeds(List<HistoryItem> feeds) {
		this.feeds = feeds;
		if (feeds.size()>0) {
			selectView.setVisibility(View.VISIBLE);
		}
		
		Log.i("", "性能,"+"feeds:" + feeds.size());
		mAdapter = new QuxianAdapter(feeds, mContext);
		listView.setAdapter(mAdapter);
	}

	
	/**
	 * Returns null for a null or empty list, or when any step throws, for example when there is no
	 * first child or the index is out of range. The index is firstVisible*2 + offset*2/childWidth:
	 * with firstVisible 4, offset 130 and a child width of 100, that is 8 + 2 = 10.
	 */
	public String getCurrentSelectDate() {
		String s = null;
		if (feeds == null) {
			return s;
		}
		if (feeds.size() == 0) {
			return s;
		}
		try {
			mSelectViewPostion = paddingView.getWidth()
					+ listView.getChildAt(0).getWidth() / 4
					+ getResources().getDimensionPixelSize(R.dimen.padingwidth)
					- getResources().getDimensionPixelSize(
							R.dimen.marginleftwidth)
					- listView.getChildAt(0).getLeft();
			int postion = listView.getFirstVisiblePosition() * 2
					+ mSelectViewPostion * 2
					/ listView.getChildAt(0).getWidth();
			s = feeds.get(postion).getDate();
		} catch (Exception e) {
		}

		return s;
	}

	public void autoMove() {
	}
	
	public void setmMinX(int mMinX) {
		this.listView.setmMinX(mMinX);
	}
	
	public void setOnStatusChangeLisener(onStatusChangeLisener lisener) {
		mStatusChangeLisener = lisener;
	}


	public void setTitleString(String titleString,String[] kedu) {
		
		try {
			// Failures such as a missing view or fewer than seven labels are caught and printed
			// rather than thrown.
			TextView Titletv = (TextView) findViewById(R.id.title);
			Titletv.setText(titleString);
			
			// the seven scale labels have consecutive ids
			if (kedu!=null) {
				for (int i = 0; i < 7; i++) {
					TextView textView = (TextView) findViewById(R.id.textView1+i);
					textView.setText(kedu[i]);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}



	public void setButtonDisableShow() {
		

		ckxqButton.setVisibility(View.GONE);
	}
}
