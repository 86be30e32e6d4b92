/*
 * Pager adapter that reports Integer.MAX_VALUE pages and maps each position onto imgs by
 * remainder, so paging never reaches an end. Each page is a fresh ImageView, added on instantiate
 * and removed on destroy.
 */
package com.valsalix.yzsbsjb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** 首页广告图，无限循环 */
public class TestAdapter extends PagerAdapter {
	Context context;
	int[] imgs;

	public TestAdapter(Context context, int[] imgs) {
		this.context = context;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// With three images, position 7 shows imgs[1]. An empty array makes the remainder divide
		// by zero.
		iv.setImageResource(imgs[position % imgs.length]);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
