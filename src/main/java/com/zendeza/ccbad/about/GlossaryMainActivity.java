/*
 * Lists four glossary topics and opens GlossaryChildActivity for the tapped one, passing its key
 * as "Child" and its label as "Desc". initChildren fills a SparseArray keyed 0 to 3. ChildAdapter
 * serves rows from that array and keeps each inflated row view. onItemClick looks up the entry by
 * its list position.
 */
package com.zendeza.ccbad.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.BaseGenActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.analytics.EventProducer;

public class GlossaryMainActivity extends BaseGenActivity implements AdapterView.OnItemClickListener
{
    private ListView lvChildren;
    private ChildAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_glossary_main);
        super.onCreate(savedInstanceState);

        initView();

        EventProducer.getInstance().produceEvent("about_help_explain");
    }

    private void initView() {
        lnlyAdd.setVisibility(View.INVISIBLE);
        tvTitle.setText("专业名词解释");

        layoutAbout.setSelected(true);
        adapter = new ChildAdapter(initChildren());
        lvChildren = (ListView) findViewById(R.id.lvChildren);

        lvChildren.setAdapter(adapter);
        lvChildren.setOnItemClickListener(this);
    }

    /**
     * 功能：初始化组数据
     */
    private SparseArray<Child> initChildren() {
        // Keys run 0, 1, 2, 3 in insertion order, so a list position equals the SparseArray key
        // that getItem uses.
        int i = 0;
        SparseArray<Child> childs = new SparseArray<Child>();

        childs.put(i++, new Child("Fuel", "油耗"));
        childs.put(i++, new Child("Acclt", "性能报告"));
        childs.put(i++, new Child("Maintain", "保养提醒"));
        childs.put(i++, new Child("Other", "其它"));

        return childs;
    }

    class Child
    {
        /**
         * Name is the key sent to the detail screen; Desc is the text shown in the row.
         */
        String Name = "";
        String Desc = "";

        public Child(String name, String desc)
        {
            this.Name = name;
            this.Desc = desc;
        }
    }

    class ChildAdapter extends BaseAdapter
    {
        private final SparseArray<Child> dataArray;
        /**
         * Row views are cached by position, one per entry, so convertView is never used.
         */
        private final SparseArray<View> viewArray;

        public ChildAdapter(SparseArray<Child> dataArray)
        {
            this.dataArray = dataArray;
            this.viewArray = new SparseArray<View>();
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return dataArray != null ? dataArray.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position with no key returns null, which onItemClick skips.
            return dataArray != null ? dataArray.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (viewArray.get(position) == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row text is set only when the view is first inflated; later calls for that
                // position return the cached view exactly as it was built.
                view = inflater.inflate(R.layout.activity_help_glossary_main_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvChild);
                viewHolder.imChild = (ImageView) view.findViewById(R.id.imChild);
                if (dataArray != null && dataArray.get(position) != null) {
                    viewHolder.tvTitle.setText(dataArray.get(position).Desc);
                }

                view.setTag(viewHolder);
                viewArray.put(position, view);
            }
            else {
                view = viewArray.get(position);
            }

            return view;
        }
    }

    class ViewHolder
    {
        TextView tvTitle;
        ImageView imChild;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            Object obj = adapter.getItem(position);
            // The instanceof test rejects null and any other type before the cast.
            if (obj != null && obj instanceof Child) {
                Intent intent = new Intent(GlossaryMainActivity.this, GlossaryChildActivity.class);
                // Name, for example "Fuel", goes under the key "Child", and Desc, for example
                // "油耗", goes under "Desc".
                intent.putExtra("Child", ((Child) obj).Name);
                intent.putExtra("Desc", ((Child) obj).Desc);

                startActivity(intent);
            }
        }
    }
}
