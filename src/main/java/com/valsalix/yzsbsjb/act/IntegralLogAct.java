/*
 * Shows the logged-in merchant's points record as an expandable list that grows one page at a
 * time. control wires the adapter and the pull listener, shows a progress dialog and asks for the
 * first page. Each response's logList becomes one new group in adapter.list, and then every group
 * is expanded. The page field carries the paging cursor between calls: it is empty for the first
 * request, then holds whatever the server returned, and "-1" stops further requests. A pull-down
 * reset clears the groups and the cursor before reloading.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.IntegralLogAdapter;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.bean.LogBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralLogAct extends BaseActivity implements
		OnClickListener,OnRefreshListener2<ExpandableListView> {

	Button btn_back;
	PullToRefreshExpandableListView lv_log;
	IntegralLogAdapter adapter;
	/**
	 * Paging cursor shared by getData and the refresh callbacks. While it is empty, no page
	 * parameter is sent, so the server returns its first page.
	 */
	String page="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_integral_log);
		findViews();
		control();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_log = (PullToRefreshExpandableListView) findViewById(R.id.lv_log);
		
	}
	public void setPullView(PullToRefreshExpandableListView pullToRefresh){
		ILoadingLayout startLabels = pullToRefresh
		    .getLoadingLayoutProxy(true, false);
		 startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		 startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		 
		 ILoadingLayout endLabels = pullToRefresh
		                .getLoadingLayoutProxy(false, true);
		 endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		 endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	 
	}
	private void control() {
		adapter = new IntegralLogAdapter(this);
		btn_back.setOnClickListener(this);
		// Only pulling from the bottom starts a refresh, which goes to onPullUpToRefresh and
		// fetches the next page with the current cursor.
		lv_log.setMode(Mode.PULL_FROM_END);
		setPullView(lv_log);
		lv_log.getRefreshableView().setAdapter(adapter);
		lv_log.setOnRefreshListener(this);
		showProgressDialog(null, null);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;

		default:
			break;
		}
	}
	private void getData() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// "-1" means there are no more pages to load
		if (page.equals("-1")) {
			// Stops the refresh spinner and the dialog shown by control even though no request is
			// sent. Without this the list would stay stuck in its refreshing state once the last
			// page is reached.
			lv_log.onRefreshComplete();
			dismissProgressDialog();
			return;
		} else if(!page.equals("")){
			// Sends the cursor returned by the previous response, for example "2" after the server
			// answered the first request with page "2".
			params.put("page",page); 
		}
		params.put("bid", bid());
		ahc.post("http://203.0.113.10/convenience/phonePublic/queryRecord", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				dismissProgressDialog();
				try {
					// The cursor only advances when the response includes page. Without it, the
					// next pull sends the same cursor again.
					if (response.has("page")) {
						page = response.getString("page");
					}
					String logJson=response.getString("logList");
					// Gson turns the logList JSON array into LogBean objects; an empty array gives
					// an empty group.
					ArrayList<LogBean> temp=new Gson().fromJson(logJson,new TypeToken<ArrayList<LogBean>>(){}.getType());
					// Each page is added as its own group, not merged into the last one, so after
					// two successful loads getGroupCount is 2.
					adapter.list.add(temp);
					adapter.notifyDataSetChanged();
					 openList();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs in finally so the refresh indicator stops even when logList is missing
					// and a JSONException is thrown.
					lv_log.onRefreshComplete();
				}
				
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgressDialog();
				Toast.makeText(IntegralLogAct.this, "网络异常", Toast.LENGTH_SHORT).show();
				lv_log.onRefreshComplete();
			}
		});
	}

	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// Dropping all groups and blanking the cursor makes the reload start again from the first
		// page instead of appending.
		adapter.list.clear();
		page="";
		getData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		getData();
	}
	 void openList() {
		 // Re-expands every group after each load, including earlier ones, so all records stay
		 // visible.
		 for (int i = 0; i < adapter.getGroupCount(); i++) {
			 lv_log.getRefreshableView().expandGroup(i);
		 }
	 }

	/** 查询谁的积分：登录的商家 */
	protected String bid() {
		return StaticData.user.getBid();
	}
}
