/*
 * Shared base for the category add/edit form. onCreate reads the mode, level, names and ids from
 * the intent extras and prefills the text field, and onResume titles the screen by mode. The
 * top-right button validates the trimmed input and then passes it to the onCheckOk hook that
 * subclasses implement. Validation rejects empty names and names already in allNames, and refuses
 * every attempt when allNames was not supplied. Subclasses must set a layout containing
 * R.id.etAddCategory before this onCreate runs.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手工记账-新增或编辑一级或二级分类
 **/
public class BaseAddAndEditCategoryActivity extends BaseHandAccountActivity {

    private int mode = MODE_ADD_lV1;
    protected String preName, name, fromCls, preId;
    /**
     * Names of existing categories, used for duplicate checks; subclasses get this same list
     * object through getAllNames and may change it.
     */
    private ArrayList<String> allNames;
    private String categoryId;// 类目Id
    private int lv = 1;// 类目级别，默认为第一级
    /**
     * 模式- 新增一级目录
     */
    public static final int MODE_ADD_lV1 = 0;
    /**
     * 模式- 新增二级目录
     */
    public static final int MODE_ADD_lV2 = 1;
    /**
     * 模式- 修改一级目录
     */
    public static final int MODE_EDIT_lV1 = 2;
    /**
     * 模式- 修改二级目录
     */
    public static final int MODE_EDIT_lV2 = 3;
    /**
     * 模式-key
     */
    public static final String MODE = "mode";
    /**
     * 所有分类名称-key
     */
    public static final String ALL_NAMES = "allNames";
    /**
     * 上页名称-key
     */
    public static final String PRE_NAME = "preName";
    /**
     * 来自界面-key
     */
    public static final String FROM_CLASS = "fromCls";
    /**
     * 类别id-key
     */
    public static final String CATE_ID = "categoryId";

    public static final String CATE_NAME = "Name";
    public static final String LV = "Lv";

    private EditText etAddCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etAddCategory = (EditText) findViewById(R.id.etAddCategory);
        Intent intent = getIntent();
        if (null != intent) {
            // Missing extras keep the defaults MODE_ADD_lV1 and level 1; missing string extras
            // stay null.
            mode = intent.getIntExtra(MODE, mode);
            allNames = intent.getStringArrayListExtra(ALL_NAMES);
            preName = intent.getStringExtra(PRE_NAME);
            preId = intent.getStringExtra("Category.Lv1.Id");
            fromCls = intent.getStringExtra(FROM_CLASS);
            categoryId = intent.getStringExtra(CATE_ID);
            // The existing name arrives under the key Name (CATE_NAME) and, when present, is
            // prefilled with the cursor at its end.
            name = intent.getStringExtra(CATE_NAME);
            lv = intent.getIntExtra(LV, lv);
        }
        if (etAddCategory != null) {
            if (null != name) {
                etAddCategory.setText(name);
                etAddCategory.setSelection(name.length());
            }
            // 强制显示键盘
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    GeneralUtil.showKeyboard(BaseAddAndEditCategoryActivity.this, etAddCategory);
                }
            }, 150);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only MODE_ADD_lV1 labels the right button 下一步 (next), since that mode opens the level-2
        // form instead of saving. Any other mode value leaves the title and button unset.
        switch (mode) {
            case MODE_ADD_lV1:
                setMiddleTitle("添加一级目录");
                setRightText("下一步");
                break;
            case MODE_ADD_lV2:
                setMiddleTitle("添加二级目录");
                setRightText("保存");
                break;
            case MODE_EDIT_lV1:
                setMiddleTitle("修改一级目录");
                setRightText("保存");
                break;
            case MODE_EDIT_lV2:
                setMiddleTitle("修改二级目录");
                setRightText("保存");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTopLeftClick() {
        GeneralUtil.hideKeyboard(this);
        super.onTopLeftClick();
    }

    @Override
    protected void onTopRightClick() {
        super.onTopRightClick();
        if (etAddCategory != null) {
            String newName = etAddCategory.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(this, "类目名不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                // name is updated before the duplicate check, so the subclass can later remove
                // exactly this value from allNames.
                name = newName;
                if (hasSameName(newName)) {
                    Toast.makeText(this, "已经存在相同名称的类目！", Toast.LENGTH_SHORT).show();
                } else {
                    GeneralUtil.hideKeyboard(this);
                    // Reached only for a non-empty name that is not a duplicate, after the
                    // keyboard is hidden.
                    onCheckOk(newName, mode);
                }
            }
        }
    }

    /**
     * Hook for subclasses; the base does nothing with a validated name.
     */
    protected void onCheckOk(String newName, int mode) {
    }

    public String getPreName() {
        return preName;
    }

    public String getFromCls() {
        return fromCls;
    }

    public String getName() {
        return name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    /**
     * 判断分类名称是否相同
     */
    private boolean hasSameName(String name) {
        boolean hasSame = false;
        // Without a name list a duplicate cannot be ruled out, so true is returned and the save is
        // blocked.
        if (allNames == null) {
            Toast.makeText(this, "无法获取已有类目名，请检查网络！", Toast.LENGTH_SHORT).show();
            hasSame = true;
        } else {
            // Works on a copy so the field is not changed. For example, [Food, Travel] plus Food
            // gives 3 items but 2 distinct, so a duplicate is reported, while plus Gifts gives 3
            // and 3, so none is reported. The match is exact and case-sensitive.
            ArrayList<String> allNames = new ArrayList<String>(this.allNames);
            allNames.add(name);
            hasSame = hasSameElement(allNames);
            if (hasSame) {
                allNames.remove(name);
            }
        }

        return hasSame;
    }

    public ArrayList<String> getAllNames() {
        return allNames;
    }

    private boolean hasSameElement(List<? extends Object> numList) {
        // A list has duplicates exactly when the HashSet of its elements is smaller than the list;
        // a null list counts as having none.
        return numList != null && numList.size() != new HashSet<>(numList).size();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
