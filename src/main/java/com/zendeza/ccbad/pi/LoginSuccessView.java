/*
 * A composite view shown after login. It binds its child views once, then fillUserData pushes a
 * UserData into them, stores some fields and loads the avatar and medal strip. Those image loads
 * need a cookie: a cached one from CookieUtil is used at once; otherwise a background thread
 * fetches one and posts GET_COOKIE_SUCCESS to mHandler, which saves it and then loads. One
 * VolleyWrap, created lazily by the first image load and shared with MedalAdapter, serves every
 * image until closeVolley releases it. Clicks on the rows each open a different activity.
 */
package com.zendeza.ccbad.pi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.model.UserData;
import com.zendeza.ccbad.myview.CircleImageView;
import com.zendeza.ccbad.myview.HorizontalListView;
import com.zendeza.ccbad.pi.lovecar.LoveCarActivity;
import com.zendeza.ccbad.pi.myorder.QryMyOrderActivity;
import com.zendeza.ccbad.pi.setting.UserInfoActivity;
import com.zendeza.ccbad.pi.wallet.MyWalletActivity;
import com.zendeza.ccbad.server.cmd.SC1095GetFsCookie;
import com.zendeza.ccbad.service.my_service.MyServiceMainActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.CookieUtil;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.DesUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.SharedPreferencesUtil;
import com.zendeza.ccbad.util.ViewHolder;
import com.zendeza.ccbad.util.VolleyWrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 登录成功后的显示布局
 */
public class LoginSuccessView extends LinearLayout implements View.OnClickListener {
	private CircleImageView ivUserHeader;
	private TextView tvTel;
	private TextView tvUnReadMsgs;
	private TextView tvLv;
	private ImageButton ibMoreMedal;
	private HorizontalListView horizontalListView;
	private LinearLayout lylnTel;
	private LinearLayout lylnCoin;
	private TextView tvCoin;
	private LinearLayout lnlyPoint;
	private LinearLayout lnlyUnReadMsgs;
	private TextView tvPoint;
	private View lylnLv;
	private RatingBar rbar;
	private LinearLayout lnlyLoveCar;
	private LinearLayout lnlyWallet;
	private LinearLayout lnlyMyOrder;
	private LinearLayout lnlyRanking;
	private LinearLayout lnlyMyService;
	private TextView tvMyService;
	private TextView tvBalance;
	private TextView tvPendingOrderNum;
	private TextView tvVechicleNum;
	private TextView tvConnCarTime;

	private UserData userData;

	private VolleyWrap volleyWrap;
	/**
	 * Message code sent from the cookie-fetch thread to mHandler.
	 */
	public static final int GET_COOKIE_SUCCESS = 0x8563;

	private Context mContext;

	public LoginSuccessView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LoginSuccessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Both constructors call this, so the view is usable with or without XML attributes.
	 */
	public void init() {
		View.inflate(mContext, R.layout.login_success_view, this);
		horizontalListView = (HorizontalListView) findViewById(R.id.lvMedal);

		ivUserHeader = (CircleImageView) this.findViewById(R.id.ivUserHeader);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvLv = (TextView) findViewById(R.id.tvLv);
		lylnTel = (LinearLayout) findViewById(R.id.lylnTel);
		tvConnCarTime = (TextView) findViewById(R.id.tvConnCarTime);
		ibMoreMedal = (ImageButton) findViewById(R.id.ibMoreMedal);
		lnlyPoint = (LinearLayout) findViewById(R.id.lnlyPoint);
		tvPoint = (TextView) findViewById(R.id.tvPoint);
		lylnCoin = (LinearLayout) findViewById(R.id.lylnCoin);
		tvCoin = (TextView) findViewById(R.id.tvCoin);
		lnlyUnReadMsgs = (LinearLayout) findViewById(R.id.lnlyUnReadMsgs);
		tvUnReadMsgs = (TextView) findViewById(R.id.tvUnReadMsgs);
		lnlyLoveCar = (LinearLayout) findViewById(R.id.lnlyLoveCar);
		lnlyWallet = (LinearLayout) findViewById(R.id.lnlyWallet);
		lnlyMyOrder = (LinearLayout) findViewById(R.id.lnlyMyOrder);
		lnlyRanking = (LinearLayout) findViewById(R.id.lnlyRanking);
		lnlyMyService = (LinearLayout) findViewById(R.id.lnlyMyService);
		tvMyService = (TextView) findViewById(R.id.tvMyService);
		tvVechicleNum = (TextView) findViewById(R.id.tvVechicleNum);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvPendingOrderNum = (TextView) findViewById(R.id.tvPendingOrderNum);

		ivUserHeader.setOnClickListener(this);
		lylnLv = findViewById(R.id.lylnLv);
		rbar = (RatingBar) findViewById(R.id.rbar);
		lylnTel.setOnClickListener(this);
		ibMoreMedal.setOnClickListener(this);
		lnlyPoint.setOnClickListener(this);
		lnlyUnReadMsgs.setOnClickListener(this);
		lnlyLoveCar.setOnClickListener(this);
		lnlyWallet.setOnClickListener(this);
		lnlyMyOrder.setOnClickListener(this);
		lnlyRanking.setOnClickListener(this);
		lnlyMyService.setOnClickListener(this);
		lylnCoin.setOnClickListener(this);
		lylnLv.setOnClickListener(this);
		// An empty UserData stands in until fillUserData runs, so a wallet click before then still
		// has an object to read Balance from.
		userData = new UserData();
	}

