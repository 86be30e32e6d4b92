/*
 * Shows the current user's orders, requested with status 1, in a pull-to-refresh list that can
 * reload and load more pages. onCreateView only wires the list to MyAdatper over the shared orders
 * list. The first request comes from onResume, which resets page to 1 and replaces the data each
 * time the fragment resumes. queryTaken posts the page, bid and status, parses the "orderList"
 * field with Gson and adds the result to orders before redrawing. Pulling down reloads page 1, and
 * pulling up requests the next page and appends it.
 */
package cn.com.daldenia.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalix.asynchttp.AsyncHttpClient;
import com.valsalix.asynchttp.JsonHttpResponseHandler;
import com.valsalix.asynchttp.RequestParams;
import com.valsalix.bean.ChildList;
import com.valsalix.bean.OrderDetail;
import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView list;
	private MyAdatper myAdater;
	private ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();
	/**
	 * Page number sent with each request. onResume and pull-down reset it to 1, and pull-up raises
	 * it.
	 */
	private int page =1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.orderlist, container, false);
		list = (PullToRefreshListView) v.findViewById(R.id.ma_orderlist);
		list.setOnRefreshListener(this);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		myAdater = new MyAdatper(orders);
		// No request is made here. Data arrives from onResume, which runs after the view is
		// created.
		list.setAdapter(myAdater);

		return v;
	}
	
	//获取接单信息数据
	private void queryTaken(final boolean clearornot){
		AsyncHttpClient client = new AsyncHttpClient();
	
		RequestParams params = new RequestParams();
		
		params.put("page", String.valueOf(page));
		Log.i("eeeee", "page="+page);
		params.put("bid", MyApplication.user.getBid());
		Log.i("eeeee", "bid="+MyApplication.user.getBid());
		// Status 1 selects which of the user's orders the server returns, unlike the 2 sent by
		// OrderComListFragment.
		params.put("status", 1);		

		params.setContentEncoding("UTF-8");
		client.post("http://203.0.113.1/convenience/phoneOrder/queryMyOrder", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try{
					String orderList = response.getString("orderList");
					Gson gson = new Gson();
					
					// True on resume and on pull-down, so the reply replaces the list. False on
					// pull-up, so the reply is appended after the earlier pages.
					if(clearornot){
						orders.clear();
					}
					ArrayList<OrderDetail> ordersls = gson.fromJson(orderList,new TypeToken<ArrayList<OrderDetail>>() {}.getType());
					orders.addAll(ordersls);
					
					myAdater.notifyDataSetChanged();
					// The indicator must be stopped here and in the catch and failure paths, or
					// the list stays in its loading state.
					list.onRefreshComplete();
					Log.i("hello", orders.toString());
					}catch(Exception e){
						list.onRefreshComplete();
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {				
				Log.i("hello", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
				// Undoes the increment from a failed pull-up. If page went from 3 to 4 and the
				// request fails, it returns to 3, so the next pull-up requests 4 again.
				if(!clearornot){
					page--;
				}
				list.onRefreshComplete();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});		
	}
	
	//自定义适配器
	class MyAdatper extends BaseAdapter {

		private ArrayList<OrderDetail>  details;
		public MyAdatper(ArrayList<OrderDetail>  details){
			this.details = details;
			
		}
		
		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int arg0) {
			return details.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Inflates a fresh row for every position. Rows whose quickType is 1 get the detailed
		 * layout with goods and phone; all others get the short layout.
		 */
		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {
			//初始化视图
			 View view;
			//给控件赋值
			 final OrderDetail or = details.get(position);
			if(or.getQuickType()==1){
				 view = LayoutInflater.from(getActivity()).inflate(R.layout.maindentlistitem, null);
				 ViewHolders holders = new ViewHolders();
					holders.tvOrdernumbera = (TextView) view.findViewById(R.id.ma_tvOrdernumbera);
					holders.tvGoodsnumbera = (TextView) view.findViewById(R.id.ma_tvGoodsnumbera);
					holders.tvDeliverya = (TextView) view.findViewById(R.id.ma_tvDeliverya);
					holders.tvOrdera = (TextView) view.findViewById(R.id.ma_tvOrdera);
					holders.tvCommoditya = (TextView) view.findViewById(R.id.ma_tvCommoditya);
					holders.tvDeala = (TextView) view.findViewById(R.id.ma_tvDeala);
					holders.tvphone = (TextView) view.findViewById(R.id.ma_tvphone);
					holders.tvRemarka = (TextView) view.findViewById(R.id.ma_tvRemarka);
					holders.bnt = (Button) view.findViewById(R.id.ma_btRemark);
					view.setTag(holders);
					holders.tvOrdernumbera.setText(""+or.getOrderNum());
				
					ArrayList<ChildList> cls = or.getChildList();
					// Builds text such as "Teax2、Ricex1" for children Tea with 2 and Rice with 1,
					// and a count of 3. Address, amount and count stay as the layout had them when
					// the child list is null or empty.
					if(cls!=null && cls.size()>0){
						String s = "";
						int count = 0;
						for(int i=0 ;i<cls.size();i++){
							if(i<or.getChildList().size()-1){
								s += or.getChildList().get(i).getName()+"x"+or.getChildList().get(i).getCommodityNum()+"、";
							}else{
								s += or.getChildList().get(i).getName()+"x"+or.getChildList().get(i).getCommodityNum();
							}
							count+= or.getChildList().get(i).getCommodityNum();
						}
						holders.tvGoodsnumbera.setText(s);
						holders.tvDeliverya.setText(or.getAddress());
						holders.tvOrdera.setText("￥"+or.getAmount());
						holders.tvCommoditya.setText(""+count);						
					}
				// Payment types 0 and 1 get fixed labels. Any other value leaves the text the
				// layout had.
				int type = details.get(position).getType();
				if(type==0){
					holders.tvDeala.setText("在线支付");
				}else if(type==1){
					holders.tvDeala.setText("货到付款");
				}
				holders.tvphone.setText(details.get(position).getPhone());
				holders.tvRemarka.setText(details.get(position).getRemarks());
			}else{
				
				 view = LayoutInflater.from(getActivity()).inflate(R.layout.shortcut, null);	
				 ViewHolders holders = new ViewHolders();
					holders.tvOrdernumbera = (TextView) view.findViewById(R.id.tvOrdernumbera);
					holders.tvRemarka = (TextView) view.findViewById(R.id.tvRemarka);
					holders.tvDeliverya = (TextView) view.findViewById(R.id.tvDeliverya);
					holders.tvDeala =(TextView) view.findViewById(R.id.tvDeala);
					holders.bnt = (Button) view.findViewById(R.id.btRemarka);
					// In the short layout the button only shows a fixed label on the signout
					// background, and no click handler is attached.
					holders.bnt.setText("已接单");
					holders.bnt.setBackgroundResource(R.drawable.signout);
					
					view.setTag(holders);
					holders.tvOrdernumbera.setText(""+or.getOrderNum());
				String ad = or.getAddress();
				holders.tvDeliverya.setText(ad);
				int type = details.get(position).getType();
				if(type==0){
					holders.tvDeala.setText("在线支付");
				}else if(type==1){
					holders.tvDeala.setText("货到付款");
				}				
				holders.tvRemarka.setText(details.get(position).getRemarks());
			}
			
			return view;

		}
		
		class ViewHolders {
			TextView tvOrdernumbera;//订单编号
			TextView tvGoodsnumbera; //商品列表
			TextView tvDeliverya; //送货地址
			TextView tvOrdera; //订单金额
			TextView tvCommoditya; //商品数量
			TextView tvDeala; //送付款方式
			TextView tvphone;//电话
			TextView tvRemarka; //顾客备注
			Button bnt; //接单按钮
		}		
	}
	
	//上拉下拉事件监听器方法
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		queryTaken(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		queryTaken(false);
	}	
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			// Redraws from the orders already held when the fragment is shown again, without a new
			// request.
			myAdater.notifyDataSetChanged();
		}
		super.onHiddenChanged(hidden);
	}
	
	
	//页面重启方法
	@Override
	public void onResume() {
		super.onResume();
		// Each resume throws away the pages added by pull-up and fetches page 1 again.
		page = 1;
		queryTaken(true);
		System.out.println("Orlf_onResume");
		
	}
	
	
}
