/*
 * Handles the confirm action of the category add/edit form. Adding a level-1 category first opens
 * a level-2 form seeded with the new name. Adding a level-2 category submits one or two entries
 * through AccountService.addCategorys, and editing submits the name with the category id through
 * editCaterorys. Both requests open a blocking progress dialog through the inherited handler
 * (message 0) and close it (message 1) in their success and failure callbacks, then on success
 * return to the list screen named by fromCls. When the level-2 form comes back with result code
 * NEED_REMOVE_NAME_REQ, the temporary level-1 name is taken back out of the shared name list.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.util.HandAccountToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手工记账-新增或编辑一级或二级分类
 * 
 * 针对不同的界面需求，继承BaseAddAndEditCategoryActivity实现
 * 
 **/
public class AddAndEditCategoryActivityImpl extends BaseAddAndEditCategoryActivity {

    /**
     * 判断是否需要去除 上页名称
     */
    public static final int NEED_REMOVE_NAME_REQ = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs because the base looks up
        // R.id.etAddCategory there, and it skips prefilling and the keyboard when that field is
        // null.
        setContentView(R.layout.activity_category_add);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCheckOk(String newName, int mode) {
        switch (mode) {
            case MODE_ADD_lV1:
                // Adding a level-1 category saves nothing yet: the name is handed to a level-2
                // form in MODE_ADD_lV2 with LV 2, and both names are submitted together from
                // there.
                Intent intent = new Intent(this, AddLv2CategoryActivity.class);
                // getAllNames returns the field itself, so this add also changes this screen's own
                // list. For example, [Food, Travel] plus Gifts becomes [Food, Travel, Gifts], and
                // onActivityResult removes Gifts again if the user backs out of the level-2 form.
                ArrayList<String> allNames = getAllNames();
                allNames.add(newName);
                intent.putExtra(ALL_NAMES, allNames);
                intent.putExtra(PRE_NAME, newName);
                intent.putExtra(FROM_CLASS, getFromCls());
                intent.putExtra(MODE, MODE_ADD_lV2);
                intent.putExtra(LV, 2);
                // The request code is not checked on return; onActivityResult reacts only to the
                // result code that AddLv2CategoryActivity sets.
                startActivityForResult(intent,NEED_REMOVE_NAME_REQ);
                break;
            case MODE_ADD_lV2:
                addCategory(newName);
                break;
            case MODE_EDIT_lV1:
                editCategory(newName);
                break;
            case MODE_EDIT_lV2:
                editCategory(newName);
                break;
            default:
                break;
        }
    }