	/**
	 * Built without an explicit Looper, so it is bound to the thread that constructs the view, and
	 * the fetched cookie is handled there rather than on the fetch thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COOKIE_SUCCESS:
				if (msg.getData() != null) {
					String url = (String) msg.getData().get("url");
					// The server value is saved with the "secInfos=" prefix, so the cached cookie
					// read later in getCookieAndLoadHeadIcon and loadMedalInfo already carries it.
					String cookie = "secInfos="
							+ (String) msg.getData().get("cookie");
					CookieUtil.saveCookie(cookie);
					loadUerHeadIcon(url, cookie);
					// Reads the field, i.e. the UserData from the most recent fillUserData call at
					// the time the message arrives.
					loadMedalInfo(userData);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * A null argument is ignored and leaves the view unchanged.
	 */
	public void fillUserData(UserData userData) {
		if (userData != null) {
			this.userData = userData;
			// Must come before the cookie fetch, because that thread reads the user id from
			// CommonData under "UserId", the name of Vars.UserId that saveUserData writes.
			saveUserData(userData);
			// ---加载用户头像
			String url = userData.AvatarUrl;
			getCookieAndLoadHeadIcon(url);
			// 电话号码/昵称
			if (!TextUtils.isEmpty(userData.Nick)) {
				// Shows the nickname when set, otherwise falls back to the user name.
				tvTel.setText(userData.Nick);
			} else {
				tvTel.setText(userData.UserName);
			}
			tvUnReadMsgs.setText(userData.UnReadMsgs);
			// The level string drives both the star rating and the "Lv" label below.
			setLvStars(userData.Lv);

			tvBalance.setText("￥" + GeneralUtil.cent2Yuan(userData.Balance));
			tvCoin.setText(userData.Coin);
			if (!TextUtils.isEmpty(userData.ObdUsedLength)) {
				tvConnCarTime.setText("联车时间" + userData.ObdUsedLength);
			} else {
				tvConnCarTime.setText("");
			}

			// For example, Lv "3" shows "Lv3"; an empty level shows "Lv0".
			if (!TextUtils.isEmpty(userData.Lv)) {
				tvLv.setText("Lv" + userData.Lv);
			} else {
				tvLv.setText("Lv0");
			}
			tvPoint.setText(userData.Point);
			tvPendingOrderNum.setText(userData.PendingOrderNum);
			tvVechicleNum.setText(userData.VechicleNum);
			String myServiceNum = userData.MyServiceNum;
			// An empty service count shows as "0".
			myServiceNum = TextUtils.isEmpty(myServiceNum) ? "0" : myServiceNum;
			tvMyService.setText(myServiceNum);
		}
	}

