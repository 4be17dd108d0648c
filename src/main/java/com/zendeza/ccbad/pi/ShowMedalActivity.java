/*
 * Fullscreen medal showcase. It reads the image URL, medal id and earned flag from the intent,
 * spins a rotation animation and loads the medal image through Volley with a cached cookie, or
 * asks the base class for one. The medal description is fetched on a background thread; on code
 * "0000" it posts 0x1000, and handleMsg fills in the description and name. Share builds an earned
 * or not-yet-earned message from that name, and More opens the medal centre and closes this
 * screen.
 */
package com.zendeza.ccbad.pi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.medal.fuel.BaseMedalActivity;
import com.zendeza.ccbad.server.cmd.SC1133GetMedalDesc;
import com.zendeza.ccbad.util.CookieUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.VolleyWrap;

import java.util.ArrayList;
import java.util.List;

public class ShowMedalActivity extends BaseMedalActivity {

	private Button btnShare, btnMore;
	private ImageView ivAnim, ivMedal;
	private String url = "";
	private String medalId = "";
	private boolean isGet = false;
	/**
	 * Set by the worker thread after a successful fetch; until then Share only shows a waiting
	 * toast.
	 */
	private boolean isGetMedalInfoSucc = false;
	private String medalName = "";
	private List<MedalDesc> result = new ArrayList<MedalDesc>();
	private TextView tvDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_medal);
		super.onCreate(savedInstanceState);

		url = getIntent().getStringExtra("URL");
		medalId = getIntent().getStringExtra("ID");
		// A missing "GET" extra means not earned, which selects the not-yet-earned share text.
		isGet = getIntent().getBooleanExtra("GET", false);
		this.initView();
		this.initData();
		this.getMedalDesc();
	}

	private void initView() {
		btnShare = (Button) this.findViewById(R.id.btnShare);
		btnMore = (Button) this.findViewById(R.id.btnMore);
		ivAnim = (ImageView) this.findViewById(R.id.ivAnim);
		ivMedal = (ImageView) this.findViewById(R.id.ivMedal);
		ivAnim.startAnimation(GeneralUtil.getRotateAnimation());
		this.tvDesc = (TextView) this.findViewById(R.id.tvDesc);

		btnShare.setOnClickListener(this);
		btnMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShare:
			if (!isGetMedalInfoSucc) {
				showToast("正在获取勋章信息...");
				return;
			}
			if (isGet) {
				shareContent = "我使用掌车宝行车卫士，获得了" + medalName + "勋章！";
			} else {
				shareContent = "我正在使用掌车宝行车卫士，" + medalName + "勋章仍未获得，点亮还需努力！";
			}
			this.shootAndShare(shareContent);
			break;
		case R.id.btnMore:// 跳转到我的勋章界面
			// Finishing here keeps Back from returning to this screen.
			GeneralUtil.startActivityWithAnimIn(this, new Intent(this, MedalCenterActivity.class));
			this.finish();
			break;
		default:
			break;
		}
		// The base click handling runs for every click that gets past the early return.
		super.onClick(v);
	}

	@Override
	protected void loadImage(String cookie) {
		// Without a URL no image is requested and no VolleyWrap is created.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The VolleyWrap is built once with the first cookie seen and reused by later calls.
		if (volleyWrap == null) {
			volleyWrap = new VolleyWrap(this, GetPictureUtil.getVolleyCacheFile(), cookie);
		}
		// Resource id 0 for both the default and error image means no placeholder is shown.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivMedal, 0, 0);
		volleyWrap.getmImageLoader().get(url, listener);
	}

	private void initData() {
		String cacheCookie = CookieUtil.getCookie();
		if (!TextUtils.isEmpty(cacheCookie)) {
			this.loadImage(cacheCookie);
		} else {
			this.getCookie();
		}
	}

	private void getMedalDesc() {
		new Thread() {
			public void run() {
				// This list is shared with handleMsg on the main thread; it is cleared and then
				// handed to SC1133GetMedalDesc.exec.
				result.clear();
				String code = SC1133GetMedalDesc.exec(medalId, result);
				// Any other code sends nothing and leaves the flag false, so Share keeps showing
				// the waiting toast.
				if ("0000".equals(code)) {
					sendMsg(0x1000);
					isGetMedalInfoSucc = true;
				} 
			};
		}.start();
	}
	
	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case 0x1000:
			try{
				// Only the first entry is used; an empty list throws, the error is logged, and
				// medalName stays empty.
				tvDesc.setText(result.get(0).Desc);
				medalName = result.get(0).Name;
			} catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}

	
	public  class MedalDesc {
		public String Desc;
		public String Name;
	}
}
