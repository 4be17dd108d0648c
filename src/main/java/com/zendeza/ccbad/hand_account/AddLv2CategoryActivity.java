/*
 * Level-2 add form that sets result code NEED_REMOVE_NAME_REQ whenever the user leaves by back or
 * the top-left button, so the calling level-1 form drops its temporary name.
 */
package com.zendeza.ccbad.hand_account;

/**
 * 新增二级分类类
 * 
 */
public class AddLv2CategoryActivity extends AddAndEditCategoryActivityImpl {

    @Override
    protected void onTopLeftClick() {
        requestLv1RemoveName();
        super.onTopLeftClick();
    }

    @Override
    public void onBackPressed() {
        requestLv1RemoveName();
        super.onBackPressed();
    }

    /**
     * 从二级类别界面返回时回传结果码NEED_REMOVE_NAME_REQ，
     * 主要目的让一级类别页面去掉原二级界面的临时新增的一级名称
     */
    private void requestLv1RemoveName() {
        setResult(NEED_REMOVE_NAME_REQ);
    }

}
