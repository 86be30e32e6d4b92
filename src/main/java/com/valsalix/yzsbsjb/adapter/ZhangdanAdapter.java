/*
 * Shows ZhangdanBean records in an expandable list, one group per month label whose children are
 * that record's info entries. Each child is a string map whose "type", "status", "money" and other
 * keys decide its sign, icon, label, status text and colour.
 */
package com.valsalix.yzsbsjb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.bean.ZhangdanBean;

import java.util.HashMap;
import java.util.List;

public class ZhangdanAdapter extends BaseExpandableListAdapter {
	List<ZhangdanBean> list;
	Activity context;

	public ZhangdanAdapter(Activity context, List<ZhangdanBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups; getChildrenCount still assumes each record's info list is
		// non-null.
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getInfo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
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
		// The group layout's root view itself must be a TextView, because the row is cast to one
		// directly.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_zhangdan, null);
		TextView tv = (TextView) convertView;
		tv.setText(list.get(groupPosition).getMonth());
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_zhangdan, null);
		// Keys read from the map: time, paytype, money, status, type and ordernum.
		HashMap<String, String> map = list.get(groupPosition).getInfo().get(childPosition);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(map.get("time"));
		((TextView) convertView.findViewById(R.id.tv_type)).setText(map.get("paytype"));
		((TextView) convertView.findViewById(R.id.tv_money)).setText(("1".equals(map.get("type")) ? "-" : "+") + map.get("money"));
		// Status "1" shows 进行中 in orange; any other value shows 已完成 in gray.
		TextView tv_result = (TextView) convertView.findViewById(R.id.tv_result);
		tv_result.setText(map.get("status").equals("1") ? "进行中" : "已完成");
		tv_result.setTextColor(map.get("status").equals("1") ? context.getResources().getColor(R.color.orange) : context.getResources().getColor(R.color.text_gray3));
		((ImageView) convertView.findViewById(R.id.iv_type)).setImageResource(pics[Integer.parseInt(map.get("type"))]);
		((TextView) convertView.findViewById(R.id.tv_class)).setText("0".equals(map.get("type")) ? "订单号:" + map.get("ordernum") : "1".equals(map.get("type")) ? "提现" : "其它");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Indexed by the parsed "type" value, so only "0", "1" and "2" pick an icon; the order of this
	 * array must match those values.
	 */
	final int[] pics = { R.drawable.shou, R.drawable.ti, R.drawable.qita };

}
