/*
 * Drives the merchant's points home screen: profile summary, daily sign-in, and a grid of
 * points-mall items. control starts two independent requests. One refreshes the shared
 * StaticData.user from the server and then calls init to redraw the name, points, streak and
 * sign-in button. The other fills JiFenCommodityAdapter's static list with mall items. The sign-in
 * request updates StaticData.user in the same way and calls init again. Buttons open the task,
 * record and rules screens, and tapping a grid item opens DialogAct with that item's id and name.
 */
package com.valsalix.yzsbsjb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.JiFenCommodityAdapter;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.bean.IntegralCommodityBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.valsalix.yzsbsjb.uitls.SmallTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JiFenActivity extends BaseActivity implements OnClickListener,OnItemClickListener {

	Button btn_back,btn_qiandao,btn_jifen_renwu,btn_jifen_jilu,btn_jifen_guize;
	TextView tv_name, tv_jifen, tv_lianxu;
	GridView gb_commodity;
	JiFenCommodityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jifen);
		findViews();
		control();
	}
	private void findViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_lianxu = (TextView) findViewById(R.id.tv_lianxu);
		btn_qiandao = (Button) findViewById(R.id.btn_qiandao);
		btn_jifen_renwu = (Button) findViewById(R.id.btn_jifen_renwu);
		btn_jifen_jilu = (Button) findViewById(R.id.btn_jifen_jilu);
		btn_jifen_guize = (Button) findViewById(R.id.btn_jifen_guize);
		gb_commodity = (GridView) findViewById(R.id.gb_commodity);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The commodity list is static, so it outlives this activity and is emptied here. The
		// adapter is set to null so that a mall response arriving after destroy skips
		// notifyDataSetChanged.
		JiFenCommodityAdapter.list.clear();
		adapter = null;
	}
	
	/**
	 * Reads only StaticData.user, so it must run after those fields are set; getUserInfo and a
	 * successful sign-in both call it.
	 */
	void init() {
		tv_name.setText(StaticData.user.getName());
		tv_jifen.setText(StaticData.user.getIntegral()+"积分");
		tv_lianxu.setText("您已连续签到"+StaticData.user.getCountday()+"天");
		// A sign value of "0" enables the button. A successful sign-in sets it to "1", which shows
		// the already-signed text and disables the button.
		if (StaticData.user.getSign().equals("0")) {
			int countday=Integer.parseInt(StaticData.user.getCountday());
			// The shown bonus is (countday+1)*5, capped at 30 once countday is above 5. For
			// example, countday 2 gives 15, countday 5 gives 30, and countday 7 also gives 30. A
			// non-numeric countday would throw NumberFormatException here.
			btn_qiandao.setText("今日签到+"+(countday>5? 30:(countday+1)*5));
			btn_qiandao.setEnabled(true);
		} else {
			btn_qiandao.setText(R.string.jryqd);
			btn_qiandao.setEnabled(false);
		}
	}
	private void getUserInfo() {
		AsyncHttpClient ahc= new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("bid", StaticData.user.getBid());
		ahc.post("http://203.0.113.10/convenience/phoneBM/queryBus", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// Copies five fields into the shared user object that other screens also read,
					// then redraws this screen from it.
					JSONObject user=response.getJSONObject("user");
					StaticData.user.setIntegral(user.getString("integral"));
					StaticData.user.setCountday(user.getString("countday"));
					StaticData.user.setSign(user.getString("sign"));
					StaticData.user.setNickname(user.getString("nickname"));
					StaticData.user.setBalance(user.getString("balance"));
					// Passes the refreshed balance to setPushFlag as a float, just as LoginAct
					// does at login.
					SmallTools.setPushFlag(JiFenActivity.this, Float.parseFloat(StaticData.user.getBalance()));
					init();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(JiFenActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void control() {
		adapter = new JiFenCommodityAdapter(this);
		gb_commodity.setAdapter(adapter);	
		// The two requests are sent back to back, and their responses may arrive in either order;
		// neither depends on the other.
		getUserInfo();
		getCommodity();
		btn_back.setOnClickListener(this);
		btn_jifen_guize.setOnClickListener(this);
		btn_qiandao.setOnClickListener(this);
		btn_jifen_jilu.setOnClickListener(this);
		btn_jifen_renwu.setOnClickListener(this);
		gb_commodity.setOnItemClickListener(this);
	}

	private void getCommodity() {
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("type", "2");
		ahc.post("http://203.0.113.10/convenience/phonePublic/querymall", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				dismissProgressDialog();
				super.onSuccess(response);
				try {
					String mallJson=response.getString("mallList");
					// Replaces the static list as a whole; type "2" is the only filter sent to the
					// mall query.
					JiFenCommodityAdapter.list=new Gson().fromJson(mallJson,new TypeToken<ArrayList<IntegralCommodityBean>>(){}.getType());
					if (adapter != null) adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgressDialog();
				Toast.makeText(JiFenActivity.this, "访问服务器异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		case R.id.btn_qiandao:
			qiandao();
			break;
		case R.id.btn_jifen_renwu:
			startActivity(new Intent(this, IntegralTaskAct.class));
			break;
		case R.id.btn_jifen_jilu:
			startActivity(new Intent(this, IntegralLogAct.class));
			break;
		case R.id.btn_jifen_guize:
			Intent rule = new Intent(this, ShowTextAct.class);
			rule.putExtra("title", getString(R.string.jifenguize));
			rule.putExtra("content", getResources().getString(R.string.signrule));
			startActivity(rule);
			break;
		default:
			break;
		}
	}
	private void qiandao() {
		showProgressDialog(null, null);
		AsyncHttpClient ahc =new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("bid", StaticData.user.getBid());
		ahc.post("http://203.0.113.10/convenience/phoneBM/Sign", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				dismissProgressDialog();
				super.onSuccess(response);
				try {
					// The message code is parsed from a string. 0 means success, 1 shows the
					// already-signed toast, 2 shows the failure toast, and any other code is
					// ignored.
					int result = Integer.parseInt(response.getString("message"));
					switch (result) {
					case 0:
						// On success it stores the new streak and points and marks the user as
						// signed. init then shows the new totals and disables the button.
						StaticData.user.setCountday(response.getString("countDay"));
						StaticData.user.setSign("1");
						StaticData.user.setIntegral(response.getString("integral"));
						init();
						break;
					case 1:
						Toast.makeText(JiFenActivity.this,R.string.jryqd, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(JiFenActivity.this,R.string.qiandaoshibai, Toast.LENGTH_SHORT).show();
						break;
						
					default:
						break;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgressDialog();
				Toast.makeText(JiFenActivity.this, R.string.tijiaoqingquishibai, Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DialogAct.class);
		// position indexes JiFenCommodityAdapter.list directly, so the grid must be showing that
		// same list in the same order.
		intent.putExtra("mid", JiFenCommodityAdapter.list.get(position).getId());
		intent.putExtra("cname", JiFenCommodityAdapter.list.get(position).getName());
		startActivity(intent);
	}
}
