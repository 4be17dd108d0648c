package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng social SDK's shared image (not served by any registry): an image file to
 * go with the shared text.
 */
public class UMImage {

	final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
