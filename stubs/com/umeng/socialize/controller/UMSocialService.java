package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's share controller (not served by any registry). Plain: there
 * are no social platforms behind it; openShare hands the text to Android's own share chooser
 * (ACTION_SEND, text/plain), and the content is kept for a run to read. Once the chooser is open
 * the share counts as made: each registered listener is told so (eCode 200).
 */
public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		this.shareMedia = media;
	}

	/** Stand-in only: the text set to share. */
	public String getShareContent() {
		return shareContent;
	}

	/** Stand-in only: the image set to share. */
	public UMImage getShareMedia() {
		return shareMedia;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// Only the text is sent; the image from setShareMedia and the forceLogin flag go unused,
		// whereas Umeng's share panel shares the image as well.
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
		for (SnsPostListener listener : listeners) {
			listener.onComplete(200);
		}
	}
}
