/*
 * Shows the user's medal hall, with earned medals in a horizontal strip and medals not yet earned
 * in a vertical list with descriptions. On create it shows a progress dialog and fetches medal
 * data on a background thread through SC1132GetMealDatas. The result comes back through sendMsg to
 * handleMsg. A successful result is stored in medalData, and once CookieUtil supplies a cookie,
 * both adapters are built from it. Each adapter's rows load medal icons through the shared
 * volleyWrap, which is created on first use with the cookie held at that moment.
 */
package com.zendeza.ccbad.pi;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.medal.fuel.BaseMedalActivity;
import com.zendeza.ccbad.model.MedalData;
import com.zendeza.ccbad.myview.HorizontalListView;
import com.zendeza.ccbad.myview.MyProgressDialog;
import com.zendeza.ccbad.server.cmd.SC1132GetMealDatas;
import com.zendeza.ccbad.util.CookieUtil;
import com.zendeza.ccbad.util.GetPictureUtil;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.ViewHolder;
import com.zendeza.ccbad.util.VolleyWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章馆
 */
public class MedalCenterActivity extends BaseMedalActivity {

	/**
	 * Message codes sent from the fetch thread to handleMsg; FAIL is SUCCESS + 1, that is 22871.
	 */
	public static final int GET_MEDAL_DATA_SUCCESS = 22870;// 获取成功
	public static final int GET_MEDAL_DATA_FAIL = GET_MEDAL_DATA_SUCCESS + 1;// 获取数据失败

	private HorizontalListView hlvMyMedalList;
	private ListView listView;
	/**
	 * Holds the last successfully fetched data, starting as an empty instance; it is replaced in
	 * handleMsg, and message 34147 rebuilds the lists from whatever it holds.
	 */
	private MedalData medalData = new MedalData();

	private MyProgressDialog progressDialog;
	private Context mContext = this;

