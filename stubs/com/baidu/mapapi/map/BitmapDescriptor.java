package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Baidu map SDK's marker image (not served by any registry): a drawable resource,
 * decoded when the map first draws it, or a ready bitmap.
 */
public class BitmapDescriptor {

	private final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	/** The image, decoded from its resource on first use; null once recycled or undecodable. */
	Bitmap getBitmap(Resources resources) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(resources, resId);
		}
		return bitmap;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
