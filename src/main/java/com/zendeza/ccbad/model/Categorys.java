/*
 * Holds a list of CategoryItem entries, each pairing a level-one AccountCategory with its
 * level-two list, and converts between category names, ids and types. The instance methods all
 * read the categories field, so setCategories must be given a non-null list before any of them is
 * called. The static helpers take the Categorys object as an argument instead. Every lookup walks
 * the list in order and stops at the first level-one match, so a duplicated name or id only ever
 * finds its first entry.
 */
package com.zendeza.ccbad.model;

import android.text.TextUtils;

import com.zendeza.ccbad.impl.table.AccountCategory;

import java.util.ArrayList;
import java.util.List;

public class Categorys {
	/**
	 * 分类列表, 为方便分类ID/名字 互转做处理, 存入结构改为:
	 * [
	 * 	  {
	 * 		"lv1Cate":{  },
	 * 		"lv2Cates": [{ }, ... ]
	 *    	...
	 *    },
	 *    ...
	 * ]
	 */
	private List<CategoryItem> categories; 

	public List<CategoryItem> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoryItem> categories) {
		this.categories = categories;
	}

	public class CategoryItem {
		private AccountCategory lv1Cate; // 一级分类
		private List<AccountCategory> lv2Cates; // 二级分类列表

		public AccountCategory getLv1Cate() {
			return lv1Cate;
		}

		public void setLv1Cate(AccountCategory lv1Cate) {
			this.lv1Cate = lv1Cate;
		}

		public List<AccountCategory> getLv2Cates() {
			return lv2Cates;
		}

		public void setLv2Cates(List<AccountCategory> lv2Cates) {
			this.lv2Cates = lv2Cates;
		}
	}
	
	/**
	 * 根据分类名称获取分类ID
	 * @param lv1CateName 一级分类名称
	 * @param lv2CateName 二级分类名称
	 * @return
	 */
	public String getIdByCateName(String lv1CateName, String lv2CateName) {
		// Both names are required; an empty or null name returns null before the list is touched.
		if(TextUtils.isEmpty(lv1CateName) || TextUtils.isEmpty(lv2CateName)) {
			return null;
		}
		
		// The flag is needed because categoryItem is left holding the last element when no name
		// matches, so the null check alone would not tell a miss from a hit.
		boolean isFind = false;
		CategoryItem categoryItem = null;
		for(int i=0; i < categories.size(); i++) {
			categoryItem = categories.get(i);
			if(lv1CateName.equals(categoryItem.getLv1Cate().Name)) {
				isFind = true;
				break;
			}
		}
		
		if(isFind && categoryItem != null) {
			List<AccountCategory> acLv2List = categoryItem.getLv2Cates();
			// Returns the Id of the first level-two entry whose Name equals lv2CateName exactly,
			// or falls through to null when none does.
			for(int j=0; j < acLv2List.size(); j++) {
				if(lv2CateName.equals(acLv2List.get(j).Name)) {
					return acLv2List.get(j).Id;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 获取一级分类名字列表
	 * @return
	 */
	public List<String> getLv1CateNames() {
		// One name per item in list order, so an empty category list gives an empty result.
		List<String> categoryLv1List = new ArrayList<String>();
		
		for(int i=0; i < categories.size(); i++) {
			CategoryItem categoryItem = categories.get(i);
			categoryLv1List.add(categoryItem.getLv1Cate().Name);
		}
		
		return categoryLv1List;
	}
	
	/**
	 * 获取二级分类名字列表
	 * @return
	 */
	public List<String> getLv2CateNames(String lv1CateName) {
		// An empty name gives null here, while a name that matches nothing gives an empty list
		// below.
		if(TextUtils.isEmpty(lv1CateName)) {
			return null;
		}
		
		boolean isFind = false;
		CategoryItem categoryItem = null;
		for(int i=0; i < categories.size(); i++) {
			categoryItem = categories.get(i);
			if(lv1CateName.equals(categoryItem.getLv1Cate().Name)) {
				isFind = true;
				break;
			}
		}
		
		List<String> categoryLv2List = new ArrayList<String>();
		
		if(isFind && categoryItem != null) {
			List<AccountCategory> acLv2List = categoryItem.getLv2Cates();
			
			for(int j=0; j < acLv2List.size(); j++) {
				categoryLv2List.add(acLv2List.get(j).Name);
			}
		}
		
		return categoryLv2List;
	}
	
	/**
	 * 获取一级分类
     * @param categorys 分类结构
     * @param typeFilter 过滤类型
     * @return
     */
    public static ArrayList<AccountCategory> getLv1List(Categorys categorys, String typeFilter) {

        ArrayList<AccountCategory> accountCategoriesLv1s = new ArrayList<AccountCategory>();
        // A null categorys, a null typeFilter or no matching Type all yield an empty list, never
        // null.
        if(null != categorys) {
			List<Categorys.CategoryItem> categoryItems = categorys.getCategories();
			for(int i = 0, len = categoryItems.size(); i < len; i++) {
				AccountCategory lv1Category = categoryItems.get(i).getLv1Cate();
				// Only the level-one Type is compared; level-two types play no part in this
				// filter.
				if(null != typeFilter && typeFilter.equals(lv1Category.Type)) {
					accountCategoriesLv1s.add(lv1Category);
				}
			}
        }

        return accountCategoriesLv1s;
    }
	
	/**
	 * 根据分类ID获取二级分类列表
	 * @param typeFilter 过滤类型
	 * @param lv1Id 一级分类ID
	 * @return
	 */
	public static List<AccountCategory> getLv2CategoryList(Categorys categorys, String lv1Id, String typeFilter) {
		if(TextUtils.isEmpty(lv1Id)) {
			return null;
		}
		
		boolean isFind = false;
		CategoryItem categoryItem = null;
		for(int i = 0; i < categorys.getCategories().size(); i++) {
			categoryItem = categorys.getCategories().get(i);
			// Both the type and the id must match the same level-one entry.
			if(null != typeFilter && typeFilter.equals(categoryItem.getLv1Cate().Type)
					&& lv1Id.equals(categoryItem.getLv1Cate().Id)) {
				isFind = true;
				break;
			}
		}
		
		List<AccountCategory> acLv2List = null;
		if(isFind && categoryItem != null) {
			// This hands back the item's own lv2Cates list object, so changes made by the caller
			// alter the stored structure.
			acLv2List = categoryItem.getLv2Cates();
		}
		
		return acLv2List;
	}
    
    /**
	 * 查询是否有相应类型的分类
	 * @param type 分类类型
	 * @return
	 */
	public boolean hasTypeCate(String type) {
		if(type == null) {
			return false;
		}
		if(categories.size() > 0) {
			for(int i = 0; i < categories.size(); i++) {
				// A level-one match returns at once; the level-two entries of an item are searched
				// only when its own level-one Type differs.
				if(type.equals(categories.get(i).getLv1Cate().Type)) {
					return true;
				} else {
					List<AccountCategory> lv2List = categories.get(i).getLv2Cates();
					for(int j = 0; j < lv2List.size(); j++) {
						if(type.equals(lv2List.get(j).Type)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
