/*
 * Lets the user withdraw the wallet balance, which arrives in the intent in cents, either to one
 * of their saved bank cards or to an Alipay account typed in by hand. onCreate binds the views,
 * then loadDada parses the bank-card JSON from the intent into SelectBankItem rows and fills the
 * holder name and ID number that both panels share. An empty stored value shows an input field in
 * place of the read-only text. The bank path needs a card picked from a popup list and an ID
 * number matching that card; the Alipay path checks the typed name and ID instead. Both send
 * request code 1031 through SocketUtil, whose progress and result come back as messages 0, 1 and 2
 * on withdrawHandler.
 */
package com.zendeza.ccbad.pi.wallet.withdraw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;
import com.zendeza.ccbad.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccountAcitvity extends BaseGenActivity implements
	View.OnKeyListener,
	TextWatcher,
	AdapterView.OnItemClickListener {
	/**
	 * Intent extra key for the JSON array of saved bank cards that loadDada parses.
	 */
	public static final String NAME_JS_BANKS_INFOS = "JsBanksInfos";
	private final Context mContext = this;
	private final Activity mActivity = this;
	private LayoutInflater inflater;
	
	private LinearLayout lnlyMain;
	private LinearLayout lnlyWithdrawBankCard; // 提现到银行卡
	private LinearLayout lnlyWithdrawAlipay; // 提现到支付宝账号
	
	private Button btnWithdrawBankcard; // 银行卡
	private Button btnWithdrawAlipay; // 支付宝
	
	private Button btnSelectBankCard; // 选择银行卡
	private TextView tvEstimatedTime; // 预计到帐时间
	private TextView tvWithdrawMoney; // 提现金额
	private TextView tvCardholderIdCardNo; // 持卡人身份证号码
	private EditText etCardholderIdCardNo;
	private Button btnWithdrawOk; // 确认提现
	
	private EditText etAccountAlipay; // 支付宝账户
	private TextView tvWithdrawMoneyAlipay; // 提现金额
	private TextView tvRealNameAlipay;
	private EditText etRealNameAlipay;
	private TextView tvIdCardNoAlipay;
	private EditText etIdCardNoAlipay;
	private Button btnWithdrawOkAlipay;
	
	/**
	 * Available amount in cents: it is shown through cent2Yuan and compared against amounts
	 * converted to cents.
	 */
	private long balance;
	
	private ArrayList<SelectBankItem> bankDataList;
	private PopupWindow pwSelectedBankcard;
	private ListView lstSelectBank;
	private View viewSelectedBankcard;
	private BaseAdapter selectBankAdapter;
	/**
	 * -1 means no card chosen yet; only onItemClick sets it, and gotoSubmitWithdraw refuses to
	 * send while it is -1.
	 */
	private int selectedBankIndex = -1;
	/**
	 * idCardNo and realName come from the bank records; an empty string means nothing is stored
	 * and the user must type the value. showIdCardNo is the masked form used for display.
	 */
	String idCardNo = "";
	String showIdCardNo = "";
	String idCardNoAlipay = "";
	String realName = "";

	private SocketUtil socketUtil;
	private SocketWaitingDlg waitDlg;
	
	/**
	 * Vertical offset for showAsDropDown, computed once when the popup is first built.
	 */
	private int pwSelectedBankcardPosY = 0;
	
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// content view already in place.
		setContentView(R.layout.activity_account_withdraw);
		super.onCreate(savedInstanceState);
		
		inflater = LayoutInflater.from(mContext);
		
		findViews();
		loadDada();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a popup that may still be showing so it is not left attached to a window that
		// is going away.
		closePopupWindows();
		super.onDestroy();
	}
	
	private void loadDada() {
		// A missing extra gives 0, which disables withdrawal below.
		balance = getIntent().getLongExtra("com.zendeza.ccbad.pi.wallet.MyWalletActivity.balance", 0);
		tvWithdrawMoney.setText(GeneralUtil.cent2Yuan(balance) + "元");
		tvWithdrawMoneyAlipay.setText(GeneralUtil.cent2Yuan(balance) + "元");
		if(balance<=0){
			btnWithdrawOk.setEnabled(false);
			// This disables the Alipay tab button, so the Alipay panel cannot be opened while
			// there is nothing to withdraw.
			btnWithdrawAlipay.setEnabled(false);
		}
		String banksInfosStr = getIntent().getStringExtra(NAME_JS_BANKS_INFOS);
		JSONArray banksInfos = null;
		if(!TextUtils.isEmpty(banksInfosStr)) {
			// A parse failure only prints the trace and leaves banksInfos null, which skips
			// everything below, including the ID panels and the estimated time.
			try {
				banksInfos = new JSONArray(banksInfosStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(banksInfos != null) {
				int bankInfoCount = banksInfos.length();
				if(bankInfoCount > 0) {
					bankDataList = new ArrayList<SelectBankItem>();
					for(int i = 0; i < bankInfoCount; i++) {
						JSONObject oneBankInfo = banksInfos.optJSONObject(i);
						String bankcardno = oneBankInfo.optString("BankCardNo");
						String bankname = oneBankInfo.optString("Bankname");
						String branchbankcity = oneBankInfo.optString("Branchbankcity");
						String branchbankname = oneBankInfo.optString("Branchbankname");
						String branchbankprovince = oneBankInfo.optString("Branchbankprovince");
						String holdername = oneBankInfo.optString("HolderName");
						String id = oneBankInfo.optString("Id");
						String idcardno = oneBankInfo.optString("IdcardNo");
						String isdefault = oneBankInfo.optString("Isdefault");
                        // Overwritten on each pass, so the holder name and ID number of the last
                        // entry in the array are the ones kept.
                        this.realName = holdername;
                        this.idCardNo = idcardno;

						SelectBankItem temp = new SelectBankItem();
						temp.bankname = bankname;
						temp.bankcardno = bankcardno;
						temp.idcardno = idcardno;
						temp.holdername = holdername;
						temp.branchbankprovince=branchbankprovince;
						temp.id=id;
						temp.isdefault=isdefault;
						temp.branchbankname = branchbankname;
						temp.branchbankcity =branchbankcity;
						// Matched case-insensitively; this only draws the row as selected and does
						// not set selectedBankIndex, so the user still has to tap a card.
						if(isdefault.equalsIgnoreCase("true")) {
							temp.isSelected = true;
						}
						bankDataList.add(temp);
					}
				}
				// optString yields "" for a missing field, so no entries or an empty holder name
				// both lead to the editable name field.
				if(this.realName.equals("")) {
					tvRealNameAlipay.setVisibility(View.GONE);
					etRealNameAlipay.setVisibility(View.VISIBLE);
				} else {
					tvRealNameAlipay.setVisibility(View.VISIBLE);
					etRealNameAlipay.setVisibility(View.GONE);
					tvRealNameAlipay.setText(this.realName);
				}
				// Keeps the first and last four characters and stars the digits in between; for
				// example "123456789012345678" shows as "1234**********5678". At ten characters or
				// fewer showIdCardNo stays empty.
				if(this.idCardNo.length()>10) {
					this.showIdCardNo = this.idCardNo.substring(0, 4) +
							this.idCardNo.substring(4, this.idCardNo.length()-4).replaceAll("\\d", "*") +
							this.idCardNo.substring(this.idCardNo.length()-4, this.idCardNo.length());
				}
				// The same stored ID drives both panels, so they always switch between input and
				// masked text together.
				if (this.idCardNo.equals("")) {
					this.idCardNo = "";
					tvCardholderIdCardNo.setVisibility(View.GONE);
					etCardholderIdCardNo.setVisibility(View.VISIBLE);
					tvIdCardNoAlipay.setVisibility(View.GONE);
					etIdCardNoAlipay.setVisibility(View.VISIBLE);
				} else {
			    	etCardholderIdCardNo.setVisibility(View.GONE);
			    	tvCardholderIdCardNo.setVisibility(View.VISIBLE);
			    	tvCardholderIdCardNo.setText(this.showIdCardNo);
					tvIdCardNoAlipay.setVisibility(View.VISIBLE);
					etIdCardNoAlipay.setVisibility(View.GONE);
					tvIdCardNoAlipay.setText(this.showIdCardNo);
				}
				// The estimate is the date DateUtil.addDate gives for two units from now,
				// formatted as a Chinese date plus a before-midnight suffix.
				Date estimatedTime = DateUtil.addDate(new Date(), 2);
				String strEstimatedTime = DateUtil.getDate_Chinese_STANDARD_DATE(estimatedTime) + "24时前";
				tvEstimatedTime.setText(strEstimatedTime);
			}
		}
	}

	
	private void findViews() {
		lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);
		lnlyWithdrawBankCard = (LinearLayout) findViewById(R.id.lnlyWithdrawBankCard);
		lnlyWithdrawAlipay = (LinearLayout) findViewById(R.id.lnlyWithdrawAlipay);
		
		btnWithdrawBankcard = (Button) findViewById(R.id.btnWithdrawBankcard);
		btnWithdrawAlipay = (Button) findViewById(R.id.btnWithdrawAlipay);
		
		btnSelectBankCard = (Button) findViewById(R.id.btnSelectBankCard);
		tvEstimatedTime = (TextView) findViewById(R.id.tvEstimatedTime);
		tvWithdrawMoney = (TextView) findViewById(R.id.tvWithdrawMoney);
		tvCardholderIdCardNo = (TextView) findViewById(R.id.tvCardholderIdCardNo);
		etCardholderIdCardNo = (EditText) findViewById(R.id.etCardholderIdCardNo);
		btnWithdrawOk = (Button) findViewById(R.id.btnWithdrawOk);
		
		etAccountAlipay = (EditText) findViewById(R.id.etAccountAlipay);
		tvWithdrawMoneyAlipay = (TextView) findViewById(R.id.tvWithdrawMoneyAlipay);
		tvRealNameAlipay = (TextView) findViewById(R.id.tvRealNameAlipay);
		etRealNameAlipay = (EditText) findViewById(R.id.etRealNameAlipay);
		tvIdCardNoAlipay = (TextView) findViewById(R.id.tvIdCardNoAlipay);
		etIdCardNoAlipay = (EditText) findViewById(R.id.etIdCardNoAlipay);
		btnWithdrawOkAlipay = (Button) findViewById(R.id.btnWithdrawOkAlipay);
		
		// The bank-card panel is the one shown first.
		lnlyWithdrawBankCard.setVisibility(View.VISIBLE);
		lnlyWithdrawAlipay.setVisibility(View.GONE);
		
		// Tapping the background hides the keyboard and closes the card popup.
		lnlyMain.setOnClickListener(this);
		
		btnSelectBankCard.setOnClickListener(this);
		btnWithdrawOk.setOnClickListener(this);
		btnWithdrawBankcard.setOnClickListener(this);
		btnWithdrawAlipay.setOnClickListener(this);
		
		// Only the Alipay inputs are watched, so onTextChanged runs only when one of those three
		// fields changes.
		etAccountAlipay.addTextChangedListener(this);
		etRealNameAlipay.addTextChangedListener(this);
		etIdCardNoAlipay.addTextChangedListener(this);
		btnWithdrawOkAlipay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.lnlyMain:
			GeneralUtil.hideKeyboard(mActivity);
			closePopupWindows();
			break;
		case R.id.btnWithdrawAlipay:
			GeneralUtil.hideKeyboard(mActivity);
			showWithdrawAlipay();
			break;
		case R.id.btnSelectBankCard:
			GeneralUtil.hideKeyboard(mActivity);
			selectBankCard();
			break;
		// The popup is closed first so it is not left open over any alert the submit raises.
		case R.id.btnWithdrawOk:
			closePopupWindows();
			gotoSubmitWithdraw();
			break;
		case R.id.btnWithdrawBankcard:
			GeneralUtil.hideKeyboard(mActivity);
			showWithdrawBankcard();
			break;
		case R.id.btnWithdrawOkAlipay:
			gotoSubmitWithdrawAlipay();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onTopLeftClick() {
		GeneralUtil.hideKeyboard(mActivity);
		closePopupWindows();
		finish();
	}
	
	@Override
	public void afterTextChanged(Editable s) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String idCardNo = this.idCardNo;
		if (this.idCardNo.equals("")) {
	    	idCardNo = etCardholderIdCardNo.getText().toString().trim();
		}
		if(balance>0){
			btnWithdrawOk.setEnabled(true);
    	}else{
			btnWithdrawOk.setEnabled(false);
    	}
		
		String accountAlipay = etAccountAlipay.getText().toString().trim();
		String realNameAlipay = etRealNameAlipay.getText().toString().trim();
		String idCardNoAlipay = etIdCardNoAlipay.getText().toString().trim();
		boolean isChineseIdCardNo = GeneralUtil.isChineseIdCardNo(idCardNoAlipay);
		if(!accountAlipay.equals("") && balance>0){
			btnWithdrawOkAlipay.setEnabled(true);
		}else{
			btnWithdrawOkAlipay.setEnabled(false);
		}
		
	}
	
	private void showWithdrawBankcard() {
		lnlyWithdrawBankCard.setVisibility(View.VISIBLE);
		lnlyWithdrawAlipay.setVisibility(View.GONE);
		// Copies the amount text and the typed ID across, so switching panels keeps what was
		// entered; showWithdrawAlipay does the same in the other direction.
		tvWithdrawMoney.setText(tvWithdrawMoneyAlipay.getText());
		etCardholderIdCardNo.setText(etIdCardNoAlipay.getText());
	}
	
	private void showWithdrawAlipay() {
		lnlyWithdrawBankCard.setVisibility(View.GONE);
		lnlyWithdrawAlipay.setVisibility(View.VISIBLE);
		tvWithdrawMoneyAlipay.setText(tvWithdrawMoney.getText());
		etIdCardNoAlipay.setText(etCardholderIdCardNo.getText());
	}
	
	@Override
	protected void gotoHome(String showAction) {
		GeneralUtil.hideKeyboard(mActivity);
		closePopupWindows();
		GeneralUtil.startMainActivityFromTab(mContext, showAction);
	}
	
	@SuppressLint("InflateParams")
	private void selectBankCard() {
		
		// Built lazily on first use; its size comes from the button and list length at that moment
		// and is never recomputed.
		if(pwSelectedBankcard == null) {
			int tempWidth = btnSelectBankCard.getWidth();
			int tempHeight = btnSelectBankCard.getHeight();
			
			// The width is a fixed ratio of the button's width; a button 431 px wide gives a popup
			// 344 px wide.
			int popWidth = tempWidth * 344 / 431;
			// 弹出框向上偏移，与按钮重叠（仅露出按钮下方8个像素）
			pwSelectedBankcardPosY = -(tempHeight - 8);
			
			int dataLen = 0;
			if(bankDataList != null) dataLen = bankDataList.size();
			// The visible rows are clamped to 3 through 5: one card still gives 3 rows (146 dp
			// including the extra 20 dp), and seven cards give 5 rows (230 dp), with the list
			// scrolling.
			if(dataLen <= 2) {
				dataLen = 3;
			} else if(dataLen > 5) {
				dataLen = 5;
			}
			int itemHeight = GeneralUtil.dip2px(mContext, 42);
			int popHeight = itemHeight * dataLen;
			
			// 额外加上20dp的高度
			popHeight += GeneralUtil.dip2px(mContext, 20);
			
			viewSelectedBankcard = inflater.inflate(R.layout.view_selected_bankcard_list, null);
			pwSelectedBankcard = new PopupWindow(viewSelectedBankcard, popWidth, popHeight);

			// Together with focusable and outside-touchable, the background lets a touch outside
			// the popup dismiss it.
			pwSelectedBankcard.setBackgroundDrawable(new BitmapDrawable());
			pwSelectedBankcard.setFocusable(true);
			pwSelectedBankcard.setOutsideTouchable(true);
			
			lstSelectBank = (ListView) viewSelectedBankcard.findViewById(R.id.lstSelectBank);
			selectBankAdapter = makeSelectBankAdapter();
			lstSelectBank.setAdapter(selectBankAdapter);
			lstSelectBank.setOnItemClickListener(this);
			lstSelectBank.setOnKeyListener(this);
		}
		
		// A second tap on the button closes the open popup, so the button acts as a toggle.
		if(pwSelectedBankcard.isShowing()) {
			closePopupWindows();
		} else {
			// The show is posted 200 ms later on the main handler rather than run at once inside
			// the click.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pwSelectedBankcard.showAsDropDown(btnSelectBankCard, 0, pwSelectedBankcardPosY);
					btnSelectBankCard.setSelected(true);
				}
			}, 200);
		}
	}
	
	@SuppressLint("InflateParams")
	private BaseAdapter makeSelectBankAdapter() {
		// The adapter reads bankDataList live, so the selection flags set in onItemClick appear on
		// the next redraw.
		return new BaseAdapter() {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Reuses recycled rows and inflates only when none is given.
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.view_selected_bankcard_list_item, null);
				}
				
				LinearLayout lnlyItemBg = (LinearLayout) convertView.findViewById(R.id.lnlyItemBg);
				TextView tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
				ImageView imvRadio = (ImageView) convertView.findViewById(R.id.imvRadio);
				
				SelectBankItem itemData = getItem(position);
				if(itemData != null) {
					int strLen = itemData.bankcardno.length();
					String subBankCardNo = "";
					// Shows the last four digits, for example "Bank *7890"; a card number of four
					// characters or fewer shows only the star.
					if(strLen > 4) {
						subBankCardNo = itemData.bankcardno.substring(strLen - 4, strLen);
					}
					tvBankName.setText(itemData.bankname + " *" + subBankCardNo);
					// Selected rows get white text and the alternate background and radio icon;
					// every other row is reset, which a recycled row needs.
					if(itemData.isSelected) {
						tvBankName.setTextColor(0xffffffff);
						lnlyItemBg.setBackgroundResource(R.drawable.bg_withdraw_list_item2);
						imvRadio.setImageResource(R.drawable.icon_withdraw_radio2);
					} else {
						tvBankName.setTextColor(getResources().getColor(R.color.color_click_black_white));
						lnlyItemBg.setBackgroundResource(R.drawable.bg_withdraw_list_item);
						imvRadio.setImageResource(R.drawable.icon_withdraw_radio);
					}
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public SelectBankItem getItem(int position) {
				return bankDataList != null ? bankDataList.get(position) : null;
			}
			
			@Override
			public int getCount() {
				return bankDataList != null ? bankDataList.size() : 0;
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Keeps exactly one item selected by clearing every flag except the tapped one.
		if(bankDataList != null && selectBankAdapter != null) {
			int len = bankDataList.size();
			for(int i = 0; i < len; i++) {
				SelectBankItem itemData = bankDataList.get(i);
				if(i == position) {
					itemData.isSelected = true;
				} else {
					itemData.isSelected = false;
				}
			}
			
			// Forces the list to rebuild its rows so the new radio states are drawn.
			selectBankAdapter.notifyDataSetInvalidated();
			
			SelectBankItem itemData = bankDataList.get(position);
			btnSelectBankCard.setText(itemData.bankname);
			selectedBankIndex = position;
		}
		
		closePopupWindows();
	}
	
	public void closePopupWindows() {
		if(pwSelectedBankcard != null && pwSelectedBankcard.isShowing()) {
			pwSelectedBankcard.dismiss();
			btnSelectBankCard.setSelected(false);
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false even after closing, so the back key still reaches other handlers.
		if(v == lstSelectBank) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				closePopupWindows();
			}
		}
		return false;
	}
	
	
	/**
	 * Checks the Alipay inputs in order and stops at the first alert: the holder name if none is
	 * stored, then the ID number, then the amount against the balance.
	 */
	private void gotoSubmitWithdrawAlipay() {
		String accountAlipay = etAccountAlipay.getText().toString().trim();
		// The amount is read back from the displayed yuan text with the unit stripped.
		String withdrawMoneyAlipay = tvWithdrawMoneyAlipay.getText().toString().replace("元", "").trim();
		String inputHoldername = this.realName;
		if(this.realName.equals("")) {
			inputHoldername = etRealNameAlipay.getText().toString().trim();
			if (inputHoldername.equals("")) {
				GeneralUtil.showMyAlert(mContext, "提示", "请输入持卡人姓名");
				return;
			} else {
		        // Accepts 2 to 12 characters, all from the CJK range U+4E00 to U+9FBF; letters,
		        // digits or spaces fail the match.
		        Pattern regxName = Pattern.compile("[\\u4E00-\\u9FBF]{2,12}");
		        Matcher matcher = regxName.matcher(inputHoldername);
		        boolean isChineseName = matcher.matches();
		        if (!isChineseName) {
					GeneralUtil.showMyAlert(mContext, "提示", "输入的持卡人姓名必须是中文");
		        	return;
		        }
			}
		}
		// Unlike the bank path, the ID number here is only checked for being non-empty before it
		// is sent.
		String inputIdCardNo = this.idCardNo;
		if(this.idCardNo.equals("")) {
	    	inputIdCardNo = etIdCardNoAlipay.getText().toString().trim();
			if(inputIdCardNo.equals("")) {
				GeneralUtil.showMyAlert(mContext, "提示", "请输入持卡人身份证号码");
				return;
			}
		}
		// Converts the displayed yuan text back to cents, rounding to the nearest cent; for
		// example, "12.34元" becomes 1234. The limit check uses the balance passed in the intent.
		int moneyAlipay = (int) Math.round(StringUtil.toDouble(withdrawMoneyAlipay) * 100);
		if(moneyAlipay > balance) {
			GeneralUtil.showMyAlert(mContext, "提示", "输入的提款金额大于可提款金额");
			return;
		}
		
		try {
			String userId = CommonData.getString("UserId");
			String reqSerCode = "1031";
			
			JSONObject jsParams = new JSONObject();
			jsParams.put("UserId", userId);
			jsParams.put("Amount", moneyAlipay + "");
			jsParams.put("Way", "A");
			jsParams.put("UserBankInfoId", "");
			jsParams.put("GwAccount", accountAlipay);
			jsParams.put("RealName", inputHoldername);
			jsParams.put("IdCardNo", inputIdCardNo);

			// A new SocketUtil for each submit; the field keeps the latest one, which message 0
			// passes to the waiting dialog.
			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, withdrawHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void gotoSubmitWithdraw() {
		// With no card tapped, the user only sees an alert and nothing is sent.
		if(selectedBankIndex == -1) {
			GeneralUtil.showMyAlert(mContext, "提示", "请选择要提现的银行");
		} else {
		
	        try {
	        	String withdrawMoney = tvWithdrawMoney.getText().toString().replace("元", "").trim();
	        	int money = (int) Math.round(StringUtil.toDouble(withdrawMoney) * 100);
	        	
	        	String inputIdCardNo = this.idCardNo;
	        	if(this.idCardNo.equals("")) {
		        	inputIdCardNo = etCardholderIdCardNo.getText().toString().trim();
					if(inputIdCardNo.equals("")) {
						GeneralUtil.showMyAlert(mContext, "提示", "请输入持卡人身份证号码");
						return;
					}
				}
				// The ID, stored or typed, must pass GeneralUtil.isChineseIdCardNo and then equal
				// the selected card's registered ID, compared ignoring case so a trailing x or X
				// both match.
				if(GeneralUtil.isChineseIdCardNo(inputIdCardNo)) {
					SelectBankItem selectItem = bankDataList.get(selectedBankIndex);
					if(inputIdCardNo.equalsIgnoreCase(selectItem.idcardno)) {
						String userId = CommonData.getString("UserId");
						String reqSerCode = "1031";
						
						JSONObject jsParams = new JSONObject();
						jsParams.put("UserId", userId);
						jsParams.put("Amount", money + "");
						jsParams.put("Way", "B"); // A-支付宝，B-银行卡
						// The bank request sends the card's record id and leaves the account, name
						// and ID fields empty.
						jsParams.put("UserBankInfoId", selectItem.id);
						jsParams.put("GwAccount", "");
						jsParams.put("RealName", "");
						jsParams.put("IdCardNo", "");
						
						socketUtil = new SocketUtil();
						socketUtil.sendAndBack(reqSerCode, jsParams, withdrawHandler);
					} else {
						GeneralUtil.showMyAlert(mContext, "提示", "输入的身份证号码与系统登记的身份证号码不符");
					}
				} else {
					GeneralUtil.showMyAlert(mContext, "提示", "请输入正确的身份证号码");
				}
				
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Runs on the main thread and receives SocketUtil's progress: 0 when sending starts, 1 with
	 * the JSON reply, 2 on failure.
	 */
	private final Handler withdrawHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 must come before 1 or 2, because those close the waitDlg that is
				// created here.
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在申请提款...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespWithdraw(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "申请提款失败");
				break;
			default:
				break;
			}
			
			return false;
		}
	});
	
	
	protected void processRespWithdraw(JSONObject jsResp) {
		// A null or empty reply is dropped without any message to the user.
		if(jsResp == null || jsResp.length() == 0) return;
		
		String stateCode = jsResp.optString("StateCode");
		// Only state code "0000" counts as success; every other code goes to
		// StateCode.showStateAlert for its own message.
		if(stateCode.equalsIgnoreCase("0000")) {
			showAlert("提示", "提款发起成功，我们将在3-5个工作日内处理完成。");
		} else {
			StateCode.showStateAlert(mContext,stateCode);
		}
	}
	

	private void showAlert(String title, String message) {
		MyDialog mydlg = new MyDialog(mContext);
		mydlg.setTitle(title);
		mydlg.setMessage(message);
		// Both the OK button and the back key take the user to the main activity, so a successful
		// request always leaves this screen.
		mydlg.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralUtil.startMainActivity(mContext);
				
			}
		});
		mydlg.setOnkeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					GeneralUtil.startMainActivity(mContext);
				}
				return false;
			}
		});
		
		mydlg.show();
	}
	
	/**
	 * One saved card from the intent JSON; the fields default to empty strings, so substring and
	 * equals calls never see null.
	 */
	public class SelectBankItem {
		
		public boolean isSelected = false;
		
		public String bankname = "";
		
		public String bankcardno = "";
		
		public String idcardno = "";
		
		public String holdername = "";
		
		public String branchbankprovince = "";
		
		public String id = "";
		
		public String isdefault = "";
		
		public String branchbankname = "";
		
		public String branchbankcity = "";
	}
}
