/*
 * List adapter whose rows come from a static list, so every instance shows the same tasks and the
 * data outlives any one screen. Each row shows the task name, the description, the points per
 * completion as +N积分, and today's count against the daily limit, such as 今日已完成2/5次.
 */
package com.valsalix.yzsbsjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;

public class IntegralTaskAdapter extends BaseAdapter {
	/**
	 * Shared by all instances; changes to it appear only after the adapter is notified.
	 */
	public static List<TaskBean> list = new ArrayList<TaskBean>();
	Context context;

	public IntegralTaskAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and ids are 0, so row data can be reached only through list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integral_task_adapter, null);
		TaskBean tb = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(tb.getName());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(tb.getContent());
		((TextView) convertView.findViewById(R.id.tv_jifen)).setText("+" + tb.getIntegral() + "积分");
		((TextView) convertView.findViewById(R.id.tv_ed)).setText("今日已完成" + tb.getEd());
		((TextView) convertView.findViewById(R.id.tv_times)).setText("/" + tb.getTimes() + "次");
		return convertView;
	}
}
