/*
 * Adapter that fills a list with ContentInfo titles and content, using a layout chosen by the
 * caller. That layout must contain tvTitle and tvContent. setContentInfos keeps the caller's list
 * as its own and removes every entry whose isEmpty() is true from that same list before
 * refreshing.
 */
package com.zendeza.ccbad.service.service_card;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.model.ContentInfo;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class ContentInfoListAdapter extends BaseAdapter
{
	private ArrayList<ContentInfo> contentInfos = new ArrayList<ContentInfo>();
	/**
	 * The constructor always replaces this default with its argument.
	 */
	private int rootViewId = R.layout.item_content;
	
	public ContentInfoListAdapter(int rootViewId)
	{
		super();
		this.rootViewId = rootViewId;
	}

	public void setContentInfos(ArrayList<ContentInfo> infos)
	{
		// A null list clears the rows.
		if(infos == null)
		{
			contentInfos.clear();
			notifyDataSetChanged();
		}
		else
		{
			// The adapter keeps the caller's list itself. The removals below therefore change the
			// caller's list as well.
			contentInfos = infos;
			Iterator<ContentInfo> iterator = infos.iterator();
			synchronized (this)
			{
				while(iterator.hasNext())
				{
					ContentInfo info = iterator.next();
					if(info.isEmpty()) iterator.remove();
				}
			}
			
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount()
	{
		return contentInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return contentInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = View.inflate(parent.getContext(), rootViewId, null);
		}
		
		TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tvTitle),
				tvContent = (TextView) ViewHolder.get(convertView, R.id.tvContent);
		
		ContentInfo info = contentInfos.get(position);
		
		tvTitle.setText(info.Title);
		// The HTML is parsed and only its plain text is kept, so "<b>Hi</b>" shows as "Hi".
		tvContent.setText(Html.fromHtml(info.Content).toString());
		
		return convertView;
	}
}
