/*
 * Adds pull-to-refresh and an empty-state view to the async base. After the parent sets up the
 * layout, onCreate makes this activity the refresh listener of pullToRefreshLayout and looks up
 * noDataView. setNoData and setHasData swap visibility between a caller's content view and
 * noDataView, and only while noDataView is shown is its click wired to reach onNoDataViewClick.
 * onRefresh and onLoadMore are empty hooks for subclasses.
 */
package com.zendeza.ccbad;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.myview.pullview.PullToRefreshLayout;

public class BasePullToRefreshActivity extends BaseGenAsyncActivity implements PullToRefreshLayout.OnRefreshListener{
	private View noDataView;
	protected PullToRefreshLayout pullToRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		if(pullToRefreshLayout != null){
			pullToRefreshLayout.setOnRefreshListener(this);
		}
		
		noDataView = findViewById(R.id.noDataView);
	}
	
	//设置无数据时的处理
	/**
	 * @param viewHasData
	 * @param text
	 */
	protected void setNoData(View viewHasData, String text){
		// Nothing changes unless both views exist; a null text uses the default retry hint.
		if(viewHasData != null && noDataView != null){
			viewHasData.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			// The listener is this activity, so the tap arrives through onClick below.
			noDataView.setOnClickListener(this);
			if (text != null) {
				setNoDataText(text);
			} else {
				setNoDataText("加载失败了，猛戳屏幕重新加载");
			}
			
		}
	}
	
	/**
	 * 设置提示图标
	 * @param resId
	 */
	protected void setNoDataIcon(int resId){
		if(noDataView != null){
			// Requires noDataView to contain an ivNoData image view.
			ImageView ivNoData = (ImageView) noDataView.findViewById(R.id.ivNoData);
			ivNoData.setImageResource(resId);
		}
	}
	
	protected void setHasData(View viewHasData){
		if(viewHasData != null && noDataView != null){
			viewHasData.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			noDataView.setOnClickListener(null);
		}
	}
	
	/**
	 * 设置无数据时的提示文字
	 * @param noData
	 */
	private void setNoDataText(String noData){
		if(noDataView != null){
			TextView tvNodatabg = (TextView) noDataView.findViewById(R.id.tvNodatabg);
			if(tvNodatabg != null){
				tvNodatabg.setText(noData);
			}
		}
	}
	
	/**
	 * 点击了无数据UI时，做操作的地方重写此方法
	 * 
	 * @param v
	 */
	protected void onNoDataViewClick(View v) {
		
	}
	
	/**
	 * 触发点击事件
	 */
	@Override
	public void onClick(View v) {
		// super handles header and tab ids first; noDataView has no case there, so it is matched
		// by reference here.
		super.onClick(v);
		if(v == noDataView){
			onNoDataViewClick(v);
		}
	}
	
	protected void setPullToRefreshLayoutVisibility(int visibility){
		if(pullToRefreshLayout != null){
			pullToRefreshLayout.setVisibility(visibility);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}

}
