/*
 * Expandable-list adapter over a public list of pages, where each page is one group and its log
 * entries are the children. Callers fill or append to list directly and then have to notify the
 * adapter, because nothing here copies, sorts or watches the list. Group headers show the month
 * taken from the page's first entry.
 */
package com.valsalix.yzsbsjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.bean.LogBean;

import java.util.ArrayList;
import java.util.List;

/** 积分记录，每页（一个月）一组 */
public class IntegralLogAdapter extends BaseExpandableListAdapter {
	public List<ArrayList<LogBean>> list = new ArrayList<ArrayList<LogBean>>();
	Context context;

	public IntegralLogAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// getGroup and getChild return null and all ids are 0, so row data can be reached only
		// through list.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.group_text_view, null);
		// An empty page gets a blank header instead of failing on get(0). Otherwise the first
		// seven characters of createtime are used, so a yyyy-MM-dd HH:mm:ss time keeps only
		// yyyy-MM.
		List<LogBean> page = list.get(groupPosition);
		// 组名：该页记录的月份 yyyy-MM
		((TextView) convertView.findViewById(R.id.tv_group)).setText(page.isEmpty() ? "" : page.get(0).getCreatetime().substring(0, 7));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_interal_log, null);
		// Integral values that do not start with a minus sign get a plus, so 5 shows as +5 and -5
		// stays -5.
		LogBean lb = list.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(lb.getContent());
		((TextView) convertView.findViewById(R.id.tv_count)).setText((lb.getIntegral().startsWith("-") ? "" : "+") + lb.getIntegral());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(lb.getCreatetime());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
