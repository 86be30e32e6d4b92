/*
 * Queries bills for a chosen date range. The two date buttons share one inline DatePicker panel. A
 * tap on the query button, or a change in the payment-type radio group, checks the range and
 * starts loading. getMoney fills the four summary text views with totals, while request fetches
 * one page of bill rows and merges them into month groups in the shared list that the adapter
 * renders. Pull-down clears the list and reloads from page 1, and pull-up appends the next page,
 * which is worked out from how many rows are already held.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.ZhangdanAdapter;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.bean.ZhangdanBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.valsalix.yzsbsjb.uitls.SmallTools;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单查询
 */
public class QueryAct extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ExpandableListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	ImageButton ib_class;// 选择账单种类
	RadioGroup rg_class;// 账单种类
	Button btn_back;// 返回
	Button btn_star_date, btn_end_date;// 开始时间/结束时间
	Button btn_query;
	Button btn_cancel, btn_confirm;// 时间选择器
	DatePicker dp_date;
	PullToRefreshExpandableListView elv_zhangdan;// 账单列表
	TextView tv_all_money, tv_online_money, tv_unline_money, tv_tixian_money;// 收益统计/提现统计
	LinearLayout ll_date;

	AsyncHttpClient ahc;
	/**
	 * List of month groups. The adapter holds this same instance, so it is changed in place and
	 * each change is followed by notifyDataSetChanged.
	 */
	List<ZhangdanBean> list;
	ZhangdanAdapter adapter;
	/**
	 * Set after each page: it becomes false once a page returns fewer than 10 rows, and
	 * onLastItemVisible then stops asking for more.
	 */
	boolean hasNext = true;
	/**
	 * Remembers which date button opened the picker, so the confirm handler knows which label to
	 * write; it is 0 until a picker has been opened.
	 */
	int dateType = 0;// 1开始时间2结束时间
	/**
	 * Range copied from the date button labels; both getMoney and request post these strings as
	 * mindate and maxdate.
	 */
	String start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query);
		findViews();
		init();
		control();
	}

	private void findViews() {
		ib_class = (ImageButton) findViewById(R.id.ib_class);
		rg_class = (RadioGroup) findViewById(R.id.rg_class);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_star_date = (Button) findViewById(R.id.btn_star_date);
		btn_end_date = (Button) findViewById(R.id.btn_end_date);
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		elv_zhangdan = (PullToRefreshExpandableListView) findViewById(R.id.elv_zhangdan);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_online_money = (TextView) findViewById(R.id.tv_online_money);
		tv_unline_money = (TextView) findViewById(R.id.tv_unline_money);
		tv_tixian_money = (TextView) findViewById(R.id.tv_tixian_money);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
	}

	private void init() {
		ahc = new AsyncHttpClient();
		list = new ArrayList<ZhangdanBean>();
		adapter = new ZhangdanAdapter(this, list);
		// BOTH enables pull-down and pull-up, which go to onPullDownToRefresh (reload) and
		// onPullUpToRefresh (next page).
		elv_zhangdan.setMode(PullToRefreshBase.Mode.BOTH);
		setPullView(elv_zhangdan);
		elv_zhangdan.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * 设置自定义下拉刷新控件的提示信息
	 */
	public void setPullView(PullToRefreshExpandableListView pullToRefresh) {

		ILoadingLayout startLabels1 = pullToRefresh.getLoadingLayoutProxy(true,
				false);
		startLabels1.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels1.setRefreshingLabel("正在载入...");// 刷新时
		startLabels1.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels1 = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels1.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels1.setRefreshingLabel("正在载入...");// 刷新时
		endLabels1.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	}

	private void control() {
		elv_zhangdan.setOnRefreshListener(this);
		elv_zhangdan.setOnLastItemVisibleListener(this);
		btn_back.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_end_date.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		btn_star_date.setOnClickListener(this);
		ib_class.setOnClickListener(this);
		rg_class.setOnCheckedChangeListener(this);
	}

	/**
	 * 查询收益统计数据
	 */
	private void getMoney() {
		RequestParams rp = new RequestParams();
		rp.put("bid", StaticData.user.getBid());
		rp.put("mindate", start);
		rp.put("maxdate", end);
		ahc.post("http://203.0.113.1/convenience/phoneTransaction/billStatistics", rp,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// Labels are filled in order, so a missing key throws JSONException and
						// leaves the later labels unchanged.
						try {
							tv_all_money.setText("+" + response.getString("sell"));
							tv_online_money.setText("+"
									+ response.getString("op"));
							tv_unline_money.setText("+"
									+ response.getString("cod"));
							tv_tixian_money.setText("-"
									+ response.getString("mention"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						SmallTools.toast(QueryAct.this, "请求失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		case R.id.ib_class:
			if (rg_class.getVisibility() == View.GONE) {
				rg_class.setVisibility(View.VISIBLE);
			} else {
				rg_class.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_star_date:
			// Both date buttons stay disabled while the picker panel is open, so dateType cannot
			// change mid-selection; cancel and confirm enable them again.
			btn_star_date.setEnabled(false);
			btn_end_date.setEnabled(false);
			dateType = 1;
			ll_date.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_end_date:
			btn_star_date.setEnabled(false);
			btn_end_date.setEnabled(false);
			dateType = 2;
			ll_date.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_query:
			start = btn_star_date.getText().toString();
			end = btn_end_date.getText().toString();
			// A label still showing its placeholder text means that date was never chosen.
			if ("开始日期".equals(start) || "结束日期".equals(end)) {
				SmallTools.toast(this, "请设置日期");
				break;
			}
			begin();
			break;
		case R.id.btn_cancel:
			ll_date.setVisibility(View.GONE);
			btn_star_date.setEnabled(true);
			btn_end_date.setEnabled(true);
			break;
		case R.id.btn_confirm:
			ll_date.setVisibility(View.GONE);
			// DatePicker months are zero-based like Calendar.MONTH, so they are copied directly,
			// and the date is formatted with the same yyyy-MM-dd pattern that begin parses.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, dp_date.getYear());
			calendar.set(Calendar.MONTH, dp_date.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, dp_date.getDayOfMonth());
			String date = new SimpleDateFormat("yyyy-MM-dd")
					.format(calendar.getTime());
			// With dateType still 0, neither label is written.
			if (dateType == 1) {
				btn_star_date.setText(date);
			} else if (dateType == 2) {
				btn_end_date.setText(date);
			}
			btn_star_date.setEnabled(true);
			btn_end_date.setEnabled(true);
			break;
		}
	}

	private void begin() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date s = sdf.parse(start);
			Date e = sdf.parse(end);
			// A start equal to or after the end is rejected, e.g. picking the same day for both
			// shows the toast and sends nothing.
			if (s.compareTo(e) >= 0) {
				SmallTools.toast(this, "日期设置不合理");
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Puts the list into its refreshing state before the totals are fetched.
		elv_zhangdan.setRefreshing(true);
		getMoney();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Clearing first makes request compute page 1, so a pull-down replaces the rows instead of
		// appending to them.
		list.clear();
		adapter.notifyDataSetChanged();
		request();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		request();
	}

	/**
	 * 请求账单数据
	 */
	private void request() {
		RequestParams rp = new RequestParams();
		rp.put("bid", StaticData.user.getBid());
		// The page comes from the rows already held across all groups: 0 rows give page 1, 10 rows
		// give 10/10+1 = 2, and 15 rows give 15/10+1 = 2, plus 1 for the remainder, which makes 3.
		int count = 0;
		for (ZhangdanBean zb : list)
			count += zb.getInfo().size();
		int page = count / 10 + 1;
		if (count % 10 > 0)
			page++;
		rp.put("page", page + "");
		rp.put("mindate", start);
		rp.put("maxdate", end);
		// The all option sends no paytype, the online option sends 0, and any other checked option
		// sends 1.
		if (rg_class.getCheckedRadioButtonId() != R.id.rb_all) {
			rp.put(
					"paytype",
					rg_class.getCheckedRadioButtonId() == R.id.rb_pay_online ? "0"
							: "1");
		}
		ahc.post("http://203.0.113.1/convenience/phoneTransaction/queryBill", rp,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONArray response) {
						super.onSuccess(response);
						for (int i = 0; i < response.length(); i++) {
							try {
								ZhangdanBean zb = null;
								JSONObject jo = response.getJSONObject(i);
								// The first 10 characters of createtime are split on dashes into
								// year, month and day, to compare with today's date formatted the
								// same way.
								String[] createtime = jo.getString("createtime")
										.substring(0, 10).split("-");
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String[] now = sdf.format(new Date()).split("-");
								String s;
								// Group label: 本月 for the current year and month; the month number
								// for an earlier month this year (month 03 becomes 3月, because
								// parseInt drops the zero); otherwise the first 7 characters of
								// createtime.
								if (createtime[0].equals(now[0])
										&& createtime[1].equals(now[1])) {
									s = "本月";
								} else if (createtime[0].equals(now[0])) {
									s = Integer.parseInt(createtime[1]) + "月";
								} else {
									s = jo.getString("createtime").substring(0, 7);
								}
								// A row joins an existing group with the same label, so rows from
								// one month spread over several pages end up together.
								for (ZhangdanBean t : list) {
									if (s.equals(t.getMonth())) {
										zb = t;
										break;
									}
								}
								if (null == zb) {
									zb = new ZhangdanBean();
									zb.setMonth(s);
								}
								int ty = jo.getInt("type");
								int paytype = jo.getInt("paytype");
								String money = jo.getString("money");
								int status = jo.getInt("status");
								HashMap<String, String> map = new HashMap<String, String>();
								// Rows from today are labelled 今天; all others keep the first 11
								// characters of createtime.
								map.put(
										"time",
										createtime[0].equals(now[0]) && 
										createtime[1].equals(now[1]) &&
										createtime[2].equals(now[2]) ? "今天"
												: jo.getString("createtime")
														.substring(0, 11));
								// Only paytype 1 maps to 货到付款; every other value is shown as 在线支付.
								map.put("paytype", paytype == 1 ? "货到付款"
										: "在线支付");
								map.put("type", ty + "");
								map.put("money", money);
								map.put("status", status + "");
								// ordernum is read only for type 0 rows; other rows have no such
								// key in their map.
								if (ty == 0) {
									map.put("ordernum",
											jo.getString("ordernum"));
								}
								zb.getInfo().add(map);
								// The contains check stops a group that was found in the list
								// above from being added a second time.
								if (!list.contains(zb)) {
									list.add(zb);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						adapter.notifyDataSetChanged();
						openList();
						elv_zhangdan.onRefreshComplete();
						// A page is treated as full at 10 rows, so a shorter page marks the end of
						// the data.
						if (response.length() < 10) {
							hasNext = false;
						} else {
							hasNext = true;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						elv_zhangdan.onRefreshComplete();
						SmallTools.toast(QueryAct.this, "请求失败");
					}
				});
	}

	@Override
	public void onLastItemVisible() {
		// More rows are requested only while the last page came back full.
		if (hasNext) {
			elv_zhangdan.setLoadingMore(true);
		}
	}

	/**
	 * 展开账单内容
	 */
	void openList() {
		// Every group is expanded after each load, so new rows show without tapping their headers.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			elv_zhangdan.getRefreshableView().expandGroup(i);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any selection hides the filter panel. The query reruns only when both dates have been
		// chosen; otherwise the new filter takes effect on the next query.
		rg_class.setVisibility(View.GONE);
		start = btn_star_date.getText().toString();
		end = btn_end_date.getText().toString();
		if ("开始日期".equals(start) || "结束日期".equals(end)) {
			return;
		}
		begin();
	}
}
