/*
 * Places meter views in a fixed grid instead of LinearLayout's row or column flow. Portrait uses
 * two columns with rows a third of the height, and landscape uses three columns with rows half the
 * height. Each child is centred in its cell using the pixel sizes in its LayoutParams, as set by
 * MeterContants.getMeterView, and setPortrait picks the grid.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zendeza.ccbad.R;

public class MeterContainer extends LinearLayout{

    public boolean mIsportrait = true;
    public int mScreenWidth;
    public int mScreenHeight;
    public int landPaddingTop = 10;
    
    public MeterContainer(Context context) {
        super(context);
    }

    public MeterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        landPaddingTop = (int) getResources().getDimension(R.dimen.meter_land_padding_top);
        mScreenWidth = r - l;
        mScreenHeight = b - t;
        int count = getChildCount();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if(!mIsportrait){
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                int viewWidth = view.getLayoutParams().width;
                int viewHeight = view.getLayoutParams().height;
                // Index i maps to column i%3 and row i/3; with width 1200 and a 300-wide child
                // each cell is 400 wide, so i=4 lands at left (400-300)/2+400 = 450. Every child
                // but the last is moved down 10 px and its bottom is extended by another 10 px.
                left = (mScreenWidth/3 - viewWidth)/2 + (mScreenWidth/3)*(i%3);
                right = left + viewWidth;
                if(i != count -1){
                    top = (mScreenHeight/2 - viewHeight)/2 + (i/3)*(mScreenHeight/2) + 10;
                    bottom = top + viewHeight + 10;
                }else{
                    top = (mScreenHeight/2 - viewHeight)/2 + (i/3)*(mScreenHeight/2);
                    bottom = top + viewHeight;
                }
                
                view.layout(left, top, right, bottom);
            }
            return ;
        }
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            int viewWidth = view.getLayoutParams().width;
            int viewHeight = view.getLayoutParams().height;
            // Worked case: width 1080, height 1500 and a 400x400 child give 540x500 cells; i=3 is
            // column 1, row 1, so left = 70+540 = 610 and top = 50+500 = 550.
            left = (mScreenWidth/2 - viewWidth)/2 + (mScreenWidth/2)*(i%2);
            right = left + viewWidth;
            top = (mScreenHeight/3 - viewHeight)/2 + (i/2)*(mScreenHeight/3);
            bottom = top + viewHeight;
            view.layout(left, top, right, bottom);
        }
    }

    public void setPortrait(boolean flag) {
        mIsportrait = flag;
    }
}
