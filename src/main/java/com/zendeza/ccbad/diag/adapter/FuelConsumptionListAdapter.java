/*
 * Shows fuel-consumption records as an expandable list: each group row shows a record's name,
 * distance, consumption per 100 km, clock-time range, driving time, cost, fuel volume, remark and
 * an optional ranking badge, and its children show detail name/value pairs. The adapter listens
 * for clicks and long clicks on every group row, and finds the group through the position stored
 * in the row's R.id.bottom tag. A tap toggles expansion and, on expanding an unread group, asks
 * the server to mark it read. A long press opens a remark dialog whose confirmed text is sent to
 * the server and copied locally only on success. Rows are inflated fresh on each call, and the
 * view fields are scratch references overwritten by every getGroupView or getChildView call.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.analytics.EventFactory;
import com.zendeza.ccbad.diag.modle.BaseResp;
import com.zendeza.ccbad.diag.modle.CarTypeResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindDetailResp;
import com.zendeza.ccbad.diag.modle.FuelConsumptionRemindGroupResp;
import com.zendeza.ccbad.diag.util.DateUtil;
import com.zendeza.ccbad.diag.util.GetDataRespListener;
import com.zendeza.ccbad.diag.util.GetDataUtil;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.myview.MyDialog;
import com.zendeza.ccbad.util.GeneralUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click and long-click listener of each group row, so onClick and
 * onLongClick handle every group.
 */
public class FuelConsumptionListAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener, View.OnClickListener {
    /**
     * When false, no group row gets the date header layout, whatever the dates are.
     */
    private boolean istitleVisible = true;
    private final Context mContext;
    private final ExpandableListView listView;
    /**
     * Groups in display order; the header logic compares each group's date with the one before it,
     * so groups sharing a date must be adjacent to share one header.
     */
    private List<FuelConsumptionRemindGroupResp> data;
    private TextView tvFuelRemindTitle;
    private MyDialog remarkDialog;
    private static final String LONG_TEXT = "长按添加备注";
    /**
     * These view fields point only at the row built most recently; showMedal depends on tvRanking
     * having just been bound for the row being built.
     */
    private LinearLayout lnlyFuelConsumptionListItem;
    private LinearLayout lnlyFuelRemindChildItem;
    private TextView tvFuelRemindChildItemName;
    private TextView tvFuelRemindChildItemValue;
    /**
     * Keyed by group id (item.getId()); the snapshot's Ranking drives the badge in showMedal.
     */
    private Map<String, MileageSnapshot> mileAgeMaps;
    private ImageView ivFuelRemindTag;
    private TextView tvRanking; // 排名
    private TextView tvName; // 里程名称
    private TextView tvMaLen; // 里程长度
    private TextView tvFcP100; // 油耗
    private TextView tvRemark; // 备注
    private TextView tvPeriodDate; // 日期段
    private TextView tvPeriodTime; // 行驶时间
    private TextView tvFuelCost; // 加油总价
    private TextView tvFc; // 加油量
    /**
     * Passed as a fixed argument to the modifyMileage request.
     */
    private static final String FC = "Fc";

    public FuelConsumptionListAdapter(Context context, List<FuelConsumptionRemindGroupResp> data, ExpandableListView listview) {
        this.mContext = context;
        this.data = data;
        this.listView = listview;
    }