	/**
	 * Without a cached cookie this returns without touching the strip; the fetch path calls it
	 * again once a cookie is saved.
	 */
	private void loadMedalInfo(final UserData userData) {
		try {
			final String cacheCookie = CookieUtil.getCookie();
			if (!TextUtils.isEmpty(cacheCookie)) {
				List<String> hasGets = userData.MedalInfo.getHasGets();
				List<String> notGets = userData.MedalInfo.getNotGets();
				// Obtained medals come first, then the rest, so index hasGetSize is the boundary:
				// with 2 obtained and 3 not, positions 0–1 are obtained and 2–4 are not.
				final List<String> allMedals = new ArrayList<String>();
				allMedals.addAll(hasGets);
				allMedals.addAll(notGets);
				final int hasGetSize = hasGets.size();
				horizontalListView.setAdapter(new MedalAdapter(
						userData.MedalInfo, cacheCookie, allMedals));
				horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String medalId = allMedals.get(position);
						String url = userData.MedalInfo.getBigImgUrl(medalId);
						Intent mIntent = new Intent(mContext,
								ShowMedalActivity.class);
						mIntent.putExtra("URL", url);
						mIntent.putExtra("ID", medalId);
						// Passes whether the tapped medal lies in the obtained part of the list.
						if (position < hasGetSize) {
							mIntent.putExtra("GET", true);
						} else {
							mIntent.putExtra("GET", false);
						}
						GeneralUtil.startActivityWithAnimIn(mContext, mIntent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
		}
	}

	/** 保存一些用户数据到信息 */
	private void saveUserData(UserData userData) {
		// Name and id go both to CommonData and to the "PrefData" preferences file.
		CommonData.putString(Vars.UserName.name(), userData.UserName);
		CommonData.putString(Vars.UserId.name(), userData.UserId);

		SharedPreferencesUtil.putString(mContext, "PrefData",
				"Pref.UserName", userData.UserName);
		SharedPreferencesUtil.putString(mContext, "PrefData", "Pref.UserId",
				userData.UserId);

		// Each sensitive field is encrypted with DesUtil before storing; if one encryption throws,
		// only that field is skipped and the rest still run.
		try {
			CommonData.putString(Vars.RealName.name(),
					DesUtil.encryptDES(userData.RealName, DesUtil.KEY));
		} catch (Exception e) {
		}

		try {
			CommonData.putString(Vars.IdCardNo.name(),
					DesUtil.encryptDES(userData.IdCardNo, DesUtil.KEY));
		} catch (Exception e) {
		}

		try {
			CommonData.putString(Vars.PhoneNo.name(),
					DesUtil.encryptDES(userData.PhoneNo, DesUtil.KEY));
		} catch (Exception e) {
		}

	}

	/** 按等级设置星级 */
	private void setLvStars(String val) {
		float star = (float) NumberUtil.toDouble(val);
		rbar.setRating(star);
	}

	/** 加载用户的头像信息 */
	private void loadUerHeadIcon(String url, String cookie) {
		// An empty URL shows the default icon without creating a VolleyWrap.
		if (!TextUtils.isEmpty(url)) {
			// The cookie is only used when the wrapper is first built; later calls reuse it with
			// whatever cookie it was created with.
			if (volleyWrap == null) {
				volleyWrap = new VolleyWrap(mContext,
						GetPictureUtil.getVolleyCacheFile(), cookie);
			}
			// The same default drawable serves as placeholder and as error image.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					ivUserHeader, R.drawable.icon_main_pi_setting,
					R.drawable.icon_main_pi_setting);
			volleyWrap.getmImageLoader().get(url, listener);
		} else {
			ivUserHeader.setImageResource(R.drawable.icon_main_pi_setting);
		}
	}

	/** 获取cookie并加载头像 */
	private void getCookieAndLoadHeadIcon(final String url) {
		final String cacheCookie = CookieUtil.getCookie();
		// A cached cookie loads both images at once, on the calling thread.
		if (!TextUtils.isEmpty(cacheCookie)) {
			loadUerHeadIcon(url, cacheCookie);
			loadMedalInfo(userData);
		} else {
			// The network call runs off the calling thread; its result goes back through mHandler,
			// so the image loads happen on the handler's thread.
			new Thread() {
				@Override
				public void run() {
					// cookie不存在或者失效
					SC1095GetFsCookie fsCookie = new SC1095GetFsCookie();
					// Sends the stored user id and the current time formatted as yyyyMMddHHmmss.
					String cookie = fsCookie.execute(CommonData
							.getString("UserId"),
							DateUtil.getDate_yyyyMMddHHmmss(new Date()));
					// If no cookie comes back, no message is sent and neither the avatar nor the
					// medals load.
					if (!TextUtils.isEmpty(cookie)) {
						Message msg = mHandler
								.obtainMessage(GET_COOKIE_SUCCESS);
						Bundle data = new Bundle();
						data.putString("url", url);
						data.putString("cookie", cookie);
						msg.setData(data);
						msg.sendToTarget();
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the avatar and the phone/nickname row open the user-info screen.
		case R.id.ivUserHeader:
		case R.id.lylnTel:
			Intent intentUser = new Intent(mContext, UserInfoActivity.class);
			GeneralUtil.startActivityWithAnimIn(mContext, intentUser);
			break;
		case R.id.lylnLv:
			// 点击vip等级
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,
					UserLevelHelperActivity.class));
			break;
		case R.id.ibMoreMedal:
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,
					MedalCenterActivity.class));
			break;
		case R.id.lnlyPoint:
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,
					MemPointsActivity.class));
			break;
		case R.id.lylnCoin:
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,
					ZytCoinActivity.class));
			break;
		case R.id.lnlyUnReadMsgs:
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,
					ZytMessageActivity.class));
			break;
		case R.id.lnlyLoveCar:
			Intent intent = new Intent(mContext, LoveCarActivity.class);
			GeneralUtil.startActivityWithAnimIn(mContext, intent);
			break;
		case R.id.lnlyWallet:
			Intent intent1 = new Intent(mContext, MyWalletActivity.class);
			// Hands the current balance straight to the wallet screen.
			intent1.putExtra("com.zendeza.ccbad.pi.wallet.MyWalletActivity.balance", userData.Balance);
			GeneralUtil.startActivityWithAnimIn(mContext, intent1);
			break;
		case R.id.lnlyMyOrder:
			GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext,
					QryMyOrderActivity.class));
			break;
		case R.id.lnlyRanking:
			Intent i = new Intent(mContext, ChooseRankingActivity.class);
			GeneralUtil.startActivityWithAnimIn(mContext, i);
			break;
		case R.id.lnlyMyService:
			Intent intentService = new Intent(mContext,
					MyServiceMainActivity.class);
			GeneralUtil.startActivityWithAnimIn(mContext, intentService);
			break;
		}
	}

	/**
	 * Supplies the medal strip; every cell loads its image through the outer view's shared
	 * VolleyWrap.
	 */
	class MedalAdapter extends BaseAdapter {
		private List<String> datas = new ArrayList<String>();// 存放勋章的ID(包括已获取的和未获取到的)
		private String cookie;
		/**
		 * Count of obtained medals, taken from the same MedalInfo used to order the list, so it
		 * matches the boundary used for item clicks.
		 */
		private int hasGetPos = 0;
		private UserData.MedalInfo medals;

		public MedalAdapter(UserData.MedalInfo medals, String cookie,
				List<String> str) {
			this.medals = medals;
			this.datas = str;
			this.hasGetPos = medals.getHasGets().size();
			// A null cookie leaves the field null.
			if (cookie != null) {
				this.cookie = cookie;
			}
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled cells are reused; a new one is inflated only when none is given.
			if (view == null) {
				view = View.inflate(mContext, R.layout.pi_medal_item, null);
			}
			ImageView imageView = ViewHolder.get(view, R.id.ivMedalItem);
			// Creates the shared wrapper if no avatar load has made it yet, so whichever load runs
			// first decides its cookie.
			if (volleyWrap == null) {
				volleyWrap = new VolleyWrap(mContext,
						GetPictureUtil.getVolleyCacheFile(), cookie);
			}
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
					R.drawable.medal_default, R.drawable.medal_default);
			String url;
			// Positions before the boundary use the obtained-medal image, later ones the
			// not-obtained image.
			if (position < hasGetPos) {
				url = medals.getHasGetUrl(datas.get(position));
			} else {
				// 获取未获取的图标的url
				url = medals.getNotGetUrl(datas.get(position));
			}
			volleyWrap.getmImageLoader().get(url, listener);

			return view;
		}

	}

	/**
	 * Releases the shared wrapper and clears it, so a later image load builds a new one.
	 */
	public void closeVolley() {
		if (volleyWrap != null) {
			volleyWrap.release();
			volleyWrap = null;
		}
	}
}