	/**
	 * Cookie handed to VolleyWrap when that is first created; it stays empty until
	 * getCookieAndLoadMedals finds a non-empty app cookie.
	 */
	private String cookie = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_medal_center);
		super.onCreate(savedInstanceState);
		setMiddleTitle("勋章馆");
		setLineVisibility(4);
		initView();
		getMedalDataFromNet();
	}

	private void initView() {
		hlvMyMedalList = (HorizontalListView) findViewById(R.id.hlvMyMedalList);
		listView = (ListView) findViewById(R.id.lvNewMedal);
	}

	private void getMedalDataFromNet() {

		// The dialog is created once and reused if this method runs again.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(mContext);
		}
		progressDialog.setMessage("正在加载...");
		progressDialog.show();

		// The request runs off the UI thread. On success only the first element of the filled list
		// is sent, and any non-success code yields the fail message with no payload.
		new Thread() {
			@Override
			public void run() {

				// 获取数据
				List<MedalData> datas = new ArrayList<MedalData>();
				String code = SC1132GetMealDatas.exec(datas);

				if (StateCode.isSuccess(code)) {
					sendMsg(GET_MEDAL_DATA_SUCCESS, datas.get(0));
				} else {
					sendMsg(GET_MEDAL_DATA_FAIL);
				}

			}
		}.start();
	}

	private void closeDialog() {
		if (progressDialog != null) {
			progressDialog.close();
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case GET_MEDAL_DATA_SUCCESS:
			closeDialog();
			// A null payload leaves the lists unchanged, though the dialog has already been
			// closed.
			if (msg.obj != null) {
				medalData = (MedalData) msg.obj;
				getCookieAndLoadMedals((MedalData) msg.obj);
			}
			break;
		case GET_MEDAL_DATA_FAIL:
			closeDialog();
			showToast("获取数据失败");
			break;
		// Rebuilds both lists from the stored medalData without fetching again.
		case 34147:
			loadMedals(medalData);
			break;

		default:
			break;
		}
	}

	/**
	 * With a non-empty app cookie the lists are loaded at once; otherwise getCookie is called and
	 * the lists are not built here.
	 */
	private void getCookieAndLoadMedals(MedalData msg) {
		String appCookie = CookieUtil.getCookie();
		if (!TextUtils.isEmpty(appCookie)) {
			cookie = appCookie;
			loadMedals(msg);
		} else {
			getCookie();
		}
	}

	/**
	 * Fresh adapters are created on each call, and both read the same MedalData.
	 */
	private void loadMedals(MedalData msg) {
		HasGetAdapter adapter = new HasGetAdapter(msg);
		hlvMyMedalList.setAdapter(adapter);

		NotGetAdapter mAdapter = new NotGetAdapter(msg);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog if a fetch is still showing it when the activity goes away.
		closeDialog();
		super.onDestroy();
	}

	/**
	 * Backs the horizontal strip of earned medals from the HasGet list; a null list gives a count
	 * of zero.
	 */
	private class HasGetAdapter extends BaseAdapter {

		private List<MedalData.MedalModel> medalModels;
		private MedalData data;

		public HasGetAdapter(MedalData data) {
			this.data = data;
			this.medalModels = data.HasGet;
		}

		@Override
		public int getCount() {
			return medalModels == null ? 0 : medalModels.size();
		}

		@Override
		public Object getItem(int position) {
			return medalModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.medal_has_get_item, null);
			}
			ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);
			TextView tvMedalName = ViewHolder.get(convertView, R.id.tvMedalName);

			// volleyWrap is built lazily here, so it captures whatever cookie
			// getCookieAndLoadMedals set before loadMedals ran.
			if (volleyWrap == null) {
				volleyWrap = new VolleyWrap(mContext, GetPictureUtil.getVolleyCacheFile(), cookie);
			}

			// The default medal drawable shows while the icon loads and also if the load fails.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(ivIcon, R.drawable.medal_default, R.drawable.medal_default);

			MedalData.MedalModel medalModel = (MedalData.MedalModel) getItem(position);

			tvMedalName.setText(medalModel.Name);

			// MedalData derives the image URL from the medal's Id; earned medals use the HasGet
			// form.
			String HasGetUrl = data.getHasGetUrl(medalModel.Id);

			volleyWrap.getmImageLoader().get(HasGetUrl, imageListener);

			return convertView;
		}
	}

	/**
	 * Backs the vertical list of medals not yet earned from the NotGet list, showing name,
	 * description and the NotGet form of the icon URL.
	 */
	private class NotGetAdapter extends BaseAdapter {

		private MedalData data;
		private List<MedalData.MedalModel> medalModels;

		public NotGetAdapter(MedalData data) {
			this.data = data;
			this.medalModels = data.NotGet;
		}

		@Override
		public int getCount() {
			return medalModels == null ? 0 : medalModels.size();
		}

		@Override
		public Object getItem(int position) {
			return medalModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.layout_medal_item, null);
			}
			ImageView ivMedalIcon = (ImageView) ViewHolder.get(convertView, R.id.ivMedalIcon);
			TextView tvMedalName = (TextView) ViewHolder.get(convertView, R.id.tvMedalName);
			TextView tvMedalDesc = (TextView) ViewHolder.get(convertView, R.id.tvMedalDesc);

			if (volleyWrap == null) {
				volleyWrap = new VolleyWrap(mContext, GetPictureUtil.getVolleyCacheFile(), cookie);
			}

			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(ivMedalIcon, R.drawable.medal_default, R.drawable.medal_default);

			MedalData.MedalModel medalModel = (MedalData.MedalModel) getItem(position);

			tvMedalName.setText(medalModel.Name);
			tvMedalDesc.setText(medalModel.Desc);

			String NotgetUrl = data.getNotGetUrl(medalModel.Id);

			volleyWrap.getmImageLoader().get(NotgetUrl, imageListener);

			return convertView;
		}
	}

}
