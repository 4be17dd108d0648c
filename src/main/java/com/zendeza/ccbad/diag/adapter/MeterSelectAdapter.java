/*
 * Lists MeterSelectItem entries by name and styles each row with one of two fixed backgrounds and
 * colour sets, chosen by the item's mIsExist flag. Recycled rows are reused through a Viewholder
 * kept in the view's tag.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.MeterSelectItem;

import java.util.ArrayList;

public class MeterSelectAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MeterSelectItem> mDataSource;

    public MeterSelectAdapter(Context context, ArrayList<MeterSelectItem> items) {
        this.mContext = context;
        this.mDataSource = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        if (mDataSource == null || mDataSource.size() == 0) {
            return 0;
        }
        return mDataSource.size();
    }

    @Override
    public MeterSelectItem getItem(int position) {
        // Returns null only for a null or empty list; otherwise an out-of-range position throws
        // from ArrayList.
        if (mDataSource == null || mDataSource.size() == 0) {
            return null;
        }
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder vh = null;
        // The first use of a row inflates it and caches its four child views in a holder; recycled
        // rows reuse that holder. Both branches below therefore set every styled property, so no
        // styling from a previous item can carry over.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.meter_select_item, null);
            vh = new Viewholder();
            vh.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
            vh.mName = (TextView) convertView.findViewById(R.id.name);
            vh.mLine1 = (LinearLayout) convertView.findViewById(R.id.layout_line1);
            vh.mLine2 = (LinearLayout) convertView.findViewById(R.id.layout_line2);
            convertView.setTag(vh);
        } else {
            vh = (Viewholder) convertView.getTag();
        }
        MeterSelectItem item = getItem(position);
        vh.mName.setText(item.mName);
        // Existing items get the "exist" selector and one colour set for the text and both divider
        // lines; all others get the "no exist" selector and a second colour set.
        if (item.mIsExist) {
            vh.mLayout.setBackgroundResource(R.drawable.meter_select_item_exist_selector);
            vh.mName.setTextColor(Color.parseColor("#8a8a8a"));
            vh.mLine1.setBackgroundColor(Color.parseColor("#c4c2c0"));
            vh.mLine2.setBackgroundColor(Color.parseColor("#efefef"));
        } else {
            vh.mLayout.setBackgroundResource(R.drawable.meter_select_item_no_exist_selector);
            vh.mName.setTextColor(Color.parseColor("#5a5a5a"));
            vh.mLine1.setBackgroundColor(Color.parseColor("#cccbc8"));
            vh.mLine2.setBackgroundColor(Color.parseColor("#f7f7f7"));
        }
        return convertView;
    }

    /**
     * Caches the row background layout, the name text and the two divider lines for reuse.
     */
    class Viewholder {
        private RelativeLayout mLayout;
        private LinearLayout mLine1, mLine2;
        private TextView mName;
    }
}
