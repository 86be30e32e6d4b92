/*
 * Signs a merchant in and sets up the shared session. init fills the form from the "Login"
 * preferences, and loginPrepare checks both fields before login posts them along with the push
 * receiver's user and channel ids. On message 0 the parsed UserBean becomes StaticData.user and
 * the credentials are saved. Then either MainAct opens directly, or a dialog is shown whose button
 * leads to MainAct. Back from this screen closes every activity tracked by ActUtils.
 */
package com.valsalix.yzsbsjb.act;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.bean.UserBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.receiver.MyPushMessageReceiver;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.valsalix.yzsbsjb.uitls.DialogFactory;
import com.valsalix.yzsbsjb.uitls.DialogFactory.OnDialogButtonClickListener;
import com.valsalix.yzsbsjb.uitls.SmallTools;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseActivity implements OnClickListener,
		OnDialogButtonClickListener {

	EditText et_name, et_pwd;
	Button btn_login, btn_register, btn_forget;
	AsyncHttpClient ahc;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		findViews();
		init();
		control();
	}

	private void findViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}
	private void init() {
		ahc = new AsyncHttpClient();
		// Fills the form with the values saved by the last successful login; both fields are empty
		// on first use.
		SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
		et_name.setText(sp.getString("name", ""));
		et_pwd.setText(sp.getString("pwd", ""));
	}

	private void control() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			loginPrepare();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterAct.class));
			break;
		case R.id.btn_forget:
			startActivity(new Intent(this, ForgetAct.class));
			break;
		default:
			break;
		}
	}

	private void loginPrepare() {
		String name = et_name.getText().toString().trim(),
				pwd = et_pwd.getText().toString().trim();
		// matches needs the whole string to fit, so this means 7 to 16 letters, digits or
		// underscores. For example, "abc123" (6 characters) is rejected, and "abc_1234" is
		// accepted.
		if(!name.matches("\\w{7,16}$")){
			SmallTools.toast(this,"账号7－16位");
		}else
		if (!pwd.matches("\\w{7,16}$")) {
			SmallTools.toast(this,"密码7－16位");
		} else
			login(name, pwd);
	}

	@Override
	public void onBackPressed() {
		// Closes every activity that ActUtils tracks before the default back handling finishes
		// this one.
		ActUtils.killAll();
		super.onBackPressed();
	}

	private void login(String name, String pwd) {
		showProgressDialog(null, null);
		RequestParams params = new RequestParams();
		params.put("userName", name);
		params.put("password", pwd);
		// Sends the push ids held in the receiver's static fields along with the login.
		params.put("userid", MyPushMessageReceiver.userId);
		params.put("channelid", MyPushMessageReceiver.channelId);
		params.put("type", "android");
		ahc.post("http://203.0.113.10/convenience/phoneBM/login", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(String text) {
				super.onSuccess(text);
				dismissProgressDialog();
				try {
					// The response arrives as raw text and is parsed here, so malformed text only
					// ends up in the JSONException log.
					JSONObject response = new JSONObject(text);
					int message = response.getInt("message");
					switch (message) {
					case 0:// 账号存在，密码正确
						String userJson = response.getString("user");
						UserBean user = new Gson().fromJson(userJson,
								UserBean.class);
						user.setName(name);
						// Credentials are saved only for message 0, and before reason is checked,
						// so the closed-shop path also fills the form next time.
						Editor editor = getSharedPreferences("Login",
								MODE_PRIVATE).edit();
						editor.putString("name", name);
						editor.putString("pwd", pwd);
						editor.commit();
						// StaticData.user is the session object that other screens read bid,
						// balance and sign-in state from.
						StaticData.user = user;
						SmallTools.setPushFlag(LoginAct.this, Float.parseFloat(user.getBalance()));
						// A reason of "0" goes straight to MainAct. Any other value shows a
						// dialog, and because reason is not "0" in that branch, its text always
						// includes the closed-shop notice.
						if("0".equals(user.getReason())){
							SmallTools.toast(LoginAct.this, "登录成功");
							startActivity(new Intent(LoginAct.this, MainAct.class)); 
							ActUtils.killAct(LoginAct.this);
						}
						else {
							dialog=new DialogFactory().createDialog(LoginAct.this, "登录",
									"登录成功"+("0".equals(StaticData.user.getReason()) ?"":",您的店铺已被关闭，如需开店，请于更多处手动打开！"), null, "确定", LoginAct.this);
							dialog.show();
						}						
						break;
					case 1:// 密码错误
						SmallTools.toast(LoginAct.this, "密码错误");
						break;
					case 2:// 账号未通过审核
						SmallTools.toast(LoginAct.this, "账户还未通过审核");
						break;
					case 3:// 账号不存在
						SmallTools.toast(LoginAct.this, "账户不存在");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissProgressDialog();
				SmallTools.toast(LoginAct.this, "提交请求失败");
			}
		});
	}


	@Override
	public void onButtonClick(Dialog conDialog, int witchBtn) {
		// Only the BTN_CANCEL id moves on to MainAct and closes this screen; any other button id
		// is ignored here.
		if (witchBtn == DialogFactory.BTN_CANCEL) {
			conDialog.dismiss();
			startActivity(new Intent(this,MainAct.class));
			ActUtils.killAct(this);
		}
	}
}
