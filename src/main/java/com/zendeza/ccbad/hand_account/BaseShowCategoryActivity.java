/*
 * Base screen for listing account categories. It loads them through AccountService on every resume
 * and switches between the list and an empty-state layout. Add, edit, delete and background clicks
 * go to empty hooks that subclasses override, each given the adapter's current mode. Row callbacks
 * from ShowCategoryDataAdapter drive two shared actions: in mode 2 a left click confirms and
 * deletes one category, then reloads, and in mode 1 a right click opens the edit screen for "U"
 * categories. The isFromNet flag is passed to each load and cleared again by every load callback.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.hand_account.adapter.ShowCategoryDataAdapter;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.impl.table.AccountCategory;
import com.zendeza.ccbad.model.Categorys;
import com.zendeza.ccbad.myview.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseShowCategoryActivity extends BaseHandAccountActivity implements AdapterView.OnItemClickListener,
        ShowCategoryDataAdapter.OnItemViewItemClickLisener {
    /**
     * Level set through setType; here it only decides the mode extra sent to the edit screen, 2
     * for level one and 3 for level two.
     */
    public static final int TYPE_LV1 = 0;
    public static final int TYPE_LV2 = 1;
    
    /**
     * Last non-null result of a successful load; getAllNames reads it and returns an empty list
     * while it is still null.
     */
    protected Categorys categorys;
    private LinearLayout lnlyNoData;
    protected ListView lvShowCategory;
    private Button btnAdd, btnEdit, btnDelete;
    /**
     * Passed to getCategorys on the next refreshData and reset to false by every load callback, so
     * it must be set again before each refresh that needs it.
     */
    protected boolean isFromNet = false;
    private ShowCategoryDataAdapter categoryDataAdapter;
    private LinearLayout lnlyBg;
    // 待删除类目的id
    private JSONArray jsonArrayDel;
    private int type = TYPE_LV1;
    /**
     * Message of the delete confirmation dialog; setDeleteNote replaces it.
     */
    private String deleteNote = "删除后，会把记录到该类目下的账目一并删除，您确定删除该类目及其子类目吗？";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view is null-checked because findViewById returns null when the content view lacks
        // that id; the list starts visible and the empty-state layout hidden until a load decides
        // otherwise.
        lvShowCategory = (ListView) findViewById(R.id.lvShowCategory);
        if (lvShowCategory != null) {
            lvShowCategory.setVisibility(View.VISIBLE);
        }
        // The adapter is created even without a list view, because onClick always reads its mode.
        categoryDataAdapter = new ShowCategoryDataAdapter();
        categoryDataAdapter.setItemViewItemClickLisener(this);
        lnlyNoData = (LinearLayout) findViewById(R.id.lnlyNoData);
        if (lnlyNoData != null) {
            lnlyNoData.setVisibility(View.GONE);
        }
        // 设置adapter，没有就去指定，这里设置了也能用。
        if (lvShowCategory != null) {
            lvShowCategory.setAdapter(categoryDataAdapter);
            lvShowCategory.setOnItemClickListener(this);
        }

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        lnlyBg = (LinearLayout) findViewById(R.id.lnlyBg);

        // The background layout is registered like the buttons so onClick can route it to
        // onBgClick.
        registerOnClickListener(btnAdd);
        registerOnClickListener(btnEdit);
        registerOnClickListener(btnDelete);
        registerOnClickListener(lnlyBg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the edit screen
        // started in onItemViewItemRightClick.
        refreshData();
    }

    /**
     * Does nothing when the layout has no list view. Otherwise it sends handler message 0 with a
     * wait text and requests the categories. The success and failure paths send message 1
     * afterwards; the cache path does not.
     */
    protected void refreshData() {
        if (lvShowCategory != null) {
            handler.obtainMessage(0, "正在获取最新类目数据，请稍后...").sendToTarget();
            AccountService.getInstance(this).getCategorys(new IDataCallBack<Categorys>() {

                @Override
                public void onSuccess(Categorys result, String code) {
                    if (result != null) {
                        categorys = result;
                        // 有自定义类目就显示列表，否则显示无数据提示
                        if (categorys.hasTypeCate("U")) {
                            if (lvShowCategory != null) {
                                lvShowCategory.setVisibility(View.VISIBLE);
                            }
                            if (lnlyNoData != null) {
                                lnlyNoData.setVisibility(View.GONE);
                            }
                        } else {
                            if (lvShowCategory != null) {
                                lvShowCategory.setVisibility(View.GONE);
                            }
                            if (lnlyNoData != null) {
                                lnlyNoData.setVisibility(View.VISIBLE);
                            }
                        }
                        // Reached only for a non-null network result, with isCache false; cached
                        // data arrives through onLoadedCache with isCache true.
                        onDataChanged(result, false);
                    } else {
                        if (lvShowCategory != null) {
                            lvShowCategory.setVisibility(View.GONE);
                        }
                        if (lnlyNoData != null) {
                            lnlyNoData.setVisibility(View.VISIBLE);
                        }
                    }

                    handler.sendEmptyMessage(1);
                    if (isFromNet) {
                        isFromNet = false;
                    }
                }

                @Override
                public void onLoadedCache(Categorys result) {
                    // Cached data goes straight to the hook, without changing visibility or
                    // sending handler messages.
                    onDataChanged(result, true);
                    if (isFromNet) {
                        isFromNet = false;
                    }
                }

                @Override
                public void onFail(Categorys result, String code, int errowCode) {
                    Toast.makeText(BaseShowCategoryActivity.this, "获取类目数据失败！", Toast.LENGTH_SHORT).show();
                    if (lvShowCategory != null) {
                        lvShowCategory.setVisibility(View.GONE);
                    }
                    if (lnlyNoData != null) {
                        lnlyNoData.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessage(1);
                    if (isFromNet) {
                        isFromNet = false;
                    }
                }
            }, isFromNet);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnDelete:
                // Every hook gets the adapter's mode at the moment of the click, so subclasses
                // decide per mode what each button does.
                onDeleteBtnClick(categoryDataAdapter.getMode());
                break;
            case R.id.lnlyBg:
                onBgClick(categoryDataAdapter.getMode());
                break;
            case R.id.btnAdd:
                onAddBtnClick();
                break;
            case R.id.btnEdit:
                onEditBtnClick(categoryDataAdapter.getMode());
                break;
        }
    }

    /**
     * Empty here, like the hooks below; subclasses override them to react to clicks and loaded
     * data.
     */
    protected void onBgClick(int mode) {

    }

    /**
     * 数据改变
     * 
     * @param isCache
     */
    protected void onDataChanged(Categorys result, boolean isCache) {

    }

    /**
     * 添加按钮点击
     */
    protected void onAddBtnClick() {

    }

    /**
     * 编辑按钮（即模式切换按钮）点击
     */
    protected void onEditBtnClick(int mode) {

    }

    /**
     * 删除按钮点击
     */
    protected void onDeleteBtnClick(int mode) {

    }

    /**
     * 删除成功后，干的事情
     */
    protected void onDeleteSucceed() {
        // Clears isFromNet before reloading, so the post-delete refresh runs with the flag false.
        isFromNet = false;
        refreshData();
    }

    @Override
    public void onItemViewItemLeftClick(ShowCategoryDataAdapter adapter, View v, int mode, final int position) {
        // Only mode 2 reacts to a left click, and it asks for confirmation before deleting the
        // row's category.
        if (mode == 2) {
            final AccountCategory accountCategory = adapter.getItem(position);
            // 删除前弹出确定框提示
            final MyDialog dialog = new MyDialog(BaseShowCategoryActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage(deleteNote);
            dialog.setCancelable(false);
            // The positive button dismisses the dialog when clicked; the request callbacks below
            // still call close once the request ends.
            dialog.setDismissableOnClickPositiveButton(true);
            dialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 添加删除的Id
                    addDeleteId(accountCategory.Id);
                    handler.obtainMessage(0, "正在删除，请稍后...").sendToTarget();
                    // jsonArrayDel is read when this call is made, after addDeleteId, so the
                    // request carries the chosen Id.
                    AccountService.getInstance(BaseShowCategoryActivity.this).delCategory(
                            new IDataCallBack<Void>() {

                                @Override
                                public void onSuccess(Void result, String code) {
                                    handler.obtainMessage(1).sendToTarget();
                                    Toast.makeText(BaseShowCategoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    // onDeleteSucceed runs before the array is cleared; by default
                                    // it reloads the list.
                                    onDeleteSucceed();
                                    // 清空删除的缓存
                                    jsonArrayDel = null;
                                    dialog.close();
                                }

                                @Override
                                public void onLoadedCache(Void result) {
                                }

                                @Override
                                public void onFail(Void result, String code, int errowCode) {
                                    handler.obtainMessage(1).sendToTarget();
                                    Toast.makeText(BaseShowCategoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    // 清空删除的缓存
                                    jsonArrayDel = null;
                                    dialog.close();
                                }
                            }, jsonArrayDel);

                }
            });
            dialog.setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.close();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the body [{"Id": deleteId}] only while no array is pending; while one exists, the
     * call adds nothing. Both delete callbacks reset the array to null, so each confirmed delete
     * starts from scratch.
     */
    private void addDeleteId(String deleteId) {
        try {
            if (jsonArrayDel == null) {
                jsonArrayDel = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("Id", deleteId);
                jsonArrayDel.put(jsonObj);
            }
        } catch (JSONException e) {
            Log.e("error", "添加删除类目json出错", e);
        }
    }

    @Override
    public void onItemViewItemRightClick(ShowCategoryDataAdapter adapter, View v, int mode, int position) {
        // Only mode 1 reacts to a right click.
        if (mode == 1) {
            // 是编辑模式，需要跳转到编辑界面
            AccountCategory accountCategory = adapter.getItem(position);
            // 只对自定义的进行编辑
            if ("U".equals(accountCategory.Type)) {
                // 点击编辑按钮进入修改界面
                Intent intent = new Intent(BaseShowCategoryActivity.this, AddAndEditCategoryActivityImpl.class);
                intent.putExtra("categoryId", accountCategory.Id);
                // 编辑界面用到
                intent.putExtra("Name", accountCategory.Name);
                // If type is neither level, no mode extra is added.
                if (type == TYPE_LV1) {
                    intent.putExtra("mode", 2);
                } else if (type == TYPE_LV2) {
                    intent.putExtra("mode", 3);
                }
                // getClass gives the runtime subclass, so fromCls names the concrete screen rather
                // than this base class.
                intent.putExtra("fromCls", getClass().getSimpleName());
                // The flat name list from getAllNames, built from the last loaded categories.
                intent.putStringArrayListExtra("allNames", getAllNames());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 得到所有的类目名字
     * 
     * @return
     */
    protected ArrayList<String> getAllNames() {
        // Adds each level-one name, then its level-two names, skipping null or empty names and
        // keeping duplicates. For example, level one "A" with children "B" and "" yields [A, B].
        ArrayList<String> names = new ArrayList<String>();
        if (categorys != null) {
            List<Categorys.CategoryItem> categoryItems = categorys.getCategories();
            for (int i = 0; i < categoryItems.size(); i++) {
                String lv1Name = categoryItems.get(i).getLv1Cate().Name;
                if (!TextUtils.isEmpty(lv1Name)) {
                    names.add(lv1Name);
                }
                List<AccountCategory> accountCategories = categoryItems.get(i).getLv2Cates();
                for (int j = 0; j < accountCategories.size(); j++) {
                    String lv2Name = accountCategories.get(j).Name;
                    if (!TextUtils.isEmpty(lv2Name)) {
                        names.add(lv2Name);
                    }
                }
            }
            return names;
        } else {
            return names;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDeleteNote(String deleteNote) {
        this.deleteNote = deleteNote;
    }

    /**
     * Exposes the adapter whose mode every click path reads.
     */
    public ShowCategoryDataAdapter getCategoryDataAdapter() {
        return categoryDataAdapter;
    }
}
