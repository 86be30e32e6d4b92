/*
 * Grid adapter over a static list of shop items. Each cell asks the global ImageLoader to load the
 * picture URL into its image view, then shows the name and the points cost. Because the list is
 * static, every instance and screen shares one set of items.
 */
package com.valsalix.yzsbsjb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.bean.IntegralCommodityBean;

import java.util.ArrayList;
import java.util.List;

/** 积分商城商品格子：图片、名称、所需积分 */
public class JiFenCommodityAdapter extends BaseAdapter {
	public static List<IntegralCommodityBean> list = new ArrayList<IntegralCommodityBean>();
	Context context;
	// 图片留在内存里，重绘格子时不再下载
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	public JiFenCommodityAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integral_commodity, null);
		IntegralCommodityBean icb = list.get(position);
		// Relies on the ImageLoader that MyApplication.onCreate initialises. A recycled cell is
		// passed to displayImage again for its new item.
		ImageLoader.getInstance().displayImage(icb.getPicture(), (ImageView) convertView.findViewById(R.id.siv_picture), options);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(icb.getName());
		((TextView) convertView.findViewById(R.id.tv_jifen)).setText(icb.getIntegral() + "积分");
		return convertView;
	}
}
