/*
 * Records one expense entry (cost, optional fuel amount, category, date and remark) or edits an
 * existing one. onCreate reads the "ComingType" extra to pick the title, preset category label and
 * which rows are visible; the detail type also prefills from extras and then reloads the record
 * from AccountService by Id. The save paths build an Account from the shared fields categoryId,
 * dateCalendar and strRemark and send it with addAccounts for a new entry or editAccounts for an
 * existing one, while isInProgress blocks overlapping requests. A failed add for a known type is
 * cached under that type and restored by initDataFromCacle the next time the screen opens with the
 * same type. Result code 10 tells the caller that the stored data changed.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.util.HandAccountToastUtil;
import com.zendeza.ccbad.model.Account;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides focus changes, this activity also receives every click registered with `this` below; its
 * onClick calls the base-class version first.
 */
public class ChargeActivity extends BaseHandAccountActivity implements
		View.OnFocusChangeListener {
	private LinearLayout lnlyCategorySelect;
	private EditText edInputCost;
	private TextView edRemark;
	private ImageView ivCostNameGuide;
	/**
	 * Fuel amount input. Its row is only sometimes visible, but save and editAccount always copy
	 * its trimmed text into E1Val, so that value can be an empty string.
	 */
	private EditText edInputOilMass;
	private TextView tvCostName;
	/**
	 * Hidden here and shown only for TYPE_DETAIL, where accountId identifies the record to delete.
	 */
	private Button btnDelete;
	/** 交易时间 */
	private TextView tvSelectDate;
	private LinearLayout lnlyDateSelect;
	private LinearLayout lnlyRemark;
	/** 保存按钮 */
	private Button btnSave;
	/** 保存并继续记账按钮 */
	private Button btnSaveReCharge;
	/** 当前子账目的ID */
	private String categoryId;
	/** 交易日期对应的Calendar */
	private Calendar dateCalendar;
	/** 加油的布局 */
	private LinearLayout lnlyOilCharge;
	/** accountId:账目ID type:来源类型 */
	private String accountId, type = "";
	/** 是否处理耗时操作中 */
	private boolean isInProgress;
	/** 备注信息 */
	private String strRemark = "";
	/** 备注显示的最大字数 */
	private static final int MAX_REMARK_SIZE = 11;
	/** 请求码 */
	public static final int REQUS_CODE = 1;
	/** 明细页的来源类型 */
	public static final String TYPE_DETAIL = "Detail";
	/** 明细页顶部的来源类型 */
	public static final String TYPE_DETAIL_TOP = "DetailTop";
	/** 保养的来源类型 */
	public static final String TYPE_MAINTAIN = "Maintain";
	/** 维修的来源类型 */
	public static final String TYPE_REPAIR ="Repair";
	/**
	 * Set after a successful add when opened as TYPE_DETAIL_TOP; onTopLeftClick and onBackPressed
	 * then set result 10 so the caller knows to reload.
	 */
	private boolean isNeedSetResut=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; tvTitle and the other base-class helpers used
		// next are then called on this layout.
		setContentView(R.layout.activity_charge);
		super.onCreate(savedInstanceState);
	
		tvTitle.setText("记一笔");
		setRightText("加类目");
		setLineVisibility(View.VISIBLE);
		lnlyCategorySelect = (LinearLayout) findViewById(R.id.lnlyCategorySelect);
		edInputCost = (EditText) findViewById(R.id.edInputCost);
		edRemark = (TextView) findViewById(R.id.edRemark);
		ivCostNameGuide = (ImageView) findViewById(R.id.ivCostNameGuide);
		edInputOilMass = (EditText) findViewById(R.id.edInputOilMass);
		tvCostName = (TextView) findViewById(R.id.tvCostName);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setVisibility(View.GONE);
		tvSelectDate = (TextView) findViewById(R.id.tvSelectDate);
		lnlyDateSelect = (LinearLayout) findViewById(R.id.lnlyDateSelect);
		lnlyRemark = (LinearLayout) findViewById(R.id.lnlyRemark);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSaveReCharge = (Button) findViewById(R.id.btnSaveReCharge);
		lnlyOilCharge = (LinearLayout) findViewById(R.id.lnlyOilCharge);
		lnlyOilCharge.setVisibility(View.GONE);
		lnlyDateSelect.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnSaveReCharge.setOnClickListener(this);
		lnlyRemark.setOnClickListener(this);
		lnlyCategorySelect.setOnClickListener(this);
		dateCalendar = Calendar.getInstance();
		btnDelete.setOnClickListener(this);
		edInputCost.setOnFocusChangeListener(this);
		edInputOilMass.setOnFocusChangeListener(this);
		setEditTextFormat(edInputCost,"金额不能大于100万元！");
		setEditTextFormat(edInputOilMass,null);
		// Defaults the transaction date to today; dateCalendar, not the label, is what the save
		// paths read.
		Date date = new Date();
		dateCalendar.setTime(date);
		tvSelectDate.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent; the type null checks further
			// down rely on this, and no preset or cache lookup happens then.
			type = intent.getStringExtra("ComingType");
			if (type != null) {
				// Only these two types show the guide arrow. The category row's click handler
				// checks that arrow's visibility, so quick-entry types keep their fixed category
				// label.
				if (type.equals("Charge")||type.equals(TYPE_DETAIL_TOP)) {
					ivCostNameGuide.setVisibility(View.VISIBLE);
				} else if (type.equals("CarWash")) {
					tvTitle.setText("快捷记账");
					setRightText("");
					setLineVisibility(View.GONE);
					ivCostNameGuide.setVisibility(View.GONE);
					tvCostName.setText("爱车美容--洗车");
				} else if (type.equals("OilCost")) {
					tvTitle.setText("快捷记账");
					setRightText("");
					setLineVisibility(View.GONE);
					lnlyOilCharge.setVisibility(View.VISIBLE);
					ivCostNameGuide.setVisibility(View.GONE);
					tvCostName.setText("经常费用--油费");
				} else if (type.equals("Parking")) {
					tvTitle.setText("快捷记账");
					setRightText("");
					setLineVisibility(View.GONE);
					ivCostNameGuide.setVisibility(View.GONE);
					tvCostName.setText("经常费用--停车费");
				} else if (type.equals("Tolls")) {
					tvTitle.setText("快捷记账");
					setRightText("");
					setLineVisibility(View.GONE);
					ivCostNameGuide.setVisibility(View.GONE);
					tvCostName.setText("经常费用--过路费");
				} else if (type.equals(TYPE_MAINTAIN)) {
					tvTitle.setText("快捷记账");
					setRightText("");
					setLineVisibility(View.GONE);
					ivCostNameGuide.setVisibility(View.GONE);
					tvCostName.setText("保养维修--保养费");
				}else if(type.equals(TYPE_REPAIR)){
					tvTitle.setText("快捷记账");
					setRightText("");
					setLineVisibility(View.GONE);
					ivCostNameGuide.setVisibility(View.GONE);
					tvCostName.setText("保养维修--维修费");
				}else if (type.equals(TYPE_DETAIL)) {
					tvTitle.setText("账目明细页");
					setRightText("保存");
					setLineVisibility(View.VISIBLE);
					btnSave.setVisibility(View.GONE);
					btnSaveReCharge.setVisibility(View.GONE);
					lnlyCategorySelect.setVisibility(View.VISIBLE);
					accountId = intent.getStringExtra("Id");
					String oil = intent.getStringExtra("Oil");
					String cost = intent.getStringExtra("Cost");
					String catName = intent.getStringExtra("CatName");
					edInputCost.setText(cost);
					tvCostName.setText(catName);
					btnDelete.setVisibility(View.VISIBLE);
					// A null Oil extra hides the fuel row. A non-empty value loses its last
					// character, so "35.5x" becomes "35.5". An empty value stays empty, because
					// substring(0, length) returns the whole string.
					if (oil != null) {
						lnlyOilCharge.setVisibility(View.VISIBLE);
						if (oil.length() > 0) {
							edInputOilMass.setText(oil.substring(0,
									oil.length() - 1));	
						} else {
							edInputOilMass.setText(oil
									.substring(0, oil.length()));
						}
					} else {
						lnlyOilCharge.setVisibility(View.GONE);
					}
					// Message 0 carries the progress text, and message 1 is sent on both outcomes.
					// fillData runs later, when the callback returns, and overwrites the values
					// prefilled from the extras.
					if(!TextUtils.isEmpty(accountId)){
						//加载最新的数据
						handler.obtainMessage(0, "正在获取最新账目，请稍后...").sendToTarget();
						AccountService.getInstance(this).getAccountData(new IDataCallBack<Account>() {

							@Override
							public void onSuccess(Account account, String houseid) {
								handler.obtainMessage(1).sendToTarget();
								if(account!=null){
									fillData(account);
								}
							}

							@Override
							public void onLoadedCache(Account t) {}

							@Override
							public void onFail(Account account, String houseid,
									int errcode) {
								handler.obtainMessage(1).sendToTarget();
								HandAccountToastUtil.showErrows(ChargeActivity.this, errcode,"获取账目");
							}
						}, accountId);
					}
				}
				// Runs for every non-null type. In the detail case, fillData may later replace
				// this id with the record's own CatId.
				categoryId = intent.getStringExtra("CategoryId");
				// Also called for Detail and DetailTop, which match no branch there, so nothing is
				// restored for them.
				initDataFromCacle(type);
			}
		}
	}

	/**
	 * Reverts any edit that StringUtil.checkIsLegalNum rejects. The limits passed are 6 and either
	 * 2 or 0, depending on whether the text has a dot, and note is passed along with them.
	 */
	private void setEditTextFormat(final EditText editText,final String note) {
		if(editText!=null){
			editText.addTextChangedListener(new TextWatcher() {
				String beforeTextString = "";
				int selectionStart = Integer.MIN_VALUE;
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}		
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Takes a snapshot of the text and cursor before each change, so
					// afterTextChanged can roll back to them.
					beforeTextString = s.toString().trim();
					selectionStart = editText.getSelectionStart();
				}	
				@Override
				public void afterTextChanged(Editable s) {
					String string = s.toString().trim();
					int bp = 6;
					int ap = string.contains(".")?2:0;
					if(!StringUtil.checkIsLegalNum(bp, ap, string,true,note)){		
						String currentBeforeString = new String(beforeTextString.trim());
						// dif is how many characters the rejected edit added. The cursor moves
						// back by that amount: old cursor 5 on "12.34", with one character added,
						// gives index 4. An index that is 0 or less, or at or past the end, goes
						// to the end of the text.
						int dif = string.length() - currentBeforeString.length();
						// setText re-enters this watcher with the restored text, and the round
						// stops there when that text passes the check.
						editText.setText(currentBeforeString);
						int selectIndex = selectionStart - dif;
						if(selectIndex<=0||selectIndex>=currentBeforeString.length()){
							selectIndex = currentBeforeString.length();
						}
						editText.setSelection(selectIndex);
					}
				}
			});
		}
	}
	
	
	/**
	 * 
	 * <br/>Purpose:用获取到的账目数据填充界面
	 * @param account
	 */
	private void fillData(Account account) {
		if(account!=null){
			// Empty amounts leave the fields as they are. The remark is always replaced.
			if(!TextUtils.isEmpty(account.E1Val)){
				edInputOilMass.setText(account.E1Val);
			}
			if(!TextUtils.isEmpty(account.AmtCny)){
				edInputCost.setText(account.AmtCny);
			}
			setRemark(account.Remark);
			try {
				// AiDate is parsed as an eight-digit year-month-day string; if parsing fails, the
				// date falls back to today instead of keeping the old value.
				SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
				Date date = simpleDateFormat.parse(account.AiDate);
				dateCalendar.setTime(date);
				tvSelectDate.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
			} catch (ParseException e) {
				e.printStackTrace();
				Date date = new Date();
				dateCalendar.setTime(date);
				tvSelectDate.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
			}
            // Later edits are saved under the server record's category, not the CategoryId extra.
            categoryId = account.CatId;
		}
	}

	/**
	 * 从缓存中获取数据并显示
	 */
	private void initDataFromCacle(String type) {
		Account account = null;
		// Each key matches the one that save's onFail uses with saveUnPostAccount, so an entry
		// that failed to send is offered again for the same entry type.
		if (type.equals("CarWash")) {
			account = AccountService.getInstance(this).getUnPostAccount(
					"CarWash");
		} else if (type.equals("OilCost")) {
			account = AccountService.getInstance(this).getUnPostAccount(
					"OilCost");
			// Restores the fuel amount even when it is empty. The check below only copies
			// non-empty values.
			if(account != null){
				edInputOilMass.setText(account.E1Val);
			}
		} else if (type.equals("Parking")) {
			account = AccountService.getInstance(this).getUnPostAccount(
					"Parking");
		} else if (type.equals("Tolls")) {
			account = AccountService.getInstance(this).getUnPostAccount("Tolls");
		}else if (type.equals("Charge")) {
			account = AccountService.getInstance(this).getUnPostAccount("Charge");
		}else if (type.equals(TYPE_MAINTAIN)) {
			account = AccountService.getInstance(this).getUnPostAccount(TYPE_MAINTAIN);
		}else if (type.equals(TYPE_REPAIR)) {
			account = AccountService.getInstance(this).getUnPostAccount(TYPE_REPAIR);
		}
		if (account != null) {
			if (!TextUtils.isEmpty(account.AmtCny)) {
				edInputCost.setText(account.AmtCny);
			}
			if (!TextUtils.isEmpty(account.E1Val)) {
				edInputOilMass.setText(account.E1Val);
			}
			setRemark(account.Remark);
			try {
				SimpleDateFormat  simpleDateFormat = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
				Date date = simpleDateFormat.parse(account.AiDate);
				dateCalendar.setTime(date);
				tvSelectDate.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
			} catch (ParseException e) {
				e.printStackTrace();
				Date date = new Date();
				dateCalendar.setTime(date);
				tvSelectDate.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnDelete:
			final MyDialog dialog = new MyDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("账目删除后无法恢复，您确定删除吗？");
			dialog.setCancelable(false);
			dialog.setDismissableOnClickPositiveButton(true);
			dialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// accountId is only set in the TYPE_DETAIL branch of onCreate, which is also
					// the only case where this button is shown.
					delAccount(accountId);
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.close();
				}
			});
			dialog.show();
			break;
		case R.id.lnlyCategorySelect:
			// The picker opens only while the guide arrow is shown; quick-entry types keep their
			// preset category.
			if (ivCostNameGuide.getVisibility() == View.VISIBLE) {
				new CategoryItemPickerDialog(this, null, null,
						new CategoryItemPickerDialog.ButtonListener() {
							@Override
							public void buttonOkClick(String categorySelect,
									String categoryChildSelect,
									String categoryId) {
								tvCostName.setText(categorySelect + "--"
										+ categoryChildSelect);
								// The fuel row appears whenever the chosen child category name
								// contains 油费, and hides for any other category.
								if(categoryChildSelect.contains("油费")){
									lnlyOilCharge.setVisibility(View.VISIBLE);
								}else{
									lnlyOilCharge.setVisibility(View.GONE);
								}
								ChargeActivity.this.categoryId = categoryId;
							}

							@Override
							public void buttonCancelClick() {
							}
						});
			}
			break;
		case R.id.lnlyDateSelect:
			// The picker always starts at the current date, not at the date already chosen; the
			// year range comes from the base class.
			new DatePickerDialog(this, new Date(), getMinYear(), getMaxYear(),
					new DatePickerDialog.ButtonListener() {
						@Override
						public void buttonOkClick(Date Date) {
							dateCalendar.setTime(Date);
							tvSelectDate.setText(DateUtil
									.getDate_Chinese_STANDARD_DATE(Date));
						}

						@Override
						public void buttonCancelClick() {
						}
					});
			break;
		case R.id.lnlyRemark:
			String cost = edInputCost.getText().toString().trim();
			String name = tvCostName.getText().toString().trim();
			// The remark editor gets the current cost, category label and full remark. Its answer
			// comes back through onActivityResult.
			Intent intent = new Intent(this, RemarkActivity.class);
			intent.putExtra("Cost", cost);
			intent.putExtra("Name", name);
			intent.putExtra("remark", strRemark);
			startActivityForResult(intent, REQUS_CODE);
			break;
		case R.id.btnSave:
			save(true);
			break;
		case R.id.btnSaveReCharge:
			save(false);
			break;
		}
	}

	/**
	 * 
	 * <br/>
	 * Purpose:删除账目
	 */
	private void delAccount(String accountId) {
		// Builds a one-element array [{"Id": accountId}] as the delete request body.
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Id",accountId);
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		// Taps are ignored while a request is pending. The flag is cleared on both outcomes.
		if (!isInProgress) {
			isInProgress = true;
			handler.obtainMessage(0, "正在获取删除账目，请稍后...").sendToTarget();
			AccountService.getInstance(this).delAccounts(new IDataCallBack<Void>() {
				
				@Override
				public void onSuccess(Void t, String houseid) {
					handler.obtainMessage(1).sendToTarget();
					Toast.makeText(getApplicationContext(), "删除成功！",
							Toast.LENGTH_SHORT).show();
					// Result 10 tells the caller the list changed before the screen closes.
					setResult(10);
					isInProgress = false;
					finish();
				}
				
				@Override
				public void onLoadedCache(Void t) {
				}
				
				@Override
				public void onFail(Void t, String houseid, int errcode) {
					handler.obtainMessage(1).sendToTarget();
					Toast.makeText(getApplicationContext(), "删除失败！",
							Toast.LENGTH_SHORT).show();
					isInProgress = false;
				}
			}, jsonArray);
		}
	}

	/**
	 * isClose true closes the screen after a successful add. False clears the inputs for another
	 * entry and keeps the category and categoryId.
	 */
	private void save(final boolean isClose) {
		if (!TextUtils.isEmpty(categoryId)) {
			String costStr = edInputCost.getText().toString().trim();
			if (checkInput(costStr)) {
					final float cost = Float.parseFloat(costStr);
					if (!isInProgress) {
						isInProgress = true;
						String date = DateUtil
								.getDate_yyyyMMdd(dateCalendar.getTime());
						// The amount is sent as the float's string form, so "100" becomes "100.0"
						// and "12.5" stays "12.5".
						final Account account = new Account(categoryId, date,
								strRemark, cost + "");
						account.E1Val = edInputOilMass.getText().toString()
								.trim();
						handler.obtainMessage(0, "正在添加账目，请稍后...").sendToTarget();
						AccountService.getInstance(this).addAccounts(new IDataCallBack<Void>() {
							
							@Override
							public void onSuccess(Void t, String houseid) {
								handler.obtainMessage(1).sendToTarget();
								Toast.makeText(ChargeActivity.this, "保存成功！",Toast.LENGTH_SHORT).show();
								// This flag must be set before onTopLeftClick runs below, because
								// that method reads it to decide on result 10.
								if(TYPE_DETAIL_TOP.equals(type)){
									isNeedSetResut=true;
								}
								isInProgress = false;
								if (isClose)
									onTopLeftClick();
								else
									clearData();
								// A successful send discards any earlier cached unsent entry of
								// the same type.
								if (type != null)
									AccountService.getInstance(
											ChargeActivity.this)
											.clearUnPostAccount(type);
							}
							
							@Override
							public void onLoadedCache(Void t) {}
							
							@Override
							public void onFail(Void t, String houseid, int errcode) {
								handler.obtainMessage(1).sendToTarget();
								if (type != null) {
									// The unsent entry is cached under its type, so reopening with
									// that type restores it through initDataFromCacle. When type
									// is null, only the toast is shown.
									AccountService.getInstance(
											ChargeActivity.this)
											.saveUnPostAccount(type, account);
									Toast.makeText(
											ChargeActivity.this,
											"保存失败，请检查您的网络连接！",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											ChargeActivity.this,
											"保存失败，请检查您的网络连接！",
											Toast.LENGTH_SHORT).show();
								}
								isInProgress = false;
							}
						}, account);
					}
				}
			} else {
				Toast.makeText(this, "无法保存，请检查您是否选择了费用名称！",
						Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Resets the screen for "save and continue". The category label, categoryId and fuel row
	 * visibility are left unchanged.
	 */
	private void clearData() {
		edInputCost.setText("");
		edInputCost.clearFocus();
		edInputOilMass.clearFocus();
		setRemark("");
		edInputOilMass.setText("");
		Date date = new Date();
		dateCalendar.setTime(date);
		tvSelectDate.setText(DateUtil.getDate_Chinese_STANDARD_DATE(date));
	}

	@Override
	protected void onTopRightClick() {
		super.onTopRightClick();
		// TYPE_DETAIL saves the edited record. Every other type, including null, opens
		// Lv1CategoryActivity, so the first and last branches behave the same.
		if ("Charge".equals(type)||TYPE_DETAIL_TOP.equals(type)) {
			GeneralUtil.startActivityWithAnimIn(this, new Intent(this,
					Lv1CategoryActivity.class));
		} else if (TYPE_DETAIL.equals(type)) {
			editAccount();
		} else {
			GeneralUtil.startActivityWithAnimIn(this, new Intent(this,
					Lv1CategoryActivity.class));
		}
	}

	/**
	 * Checks run in this order: empty amount, empty category label, more than 1000000, then 0 or
	 * less. 1000000 itself passes. An empty categoryId returns false with no toast here.
	 */
	private boolean checkInput(String costStr) {
		boolean flag = false;
		if (!TextUtils.isEmpty(categoryId)) {
			if (TextUtils.isEmpty(costStr)) {
				Toast.makeText(ChargeActivity.this, "金额不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				float cost = Float.parseFloat(costStr);
				if (TextUtils.isEmpty(tvCostName.getText())) {
					Toast.makeText(ChargeActivity.this, "费用名称不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (cost > 1000000) {
					Toast.makeText(ChargeActivity.this, "请输金额入小于100万元！",
							Toast.LENGTH_SHORT).show();
				}else if (cost <= 0) {
					Toast.makeText(ChargeActivity.this, "金额不能为0！",
							Toast.LENGTH_SHORT).show();
				}else{
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 明细页下的保存按钮
	 */
	private void editAccount() {
		if (!TextUtils.isEmpty(categoryId)) {
			String costStr = edInputCost.getText().toString().trim();
			if (checkInput(costStr)) {			
					final float cost = Float.parseFloat(costStr);
					if (!isInProgress) {
						isInProgress = true;
						String date = DateUtil
								.getDate_yyyyMMdd(dateCalendar.getTime());
						// The Account object is only used to format the fields. Unlike save, the
						// request carries accountId, so the existing record is updated instead of
						// a new one being added.
						Account account = new Account(categoryId, date,
								strRemark, cost + "");
						account.E1Val = edInputOilMass.getText().toString()
								.trim();
						JSONArray jarrParams = null;
						try {
							jarrParams = new JSONArray();
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("CatId", account.getCateId());
							jsonObject.put("Id", accountId);
							jsonObject.put("AmtCny", account.getAmtCny());
							jsonObject.put("AiDate", account.getAiDate());
							jsonObject.put("Remark", account.getRemark());
							jsonObject.put("E1Val",account.getE1Val());
							jarrParams.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(0, "正在保存账目，请稍后...").sendToTarget();
						AccountService.getInstance(this).editAccounts(new IDataCallBack<Void>() {
							
							@Override
							public void onSuccess(Void t, String houseid) {
								handler.obtainMessage(1).sendToTarget();
								Toast.makeText(getApplicationContext(), "保存成功",Toast.LENGTH_SHORT).show();
								setResult(10);
								isInProgress = false;
								// Calls the base implementation directly, skipping this class's
								// override. Result 10 is already set just above.
								ChargeActivity.super.onTopLeftClick();
							}
							@Override
							public void onLoadedCache(Void t) {}

							@Override
							public void onFail(Void t, String houseid, int errcode) {
								handler.obtainMessage(1).sendToTarget();
								Toast.makeText(getApplicationContext(), "保存失败",Toast.LENGTH_SHORT).show();
								isInProgress = false;
							}
						}, jarrParams);
					}
				}
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode, not requestCode, is compared with REQUS_CODE, so the remark screen has to
		// return result code 1 for its text to be applied. Null data leaves the remark unchanged.
		if (resultCode == REQUS_CODE) {
			if (data != null) {
				setRemark(data.getStringExtra("remark"));
			}
		}
	}
	
	private void setRemark(String remark){
		// The full remark is kept for saving, and only the label shows the shortened form.
		strRemark = remark;
		edRemark.setText(addPoint(strRemark));
	}

	/**
	 * A 15-character remark is shown as its first 11 characters plus "..." . Text of 11 characters
	 * or fewer, empty text or null comes back unchanged.
	 */
	private String addPoint(String src){
		if(!TextUtils.isEmpty(src)){
			if(src.length()>MAX_REMARK_SIZE){
				String temp = src.substring(0,MAX_REMARK_SIZE);
				src = temp+"...";
			}
		}
		return src;
	}
	
	@Override
	public void onFocusChange(View view, boolean flag) {
		if (flag) {
			if (view == edInputCost) {
				// The hint is kept in the view's tag while the field has focus and put back when
				// focus leaves. This uses the tag slot of both inputs.
				edInputCost.setTag(edInputCost.getHint());
				edInputCost.setHint("");
			} else if (view == edInputOilMass) {
				edInputOilMass.setTag(edInputOilMass.getHint());
				edInputOilMass.setHint("");
			}

		} else {
			if (view == edInputCost) {
				edInputCost.setHint((CharSequence) edInputCost.getTag());
			} else if (view == edInputOilMass) {
				edInputOilMass.setHint((CharSequence) edInputOilMass.getTag());
			}
		}
	}

	@Override
	protected void onTopLeftClick() {
		// Applies the same rule as onBackPressed, so both ways of leaving report an add made from
		// TYPE_DETAIL_TOP.
		if(TYPE_DETAIL_TOP.equals(type)){
			if(isNeedSetResut){
				setResult(10);
			}
		}
		super.onTopLeftClick();
	}
	@Override
	public void onBackPressed() {
		if(TYPE_DETAIL_TOP.equals(type)){
			if(isNeedSetResut){
				setResult(10);
			}
		}
		super.onBackPressed();
	}
}
