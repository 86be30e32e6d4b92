package com.valsalix.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsalix.asynchttp.AsyncHttpClient;
import com.valsalix.asynchttp.JsonHttpResponseHandler;
import com.valsalix.asynchttp.RequestParams;
import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.IntegralTaskAdapter;
import com.valsalix.yzsbsjb.bean.TaskBean;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

// 积分任务
public class SetTask extends Activity {
	private IntegralTaskAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_integral_task);
		adapter = new IntegralTaskAdapter(this);
		((ListView) findViewById(R.id.lv_task)).setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RequestParams params = new RequestParams();
		params.put("bid", MyApplication.user.getBid());
		new AsyncHttpClient().post("http://203.0.113.10/convenience/phonePublic/queryTask", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					IntegralTaskAdapter.list = new Gson().fromJson(response.getString("taskList"), new TypeToken<ArrayList<TaskBean>>() {}.getType());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(SetTask.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
