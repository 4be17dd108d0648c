/*
 * Static file helpers that read a whole file into memory, copy a file while creating its target
 * folder, take the name part of a slash path, and turn an image Uri into a file path. Each helper
 * closes what it opens in finally, through a close helper that ignores close failures.
 */
package com.zendeza.ccbad.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zendeza.ccbad.api.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写小工具：读整个文件、复制文件、从路径取文件名、把图库返回的Uri换成文件路径。
 */
public class FileUtil {

	/** 读取整个文件，出错时返回null */
	public static byte[] getFileBytes(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.e("error", "读取文件出错：" + filePath, e);
			return null;
		} finally {
			close(in);
		}
	}

	/** 复制文件，目标所在目录不存在时先创建 */
	public static void copyFile(String srcPath, String destPath) throws IOException {
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		// Only a missing parent is created; a bare file name has no parent and is written relative
		// to the working directory.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			// An existing target is overwritten. Errors reach the caller, unlike in getFileBytes.
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			close(in);
			close(out);
		}
	}

	/** 路径最后一个"/"之后的部分 */
	public static String getFileNameFromPath(String filePath) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned: "/sd/pic/a.jpg"
		// gives "a.jpg", "a.jpg" stays "a.jpg", and a trailing slash gives "".
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * file:// 直接取路径；content:// 从媒体库查DATA列。取不到时返回null。
	 */
	public static String getFileFromUri(Context context, Uri uri) {
		// A file Uri already holds the path. Every other scheme, content included, goes to the
		// content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// A null cursor, an empty result, or a provider without the DATA column
			// (getColumnIndexOrThrow throws, and the catch below handles it) all leave path null.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Log.e("error", "从Uri获取文件路径出错：" + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Close failures are swallowed, so they never replace an exception from the try body or change
	 * a returned value.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 关闭失败不影响结果
			}
		}
	}
}
