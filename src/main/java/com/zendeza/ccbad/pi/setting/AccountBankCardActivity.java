/*
 * Shows the user's bound bank cards in a list and returns the first card's number to the caller
 * when the top-left button closes the screen. Each onResume sends request "1039" through
 * SocketUtil, and getBankInfosHandler passes the reply to processRespGetBankInfos. That method
 * rebuilds lstBankCardData and refreshes the adapter. onNewIntent can also append a card locally
 * from intent extras. The add button opens AccountAddBankCardNumberActivity and passes on the ID
 * number and name this screen holds.
 */
package com.zendeza.ccbad.pi.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的绑定银行卡
 */

@SuppressLint("CutPasteId")
public class AccountBankCardActivity extends BaseGenActivity {
	/**
	 * Extra key under which the first listed card's number is handed back with RESULT_OK.
	 */
	public static final String DEFALUT_BANK_CARD_NO_KEY = "com.zendeza.ccbad.pi.setting.AccountBankCardActivity.defaultbankcardno";

	private final Context mContext = this;
	private ListView lstBankCard;
	private LayoutInflater inflater;
	/**
	 * Shared by the adapter, the server reply and onNewIntent; row 0 is styled as the default card
	 * and is the one returned to the caller.
	 */
	private final ArrayList<BankCardInfoItem> lstBankCardData = new ArrayList<BankCardInfoItem>();
	private BaseAdapter lstBankCardAdapter;

