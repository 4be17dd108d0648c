/*
 * Shows history items in a list where each row shows up to three neighbouring items through one
 * HaoyouItemView, plus a day number above them. Item lookups go through getFeed, which returns
 * null when an index is outside the list, so rows near the ends receive null entries. The line
 * colour type is passed to each row's HaoyouItemView.
 */
package com.zendeza.ccbad.diag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.HistoryItem;
import com.zendeza.ccbad.diag.view.HaoyouItemView;

import java.util.List;

/**
 * 曲线列表的adapter，每行显示两条历史记录
 */
public class QuxianAdapter extends BaseAdapter {
    private List<HistoryItem> feeds;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Line type values passed to HaoyouItemView.setType; the default is blue.
     */
    public final int LINE_TYPE_BLUE = 1;
    public final int LINE_TYPE_GREEN = 2;
    private int Type = LINE_TYPE_BLUE;

    public QuxianAdapter(List<HistoryItem> feeds, Context context) {
        this.feeds = feeds;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public QuxianAdapter(List<HistoryItem> feeds, Context context, int type) {
        this(feeds, context);
        this.Type = type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getCount() {
        if (feeds == null || feeds.size() == 0) {
            return 0;
        } else {
            // One row per two items, rounded up: 5 items give 3 rows and 4 items give 2.
            return (int) (feeds.size() + 1) / 2;
        }
    }

    @Override
    public Object getItem(int position) {
        if (feeds == null || feeds.size() == 0) {
            return null;
        }
        return feeds.get(position);
    }

    public List<HistoryItem> getFeeds() {
        return feeds;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.info_item_cell, null);
        }
        feeds.size();
        Viewholder vh;
        // A view already carrying a Viewholder tag is reused; any view without one gets a fresh
        // layout and holder.
        if (convertView != null && convertView.getTag() != null) {
            vh = (Viewholder) convertView.getTag();
        } else {
            vh = new Viewholder();
            convertView = inflater.inflate(R.layout.info_item_cell, null);
            vh.haoyou = (HaoyouItemView) convertView.findViewById(R.id.haoyou);
            vh.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(vh);
        }
        vh.date.setVisibility(View.VISIBLE);
        try {
            // The label comes from the row's second item: characters 6 and 7 of its date are
            // parsed as an int to drop a leading zero, e.g. "07" becomes "7". Any exception, such
            // as a missing item, a short date or non-digits, blanks the label.
            vh.date.setText(Integer.valueOf(getFeed(position * 2 + 1).getDate().substring(6, 8)) + "");
        } catch (Exception e) {
            vh.date.setText("");
        }
        vh.haoyou.setType(Type);
        // Row p receives items 2p, 2p+1 and 2p+2, except that row 0 gets null in place of its
        // first item. The last item of one row is the first item of the next. Indexes past the end
        // arrive as null.
        if (position == 0) {
            vh.haoyou.setdata(null, getFeed(position * 2 + 1), getFeed(position * 2 + 2), position);
        } else {
            vh.haoyou.setdata(getFeed(position * 2), getFeed(position * 2 + 1), getFeed(position * 2 + 2), position);
        }
        return convertView;
    }

    /**
     * Catches any exception, including a null list or an index out of range, and returns null
     * instead.
     */
    private HistoryItem getFeed(int i) {
        HistoryItem item = null;
        try {
            item = feeds.get(i);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Does not redraw; the caller must call notifyDataSetChanged.
     */
    public void setData(List<HistoryItem> mSearchList) {
        this.feeds = mSearchList;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private static class Viewholder {
        private HaoyouItemView haoyou;
        private TextView date;
    }
}
