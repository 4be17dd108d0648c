/*
 * Collects the remaining details for a bank card whose number, holder name and ID number arrive as
 * intent extras. The user picks a bank from a spinner, a province and city through an address
 * picker dialog, types a branch name and chooses a card type, while an agreement toggle enables or
 * disables the OK button. On OK, goEditAddBankInfo validates the fields in order, builds a JSON
 * request and passes it with editAddBankfoHandler to SocketUtil; the handler's messages show and
 * close a waiting dialog and hand the reply to processRespEditAddBankInfo. Fields such as
 * bankName, branch province and city are set by UI callbacks and read at submit time. The three
 * extras are passed on whenever the screen leaves, so the holder data survives the round trip
 * between screens.
 */
package com.zendeza.ccbad.pi.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.pi.setting.address_picker.ChinaAddressPickerDialog2;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.SocketWaitingDlg;
import com.zendeza.ccbad.util.StateCode;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountAddBankCardDetailActivity extends BaseGenActivity implements
        View.OnKeyListener, AdapterView.OnItemClickListener {

    /**
     * These keys are used both to read the incoming values and to pass them on to the previous or
     * next screen, so the other activities must use the same constants for the round trip to work.
     */
    public static final String BANK_CARD_NUMBER = "com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.BankCardNumber";
    public static final String CHINESE_ID_NUMBER = "com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseIdNumber";
    public static final String CHINESE_NAME = "com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity.ChineseName";

    private final Context mContext = this;
    private final Activity mActivity = this;

    private LinearLayout lnlyMain, lnlyScrollMain, lnlyAgree;
    private ImageView imvBankLogo, imvAgree;
    private TextView tvBankName, tvBankEnglishName, tvCardHolderName,
            tvCardholderIdCardNo, tvAddBankCardNo;
    private RadioButton rbtSavingsCard, rbtCreditCard;
    private EditText etBankBranch;
    private Spinner spSelectBank;
    private Button btnSelectBranch, btnOk;
    private ArrayList<String> lstBranchData;

    private SocketWaitingDlg waitDlg = null;
    private SocketUtil socketUtil = null;

    /**
     * idCardNo and realName start as empty strings; bankName and the branch province and city stay
     * null until the user picks them.
     */
    private String strBankCardNo, idCardNo = "", realName = "", bankName, strBranchbankprovince, strBranchbankcity, cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_addbankcarddetail);
        super.onCreate(savedInstanceState);

        // findViews must run first because loadBankData writes into the views it looks up.
        findViews();
        loadBankData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // The back key is consumed and replaced by explicit navigation that rebuilds the
        // card-number screen with the carried extras, instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gobackToAddBankCardNumberActivity();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    private void loadBankData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra makes getString return null; the emptiness checks below then leave
            // the name and ID labels with their layout text.
            strBankCardNo = getIntent().getExtras().getString(BANK_CARD_NUMBER); 
            idCardNo = getIntent().getExtras().getString(CHINESE_ID_NUMBER);
            realName = getIntent().getExtras().getString(CHINESE_NAME);
        }
        
        if (!TextUtils.isEmpty(realName)) {
            tvCardHolderName.setText(realName);
        }
       
        if (!TextUtils.isEmpty(idCardNo)) {
            tvCardholderIdCardNo.setText(idCardNo);
        }
        
        tvAddBankCardNo.setText(strBankCardNo);

        // Entry 0 of the bank list is treated as a placeholder rather than a bank: the listener
        // below clears the selection for position 0.
        final String[] bankList = BankManager.Instance.getBankList();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.bank_spinner_item, bankList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelectBank.setAdapter(adapter);
        // Selecting position 0 leaves bankName empty, so submitting without choosing a bank shows
        // the missing-bank alert.
        spSelectBank.setSelection(0);
        spSelectBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Positions above zero index straight into bankList, and the chosen name is the
                // key for the logo and English-name lookups. INVISIBLE hides the logo but keeps
                // its space in the layout.
                if(position > 0) {
                    bankName = bankList[position];
                    imvBankLogo.setVisibility(View.VISIBLE);
                    imvBankLogo.setImageResource(BankManager.Instance.getBankLogoDrawableId(bankName));
                    tvBankName.setText(bankName);
                    tvBankEnglishName.setText(BankManager.Instance.getBankEnglishName(bankName));
                } else {
                    bankName = "";
                    imvBankLogo.setVisibility(View.INVISIBLE);
                    tvBankName.setText(bankName);
                    tvBankEnglishName.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void findViews() {
    	lnlyMain = (LinearLayout) findViewById(R.id.lnlyMain);
    	lnlyScrollMain = (LinearLayout) findViewById(R.id.lnlyScrollMain);
    	imvBankLogo = (ImageView) findViewById(R.id.imvBankLogo);
    	tvBankName = (TextView) findViewById(R.id.tvBankName);
    	tvBankEnglishName = (TextView) findViewById(R.id.tvBankEnglishName);
    	rbtSavingsCard = (RadioButton) findViewById(R.id.rbtSavingsCard);
    	rbtCreditCard = (RadioButton) findViewById(R.id.rbtCreditCard);
    	tvCardHolderName = (TextView) findViewById(R.id.tvCardHolderName);
    	tvCardholderIdCardNo = (TextView) findViewById(R.id.tvCardholderIdCardNo);
    	tvAddBankCardNo = (TextView) findViewById(R.id.tvAddBankCardNo);
    	spSelectBank = (Spinner) findViewById(R.id.spSelectBank);
    	btnSelectBranch = (Button) findViewById(R.id.btnSelectBranch);
    	etBankBranch = (EditText) findViewById(R.id.etBankBranch);
    	imvAgree = (ImageView) findViewById(R.id.imvAgree);
    	lnlyAgree = (LinearLayout) findViewById(R.id.lnlyAgree);
    	btnOk = (Button) findViewById(R.id.btnOk);
        // The toggle starts selected and OK starts enabled; the click handler keeps the two in
        // step, so both defaults must change together.
        imvAgree.setSelected(true);
        btnOk.setEnabled(true);
        // Taps on either background container only dismiss the soft keyboard.
        lnlyMain.setOnClickListener(this);
        lnlyScrollMain.setOnClickListener(this);
        btnSelectBranch.setOnClickListener(this);
        imvAgree.setOnClickListener(this);
        lnlyAgree.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.lnlyMain:
        case R.id.lnlyScrollMain:
            GeneralUtil.hideKeyboard(mActivity);
            break;
        case R.id.btnSelectBranch:
            selectCity();
            break;
        case R.id.lnlyAgree:
        case R.id.imvAgree:
            // The row and its image flip the same state, for example selected to unselected, which
            // disables OK until it is tapped again.
            boolean select = !imvAgree.isSelected();
            imvAgree.setSelected(select);
            btnOk.setEnabled(select);
            break;
        case R.id.btnOk:
            goEditAddBankInfo();
            break;
        default:
            break;
        }
    }
    @Override
    protected void onTopLeftClick() {
        gobackToAddBankCardNumberActivity();
    }

    @Override
    public void onSildingFinish() {
        gobackToAddBankCardNumberActivity();
    }

    @Override
    protected void gotoHome(String showAction) {
        GeneralUtil.startMainActivityFromTab(mContext, showAction);
    }    

	// back to AccountAddBankCardNumberActivity
	private void gobackToAddBankCardNumberActivity() {
        Intent intent = new Intent(this,
        		AccountAddBankCardNumberActivity.class);
        intent.putExtra(BANK_CARD_NUMBER, strBankCardNo);
        intent.putExtra(CHINESE_ID_NUMBER, idCardNo);
        intent.putExtra(CHINESE_NAME, realName); 
        startActivity(intent);
        finish();
	}
	
	private void selectCity(){
		// Of the picker's result only the province and city names are kept, and the button shows
		// them joined with no separator, for example "A" and "B" give "AB". Only the province is
		// checked at submit.
		new ChinaAddressPickerDialog2(mContext, new ChinaAddressPickerDialog2.ButtonListener() {
			@Override
			public void buttonOkClick(String mProvinceItem, String mCityItem, String mAreaItem, String mProvinceCode, String mCityCode) {
				btnSelectBranch.setText(mProvinceItem + mCityItem);
				strBranchbankprovince = mProvinceItem;
				strBranchbankcity = mCityItem;
			}
			@Override
			public void buttonCancelClick() {
				Log.i("", "buttonCancelClick");
			}
        });
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes lstBranchData directly, so the list must match the adapter that was
		// clicked; nothing happens while it is null.
		if(lstBranchData!=null){
			String selectBranch = lstBranchData.get(position);
			etBankBranch.setText(selectBranch);
		}
	}

    /**
     * The checks run in the order bank, province, branch name, and the first one that fails shows
     * an alert and returns before any request is built.
     */
    protected void goEditAddBankInfo() {
		// 选择开户行
		if (TextUtils.isEmpty(bankName)) {
			GeneralUtil.showMyAlert(mContext, "提示", "请选择开户行");
			return;
		}
		// 所在地区
		if (TextUtils.isEmpty(strBranchbankprovince)) {
			GeneralUtil.showMyAlert(mContext, "提示", "请选择开户地区");
			return;
		}

		// 开户支行
		String branchbankname = etBankBranch.getText().toString().trim();
		// The text is trimmed first, so a name made only of spaces counts as empty.
		if (branchbankname.equals("")) {
			GeneralUtil.showMyAlert(mContext, "提示", "请输入开户支行名称");
			return;
		}

		// ID编号
		String bankCardId = "";

		// If neither radio button is checked, cardType keeps whatever value it held before.
		if (rbtSavingsCard.isChecked()) {
			cardType = "储蓄卡";
		} else if (rbtCreditCard.isChecked()) {
			cardType = "信用卡";
		}

		try {
			// The user ID is read from CommonData under the Vars.UserId name and sent at the top
			// level beside the BankInfos object.
			String userId = CommonData.getString(Vars.UserId.name());
			String reqSerCode = "1040";

			JSONObject bankInfos = new JSONObject();
			bankInfos.put("Id", bankCardId);
			bankInfos.put("BankCardNo", strBankCardNo);
			bankInfos.put("Bankname", bankName);
			bankInfos.put("Branchbankprovince", strBranchbankprovince);
			bankInfos.put("Branchbankcity", strBranchbankcity);
			bankInfos.put("Branchbankname", branchbankname);
			bankInfos.put("Holdername", realName);
			bankInfos.put("Idcardno", idCardNo);// 持卡人身份证号码
			bankInfos.put("Cardtype", cardType);

			JSONObject jsParams = new JSONObject();
			jsParams.put(Vars.UserId.name(), userId);
			jsParams.put("BankInfos", bankInfos);

			// A fresh SocketUtil is made for each submit and kept in a field because handler case
			// 0 hands it to the waiting dialog.
			socketUtil = new SocketUtil();
			socketUtil.sendAndBack(reqSerCode, jsParams, editAddBankfoHandler);

		} catch (Exception e) {
			// Any failure while building the JSON or sending it is only printed, so the user sees
			// no alert.
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 opens the waiting dialog, 1 closes it and treats msg.obj as the JSON reply, and 2
	 * closes it and shows a failure alert. Cases 1 and 2 use the waitDlg made in case 0, so
	 * message 0 must come first.
	 */
	private final Handler editAddBankfoHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				waitDlg = new SocketWaitingDlg();
				waitDlg.showWaitDialog(mContext, "正在提交银行卡信息...", socketUtil);
				break;
			case 1:
				waitDlg.closeWaitDialog();
				JSONObject jsResp = (JSONObject) msg.obj;
				processRespEditAddBankInfo(jsResp);
				break;
			case 2:
				waitDlg.closeWaitDialog();
				GeneralUtil.showMyAlert(mContext, "提示", "提交银行卡信息失败");
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run too; it is not overridden
			// here.
			return false;
		}
	});

	protected void processRespEditAddBankInfo(JSONObject jsResp) {
		// A null or empty reply is dropped with no message to the user.
		if (jsResp == null || jsResp.length() == 0) {
			return;
		}

		String stateCode = jsResp.optString("StateCode");
		// Only "0000" counts as success. Any other code, including a missing one (optString then
		// gives an empty string), is turned into alert text by StateCode.getState.
		if (stateCode.equalsIgnoreCase("0000")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("添加银行卡成功!");
			Drawable iconIn = getResources().getDrawable(
					R.drawable.icon);
			builder.setIcon(iconIn);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoBankList();
						}
					});

			AlertDialog dialog = builder.create();
			// The back key on the success dialog goes to the card list just as the OK button does,
			// so the user cannot return to this form after a successful add.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean processed = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						gotoBankList();
						processed = true;
					}

					return processed;
				}
			});

			dialog.show();
		} else {
			GeneralUtil.showMyAlert(mContext, "提示",
					StateCode.getState(stateCode));
		}
	}

	protected void gotoBankList() {
		Intent intent = new Intent(mContext,
				AccountBankCardActivity.class);
		// These keys are literal strings matching the JSON field names, while the ID and name use
		// the class constants.
		intent.putExtra("BankCardNo", strBankCardNo);
		intent.putExtra("Bankname", bankName);
		intent.putExtra("Cardtype", cardType);
        intent.putExtra(CHINESE_ID_NUMBER, idCardNo);
        intent.putExtra(CHINESE_NAME, realName); 

		// With CLEAR_TOP, any screens above an existing card-list instance are removed, and
		// finish() then takes this screen off the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Key events reaching this listener are never consumed.
		return false;
	}  
}
