/*
 * Caches an item view's children in a SparseArray stored as that view's tag, so findViewById runs
 * once per id per item view. The tag must be unused or already this cache, otherwise the cast
 * throws ClassCastException.
 */
package com.zendeza.ccbad.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子View缓存：第一次按id查找后存进convertView的tag，之后直接取出。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		// An id that is not found is stored as null, so it is searched again on the next call.
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
