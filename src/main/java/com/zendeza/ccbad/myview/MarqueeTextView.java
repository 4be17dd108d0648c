/*
 * A TextView that reports itself as focused whenever it is visible and set to marquee ellipsizing,
 * so the marquee scrolls without real focus.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendeza.ccbad.api.Log;

import java.lang.reflect.Method;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused() {
	    
		boolean result = false;
		// Hidden views and views without marquee fall back to their real focus state.
		if(getVisibility() == VISIBLE) {//显示
			
			// For a visible marquee view, the result starts as true and is replaced by TextView's
			// own single-line flag, read through reflection; any reflection failure is only
			// printed and leaves the result true.
			if(getEllipsize() == TextUtils.TruncateAt.MARQUEE){
				
				result = true;
				try {
					Class<?> clazz = this.getClass().getSuperclass();
					if(clazz != null) {
						
						Method method = clazz.getDeclaredMethod("isSingleLine");
						if(method != null) {
							method.setAccessible(true);
							result = (Boolean)method.invoke(this) ? true : false;
							Log.e("wlf", "获取isSingleLine()：" + result);
						} else {
							
							method = clazz.getDeclaredMethod("getMaxLines");
							method.setAccessible(true);
							result = 1 == ((Integer)method.invoke(this)).intValue() ? true : false;
							Log.e("wlf", "获取getMaxLines()：" + result);
						}
					}
					
				} catch (Exception e) {
				    e.printStackTrace();
				}
			} else {
				
				result = super.isFocused();
			}
		} else {
			
			result = super.isFocused();
		}
		
		return result;
	}
	
}
