/*
 * Collects a contact name, phone number and delivery address for exchanging the item named in the
 * "cname" extra. It then posts them, along with the "mid" extra and the shared user's bid, to the
 * exchange endpoint. onCreate binds the views in findV before control sets the title and the
 * listeners. The sure button validates the input and calls duihuan, which sends the request behind
 * a progress dialog. On a success code the screen updates the points stored in StaticData.user and
 * closes.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogAct extends BaseActivity implements View.OnClickListener{

	TextView et_address;
	TextView et_name;
	TextView et_phone;
	Button btn_cancle;
	Button btn_sure;
	TextView tv_cname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_jifen_commodiy);
		findV();
		control();
	}
	private void control() {
		tv_cname.setText(getIntent().getStringExtra("cname"));
		btn_cancle.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	private void findV() {
		et_address = (TextView)findViewById(R.id.et_address);
		et_name = (TextView)findViewById(R.id.et_name);
		et_phone = (TextView)findViewById(R.id.et_phone);
		btn_cancle = (Button)findViewById(R.id.btn_cancle);
		btn_sure = (Button)findViewById(R.id.btn_sure);
		tv_cname = (TextView)findViewById(R.id.tv_cname);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			ActUtils.killAct(this);
			break;
		case R.id.btn_sure:
			String contact = et_name.getText().toString();
			String number = et_phone.getText().toString();
			String address = et_address.getText().toString();
			// All three fields must be non-empty. If any one is blank, the method stops here with
			// a toast before the phone format is checked.
			if( !(contact.length()>0 && number.length()>0 && address.length()>0) ){
				Toast.makeText(this, "请输入完整收货信息", Toast.LENGTH_SHORT).show();
			}else{
				// Accepts exactly 11 digits that start with 1. For example, "13800000000" passes,
				// while "23800000000" or a 10-digit number fails, because matches() tests the
				// whole string.
				if( !number.matches("1\\d{10}$")){
					Toast.makeText(this, "输入的手机号不合法", Toast.LENGTH_SHORT).show();
				}else{
					duihuan(contact,number,address);
				}
			}
			break;
		}
	}
	/**
	 * 兑换商品
	 * @param contact
	 * @param number
	 * @param address
	 */
	private void duihuan(String contact, String number,String address) {
		showProgressDialog(null, null);
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		// Reads the bid directly from StaticData.user, so a logged-in user must already be stored
		// there before this screen opens.
		rp.put("bid", StaticData.user.getBid());
		rp.put("mid", getIntent().getStringExtra("mid"));
		rp.put("address", address);
		rp.put("contact", contact);
		rp.put("number", number);
		String url = "http://203.0.113.1/convenience/phonePublic/exchange";
		ahc.post(url, rp, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				dismissProgressDialog();
				try {
					// The server's "message" code picks the outcome: 0 is success, 1 is failure
					// and 2 is not enough points. Any other code is ignored without a toast, and a
					// missing key only logs the exception.
					int msg = response.getInt("message");
					switch (msg) {
					case 0:
						Toast.makeText(DialogAct.this, R.string.dhcgddps, Toast.LENGTH_SHORT).show();
						// Stores the remaining points returned by the server in the shared user
						// object, so other screens that read StaticData.user see the new balance.
						StaticData.user.setIntegral(response.getString("integral"));//积分
						ActUtils.killAct(DialogAct.this);
						break;
					case 1:
						Toast.makeText(DialogAct.this, "兑换失败", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(DialogAct.this, "积分不足", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				// On a network or HTTP failure the dialog is dismissed and the form stays open, so
				// the user can submit again.
				dismissProgressDialog();
				Toast.makeText(DialogAct.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
