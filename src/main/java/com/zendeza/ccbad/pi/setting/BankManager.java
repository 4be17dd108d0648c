/*
 * Holds a fixed table of 14 banks keyed by Chinese name, each with an English name and a logo
 * drawable id, built once in an eagerly created singleton. getBankList supplies names for a
 * chooser, with the placeholder "请选择开户行" at index 0 and the bank names after it. The lookup
 * methods return "" or -1 for any name not in the table, including the placeholder.
 */
package com.zendeza.ccbad.pi.setting;

import com.zendeza.ccbad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankManager {
	/**
	 * Created when the class loads; the private constructor fills both collections, so every
	 * caller shares one table.
	 */
	public final static BankManager Instance = new BankManager();

	private HashMap<String, BankInfo> bankMap = new HashMap<String, BankInfo>();
	/**
	 * The placeholder comes first, followed by the map's key order. That order comes from HashMap,
	 * not from the order the banks are inserted, so index positions other than 0 should not be
	 * relied on.
	 */
	private List<String> bankNameList = new ArrayList<String>();

	private BankManager() {
		initBankInfos();
	}

	public String[] getBankList() {
		// Returns a new array on each call, so callers cannot change the stored list through it.
		return bankNameList.toArray(new String[0]);
	}

	public String getBankEnglishName(String chineseName) {
		// Unknown names and the placeholder give "" rather than null.
		return bankMap.containsKey(chineseName) ? bankMap.get(chineseName).EnglishName : "";
	}
	
	public int getBankLogoDrawableId(String chineseName){
		// Returns -1 when the name is absent, so callers must check for it before using the result
		// as a drawable resource.
		return bankMap.containsKey(chineseName) ? bankMap.get(chineseName).LogoDrawableId : -1;
	}

	private void initBankInfos() {

		BankInfo bank0 = new BankInfo();
		bank0.ChineseName = "中国银行";
		bank0.EnglishName = "BANK OF CHINA";
		bank0.LogoDrawableId = R.drawable.icon_bank_china;
		bankMap.put(bank0.ChineseName, bank0);

		BankInfo bank1 = new BankInfo();
		bank1.ChineseName = "工商银行";
		bank1.EnglishName = "INDUSTRIAL AND COMMERCIAL BANK OF CHINA";
		bank1.LogoDrawableId = R.drawable.icon_bank_icbc;
		bankMap.put(bank1.ChineseName, bank1);

		BankInfo bank2 = new BankInfo();
		bank2.ChineseName = "招商银行";
		bank2.EnglishName = "CHINA MERCHANTS BANK";
		bank2.LogoDrawableId = R.drawable.icon_bank_zhaoshang;
		bankMap.put(bank2.ChineseName, bank2);

		BankInfo bank3 = new BankInfo();
		bank3.ChineseName = "农业银行";
		bank3.EnglishName = "AGRICULTURAL BANK OF CHINA";
		bank3.LogoDrawableId = R.drawable.icon_bank_nongye;
		bankMap.put(bank3.ChineseName, bank3);

		BankInfo bank4 = new BankInfo();
		bank4.ChineseName = "交通银行";
		bank4.EnglishName = "BANK OF COMMUNICATIONS";
		bank4.LogoDrawableId = R.drawable.icon_bank_jiaotong;
		bankMap.put(bank4.ChineseName, bank4);

		BankInfo bank5 = new BankInfo();
		bank5.ChineseName = "光大银行";
		bank5.EnglishName = "CHIAN EVERBRIGHT BANK";
		bank5.LogoDrawableId = R.drawable.icon_bank_guangda;
		bankMap.put(bank5.ChineseName, bank5);

		BankInfo bank6 = new BankInfo();
		bank6.ChineseName = "民生银行";
		bank6.EnglishName = "CHINA MINSHENG BANKING";
		bank6.LogoDrawableId = R.drawable.icon_bank_minsheng;
		bankMap.put(bank6.ChineseName, bank6);

		BankInfo bank7 = new BankInfo();
		bank7.ChineseName = "中信银行";
		bank7.EnglishName = "CHINA CITIC BANK";
		bank7.LogoDrawableId = R.drawable.icon_bank_zhongxin;
		bankMap.put(bank7.ChineseName, bank7);

		BankInfo bank8 = new BankInfo();
		bank8.ChineseName = "广东发展银行";
		bank8.EnglishName = "GUANGDONG DEVELOPMENT BANK";
		bank8.LogoDrawableId = R.drawable.icon_bank_guangfa;
		bankMap.put(bank8.ChineseName, bank8);

		BankInfo bank9 = new BankInfo();
		bank9.ChineseName = "上海浦东发展银行";
		bank9.EnglishName = "SHANGHAI PUDONG DEVELOPMENT BANK";
		bank9.LogoDrawableId = R.drawable.icon_bank_pufa;
		bankMap.put(bank9.ChineseName, bank9);

		BankInfo bank10 = new BankInfo();
		bank10.ChineseName = "平安银行";
		bank10.EnglishName = "PING AN BANK";
		bank10.LogoDrawableId = R.drawable.icon_bank_pingan;
		bankMap.put(bank10.ChineseName, bank10);

		BankInfo bank11 = new BankInfo();
		bank11.ChineseName = "邮政储蓄银行";
		bank11.EnglishName = "POSTAL SAVINGS BANK OF CHINA";
		bank11.LogoDrawableId = R.drawable.icon_bank_youzheng;
		bankMap.put(bank11.ChineseName, bank11);

		BankInfo bank12 = new BankInfo();
		bank12.ChineseName = "广州银行";
		bank12.EnglishName = "BANK OF GUANGZHOU";
		bank12.LogoDrawableId = R.drawable.icon_bank_guangzhou;
		bankMap.put(bank12.ChineseName, bank12);

		BankInfo bank13 = new BankInfo();
		bank13.ChineseName = "广州农商银行";
		bank13.EnglishName = "GUANGZHOU RURAL COMMERCIAL BANK";
		bank13.LogoDrawableId = R.drawable.icon_bank_guangzhou_nongshang;
		bankMap.put(bank13.ChineseName, bank13);

		// The placeholder is added before the loop so it sits at index 0. It is never a map key,
		// so lookups on it return "" and -1.
		bankNameList.add("请选择开户行");
		for (String bankName : bankMap.keySet()) {
			bankNameList.add(bankName);
		}
	}

	/**
	 * The name fields default to "", so an entry that never set its English name would still
	 * return "" rather than null.
	 */
	private class BankInfo {
		String ChineseName = "";
		String EnglishName = "";
		int LogoDrawableId;
	}
}
