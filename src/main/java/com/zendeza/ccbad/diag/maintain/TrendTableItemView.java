/*
 * Extends a chart item view so that it clamps bar values into a fixed band and can overlay a
 * vertical marker line, either at the left edge or centred.
 */
package com.zendeza.ccbad.diag.maintain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.view.HaoyouItemView;

/**
 * 趋势图Item
 */
public class TrendTableItemView extends HaoyouItemView
{
	private static final int MIN_SIZE = 4;
	private static final int MAX_SIZE = 16;
	public TrendTableItemView(Context context)
	{
		super(context);
		mRedLineDrawable = getResources().getDrawable(R.drawable.diag_line);
	}

	public TrendTableItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mRedLineDrawable = getResources().getDrawable(R.drawable.diag_line);
	}
	//红线位置
	private int mRedLineDatePosition = -1;
	private Drawable mRedLineDrawable;
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mRedLineDatePosition==0){
			// The line spans from the inherited TopHeight down to the inherited NumberHeight above
			// the bottom. Only indices 0 and 1 draw anything.
			mRedLineDrawable.setBounds(-1,TopHeight,mRedLineDrawable.getIntrinsicWidth()+0-1, getBottom()-NumberHeight);
			mRedLineDrawable.draw(canvas);
		}else if(mRedLineDatePosition==1){
			mRedLineDrawable.setBounds(getWidth()/2-mRedLineDrawable.getIntrinsicWidth()/2+1,TopHeight,getWidth()/2+mRedLineDrawable.getIntrinsicWidth()/2+1, getBottom()-NumberHeight);
			mRedLineDrawable.draw(canvas);
		}
	}
	
	
	/**
	 * 设置数据
	 * 
	 * @param sourceDatas
	 */
	public void setData(float[] sourceDatas)
	{
		 // Keeps the caller's array rather than a copy, so the clamping below also changes the
		 // caller's values.
		 datas = sourceDatas;
		 int size = datas.length;
		 for(int i=0;i<size;i++){
			 // 0 and -1 pass through unchanged; other values are clamped into 4..16, e.g. 2.5
			 // becomes 4 and 20 becomes 16.
			 if(datas[i]!=-1 && datas[i]<MIN_SIZE&&datas[i]!=0)
				 datas[i]=MIN_SIZE;
			 else if(datas[i]!=-1 && datas[i]>MAX_SIZE&&datas[i]!=0)
				 datas[i]=MAX_SIZE;
		 }

	}
	//找到是否有红线
	public void setRedLineDatePosition(boolean[] redLineData){
		// Records the index of the first true entry, or -1 when none is true or the array is
		// empty.
		mRedLineDatePosition = -1;
		for (int i = 0; i < redLineData.length; i++)
		{
			if(redLineData[i]){
				mRedLineDatePosition = i;
				break;
			}
		}
	}
		

}
