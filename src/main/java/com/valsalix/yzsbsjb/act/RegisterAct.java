/*
 * Collects a merchant or staff registration form, validates it, and posts it as a multipart
 * request whose result is reported with toasts or a confirmation dialog. The store-type spinner
 * drives setType, which shows or hides the optional rows, and the same position later decides
 * which checks and parameters prepareCommit applies. Licence photos come back from
 * DialogPictureAct, are uploaded at once by updataPic, and only the returned URLs are kept for the
 * final submit. A location fix from the location client fills the address and supplies the
 * coordinates. findViews must run before setType or any listener touches the widgets.
 */
package com.valsalix.yzsbsjb.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.adapter.RegisterAdapter;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.valsalix.yzsbsjb.uitls.DialogFactory;
import com.valsalix.yzsbsjb.uitls.SmallTools;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/** 商家-用户-注册页 */
public class RegisterAct extends BaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, BDLocationListener,
		DialogFactory.OnDialogButtonClickListener {

	/**
	 * Positions in the R.array.type spinner; onItemSelected passes the raw position to setType, so
	 * the array order must stay PLD, WM, YWY.
	 */
	public static final int PLD = 0;
	public static final int WM = 1;
	public static final int YWY = 2;

	/**
	 * Request code for the picture picker; onActivityResult checks only the result code, not this
	 * value.
	 */
	public static final int REQUEST_DIALOG = 0x102;

	EditText et_name, et_pwd1, et_pwd2, et_store_name, et_zuojihaoma,
			et_lianxiren, et_mobile, et_tuijianren, et_address, et_man,
			et_youhui;
	ImageView iv_yingyezhizhao, iv_weishengxukezheng;
	CheckBox cb_agree;
	Spinner s_type, s_star_time, s_end_time;
	Button btn_back, btn_yingyezhizhao, btn_weishengxukezheng, btn_protocl,
			btn_commit;
	ImageButton ib_address;
	View v5, v6, v7, v10, v11, v13, v14;
	LinearLayout ll5, ll6, ll7, ll10, ll11, ll13, ll14;

	/**
	 * Stays null until the first fix arrives; prepareCommit refuses non-YWY submits while it is
	 * null, which keeps the later getLatitude call from running on null.
	 */
	BDLocation bdl;// 定位信息存储类
	LocationClient mLocationClient;// 定位客户端
	/**
	 * Hold the server URLs returned by updataPic, not local paths; null means the photo has not
	 * been uploaded yet.
	 */
	String yingyezhizhao, weishengxukezheng;// 许可证地址
	int currentPic;// 用于上传照片类型判断的变量 1营业执照 2卫生许可证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);

		init();

		control();
	}

	private void init() {
		findViews();

		// The client must exist before control() calls registerLocationListener on it.
		initLocationClient();
	}

	private void initLocationClient() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 精确定位方式
		option.setCoorType("bd09ll");
		// The scan span is 5000 ms, but onReceiveLocation stops the client after the first result,
		// so each button press yields one fix.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Runs after init(), so every widget field and the location client are already set.
	 */
	private void control() {
		// 初始界面设置
		setType(PLD);

		// 设置店铺类型选择
		s_type.setAdapter(new RegisterAdapter(this, getResources()
				.getStringArray(R.array.type)));
		// Selecting an item re-runs setType with the new position, so the rows follow the spinner;
		// position 0 gives the same PLD layout set just above.
		s_type.setOnItemSelectedListener(this);

		// 设置营业时间
		s_star_time.setAdapter(new RegisterAdapter(this, getResources()
				.getStringArray(R.array.time)));
		s_end_time.setAdapter(new RegisterAdapter(this, getResources()
				.getStringArray(R.array.time)));

		// 设置按钮监听
		btn_back.setOnClickListener(this);
		btn_yingyezhizhao.setOnClickListener(this);
		btn_weishengxukezheng.setOnClickListener(this);
		btn_protocl.setOnClickListener(this);
		btn_commit.setOnClickListener(this);

		mLocationClient.registerLocationListener(this);
		ib_address.setOnClickListener(this);

	}

	/**
	 * 用于设置商家不同类型的情况下的界面动态修改
	 * 
	 * @param type
	 *            店铺类型选择的位置 PLD, WM, YWY
	 */
	private void setType(int type) {
		// Rows 5, 6, 7, 10 and 13 are shared by PLD and WM; rows 11 and 14 appear only for WM; YWY
		// hides every optional row and divider. Any other value leaves the visibility unchanged.
		switch (type) {
		case PLD:
			// 隐藏外卖独有组件
			ll5.setVisibility(View.VISIBLE);
			ll6.setVisibility(View.VISIBLE);
			ll7.setVisibility(View.VISIBLE);
			ll10.setVisibility(View.VISIBLE);
			ll11.setVisibility(View.GONE);
			ll13.setVisibility(View.VISIBLE);
			ll14.setVisibility(View.GONE);

			v5.setVisibility(View.VISIBLE);
			v6.setVisibility(View.VISIBLE);
			v7.setVisibility(View.VISIBLE);
			v10.setVisibility(View.VISIBLE);
			v11.setVisibility(View.GONE);
			v13.setVisibility(View.VISIBLE);
			v14.setVisibility(View.GONE);
			break;
		case WM:
			// 全部显示
			ll5.setVisibility(View.VISIBLE);
			ll6.setVisibility(View.VISIBLE);
			ll7.setVisibility(View.VISIBLE);
			ll10.setVisibility(View.VISIBLE);
			ll11.setVisibility(View.VISIBLE);
			ll13.setVisibility(View.VISIBLE);
			ll14.setVisibility(View.VISIBLE);

			v5.setVisibility(View.VISIBLE);
			v6.setVisibility(View.VISIBLE);
			v7.setVisibility(View.VISIBLE);
			v10.setVisibility(View.VISIBLE);
			v11.setVisibility(View.VISIBLE);
			v13.setVisibility(View.VISIBLE);
			v14.setVisibility(View.VISIBLE);
			break;
		case YWY:
			// 全部隐藏
			ll5.setVisibility(View.GONE);
			ll6.setVisibility(View.GONE);
			ll7.setVisibility(View.GONE);
			ll10.setVisibility(View.GONE);
			ll11.setVisibility(View.GONE);
			ll13.setVisibility(View.GONE);
			ll14.setVisibility(View.GONE);

			v5.setVisibility(View.GONE);
			v6.setVisibility(View.GONE);
			v7.setVisibility(View.GONE);
			v10.setVisibility(View.GONE);
			v11.setVisibility(View.GONE);
			v13.setVisibility(View.GONE);
			v14.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void findViews() {
		et_man = (EditText) findViewById(R.id.et_man);
		et_youhui = (EditText) findViewById(R.id.et_youhui);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_yingyezhizhao = (Button) findViewById(R.id.btn_yingyezhizhao);
		btn_weishengxukezheng = (Button) findViewById(R.id.btn_weishengxukezheng);
		btn_protocl = (Button) findViewById(R.id.btn_protocl);
		btn_commit = (Button) findViewById(R.id.btn_commit);

		ll5 = (LinearLayout) findViewById(R.id.ll5);
		ll6 = (LinearLayout) findViewById(R.id.ll6);
		ll7 = (LinearLayout) findViewById(R.id.ll7);
		ll10 = (LinearLayout) findViewById(R.id.ll10);
		ll11 = (LinearLayout) findViewById(R.id.ll11);
		ll13 = (LinearLayout) findViewById(R.id.ll13);
		ll14 = (LinearLayout) findViewById(R.id.ll14);

		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd1 = (EditText) findViewById(R.id.et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);

		et_store_name = (EditText) findViewById(R.id.et_store_name);
		et_zuojihaoma = (EditText) findViewById(R.id.et_zuojihaoma);
		et_lianxiren = (EditText) findViewById(R.id.et_lianxiren);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_tuijianren = (EditText) findViewById(R.id.et_tuijianren);

		s_type = (Spinner) findViewById(R.id.s_type);
		s_star_time = (Spinner) findViewById(R.id.s_star_time);
		s_end_time = (Spinner) findViewById(R.id.s_end_time);

		et_address = (EditText) findViewById(R.id.et_address);
		ib_address = (ImageButton) findViewById(R.id.ib_address);

		iv_yingyezhizhao = (ImageView) findViewById(R.id.iv_yingyezhizhao);
		iv_weishengxukezheng = (ImageView) findViewById(R.id.iv_weishengxukezheng);

		cb_agree = (CheckBox) findViewById(R.id.cb_agree);

		v5 = findViewById(R.id.v5);
		v6 = findViewById(R.id.v6);
		v7 = findViewById(R.id.v7);
		v10 = findViewById(R.id.v10);
		v11 = findViewById(R.id.v11);
		v13 = findViewById(R.id.v13);
		v14 = findViewById(R.id.v14);
	}

	/**
	 * 监听选择项目参数变化
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The position is used directly as PLD, WM or YWY.
		setType(arg2);
	}

	/**
	 * 接收来自Activity结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, including a cancelled picker, is ignored, and the previously uploaded
		// URL stays in place.
		switch (resultCode) {
		case DialogPictureAct.RESULT_OK:
			try {
				// The picker returns the local file under the "path" extra; currentPic, set in
				// onClick before the picker opened, decides which licence this file replaces.
				updataPic(data.getStringExtra("path"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 图片上传
	 * 
	 * @param localPath
	 *            图片本地路径
	 * @throws FileNotFoundException
	 */
	private void updataPic(final String localPath)
			throws FileNotFoundException {
		// 显示加载动画
		showProgressDialog(null, null);

		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		// The server receives currentPic as text, "1" for the business licence or "2" for the
		// hygiene permit, together with the file as the image part.
		rp.put("type", currentPic + "");
		rp.put("image", new File(localPath));

		ahc.post("http://203.0.113.10/convenience/phoneBM/user_myImg", rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// 取消加载动画
				dismissProgressDialog();

				try {
					// A message of 1 stores the returned "img" URL and shows a thumbnail; 2 only
					// toasts; any other code leaves everything unchanged without a message.
					switch (response.getInt("message")) {
					case 1:
						String url = response.getString("img");
						if (currentPic == 1) {
							yingyezhizhao = url;
							iv_yingyezhizhao.setVisibility(View.VISIBLE);
							iv_yingyezhizhao
									.setImageBitmap(SmallTools.getimage(
											localPath, 160, 160, 400));
							// The button label changes to tell the user that pressing again
							// replaces the stored URL.
							btn_yingyezhizhao.setText("重新上传");
						} else if (currentPic == 2) {
							weishengxukezheng = url;
							iv_weishengxukezheng.setVisibility(View.VISIBLE);
							iv_weishengxukezheng
									.setImageBitmap(SmallTools.getimage(
											localPath, 160, 160, 400));
							btn_weishengxukezheng.setText("重新上传");
						}
						SmallTools.toast(RegisterAct.this, "上传成功");
						break;
					case 2:
						SmallTools.toast(RegisterAct.this, "上传失败");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Any network or parse failure dismisses the spinner and toasts, and the stored
				// URL fields are not touched.
				super.onFailure(error, content);
				// 取消加载动画
				dismissProgressDialog();

				SmallTools.toast(RegisterAct.this, "提交请求失败");
			}

		});
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * 页面关联组件的事件监听
	 */
	@Override
	public void onClick(View arg0) {
		// Back and the OK button of the success dialog both close the page through
		// ActUtils.killAct.
		switch (arg0.getId()) {
		case R.id.btn_back:// 返回按钮 关闭Act
			ActUtils.killAct(this);
			break;
		case R.id.btn_commit:// 提交注册 提交注册信息
			prepareCommit();
			break;
		case R.id.ib_address:// 点位定位 用于点位定位按钮
			// Placeholder text shown until onReceiveLocation overwrites it with the resolved
			// address.
			et_address.setText("定位中……");
			mLocationClient.start();
			break;
		case R.id.btn_yingyezhizhao:// 营业执照上传 用于营业执照上传按钮响应
			// currentPic must be set before the picker starts, because the result and the upload
			// response both read it later.
			currentPic = 1;
			Intent i_yyzz = new Intent(this, DialogPictureAct.class);
			i_yyzz.putExtra("needCrop", false);
			startActivityForResult(i_yyzz, REQUEST_DIALOG);
			break;
		case R.id.btn_weishengxukezheng:// 卫生许可证上传 用于卫生许可证上传按钮响应
			currentPic = 2;
			Intent i_wsxk = new Intent(this, DialogPictureAct.class);
			i_wsxk.putExtra("needCrop", false);
			startActivityForResult(i_wsxk, REQUEST_DIALOG);
			break;
		case R.id.btn_protocl:// 用于"点击阅读该协议"按钮
			// 启动查看协议页面
			Intent i_showtext = new Intent(this, ShowTextAct.class);
			i_showtext.putExtra("content",
					getResources().getString(R.string.fuwuxieyi_content));
			i_showtext.putExtra("title",
					getResources().getString(R.string.fuwuxieyi));
			startActivity(i_showtext);
			break;
		}

	}

	/**
	 * 提交注册 提交注册信息
	 */
	private void prepareCommit() {// 获取各信息，并验证合法性
		// Most fields are trimmed, so a name of only spaces counts as empty.
		String name = et_name.getText().toString().trim();
		String pwd1 = et_pwd1.getText().toString().trim();
		String pwd2 = et_pwd2.getText().toString().trim();
		int type = s_type.getSelectedItemPosition();
		String storeName = et_store_name.getText().toString().trim();
		String telphone = et_zuojihaoma.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String lianxiren = et_lianxiren.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		int startTime = s_star_time.getSelectedItemPosition();
		int endTime = s_end_time.getSelectedItemPosition();
		// The discount fields are not trimmed; they are only checked and sent for WM.
		String man = et_man.getText().toString();
		String youhui = et_youhui.getText().toString();
		String tuijianren = et_tuijianren.getText().toString().trim();

		// The checks run in order and stop at the first failure with a single toast; only the
		// final else sends the request.
		if (TextUtils.isEmpty(name)) {
			SmallTools.toast(
					this,
					getResources().getString(
							R.string.qingshuruzhanghaoming));
		} else if (!name.matches("^.{7,16}$")) {
			SmallTools.toast(this, "账号名不合法");
		} else if (TextUtils.isEmpty(pwd1)) {
			SmallTools.toast(this, "请设置密码");
		} else if (!pwd1.matches("^.{7,16}$")) {
			SmallTools.toast(this, "密码不合法");
		} else if (TextUtils.isEmpty(pwd2)) {
			SmallTools.toast(this, "请确认密码");
		} else if (!pwd1.equals(pwd2)) {
			SmallTools.toast(this, "密码不一致");
		} else if (type != YWY && TextUtils.isEmpty(storeName)) {
			SmallTools.toast(this, "请输入店铺名称");
		} else if (type != YWY && TextUtils.isEmpty(telphone)) {
			SmallTools.toast(this, "请输入座机号码");
		} else if (type != YWY && (TextUtils.isEmpty(address) || bdl == null)) {
			// 需要已完成定位，才能提交经纬度
			SmallTools.toast(this, "请定位您的店铺地址");
		} else if (TextUtils.isEmpty(lianxiren)) {
			SmallTools.toast(this, "请填入联系人");
		} else if (TextUtils.isEmpty(mobile)) {
			SmallTools.toast(this, "请输入联系电话");
		} else if (!mobile.matches("^1\\d{10}$")) {
			SmallTools.toast(this, "联系电话请填手机号");
		} else if (type == WM
				&& (TextUtils.isEmpty(man) || TextUtils.isEmpty(youhui))) {
			SmallTools.toast(this, "请设置优惠类型");
		} else if (type == WM && !"0".equals(youhui)
				&& Integer.parseInt(man) <= Integer.parseInt(youhui)) {
			SmallTools.toast(this, "优惠类型设置不合理");
		} else if (type != YWY && yingyezhizhao == null) {
			SmallTools.toast(this, "请上传营业执照");
		} else if (type == WM && weishengxukezheng == null) {
			SmallTools.toast(this, "请上传卫生许可证");
		} else if (!cb_agree.isChecked()) {
			SmallTools.toast(this, "请仔细阅读服务协议");
		} else {
			RequestParams rp = new RequestParams();
			rp.put("userName", name);
			rp.put("password", pwd1);
			// Maps the spinner position to the server's type code: PLD sends "2", WM sends "3",
			// YWY sends "1".
			rp.put("type", (type == PLD ? "2" : (type == WM ? "3" : "1")));
			rp.put("contact", lianxiren);
			rp.put("contactNum", mobile);
			rp.put("recommended", tuijianren);
			if (type != YWY) {
				rp.put("nickname", storeName);
				rp.put("number", telphone);
				rp.put("address", address);
				// Sends the labels, not the positions; start position 2 and end position 5 give
				// time[2] + "-" + time[5].
				rp.put(
						"businessHours",
						getResources().getStringArray(R.array.time)[startTime]
								+ "-"
								+ getResources().getStringArray(R.array.time)[endTime]);
				rp.put("full", man);
				rp.put("reduce", youhui);
				rp.put("businessLicense", yingyezhizhao);
				rp.put("hygieneLicense", weishengxukezheng);
				// Safe to read here because the address check above rejected a null bdl for every
				// non-YWY type.
				rp.put("latitude", bdl.getLatitude() + "");
				rp.put("longitude", bdl.getLongitude() + "");
				// All store fields are added first, and PLD then drops the WM-only ones, so PLD
				// sends neither discount values nor the hygiene permit.
				if (type == PLD) {
					rp.remove("full");
					rp.remove("reduce");
					rp.remove("hygieneLicense");
				}
			}
			register(rp);
		}
	}

	/**
	 * 用于提交注册信息
	 * 
	 * @param rp
	 *            提交的验证过的参数
	 */
	private void register(RequestParams rp) {
		// 显示加载动画
		showProgressDialog(null, null);

		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.post("http://203.0.113.10/convenience/phoneBM/register", rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// 取消加载动画
				dismissProgressDialog();

				try {
					// 0 opens the success dialog with this activity as its listener, 1 is a
					// general failure and 2 means the account name is taken; other codes show
					// nothing.
					switch (response.getInt("message")) {
					case 0:// 注册成功
						new DialogFactory().createDialog(RegisterAct.this,
								getString(R.string.zhucechanggong),
								getString(R.string.dengdaishenghe), "确定", null,
								RegisterAct.this).show();
						break;
					case 1:// 注册失败
						SmallTools.toast(RegisterAct.this, "注册失败");
						break;
					case 2:// 账号名被占用
						SmallTools.toast(RegisterAct.this, "该账户名已被注册");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// 取消加载动画
				dismissProgressDialog();

				SmallTools.toast(RegisterAct.this, "提交请求失败");
			}
		});
	}

	/**
	 * 定位成功信息回调处理 用于接收定位信息
	 */
	@Override
	public void onReceiveLocation(BDLocation bdl) {
		// Keeping the location object, not just its text, lets prepareCommit send latitude and
		// longitude later, even if the user edits the address.
		this.bdl = bdl;
		et_address.setText(bdl.getAddrStr());
		et_address.setEnabled(true);// 允许编辑
		// Stopping here limits each button press to one fix, even though the scan span would keep
		// reporting.
		mLocationClient.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any locating still running when the page closes, for example after Back is pressed
		// before a fix arrives.
		mLocationClient.stop();
	}

	/**
	 * 注册成功对话框点击回调监听
	 * 
	 * @param witchBtn
	 *            1表示确定
	 */
	@Override
	public void onButtonClick(Dialog dialog, int witchBtn) {
		switch (witchBtn) {
		// Only the confirm button is handled; it dismisses the dialog and then closes the
		// registration page.
		case DialogFactory.BTN_CONFIRM:// 确定按钮，退出注册页
			dialog.dismiss();
			ActUtils.killAct(this);
			break;
		}
	}
}
