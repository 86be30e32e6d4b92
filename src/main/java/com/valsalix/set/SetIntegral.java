/*
 * Runs the points screen: the daily sign-in button, the points mall grid, a bottom dialog for
 * redeeming an item, and a share action. Each server call is a form POST whose JSON "message" code
 * picks the outcome. Results are written into the shared MyApplication.user object and mirrored
 * into the text views. The activity's details list is handed by reference to the grid adapter, so
 * checkMall refills that same list and then notifies the adapter. Tapping a grid item stores it in
 * nmlist and shows the dialog built once by dia(), whose handlers all read nmlist.
 */
package com.valsalix.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.valsalix.asynchttp.AsyncHttpClient;
import com.valsalix.asynchttp.JsonHttpResponseHandler;
import com.valsalix.asynchttp.RequestParams;
import com.valsalix.bean.MallList;
import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.act.ShowTextAct;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetIntegral extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView>, PlatformActionListener {
	/**
	 * Shared by every grid cell: stub, empty and error drawables, memory and disk caching, and
	 * corners rounded with radius 20.
	 */
	private DisplayImageOptions options;
	private RelativeLayout rlReturn8;
	private TextView btIntearaltask, btRecord, btIntegrarule, tvIintearald,
			tvIintearalb;
	private Button btShare, btWhite;
	private EditText ed2, ed3;
	private TextView ed1;
	private Dialog dialog;
	private PullToRefreshGridView glists;
	private GridView mGridView;
	private MyAdatper myAdatper;

	/**
	 * The same list instance the adapter reads; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing current data.
	 */
	private List<MallList> details = new ArrayList<MallList>();

	/**
	 * Item last tapped in the grid; the dialog's show handler and its confirm button both read it.
	 */
	private MallList nmlist;
	private SharedPreferences sp;

	private TextView userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral);

		// 显示配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		// The "soft" preferences supply the username shown in the header.
		sp = getSharedPreferences("soft", Context.MODE_PRIVATE);
		btIntearaltask = (TextView) findViewById(R.id.btIntearaltask);
		btRecord = (TextView) findViewById(R.id.btRecord);
		btIntegrarule = (TextView) findViewById(R.id.btIntegrarule);
		rlReturn8 = (RelativeLayout) findViewById(R.id.rlReturn8);
		btShare = (Button) findViewById(R.id.btShare);
		btWhite = (Button) findViewById(R.id.btWhite); // signin
		tvIintearald = (TextView) findViewById(R.id.tvIintearald); // 连续签到天数
		tvIintearalb = (TextView) findViewById(R.id.tvIintearalb);// 积分商城积分
		// Consecutive sign-in days from the shared user object; it selects the reward label: 0
		// gives +5, 1 gives +10, 2 gives +15, and 3 or more gives +20.
		int lianxvsign = MyApplication.user.getCountday();
		userName = (TextView) findViewById(R.id.tvIintearala);
		userName.setText(sp.getString("username", ""));
		// A sign value of 0 means not yet signed in today, so the button stays enabled and shows
		// today's reward.
		if(MyApplication.user.getSign() == 0){
			if (lianxvsign == 0) {
				btWhite.setText("签到+5");
			} 
			else if (lianxvsign == 1) {
				btWhite.setText("签到+10");
			} 
			else if (lianxvsign == 2) {
				btWhite.setText("签到+15");
			}
			else if (lianxvsign > 2) {
				btWhite.setText("签到+20");
			}
			
		}
		else{
			// Already signed today: the button is disabled and shows tomorrow's reward. A count of
			// 1 after the first day's sign-in shows "tomorrow +10".
			btWhite.setBackgroundResource(R.drawable.signout);
			btWhite.setEnabled(false);
			if (lianxvsign == 1) {
				btWhite.setText("明天签到+10");
			} 
			else if (lianxvsign == 2) {
				btWhite.setText("明天签到+15");
			}
			else if (lianxvsign > 2) {
				btWhite.setText("明天签到+20");
			}
		}
		tvIintearald.setText(MyApplication.user.getCountday() + "");
		tvIintearalb.setText(MyApplication.user.getIntegral() + "");

		// 积分商城listview
		glists = (PullToRefreshGridView) findViewById(R.id.integral_lists);
		// Click and adapter calls go to the inner GridView; the pull-to-refresh wrapper only
		// reports pull gestures to this activity.
		mGridView = glists.getRefreshableView();
		glists.setOnRefreshListener(this);
		// This only starts the request. The adapter is created just below, and the success handler
		// depends on myAdatper being set by the time it runs.
		checkMall();
		myAdatper = new MyAdatper(details);
		mGridView.setAdapter(myAdatper);

		btIntearaltask.setOnClickListener(this);
		btIntegrarule.setOnClickListener(this);
		rlReturn8.setOnClickListener(this);
		btShare.setOnClickListener(this);
		btWhite.setOnClickListener(this);
		btRecord.setOnClickListener(this);
		// Builds the redeem dialog before any cell can be tapped, since the cell click handler
		// calls dialog.show().
		dia();
	}

	/**
	 * One listener serves all six clickable views, dispatching on view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlReturn8:
			this.finish();
			break;
		case R.id.btShare:
			showShare();
			break;
		case R.id.btWhite:
			// Signs in the user identified by the shared bid; signIn updates the button and
			// counters itself on success.
			signIn(MyApplication.user.getBid());
			break;
		case R.id.btIntearaltask: {
			Intent intenttask = new Intent(SetIntegral.this, SetTask.class);
			startActivity(intenttask);
		}
			break;
		case R.id.btRecord: {
			Intent btrecord = new Intent(SetIntegral.this, SetMission.class);
			startActivity(btrecord);
		}
			break;
		case R.id.btIntegrarule: {
			// ShowTextAct receives its title and body as intent extras, here the points-rule
			// string resources.
			Intent intentrule = new Intent(SetIntegral.this, ShowTextAct.class).putExtra("title", getString(R.string.jifenguize)).putExtra("content", getString(R.string.signrule));
			startActivity(intentrule);
		}
			break;
		default:
			break;
		}
	}

	// 兑换的弹出框
	public void dia() {
		// The dialog is built once and reused for every item; its fields are filled on show and
		// cleared on cancel.
		dialog = new Dialog(SetIntegral.this, R.style.dialogWindowAnim);
		View dv = getLayoutInflater().inflate(R.layout.exchange_goods, null);
		ed1 = (TextView) dv.findViewById(R.id.tvName1);
		ed2 = (EditText) dv.findViewById(R.id.editText2);
		ed3 = (EditText) dv.findViewById(R.id.editText3);

		Button bt1 = (Button) dv.findViewById(R.id.button1);
		// Sends a redeem request only when all three fields are non-empty; otherwise a toast says
		// no field may be empty.
		bt1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ed1 is a read-only TextView that the show handler filled with the item name, so
				// its text is what goes out as contact.
				String contact = ed1.getText().toString();
				String number = ed2.getText().toString();
				String address = ed3.getText().toString();
				if ((!TextUtils.isEmpty(contact)) && (!TextUtils.isEmpty(number))
						&& (!TextUtils.isEmpty(address))) {
					exchangeGoods(contact, number, address, nmlist.getId(),
							MyApplication.user.getBid());
				} else {
					Toast.makeText(SetIntegral.this, "任何一项不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button bt2 = (Button) dv.findViewById(R.id.button2);
		bt2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		// Copies the tapped item's name into the dialog each time it opens, so one dialog serves
		// every item.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (nmlist != null) {
					ed1.setText(nmlist.getName());
				}
			}
		});
		// Clearing on cancel makes the next opening start with empty inputs. A successful exchange
		// also goes through this path, because it calls cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				ed1.setText("");
				ed2.setText("");
				ed3.setText("");

			}
		});
		// Anchors the dialog to the bottom of the screen at full width and only as tall as its
		// content.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		// Touching outside does not close the dialog; the cancel button or back does.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(dv);
	}

	// 兑换商品网络请求
	private void exchangeGoods(String contact, String number, String address,
			String mid, String bid) {
		// Posts the contact fields with the item id (mid) and the user's bid as a UTF-8 form.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("contact", contact);
		params.put("number", number);
		params.put("address", address);
		params.put("mid", mid);
		params.put("bid", bid);
		params.setContentEncoding("UTF-8");
		client.post("http://203.0.113.10/convenience/phonePublic/exchange", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject respose) {
						super.onSuccess(statusCode, headers, respose);
						try {
							// Message 0 is success, 1 is a failed exchange, and any other value
							// means too few points.
							int msg = respose.getInt("message");
							if (msg == 0) {
								Toast.makeText(SetIntegral.this, "商品兑换成功", Toast.LENGTH_SHORT)
										.show();
								
								// The server returns the new balance, which replaces the local
								// total rather than having the item's cost subtracted here.
								int integral = respose.getInt("integral");
								MyApplication.user.setIntegral(integral);
								tvIintearalb.setText(MyApplication.user
										.getIntegral() + "");
								dialog.cancel();
							} else if (msg == 1) {
								// On failure the dialog stays open with its inputs intact.
								Toast.makeText(SetIntegral.this, "商品兑换失败", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Every code other than 0 and 1 lands here and is reported as
								// insufficient points.
								Toast.makeText(SetIntegral.this, "兑换积分不足",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A response without "message" or "integral" is only printed; the user
							// sees no toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(SetIntegral.this, "网络异常", Toast.LENGTH_SHORT).show();
						throwable.printStackTrace();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	// 定义适配器
	class MyAdatper extends BaseAdapter {

		/**
		 * Points at the activity's details list, so changes made through that list show up after
		 * notifyDataSetChanged.
		 */
		private List<MallList> details;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public MyAdatper(List<MallList> details) {
			super();
			this.details = details;
		}

		public int getCount() {
			return details.size();
		}

		public Object getItem(int position) {
			return details.get(position);
		}

		/**
		 * Item ids are just positions, so they are not stable across reloads.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a new cell is inflated only when there is no recycled
		 * view, and the holder is kept in the view's tag.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolders viewHolder = null;
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.intergral_list_item, null);
				viewHolder = new ViewHolders();
				viewHolder.tvOrangea = (TextView) view
						.findViewById(R.id.tvOrangea);

				viewHolder.ivA = (ImageView) view.findViewById(R.id.ivAa);
				viewHolder.nametv1 = (TextView) view.findViewById(R.id.textView1);

				// The listener is attached only when a cell is first inflated and is reused after
				// recycling. It therefore looks the position up from the grid at click time rather
				// than capturing the position argument, which would point at the wrong item once
				// the cell shows another row.
				viewHolder.ivA.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nmlist = details.get(mGridView.getPositionForView(v));
						dialog.show();
					}
				});

				view.setTag(viewHolder);

			} 
			else {
				view = convertView;
				viewHolder = (ViewHolders) view.getTag();
			}
			// Bound on every call, for new and recycled cells alike, so a reused cell never keeps
			// the previous row's price, image or name.
			MallList mlists = details.get(position);
			viewHolder.tvOrangea
					.setText(mlists.getIntegral() + "");
			ImageLoader.getInstance().displayImage(mlists.getPicture(),
					viewHolder.ivA, options, animateFirstListener);
			viewHolder.nametv1.setText(mlists.getName());
			return view;
		}

		/**
		 * Only the first field of each group is assigned in getView.
		 */
		class ViewHolders {
			TextView tvOrangea,tvOrangeb,tvOrangec,tvOranged;
			ImageView ivA, ivB, ivC, ivD;
			TextView nametv1, nametv2, nametv3, nametv4;

		}
	}

	/**
	 * A share listener that logs the result map on completion, prints errors and ignores
	 * cancellation; it grants no points.
	 */
	class OneKeyShareCallback implements PlatformActionListener {

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			Log.d(getClass().getSimpleName(), res.toString());
		}

		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
		}

		public void onCancel(Platform plat, int action) {
		}
	}

	// 一键分享
	private void showShare() {
		// The SDK is initialised before every share, ahead of building the OnekeyShare dialog.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// The activity itself is the callback, so a completed share reaches onComplete below,
		// which asks the server for the share reward.
		oks.setCallback(this);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.we));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText("我是分享文本");
		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl("http://sharesdk.cn");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.we));
		oks.setSiteUrl("http://sharesdk.cn");

		// 覆盖前面设置的标题、链接和文本
		oks.setTitle("云在身边");
		oks.setTitleUrl("http://mob.com");
		oks.setText("与你分享");
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		oks.show(this);
	}

	/**
	 * Shares text, plus an image if photopath is non-null, to the platform named by sharename,
	 * using Sina Weibo share params.
	 */
	public void share(String text, String photopath, String sharename) {
		Platform.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = text;
		if (photopath != null) {
			sp.imagePath = photopath;
		}
		Platform weibo = ShareSDK.getPlatform(this, sharename);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
				// Success adds 5 points to the local user only; this listener makes no server
				// request and updates no view.
				MyApplication.user.setIntegral(MyApplication.user.getIntegral() + 5);
				System.out.println("分享成功");
			}

			public void onError(Platform plat, int action, Throwable t) {
			}

			public void onCancel(Platform plat, int action) {
				System.out.println("");
			}
		});
		weibo.share(sp);
	}

	/**
	 * Fades an image in for 500 ms only the first time its URI is shown. Later loads of the same
	 * URI, for example on recycled cells, appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the set of URIs already shown is shared by all listener
		 * instances for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// 签到网络请求
	private void signIn(String bid) {
		// Sends only the bid. The server decides whether today's sign-in counts, and the reward is
		// computed locally from the consecutive-day count.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.setContentEncoding("UTF-8");
		client.post("http://203.0.113.10/convenience/phoneBM/Sign", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("take",response.toString());
						try {
							// 0 means signed in now, 1 means already signed in today, and anything
							// else is a failure.
							int res = response.getInt("message");
							if (res == 0) {
								// Worked example: a count of 2 and a total of 100 give 115 points
								// and a count of 3, and the button then shows tomorrow's +20.
								int lianxvsign = MyApplication.user.getCountday();
								long oldIntegral = MyApplication.user
										.getIntegral();
								if (lianxvsign == 0) {
									oldIntegral +=5;
									btWhite.setText("明天签到+10");
								} 
								else if (lianxvsign == 1) {
									oldIntegral +=10;
									btWhite.setText("明天签到+15");
								} 
								else if (lianxvsign == 2) {
									oldIntegral +=15;
									btWhite.setText("明天签到+20");
								}
								else if (lianxvsign > 2) {
									oldIntegral +=20;
									btWhite.setText("明天签到+20");
								}
								// The local total and streak are written back to the shared user
								// object, so other screens read the updated values.
								MyApplication.user.setIntegral(oldIntegral);
								// The count is incremented after the reward is chosen, so the
								// reward always uses the day count from before today's sign-in.
								lianxvsign++;
								MyApplication.user.setCountday(lianxvsign);
								MyApplication.user.setSign(1);

								tvIintearalb.setText(oldIntegral + "");
								tvIintearald.setText(lianxvsign + "");
								btWhite.setBackgroundResource(R.drawable.signout);
								btWhite.setEnabled(false);
								Toast.makeText(SetIntegral.this, "签到成功", Toast.LENGTH_SHORT)
										.show();
							} else if (res == 1) {
								// The server says today is already done; the button and counters
								// are left unchanged.
								Toast.makeText(SetIntegral.this, "今日已签到", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(SetIntegral.this, "签到失败", Toast.LENGTH_SHORT)
										.show();

							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(SetIntegral.this, "签到网络异常", Toast.LENGTH_SHORT).show();
						throwable.printStackTrace();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	// 查询积分商城商品网络请求
	private void checkMall() {
		// Loads the whole mall list in one request; both pull directions call this, so there is no
		// paging.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Type "2" is the only filter sent with the query.
		params.put("type", "2");
		params.setContentEncoding("UTF-8");
		client.post("http://203.0.113.10/convenience/phonePublic/querymall", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject respose) {
						super.onSuccess(statusCode, headers, respose);

						try {
							// "mallList" holds a JSON array, which Gson turns into MallList
							// objects through the TypeToken's generic type.
							String json = respose.getString("mallList");
							Log.i("checkMall:",json);
							Gson gson = new Gson();
							ArrayList<MallList> ordersls = gson.fromJson(
									json,
									new TypeToken<ArrayList<MallList>>() {
									}.getType());
							// Clear and addAll keep the list instance the adapter holds, so
							// notifyDataSetChanged is enough to redraw the grid.
							details.clear();
							details.addAll(ordersls);

							myAdatper.notifyDataSetChanged();
							// Stops the pull indicator; the failure handler does the same.
							glists.onRefreshComplete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(SetIntegral.this, "积分商品网络异常", Toast.LENGTH_SHORT).show();
						glists.onRefreshComplete();
						throwable.printStackTrace();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}
	// 分享
		private void ushare(String bid) {
			// Reports a completed share so the server can grant the share reward for this bid.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("bid", bid);
			params.setContentEncoding("UTF-8");
			client.post("http://203.0.113.10/convenience/phonePublic/share", params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// 0 adds 5 points to the local total; any other code is reported
								// as more than three shares.
								int message = response.getInt("message");
								if (message == 0) {
									MyApplication.user.setIntegral(MyApplication.user.getIntegral() + 5);
									Toast.makeText(SetIntegral.this, "积分添加成功", Toast.LENGTH_SHORT)
											.show();
								}else{
									Toast.makeText(SetIntegral.this, "你已分享超过三次", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(SetIntegral.this, "网络异常", Toast.LENGTH_SHORT)
									.show();
							throwable.printStackTrace();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}


	/**
	 * A pull in either direction reloads the full list.
	 */
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		checkMall();
	}

	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		checkMall();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
		
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		 // Called when OnekeyShare reports a finished share; the server call then decides whether
		 // points are granted.
		 ushare(MyApplication.user.getBid());
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader is a process-wide singleton, so this clears cached images for every screen,
		// not only this one.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	
	}

}
