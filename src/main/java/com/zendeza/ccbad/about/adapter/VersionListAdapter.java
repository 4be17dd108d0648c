/*
 * Adapts a list of change entries to rows showing each entry's Title and Content, reusing
 * convertView and finding child views through ViewHolder.get. setChangeContents swaps the whole
 * list and notifies the list view.
 */
package com.zendeza.ccbad.about.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.model.VersionUpdateInfo;
import com.zendeza.ccbad.util.ViewHolder;

import java.util.ArrayList;

/**
 * 新版本更新内容列表：每行一条更新内容的标题和说明（版本更新界面、更新对话框共用）。
 */
public class VersionListAdapter extends BaseAdapter {

	/**
	 * Never null-checked: getCount calls size() on it, so callers pass an empty list when there
	 * are no entries.
	 */
	private ArrayList<VersionUpdateInfo.ChangeContentInfo> changeContents;

	public VersionListAdapter(ArrayList<VersionUpdateInfo.ChangeContentInfo> changeContents) {
		this.changeContents = changeContents;
	}

	/** 换成新的更新内容并刷新列表 */
	public void setChangeContents(ArrayList<VersionUpdateInfo.ChangeContentInfo> changeContents) {
		this.changeContents = changeContents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return changeContents.size();
	}

	@Override
	public Object getItem(int position) {
		return changeContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the row's layout params
			// without adding it, since the list view adds rows itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.version_list_item, parent, false);
		}
		VersionUpdateInfo.ChangeContentInfo info = changeContents.get(position);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
		TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
		tvTitle.setText(info.Title);
		tvContent.setText(info.Content);
		return convertView;
	}
}
