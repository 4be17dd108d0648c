/*
 * Yearly account detail screen showing an expandable list of entries for the selected year.
 * Entries load through AccountService whenever the base class reports a date change with show type
 * 1. During loading the list is hidden behind a no-data view; the success or cache callback
 * reveals it only when the result has entries. Tapping an entry opens ChargeActivity to edit it,
 * and the top-right action opens ChargeActivity to add one; either path reloads the last loaded
 * year when ChargeActivity returns result code REQUS_CODE. Tapping an entry's remark fetches that
 * account and shows its remark in an alert.
 */
package com.zendeza.ccbad.hand_account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.adapter.DetailExpandableListAdapter;
import com.zendeza.ccbad.hand_account.adapter.NoScrollExpandableListAdapter;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.model.Account;
import com.zendeza.ccbad.model.AccountDetail;
import com.zendeza.ccbad.util.GeneralUtil;

import java.util.Calendar;

public class DetailActivity extends BaseSlideDateActivity {
    private ExpandableListView elvDetail;
    private LinearLayout lnlyNoData;


    /**
     * Extra keys put on the Intent when an entry is opened in ChargeActivity.
     */
    public static final String ID = "Id";
    public static final String OIL = "Oil";
    public static final String COST = "Cost";
    public static final String CATEGORYNAME = "CatName";

    /**
     * Serves both as the request code for ChargeActivity and as the result code that triggers a
     * reload.
     */
    public final static int REQUS_CODE = 10;


    DetailExpandableListAdapter detailExpandableListAdapter;

