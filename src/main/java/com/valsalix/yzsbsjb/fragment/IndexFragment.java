/*
 * Shows an image banner that advances on a timer above a pull-to-refresh list of orders fetched
 * page by page. onCreateView finds the views, sizes the banner, starts the banner timer and
 * triggers the first refresh. A pull-down clears the list and reloads from page one, while later
 * requests append to it. The callbacks share the list, hasNext and the Handler runnable, and
 * onDestroyView cancels the pending timer.
 */
package com.valsalix.yzsbsjb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.OrderAdapter;
import com.valsalix.yzsbsjb.adapter.TestAdapter;
import com.valsalix.yzsbsjb.bean.OrderBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.SmallTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新订单Fragment
 * */
public class IndexFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	FrameLayout fl_vf;
	Context context;

	int[] imgs;
	LinearLayout ll_dot;

	private ViewPager vp_image;
	private TestAdapter adapter;
	private ImageView[] dots;
	Handler viewHandler;
	private Runnable runnable;
	/**
	 * Delay in milliseconds between automatic page changes; any page change restarts this delay.
	 */
	private int autoChangeTime = 7000;
	private PullToRefreshListView ptlv_new_order;

	/**
	 * Starting pager position. It is a multiple of the image count, so its remainder selects dot
	 * 0.
	 */
	int baseCount = 0;

	private OrderAdapter oAdapter;
	List<OrderBean> list = new ArrayList<OrderBean>();
	/**
	 * Becomes false once a response returns fewer than 10 orders; onLastItemVisible checks it.
	 */
	boolean hasNext = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_new_order, null);
		init(v);
		control();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewHandler.removeCallbacks(runnable);
	}

	private void init(View v) {
		findViews(v);
	}

	private void control() {
		// The banner's height is a quarter of the display width, so a display 1080 px wide gives
		// 270 px. The cast requires fl_vf's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_vf.getLayoutParams();
		lp.height = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() / 4;
		initViewPager();

		ptlv_new_order.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		setPullView(ptlv_new_order);
		oAdapter = new OrderAdapter(context, list, 0);
		ptlv_new_order.setAdapter(oAdapter);
		// The listeners are attached before setRefreshing, so the refresh it starts reaches
		// onPullDownToRefresh and does the first load.
		ptlv_new_order.setOnRefreshListener(this);
		ptlv_new_order.setOnLastItemVisibleListener(this);

		ptlv_new_order.setRefreshing(true);
	}

	public void setPullView(PullToRefreshListView pullToRefresh) {
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

	}

	private void initViewPager() {
		viewHandler = new Handler();
		imgs = new int[] { R.drawable.test1, R.drawable.test2, R.drawable.test3 };
		// With three images this is 300000, and 300000 % 3 is 0, so the pager starts on the first
		// image and the first dot.
		baseCount = 100000 * imgs.length; // 施放一定量使得页面跨越够大
		adapter = new TestAdapter(context, imgs);
		vp_image.setAdapter(adapter);
		initDot(imgs.length);
		vp_image.setCurrentItem(baseCount, false);
		vp_image.setOnPageChangeListener(this);
		// VP的自动播放使用viewHandler
		runnable = new Runnable() {
			@Override
			public void run() {
				// run never reposts itself. setCurrentItem triggers onPageSelected, which
				// schedules the next run, so the timer keeps going only while pages keep changing.
				int next = vp_image.getCurrentItem() + 1;
				vp_image.setCurrentItem(next);
			}
		};
		viewHandler.postDelayed(runnable, autoChangeTime);
	}

	private void initDot(int size) {
		ll_dot.removeAllViews();
		// Each dot is 20 by 20 pixels, with 4 px side margins and 3 px top and bottom margins, and
		// all dots share one params object.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				20, 20);
		layoutParams.setMargins(4, 3, 4, 3);
		dots = new ImageView[size];
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = new ImageView(context);
			dot.setLayoutParams(layoutParams);
			dots[i] = dot;
			ll_dot.addView(dots[i]);
		}
		setCurDot(baseCount % size);
	}

	private void setCurDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			if (position == i) {
				dots[i].setBackgroundResource(R.drawable.dotc);
			} else {
				dots[i].setBackgroundResource(R.drawable.dotn);
			}
		}
	}

	private void findViews(View v) {
		fl_vf = (FrameLayout) v.findViewById(R.id.fl_vf);
		ll_dot = (LinearLayout) v.findViewById(R.id.ll_dot);
		vp_image = (ViewPager) v.findViewById(R.id.vp_image);
		ptlv_new_order = (PullToRefreshListView) v
				.findViewById(R.id.ptlv_new_order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Maps the pager position back to an image index, so 300004 % 3 = 1 selects the second
		// dot. It then restarts the timer, so a manual swipe also puts off the next automatic
		// change by the full interval.
		setCurDot(arg0 % imgs.length);
		viewHandler.removeCallbacks(runnable);
		viewHandler.postDelayed(runnable, autoChangeTime);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the list first makes request ask for page 1 and stops old orders from showing
		// while the reload runs.
		list.clear();
		oAdapter.notifyDataSetChanged();
		request();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request();
	}

	@Override
	public void onLastItemVisible() {
		// Asks for more only while the last page was full.
		if (hasNext) {
			ptlv_new_order.setLoadingMore(true);
		}
	}

	private void request() {
		// Users of type 1 get no request, and only the refresh indicator is closed.
		if (StaticData.user.getType().equals("1")) {
			ptlv_new_order.onRefreshComplete();
			return;
		}
		RequestParams rp = new RequestParams();
		// The page is size / 10 + 1, plus one more for a partial page: 0 orders gives page 1, 10
		// gives 2 and 15 gives 3.
		int page = list.size() / 10 + 1;
		if (list.size() % 10 > 0) {
			page++;
		}
		rp.put("page", page + "");
		rp.put("bid", StaticData.user.getBid());
		// Type 3 sends type 0 and type 2 sends type 1; any other user type sends no type
		// parameter.
		if (StaticData.user.getType().equals("3")) {
			rp.put("type", "0");
		} else if (StaticData.user.getType().equals("2")) {
			rp.put("type", "1");
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(StaticData.BASE_URL + "phoneOrder/queryRobOrder", rp,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							String orderListJson = response
									.getString("orderList");
							List<OrderBean> tList = new Gson().fromJson(
									orderListJson,
									new TypeToken<List<OrderBean>>() {
									}.getType());
							// A page with fewer than 10 orders is taken as the last one.
							if (tList.size() < 10) {
								hasNext = false;
							} else {
								hasNext = true;
							}
							list.addAll(tList);
							oAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							SmallTools.toast(context, "请求失败");
						} finally {
							// Runs whether parsing succeeds or not, so the pull indicator always
							// stops after a successful response.
							ptlv_new_order.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						SmallTools.toast(context, "请求失败");
						ptlv_new_order.onRefreshComplete();
					}
				});

	}

}
