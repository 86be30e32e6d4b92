/*
 * Resets a forgotten password in two requests that share one AsyncHttpClient. getCheckCode asks
 * the server to text a verification code for an account, then stores both the account name and the
 * returned code. commit sends the account, the code and the new password to changePwd. The commit
 * button only proceeds when the account field still equals the name the code was requested for and
 * the typed code equals the stored one, so a code must be fetched first. After a code arrives, a
 * 120-second countdown keeps the fetch button disabled.
 */
package com.valsalix.yzsbsjb.act;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.valsalix.yzsbsjb.uitls.SmallTools;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetAct extends BaseActivity implements OnClickListener {
	AsyncHttpClient ahc;
	Button btn_back;
	Button btn_check_code;
	Button btn_commit;
	EditText et_name;
	EditText et_check_code;
	EditText et_new_pwd;
	/**
	 * current_name is set when a code is requested and stays null until then. Because name1 is
	 * never null, commit is always refused before the first request.
	 */
	String current_name;
	/**
	 * Holds the code from the server's getUpdate reply. onClick compares the typed code against it
	 * before commit is called.
	 */
	String check_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget);
		fv();
		init();
		control();
	}
	private void fv() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_check_code = (Button) findViewById(R.id.btn_check_code);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		et_name = (EditText) findViewById(R.id.et_name);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
	}

	private void init() {
		ahc =new AsyncHttpClient();
	}

	private void control() {
		btn_back.setOnClickListener(this);
		btn_check_code.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActUtils.killAct(this);
			break;
		case R.id.btn_check_code:
			String name = et_name.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				SmallTools.toast(this, "请输入账号");
			}else if(name.matches("^\\w{7,16}$")){
				current_name=name;
				getCheckCode(name);
			}else{
				SmallTools.toast(this, "账号不合法");
			}
			break;
		case R.id.btn_commit:
			String name1 = et_name.getText().toString().trim();
			String checkCode = et_check_code.getText().toString().trim();
			String newPwd = et_new_pwd.getText().toString().trim();
			//账号
			if(TextUtils.isEmpty(name1)){
				SmallTools.toast(this, "请输入账号");
				break;
			}
			if(!name1.matches("^\\w{7,16}$")){
				SmallTools.toast(this, "账号不合法");
				break;
			}
			// If the account was changed after the code was fetched, the code belongs to a
			// different name, so the user must request a new code.
			if (!name1.equals(current_name)) {
				SmallTools.toast(this, "您已更改账号，请重新获取验证码");
				break;
			}
			//验证码
			if(TextUtils.isEmpty(checkCode)){
				SmallTools.toast(this, "请输入验证码");
				break;
			}
			// The typed code is compared here with the stored one, and the same value is also sent
			// to the server in commit.
			if(!checkCode.equals(check_code)){
				SmallTools.toast(this, "验证码错误");
				break;
			}
			//密码
			if(TextUtils.isEmpty(newPwd)){
				SmallTools.toast(this, "请输入新密码");
				break;
			}
			// The new password follows the same 7-to-16 word-character rule as the account name.
			if(!newPwd.matches("^\\w{7,16}$")){
				SmallTools.toast(this, "新密码不合法");
				break;
			}
			commit(name1,checkCode,newPwd);
			break;
		}
	}
	private void commit(String name1, String checkCode, String newPwd) {
		showProgressDialog(null, null);
		RequestParams rp = new RequestParams();
		rp.put("userName", name1);
		rp.put("code", checkCode);
		rp.put("password", newPwd);
		// Asks the shared client to cancel any requests tied to this activity, interrupting
		// running ones, before the change request is sent.
		ahc.cancelRequests(this, true);
		ahc.post("http://203.0.113.1/convenience/phoneBM/changePwd", rp, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				dismissProgressDialog();
				try {
					int message= response.getInt("message");
					switch (message) {
					case 0:
						SmallTools.toast(ForgetAct.this,"修改成功");
						ActUtils.killAct(ForgetAct.this);
						break;
					case 1:
						SmallTools.toast(ForgetAct.this,"修改失败");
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
				dismissProgressDialog();
				SmallTools.toast(ForgetAct.this,"提交请求失败");
			}
		});
	}
	private void getCheckCode(String name) {
		showProgressDialog(null, null);
		RequestParams rp = new RequestParams();
		rp.put("userName", name);
		ahc.cancelRequests(this, true);
		ahc.post("http://203.0.113.1/convenience/phoneBM/getUpdate", rp, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				dismissProgressDialog();
				try {
					int message= response.getInt("message");
					switch (message) {
					case 0:
						// The button is disabled before the countdown starts, so no new code can
						// be requested until the runnable enables it again.
						btn_check_code.setEnabled(false);
						check_code =response.getString("code"); 
						Toast.makeText(ForgetAct.this, "已发送短信到您注册时的联系电话上，请查收", Toast.LENGTH_SHORT).show();
						final Handler h = new Handler();
						// 重发倒计时
						Runnable r = new Runnable(){
							// Counts down from 120. Each run shows i, decrements it and reposts
							// itself after 1000 ms, so the label steps from 120 down to 1 over
							// about two minutes. The run that finds 0 restores the label text and
							// enables the button.
							int i= 120;
							@Override
							public void run() {
								if( i >0 ){
									btn_check_code.setText( (i--) +"秒后可重发");
									h.postDelayed(this, 1000);
								}else{
									btn_check_code.setText(getString(R.string.huoquyanzhangma));
									btn_check_code.setEnabled(true);
								}
							}
						};
						// Posted without delay, so the countdown text replaces the button label
						// right away.
						h.post(r);
						break;
					case 1:
						Toast.makeText(ForgetAct.this, "账号不存在", Toast.LENGTH_SHORT).show();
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
				dismissProgressDialog();
				SmallTools.toast(ForgetAct.this,"提交请求失败");
			}
		});
	}
	
}
