/*
 * Card with left and right title texts and a vertical list of reminder rows. initView inflates the
 * layout into this view and finds the title views and the row container. addRemindView sets both
 * titles and appends one MaintainRemindContextView per RemindItem, filled from its name,
 * description and tag.
 */
package com.zendeza.ccbad.maintain;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.view.MaintainRemindContextView;

import java.util.List;

public class MiantainOfficailRemindView extends LinearLayout
{
    private Context mContext;

    private TextView tvMaintainOfficialRemindTitle;
    private TextView tvMaintainOfficialRemindTitleRight;
    private LinearLayout lnlyMaintainOfficialRemind;

    public MiantainOfficailRemindView(Context context)
    {
        super(context);
        mContext = context;
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.maintain_officail_remind_layout, this);
        lnlyMaintainOfficialRemind = (LinearLayout) findViewById(R.id.lnlyMaintainOfficialRemind);
        tvMaintainOfficialRemindTitle = (TextView) findViewById(R.id.tvMaintainOfficialRemindTitle);
        tvMaintainOfficialRemindTitleRight = (TextView) findViewById(R.id.tvMaintainOfficialRemindTitleRight);
    }

    /**
     * Rows are appended without clearing the container, so two calls show both sets. A null list
     * sets the titles only.
     */
    public void addRemindView(List<RemindItem> remindList,String titleLeft,String titleRight)
    {
        tvMaintainOfficialRemindTitle.setText(titleLeft);
        tvMaintainOfficialRemindTitleRight.setText(titleRight);
        if(remindList!=null)
        {
            for(int i =0;i<remindList.size();i++)
            {
                MaintainRemindContextView itemView = new MaintainRemindContextView(mContext,false);
                itemView.setData(remindList.get(i).Name,remindList.get(i).Desc,remindList.get(i).Tag);
                lnlyMaintainOfficialRemind.addView(itemView);
            }
        }
    }

    /**
     * RemindItem is a non-static inner class, so creating one needs an enclosing instance; this
     * method supplies it.
     */
    public RemindItem createRemindItem()
    {
        return new RemindItem();
    }

    class RemindItem
    {
        String Name;
        String Desc;
        String Tag;
    }
}
