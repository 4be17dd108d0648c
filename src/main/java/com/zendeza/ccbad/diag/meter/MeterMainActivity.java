/*
 * Shows a full-screen dashboard of meters on up to two pages inside a horizontal pager. Each page
 * container ends with an add button, and new meters are inserted just before it. Meters are picked
 * in MeterSelectActivity through startActivityForResult. Every add, change or delete goes through
 * updateMeterList, which keeps mMeterAddList in on-screen order, can rewrite the ';'-terminated
 * type cache in shared preferences, and rebuilds the comma-joined type string read by
 * MeterDataControl. Polling runs as a loop on mHandler with requests at least 300 ms apart, and
 * paging starts the meters of the shown page and stops the others by list index.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.untils.toolsproject.scroller.ViewPageScroller;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.BaseActivity;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;

import java.util.ArrayList;

//启动仪表盘主界面
public class MeterMainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, ViewPageScroller.ImageScrollerListener {
	/**
	 * Message codes handled by mHandler: START is what requestData posts for a delayed retry, and
	 * FINISH also hides the loading view the first time it arrives.
	 */
	public final static int MESSAGE_REQUEST_DATA_START = 0;
	public final static int MESSAGE_REQUEST_DATA_FINISH = 1;

	public ImageView mBtnBack;
	public ImageView mBtnAdd1;
	public ImageView mBtnAdd2;

	public LinearLayout mLayoutDel;
	public LinearLayout mLayoutChange;
	public LinearLayout mLayoutContainer;
	public LinearLayout mLayoutIndicator;//指示器父布局
	public LinearLayout mLayoutBack;//返回按钮父布局

	public ImageView mImageIndicator1;//指示器图片
	public ImageView mImageIndicator2;//指示器图片

	public MeterContainer mMeterContainer1;//仪表盘容器
	public MeterContainer mMeterContainer2;//仪表盘容器

	/**
	 * Request codes for MeterSelectActivity that let onActivityResult tell a replacement from an
	 * add to page one or an add to page two.
	 */
	public final static int REQUEST_CODE_CHANGE = 0;
	public final static int REQUEST_CODE_ADD1 = 1;
	public final static int REQUEST_CODE_ADD2 = 2;

	public final static int LONG_CLICK = 0;
	public final static int ADD_CLICK = 1;

	/**
	 * Values for the state argument of updateMeterList.
	 */
	public final static int STATE_ADD = 0;
	public final static int STATE_CHANGE = 1;
	public final static int STATE_DEL = 2;

	public ViewPageScroller mViewPageScroller;

	public Context mContext;
	public PopupWindow mMenuPopupWindow;
	/**
	 * Meter last long-pressed; delMeter, changeMeter and the STATE_CHANGE branch of
	 * updateMeterList all act on it, so onLongClick must set it before the popup actions run.
	 */
	public MeterBaseView mLongClickView = null;

	private SlidingFinishLayout slidingFinishLayout;

	public int mBtnAddWidth;//添加仪表按钮的宽、高
	public int mBtnAddHeight;//添加仪表按钮的宽、高
	public boolean mIsHideLoad = true;//获取数据第一次隐藏等待动画
	/**
	 * Start time of the last request sent to MeterDataControl; because it starts at 0, the first
	 * requestData call is never delayed.
	 */
	public long mRequestTime = 0l;//获取数据起始时间
	/**
	 * Meters in on-screen order: indices 0-5 are page one and 6 and up are page two, which
	 * onScrollFinish relies on when it starts and stops requests.
	 */
	public ArrayList<MeterBaseView> mMeterAddList = new ArrayList<MeterBaseView>();//仪表添加列表

	public SharedPreferencesUtil mShareduUtil;
	public MeterDataControl mMeterDataControl;//数据调度控制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so these come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消状态栏 
		super.onCreate(savedInstanceState);
		mContext = MeterMainActivity.this;
		setContentView(R.layout.meter_main_view);
		mShareduUtil = new SharedPreferencesUtil(mContext);
		initBtnBack();
		initIndicator();
		initGridView();
		// Static flag checked by mHandler before every request; it is set before the data control
		// receives the handler.
		MeterDataControl.mIsGetData = true;//可以进行数据请求
		mMeterDataControl = MeterDataControl.getInstance(mContext);
		mMeterDataControl.setHandler(mHandler);
		// Restored last, because addMeter1 and addMeter2 call updateMeterList, which writes into
		// mMeterDataControl.
		initMeterViewList();
		EventFactory.getInstance().produceEvent("test_instrument");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMeterDataControl.onDestory();
		// The meters still shown quit their worker threads too.
		for (MeterBaseView meterView : mMeterAddList) {
			meterView.onDestory();
		}
		// Unbinding from slidingFinishLayout walks every view below it, clearing drawable
		// callbacks and removing children.
		if (slidingFinishLayout != null) {
			unbindDrawables(slidingFinishLayout);
			System.gc();
		}
		HandlerUtil.remove(mHandler);
	}

	public void initBtnBack() {
		mLayoutBack = (LinearLayout) findViewById(R.id.layout_back);
		mLayoutBack.setOnClickListener(this);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
	}

	public void initIndicator() {
		mLayoutIndicator = (LinearLayout) findViewById(R.id.layout_indicator);
		mImageIndicator1 = (ImageView) findViewById(R.id.indicator1);
		mImageIndicator2 = (ImageView) findViewById(R.id.indicator2);
	}

	public void initGridView() {
		slidingFinishLayout = (SlidingFinishLayout) this.findViewById(R.id.slidingLayout);

		mLayoutContainer = (LinearLayout) findViewById(R.id.layout_container);
		mLayoutContainer.setOnClickListener(this);

		mBtnAddWidth = (int) getResources().getDimension(R.dimen.meter_btn_add_width);
		mBtnAddHeight = (int) getResources().getDimension(R.dimen.meter_btn_add_height);
		ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(mBtnAddWidth, mBtnAddHeight);

		// Each container starts with its add button as its only child; addMeter1 and addMeter2
		// insert meters before it, so it stays last.
		mBtnAdd1 = new ImageView(this);
		mBtnAdd1.setImageResource(R.drawable.meter_add_btn_selector);
		mBtnAdd1.setOnClickListener(this);
		mBtnAdd1.setLayoutParams(btnParams);
		mMeterContainer1 = new MeterContainer(mContext);
		mMeterContainer1.setOnClickListener(this);
		mMeterContainer1.addView(mBtnAdd1);

		mBtnAdd2 = new ImageView(this);
		mBtnAdd2.setImageResource(R.drawable.meter_add_btn_selector);
		mBtnAdd2.setOnClickListener(this);
		mBtnAdd2.setLayoutParams(btnParams);
		mMeterContainer2 = new MeterContainer(mContext);
		mMeterContainer2.addView(mBtnAdd2);
		mMeterContainer2.setOnClickListener(this);

		// The empty Configuration only triggers the call, since onConfigurationChanged reads the
		// orientation from the resources, so both containers get the real current orientation.
		Configuration config = new Configuration();
		onConfigurationChanged(config);

		mViewPageScroller = new ViewPageScroller(this);
		mViewPageScroller.setOnImageScrollerListener(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mViewPageScroller.setLayoutParams(params);
		// Only page one goes into the pager here; addMeter1 adds mMeterContainer2 once page one
		// holds six meters.
		mViewPageScroller.addView(mMeterContainer1);
		mLayoutContainer.addView(mViewPageScroller);


        /*
		 * 滑动关闭界面
		 */
		slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				MeterMainActivity.this.finish();
			}
		});
	}

    /*
     * 初始化仪表添加列表和获取数据列表
     */

	public void initMeterViewList() {
		// The cache is the list written by saveMeterListCache, e.g. "Speed;RPM;" splits into two
		// entries because split drops the trailing empty string.
		String cacheString = mShareduUtil.getString("meter_add_list_key", "");
		if (!TextUtils.isEmpty(cacheString)) {
			String[] meterTypeList = cacheString.split(";");
			if (meterTypeList != null && meterTypeList.length != 0) {
				int size = meterTypeList.length;
				for (int i = 0; i < size; i++) {
					String type = meterTypeList[i];
					// Entries 0 to 5 restore onto page one and the rest onto page two, matching
					// the index split used in onScrollFinish; passing false keeps the cache from
					// being rewritten while it is read.
					if (i <= 5) {
						addMeter1(type, false);
					} else if (i > 5) {
						addMeter2(type, false);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a page or a meter toggles the back button row.
		if (v == mMeterContainer1 || v == mMeterContainer2 || v instanceof MeterBaseView) {
			if (mLayoutBack.getVisibility() == View.GONE) {
				mLayoutBack.setVisibility(View.VISIBLE);
			} else {
				mLayoutBack.setVisibility(View.GONE);
			}
		} else if (v == mBtnBack) {
			finish();
		} else if (v == mBtnAdd1) {
			Intent intent = new Intent(mContext, MeterSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD1);
			EventFactory.getInstance().produceEvent("test_instrument_add");
		} else if (v == mBtnAdd2) {
			Intent intent = new Intent(mContext, MeterSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD2);
			EventFactory.getInstance().produceEvent("test_instrument_add");
		} else if (v == mLayoutChange) {
			// The popup is closed before the selector opens; the meter in mLongClickView is what
			// changeMeter later replaces.
			dismissMenuPopupWindow();
			Intent intent = new Intent(mContext, MeterSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHANGE);
		} else if (v == mLayoutDel) {
			dismissMenuPopupWindow();
			delMeter();
		}
	}

    /*
     * 删除仪表
     */

	public void delMeter() {
		// Page one is checked first. After a removal there, a child count of 6 means five meters
		// plus the add button. If page two holds only its add button, page two leaves the pager.
		// Otherwise page two's first meter moves to index 5, just before page one's add button,
		// and starts requesting. The list order still matches, because that meter was list entry 6
		// and becomes entry 5 once the deleted one is dropped.
		if (mLongClickView != null) {
			if (mMeterContainer1.indexOfChild(mLongClickView) != -1) {
				mMeterContainer1.removeView(mLongClickView);
				// Stops the removed meter before updateMeterList drops it from the list and the
				// cache.
				destoryView(mLongClickView);
				// 更新仪表列表
				updateMeterList(mLongClickView, STATE_DEL, true);
				// 第一屏第二屏仪表交换
				if (mMeterContainer1.getChildCount() == 6 && mViewPageScroller.getChildCount() == 2 && mMeterContainer2 != null && mMeterContainer2.getChildCount() == 1) {
					mViewPageScroller.removeView(mMeterContainer2);//清空第二屏
					mLayoutIndicator.setVisibility(View.GONE);//隐藏指示器
				} else if (mMeterContainer1.getChildCount() == 6 && mViewPageScroller.getChildCount() == 2 && mMeterContainer2 != null && mMeterContainer2.getChildCount() > 1) {
					View view = mMeterContainer2.getChildAt(0);
					mMeterContainer2.removeView(view);
					mMeterContainer1.addView(view, 5);
					if (view instanceof MeterBaseView) {
						((MeterBaseView) view).startRequestData();
					}
				}
			} else if (mMeterContainer2.indexOfChild(mLongClickView) != -1) {
				mMeterContainer2.removeView(mLongClickView);
				destoryView(mLongClickView);
				updateMeterList(mLongClickView, STATE_DEL, true);
			}
		}
	}

    /*
     * 创建动作弹出框
     */

	private PopupWindow makePopupWindow() {
		// A new popup is built on every long press, and its rows become mLayoutDel and
		// mLayoutChange, which onClick compares the clicked view against.
		View view = LayoutInflater.from(this).inflate(R.layout.meter_long_click_view, null);
		mLayoutDel = (LinearLayout) view.findViewById(R.id.layout_del);
		mLayoutChange = (LinearLayout) view.findViewById(R.id.layout_change);
		mLayoutDel.setOnClickListener(this);
		mLayoutChange.setOnClickListener(this);
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		int width = (int) getResources().getDimension(R.dimen.meter_long_click_view_width);
		int height = (int) getResources().getDimension(R.dimen.meter_long_click_view_height);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		// A non-null background lets the popup close on outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

    /*
     * 销毁PopupWindow
     */

	public void dismissMenuPopupWindow() {
		if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}
	}

    /*
     * 接受选择完成的仪表
     */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is set by MeterSelectActivity only when an item is picked; backing out gives
		// RESULT_CANCELED and nothing changes.
		if (requestCode == REQUEST_CODE_ADD1 && resultCode == RESULT_OK && data != null) {
			String type = data.getStringExtra("meter_type");
			addMeter1(type, true);
			MeterContants.toastDelTip(mContext);
			EventFactory.getInstance().produceEvent("test_instrument_addsucced");
		}
		if (requestCode == REQUEST_CODE_ADD2 && resultCode == RESULT_OK) {
			if (data != null) {
				String type = data.getStringExtra("meter_type");
				addMeter2(type, true);
				EventFactory.getInstance().produceEvent("test_instrument_addsucced");
			}
		} else if (requestCode == REQUEST_CODE_CHANGE && resultCode == RESULT_OK && data != null) {
			String type = data.getStringExtra("meter_type");
			changeMeter(type);
		}
	}

    /*
     * 添加仪表
     * @param isUpdateCache 是否更新本地缓存
     */

	public void addMeter1(String type, boolean isUpdateCache) {
		// The new meter starts requesting at once because it goes on page one, where a tapped add
		// button lives.
		MeterBaseView view = MeterContants.getMeterView(mContext, type);
		view.startRequestData();
		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		int countSize = mMeterContainer1.getChildCount();
		// With a zero count the add button is gone, and the meter is neither shown nor listed.
		if (countSize != 0) {
			mMeterContainer1.addView(view, countSize - 1);
			updateMeterList(view, STATE_ADD, isUpdateCache);
		}
		// Seven children means six meters plus the add button, so page two is added to the pager
		// and the indicator is shown.
		if (mMeterContainer1.getChildCount() == 7) {
			mViewPageScroller.addView(mMeterContainer2);
			mLayoutIndicator.setVisibility(View.VISIBLE);
		}
	}

	public void addMeter2(String type, boolean isUpdateCache) {
		MeterBaseView view = MeterContants.getMeterView(mContext, type);
		// Meters on page two request data only while that page is on screen; otherwise
		// onScrollFinish starts them when the page is reached.
		if (mViewPageScroller.getCurrentScreen() == 1) {
			view.startRequestData();
		}
		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		int countSize = mMeterContainer2.getChildCount();
		if (countSize != 0) {
			mMeterContainer2.addView(view, countSize - 1);
			updateMeterList(view, STATE_ADD, isUpdateCache);
		}
	}

    /*
     * 更新仪表列表，2个作用。1，记录添加了那些仪表，2，确定哪些仪表需要获取数据
     */

	public void updateMeterList(MeterBaseView view, int state, boolean isUpdateCache) {
		// STATE_CHANGE replaces the entry of mLongClickView in place, so the new meter keeps its
		// list index and page; mLongClickView must still be in the list when this runs.
		if (mMeterAddList != null) {
			if (state == STATE_ADD) {
				mMeterAddList.add(view);
			} else if (state == STATE_CHANGE) {
				int longClickViewIndex = mMeterAddList.indexOf(mLongClickView);
				mMeterAddList.set(longClickViewIndex, view);
			} else if (state == STATE_DEL) {
				mMeterAddList.remove(view);
			}
			if (isUpdateCache) {
				saveMeterListCache();
			}
			// The request set is rebuilt on every change, whether or not the cache is written.
			updateRequestNeedMeter();
		}
	}

    /*
     * 每次仪表盘记录情况发生变化,更新获取数据的mRequestNeedMeter
     */
    public void updateRequestNeedMeter(){
        // With no meters, the previous string is left in mMeterDataControl.
        if (mMeterAddList == null || mMeterAddList.size() == 0)
            return;
        String requestNeedMeter = "";
        // Types are joined with a trailing comma and appended only if the string so far does not
        // already contain them, e.g. two Speed meters and one RPM give "Speed,RPM,".
        for (MeterBaseView meterView : mMeterAddList) {
            String type = meterView.mType;
            boolean isContains = requestNeedMeter.contains(type);
            if (!isContains) {
                requestNeedMeter += type + ",";
            }
        }
        mMeterDataControl.mRequestNeedMeter = requestNeedMeter;
    }
    /*
	 * 把仪表缓存到本地
	 */
    public void saveMeterListCache(){
        // Rebuilt whole from the list with one entry per meter and duplicates kept, e.g.
        // "Speed;Speed;RPM;"; initMeterViewList reads it back in this order.
        String meterAddListCache = "";
        for (MeterBaseView meterView : mMeterAddList) {
            String type = meterView.mType;
            meterAddListCache = meterAddListCache + type + ";";
        }
        mShareduUtil.saveString("meter_add_list_key", meterAddListCache);
    }

    /*
     * 更换仪表
     */

	public void changeMeter(String type) {
		// Picking the type the meter already has changes nothing. Otherwise the new meter is
		// inserted at the old one's index before the old one is removed, so it takes the same slot
		// and the add button stays last. On page two it starts requesting only if that page is
		// showing.
		if (!type.equals(mLongClickView.mType)) {
			int changeViewIndex = mMeterContainer1.indexOfChild(mLongClickView);
			if (changeViewIndex != -1) {
				MeterBaseView view = MeterContants.getMeterView(mContext, type);
				view.startRequestData();
				view.setOnLongClickListener(this);
				mMeterContainer1.addView(view, changeViewIndex);
				mMeterContainer1.removeView(mLongClickView);
				destoryView(mLongClickView);
				updateMeterList(view, STATE_CHANGE, true);
			} else {
				changeViewIndex = mMeterContainer2.indexOfChild(mLongClickView);
				if (changeViewIndex != -1) {
					MeterBaseView view = MeterContants.getMeterView(mContext, type);
					if (mViewPageScroller.getCurrentScreen() == 1) {
						view.startRequestData();
					}
					view.setOnLongClickListener(this);
					mMeterContainer2.addView(view, changeViewIndex);
					mMeterContainer2.removeView(mLongClickView);
					destoryView(mLongClickView);
					updateMeterList(view, STATE_CHANGE, true);
				}
			}
		}
	}

    /*
     * 释放View.停止获取数据，释放指针等操作
     */

	public void destoryView(View view) {
		if (view instanceof MeterBaseView) {
			((MeterBaseView) view).onDestory();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Only meters open the popup, placed by the pressed meter's screen position: 15 px left of
		// its left edge and a fifth of its height below its top. mBtnBack serves only as the
		// parent view for showAtLocation.
		if (view instanceof MeterBaseView) {
			mLongClickView = (MeterBaseView) view;
			mMenuPopupWindow = makePopupWindow();
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			mMenuPopupWindow.showAtLocation(mBtnBack, Gravity.NO_GRAVITY, location[0] - 15, location[1] + view.getHeight() / 5);
		}
		return false;
	}

	@Override
	public void onScreenChanged(int oldScreen, int newScreen) {
	}

    /*
     * 滚动停止后回调
     */

	@Override
	public void onScrollFinish(int screen) {
		// Highlights the matching indicator, then starts the six meters of the shown page by list
		// index and stops the rest, so only visible meters poll.
		if (screen == 0) {
			mImageIndicator1.setImageResource(R.drawable.meter_indicator_yello);
			mImageIndicator2.setImageResource(R.drawable.meter_indicator_white);
			if (mMeterAddList != null && mMeterAddList.size() > 0) {
				int size = mMeterAddList.size();
				for (int i = 0; i < size; i++) {
					MeterBaseView view = mMeterAddList.get(i);
					if (i < 6) {
						view.startRequestData();
					} else {
						view.stopRequestData();
					}
				}
			}
		} else if (screen == 1) {
			mImageIndicator1.setImageResource(R.drawable.meter_indicator_white);
			mImageIndicator2.setImageResource(R.drawable.meter_indicator_yello);
			if (mMeterAddList != null && mMeterAddList.size() > 0) {
				int size = mMeterAddList.size();
				for (int i = 0; i < size; i++) {
					MeterBaseView view = mMeterAddList.get(i);
					if (i >= 6) {
						view.startRequestData();
					} else {
						view.stopRequestData();
					}
				}
			}
		}
		// On page two the container is set as an area the sliding layout ignores; on page one that
		// area is cleared again.
		if (screen == 1) {
			slidingFinishLayout.setIgnoreAreaView(mLayoutContainer);
		} else if (screen == 0) {
			slidingFinishLayout.clearIgnoreAreaViews();
		}
	}

    /*
     * 更改配置信息时同事更改仪表的方向
     */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isPortrait = true;
		// Any orientation other than landscape, including an undefined one, counts as portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
		// The null checks cover calls made before initGridView has built the containers.
		if (mMeterContainer1 != null) {
			mMeterContainer1.setPortrait(isPortrait);
			mMeterContainer1.requestLayout();
		}
		if (mMeterContainer2 != null) {
			mMeterContainer2.setPortrait(isPortrait);
			mMeterContainer2.requestLayout();
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// FINISH hides the loading view once. Both codes then request again while mIsGetData
			// is set, so each finished request leads to the next until that flag is cleared.
			switch (msg.what) {
			case MESSAGE_REQUEST_DATA_START:
				if (MeterDataControl.mIsGetData) {
					requestData();
				}
				break;
			case MESSAGE_REQUEST_DATA_FINISH:
				if (mIsHideLoad) {
					hideLoading();
					mIsHideLoad = false;
				}
				if (MeterDataControl.mIsGetData) {
					requestData();
				}
				break;
			default:
				break;
			}
		};
	};

	public void requestData() {
		// Keeps at least 300 ms between requests. If the last request went out at 1000 and this
		// runs at 1120, time is 120, so START is posted with a 180 ms delay and this runs again
		// then. At exactly 300 ms elapsed, the message is posted with no delay.
		long mCurTime = System.currentTimeMillis();
		long time = mCurTime - mRequestTime;
		if (time > 300) {
			mRequestTime = System.currentTimeMillis();
			mMeterDataControl.requetData();
		} else {
			long delayMillis = 300 - time;
			mHandler.sendEmptyMessageDelayed(MESSAGE_REQUEST_DATA_START, delayMillis);
		}
	}

	/**
	 * Works depth-first: it clears each background's drawable callback, then empties every
	 * ViewGroup once its children are done.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
