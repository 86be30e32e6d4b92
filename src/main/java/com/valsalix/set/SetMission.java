package com.valsalix.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valsalix.asynchttp.AsyncHttpClient;
import com.valsalix.asynchttp.JsonHttpResponseHandler;
import com.valsalix.asynchttp.RequestParams;
import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.IntegralLogAdapter;
import com.valsalix.yzsbsjb.bean.LogBean;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

// 积分记录：每次一个月，上拉取下一个月，直到 page 为 "-1"
public class SetMission extends Activity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {
	private PullToRefreshExpandableListView lv_log;
	private IntegralLogAdapter adapter;
	private String page = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_integral_log);
		adapter = new IntegralLogAdapter(this);
		lv_log = (PullToRefreshExpandableListView) findViewById(R.id.lv_log);
		lv_log.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_log.getRefreshableView().setAdapter(adapter);
		lv_log.setOnRefreshListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getData();
	}

	private void getData() {
		if (page.equals("-1")) {
			lv_log.onRefreshComplete();
			return;
		}
		RequestParams params = new RequestParams();
		if (!page.equals("")) {
			params.put("page", page);
		}
		params.put("bid", MyApplication.user.getBid());
		new AsyncHttpClient().post("http://203.0.113.10/convenience/phonePublic/queryRecord", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					page = response.getString("page");
					ArrayList<LogBean> logs = new Gson().fromJson(response.getString("logList"), new TypeToken<ArrayList<LogBean>>() {}.getType());
					adapter.list.add(logs);
					adapter.notifyDataSetChanged();
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						lv_log.getRefreshableView().expandGroup(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lv_log.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(SetMission.this, "网络异常", Toast.LENGTH_SHORT).show();
				lv_log.onRefreshComplete();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		getData();
	}
}
