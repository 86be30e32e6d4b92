/*
 * Builds a two-tab order screen. Both fragments are created and added to one container once, and
 * each tap only flips which one is visible, so neither fragment is rebuilt when the user switches
 * tabs.
 */
package cn.com.daldenia.test;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valsalix.yzsbsjb.R;

// 已接单 / 已完成 两个订单列表，用标签切换
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private OrderListFragment orderList;
	private OrderComListFragment orderComList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);
		orderList = new OrderListFragment();
		orderComList = new OrderComListFragment();
		// The completed list is hidden in the same transaction that adds it, so the first tab is
		// the one that shows at start.
		getSupportFragmentManager().beginTransaction().add(R.id.flOrders, orderList)
				.add(R.id.flOrders, orderComList).hide(orderComList).commit();
		findViewById(R.id.btOrders).setOnClickListener(this);
		findViewById(R.id.btOrdersCom).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any click that does not come from btOrders takes the else branch and shows the completed
		// list.
		if (v.getId() == R.id.btOrders) {
			ft.show(orderList).hide(orderComList);
		} else {
			ft.show(orderComList).hide(orderList);
		}
		ft.commit();
	}
}
