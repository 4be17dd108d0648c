/*
 * Compound row showing up to three maintenance entries, each an icon plus a label, with a divider
 * line below. The constructor inflates manual_item into this layout and caches the views. setData
 * fills only the first entry. setListData fills up to three entries from maps holding "type" and
 * "data" and hides the unused ones. setLineVisible toggles the divider, and the type strings
 * choose each icon's background.
 */
package com.zendeza.ccbad.maintain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeza.ccbad.R;

import java.util.HashMap;
import java.util.List;

public class ManualItemView extends LinearLayout
{
    /**
     * Type tags are compared by string equality in setData and setListData. CURRENT tags give a
     * red check or green replace icon, and NORMAL tags give grey ones.
     */
    public static final String MANUAL_CURRENT_REPLACE = "0x0011";
    public static final String MANUAL_CURRENT_CHECK = "0x0012";
    public static final String MANUAL_NORMAL_REPLACE = "0x0001";
    public static final String MANUAL_NORMAL_CHECK = "0x0002";

    private ImageView ivManualItem0;
    private ImageView ivManualItem1;
    private ImageView ivManualItem2;

    private TextView tvManualItem0;
    private TextView tvManualItem1;
    private TextView tvManualItem2;

    private View lineManualItem ;

    public ManualItemView(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        try
        {
            // Passing this as the root attaches the inflated children to this view, so the
            // returned view is this same layout and the lookups search its children.
            View view = LayoutInflater.from(context).inflate(R.layout.manual_item, this);

            ivManualItem0 = (ImageView) view.findViewById(R.id.ivManualItem0);
            tvManualItem0 = (TextView) view.findViewById(R.id.tvManualItem0);

            ivManualItem1 = (ImageView) view.findViewById(R.id.ivManualItem1);
            tvManualItem1 = (TextView) view.findViewById(R.id.tvManualItem1);

            ivManualItem2 = (ImageView) view.findViewById(R.id.ivManualItem2);
            tvManualItem2 = (TextView) view.findViewById(R.id.tvManualItem2);

            lineManualItem = view.findViewById(R.id.lineManualItem);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void setData(String data, String type)
    {
        // An unrecognised type keeps the previous background, but the text is still replaced. The
        // other entries and their visibility are untouched.
        if (type.equals(MANUAL_CURRENT_CHECK))
        {
            ivManualItem0.setBackgroundResource(R.drawable.manual_check_red);
        } else if (type.equals(MANUAL_CURRENT_REPLACE))
        {
            ivManualItem0.setBackgroundResource(R.drawable.manual_replace_green);
        } else if (type.equals(MANUAL_NORMAL_CHECK))
        {
            ivManualItem0.setBackgroundResource(R.drawable.manual_check_grey);
        } else if (type.equals(MANUAL_NORMAL_REPLACE))
        {
            ivManualItem0.setBackgroundResource(R.drawable.manual_replace_grey);
        }
        tvManualItem0.setText(data);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setLineVisible(boolean visible)
    {
        if (visible)
        {
            lineManualItem.setVisibility(VISIBLE);
        } else
        {
            lineManualItem.setVisibility(GONE);
        }
    }

    /**
     * Entries past the third are ignored, and an empty list changes nothing, so earlier content
     * stays on screen.
     */
    public void setListData(List<HashMap<String, String>> listData)
    {
        try
        {
            String type;
            String data;
            HashMap<String, String> map;
            // The blocks run in order. One entry hides slots 1 and 2, a second entry re-shows slot
            // 1, and a third re-shows slot 2. Example with two entries: slots 0 and 1 are filled
            // and slot 2 is gone.
            if (listData.size() >= 1)
            {
                map = listData.get(0);
                type = map.get("type");
                data = map.get("data");

                if (type.equals(MANUAL_CURRENT_CHECK))
                {
                    ivManualItem0.setBackgroundResource(R.drawable.manual_check_red);
                } else if (type.equals(MANUAL_CURRENT_REPLACE))
                {
                    ivManualItem0.setBackgroundResource(R.drawable.manual_replace_green);
                } else if (type.equals(MANUAL_NORMAL_CHECK))
                {
                    ivManualItem0.setBackgroundResource(R.drawable.manual_check_grey);
                } else if (type.equals(MANUAL_NORMAL_REPLACE))
                {
                    ivManualItem0.setBackgroundResource(R.drawable.manual_replace_grey);
                }
                tvManualItem0.setText(data);
                ivManualItem1.setVisibility(View.GONE);
                tvManualItem1.setVisibility(View.GONE);
                ivManualItem2.setVisibility(View.GONE);
                tvManualItem2.setVisibility(View.GONE);
            }
            if (listData.size() >= 2)
            {
                ivManualItem1.setVisibility(View.VISIBLE);
                tvManualItem1.setVisibility(View.VISIBLE);
                map = listData.get(1);
                // A map without "type" throws on equals; the catch prints it and stops, leaving
                // the slots filled so far as they are.
                type = map.get("type");
                data = map.get("data");
                if (type.equals(MANUAL_CURRENT_CHECK))
                {
                    ivManualItem1.setBackgroundResource(R.drawable.manual_check_red);
                } else if (type.equals(MANUAL_CURRENT_REPLACE))
                {
                    ivManualItem1.setBackgroundResource(R.drawable.manual_replace_green);
                } else if (type.equals(MANUAL_NORMAL_CHECK))
                {
                    ivManualItem1.setBackgroundResource(R.drawable.manual_check_grey);
                } else if (type.equals(MANUAL_NORMAL_REPLACE))
                {
                    ivManualItem1.setBackgroundResource(R.drawable.manual_replace_grey);
                }
                tvManualItem1.setText(data);
                ivManualItem2.setVisibility(View.GONE);
                tvManualItem2.setVisibility(View.GONE);
            }
            if (listData.size() >= 3)
            {
                ivManualItem2.setVisibility(View.VISIBLE);
                tvManualItem2.setVisibility(View.VISIBLE);
                map = listData.get(2);
                type = map.get("type");
                data = map.get("data");
                if (type.equals(MANUAL_CURRENT_CHECK))
                {
                    ivManualItem2.setBackgroundResource(R.drawable.manual_check_red);
                } else if (type.equals(MANUAL_CURRENT_REPLACE))
                {
                    ivManualItem2.setBackgroundResource(R.drawable.manual_replace_green);
                } else if (type.equals(MANUAL_NORMAL_CHECK))
                {
                    ivManualItem2.setBackgroundResource(R.drawable.manual_check_grey);
                } else if (type.equals(MANUAL_NORMAL_REPLACE))
                {
                    ivManualItem2.setBackgroundResource(R.drawable.manual_replace_grey);
                }
                tvManualItem2.setText(data);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
