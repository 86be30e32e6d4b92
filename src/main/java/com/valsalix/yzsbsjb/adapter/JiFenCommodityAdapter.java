package com.valsalix.yzsbsjb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.bean.IntegralCommodityBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 积分商城商品格子：图片、名称、所需积分 */
public class JiFenCommodityAdapter extends BaseAdapter {
	public static List<IntegralCommodityBean> list = new ArrayList<IntegralCommodityBean>();
	Context context;
	Handler handler = new Handler();
	// 已下载（或正在下载）的图片
	HashMap<String, Bitmap> pics = new HashMap<String, Bitmap>();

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
		((ImageView) convertView.findViewById(R.id.siv_picture)).setImageBitmap(getPicture(icb.getPicture()));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(icb.getName());
		((TextView) convertView.findViewById(R.id.tv_jifen)).setText(icb.getIntegral() + "积分");
		return convertView;
	}

	private Bitmap getPicture(final String url) {
		if (!pics.containsKey(url)) {
			pics.put(url, null);
			new Thread() {
				@Override
				public void run() {
					Bitmap bm = null;
					try {
						HttpURLConnection hc = (HttpURLConnection) new URL(url).openConnection();
						InputStream is = hc.getInputStream();
						bm = BitmapFactory.decodeStream(is);
						is.close();
						hc.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					final Bitmap b = bm;
					handler.post(new Runnable() {
						@Override
						public void run() {
							pics.put(url, b);
							notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
		return pics.get(url);
	}
}
