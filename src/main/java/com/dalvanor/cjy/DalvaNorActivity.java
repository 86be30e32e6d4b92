/*
 * Login screen. On start it fills in the account and password saved in the "soft" preferences and,
 * if both are present, logs in at once; otherwise the login button sends the typed values along
 * with the push identifiers held by MyPushMessageReceiver. A "0" reply stores the returned user in
 * MyApplication, gives type-2 users a push tag based on balance, saves the fields and replaces
 * this screen with MainActivity. The other buttons open ForgetAct and Logsix.
 */
package com.dalvanor.cjy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.daldenia.test.MainActivity;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.valsalix.yzsbsjb.receiver.MyPushMessageReceiver;
import com.valsalix.bean.Result;
import com.valsalix.yzsbsjb.act.ForgetAct;
import com.valsalix.loglog.Logsix;
import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class DalvaNorActivity extends Activity {
	private String type;
	private Button btRegister;
	private Button btLogin;
	private Button tvForget;
	private EditText etNumberhe;
	private EditText etRegisterpassword;
	private TextView tvRegister;
	/**
	 * Preferences file "soft" holding the last accepted "username" and "password"; in this class
	 * they are written only after a "0" reply.
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sp = getSharedPreferences("soft", MODE_PRIVATE);
		btRegister = (Button) findViewById(R.id.btRegister);
		btLogin = (Button) findViewById(R.id.btLogin);
		tvForget = (Button) findViewById(R.id.tvForget);
		etNumberhe = (EditText) findViewById(R.id.etNumberhe_view);
		etRegisterpassword = (EditText) findViewById(R.id.etRegisterpassword);
		tvRegister = (TextView) findViewById(R.id.tvRegister);

		// The fields are filled before the automatic login so that its success handler, which
		// saves whatever the fields contain, writes back the same values.
		String name = sp.getString("username", "");
		String password = sp.getString("password", "");
		etNumberhe.setText(name);
		etRegisterpassword.setText(password);
		if (name.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "请正确填入用户名和密码", Toast.LENGTH_SHORT).show();
		} else{
			// The automatic login sends null for userid, channelid and type, unlike the button
			// path.
			login(name, password,null,null,null);
		}
		btLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only btLogin has this listener, so the switch has a single case.
				switch (v.getId()) {
				case R.id.btLogin:
					String name = etNumberhe.getText().toString();
					String pwd = etRegisterpassword.getText().toString();
					if (name.length() == 0 || pwd.length() == 0) {
						Toast.makeText(DalvaNorActivity.this, "请正确填入用户名和密码",
								Toast.LENGTH_SHORT).show();
					} else
						login(name, pwd,
								MyPushMessageReceiver.userId,
								MyPushMessageReceiver.channelId,"android");// userId,channelId,type
					break;
				}
			}
		});
		tvForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Tvforget = new Intent();
				Tvforget.setClass(DalvaNorActivity.this,
						ForgetAct.class);
				startActivity(Tvforget);

			}
		});
		btRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent Btregistenew = new Intent();
				Btregistenew.setClass(DalvaNorActivity.this, Logsix.class);
				startActivity(Btregistenew);

			}
		});

	}

	/**
	 * Posts the five values as form body fields without blocking, and the callbacks run later. The
	 * reply's message field picks the outcome: "0" is success, "1" is wrong credentials and "2" is
	 * an account under review. Any other value leaves the screen as it is, with no message.
	 */
	private void login(String userName, String password, String userid, String channelid, String type) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("password", password);
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("channelid", channelid);
		params.addBodyParameter("type", type);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/convenience/phoneBM/login", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
						
							String str = responseInfo.result;
							Log.i("json","login="+str);
							Result result = JSONObject.parseObject(str,
									Result.class);
							String msg = result.getMessage();
							if ("0".equals(msg)) {
								Log.d("aa", "Ok");
								MyApplication.user = result.getUser();
								Toast.makeText(DalvaNorActivity.this,
										"登陆成功", Toast.LENGTH_LONG).show();
								Log.d("aa", "type=2 is"+("2".equals(MyApplication.user
										.getType()+"")));
								// The type is made into a string with +"" so the comparison works
								// whatever type getType returns; only type "2" users get a balance
								// tag.
								if ("2".equals(MyApplication.user
										.getType()+"")) {
									Log.i("aa", "balanceasdfkj");
									// Tier limits are inclusive: 800 and up gets "A", 500 to 799
									// gets "B", and anything lower gets "C". For example, 650
									// fails the first test and gets "B".
									long balance = MyApplication.user
											.getBalance();
									Log.i("aa", "balance=" + balance);
									// push tag by balance tier
									if (balance >= 800) {
										List<String> stringList = new ArrayList<String>();
										stringList.add("A");
										PushManager.setTags(DalvaNorActivity.this, stringList);
										Log.d("aa", "aaaaaaaa");
									} else if (balance >= 500) {
										List<String> stringList = new ArrayList<String>();
										stringList.add("B");
										PushManager.setTags(DalvaNorActivity.this, stringList);
										Log.d("aa", "bbbbb");
									}else {
										List<String> stringList = new ArrayList<String>();
										stringList.add("C");
										PushManager.setTags(DalvaNorActivity.this, stringList);
										Log.d("aa", "cccccccc");
									}
								}
								// Credentials are read from the fields, not from the login
								// arguments, and are saved only on success, so a failed attempt
								// leaves the stored pair unchanged.
								String name = etNumberhe.getText().toString();
								String pwd = etRegisterpassword.getText()
										.toString();
								sp.edit().putString("username", name)
										.commit();
								sp.edit().putString("password", pwd)
										.commit();
								startActivity(new Intent(DalvaNorActivity.this,MainActivity.class));
								// finish removes the login screen, so going back from MainActivity
								// does not return here.
								finish();
							} else if ("1".equals(msg)) {
								Toast.makeText(DalvaNorActivity.this,
										"用户名密码错误", Toast.LENGTH_LONG).show();
							} else if ("2".equals(msg)) {
								Toast.makeText(DalvaNorActivity.this,
										"资料正在审核中，请耐心等待。", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Any exception while parsing or handling the reply ends here with a
							// parse-error toast.
							Toast.makeText(DalvaNorActivity.this,
									"login解析出错", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network or HTTP failure only shows a toast; nothing is retried or
						// cleared.
						Toast.makeText(DalvaNorActivity.this, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}
}
