/*
 * Loads the logged-in merchant's points task list once, when the screen is created, and shows it
 * in a plain ListView. The request sends only the merchant's bid. The response's taskList is
 * parsed into TaskBean objects and stored in IntegralTaskAdapter's static list, which the adapter
 * then redraws from. The back button closes the screen through ActUtils.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.IntegralTaskAdapter;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.bean.TaskBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralTaskAct extends BaseActivity implements
		OnClickListener {

	Button btn_back;
	ListView lv_task;
	IntegralTaskAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_integral_task);
		findViews();
		control();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_task = (ListView) findViewById(R.id.lv_task);
	}

	private void control() {
		adapter = new IntegralTaskAdapter(this);
		btn_back.setOnClickListener(this);
		lv_task.setAdapter(adapter);
		getTaskInfo();
	}

	private void getTaskInfo() {
		// The dialog shown here is dismissed in both the success and the failure callback, so it
		// never outlives the request.
		showProgressDialog(null, null);
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("bid", bid());
		ahc.post("http://203.0.113.10/convenience/phonePublic/queryTask", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				dismissProgressDialog();
				try {
					String taskJson=response.getString("taskList");
					// Replaces the adapter's static list as a whole instead of appending to it, so
					// only the latest response is shown. The adapter created in control sees the
					// new data through that static field.
					IntegralTaskAdapter.list=new Gson().fromJson(taskJson,new TypeToken<ArrayList<TaskBean>>(){}.getType());
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgressDialog();
				Toast.makeText(IntegralTaskAct.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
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

	/** 查询谁的积分：登录的商家 */
	protected String bid() {
		return StaticData.user.getBid();
	}
}
