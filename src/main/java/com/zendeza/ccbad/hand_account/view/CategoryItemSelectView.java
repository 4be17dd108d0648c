/*
 * Compound view with two linked wheels for picking a first-level category and then one of its
 * second-level categories from a Categorys model. Setting the model fills both wheels and
 * preselects their first entries. When the first wheel stops scrolling, the second wheel is
 * rebuilt for the chosen parent and reset to its first item. The getters read the wheels' current
 * values and resolve them to an id through the model.
 */
package com.zendeza.ccbad.hand_account.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.maintain.dateView.OnScrollFinishListener;
import com.zendeza.ccbad.diag.maintain.dateView.StrericWheelAdapter;
import com.zendeza.ccbad.diag.maintain.dateView.WheelView;
import com.zendeza.ccbad.model.Categorys;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemSelectView extends LinearLayout implements OnScrollFinishListener {

	public WheelView categoryWheelView;
	public WheelView categoryChildWheelView;

	public List<String> categoryList = new ArrayList<String>();
	public List<String> categoryChildList = new ArrayList<String>();

	// 默认选中的项
	public String categorySelect = "";
	public String categoryChildSelect = "";

	/**
	 * Source of both category levels; while it is null the wheels are not filled and scroll events
	 * are ignored.
	 */
	private Categorys categorys;

	public CategoryItemSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.category_select_view, this);

		categoryWheelView = (WheelView)findViewById(R.id.category_view);
		categoryChildWheelView = (WheelView)findViewById(R.id.category_child_view);

		// categorys is still null at construction, so this fills nothing; the wheels are populated
		// by setCategorys.
		initData();
	}

	public Categorys getCategorys() {
		return categorys;
	}
	public void setCategorys(Categorys categorys) {
		this.categorys = categorys;
		initData();
	}

	private void initData() {
		if(categorys != null) {
			categoryList = this.categorys.getLv1CateNames();
			// Both level lists must be non-empty, since get(0) throws on an empty list.
			categoryChildList = this.categorys.getLv2CateNames(categoryList.get(0));
			categorySelect = categoryList.get(0);
			categoryChildSelect = categoryChildList.get(0);
			initData(categorySelect, categoryChildSelect);
		}
	}

	private void initData(String categorySelect, String categoryChildSelect) {

		categoryWheelView = (WheelView)findViewById(R.id.category_view);
		categoryChildWheelView = (WheelView)findViewById(R.id.category_child_view);

		if(categorys != null) {
			categoryList = this.categorys.getLv1CateNames();
			// The child list is built from the first parent's children, whatever categorySelect
			// names.
			categoryChildList = this.categorys.getLv2CateNames(categoryList.get(0));		
			
			if(categorySelect != null) {
				this.categorySelect = categorySelect;
			}
			else {
				this.categorySelect = categoryList.get(0);
			}
			
			if(categorySelect != null) {
				this.categoryChildSelect = categoryChildSelect;
			}
			else {
				this.categoryChildSelect = categoryChildList.get(0);
			}
			
			String[] categoryArr = new String[categoryList.size()];
			categoryList.toArray(categoryArr);

			String[] categoryChildArr = new String[categoryChildList.size()];
			categoryChildList.toArray(categoryChildArr);

			initWheel(categoryWheelView, categoryArr, categorySelect, true, false);
			initWheel(categoryChildWheelView, categoryChildArr, categoryChildSelect, true, false);
		}
	}

	/**
	 * Finds selectItemString by exact match and selects its index; an empty or unmatched string
	 * selects index 0. For example, "B" in ["A","B","C"] sets current item 1.
	 */
	private void initWheel(WheelView wheel, String[] strContents, String selectItemString, boolean isSetListener,
			boolean circle) {
		int selectItem = 0;
		if(!TextUtils.isEmpty(selectItemString)){
			int size = strContents.length;
			for(int i = 0; i < size; i++){
				if(strContents[i].equals(selectItemString)){
					selectItem = i;
					break;
				}
			}
		}

		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(selectItem);
		wheel.setCyclic(circle);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());

		// Both wheels register here, so onScrollingFinished must check which one stopped.
		if(isSetListener)
			wheel.setScrollFinishListener(this);
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if(wheel == categoryWheelView) {
			if(categorys == null)
				return;
			
			String Lv1CateName = wheel.getCurrentItemValue();
			// The child list is cleared and refilled in place, then copied to a new array for a
			// fresh adapter.
			categoryChildList.clear();
			categoryChildList.addAll(categorys.getLv2CateNames(Lv1CateName));
			String[] categoryChildArr = new String[categoryChildList.size()];
			categoryChildList.toArray(categoryChildArr);
			categoryChildWheelView.setAdapter(new StrericWheelAdapter(categoryChildArr));
			categoryChildWheelView.setCurrentItem(0); // Reset to the first item

			return;
		}
	}

	public String getSelectValue(){
		return categoryWheelView.getCurrentItemValue();
	}

	public String getSelectChildValue(){
		return categoryChildWheelView.getCurrentItemValue();
	}

	/**
	 * Returns null when no model is set; otherwise the model looks up the id for the current
	 * parent and child names.
	 */
	public String getSelectChildId() {
		return categorys != null ?
				categorys.getIdByCateName(getSelectValue(), getSelectChildValue()) : null;
	}
}
