/*
 * Renders an activity's whole window into a full-size 32-bit bitmap by drawing its decor view on a
 * canvas, and saves a bitmap as a PNG file, creating the folder first.
 */
package com.zendeza.ccbad.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zendeza.ccbad.api.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏：把Activity的整个窗口（DecorView，屏幕坐标原点对齐）画成位图，并可保存为PNG文件。
 */
public class ScreenShot {

	public static Bitmap takeScreenShot(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		// The size is the decor view's last layout. Before the window is laid out that size is 0,
		// and createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
				Bitmap.Config.ARGB_8888);
		decorView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 以PNG保存到filePath（目录不存在时创建），成功返回true */
	public static boolean savePic(Bitmap bitmap, String filePath) {
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value matters only for lossy formats; whatever
			// compress returns is passed on as the result.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			Log.e("error", "保存截图出错：" + filePath, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// 关闭失败不影响结果
				}
			}
		}
	}
}
