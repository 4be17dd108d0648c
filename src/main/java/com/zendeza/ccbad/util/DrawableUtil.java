/*
 * Decodes a drawable resource's raw bytes into a bitmap and wraps it in a BitmapDrawable bound to
 * the app's resources. Opaque images use a 16-bit pixel format and images with transparency use a
 * 32-bit one.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从资源直接解码位图做背景，不经过Drawable缓存；不透明的图用RGB_565以省内存。
 */
public class DrawableUtil {

	/**
	 * @param isTransparent 图片是否有透明部分（有则用ARGB_8888解码）
	 * @return 解码失败时为null
	 */
	public static BitmapDrawable createBitmapDrawable(Context context, int drawableId,
			boolean isTransparent) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = isTransparent ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		InputStream in = context.getResources().openRawResource(drawableId);
		try {
			// The stream is closed in finally whether or not decoding succeeds. Undecodable data
			// gives null, while an unknown resource id throws from openRawResource.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} finally {
			in.close();
		}
	}
}
