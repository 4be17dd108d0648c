/*
 * Places the first four children in the corners of the container, using each child's layout-param
 * width and height directly as pixel sizes. Any further child is laid out with zero width and
 * height at the bottom edge. Measured sizes are ignored.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DriveMeterContainer extends LinearLayout{

	public DriveMeterContainer(Context context) {
		super(context);
	}
	
	public DriveMeterContainer(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int mScreenWidth,mScreenHeight;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// The container's own size is taken from the bounds given on each layout pass.
		mScreenWidth	= r - l;
		mScreenHeight	= b - t;
		
		int childCount	= this.getChildCount();
		for(int i = 0;i<childCount;i++)
		{
			View 	drawable	= this.getChildAt(i);
			// These are raw layout-param values, so each child needs a fixed pixel size;
			// MATCH_PARENT or WRAP_CONTENT would give negative extents.
			int 	width	= drawable.getLayoutParams().width;
			int 	hight	= drawable.getLayoutParams().height;
			int 	tmpLeft	= 0;
			int 	tmpTop	= 0;
			int 	tmpRight= 0;
			int 	tmpBottom= 0;
			
			// Index 0 goes top-left, 1 top-right, 2 bottom-left and 3 bottom-right; for example,
			// in an 800×480 container a 200×100 child at index 3 gets (600, 380, 800, 480).
			if(i==0)
			{
				tmpLeft	= 0;
				tmpTop  = 0;
				tmpRight= width;
				tmpBottom= hight;
			}
			else if(i==1)
			{
				tmpLeft	= mScreenWidth - width;
				tmpTop  = 0;
				tmpRight= mScreenWidth;
				tmpBottom= hight;
			}
			else if(i==2)
			{
				tmpLeft	= 0;
				tmpTop  = mScreenHeight-hight;
				tmpRight= width;
				tmpBottom= mScreenHeight;
			}
			else if(i==3)
			{
				tmpLeft	= mScreenWidth - width;
				tmpTop  = mScreenHeight-hight;
				tmpRight= mScreenWidth;
				tmpBottom= mScreenHeight;
			}
			else
			{
				// Children from index 4 onward collapse to zero size on the bottom edge.
				tmpLeft	= 0;
				tmpTop  = mScreenHeight;
				tmpRight= 0;
				tmpBottom= mScreenHeight;
			}
			drawable.layout(tmpLeft, tmpTop, tmpRight, tmpBottom);
		}
	}

}
