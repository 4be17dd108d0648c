/*
 * Shows a full-screen QR code for the code passed in the launching Intent under QRCODE, and prints
 * the code as text. onCreate sets up the window, initView wires the close button and swipe layout,
 * and initData builds and draws the QR image. A tap on the button or a completed swipe both end
 * the activity.
 */
package com.zendeza.ccbad.service.my_service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.view.SlidingFinishLayout;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DensityUtils;
import com.zendeza.common.app.qr_code.zxing.QRCodeManager;

public class QrCodeActivity extends Activity implements SlidingFinishLayout.OnSildingFinishListener{
	public static final String QRCODE = "QRCODE";
	/**
	 * Set to true each time this activity is created; nothing in this class resets it.
	 */
	public static boolean isNeedRefreshMyService = false;
	protected SlidingFinishLayout slidingFinishLayout;
	private TextView tvCode;
	private ImageView imgView;
	private Button btnClose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_service_qrcode);
		initView();
		initData();
		isNeedRefreshMyService = true;
	}
	private void initView() {
		tvCode = (TextView)findViewById(R.id.tvCode);
		imgView = (ImageView)findViewById(R.id.imgView);
		btnClose = (Button)findViewById(R.id.btnClose);
		slidingFinishLayout = (SlidingFinishLayout) this.findViewById(R.id.slidingLayout);
		slidingFinishLayout.setOnSildingFinishListener(this);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData() {
		String code = getIntent().getStringExtra(QRCODE);
		// If the extra is absent, appending a null String shows the text "null".
		tvCode.setText(new StringBuilder().append(code).toString());
		try {
			// User "u1" and code "123" give "ZFT_SERVICE:u1:123"; this is Base64-encoded with
			// DEFAULT flags, which add a trailing newline, and drawn 180dp square in pixels.
			String qrcodeData = "ZFT_SERVICE:"+CommonData.getString(Vars.UserId.name())+ ":" + code;
			Bitmap bitmap = QRCodeManager.createQRCode(new String(Base64.encode(qrcodeData.getBytes(), Base64.DEFAULT)),"utf-8", DensityUtils.dp2Px(this, 180), DensityUtils.dp2Px(this, 180), 5);
			imgView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSildingFinish() {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
