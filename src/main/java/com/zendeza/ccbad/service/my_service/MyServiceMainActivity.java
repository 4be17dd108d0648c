/*
 * Hosts the user's service cards in two swipeable tabs, each a MyServiceTabView, under a title row
 * whose two buttons mirror the pager. Tapping a button moves the pager, and swiping the pager
 * restyles the buttons. The first tab loads at creation; the second, marked with setTab("2"),
 * refreshes each time it is selected. The top-right button opens a full-screen popup menu leading
 * to CarwashMainActivity or BuyHistoryActivity. The tab views report through OnDataChangeLisener
 * to show or hide the title row. onResume re-queries the current tab's card status when
 * QrCodeActivity's static flag is set.
 */
package com.zendeza.ccbad.service.my_service;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.service.service_card.CarwashMainActivity;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务
 * 
 */
public class MyServiceMainActivity extends BaseGenActivity implements MyServiceTabView.OnDataChangeLisener {

	private View top;
	private PopupWindow menuPop;
	private View menuView;
	private ViewPager vPager;
	/**
	 * Holds the selected page index, 0 or 1. It is set only in onPageSelected, and onResume uses
	 * it to choose which tab to re-query.
	 */
	private int currTab = 0;

	private LinearLayout lnlyTabTitle;
	private TextView btnCanConsumed, btnAll;
	private MyServiceTabView canConsumedTabView, allTabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_service_my_service_main);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setMiddleTitle("我的服务");
		setLineVisibility(View.GONE);
		setRightImageSrc(R.drawable.my_service_top_right);
		lnlyTabTitle = (LinearLayout) findViewById(R.id.lnlyTabTitle);
		top = findViewById(R.id.top);

		btnCanConsumed = (TextView) findViewById(R.id.btnCanConsumed);
		btnAll = (TextView) findViewById(R.id.btnAll);
		// The buttons are styled before the pager exists; selectCanConsumedTab touches only the
		// two buttons.
		selectCanConsumedTab();
		btnCanConsumed.setOnClickListener(this);
		btnAll.setOnClickListener(this);

		initViewPager();
		initPopMenu();
	}

	/**
	 * 初始化viewpage
	 */
	private void initViewPager() {
		vPager = (ViewPager) findViewById(R.id.vPager);

		ArrayList<MyServiceTabView> views = new ArrayList<MyServiceTabView>();
		canConsumedTabView = new MyServiceTabView(this);
		allTabView = new MyServiceTabView(this);
		// Only the second view gets a tab value; the first keeps its default.
		allTabView.setTab("2");

		views.add(canConsumedTabView);
		views.add(allTabView);

		MyServicePageAdapter pageAdapter = new MyServicePageAdapter(views);
		vPager.setAdapter(pageAdapter);
		vPager.setOnPageChangeListener(new MyPageChangeListener());

		// Only the first tab loads here; the second waits until it is selected.
		canConsumedTabView.manualRefresh();
		
		canConsumedTabView.setOnDataChangeLisener(this);
		allTabView.setOnDataChangeLisener(this);
	}

	@Override
	public void onShowTabView() {
		// Showing is done only when the row is not already visible, while hiding is unconditional.
		if(lnlyTabTitle.getVisibility() != View.VISIBLE) lnlyTabTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHideTabView() {
		lnlyTabTitle.setVisibility(View.GONE);
	}

	/******************************************** 共通处理 ******************************************************/

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		showPopMenu();
	}

	private void initPopMenu() {
		if (menuView == null) {
			menuView = getLayoutInflater().inflate(R.layout.my_service_pop_menu, null);
		}
		// The popup fills its parent, so a tap on its tinted background reaches the menuView
		// listener and dismisses it. Being focusable, the popup also takes touches and the Back
		// key.
		menuPop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		menuPop.setAnimationStyle(android.R.style.Animation_Dialog);
		// #a0000000 is black with alpha 0xA0 (160 of 255), about 63 percent opaque.
		menuPop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0000000")));
		menuPop.update();
		menuPop.setTouchable(true);
		menuPop.setFocusable(true);
		menuPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		LinearLayout lylnBuy = (LinearLayout) menuView.findViewById(R.id.lylnBuy);
		LinearLayout lylnHistoryCost = (LinearLayout) menuView.findViewById(R.id.lylnHistoryCost);

		menuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPop.dismiss();
			}
		});

		lylnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each menu item opens its screen and then closes the popup.
				GeneralUtil.startActivityWithAnimIn(MyServiceMainActivity.this, new Intent(MyServiceMainActivity.this, CarwashMainActivity.class));
				closePopMenu();
			}
		});

		lylnHistoryCost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GeneralUtil.startActivityWithAnimIn(MyServiceMainActivity.this, new Intent(MyServiceMainActivity.this, BuyHistoryActivity.class));
				closePopMenu();
			}
		});
	}

	private void showPopMenu() {
		if (!menuPop.isShowing()) {
			// The popup hangs below the top view, with an x offset of display width minus popup
			// width.
			menuPop.showAsDropDown(top,
					getWindowManager().getDefaultDisplay().getWidth() - menuPop.getWidth(), 0);
		}
	}

	private void closePopMenu() {
		if (menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
		}
	}

	/********************************** 切换viewpage ********************************************/
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			if (position == 0) {
				selectCanConsumedTab();
				// Page 0 clears the ignore areas of slidingFinishLayout. Page 1 registers the
				// pager as one, so swipes over it are left to the pager.
				slidingFinishLayout.clearIgnoreAreaViews();
			} else {
				selectAllTab();
				slidingFinishLayout.setIgnoreAreaView(vPager);
				// The all-services tab reloads on every selection, including button taps, because
				// setCurrentItem also triggers onPageSelected.
				allTabView.manualRefresh();
			}
			currTab = position;
		}
	}

	/**
	 * This uses the View-based PagerAdapter methods. Pages are the tab views themselves, added in
	 * instantiateItem and removed in destroyItem, so isViewFromObject compares identity.
	 */
	class MyServicePageAdapter extends PagerAdapter {
		public List<MyServiceTabView> mListViews;

		public MyServicePageAdapter(List<MyServiceTabView> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		public int getCount() {
			// A null list gives zero pages.
			return mListViews == null ? 0 : mListViews.size();
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));// 删除页卡
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		// 这个方法用来实例化页卡
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1));// 添加页卡
			return mListViews.get(arg1);
		}
	}

	private void selectCanConsumedTab() {
		btnCanConsumed.setTextColor(Color.parseColor("#ffffff"));
		btnCanConsumed.setBackgroundColor(getResources().getColor(R.color.big_btn_nor_color));
		btnAll.setTextColor(Color.parseColor("#3A3A3A"));
		btnAll.setBackgroundColor(Color.parseColor("#00000000"));
	}

	private void selectAllTab() {
		btnCanConsumed.setTextColor(Color.parseColor("#3A3A3A"));
		btnCanConsumed.setBackgroundColor(Color.parseColor("#00000000"));
		btnAll.setTextColor(Color.parseColor("#ffffff"));
		btnAll.setBackgroundColor(getResources().getColor(R.color.big_btn_nor_color));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnCanConsumed:
			selectCanConsumedTab();
			// This is a smooth scroll; onPageSelected then restyles the buttons again and updates
			// currTab.
			vPager.setCurrentItem(0, true);
			break;
		case R.id.btnAll:
			selectAllTab();
			vPager.setCurrentItem(1, true);
			break;
		default:
			break;
		}
	}

	/*************************************** 生命周期 *************************************************/

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//是否要刷新我的服务
		if (QrCodeActivity.isNeedRefreshMyService) {
			// The flag is cleared before querying, so each time it is raised the visible tab is
			// queried once; the other tab is not.
			QrCodeActivity.isNeedRefreshMyService = false;
			if (currTab == 0) {
				canConsumedTabView.queryServiceCardStatus();
			} else {
				allTabView.queryServiceCardStatus();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The popup is dismissed during teardown, and both tab views are released whether or not
		// they were ever loaded.
		closePopMenu();
		canConsumedTabView.release();
		allTabView.release();
	}

}
