/*
 * Binds a list of OrderBean records to item_order rows and lets each row's button either claim an
 * order or cancel it on the server. ViewHolder caches a row's views and also serves as the
 * button's click listener and the cancel dialog's button listener. The `where` field picks one of
 * three display modes for every row. A tap goes to a confirmation dialog and then cancelOrder when
 * the order status is "1", or straight to jiedan otherwise. On a server reply of 0 the tapped
 * order is removed from the shared list and the adapter refreshes. The context must be a
 * BaseFragmentActivity, and a MainAct for a successful claim, because it is cast to both.
 */
package com.valsalix.yzsbsjb.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.JsonHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.base.BaseFragmentActivity;
import com.valsalix.yzsbsjb.bean.CommodityBean;
import com.valsalix.yzsbsjb.bean.OrderBean;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.uitls.DialogFactory;
import com.valsalix.yzsbsjb.uitls.SmallTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {
	List<OrderBean> list;
	Context context;
	int where;

	/**
	 * The list is kept by reference, so the removals made in the request callbacks also change the
	 * caller's list.
	 */
	public OrderAdapter(Context context, List<OrderBean> list, int where) {
		super();
		this.where = where;
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new row is inflated against the parent without being attached, and its holder is stored as
	 * the tag so recycled rows skip the view lookups; set(position) runs on every call because a
	 * recycled row still shows its previous order.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from
					(context).inflate
					(R.layout.item_order, parent, false);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.set(position);
		return convertView;
	}

	private ViewHolder getHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.tv_order_num = (TextView) v
				.findViewById(R.id.tv_order_num);
		holder.tv_commodity_info = (TextView) v
				.findViewById(R.id.tv_commodity_info);
		holder.tv_address = (TextView) v.findViewById(R.id.tv_address);
		holder.tv_price = (TextView) v.findViewById(R.id.tv_price);
		holder.tv_count = (TextView) v.findViewById(R.id.tv_count);
		holder.tv_pay_type = (TextView) v.findViewById(R.id.tv_pay_type);
		holder.tv_telephone = (TextView) v.findViewById(R.id.tv_telephone);
		holder.tv_beizhu = (TextView) v.findViewById(R.id.tv_beizhu);
		holder.btn_qiangdan = (Button) v.findViewById(R.id.btn_qiangdan);
		holder.ll_phone = (LinearLayout) v.findViewById(R.id.ll_phone);
		holder.ll_comm = (LinearLayout) v.findViewById(R.id.ll_comm);
		holder.ll_bz = (LinearLayout) v.findViewById(R.id.ll_bz);
		// 距离
		holder.tv_juli = (TextView) v.findViewById(R.id.tv_juli);
		holder.ll_juli = (LinearLayout) v.findViewById(R.id.ll_juli);
		return holder;
	}

	class ViewHolder implements View.OnClickListener, DialogFactory.OnDialogButtonClickListener {
		TextView tv_order_num;// 订单编号
		TextView tv_commodity_info;// 商品信息
		TextView tv_address;// 下单地址
		TextView tv_price;// 订单价格
		TextView tv_count;// 商品件数
		TextView tv_pay_type;// 支付方式
		TextView tv_telephone;// 手机号码
		TextView tv_beizhu;// 备注信息
		TextView tv_juli;// 距离条
		Button btn_qiangdan;
		LinearLayout ll_phone;
		LinearLayout ll_comm;
		LinearLayout ll_bz;
		LinearLayout ll_juli;

		/**
		 * Last bound position; onClick, jiedan and cancelOrder read it to find the order behind
		 * this row.
		 */
		int position;

		public void set(int position) {

			this.
					position = position;
			OrderBean ob = list.get(position);
			// 距离
			String juli = ob.getDistance() + "米";
			// 订单编号
			String orderNum;
			// Quick type "1" shows the bare order number; any other value appends the quick-order
			// marker, e.g. "A12" becomes "A12(快捷下单)".
			if (ob.getQuickType().equals("1")) {
				orderNum = ob.getOrderNum();
			} else {
				orderNum = ob.getOrderNum() + "(快捷下单)";
			}
			// 地址
			String address = ob.getAddress();
			// 价格
			String price = "￥" + ob.getAmount();
			// 件数
			String count = ob.getCounts();
			// 付款方式
			String type;

			// Payment type "0" gives the online-payment label, "1" gives the cash-on-delivery
			// label, and any other value gives an empty label.
			if (ob.getType().equals("0")) {
				type = "在线支付";
			} else if (ob.getType().equals("1")) {
				type = "货到付款";
			} else {
				type = "";
			}

			// 手机号
			String phone = ob.getNumber();
			// 备注
			String beizhu = ob.getRemarks();
			// 商品信息
			StringBuffer wupins = new StringBuffer();
			// Items are joined as name*count with 、 between them and the trailing separator
			// removed, e.g. two items give "Tea*2、Rice*1"; a null or empty child list leaves an
			// empty string.
			if (ob.getChildList() != null) {
				for (CommodityBean cb : ob.getChildList()) {
					wupins.append(cb.getName()
							+ "*" + cb.getCommodityNum() + "、");
				}
				if (wupins.length() > 0) {
					wupins.deleteCharAt(wupins.length() - 1);
				}
			}
			tv_order_num.setText(orderNum);

			// With quick type "1" the item list is shown and the item and remark rows are visible;
			// otherwise the remarks fill the item field and both rows are hidden.
			if (ob.getQuickType().equals("1")) {
				tv_commodity_info.setText(wupins.toString());
				ll_comm.setVisibility(View.VISIBLE);
				ll_bz.setVisibility(View.VISIBLE);
			} else {
				tv_commodity_info.setText(beizhu);
				ll_comm.setVisibility(View.GONE);
				ll_bz.setVisibility(View.GONE);
			}

			// Mode 0 shows the distance and the button, hides the phone and masks the address;
			// mode 1 hides the distance and shows the phone and full address; mode 2 sets none of
			// these, so a row keeps what the layout or its last binding left.
			switch (where) {
			case 0:
				tv_juli.setText(juli);
				btn_qiangdan.setVisibility(View.VISIBLE);
				ll_phone.setVisibility(View.GONE);
				// Masking replaces the last three characters, e.g. "Room 1203" (9 chars) becomes
				// "Room 1***"; an address of three or fewer characters shows only "***".
				if (address.length() > 3) {
					tv_address.setText(address.substring(0,
							address.length() - 3) +
							"***");
				} else {
					tv_address.setText("***");
				}
				// User type "3" labels the button 接单 and every other type 抢单; jiedan later puts
				// this label in front of its success and failure toasts.
				if (StaticData.user.getType()
						.equals("3")) {
					btn_qiangdan.setText(
							"接单");
				} else {
					btn_qiangdan.setText(
							"抢单");
				}
				break;
			case 1:
				ll_juli.setVisibility(View.GONE);
				// The cancel button appears only for user type "2" and order status "1"; INVISIBLE
				// keeps its space in the row, unlike GONE.
				if (StaticData.user
						.getType().equals("2") &&
						list.get(position).getStatus()
								.equals("1"))
					{
					btn_qiangdan
							.setVisibility(View.VISIBLE);
					btn_qiangdan
							.setText("取消");
				} else {
					btn_qiangdan
							.setVisibility(View.INVISIBLE);
				}
				ll_phone.setVisibility(View.VISIBLE);
				tv_address.setText(address);
				break;
			case 2:
				break;
			}
			tv_price.setText(price);
			tv_count.setText(count);
			tv_pay_type.setText(type);
			tv_telephone.setText(phone);
			tv_beizhu.setText(beizhu);
			// The listener is set again on every bind, but it is this same holder, which reads the
			// freshly stored position.
			btn_qiangdan.setOnClickListener(this);
		}

		// 取消订单或抢单
		@Override
		public void onClick(View arg0) {
			if (list.get(position)
					.getStatus().equals("1"))
			{
				new DialogFactory().createDialog(
						context,
						"取消订单",
						"您确定要取消该订单吗？",
						"确定",
						"再想想",
						this).show();
			} else {
				jiedan();
			}
		}

		/**
		 * Sends bid and orderId; the progress dialog shown first is dismissed in both callbacks.
		 * ob is captured so that the removal targets the tapped order even if the holder is
		 * rebound before the reply.
		 */
		private void jiedan() {
			((BaseFragmentActivity) context)
					.showProgressDialog(null,
							null);
			final OrderBean ob = list.get(position);
			RequestParams rp = new RequestParams();
			rp.put("bid", StaticData.user
					.getBid());
			rp.put("orderId", ob
					.getOrderId());
			new AsyncHttpClient()
					.post("http://203.0.113.10/convenience/phoneOrder/robOrder", rp,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(
										JSONObject r) {
									super.onSuccess(r);
									((BaseFragmentActivity) context)
											.dismissProgressDialog();
									try {
										// Reply 0 removes the order, refreshes and moves to
										// MainAct's own-order view; 1 toasts failure, e.g. "抢单失败";
										// 2 says another merchant took it; other codes only
										// dismiss the dialog, and a missing key just prints the
										// stack trace.
										int result = r.getInt("message");
										switch (result) {
										case 0:
											SmallTools.toast(
											context,
															btn_qiangdan
																	.getText()
																	.toString() +
																	"成功");
											// List.remove(Object) matches by equals and removes
											// the first match only.
											list.remove(ob);
											notifyDataSetChanged();
											((MainAct) context).toMyOrder();
											break;
										case 1:
											SmallTools.toast
											(context,
															btn_qiangdan
																	.getText()
																	.toString() +
																	"失败");
											break;
										case 2:
											SmallTools.toast
											(context,
															"已被别的商家抢单");
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(
										Throwable error,
										String content) {
									super.onFailure(
											error,
											content);
									((BaseFragmentActivity) context)
											.dismissProgressDialog();
									SmallTools
											.toast(context,
													"提交请求失败");
								}
							});
		}

		@Override
		public void onButtonClick(Dialog dialog, int witchBtn) {
			switch (witchBtn) {
			case DialogFactory.BTN_CONFIRM:
				cancelOrder();
				dialog.dismiss();
				break;
			case DialogFactory.BTN_CANCEL:
				dialog.dismiss();
				break;
			}
		}

		/**
		 * Only orderId is sent. A reply of 0 removes the order and refreshes without navigating; 1
		 * toasts failure.
		 */
		private void cancelOrder() {
			((BaseFragmentActivity) context)
					.showProgressDialog(null,
							null);
			final OrderBean ob = list.get(position);
			RequestParams rp = new RequestParams();
			rp.put("orderId", ob
					.getOrderId());
			new AsyncHttpClient()
					.post("http://203.0.113.10/convenience/phoneOrder/bmCancelOrder", rp,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(
										JSONObject r) {
									super.onSuccess(r);
									((BaseFragmentActivity) context)
											.dismissProgressDialog();
									try {
										int message = r.getInt("message");
										switch (message) {
										case 0:
											SmallTools
													.toast(
															context,
															"操作成功");
											list.remove(ob);
											notifyDataSetChanged();
											break;
										case 1:
											SmallTools
													.toast(
															context,
															"操作失败");
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(
										Throwable error,
										String content) {
									super.onFailure(
											error,
											content);
									((BaseFragmentActivity) context)
											.dismissProgressDialog();
									SmallTools
											.toast(context,
													"提交请求失败");
								}
							});
		}
	}
}