    /**
     * Year of the last successful load. Only onSuccess sets it, and onActivityResult reuses it.
     */
    private String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showType and the layout are set before super.onCreate runs; tvTitle below and handler in
        // loadData come from the base class.
        showType = 1;
        setContentView(R.layout.activity_hand_count_detail);
        super.onCreate(savedInstanceState);
        tvTitle.setText("明细");
        TextView tvAdd = (TextView) findViewById(R.id.tvAdd);
        tvAdd.setText("记一笔");
        elvDetail = (ExpandableListView) findViewById(R.id.elvDetail);
        lnlyNoData = (LinearLayout)findViewById(R.id.lnlyNoData);
        elvDetail.setVisibility(View.GONE);
        lnlyNoData.setVisibility(View.GONE);
        elvDetail.setGroupIndicator(null);
        // Accordion behaviour: expanding one group collapses every other. For example, with four
        // groups, expanding group 2 collapses groups 0, 1 and 3.
        elvDetail.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for(int i = 0; i<(elvDetail.getExpandableListAdapter().getGroupCount());i++){
                    if (groupPosition != i) {
                        elvDetail.collapseGroup(i);
                    }
                }
            }
        });

        // Adapter starts with no data; each load fills it through refreshData.
        detailExpandableListAdapter = new DetailExpandableListAdapter(this, null,
                itemClickCallback,remarkClickCallback);
        elvDetail.setAdapter(detailExpandableListAdapter);

        // Starts on the current year, parsed back from getCurrYear's string. Data arrives through
        // onDateChange.
        setSelectYearMonth(Integer.parseInt(getCurrYear()), 1, 1);
    }

    private String getCurrYear() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    private void loadData(final String year) {
        // Message 0 carries the loading text to the base class handler. Message 1 is sent once the
        // network answer arrives, whether it is a success or a failure.
        handler.obtainMessage(0,
                "正在获取最新数据，请稍后...").sendToTarget();
        // Until a callback runs, the list stays hidden and the no-data view shows. This is also
        // the state that remains after a failure.
        elvDetail.setVisibility(View.GONE);
        lnlyNoData.setVisibility(View.VISIBLE);
        AccountService.getInstance(DetailActivity.this).getAccountDetail(
                new IDataCallBack<AccountDetail>() {

                    @Override
                    public void onSuccess(AccountDetail result, String code) {
                        if (result != null) {
                            elvDetail.setVisibility(View.VISIBLE);
                            lnlyNoData.setVisibility(View.GONE);
                            // An empty info list still goes to the adapter but keeps the no-data
                            // view on screen.
                            if(result.getInfos().size() == 0){
                                elvDetail.setVisibility(View.GONE);
                                lnlyNoData.setVisibility(View.VISIBLE);
                            }
                            detailExpandableListAdapter.refreshData(result);
                        }else{
                            elvDetail.setVisibility(View.GONE);
                            lnlyNoData.setVisibility(View.VISIBLE);
                        }
                        handler.sendEmptyMessage(1);
                        DetailActivity.this.year = year;
                    }

                    @Override
                    public void onLoadedCache(AccountDetail result) {
                        if (result != null) {
                            elvDetail.setVisibility(View.VISIBLE);
                            lnlyNoData.setVisibility(View.GONE);
                            if(result.getInfos().size() == 0){
                                elvDetail.setVisibility(View.GONE);
                                lnlyNoData.setVisibility(View.VISIBLE);
                            }
                            detailExpandableListAdapter.refreshData(result);
                        }else{
                            elvDetail.setVisibility(View.GONE);
                            lnlyNoData.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(AccountDetail result, String code, int errowCode) {
                        handler.sendEmptyMessage(1);
                        Toast.makeText(DetailActivity.this.getApplicationContext(),
                                "网络加载失败！", Toast.LENGTH_SHORT).show();
                    }
                }, year);
    }

    @Override
    protected void onDateChange(int year, int month, int showType) {
        super.onDateChange(year, month, showType);
        switch (showType) {
            case 1:
                loadData(String.valueOf(year));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTopRightClick() {
        super.onTopRightClick();
        Intent intent = new Intent(DetailActivity.this, ChargeActivity.class);
        // ComingType is DetailTop here and Detail in itemClickCallback, so ChargeActivity receives
        // a different value from each entry point.
        intent.putExtra("ComingType","DetailTop");
        startActivityForResult(intent, REQUS_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Checks the result code, not the request code: any returning activity that sets
            // result REQUS_CODE triggers loadData with the last successfully loaded year.
            if(resultCode == REQUS_CODE)
                loadData(year);
    }


    private final NoScrollExpandableListAdapter.ItemClickCallback itemClickCallback = new NoScrollExpandableListAdapter.ItemClickCallback() {

        @Override
        public void onClick(AccountDetail.DetailItem detailItem) {
            Intent intent = new Intent(DetailActivity.this,
                    ChargeActivity.class);// 跳转记账界面，进行编辑操作
            intent.putExtra(ID, detailItem.getCateId());
            // The Oil extra is added only when the category name contains 油费; otherwise
            // ChargeActivity receives no Oil key.
            boolean isOil = detailItem.getCateName().contains("油费");
            if (isOil) {
                intent.putExtra(OIL,detailItem.getValue());
            }
            intent.putExtra(COST, (detailItem.getCost()));
            intent.putExtra(CATEGORYNAME, (detailItem.getCateName()));
            intent.putExtra("ComingType","Detail");
            startActivityForResult(intent, REQUS_CODE);
        }
    };

    private final NoScrollExpandableListAdapter.ItemRemarkClickCallback remarkClickCallback = new NoScrollExpandableListAdapter.ItemRemarkClickCallback() {

        @Override
        public void onClick(AccountDetail.DetailItem detailItem) {
            // Fetches the account by the entry's category id and shows its remark. Cached results
            // are ignored, and a failure only shows a toast.
            AccountService.getInstance(DetailActivity.this).getAccountData(
                    new IDataCallBack<Account>() {

                        @Override
                        public void onSuccess(Account result, String code) {
                            GeneralUtil.showMyAlert(DetailActivity.this,"备注",result.getRemark());
                        }

                        @Override
                        public void onLoadedCache(Account result) {

                        }

                        @Override
                        public void onFail(Account result, String code,
                                           int errowCode) {
                            Toast.makeText(getApplicationContext(), "网络加载失败",Toast.LENGTH_SHORT).show();
                        }
                    }, detailItem.getCateId());
        }
    };

}
