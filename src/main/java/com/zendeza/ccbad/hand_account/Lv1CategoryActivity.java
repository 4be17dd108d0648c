/*
 * Lists the user-defined first-level categories, lets the user toggle edit and delete modes on the
 * adapter, limits additions to three, and opens Lv2CategoryActivity for a tapped category. Data
 * comes from the base class through onDataChanged, filtered to type "U". In this class, mode -1
 * means normal.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.adapter.ShowCategoryDataAdapter;
import com.zendeza.ccbad.impl.table.AccountCategory;
import com.zendeza.ccbad.model.Categorys;

public class Lv1CategoryActivity extends BaseShowCategoryActivity{

    /**
     * Extra keys that Lv2CategoryActivity reads to know which parent category it shows.
     */
    public static final String CATEGORY_ITEM_LV1_ID="Category.Lv1.Id";
    public static final String CATEGORY_ITEM_LV1_NAME="AccountCategoryLv1Name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_category_show_list);
        super.onCreate(savedInstanceState);
        tvTitle.setText("自定义类目管理");
        setLineInvisible();

        setType(0);
        lvShowCategory.setDivider(getResources().getDrawable(R.drawable.category_lv1_item));
        lvShowCategory.setDividerHeight(1);
    }

    @Override
    protected void onAddBtnClick(){
        super.onAddBtnClick();
        // The adapter holds only the filtered "U" list, so the cap counts user categories. With
        // three already present, only the toast appears and no screen opens. super.onAddBtnClick
        // still runs first.
        if (getCategoryDataAdapter().getCount() >= 3){
            Toast.makeText(this, "最多只允许添加3个一级类目！", Toast.LENGTH_SHORT).show();
        }else{
            // Resets to normal mode before leaving, so this screen shows no edit or delete state
            // on return.
            getCategoryDataAdapter().setMode(-1);
            Intent intent = new Intent(this,AddAndEditCategoryActivityImpl.class);
            intent.putExtra("fromCls", getClass().getSimpleName());
            intent.putExtra("mode", 0);
            intent.putStringArrayListExtra("allNames",getAllNames());
            startActivity(intent);
        }
    }

    @Override
    protected void onDataChanged(Categorys result, boolean isCache) {
        if(result != null){
            // "U" marks user-defined categories
            getCategoryDataAdapter().refreshData(Categorys.getLv1List(result, "U"));
        }
    }

    // modes: -1 = normal, 1 = edit, 2 = delete
    @Override
    protected void onEditBtnClick(int dataMode) {
        // Pressing edit while already in edit returns to normal. From normal or delete mode it
        // switches to edit.
        if (dataMode == 1){
            getCategoryDataAdapter().setMode(-1);
        }else{
            getCategoryDataAdapter().setMode(1);
        }
    }

    @Override
    protected void onDeleteBtnClick(int dataMode) {
        // Pressing delete works as a toggle in the same way, between delete mode and normal mode.
        if (dataMode == 2){
            getCategoryDataAdapter().setMode(-1);
        }else{
            getCategoryDataAdapter().setMode(2);
        }
    }

    @Override
    protected void onBgClick(int dataMode) {
        // Tapping the background leaves either edit or delete mode and does nothing in normal
        // mode.
        if(dataMode == 2 || dataMode == 1){
            getCategoryDataAdapter().setMode(-1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShowCategoryDataAdapter adapter = (ShowCategoryDataAdapter)parent.getAdapter();
        // Taps navigate only in normal mode or when there is no adapter. In edit or delete mode,
        // this method does nothing.
        if (adapter == null || adapter.getMode() == -1) {
            AccountCategory accountCategory = (AccountCategory) parent.getItemAtPosition(position);
            // Only user-defined categories open the second-level screen.
            if (accountCategory!=null && "U".equals(accountCategory.Type)){
                Intent intent = new Intent(this,Lv2CategoryActivity.class);
                intent.putExtra(CATEGORY_ITEM_LV1_ID,accountCategory.Id);
                intent.putExtra(CATEGORY_ITEM_LV1_NAME,accountCategory.Name);
                intent.putStringArrayListExtra("allNames", getAllNames());
                startActivity(intent);
            }
        }
    }

}
