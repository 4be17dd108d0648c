/*
 * Shows the second-level categories under one first-level category whose id and name come from
 * Lv1CategoryActivity's intent. It uses the same edit and delete toggles as the first level, but
 * normal mode here is 0 rather than -1. Adding is capped at three and opens AddLv2CategoryActivity
 * with the parent's id and name.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.table.AccountCategory;
import com.zendeza.ccbad.model.Categorys;

import java.util.ArrayList;

public class Lv2CategoryActivity extends BaseShowCategoryActivity{

    private String lv1Id;
    private String lv1Name;
    private ArrayList<AccountCategory> accountCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_category_show_list);
        // Set before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        isFromNet = false;
        super.onCreate(savedInstanceState);

        setType(1);
        lvShowCategory.setDivider(getResources().getDrawable(R.drawable.category_lv1_item));
        lvShowCategory.setDividerHeight(1);
        Intent intent = getIntent();
        // Without an intent, lv1Id and lv1Name stay null and no title or delete note is set.
        if (intent != null){
            lv1Id = intent.getStringExtra(Lv1CategoryActivity.CATEGORY_ITEM_LV1_ID);
            lv1Name = intent.getStringExtra(Lv1CategoryActivity.CATEGORY_ITEM_LV1_NAME);
            setMiddleTitle(lv1Name);
            setDeleteNote("删除后，会把记录到该类目下的账目一并删除，您确定删除该子类目吗？");

        }
        // Normal mode for this level is 0, unlike -1 on the first level.
        getCategoryDataAdapter().setMode(0);
    }

    @Override
    protected void onDataChanged(Categorys result, boolean isCache) {
        if(result != null){
            // Filters the inherited categorys field by lv1Id and type "U". The result parameter
            // only decides whether this runs.
            accountCategories = (ArrayList<AccountCategory>) Categorys.getLv2CategoryList(categorys,lv1Id, "U");
            if(accountCategories != null){
                getCategoryDataAdapter().refreshData(accountCategories);
            }
        }
    }

    // modes: 0 = normal, 1 = edit, 2 = delete
    @Override
    protected void onEditBtnClick(int dataMode) {
        if (dataMode == 1){
            getCategoryDataAdapter().setMode(0);
        }else{
            getCategoryDataAdapter().setMode(1);
        }
    }

    @Override
    protected void onDeleteBtnClick(int dataMode) {
        if (dataMode == 2){
            getCategoryDataAdapter().setMode(0);
        }else{
            getCategoryDataAdapter().setMode(2);
        }
    }

    @Override
    protected void onBgClick(int dataMode) {
        if(dataMode == 2 || dataMode == 1){
            getCategoryDataAdapter().setMode(0);
        }
    }

    @Override
    protected void onAddBtnClick(){
        // Unlike the first level, this does not call super.onAddBtnClick before checking the cap
        // of three.
        if (getCategoryDataAdapter().getCount() >= 3){
            Toast.makeText(this, "最多只允许添加3个二级类目！", Toast.LENGTH_SHORT).show();
        }else{
            getCategoryDataAdapter().setMode(0);
            Intent intent = new Intent(this,AddLv2CategoryActivity.class);
            intent.putExtra("fromCls", getClass().getSimpleName());
            intent.putExtra("preName",lv1Name);
            intent.putExtra(Lv1CategoryActivity.CATEGORY_ITEM_LV1_ID,lv1Id);
            // The extras identify the parent by id and name, and set mode 1 and level 2 for the
            // add screen.
            intent.putExtra("mode", 1);
            intent.putExtra("Lv",2);
            intent.putStringArrayListExtra("allNames",getAllNames());
            startActivity(intent);
        }
    }
}