    /**
     * Null or empty maps are ignored, so the previous map stays in use; only a non-empty map
     * triggers a redraw.
     */
    public void setMileAgeMaps(Map<String, MileageSnapshot> mileAgeMaps) {
        if (mileAgeMaps != null && mileAgeMaps.size() > 0) {
            this.mileAgeMaps = mileAgeMaps;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not redraw; the new setting applies the next time group views are built.
     */
    public void setTitleVisibility(boolean isVisiblit) {
        this.istitleVisible = isVisiblit;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that for the list to refresh.
     */
    public void setData(List<FuelConsumptionRemindGroupResp> data) {
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null detail list has zero children.
        return data.get(groupPosition).getDetail() != null ? data.get(groupPosition).getDetail().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getDetail().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns only the child position, so children at the same index in different groups share an
     * id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 一级item的显示
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        boolean isReaded;
        boolean isNeedTitleVisible = false;
        int itemBgResource;
        FuelConsumptionRemindGroupResp item = data.get(groupPosition);

        // 判读是否已经读过
        if (item.getMark().equals("0")) {
            isReaded = true;
        } else {
            isReaded = false;
        }

        String date = item.getDate();
        Log.i("", "--->date:" + date);
        String name = item.getName();
        String maLen = item.getMa_len();
        String remark;

        // A null or empty remark shows the LONG_TEXT placeholder; showModifyRemarkDialog later
        // refuses to prefill that placeholder as a real remark.
        if (TextUtils.isEmpty(item.getRemark())) {
            remark = LONG_TEXT;
        } else {
            remark = item.getRemark();
        }

        String fcP100 = item.getFc_p100();
        String startTime = item.getStart_time();
        String endTime = item.getEnd_time();
        // Start and end are "HHmmss" strings turned into an "HH:mm-HH:mm" range by getPeriodDate.
        String periodDate = getPeriodDate(startTime, endTime);
        // travel_len must be numeric; a non-numeric value throws NumberFormatException out of
        // getGroupView. DateUtil formats the parsed value for display.
        long mTrvel = Long.parseLong(item.getTravel_len());
        String periodTime = DateUtil.convertChineseFormatTime(mTrvel);
        String fuelCost = item.getFuel_cost();
        String fc = item.getFc();
        String maId = item.getId();

        int itemResourceRead = R.drawable.fuel_consumption_remind_item_readed_selector;
        int itemResourceUnRead = R.drawable.fuel_consumption_remind_item_unread_selector;

        if (isReaded) {
            itemBgResource = itemResourceRead;
        } else {
            itemBgResource = itemResourceUnRead;
        }
        // 是否需要头titel显示
        if (groupPosition == 0) {
            isNeedTitleVisible = true;
        } else {
            if (!data.get(groupPosition).getDate().equals(data.get(groupPosition - 1).getDate())) {
                isNeedTitleVisible = true;
            }

        }
        // 判断是否需要显示头title,加载需要的布局
        View view;
        // The header layout is used only when the adapter flag allows it and this row starts a new
        // date.
        if (istitleVisible && isNeedTitleVisible) {
            // convertView is not reused; every call inflates a new row.
            view = LayoutInflater.from(mContext).inflate(R.layout.fuel_consumption_group_item_with_title, null);
            tvFuelRemindTitle = (TextView) view.findViewById(R.id.tvFuelRemindTitle);
            tvFuelRemindTitle.setText(date);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.fuel_consumption_group_item, null);
        }

        lnlyFuelConsumptionListItem = (LinearLayout) view.findViewById(R.id.lnlyFuelConsumptionListItem);
        lnlyFuelConsumptionListItem.setOnClickListener(this);
        lnlyFuelConsumptionListItem.setOnLongClickListener(this);
        // Stores the group position so onClick and onLongClick can look up this group.
        lnlyFuelConsumptionListItem.setTag(R.id.bottom, groupPosition);
        lnlyFuelConsumptionListItem.setBackgroundResource(itemBgResource);

        tvRanking = (TextView) view.findViewById(R.id.tvRanking);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvMaLen = (TextView) view.findViewById(R.id.tvMaLen);
        tvRemark = (TextView) view.findViewById(R.id.tvRemark);
        tvFcP100 = (TextView) view.findViewById(R.id.tvFcP100);
        tvPeriodDate = (TextView) view.findViewById(R.id.tvPeriodDate);
        tvPeriodTime = (TextView) view.findViewById(R.id.tvPeriodTime);
        tvFuelCost = (TextView) view.findViewById(R.id.tvFuelCost);
        tvFc = (TextView) view.findViewById(R.id.tvFc);
        ivFuelRemindTag = (ImageView) view.findViewById(R.id.ivFuelRemindTag);

        // The tag icon follows the expansion state passed in by the list.
        if (isExpanded) {
            ivFuelRemindTag.setBackgroundResource(R.drawable.remind_group_tag_open);
        } else {
            ivFuelRemindTag.setBackgroundResource(R.drawable.remind_group_tag_default);
        }
        tvName.setText(name);
        tvMaLen.setText(maLen + "KM");
        tvRemark.setText(remark);
        tvFcP100.setText(fcP100 + "L/100KM");
        tvPeriodDate.setText(periodDate);
        tvPeriodTime.setText(periodTime);
        tvFuelCost.setText("￥" + fuelCost);
        tvFc.setText(fc + "L");

        // 显示奖牌
        showMedal(maId);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        boolean isLevel1;
        // Level "1" gets the level-1 background and text colour; any other level gets the level-2
        // background with black text.
        if (data.get(groupPosition).getDetail().get(childPosition).getLevel().equals("1")) {
            isLevel1 = true;
        } else {
            isLevel1 = false;
        }

        String name = data.get(groupPosition).getDetail().get(childPosition).getItemName();
        String value = data.get(groupPosition).getDetail().get(childPosition).getData();

        // A new child row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fuel_consumption_group_child_item, null);
        lnlyFuelRemindChildItem = (LinearLayout) view.findViewById(R.id.lnlyFuelRemindChildItem);
        tvFuelRemindChildItemName = (TextView) view.findViewById(R.id.tvFuelRemindChildItemName);
        tvFuelRemindChildItemValue = (TextView) view.findViewById(R.id.tvFuelRemindChildItemValue);

        if (isLevel1) {
            lnlyFuelRemindChildItem.setBackgroundResource(R.color.fuel_consum_group_item_level1_color_default);
            tvFuelRemindChildItemName.setTextColor(mContext.getResources().getColor(R.color.fuel_consum_group_item_level1_text_color_default));
            tvFuelRemindChildItemValue.setTextColor(mContext.getResources().getColor(R.color.fuel_consum_group_item_level1_text_color_default));
        } else {
            lnlyFuelRemindChildItem.setBackgroundResource(R.color.fuel_consum_group_item_level2_color_default);
            tvFuelRemindChildItemName.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            tvFuelRemindChildItemValue.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
        }

        tvFuelRemindChildItemName.setText(name);
        tvFuelRemindChildItemValue.setText(value);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 获取日期段
    synchronized private String getPeriodDate(String startDate, String endDate) {
        String result = "";
        SimpleDateFormat startSDF = new SimpleDateFormat("HHmmss");
        SimpleDateFormat endSDF = new SimpleDateFormat("HHmmss");
        SimpleDateFormat startSDFPost = new SimpleDateFormat("HH:mm");
        SimpleDateFormat endSDFPost = new SimpleDateFormat("HH:mm");
        Date start;
        Date end;
        try {
            start = startSDF.parse(startDate);
            end = endSDF.parse(endDate);
            result = startSDFPost.format(start).toString() + "-" + endSDFPost.format(end).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取时间段
    synchronized private String getPeriodTime(String startDate, String endDate) {
        String result = "";
        try {
            SimpleDateFormat startSDF = new SimpleDateFormat("hhmmss");
            SimpleDateFormat endSDF = new SimpleDateFormat("hhmmss");
            Date start = startSDF.parse(startDate);
            Date end = endSDF.parse(endDate);
            long period = end.getTime() - start.getTime();
            // Worked example: a difference of 3,725,000 ms gives hour 1, minute 2, second 5, so
            // the result reads 1小时2分钟5秒.
            long hour = period % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
            long minute = period % (1000 * 60 * 60) / (1000 * 60);
            long second = period % (1000 * 60) / (1000);

            String retString = "";
            if (hour > 0) {
                retString = hour + "小时";
            }
            if (minute > 0) {
                retString += minute + "分钟";
            }

            result = retString + second + "秒";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 弹出修改备注的对话框
     *
     * @params position
     */
    private void showModifyRemarkDialog(final int position) {
        // An analytics event is produced each time the dialog opens, whether or not the remark is
        // later saved.
        EventFactory.getInstance().produceEvent("test_oil_statistics_mileagename");
        remarkDialog = new MyDialog(mContext);
        // The confirm action is wired to the dialog's negative button; the cancel button is set
        // further down with a null listener.
        remarkDialog.setNegativeButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 修改备注的操作
                String text = remarkDialog.getInputData().trim();
                modifyRemark(position, text);

            }
        });
        String name = data.get(position).getName();
        String remark = data.get(position).getRemark();
        remarkDialog.setTitle("编辑备注(" + name + ")");
        remarkDialog.setMessage("请输入备注：");
        // Prefills only a real remark, never the placeholder text shown in the row.
        if (!TextUtils.isEmpty(remark) && !remark.equals(LONG_TEXT)) {
            remarkDialog.setEditText(remark);
        }
        remarkDialog.setPositiveButton("取消", null);
        // Passes 11 to MyDialog as the input length for the remark field.
        remarkDialog.setInputLength(11);
        remarkDialog.show();
    }

    /**
     * 修改备注
     *
     * @params position, remark
     */
    private void modifyRemark(final int position, final String remark) {
        try {
            // The loading indicator shown here is hidden by both response callbacks below.
            GeneralUtil.showLoading(mContext, "");
            String id = data.get(position).getId();
            // "VC1032" is passed through as the request code; the remark is attached to the tapped
            // group's id.
            GetDataUtil.getInstance(mContext).modifyMeteRemark("VC1032", id, remark, new GetDataRespListener<CarTypeResp>() {

                @Override
                public void onResponseWithErrowListener(CarTypeResp result, String code, int errowCode) {
                    GeneralUtil.hideLoading();
                    if (remarkDialog != null) {
                        remarkDialog.close();
                    }
                    Toast.makeText(mContext, "修改备注出错" + errowCode, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseListener(CarTypeResp result, String code) {
                    if (remarkDialog != null) {
                        remarkDialog.close();
                    }
                    GeneralUtil.hideLoading();
                    data.get(position).setRemark(remark);
                    notifyDataSetChanged();
                    EventFactory.getInstance().produceEvent("test_oil_statistics_mileagenamesucced");
                }
            });

        } catch (Exception e) {
            Log.e("error", "修改备注出错：" + e.getMessage());
        }
    }

    /*****************************
     * 长按item (非 Javadoc)
     *
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v) {
        // Reads the group position from the tag set in getGroupView; returning true consumes the
        // long press, so the row's click handler does not also run.
        int mPosition = (Integer) v.getTag(R.id.bottom);
        showModifyRemarkDialog(mPosition);
        return true;
    }

    /*****************************
     * 点击事件 (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        int mPosition = (Integer) v.getTag(R.id.bottom);
        // Without a list view, clicks do nothing.
        if (listView != null) {
            if (listView.isGroupExpanded(mPosition)) {
                listView.collapseGroup(mPosition);
            } else {
                listView.expandGroup(mPosition);
                // Only expanding, never collapsing, can mark a group read, and only unread groups
                // trigger a server call. The analytics event fires on every expand.
                boolean isReaded = data.get(mPosition).getMark().equals("0") ? true : false;
                if (!isReaded) {
                    String id = data.get(mPosition).getId();
                    modifyMileage(id, mPosition);
                }
                EventFactory.getInstance().produceEvent("test_oil_statistics_Mileagedetail");
            }

        }

    }

    /**************************************************
     * 修改里程状态
     */
    private void modifyMileage(String id, final int position) {
        try {
            // The error callback is empty, so a failed update leaves the mark unread and the next
            // expand retries it.
            GetDataUtil.getInstance(mContext).modifyMileage("VC1038", id, FC, new GetDataRespListener<BaseResp>() {

                @Override
                public void onResponseWithErrowListener(BaseResp result, String code, int errowCode) {
                }

                @Override
                public void onResponseListener(BaseResp result, String code) {
                    GeneralUtil.hideLoading();
                    // After a successful update the group is marked "0" locally, so the redraw
                    // gives it the read background.
                    data.get(position).setMark("0");
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
            Log.e("error", "修改里程状态出错" + e.getMessage());
        }

    }

    /**
     * 显示奖牌
     *
     * @param maId
     */
    private void showMedal(String maId) {
        // The badge is hidden when there is no map, no id, no snapshot, or a ranking of 0.
        if (mileAgeMaps == null || TextUtils.isEmpty(maId)) {
            tvRanking.setVisibility(View.GONE);
        } else {
            MileageSnapshot snapshot = mileAgeMaps.get(maId);
            if (snapshot == null || snapshot.Ranking == 0) {
                tvRanking.setVisibility(View.GONE);
            } else {
                tvRanking.setVisibility(View.VISIBLE);
                // A positive ranking shows in green as is; a negative one shows in orange as its
                // absolute value, e.g. -3 is shown as "3".
                if (snapshot.Ranking > 0) {
                    // 绿色
                    tvRanking.setBackgroundResource(R.drawable.cir_green);
                    tvRanking.setTextColor(Color.parseColor("#00972f"));
                    tvRanking.setText(snapshot.Ranking + "");
                } else {
                    // 橙色
                    tvRanking.setBackgroundResource(R.drawable.cir_orange);
                    tvRanking.setTextColor(Color.parseColor("#fd6000"));
                    tvRanking.setText((-snapshot.Ranking) + "");
                }
            }
        }
    }
}
