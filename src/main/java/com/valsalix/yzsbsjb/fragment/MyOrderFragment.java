/*
 * Lists the business's orders in a pull-to-refresh list split into three radio tabs, each mapped
 * to a status code kept in curTab. A pull-down refresh clears list and calls request;
 * setRefreshing(true) starts one on first show and on each tab change. request posts bid, status
 * and a page number derived from list's size, then appends the parsed OrderBean page to list,
 * which the adapter displays. hasNext records whether the last page was full (10 items) and
 * decides whether more is loaded when the last row becomes visible.
 */
package com.valsalix.yzsbsjb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.OrderAdapter;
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

public class MyOrderFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	Context context;
	RadioGroup rg_tab;
	View v_line_tab1;
	View v_line_tab2;
	View v_line_tab3;

	PullToRefreshListView ptlv_my_order;
	OrderAdapter adapter;
	List<OrderBean> list;
	boolean hasNext = true;
	/**
	 * Holds the status of the selected tab: 1 for rb_get, 2 for rb_finish, 4 for rb_canceled. It
	 * starts at 1 to match the first tab.
	 */
	int curTab = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_my_order, container, false);
		rg_tab = (RadioGroup) v.findViewById(R.id.rg_tab);
		v_line_tab1 = v.findViewById(R.id.v_line_tab1);
		v_line_tab2 = v.findViewById(R.id.v_line_tab2);
		v_line_tab3 = v.findViewById(R.id.v_line_tab3);
		ptlv_my_order = (PullToRefreshListView) v
				.findViewById(R.id.ptlv_my_order);
		init();
		control();
		return v;
	}

	private void init() {
		// Only pull-down is enabled as a gesture; further pages are asked for from
		// onLastItemVisible.
		ptlv_my_order.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setPullView(ptlv_my_order);
		list = new ArrayList<OrderBean>();
		adapter = new OrderAdapter(context, list, 1);
		ptlv_my_order.setAdapter(adapter);
	}

	public void setPullView(PullToRefreshListView pullToRefresh) {
		// 设置下拉
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		// 设置上拉
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	private void control() {
		rg_tab.setOnCheckedChangeListener(this);
		ptlv_my_order.setOnRefreshListener(this);
		ptlv_my_order.setOnLastItemVisibleListener(this);
		// Starts the first load as soon as the view is built, without any user gesture.
		ptlv_my_order.setRefreshing(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
		case R.id.rb_get:
			// Re-selecting the current tab does nothing. A real switch resets hasNext, moves the
			// underline and starts a refresh that empties the list.
			if (curTab != 1) {
				hasNext = true;
				v_line_tab1.setVisibility(View.VISIBLE);
				v_line_tab2.setVisibility(View.INVISIBLE);
				v_line_tab3.setVisibility(View.INVISIBLE);
				curTab = 1;
				ptlv_my_order.setRefreshing(true);
			}
			break;
		case R.id.rb_finish:
			if (curTab != 2) {
				hasNext = true;
				v_line_tab1.setVisibility(View.INVISIBLE);
				v_line_tab2.setVisibility(View.VISIBLE);
				v_line_tab3.setVisibility(View.INVISIBLE);
				curTab = 2;
				ptlv_my_order.setRefreshing(true);
			}
			break;
		case R.id.rb_canceled:
			if (curTab != 4) {
				hasNext = true;
				v_line_tab1.setVisibility(View.INVISIBLE);
				v_line_tab2.setVisibility(View.INVISIBLE);
				v_line_tab3.setVisibility(View.VISIBLE);
				curTab = 4;
				ptlv_my_order.setRefreshing(true);
			}
			break;
		}
	}

	private void request() {
		RequestParams rp = new RequestParams();
		// Captured so the response can tell whether the user switched tabs while the request was
		// in flight.
		final int tab = curTab;
		rp.put("bid", StaticData.user.getBid());
		rp.put("status", curTab + "");
		// Example: an empty list gives page 1, 10 items give page 2 and 20 give page 3. A partial
		// page such as 5 items adds one more, giving 2.
		int page = (list.size() / 10) + 1;
		if (list.size() % 10 > 0) {
			page++;
		}
		rp.put("page", page + "");
		new AsyncHttpClient().post(
				"http://203.0.113.10/convenience/phoneOrder/queryMyOrder", rp,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						ptlv_my_order.onRefreshComplete();
						// A response for an old tab is dropped, and a fresh refresh is started for
						// the current tab instead of mixing orders from two statuses.
						if (tab != curTab) {
							ptlv_my_order.setRefreshing(true);
							return;
						}
						try {
							String ja = response.getString("orderList");
							List<OrderBean> tList = new Gson().fromJson(ja,
									new TypeToken<List<OrderBean>>() {
									}.getType());
							// A page under 10 items marks the end. Exactly 10 keeps hasNext true
							// even if nothing more exists, so the next load may return an empty
							// page.
							if (tList.size() < 10) {
								hasNext = false;
							} else {
								hasNext = true;
							}
							list.addAll(tList);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							SmallTools.toast(context, "提交请求失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ptlv_my_order.onRefreshComplete();
						if (tab != curTab) {
							ptlv_my_order.setRefreshing(true);
							return;
						}
						SmallTools.toast(context, "提交请求失败");
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first makes request compute page 1.
		list.clear();
		adapter.notifyDataSetChanged();
		request();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request();
	}

	@Override
	public void onLastItemVisible() {
		// Asks for another page only when the previous one was full.
		if (hasNext) {
			ptlv_my_order.setLoadingMore(true);
		}
	}
}
