/*
 * Shows the user's bill records as an expandable list grouped by month, with pull-to-refresh at
 * the top and paged loading at the bottom. Choosing a filter from rg_tab or rg_class sets type and
 * starts a refresh. Pull-down clears the list and resets the page. Pull-up loads the next page
 * only after onLastItemVisible has allowed it. request posts bid, page and an optional type,
 * merges each returned row into its month group and expands all groups; page, hasNext,
 * isLastItemVisibale and list are shared between these callbacks.
 */
package com.valsalix.yzsbsjb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZhangdanAct extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ExpandableListView>,PullToRefreshBase.OnLastItemVisibleListener{
	
	
	PullToRefreshExpandableListView elv_zhangdan;
	RadioGroup rg_class;
	RadioButton rb_tab_class;
	RadioGroup rg_tab;
	Button btn_back;
	Button btn_query;
	
	AsyncHttpClient ahc;
	ZhangdanAdapter adapter;
	List<ZhangdanBean> list;
	
	/**
	 * Holds the last page number requested. request increments it before sending, so 0 means
	 * nothing has been loaded yet.
	 */
	int page;
	/**
	 * Cleared when a page returns fewer than 10 rows. After that, onLastItemVisible stops allowing
	 * further pull-up loads.
	 */
	boolean hasNext = true;
	/**
	 * Set by onLastItemVisible and cleared by each request, so a pull-up loads at most one page
	 * each time the end of the list is reached.
	 */
	private boolean isLastItemVisibale;
	int type = -1;//-1 全部
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zhangdan);
		initViews();
		init();
		control();
	}

	private void initViews() {
		rg_class = (RadioGroup) findViewById(R.id.rg_class);
		rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_query = (Button) findViewById(R.id.btn_query);
		elv_zhangdan = (PullToRefreshExpandableListView) findViewById(R.id.elv_zhangdan);
		rb_tab_class = (RadioButton) findViewById(R.id.rb_tab_class);
	}

	private void init() {
		ahc = new AsyncHttpClient();
		list = new ArrayList<ZhangdanBean>();
		adapter = new ZhangdanAdapter(this, list);
		
		elv_zhangdan.setMode(PullToRefreshBase.Mode.BOTH);
		setPullView(elv_zhangdan);
		elv_zhangdan.getRefreshableView().setAdapter(adapter);
		
	}
	private void control() {
		rg_tab.setOnCheckedChangeListener(this);
		rg_class.setOnCheckedChangeListener(this);
		btn_back.setOnClickListener(this);
		btn_query.setOnClickListener(this);
		rb_tab_class.setOnClickListener(this);
		elv_zhangdan.setOnRefreshListener(this);
		elv_zhangdan.setOnLastItemVisibleListener(this);
		
		// 首次进入时自动刷新
		elv_zhangdan.postDelayed(new Runnable() {
			@Override
			public void run() {
				elv_zhangdan.setRefreshing(true);
			}
		}, 400);
	}
	public void setPullView(PullToRefreshExpandableListView pullToRefresh){
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示  
		startLabels.setRefreshingLabel("正在载入...");// 刷新时  
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示  
		
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示  
		endLabels.setRefreshingLabel("正在载入...");// 刷新时  
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		case R.id.btn_query:
			startActivity(new Intent(this, QueryAct.class));
			break;
		case R.id.rb_tab_class:
			// rb_tab_class only shows or hides the rg_class panel rather than picking a type.
			if(rg_class.getVisibility() == View.VISIBLE){
				rg_class.setVisibility(View.GONE);
			}else{
				rg_class.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch (checkedId) {
		case R.id.rb_tab_all:
			type = -1;
			break;
		case R.id.rb_sell:
			type = 0;
			break;
		case R.id.rb_tixian:
			type = 1;
			break;
		case R.id.rb_qita:
			type = 2;
			break;
		case R.id.rb_tab_running:
			type = 3;
			break;
		case R.id.rb_tab_class:
			
			// Checking the class tab itself only opens the sub-menu, so type is unchanged and no
			// reload happens.
			return;

		default:
			break;
		}
		// clearCheck would call back here with checkedId -1, which hits default and starts a
		// second refresh. Detaching the listener around it drops the old sub-choice without that
		// extra call.
		if(group == rg_tab){
			rg_class.setOnCheckedChangeListener(null);
			rg_class.clearCheck();
			rg_class.setOnCheckedChangeListener(this);
		}
		if(rg_class.getVisibility() == View.VISIBLE)rg_class.setVisibility(View.GONE);
		
		// Starts the refresh state, which leads to onPullDownToRefresh and a reload from page 1
		// with the new type.
		elv_zhangdan.setRefreshing(true);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Clearing list and resetting page to 0 means the next request sends page 1 and month
		// groups start fresh.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		request();
	}
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// 只有滑到最后一项时才加载下一页
		if (isLastItemVisibale) {
			request();
		} else {
			elv_zhangdan.onRefreshComplete();
		}
	}
	private void request() {
		isLastItemVisibale = false;
		RequestParams rp = new RequestParams();
		rp.put("bid", StaticData.user.getBid());
		page ++;
		rp.put("page", page+"");
		// A type of -1 sends no type parameter, asking for all kinds. Values 0 to 3 are sent as
		// text.
		if(type >= 0){
			rp.put("type", type+"");
		}
		ahc.post("http://203.0.113.62/convenience/phoneTransaction/queryBill", rp, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				for(int i = 0; i < response.length(); i ++){
					try {
						ZhangdanBean zb = null;
						JSONObject jo = response.getJSONObject(i);
						// The first ten characters are split into year, month and day parts and
						// compared as strings with today's date in the same format.
						String[] createtime = jo.getString("createtime").substring(0, 10).split("-");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String[] now = sdf.format(new Date()).split("-");
						// 按月份分组的标题
						String s;
						// The current year and month get one label. The same year with another
						// month gives the number without its leading zero, so a month part of 05
						// becomes 5 plus the month sign. Other years keep the first seven
						// characters of createtime.
						if(createtime[0].equals(now[0]) && createtime[1].equals(now[1])){
							s = "本月";
						}else if(createtime[0].equals(now[0])){
							s = Integer.parseInt(createtime[1])+"月";
						}else{
							s = jo.getString("createtime").substring(0, 7);
						}
						// Rows from later pages join an existing group with the same label, so a
						// month split across pages stays one group.
						for(ZhangdanBean t:list){
							if(s.equals(t.getMonth())){
								zb = t;
								break;
							}
						}
						if(zb == null){
							zb = new ZhangdanBean();
							zb.setMonth(s);
						}
						
						int ty = jo.getInt("type");
						int paytype = jo.getInt("paytype");
						String money = jo.getString("money");
						int status = jo.getInt("status");
						HashMap<String, String> map = new HashMap<String, String>();
						
						// Rows from today show the today label. Others show the first 11
						// characters of createtime.
						map.put("time", createtime[0].equals(now[0]) && createtime[1].equals(now[1]) && createtime[2].equals(now[2])?"今天":jo.getString("createtime").substring(0, 11));
						map.put("paytype", paytype == 1?"货到付款":"在线支付");
						map.put("type", ty+"");
						map.put("money", money);
						map.put("status", status+"");
						// ordernum is read only for type 0 rows, so other rows have no such key in
						// the map.
						if(ty == 0)map.put("ordernum", jo.getString("ordernum"));
						zb.getInfo().add(map);
						// The contains check keeps a reused group from being added twice.
						if(!list.contains(zb))list.add(zb);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				adapter.notifyDataSetChanged();
				openList();
				elv_zhangdan.onRefreshComplete();
				// Fewer than 10 rows is taken as the last page, so an empty page also ends paging.
				if(response.length() < 10){
					hasNext = false;
				}else{
					hasNext = true;
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Undoes the increment so the next request asks for the same page again.
				page --;
				elv_zhangdan.onRefreshComplete();
				SmallTools.toast(MyZhangdanAct.this, "请求失败");
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		if(hasNext){
			isLastItemVisibale = true;
			// When more pages exist, pull-up is marked as allowed and the view is put into its
			// loading-more state.
			elv_zhangdan.setLoadingMore(true);
		}
	}
	
	/**
	 * Expands every group after each load, so all records show without opening each month by hand.
	 */
	void openList(){
		for(int i = 0; i < adapter.getGroupCount(); i++){
			elv_zhangdan.getRefreshableView().expandGroup(i);
		}
	}
}