	private TextView tvAdd;
	private String mIdCardNumber;
	private String mRealName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_bankcard_list);
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(mContext);
		// With no extras, the exception is caught and the ID number and name stay null; they are
		// passed on to the add screen as they are.
		try {
			mIdCardNumber = getIntent().getExtras()
					.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber");
			mRealName = getIntent().getExtras()
					.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViews();
		// Runs after findViews because it needs lstBankCard; the adapter is created once and kept
		// for later refreshes.
		loadUserBankCradDada();
	}

	/**
	 * 带值返回界面
	 */
	@Override
	protected void onTopLeftClick() {
		// With an empty list, no result is set, so the caller gets the default result.
		if (lstBankCardData.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra(DEFALUT_BANK_CARD_NO_KEY, lstBankCardData.get(0).Bankcardno);
			setResult(RESULT_OK, intent);
		}
		super.onTopLeftClick();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refetches on every resume, so returning from the add flow reloads the list from the
		// server.
		gotoGetBankCardInfos();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Android calls onResume after onNewIntent, so the locally added card stays only until the
		// fetch that follows returns a non-empty list.
		if (intent.getExtras() != null) {
			reLoadAddData(intent);
		}
		super.onNewIntent(intent);
	}

	/**
	 * Appends one card built from the extras "Bankname", "BankCardNo" and "Cardtype", and also
	 * replaces the stored ID number and name.
	 */
	private void reLoadAddData(Intent intent) {
		String bankname = intent.getExtras().getString("Bankname");
		String bankcardno = intent.getExtras().getString("BankCardNo");
		String cardtype = intent.getExtras().getString("Cardtype");
		mIdCardNumber = intent.getExtras()
				.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber");
		mRealName = intent.getExtras()
				.getString("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName");

		// Only name, number and type are set; the other fields keep their empty-string defaults.
		BankCardInfoItem tempItem = new BankCardInfoItem();
		tempItem.Bankname = bankname;
		tempItem.Bankcardno = bankcardno;
		tempItem.Cardtype = cardtype;
		lstBankCardData.add(tempItem);
		lstBankCardAdapter.notifyDataSetChanged();
	}

	private SocketWaitingDlg waitDlg = null;
	// 查询银行列表
	private SocketUtil socketUtil = null;

	private void gotoGetBankCardInfos() {
		try {
			String userId = CommonData.getString("UserId");

			// Request "1039" asks for the cards bound to the stored UserId.
			String reqSerCode = "1039";

			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);

			socketUtil = new SocketUtil();

			socketUtil.sendAndBack(reqSerCode, jsParams, getBankInfosHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Messages follow SocketUtil's convention: 0 opens the waiting dialog, 1 carries the
	 * JSONObject reply, 2 reports failure; 1 and 2 use the dialog created by 0.
	 */
	private final Handler getBankInfosHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在获取银行卡信息...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespGetBankInfos(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "查询银行信息失败");
				break;
			}
			return false;
		}

	});

	protected void processRespGetBankInfos(JSONObject jsResp) {
		// An empty or null reply leaves the list unchanged and shows no alert.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}
		String stateCode = jsResp.optString("StateCode");
		if (stateCode.equalsIgnoreCase("0000")) {

			JSONArray banksInfos = jsResp.optJSONArray("BanksInfos");
			int bankInfoCount = banksInfos.length();
			// A reply with zero cards keeps whatever the list already showed instead of clearing
			// it.
			if (bankInfoCount > 0) {
				// The list is cleared before refilling, so each successful fetch replaces the
				// cards rather than adding duplicates.
				lstBankCardData.clear();
				for (int i = 0; i < bankInfoCount; i++) {
					JSONObject bankInfo = banksInfos.optJSONObject(i);

					String bankname = bankInfo.optString("Bankname");
					String holdername = bankInfo.optString("HolderName");
					String cardtype = bankInfo.optString("Cardtype");
					String showidcardno = bankInfo.optString("Showidcardno");
					String bankcardno = bankInfo.optString("BankCardNo");
					String idcardno = bankInfo.optString("IdcardNo");
					String id = bankInfo.optString("Id");
					String branchbankprovince = bankInfo.optString("Branchbankprovince");
					String isdefault = bankInfo.optString("Isdefault");
					String branchbankname = bankInfo.optString("Branchbankname");
					String branchbankcity = bankInfo.optString("Branchbankcity");

					BankCardInfoItem tempItem = new BankCardInfoItem();
					tempItem.Bankname = bankname;
					tempItem.Bankcardno = bankcardno;
					tempItem.Idcardno = idcardno;
					tempItem.Holdername = holdername;
					tempItem.Showidcardno = showidcardno;
					tempItem.Branchbankprovince = branchbankprovince;
					tempItem.Id = id;
					tempItem.Isdefault = isdefault;
					tempItem.Branchbankname = branchbankname;
					tempItem.Branchbankcity = branchbankcity;
					tempItem.Cardtype = cardtype;
					lstBankCardData.add(tempItem);

				}
				lstBankCardAdapter.notifyDataSetChanged();
			}
		} else {
			GeneralUtil.showMyAlert(mContext, "提示", StateCode.getState(stateCode));
		}

	}

	private void loadUserBankCradDada() {
		if (lstBankCardAdapter == null) {
			lstBankCardAdapter = makeLstBankCardAdapter();
			lstBankCard.setAdapter(lstBankCardAdapter);
		}
	}

	/**
	 * Reads lstBankCardData directly, so callers must call notifyDataSetChanged after changing
	 * that list.
	 */
	private BaseAdapter makeLstBankCardAdapter() {
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return lstBankCardData.size();
			}

			@Override
			public BankCardInfoItem getItem(int position) {
				return lstBankCardData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled; each pass sets background, colours and texts again, so a
				// reused row never keeps another card's look.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_account_bankcard_listitem, parent, false);
				}

				LinearLayout lnlyBankCardItem = (LinearLayout) convertView.findViewById(R.id.lnlyBankCardItem);
				ImageView imvBankLogo = (ImageView) convertView.findViewById(R.id.imvBankLogo);
				TextView tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
				TextView tvBankEnglishName = (TextView) convertView.findViewById(R.id.tvBankEnglishName);
				TextView tvBankCardNo = (TextView) convertView.findViewById(R.id.tvBankCardNo);
				TextView tvBankCardType = (TextView) convertView.findViewById(R.id.tvBankCardType);

				// 设置第一张银行卡为默认显示卡，背景色为橘色，line字体这些都需要给相应的颜色值
				if (position == 0) {
					lnlyBankCardItem.setBackgroundResource(R.drawable.bg_account_bankcard_item_orange);
					tvBankName.setTextColor(Color.parseColor("#B1541B"));
					tvBankEnglishName.setTextColor(Color.parseColor("#D37C2F"));
					tvBankCardNo.setTextColor(Color.parseColor("#D67A2F"));
					tvBankCardType.setTextColor(Color.parseColor("#AE5416"));
				} else {
					// Every row after the first gets the grey style; the style depends on position
					// only, not on the Isdefault field.
					lnlyBankCardItem.setBackgroundResource(R.drawable.bg_account_bankcard_item_grey);
					tvBankName.setTextColor(Color.parseColor("#4A4A4A"));
					tvBankEnglishName.setTextColor(Color.parseColor("#7E7E7E"));
					tvBankCardNo.setTextColor(Color.parseColor("#747474"));
					tvBankCardType.setTextColor(Color.parseColor("#747474"));
				}
				// Logo and English name are looked up from the bank name alone through
				// BankManager.Instance.
				imvBankLogo.setImageResource(BankManager.Instance.getBankLogoDrawableId(getItem(position).Bankname));
				tvBankName.setText(getItem(position).Bankname);
				tvBankEnglishName.setText(BankManager.Instance.getBankEnglishName(getItem(position).Bankname));
				tvBankCardNo.setText(getItem(position).Bankcardno);
				tvBankCardType.setText(getItem(position).Cardtype);
				return convertView;
			}
		};
	}

	private void findViews() {
		lstBankCard = (ListView) findViewById(R.id.lstBankCard);

		tvAdd = (TextView) findViewById(R.id.tvAdd);

		tvAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tvAdd:
			gotoAddBank();
			break;
		}
	}

	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}

	/**
	 * This screen is not finished, so the add flow returns here and onResume reloads the list.
	 */
	private void gotoAddBank() {
		Intent intent = new Intent(mContext, AccountAddBankCardNumberActivity.class);
		intent.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber", mIdCardNumber);
		intent.putExtra("com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName", mRealName);
		startActivity(intent);
	}

	/**
	 * Plain holder for one card; fields start as empty strings so any field a source does not fill
	 * stays non-null.
	 */
	public class BankCardInfoItem {
		public String Showbankcardno = "";
		public String Bankname = "";
		public String Bankcardno = "";
		public String Idcardno = "";
		public String Holdername = "";
		public String Showidcardno = "";
		public String Branchbankprovince = "";
		public String Id = "";
		public String Isdefault = "";
		public String Branchbankname = "";
		public String Showholdername = "";
		public String Branchbankcity = "";
		public String Cardtype = "";
	}
}
