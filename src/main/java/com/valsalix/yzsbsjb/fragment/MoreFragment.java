/*
 * Builds the settings screen hosted by MainAct. Its rows open activities, dial a number, log out
 * or check for updates, and a checkbox posts a store open/closed switch to the server. The update
 * path runs getServerVersion, which compares the installed versionCode with the server's number.
 * On confirm it starts a worker thread running downLoadAPK, which streams the APK into updateFile
 * and calls createNotification with rising percentages. updateFile is static state: downLoadAPK
 * sets it, and createNotification reads it at 100%. The checkbox mirrors StaticData.user's reason,
 * where "0" means checked and "1" unchecked.
 */
package com.valsalix.yzsbsjb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.act.AboutUsActivity;
import com.valsalix.yzsbsjb.act.FankuiAct;
import com.valsalix.yzsbsjb.act.JiFenActivity;
import com.valsalix.yzsbsjb.act.LoginAct;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.act.MyZhangdanAct;
import com.valsalix.yzsbsjb.act.ShowTextAct;
import com.valsalix.yzsbsjb.act.UserInfoAct;
import com.valsalix.yzsbsjb.base.BaseFragmentActivity;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.ActUtils;
import com.valsalix.yzsbsjb.uitls.DialogFactory;
import com.valsalix.yzsbsjb.uitls.SmallTools;
import com.valsalix.yzsbsjb.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Set in onAttach. The cast means only a MainAct can host this fragment, and its
	 * progress-dialog methods are called directly through this field.
	 */
	MainAct context;
	TextView tv_user_info;
	TextView tv_my_zhangdan;
	TextView tv_share;
	TextView tv_version;
	TextView tv_jifen_store;
	TextView tv_yijian;
	TextView tv_about_us;
	TextView tv_help;
	LinearLayout ll_telephone;
	Button btn_logout;
	CheckBox cb_store_open_close;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (MainAct) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		findViews(view);
		init();
		control();
		return view;
	}

	/**
	 * Runs before control() attaches the checked listener, so unchecking here only syncs the view
	 * with a stored reason of "1" and posts nothing to the server.
	 */
	private void init() {
		if ("1".equals(StaticData.user.getReason())) {
			cb_store_open_close.setChecked(false);
		}
	}

	private void control() {
		tv_share.setOnClickListener(this);
		tv_version.setOnClickListener(this);
		tv_yijian.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		ll_telephone.setOnClickListener(this);
		tv_jifen_store.setOnClickListener(this);
		tv_about_us.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		tv_user_info.setOnClickListener(this);
		tv_my_zhangdan.setOnClickListener(this);
		cb_store_open_close.setOnCheckedChangeListener(this);

	}

	private void findViews(View view) {
		tv_my_zhangdan = (TextView) view.findViewById(R.id.tv_my_zhangdan);
		tv_user_info = (TextView) view.findViewById(R.id.tv_user_info);
		tv_share = (TextView) view.findViewById(R.id.tv_share);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		tv_jifen_store = (TextView) view.findViewById(R.id.tv_jifen_store);
		tv_yijian = (TextView) view.findViewById(R.id.tv_yijian);
		tv_about_us = (TextView) view.findViewById(R.id.tv_about_us);
		tv_help = (TextView) view.findViewById(R.id.tv_help);
		ll_telephone = (LinearLayout) view.findViewById(R.id.ll_telephone);
		btn_logout = (Button) view.findViewById(R.id.btn_logout);
		cb_store_open_close = (CheckBox) view
				.findViewById(R.id.cb_store_open_close);

	}

	/*
	 * 获取本地软件版本号
	 */

	public static PackageInfo getLocalVersion(Context context) {
		// Stays null when the package manager cannot find this app's own package; the exception is
		// only logged.
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Shows a progress dialog, posts type=1 to the version endpoint and builds the result dialog
	 * in the response handler. Because of the casts, context must be a BaseFragmentActivity. With
	 * isAutoCheck true, an up-to-date result closes silently, so only an available update shows a
	 * dialog; with false the user always gets one.
	 */
	public static void getServerVersion(final Context context, final boolean isAutoCheck) {
		final PackageInfo pi = getLocalVersion(context);
		((BaseFragmentActivity) context).showProgressDialog(null, null);
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("type", "1");
		ahc.post("http://203.0.113.10/convenience/phonePublic/getVersion", rp,
				new JsonHttpResponseHandler() {
					public void onSuccess(org.json.JSONObject response) {
						super.onSuccess(response);
						((BaseFragmentActivity) context).dismissProgressDialog();
						try {
							// Expects address (the APK URL), number (compared with versionCode)
							// and name (shown and used in the file name). A missing key lands in
							// the JSONException catch and no dialog appears.
							final String url = response.getString("address");
							Log.d("aaa", "address=" + url);
							final int serverVersionCode = response
									.getInt("number");
							final String serverVersionName = response
									.getString("name");
							String title = "检查版本";
							String message;
							String confirm = null;
							String cancel = null;
							// Example: installed code 5 and server number 6 offers the update with
							// both buttons; 6 against 6 falls to the else branch.
							if (pi.versionCode < serverVersionCode) {
								message = "最新版本：" + serverVersionName + "\n当前版本："
										+ pi.versionName;
								confirm = "立即更新";
								cancel = "暂不更新";
							} else {
								if(isAutoCheck){
									return;
								}
								message = "当前版本：" + pi.versionName
										+ "\n当前版本无需更新。";
								// Only a cancel label is set here, so confirm stays null in the
								// up-to-date dialog.
								cancel = "确定";
							}
							new DialogFactory()
									.createDialog(
											context,
											title,
											message,
											confirm,
											cancel,
											new DialogFactory.OnDialogButtonClickListener() {
												public void onButtonClick(
														Dialog dialog,
														int whichBtn) {
													switch (whichBtn) {
													case DialogFactory.BTN_CANCEL:
														dialog.dismiss();
														break;
													case DialogFactory.BTN_CONFIRM:
														dialog.dismiss();
														// 下载新版本
														createNotification(0,context);
														new Thread(
																new Runnable() {
																	public void run() {
																		downLoadAPK(
																				serverVersionName,
																				url,
																				context);
																	}
																}).start();
														break;
													}
												}
											}).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						((BaseFragmentActivity) context).dismissProgressDialog();
						Toast.makeText(context, "服务器无响应", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/*
	 * 创建通知栏
	 */
	@SuppressLint("NewApi")
	public static void createNotification(int progress, Context context) {
		// Every call posts under id 1111, so each progress step replaces the same notification
		// instead of adding one. downLoadAPK's failure path cancels it by that same id.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setSmallIcon(R.drawable.launch);
		builder.setContentTitle("下载新版本");
		builder.setTicker(progress < 100 ? "正在下载新版本" : "下载任务已完成");
		builder.setContentText(progress < 100 ? progress + "%" : "下载完成，点击安装");
		builder.setProgress(100, progress, false);
		builder.setOngoing(true);
		// Only at exactly 100 does the notification get a tap action that opens updateFile as an
		// APK install, so downLoadAPK must already have set updateFile. Auto-cancel lets that tap
		// remove a notification that is otherwise ongoing.
		if (progress == 100) {
			Uri uri = Uri.fromFile(updateFile);
			Intent t = new Intent(Intent.ACTION_VIEW);
			t.setDataAndType(uri, "application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					t, 0);
			builder.setAutoCancel(true);
			builder.setContentIntent(contentIntent);
		}
		Notification n = builder.build();
		nm.notify(1111, n);
	}

	/*
	 * 下载新版本
	 */
	static File updateFile;

	/**
	 * Runs on a worker thread. When external storage is mounted, it targets store/store<name>.apk
	 * under external storage, creating the folder and an empty file first. It then streams the URL
	 * into that file in 1 KB chunks, overwriting any old content.
	 */
	public static void downLoadAPK(String serverVersionName, String s_url,
			final Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File updateDir = new File(Environment.getExternalStorageDirectory()
					+ "/store");
			File apkFile = new File(updateDir + "/store" + serverVersionName
					+ ".apk");
			// Rejects a version name whose canonical path would leave the store folder, such as
			// one containing path separators, before any folder or file is created.
			if (!isInsideDir(updateDir, apkFile)) {
				return;
			}
			updateFile = apkFile;
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		int downloadCount = 0;
		int temp = 0;
		int count;
		try {
			URL url = new URL(s_url);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();
			hc.setConnectTimeout(10000); // 设置连接超时
			// Can be -1 when the server sends no length; that case is handled after the loop.
			count = hc.getContentLength(); // 首先获得数据长度
			// Only a 404 is turned into an explicit exception here.
			if (hc.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				throw new Exception("url fail!");
			InputStream is = hc.getInputStream();
			FileOutputStream fos = new FileOutputStream(updateFile, false);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				// Example: count 2,000,000 with 500,000 bytes read gives 25. The long multiply
				// keeps downloadCount * 100 from overflowing int on files over about 21 MB. The
				// temp check posts only when the whole percent rises, so there are at most 100
				// updates, the last at 100 with the install action.
				int progress = count > 0 ? (int) (downloadCount * 100L / count) : 0;
				if (progress > temp) {
					temp = progress;
					createNotification(temp,context);
				}

			}
			// With an unknown length, progress stays 0 during the loop, so completion is posted
			// here as 100 to attach the install action.
			if (count <= 0)
				createNotification(100, context);
			if (hc != null) {
				hc.disconnect();
			}
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1111);
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Appending the separator stops a sibling folder such as storeX from matching the prefix of
	 * store. An IOException during canonicalisation counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_user_info:
			startActivity(new Intent(context, UserInfoAct.class));
			break;
		case R.id.tv_my_zhangdan:
			startActivity(new Intent(context, MyZhangdanAct.class));

			break;
		case R.id.tv_share:
			startActivity(new Intent(context, WXEntryActivity.class));
			break;
		case R.id.tv_version:
			// A manual check passes isAutoCheck false, so an up-to-date result still shows a
			// dialog.
			getServerVersion(context, false);
			break;
		case R.id.tv_jifen_store:
			startActivity(new Intent(getActivity(), JiFenActivity.class));
			break;
		case R.id.tv_yijian:
			startActivity(new Intent(getActivity(), FankuiAct.class));
			break;
		case R.id.tv_about_us:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		case R.id.tv_help:
			Intent au = new Intent(getActivity(), ShowTextAct.class);
			au.putExtra("title", "使用帮助");
			au.putExtra("content", getResources().getString(R.string.help));
			startActivity(au);
			break;
		case R.id.ll_telephone:
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel://" + getActivity().getString(R.string.telephone)));
			startActivity(intent);
			break;
		case R.id.btn_logout:
			// Logout drops the in-memory user and blanks the saved name and pwd in the Login
			// preferences before opening LoginAct.
			StaticData.user = null;
			SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("name", "");
			editor.putString("pwd", "");
			editor.commit();
			ActUtils.killAct(context);
			Intent i = new Intent(context, LoginAct.class);
			startActivity(i);

			break;
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		// The server flag is the inverse of the box: checked sends "0" and unchecked "1", the same
		// encoding as StaticData.user's reason.
		String curFlag = isChecked ? "0" : "1";
		// Skips the request when the box already matches the stored reason. This also stops a
		// loop: when a failure below calls setChecked(!isChecked), the listener fires again with
		// the stored value and posts nothing.
		if (!curFlag.equals(StaticData.user.getReason())) {
			RequestParams rp = new RequestParams();
			rp.put("bid", StaticData.user.getBid());
			rp.put("operatingstate", isChecked ? "0" : "1");
			context.showProgressDialog(null, null);
			new AsyncHttpClient().post(
					"http://203.0.113.10/convenience/phoneBM/Switch", rp,
					new JsonHttpResponseHandler() {
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							context.dismissProgressDialog();
							try {
								// A message of 1 commits the new reason locally; 0 reverts the box
								// to its previous state.
								int message = response.getInt("message");
								switch (message) {
								case 0:
									SmallTools.toast(context, "操作失败");
									buttonView.setChecked(!isChecked);
									break;
								case 1:
									SmallTools.toast(context, "操作成功");
									StaticData.user.setReason(isChecked ? "0"
											: "1");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							context.dismissProgressDialog();
							SmallTools.toast(context, "提交失败");
							buttonView.setChecked(!isChecked);
						}
					});
		}
	}

}
