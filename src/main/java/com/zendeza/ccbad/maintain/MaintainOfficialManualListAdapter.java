/*
 * Turns a JSON array of maintenance intervals into list rows, each showing mileage, months and a
 * grid of items. getView splits the comma-separated "ReplaceItems" and "CheckItems" of one entry
 * into tagged maps, then packs them three at a time into ManualItemView children of the row. The
 * row whose "Index" equals the index set by setCurrentIndex gets a different background and
 * different type tags. setData and setCurrentIndex only store values, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.zendeza.ccbad.maintain;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainOfficialManualListAdapter extends BaseAdapter {
    private Context mContext;

    private JSONArray dataArray;
    
    /**
     * Compared as decimal text with each entry's "Index"; for example, 2 matches "2" but not "02".
     */
    private int mIndex;

    /**
     * Scratch buffer reused by every getView call and cleared at the start of each build.
     */
    private List<HashMap<String, String>> list;
    public MaintainOfficialManualListAdapter(Context context, JSONArray dataArray) {
        super();
        this.mContext = context;
        this.dataArray = dataArray;
        list=new ArrayList<HashMap<String,String>>();
    }

    public void setData(JSONArray jsonArray) {
        this.dataArray = jsonArray;
    }
    
    public void setCurrentIndex(int index){
        mIndex=index;
    }

    @Override
    public int getCount() {
        return (dataArray != null) ? dataArray.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataArray != null) {
            try {
                // Returns null if the position is outside the array, because the JSONException is
                // caught.
                return dataArray.get(position);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
        // Inflates a fresh row on every call; reusing convertView would keep the ManualItemViews
        // added by an earlier call and add the new ones to them.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.maintain_officicl_manual_list_item,null);
        LinearLayout lnlyMaintainManual = (LinearLayout)convertView.findViewById(R.id.lnlyMaintainManual);
        TextView tvMaintainManualMeleage=(TextView)convertView.findViewById(R.id.tvMaintainManualMeleage);
        TextView tvMaintainManualMonth=(TextView)convertView.findViewById(R.id.tvMaintainManualMonth);
        JSONObject item = dataArray.getJSONObject(position);
        // For example, Mileage "5000" and Month "6" show as "5000KM" and "6个月"; a missing key
        // yields just the suffix.
        String meleage=item.optString("Mileage")+"KM";
        String month=item.optString("Month")+"个月";
        tvMaintainManualMeleage.setText(meleage);
        tvMaintainManualMonth.setText(month);
        String strReplace = item.optString("ReplaceItems");
        String strIndex = item.optString("Index");
        boolean isCurrent=false;
        if(strIndex.equals(mIndex+"")){
            isCurrent=true;
        }
        //当前
        if(isCurrent){
            
            lnlyMaintainManual.setBackgroundResource(R.drawable.manual_cur_bg);
        }else{
            lnlyMaintainManual.setBackgroundResource(R.drawable.manual_bg);
        }
        // Blank pieces, such as those from ",," or a trailing comma, are skipped by the isEmpty
        // check below.
        String[] ReplaceItems = StringUtil.split(strReplace, ",");
        list.clear();
        for (int i = 0; i < ReplaceItems.length; i++) {
            if (!TextUtils.isEmpty(ReplaceItems[i])) {
                HashMap<String, String> map =new HashMap<String, String>();
                map.put("data", ReplaceItems[i]);
                // The type tag tells ManualItemView whether an entry is a replace or a check item,
                // and whether its row is the current one.
                if(isCurrent){
                    map.put("type", "0x0011");
                }else{
                    map.put("type", "0x0001");
                }
                
                list.add(map);
            }
        }
        
        String strCheck = item.optString("CheckItems");
        String[] CheckItems = StringUtil.split(strCheck, ",");
        for (int i = 0; i < CheckItems.length; i++) {
            if (!TextUtils.isEmpty(CheckItems[i])) {
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("data", CheckItems[i]);
                if(isCurrent){
                    map.put("type", "0x0012");//检查
                }else{
                    map.put("type", "0x0002");//检查
                }
                
                list.add(map);
            }
        }
        // Groups entries in threes. With 7 entries, views are added at i=2 and i=5, and the last
        // entry at i=6 forms a one-item view with its line hidden. With 6 entries, the loop breaks
        // at i=5, so the last full group keeps its line.
        List<HashMap<String, String>> data=new ArrayList<HashMap<String,String>>();
        ManualItemView manualItemView=new ManualItemView(mContext);
        for(int i=0;i<list.size();i++){
            data.add(list.get(i));
            if((i+1)%3==0){
                manualItemView.setListData(data);
                //如果换和检查都三个则隐藏下划线
                if(list.size()==3){
                    manualItemView.setLineVisible(false);
                }
                lnlyMaintainManual.addView(manualItemView);
                // Stops before creating a new view that would never be filled or added.
                if(i+1==list.size()){
                    break;
                }
                manualItemView=new ManualItemView(mContext);
                data=new ArrayList<HashMap<String,String>>();
               
            }else if((i+1)==list.size()){
                manualItemView.setListData(data);
                manualItemView.setLineVisible(false);
                lnlyMaintainManual.addView(manualItemView);
            }
        }
        return convertView;
    } catch (Exception e) {
        e.printStackTrace();
        // Returns the partly built row, or the caller's convertView if inflation itself failed.
        return convertView;
    }
    }
}
