/*
 * Base screen for the medal pages, giving them a close button, a screenshot-and-share flow and a
 * cookie-then-image loading step. shootAndShare captures the screen and shows a progress dialog on
 * the calling thread, then saves the image on a worker thread and posts the result to mHandler.
 * mHandler closes the dialog and either opens the share panel with the saved file or shows a
 * toast. getCookie uses a cached cookie, or fetches one on a worker thread and reports back
 * through sendMsg to handleMsg. Both paths end in loadImage, which is empty here for subclasses to
 * fill.
 */
package com.zendeza.ccbad.medal.fuel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.umeng.socialize.sso.UMSsoHandler;
import com.zendeza.ccbad.BaseGenAsyncActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ad.UmengShrare;
import com.zendeza.ccbad.diag.util.HandlerUtil;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.server.cmd.SC1095GetFsCookie;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.CookieUtil;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.ScreenShot;
import com.zendeza.ccbad.util.VolleyWrap;

import java.io.File;
import java.util.Date;

public class BaseMedalActivity extends BaseGenAsyncActivity{

	/**
	 * Stays null when the layout has no R.id.closePageBtn, so every use is null-checked.
	 */
	protected View closePageBtn;
	/** 分享的信息 */
	protected String shareContent = "掌车宝，让您更懂您的爱车。";
	/** 友盟分享工具类 */
	protected UmengShrare umengShrare;
	
	/** 分享进度框 */
	private MyProgressDialog dialog;
	/** volley框架 */
	protected VolleyWrap volleyWrap;
	/** 获取cookie成功 */
	public static final int GET_COOKIE_SUCCESS = 34147;
	/** 获取cookie失败 */
	public static final int GET_COOKIE_FAIL = 33876;
	protected String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup only works if the subclass has called setContentView before super.onCreate,
		// as FuelMedalActivity does.
		closePageBtn = findViewById(R.id.closePageBtn);
		if (closePageBtn != null) {
			closePageBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Compared by reference, so only the exact view found in onCreate triggers closing.
		if (v == closePageBtn) {
			onCloseBtnClick();
		}
	}

	/**
	 * 关闭当前页面
	 */
	protected void onCloseBtnClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// umengShrare is only created after a successful screenshot share, so a result arriving
		// before that ends in the catch.
		try {
			UMSsoHandler ssoHandler = umengShrare.getmController().getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截屏分享
	 */
	protected void shootAndShare(String shareContent) {
		// 1.截屏
		final Bitmap bitmap = ScreenShot.takeScreenShot(BaseMedalActivity.this);
		// One dialog is created lazily and reused by every later share.
		if (dialog == null) {
			dialog = new MyProgressDialog(BaseMedalActivity.this);
		}
		dialog.setMessage("开始分享...");
		dialog.show();
		// Stored on the field because the handler callback builds the share from it after the save
		// finishes.
		this.shareContent = shareContent;
		// Saving the bitmap runs off the calling thread; only the success or failure code is
		// passed back through mHandler.
		new Thread() {
			public void run() {
				// 2.保存截图
				boolean isOk = ScreenShot.savePic(bitmap, GetPictureUtil.getShartImageFilePath());
				if (isOk) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_SHOOT_SUCCESS));
				}else {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_SHOOT_FAIL));
				}
			}
		}.start();
	}
	/** 保存截屏文件成功 */
	public final static int MSG_SCREEN_SHOOT_SUCCESS = 6230;
	/** 保存截屏文件失败 */
	public final static int MSG_SCREEN_SHOOT_FAIL = 6231;

	/**
	 * The callback returns false, so Handler's own handleMessage also runs after it.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 关闭加载进度框
			if (dialog != null) {
				dialog.close();
			}
			switch (msg.what) {
			case MSG_SCREEN_SHOOT_SUCCESS:
				// 3.分享
				umengShrare = new UmengShrare(BaseMedalActivity.this, "掌车宝", shareContent,
						"http://share.example/", new File(GetPictureUtil.getShartImageFilePath()));
				umengShrare.openShare();
				break;
			case MSG_SCREEN_SHOOT_FAIL:
				showToast("分享失败，请重试。");
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		HandlerUtil.remove(mHandler);
		// Recycles the decor view's drawing cache bitmap only when one exists.
		Bitmap bmp = getWindow().getDecorView().getDrawingCache();
		if (bmp != null) {
			bmp.recycle();
		}
		// 释放VolleyWrap框架
		if (volleyWrap != null) {
			volleyWrap.release();
		}
		super.onDestroy();
	}

	@Override
	protected void handleMsg(Message msg) {
		// The parent handles its own codes first, and this switch adds the two cookie results.
		super.handleMsg(msg);
		switch (msg.what) {
		case GET_COOKIE_SUCCESS:
			// A success message without a data bundle is ignored, so loadImage is not called.
			if (msg.peekData() != null) {
				// A fetched value "abc" becomes "secInfos=abc", and that prefixed form is cached,
				// so the cached path in getCookie passes the same form to loadImage.
				String cookie = "secInfos=" + msg.getData().getString("cookie");
				// 保存cookie
				CookieUtil.saveCookie(cookie);
				// 带着cookie加载图片
				loadImage(cookie);
			}
			break;
		case GET_COOKIE_FAIL:
			showToast("获取数据失败");
			break;

		default:
			break;
		}

	}
	/**
	 * 获取cookie
	 */
	protected void getCookie() {
		// 获取cookie
		String cacheCookie = CookieUtil.getCookie();
		// A null or empty cache falls through to a network fetch.
		if (!TextUtils.isEmpty(cacheCookie)) {
			// 从缓存里取数据
			loadImage(cacheCookie);
		}else {
			new Thread() {
				public void run() {
					// 第1步：获取cookie
					SC1095GetFsCookie fsCookie = new SC1095GetFsCookie();
					// The request takes the stored user id and the current time formatted as
					// yyyyMMddHHmmss.
					String cookie = fsCookie.execute(CommonData.getString("UserId"),
							DateUtil.getDate_yyyyMMddHHmmss(new Date()));
					// 判断cookie是否为空
					if (!TextUtils.isEmpty(cookie)) {
						Bundle bundle = new Bundle();
						bundle.putString("cookie", cookie);
						// 将cookie发出去
						sendMsg(GET_COOKIE_SUCCESS, bundle);
					} else {
						// 获取cookie失败消息
						sendMsg(GET_COOKIE_FAIL);
					}
				};
			}.start();
		}
	}
	/**
	 * 带着cookie加载图片
	 * @param cookie
	 */
	protected void loadImage(String cookie){
		
	}

}
