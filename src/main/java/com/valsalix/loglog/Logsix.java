/*
 * Runs a registration screen with three form layouts, picked by a spinner: a first shop form (type
 * 2), a second shop form (type 3) and a short personal form (type 1). On submit it checks the
 * fields of the visible layout and POSTs them to the register endpoint. Several fields are filled
 * in asynchronously and read at submit time: type (from the spinner), phoneState (from the
 * phone-number check), businessLicense and hygieneLicense (from image uploads), and longitude and
 * latitude (from a location broadcast). Because of this, a submit only reaches the server after
 * the phone check has answered "0", the needed uploads have finished and a location has arrived.
 * ivtype records which picture button opened the camera dialog, and it sends the picked or
 * captured photo to the matching ImageView and license field.
 */
package com.valsalix.loglog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.daldenia.utils.ImageUtils;

import com.valsalix.yzsbsjb.act.DialogPictureAct;
import com.valsalix.yzsbsjb.act.ShowTextAct;
import com.valsalix.yzsbsjb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Logsix extends Activity implements OnClickListener {
	private RelativeLayout rlReturn;
	private Button btLogin;
	private Button btBusinesspicture;
	private Spinner snHours;
	private Spinner snArrive;
	private ImageView ivShow;
	private ImageView ivBusinesspicture;
	private Spinner s;
	private Button tvButton;
	private Spinner snLoginb;
	private Spinner snLoginba;
	private Spinner snFavorable;
	private CheckBox cb;
	private EditText etNumberhe;
	private EditText etSetpassword;
	private EditText etAffirm;
	private EditText etStore;
	private EditText etPlane;
	private EditText etSitee;
	private EditText tContacts;
	private EditText etPhone;
	private EditText etReferrer;
	private EditText etStore1;
	private EditText etPhone1;
	private EditText etSite1;
	private EditText etContacts1;
	
	private EditText etReferrer1;
	private EditText etStore2;
	private EditText etPhone2;
	private EditText etReferrer2;
	

	/**
	 * Set only inside the submit handler, where they hold the account and the two password entries
	 * of the most recent attempt.
	 */
	private String name = null;
	private String pswd1 = null;
	private String pswd2 = null;

	private HttpUtils httpUtils = new HttpUtils();
	private LinearLayout logina;
	private LinearLayout loginb;
	private LinearLayout logd;
	private TextView tvNumberhe;
	/**
	 * Hold the text of the current selections of snHours, snLoginb, snArrive and snLoginba. They
	 * stay empty until each spinner calls onItemSelected.
	 */
	private String timeHours = "";
	private String timeStart = "";
	private String timeEnd = "";
	private ImageView ivUploading;
	private Button btBusin;
	private Button btUploading;

	/**
	 * pathName is the source image path (the picked file or the fixed camera file). pathname is
	 * the path returned by savePhotoToSDCard, and that second path is the one uploaded.
	 */
	private String pathName;
	private Dialog dialogCamera;
	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0; // 启动传递摄像头执行标识
	private static final int CHOOSE_PICTURE = 1; // 启动从相册选图标识
	/**
	 * 2, 3 or 1 for spinner positions 0, 1 and anything else. It decides which validation branch
	 * runs on submit and is sent as the "type" parameter. While it is still 0, submit passes the
	 * shared checks and then sends nothing.
	 */
	private int type; // 选择类型
	/**
	 * 1, 2 or 3, set by btBusinesspicture, btUploading and btBusin before the dialog opens.
	 * showPicture and uploadImg read it later, so the last button tapped decides where the result
	 * goes.
	 */
	private int ivtype; // 图片的类型
	private String timeArrive = "";
	/**
	 * Starts false and only becomes true when phoneComparison gets "0". All three phone fields
	 * share this one flag, so whichever check answers last decides it.
	 */
	private boolean phoneState = false;
	private String pathname;
	/**
	 * "0" to "3" from snFavorable. It stays null until that spinner reports a selection, and
	 * register sends it as it stands.
	 */
	private String discount;
	/**
	 * Server-side image paths taken from the "img" field of a successful uploadImg response, not
	 * local file paths.
	 */
	private String businessLicense;
	private String hygieneLicense;
	/**
	 * Filled only by the location broadcast receiver. The type 2 and type 3 submits refuse to
	 * proceed while either is empty.
	 */
	private String longitude;
	private String latitude;
	private Button btMap;
	private Button btMap1;
	private BroadcastReceiver broadcastReceiver;
	public static String TAG = "LocTestDemo";
	/**
	 * Action string the receiver filters on. A location broadcast must carry this action to reach
	 * registerBroadCastReceiver's handler.
	 */
	public static String LOCATION_BCR = "location_bcr";
	private Spinner Spinner;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Builds dialogCamera before any picture button listener can call show() on it.
		initCameraDialog();

		ivUploading = (ImageView) findViewById(R.id.ivUploading);
		// 获取图片
		ivShow = (ImageView) findViewById(R.id.iv_person);
		ivBusinesspicture = (ImageView) findViewById(R.id.ivBusinesspicture);
		// 服务协议
		tvButton = (Button) findViewById(R.id.tvButton);
		// 餐厅类型
		s = (Spinner) findViewById(R.id.Spinner01);
		// 营业时间小时
		snHours = (Spinner) findViewById(R.id.snHours);
		// 营业时间结束时间
		snArrive = (Spinner) findViewById(R.id.snArrive);
		// 优惠力度
		snFavorable = (Spinner) findViewById(R.id.snFavorable);
		// 订位时间小时
		snLoginb = (Spinner) findViewById(R.id.snLoginb);
		// 订位时间结束时间
		snLoginba = (Spinner) findViewById(R.id.snLoginba);

		logina = (LinearLayout) findViewById(R.id.ilLogina);
		tvNumberhe = (TextView) findViewById(R.id.tvNumberhe);
		tvNumberhe.setText("账        号");

		// 布局b
		loginb = (LinearLayout) findViewById(R.id.ilLoginb);
		// 布局c
		logd = (LinearLayout) findViewById(R.id.ilLogd);
		// 登录
		btLogin = (Button) findViewById(R.id.btLogin);
		// 返回
		rlReturn = (RelativeLayout) findViewById(R.id.rlReturn);

		etSetpassword = (EditText) findViewById(R.id.etSetpassword);
		snHours = (Spinner) findViewById(R.id.snHours);
		snArrive = (Spinner) findViewById(R.id.snArrive); 
		cb = (CheckBox) findViewById(R.id.cb);
		
		// initialize registers the location receiver. initializeViews must run before
		// initializeListeners because the listeners use btMap and btMap1. init binds the form
		// EditTexts that the submit handler reads.
		initialize();
		initializeViews();
		initializeListeners();
		init();
		rlReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// btLogin is re-bound here to the btLogina view, and the submit handler below is attached
		// to that view rather than to R.id.btLogin.
		btLogin = (Button) findViewById(R.id.btLogina);
		btLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The shared checks run before any type-specific ones. The account must be 7 to 12
				// characters, so "abc1234" (7) passes and "abc123" (6) is rejected.
				name = etNumberhe.getText().toString();
				pswd1 = etSetpassword.getText().toString();
				pswd2 = etAffirm.getText().toString();
				if (name.length() < 7 || name.length() > 12) {
					Toast.makeText(Logsix.this, "账号最小长度是7位，最长长度是12位",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Both password entries must be equal and 7 to 16 characters. Entering "1234567"
				// twice passes; "1234567" against "12345678" fails on the equality test.
				if (!pswd1.equals(pswd2) || pswd1.length() < 7
						|| pswd1.length() > 16) {
					Toast.makeText(Logsix.this, "密码最短为7位最长为16位或者密码不一致！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String userName = etNumberhe.getText().toString();
				String password = etAffirm.getText().toString();
				String nickname = etStore.getText().toString();
				String number = etPlane.getText().toString();
				String address = etSitee.getText().toString();
				String contact = tContacts.getText().toString();
				String contactNum = etPhone.getText().toString();
				String recommended = etReferrer.getText().toString();

				String nickname1 = etStore1.getText().toString();
				String number1 = etPhone1.getText().toString();
				String address1 = etSite1.getText().toString();
				String contact1 = etContacts1.getText().toString();
				Log.d("aa",contact1);
				String contactNum1 = etPhone1.getText().toString();
				String recommended1 = etReferrer1.getText().toString();

				String contact2 = etStore2.getText().toString();
				String contactNum2 = etPhone2.getText().toString();
				String recommended2 = etReferrer2.getText().toString();
				
				// This gate runs before any type-specific check, so every type needs a phone check
				// that answered "0". A failed or never-run check keeps the flag false.
				if (!phoneState) {
					Toast.makeText(Logsix.this, "输入号码已被绑定，请使用其他号码",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 获取商家注册类型
				if (type == 2) {
					if (TextUtils.isEmpty(userName)) {
						Toast.makeText(Logsix.this, "用户名不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(password)) {
						Toast.makeText(Logsix.this, "密码不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(nickname)) {
						Toast.makeText(Logsix.this, "店铺名称不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(number)) {
						Toast.makeText(Logsix.this, "座机号码填写不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(address)) {
						Toast.makeText(Logsix.this, "店铺地址不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(contact)) {
						Toast.makeText(Logsix.this, "联系人不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Only a minimum length is enforced. A 10-digit number is rejected, while 11
					// or more characters pass.
					if (contactNum.length() < 11) {
						Toast.makeText(Logsix.this, "联系电话填写不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Compares the spinner text with fixed placeholder literals, so this check
					// only catches an unset time if the array entry reads exactly the same.
					if (timeHours.equals("起始时间")) {
						Toast.makeText(Logsix.this, "请设置起始时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (timeEnd.equals("结束时间")) {
						Toast.makeText(Logsix.this, "请设置结束时间",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.equals(userName, recommended)) {
						Toast.makeText(Logsix.this, "用户名和推荐人不能相同",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(businessLicense)) {
						Toast.makeText(Logsix.this, "营业执照不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
			
					if (TextUtils.isEmpty(longitude)) {
						Toast.makeText(Logsix.this, "经度不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (TextUtils.isEmpty(latitude)) {
						Toast.makeText(Logsix.this, "经度不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (!cb.isChecked()) {
						Toast.makeText(Logsix.this, "需要同意服务条款",
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						// businessHours is the two selections joined by a hyphen; selections "9"
						// and "21" give "9-21". hygieneLicense is sent as null for this type.
						register(userName, password, nickname, number, address,
								contact, contactNum,
								timeHours + "-" + timeEnd, recommended,
								businessLicense, null, longitude, latitude);
					}

				} else if (type == 3) {

					if (TextUtils.isEmpty(userName)) {
						Toast.makeText(Logsix.this, "用户名不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(password)) {
						Toast.makeText(Logsix.this, "密码不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(nickname1)) {
						Toast.makeText(Logsix.this, "店铺名称不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// number1 and contactNum1 are both read from etPhone1, so this check and the
					// 11-character check below test the same text.
					if (TextUtils.isEmpty(number1)) {
						Toast.makeText(Logsix.this, "座机号码填写不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(address1)) {
						Toast.makeText(Logsix.this, "店铺地址不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(contact1)) {
						Log.d("aa","cont="+contact1);
						Toast.makeText(Logsix.this, "联系人不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (contactNum1.length() < 11) {
						Toast.makeText(Logsix.this, "联系电话填写不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (timeStart.equals("起始时间")) {
						Toast.makeText(Logsix.this, "请设置起始时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (timeArrive.equals("结束时间")) {
						Toast.makeText(Logsix.this, "请设置结束时间",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(businessLicense)) {
						Toast.makeText(Logsix.this, "营业时间不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.equals(userName, recommended1)) {
						Toast.makeText(Logsix.this, "用户名和推荐人不能相同",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(hygieneLicense)) {
						Toast.makeText(Logsix.this, "卫生许可证不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (TextUtils.isEmpty(longitude)) {
						Toast.makeText(Logsix.this, "经度不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (TextUtils.isEmpty(latitude)) {
						Toast.makeText(Logsix.this, "经度不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!cb.isChecked()) {
						Toast.makeText(Logsix.this, "需要同意服务条款",
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						register(userName, password, nickname1, number1, address1,
								contact1, contactNum1,
								timeStart + "-" + timeArrive, recommended1,
								businessLicense, hygieneLicense, longitude, latitude);
					}

				} else if (type == 1) {

					if (TextUtils.isEmpty(userName)) {
						Toast.makeText(Logsix.this, "用户名不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(password)) {
						Toast.makeText(Logsix.this, "密码不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(contact2)) {
						Toast.makeText(Logsix.this, "联系人不可为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (contactNum2.length() < 11) {
						Toast.makeText(Logsix.this, "联系电话填写不正确",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.equals(userName, recommended2)) {
						Toast.makeText(Logsix.this, "用户名和推荐人不能相同",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!cb.isChecked()) {
						Toast.makeText(Logsix.this, "需要同意服务条款",
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						register(userName, password, null, null, null, contact2,
								contactNum2, null, recommended2, null, null, null,null);
					}
					

				}
			}

		});

		// 餐厅类型
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.planets, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);

		// 营业时间小时
		ArrayAdapter<CharSequence> time = ArrayAdapter.createFromResource(this,
				R.array.time, android.R.layout.simple_spinner_item);
		time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		snHours.setAdapter(time);

		// 营业时间结束时间
		ArrayAdapter<CharSequence> end = ArrayAdapter.createFromResource(this,
				R.array.end, android.R.layout.simple_spinner_item);
		end.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		snArrive.setAdapter(end);

		// 订位时间小时
		ArrayAdapter<CharSequence> snloginb = ArrayAdapter.createFromResource(
				this, R.array.time, android.R.layout.simple_spinner_item);
		snloginb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		snLoginb.setAdapter(snloginb);

		// 订位时间结束时间
		ArrayAdapter<CharSequence> snloginba = ArrayAdapter
				.createFromResource(this, R.array.end,
						android.R.layout.simple_spinner_item);
		snloginba.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		snLoginba.setAdapter(snloginba);

		// 优惠力度
		ArrayAdapter<CharSequence> snfavorable = ArrayAdapter
				.createFromResource(this, R.array.Favorable,
						android.R.layout.simple_spinner_item);
		snfavorable.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		snFavorable.setAdapter(snfavorable);

		tvButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 服务协议
				Intent tvbutton = new Intent();
				tvbutton.setClass(Logsix.this, ShowTextAct.class).putExtra("title", getString(R.string.fuwuxieyi)).putExtra("content", getString(R.string.fuwuxieyi_content));
				startActivity(tvbutton);
			}
		});
		// AdapterView.OnItemSelectedListener 类型
		s.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String str = parent.getItemAtPosition(position).toString();
				Toast.makeText(Logsix.this, str, 2000).show();

				// Only one of the three layouts is visible at a time, and type is set together
				// with the layout so that submit validates what the user sees.
				if (position == 0) {
					logina.setVisibility(View.VISIBLE);
					loginb.setVisibility(View.GONE);
					logd.setVisibility(View.GONE);
					type = 2;	
				} else if (position == 1) {
					logina.setVisibility(View.GONE);
					loginb.setVisibility(View.VISIBLE);
					logd.setVisibility(View.GONE);
					type = 3;					
				} else {
					logina.setVisibility(View.GONE);
					loginb.setVisibility(View.GONE);
					logd.setVisibility(View.VISIBLE);
					type = 1;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 营业时间小时
		snHours.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				timeHours = parent.getItemAtPosition(position).toString();
				Log.d("aa", timeHours);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 营业时间结束时间
		snArrive.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				timeEnd = parent.getItemAtPosition(position).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 订位时间
		snLoginb.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				timeStart = parent.getItemAtPosition(position).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 订位时间结束时间
		snLoginba.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				timeArrive = parent.getItemAtPosition(position).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// 优惠力度
		snFavorable.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 2 map to the same digit; any higher position becomes "3".
				if (position == 0) {
					discount = "0";
				} else if (position == 1) {
					discount = "1";
				} else if (position == 2) {
					discount = "2";
				} else {
					discount = "3";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		btBusinesspicture = (Button) findViewById(R.id.btBusinesspicture);
		btBusinesspicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tags the request so that showPicture shows the image in ivShow and the upload
				// result is stored in businessLicense.
				ivtype = 1;
				dialogCamera.show();
			}
		});
		btBusin = (Button) findViewById(R.id.btBusin);
		btBusin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Value 3 shows the image in ivBusinesspicture, but the uploaded path still goes
				// to businessLicense, the same field as value 1.
				ivtype = 3;
				dialogCamera.show();
			}
		});

		btUploading = (Button) findViewById(R.id.btUploading);
		btUploading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Value 2 is the only one that uploads with type "2" and stores its result in
				// hygieneLicense.
				ivtype = 2;
				dialogCamera.show();
			}
		});

	}

	/**
	 * Binds the EditTexts for all three layouts and installs the account filter and the
	 * remote-check listeners. It must run before any submit, because the handler dereferences
	 * every one of these fields.
	 */
	private void init() {
		etNumberhe = (EditText) findViewById(R.id.etNumberhe);
		// 密码
		etAffirm = (EditText) findViewById(R.id.etAffirm);
		// 店铺名称
		etStore = (EditText) findViewById(R.id.etStore);
		// 座机电话
		etPlane = (EditText) findViewById(R.id.etPlane);
		// 店铺地址
		etSitee = (EditText) findViewById(R.id.etSite);
		// 联系人
		tContacts = (EditText) findViewById(R.id.etContacts);
		// 联系点话
		etPhone = (EditText) findViewById(R.id.etPhone);
		// 推荐人
		etReferrer = (EditText) findViewById(R.id.etReferrer);

		// 布局b
		// 店铺名称
		etStore1 = (EditText) findViewById(R.id.etStore1);
		// 联系点话
		etPhone1 = (EditText) findViewById(R.id.etPhone3);
		// 店铺地址
		etSite1 = (EditText) findViewById(R.id.etSite1);
		// 联系人
		etContacts1 = (EditText) findViewById(R.id.etContacts1);
		// 推荐人
		etReferrer1 = (EditText) findViewById(R.id.etReferrer1);

		// 布局c
		// 店铺名称
		etStore2 = (EditText) findViewById(R.id.etStore2);
		// 联系点话
		etPhone2 = (EditText) findViewById(R.id.etPhone2);
		// 推荐人
		etReferrer2 = (EditText) findViewById(R.id.etReferrer2);

		// Rejects the whole inserted chunk if any character is not a letter or digit. Pasting
		// "ab_c" inserts nothing, while returning null accepts "abc" unchanged.
		etNumberhe.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}

				}
				return null;
			}
		} });

		// Runs once during onCreate, so it tests the text present at that moment. With an empty
		// field (length 0) the else branch runs, and only then is the focus listener installed.
		if (etNumberhe.length() >= 6 && etNumberhe.length() < 12) {
			Toast.makeText(this, "你是输入的用户名不能超过12或者不能小于6位", Toast.LENGTH_SHORT)
					.show();

		} else {

			etNumberhe.requestFocus();
			etNumberhe
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							String str = etNumberhe.getText().toString()
									.trim();
							// The lookup happens when the field loses focus and the trimmed text
							// is non-empty. Its answer is only shown as a toast and does not block
							// submit.
							if (!hasFocus) {
								if (!str.isEmpty() && str.length() > 0) {
									userNameComparison(str);
								}
							}

						}

					});

		}

		// The three phone watchers trigger phoneComparison at exactly 11 characters. Typing a
		// twelfth character does not trigger another check, and the earlier result stays in
		// phoneState.
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() == 11) {
					phoneComparison(s.toString());
				}
			}
		});
		
		etPhone1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (s.length() == 11) {
					phoneComparison(s.toString());
				}
			}
		});
		
		
		etPhone2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (s.length() == 11) {
					phoneComparison(s.toString());
				}
			}
		});
		

	}

	// 验证账号是否被占用
	protected void userNameComparison(String str) {

		// Posts the account name to the repeat endpoint. A "message" of "1" means it is taken; any
		// other value is reported as free. Malformed JSON is only printed.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", str);
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10/convenience//phoneBM/repeat",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(str);
							String result = obj.getString("message");
							if ("1".equals(result)) {
								Toast.makeText(Logsix.this, "该号码已注册过",
										Toast.LENGTH_LONG).show();

							} else {
								Toast.makeText(Logsix.this, "没注册过",
										Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Logsix.this, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	// 手机号是否被注册过
	protected void phoneComparison(String contactNum) {

		// Posts the number to repeatNum. Only "0" and "1" change phoneState. Any other message, a
		// parse error or a network failure leaves the previous value in place.
		RequestParams phone = new RequestParams();
		phone.addBodyParameter("contactNum", contactNum);
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10/convenience/phoneBM/repeatNum",
				phone, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> v) {
						String str = v.result;

						try {
							JSONObject obj = new JSONObject(str);
							String result = obj.getString("message");
							if ("0".equals(result)) {
								phoneState = true;
								Toast.makeText(Logsix.this, "您输入的号码可以使用",
										Toast.LENGTH_LONG).show();
							} else if ("1".equals(result)) {
									phoneState = false;
								Toast.makeText(Logsix.this, "你的联系电话已被绑定，不可使用",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(Logsix.this, "网络连接失败",
								Toast.LENGTH_LONG).show();

					}

				});

	}

	// 注册
	private void register(String userName, String password, String nickname,
			String number, String address, String contact, String contactNum,
			String businessHours, String recommended, String businessLicense,
			String hygieneLicense, String longitude, String latitude) {
		// Sends all thirteen arguments plus the current type and discount as form body parameters.
		// The type-1 path passes nulls for the shop fields.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("password", password);
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("number", number);
		params.addBodyParameter("address", address);
		params.addBodyParameter("contact", contact);
		params.addBodyParameter("contactNum", contactNum);
		params.addBodyParameter("businessHours", businessHours);
		params.addBodyParameter("discount", discount);
		params.addBodyParameter("recommended", recommended);
		params.addBodyParameter("businessLicense", businessLicense);
		params.addBodyParameter("hygieneLicense", hygieneLicense);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10/convenience//phoneBM/register",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(str);
							String result = obj.getString("message");
							// Here "0" means success (uploadImg treats "1" as success). On success
							// it opens LogOk and finishes this activity, so the form cannot be
							// submitted again from this screen.
							if ("0".equals(result)) {
								Toast.makeText(Logsix.this, "请耐心等待审核",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(Logsix.this, LogOk.class);
								startActivity(intent);							
								finish();

							} else {
								Toast.makeText(Logsix.this, "注册不成功",
										Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(Logsix.this, "网络连接失败",
								Toast.LENGTH_LONG).show();

					}

				});

	}

	/**
	 * 初始化弹出框
	 */
	private void initCameraDialog() {
		// The dialog's three options all route to this activity's onClick. Gravity.BOTTOM pins it
		// to the bottom of the screen.
		View view = LayoutInflater.from(this).inflate(R.layout.photograph,
				null, false);
		TextView tv1 = (TextView) view.findViewById(R.id.tv_pictures);
		TextView tv2 = (TextView) view.findViewById(R.id.tv_camera);
		TextView tv3 = (TextView) view.findViewById(R.id.tv_cancel);
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		dialogCamera = new Dialog(this);
		dialogCamera.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCamera.setContentView(view);
		// 设置窗口位置
		dialogCamera.getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		// tv_pictures starts the camera and tv_camera opens the image picker. Cancel only
		// dismisses the dialog and leaves ivtype as it was.
		int id = v.getId();
		switch (id) {
		case R.id.tv_pictures:
			// 启动相机程序
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed image.jpg in the external storage root. The
			// TAKE_PICTURE branch reads the same path back instead of using the result Intent, so
			// a new capture overwrites the old one.
			File file = new File(Environment.getExternalStorageDirectory(),
					"image.jpg");
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			break;
		case R.id.tv_camera:
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			break;
		case R.id.tv_cancel:
			dialogCamera.cancel();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns here without closing the dialog or changing any
		// image or license field.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// 如果是直接从相册获取
		case CHOOSE_PICTURE:
			Bitmap newBitmap = null;
			Uri originalUri = data.getData();
			// The content Uri from the picker is turned into a file path, because ImageUtils works
			// on paths. The bitmap is then compressed using the 240 and 400 arguments and saved,
			// and the saved path is what gets uploaded.
			pathName = DialogPictureAct.getRealFilePath(this, originalUri);
			newBitmap = ImageUtils.copressBitmap(pathName, 240, 400); // 压缩
																		// 加换角度
			pathname = ImageUtils.savePhotoToSDCard(newBitmap, pathName); // 保存到sdcard
			showPicture(newBitmap, pathname);// 显示图片

			break;

		// 如果是调用相机拍照时
		case TAKE_PICTURE:
			// Rebuilds the path given to the camera in onClick, so both places must keep the same
			// file name.
			pathName = Environment.getExternalStorageDirectory()
					+ "/image.jpg";
			Bitmap b = ImageUtils.copressBitmap(pathName, 240, 400); // 压缩
																		// 加换角度
			pathname = ImageUtils.savePhotoToSDCard(b, pathName); // 保存到sdcard
			showPicture(b, pathname);
			break;

		}
	}

	/**
	 * 显示图片
	 * 
	 * @param newBitmap
	 */
	public void showPicture(Bitmap newBitmap, String pathname) {
		// If ivtype is still 0, no ImageView changes but the upload still runs, and its result
		// lands in businessLicense.
		if (ivtype == 1) {

			ivShow.setImageBitmap(newBitmap);
		} else if (ivtype == 3) {

			ivBusinesspicture.setImageBitmap(newBitmap);

		} else if (ivtype == 2) {

			ivUploading.setImageBitmap(newBitmap);
		}

		// Dismisses the picker dialog before the upload starts, so the progress dialog from
		// uploadImg is the only one showing.
		dialogCamera.cancel();
		uploadImg(pathname);
	}

	// 上传图片
	private void uploadImg(String filePath) {
		final ProgressDialog pd = new ProgressDialog(Logsix.this);
		pd.setMessage("上传图片中，请稍等......");
		pd.show();
		RequestParams params = new RequestParams();
		// The server gets "2" for the btUploading image and "1" for both the other picture
		// buttons.
		if (ivtype == 2) {
			params.addBodyParameter("type", "2");
		} else {
			params.addBodyParameter("type", "1");

		}
		// A null or empty path sends the request without an image part.
		if (filePath != null && !filePath.isEmpty()) {
			File file = new File(filePath);
			Log.e("filePath", filePath);
			params.addBodyParameter("image", file);
		}
		httpUtils.send(HttpMethod.POST,
				"http://203.0.113.10/convenience//phoneBM/user_myImg", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						// 关闭这个加载进度条
						pd.cancel();
						try {
							JSONObject obj = new JSONObject(str);
							// 检测上传返回的结果
							if (Integer.parseInt(obj.getString("message")) == 1) {
								// 上传成功，获取上传的文件路径
								String imgpath = obj.getString("img");
								Toast.makeText(Logsix.this, "上传成功",
										Toast.LENGTH_SHORT).show();
								// A later upload for the same slot overwrites the earlier path.
								// Uploads from ivtype 1 and 3 share businessLicense.
								if (ivtype == 2) {

									hygieneLicense = imgpath;
								} else {

									businessLicense = imgpath;
									Log.i("a", businessLicense);
								}

							} else {
								Toast.makeText(Logsix.this, "提交失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Logsix.this, "网络异常",
								Toast.LENGTH_SHORT).show();
						pd.cancel();
					}
				});

	}

	private void initialize() {
		registerBroadCastReceiver();
	}

	private void initializeViews() {
		btMap = (Button) findViewById(R.id.btMap);
		btMap1 = (Button) findViewById(R.id.btMap1);

	}

	private void initializeListeners() {
		// Both buttons show a placeholder in their own address field and ask MyApplication for a
		// location. The answer arrives later through the LOCATION_BCR broadcast, not as a return
		// value.
		btMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				etSite1.setText("正在定位中...");
				MyApplication.getInstance().requestLocationInfo();
			}
		});
		
		btMap1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSitee.setText("正在定位中");
				MyApplication.getInstance().requestLocationInfo();
			}
		});
	}

	private void registerBroadCastReceiver() {
		// Every broadcast writes the address into both etSite1 and etSitee, whichever button
		// asked, and replaces longitude and latitude even when the extras are absent (null).
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String address = intent.getStringExtra("address");
				longitude = intent.getStringExtra("longitude");
				latitude = intent.getStringExtra("latitude");
				Log.i(TAG, latitude + "=====" + longitude);
				etSite1.setText(address);
				etSitee.setText(address);

			}
		};

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(LOCATION_BCR);
		// Registered in onCreate through initialize and paired with the unregister in onDestroy.
		// Moving either call to a different lifecycle method would leave the two unbalanced.
		registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered, so broadcasts no longer reach this
		// finished activity.
		unregisterReceiver(broadcastReceiver);
	}

}
