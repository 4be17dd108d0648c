/*
 * Loads the ten digit drawables into a static list on first use. For a numeric string it returns
 * the drawable at that index, so "7" gives the digit-seven image.
 */
package com.zendeza.ccbad.diag.driveview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.zendeza.ccbad.R;

import java.util.ArrayList;

public class DriveContant {

	/** 旋转涡轮的显示和数字显示的切换，true为涡轮显示，false则是数字显示 */
	public static final boolean IS_TURN = true;
	
	public static int[] mNumId	= new int[]{R.drawable.diag_num0,R.drawable.diag_num1,R.drawable.diag_num2,R.drawable.diag_num3,R.drawable.diag_num4,
			R.drawable.diag_num5,R.drawable.diag_num6,R.drawable.diag_num7,R.drawable.diag_num8,R.drawable.diag_num9};
	
	public static ArrayList<BitmapDrawable> mNumList = null;
	public static BitmapDrawable getNumImageView(Context context,String num)
	{
		BitmapDrawable 		background	=null;
		
		// The list is built only while it is null; DriveHUDActivity.onDestroy clears it and sets
		// it to null, so the next call reloads the drawables through the given context.
		if(mNumList==null)
		{
			mNumList	= new ArrayList<BitmapDrawable>();
			for(int i = 0; i<mNumId.length;i++)
			{
				background	= (BitmapDrawable) (context.getResources().getDrawable(mNumId[i]));
				mNumList.add(background);
			}
		}
		
		// A non-numeric string makes parseInt throw, and values of 10 or more return null.
		int numValue	= Integer.parseInt(num);
		if(mNumList!=null && numValue < mNumList.size())
		{
			return mNumList.get(numValue);
		}
		else
			return null;
	}
	
}