    /**
     * 添加一级/二级类目
     * @param newName 类目名
     */
    private void addCategory(String newName) {
        try {
            JSONArray jsonArray = new JSONArray();
            // When the flow did not start from the level-2 list, the array first carries the
            // parent level-1 entry (Lv "1", empty PrName) and then the child, which names that
            // parent as PrName. From the level-2 list only the child is sent.
            if (!fromCls.equals(Lv2CategoryActivity.class.getSimpleName())) {// 非来自Lv2CategoryActivity时，同时提交上页的一级类目
                JSONObject jsonPre = new JSONObject();
                jsonPre.put(CATE_NAME, getPreName());
                jsonPre.put(LV, "1");
                jsonPre.put("PrName", "");
                jsonArray.put(jsonPre);

                JSONObject json = new JSONObject();
                json.put(CATE_NAME, newName);
                json.put(LV, getLv() + "");
                json.put("PrName", getPreName());
                jsonArray.put(json);

            } else {
                JSONObject json = new JSONObject();
                json.put(CATE_NAME, newName);
                json.put(LV, getLv() + "");// 类目级别
                json.put("PrName", getPreName());// 上一页面的name
                jsonArray.put(json);
            }
            // Message 0 opens the progress dialog with this text; the success and failure
            // callbacks send message 1 to close it.
            handler.obtainMessage(0, "正在保存类目，请稍后...").sendToTarget();
            AccountService.getInstance(this).addCategorys(new IDataCallBack<Boolean>() {

                @Override
                public void onSuccess(Boolean result, String code) {
                    handler.obtainMessage(1).sendToTarget();
                    // A false result gets the same network-failure toast as onFail and leaves the
                    // user on this form.
                    if (result) {
                        Toast.makeText(AddAndEditCategoryActivityImpl.this, "类目添加成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = null;
                        String cls = getFromCls();
                        if (!TextUtils.isEmpty(cls)) {
                            // Routes back to the list that opened the flow; the level-2 list also
                            // receives the level-1 id, the level-1 name and the name list.
                            if (cls.equals(Lv1CategoryActivity.class.getSimpleName())) {
                                intent = new Intent(AddAndEditCategoryActivityImpl.this, Lv1CategoryActivity.class);
                            } else if (cls.equals(Lv2CategoryActivity.class.getSimpleName())) {
                                intent = new Intent(AddAndEditCategoryActivityImpl.this, Lv2CategoryActivity.class);
                                intent.putExtra("Category.Lv1.Id", preId);
                                intent.putExtra("AccountCategoryLv1Name", getPreName());
                                intent.putStringArrayListExtra(BaseAddAndEditCategoryActivity.ALL_NAMES,
                                        getAllNames());
                            }
                        }
                        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target list already in
                        // the task is brought back and the screens above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else {
                        Toast.makeText(AddAndEditCategoryActivityImpl.this, "添加失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLoadedCache(Boolean result) {
                }

                @Override
                public void onFail(Boolean result, String code, int errowCode) {
                    // Every failure shows the same network message, whatever errowCode holds.
                    Toast.makeText(AddAndEditCategoryActivityImpl.this, "添加失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(1).sendToTarget();
                }
            }, jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改一二级类目
     * 
     * @param newName 类目名
     */
    private void editCategory(String newName) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Edits send only the new name and the category id, without level or parent, so both
            // edit modes share this path.
            JSONObject json = new JSONObject();
            json.put(CATE_NAME, newName);
            json.put("Id", getCategoryId());
            jsonArray.put(json);
            handler.obtainMessage(0, "正在保存类目，请稍后...").sendToTarget();
            AccountService.getInstance(this).editCaterorys(new IDataCallBack<Void>() {

                @Override
                public void onSuccess(Void result, String code) {
                    handler.obtainMessage(1).sendToTarget();
                    Toast.makeText(AddAndEditCategoryActivityImpl.this, "类目修改成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = null;
                    String cls = getFromCls();
                    if (!TextUtils.isEmpty(cls)) {
                        // Unlike the add path, no extras are passed to the level-2 list here.
                        if (cls.equals(Lv1CategoryActivity.class.getSimpleName())) {
                            intent = new Intent(AddAndEditCategoryActivityImpl.this, Lv1CategoryActivity.class);
                        } else if (cls.equals(Lv2CategoryActivity.class.getSimpleName())) {
                            intent = new Intent(AddAndEditCategoryActivityImpl.this, Lv2CategoryActivity.class);
                        }
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }

                @Override
                public void onLoadedCache(Void result) {
                }

                @Override
                public void onFail(Void result, String code, int errowCode) {
                    handler.obtainMessage(1).sendToTarget();
                    // Failures are reported through HandAccountToastUtil with the error code and
                    // the action label 修改 (edit).
                    HandAccountToastUtil.showErrows(AddAndEditCategoryActivityImpl.this, errowCode, "修改");
                }
            }, jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddLv2CategoryActivity sets this code whenever the user leaves it by back or the
        // top-left button, so the level-1 name added before launch was never saved.
        if (resultCode == NEED_REMOVE_NAME_REQ) {
            ArrayList<String> allNames = getAllNames();
            // name holds the level-1 name typed before launch (set in onTopRightClick). Removing
            // it restores the list used for duplicate checks, so a retry with the same name passes
            // the check.
            if (null != allNames && null != name) {
                if (getAllNames().contains(name))
                    getAllNames().remove(name);

            }
        }
    }

}
