/*
 * Lets the user reorder rows of an expandable list by dragging a floating snapshot of the pressed
 * row. onInterceptTouchEvent records the last touch y and the list's place in the window.
 * longClick, which expects that y to be recorded already, maps the pressed flat position to a
 * group and child and starts the drag. It also sets the auto-scroll bounds and shows the row
 * bitmap through startDrag. While the image exists, onTouchEvent sends moves to onDrag and a lift
 * to stopDrag then onDrop, which asks the adapter to move the item and sends message 0 to the
 * handler, if one is set.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zendeza.ccbad.diag.adapter.ExpandKeyValueListAdapter;

public class ExpandKeyValueListView extends ExpandableListView{
	
	/**
	 * Added to touch y when placing the floating image; at 0 it shifts nothing.
	 */
	private final int OFFSET_Y = 0;
	private int startY;
	private int scaledTouchSlop;//TouchSlop是系统所能识别的被认为是滑动的最小距离
	
	private WindowManager windowManager;//窗口管理者
	private WindowManager.LayoutParams windowParams;  //窗口管理参数
	
	private ImageView dragImageView;//被拖拽的项目
	private ExpandKeyValueListAdapter mAdapter;
	private Handler messageHandle;//在拖动完成后，调用该消息句柄
	/**
	 * getLocationInWindow fills only the first two entries; entry 1, the list's top in the window,
	 * turns list-relative y into window y for the floating image.
	 */
	int[] location = new int[4];//ExpandableListView在窗口中的位置
	
	private int dragPoint;//在当前数据项中的位置
	private int dragOffset;//DragView的当前移动位置，相对于屏幕
	private int dragPosition,dragSrcPosition;//手指按下item时，记住该处的position;
	private int upScrollBounce;//拖动的时候，开始向上滚动的边界
	private int downScrollBounce;//拖动的时候，开始向下滚动的边界
	
	public ExpandKeyValueListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//ViewConfiguration是一个用来访问一些标准UI常量的类
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private int startGroup,startChild;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int y = (int) ev.getY();
        
        startY = y;

        //保存当前列表在窗口中的位置
		getLocationInWindow(location); 
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		//如果拖拽View被创建并有效
		boolean isAction = true;
		// Drag mode lasts only while the floating image exists and dragPosition is valid; in that
		// mode every event is consumed and the list does not scroll by itself.
		if(dragImageView != null && dragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			
			switch (action) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				// The floating image is removed before the drop is handled; onDrop needs only the
				// lift y.
				stopDrag(); //停止拖拽
				onDrop(upY);
				break;
			case MotionEvent.ACTION_DOWN:
				//DoNothing!
				break;	
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			}
			
		}else{
			isAction = super.onTouchEvent(ev);
		}
		return isAction;
	}

	/**
	 * 准备拖拽，初始化拖拽项的图像
	 * @param bm
	 * @param y
	 */
	public void startDrag(Bitmap bm, int y) {
		//首先停止拖拽
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.alpha = 0.8f;                          
		windowParams.x = 10;
	    windowParams.y = location[1] + y;
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;								
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;				
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT; 
        windowParams.windowAnimations = 0; 
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
	}
	
	public void stopDrag(){
		if (dragImageView != null){
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	
	/**
	 * 移动手指时处理view
	 * @param y
	 */
	public void onDrag(int y) {
		if (dragImageView != null)
		{
			windowParams.alpha = 0.8f;     
			windowParams.x = 10;
			windowParams.y = (int) (y + OFFSET_Y + location[1]);
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		
		//为了避免滑动到分割线的时候，返回-1的问题
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		
			//滚动
			int scrollHeight = 0;
			if (y < upScrollBounce) {
				scrollHeight = 8;
			} else if (y > downScrollBounce) {
				scrollHeight = -8;
			}
			
			if (scrollHeight != 0) {
				setSelectionFromTop(dragPosition, getChildAt(dragPosition
						- getFirstVisiblePosition()).getTop()
						+ scrollHeight);
			}
		}
	}

	/**
	 * 停止拖动时处理列表项
	 * @param y
	 */
	public void onDrop(int y){
		//为了避免滑动到分割线的时候，返回-1的问题
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		
		// End group and child come from the last valid row under the finger.
		int endGroup = getPostionGroup(dragPosition);
		int endChild = getPositionChild(endGroup, dragPosition);
		
		// 超出边界处理
		if (y < getChildAt(0).getTop()) {
			// 超出上边界
			dragPosition = 1;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			// 超出下边界
			dragPosition = getAdapter().getCount() - 1;
		}
		
		// 数据刷新
		if (dragPosition > 0 && dragPosition < getAdapter().getCount()) {
			// Message 0 with no data lets the owner react after the adapter has moved the item.
			mAdapter.changePostion(startGroup, startChild, endGroup,endChild);
			if (messageHandle != null){
				messageHandle.sendEmptyMessage(0);
			}
		}
		
	}
	/**
	 * 准备进行拖拽，初始化数据
	 * @param view
	 * @param position
	 */
	public void longClick(View view,int position) {
		dragPosition = dragSrcPosition = position;
		int y = startY;
		//记录子Group数
		startGroup = getPostionGroup(position);
		//记录子项Position
		startChild = getPositionChild(startGroup, position);
			// -1 means a group header was pressed. All groups collapse and the flat position drops
			// by the children of earlier expanded groups. Example: position 7, earlier groups with 2 and 3
			// children, gives 2.
			if (startChild == -1)
			{
				// Collapsing every group keeps later flat positions consistent with the collapsed
				// layout used during the drag.
				int subCount = 0;
				for(int i=0;i<mAdapter.getGroupCount();i++)
				{
					if (i<startGroup && isGroupExpanded(i))
						subCount += mAdapter.getChildrenCount(i);
					collapseGroup(i);
				}
				//因为所有已展开的子group都收缩，所以记下来的位置需要回到减去前面已收缩展开的子数量
				dragSrcPosition = dragPosition = position - subCount;
			}
			dragPoint = view.getTop();
			// Example: height 900, touch y 500, slop 16 gives up bound min(484, 300) = 300 and
			// down bound max(516, 600) = 600, so scrolling starts only in the outer thirds.
			upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
			downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);
		 	view.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
			startDrag(bm, y + OFFSET_Y);
	}
	
	/**
	 * Counts the flat rows taken by earlier groups (one header, plus children when expanded) to
	 * get this group's header index. Position equal to it means the header, giving -1; otherwise
	 * child = position - header - 1. Example: group 0 expanded with 2 children and group 1
	 * collapsed put header 2 at 4, so position 6 gives child 1.
	 */
	private int getPositionChild(int group,int position){
		int count = 0;
		int i=0;
		while(i < group){
			if (isGroupExpanded(i) == true){
				count += mAdapter.getChildrenCount(i) + 1;
			}else{
				count ++;
			}
			i++;
		}
		
		if (position != count){
			return position-count-1;
		}
		else
			return -1;
	}
	
	/**
	 * Adds up each group's flat rows until the total passes the position. Example: group 0
	 * expanded with 3 children fills rows 0 to 3, so position 3 gives 0 and position 4 gives 1. A
	 * position past the last row gives -1.
	 */
	private int getPostionGroup(int postion){
		int count = 0;
		int i=0;
		while(i < mAdapter.getGroupCount()){
			if (isGroupExpanded(i) == true){
				count += mAdapter.getChildrenCount(i) + 1;
			}else{
				count ++;
			}
			if (count > postion)
				return i;
			i++;
		}
		return -1;
	}
	
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Any other adapter type fails this cast; mAdapter is needed by the position helpers and
		// onDrop.
		mAdapter = (ExpandKeyValueListAdapter)adapter;
		super.setAdapter(adapter);
	}
	
	public void setMessageHandle(Handler message)
	{
		messageHandle = message;
	}
}
