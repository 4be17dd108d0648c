/*
 * Holds one account category row, fills it from a cursor, builds the SQL that writes it back to
 * acount_category, and can be passed between Android components as a Parcelable. The cursor read
 * order, the insert value order and the parcel write and read order all follow the same nine
 * fields.
 */
package com.zendeza.ccbad.impl.table;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendeza.ccbad.BaseSerializer;

public class AccountCategory extends BaseSerializer implements Parcelable {
	public String Id = "";
	public String UserId = "";
	public String Name = "";
	public String Lv = "";
	public String PrId = "";
	public String Type = "";
	public String Ext1Name = "";
	public String Ext1Unit = "";
	public String Ext1DataType = "";
	
	/**
	 * Columns are read by position 0 to 8, so the query must return them in table order. A null
	 * cursor leaves the fields unchanged.
	 */
	public void cursorToObj(Cursor c){
		if(c != null){
			Id = c.getString(0);
			UserId = c.getString(1);
			Name = c.getString(2);
			Lv = c.getString(3);
			PrId = c.getString(4);
			Type = c.getString(5);
			Ext1Name = c.getString(6);
			Ext1Unit = c.getString(7);
			Ext1DataType = c.getString(8);
		}
	}
	
	
	
	/**
	 * Values are positional with no column list, so they must match the table's column order. A
	 * row clashing on a unique key is replaced rather than rejected.
	 */
	private static final String INSERT_CMD = "insert or replace into acount_category values('%s','%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s');";
	public String getInsertOrReplaceCmd(){
		String cmdStr = String.format(INSERT_CMD, sqlText(Id), sqlText(UserId), sqlText(Name), sqlText(Lv), sqlText(PrId),
				sqlText(Type), sqlText(Ext1Name), sqlText(Ext1Unit), sqlText(Ext1DataType));
		return cmdStr;
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted literal; for example it's
	 * becomes it''s. Null is returned as null, and String.format then prints the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(Id);
		parcel.writeString(UserId);
		parcel.writeString(Name);
		parcel.writeString(Lv);
		parcel.writeString(PrId);
		parcel.writeString(Type);
		parcel.writeString(Ext1Name);
		parcel.writeString(Ext1Unit);
		parcel.writeString(Ext1DataType);
	}

	/**
	 * createFromParcel must read the fields in exactly the order writeToParcel writes them.
	 */
	public static final Parcelable.Creator<AccountCategory> CREATOR = new Creator<AccountCategory>() {
		
		@Override
		public AccountCategory[] newArray(int size) {
			return new AccountCategory[size];
		}
		
		@Override
		public AccountCategory createFromParcel(Parcel source) {
			AccountCategory account = new AccountCategory();
			account.Id = source.readString();
			account.UserId = source.readString();
			account.Name = source.readString();
			account.Lv = source.readString();
			account.PrId = source.readString();
			account.Type = source.readString();
			account.Ext1Name = source.readString();
			account.Ext1Unit = source.readString();
			account.Ext1DataType = source.readString();
			return account;
		}
	};
	
}
