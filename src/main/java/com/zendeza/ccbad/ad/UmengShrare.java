/*
 * Wraps the social-sharing service. The private constructor sets the share text and registers a
 * completion listener, the public constructors add a file image or not, and openShare shows the
 * panel from the stored activity. A completed share (code 200) is reported with the stored user id
 * on a new background thread, keeping the network call off the calling thread.
 */
package com.zendeza.ccbad.ad;

import android.app.Activity;

import com.umeng.socialize.controller.SnsPostListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.server.cmd.SC1128UploadOneShare;
import com.zendeza.ccbad.util.CommonData;

import java.io.File;

/**
 * 分享面板：把标题、内容和链接拼成分享文字（"标题：内容 链接"），连同图片交给友盟分享服务，openShare 打开分享面板。
 * 调用者在 onActivityResult 里通过 getmController 把结果交给平台的 SSO 处理器。分享完成后向网关上报一次分享（SC 1128）。
 */
public class UmengShrare {

	private static final String DESCRIPTOR = "com.umeng.share";

	private final Activity activity;
	private final UMSocialService mController;

	/** 图片为一个文件（如截屏） */
	public UmengShrare(Activity activity, String title, String content, String url, File image) {
		this(activity, title, content, url);
		mController.setShareMedia(new UMImage(activity, image));
	}

	/**
	 * 图片为一个 drawable 资源。分享服务的图片只接受文件，所以这里只分享文字。
	 */
	public UmengShrare(Activity activity, String title, String content, String url, int imageRes) {
		this(activity, title, content, url);
	}

	private UmengShrare(Activity activity, String title, String content, String url) {
		this.activity = activity;
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		// Plain string concatenation: title "A", content "B" and url "u" give "A：B u", and a null
		// part appears as the text null.
		mController.setShareContent(title + "：" + content + " " + url);
		mController.registerListener(new SnsPostListener() {
			@Override
			public void onComplete(int eCode) {
				if (eCode == 200) {
					new Thread() {
						public void run() {
							SC1128UploadOneShare.exec(CommonData.getString(Vars.UserId.name()));
						}
					}.start();
				}
			}
		});
	}

	/** 打开分享面板 */
	public void openShare() {
		mController.openShare(activity, false);
	}

	public UMSocialService getmController() {
		return mController;
	}
}
