/*
 * Turns category JSON into AccountCategory objects tagged with the stored user id, then groups
 * them into a two-level tree of top-level categories and their children. A shared Gson instance
 * also handles general JSON conversion.
 */
package com.zendeza.ccbad.hand_account.logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.AccountCategory;
import com.zendeza.ccbad.model.Categorys;
import com.zendeza.ccbad.util.CommonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountParser {
	private static Gson gson = new Gson();
	
	/**
	 * get the List<AccountCategory> from the JsonString
	 * @param cateArr JSON array of categories, may be null
	 * @return List<AccountCategory>, or null if cateArr is null
	 * @throws Exception 
	 */
	public static List<AccountCategory> getCategoryList(String cateArr) throws Exception {
		// Null input gives null and an empty array gives an empty list. Malformed JSON throws, and
		// each array element must be an object or the cast fails.
		List<AccountCategory> categories = null;
		if (cateArr != null) {
			JSONArray jsonArray = new JSONArray(cateArr);
			categories = new ArrayList<AccountCategory>();
			// The user id is read once before the loop, and every parsed category gets the same
			// value.
			String userId = CommonData.getString(Vars.UserId.name());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = (JSONObject) jsonArray.get(i);
				
				AccountCategory ac = new AccountCategory();
				ac.serialize(jobj);
				
				ac.UserId = userId;
				ac.close();
				
				categories.add(ac);
			}
		}
		return categories;
	}
	
	public static Categorys parseCategorys(List<AccountCategory> categories) {
		if (categories != null) {
			List<AccountCategory> lv1s = new ArrayList<AccountCategory>();
			List<AccountCategory> lv2s = new ArrayList<AccountCategory>();
			
			int i;
			for (i = 0; i < categories.size(); i++) {
				AccountCategory ac = categories.get(i);
				String parentId = ac.PrId;
				// A parent id that is empty, or the text "null" in any letter case, marks a
				// top-level category.
				if (TextUtils.isEmpty(parentId) || "null".equalsIgnoreCase(parentId)) {
					lv1s.add(ac);
				} else {
					lv2s.add(ac);
				}
			}
			
			Categorys cates = new Categorys();
			List<Categorys.CategoryItem> categoryItems = new ArrayList<Categorys.CategoryItem>();
			// Example: A (Id 1, no parent), B (PrId 1) and C (PrId 9) give one item, A with
			// children [B]. C is dropped because no top-level Id matches 9. Input order is kept at
			// both levels.
			for (i = 0; i < lv1s.size(); i++) {
				AccountCategory pCate = lv1s.get(i);
				String pid = pCate.Id;
				Categorys.CategoryItem categoryItem = cates.new CategoryItem();
				
				categoryItem.setLv1Cate(pCate);

				List<AccountCategory> lv2Cates = new ArrayList<AccountCategory>();
				for (int j = 0; j < lv2s.size(); j++) {
					AccountCategory sCate = lv2s.get(j);
					
					// A top-level category with a null Id gets an empty child list.
					if (pid != null && pid.equals(sCate.PrId))
						lv2Cates.add(sCate);
				}
				categoryItem.setLv2Cates(lv2Cates);
				
				categoryItems.add(categoryItem);
			}
			
			cates.setCategories(categoryItems);
			return cates;
		}
		return null;
	}
	
	public static <T> T formJson(String json, Class<T> clazz){
		T fromJson = null;
		try {
			// Only JsonSyntaxException is caught, and it turns into a null result that callers
			// must check for.
			fromJson = gson.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return fromJson;
	}
	
	public static String toJson(Object obj){
		return gson.toJson(obj);
	}
}
