/*
 * Tests the older MainActivity order lists: taken orders in ma_orderlist and finished ones in
 * ma_ordercomlist, both loaded after login. It covers tab switching, paging, and how an order row
 * is filled. Lists load at start, so any change to the server's orders comes before
 * OldLoginJobTest.login. The static list() and text() helpers are shared with OldIntegralJobTest.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.daldenia.test.MainActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsalix.bean.OrderDetail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

/** The older order lists, taken and finished. */
public class OldOrdersJobTest extends JobTest {
	static ListView list(Activity a, int id) {
		// Unwraps the pull-to-refresh to reach its inner ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void listsFillAndTabsSwitch() {
		MainActivity m = OldLoginJobTest.login(this, "shop0001", "pass0001");
		ListView taken = list(m, R.id.ma_orderlist), done = list(m, R.id.ma_ordercomlist);
		// Both lists load asynchronously; shop0001 has two taken orders and one finished order in
		// the server data.
		waitFor(() -> taken.getAdapter().getCount() == 2 && done.getAdapter().getCount() == 1);
		assertEquals("8800121", ((OrderDetail) taken.getAdapter().getItem(0)).getOrderNum());
		assertEquals("8800123", ((OrderDetail) done.getAdapter().getItem(0)).getOrderNum());
		// Only one list is visible at a time; each tab button swaps them, and the main looper is
		// idled so the visibility change runs.
		assertTrue(taken.isShown() && !done.isShown());
		click(m, R.id.btOrdersCom);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.isShown() && !taken.isShown());
		click(m, R.id.btOrders);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(taken.isShown() && !done.isShown());
	}

	@Test
	public void pullUpPagesAndPullDownStartsOver() {
		// Twelve copies of order 121 numbered "9900"+i give 2 + 12 = 14 taken orders; the first
		// page holds 10.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> o = new HashMap<>(row(server.data.orders, "orderId", "121"));
			o.put("orderNum", "9900" + i);
			server.data.orders.add(o);
		}
		MainActivity m = OldLoginJobTest.login(this, "shop0001", "pass0001");
		PullToRefreshListView p = (PullToRefreshListView) m.findViewById(R.id.ma_orderlist);
		waitFor(() -> p.getRefreshableView().getAdapter().getCount() == 10);
		p.setLoadingMore(true);
		// Loading more fetches the remaining 4; index 13 is the copy with i = 11, numbered
		// "990011".
		waitFor(() -> p.getRefreshableView().getAdapter().getCount() == 14);
		assertEquals("990011", ((OrderDetail) p.getRefreshableView().getAdapter().getItem(13)).getOrderNum());
		// Pull-down starts over at page 1, dropping back to 10; pause and resume do the same.
		p.setRefreshing(true);
		waitFor(() -> p.getRefreshableView().getAdapter().getCount() == 10);
		p.setLoadingMore(true);
		waitFor(() -> p.getRefreshableView().getAdapter().getCount() == 14);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(m); // leave the screen and return: page 1 again
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(m);
		waitFor(() -> p.getRefreshableView().getAdapter().getCount() == 10);
	}

	@Test
	public void itemsShowGoodsPaymentAndState() {
		// Setting status 1 and bid 1 on order 101 moves it into shop0001's taken list, so that
		// list now holds 3.
		row(server.data.orders, "orderId", "101").put("status", "1");
		row(server.data.orders, "orderId", "101").put("bid", "1");
		MainActivity m = OldLoginJobTest.login(this, "shop0001", "pass0001");
		ListView taken = list(m, R.id.ma_orderlist), done = list(m, R.id.ma_ordercomlist);
		waitFor(() -> taken.getAdapter().getCount() == 3 && done.getAdapter().getCount() == 1);
		// getView with a null convert view inflates a fresh row, so row content is checked apart
		// from scrolling.
		View v = taken.getAdapter().getView(0, null, taken);
		// Goods are joined as name x count; the price shows with the currency sign and two
		// decimals; the payment text depends on the order.
		assertEquals("矿泉水x6、方便面x2", text(v, R.id.ma_tvGoodsnumbera));
		assertEquals("8", text(v, R.id.ma_tvCommoditya));
		assertEquals("￥36.00", text(v, R.id.ma_tvOrdera));
		assertEquals("在线支付", text(v, R.id.ma_tvDeala));
		assertEquals("13900000101", text(v, R.id.ma_tvphone));
		v = taken.getAdapter().getView(1, null, taken);
		assertEquals("文一路21号", text(v, R.id.tvDeliverya));
		assertEquals("香烟一条", text(v, R.id.tvRemarka));
		assertEquals("已接单", text(v, R.id.btRemarka));
		v = taken.getAdapter().getView(2, null, taken);
		assertEquals("货到付款", text(v, R.id.ma_tvDeala));
		v = done.getAdapter().getView(0, null, done);
		// Finished rows show the done state and carry a non-empty order number.
		assertEquals("已完成", text(v, R.id.btRemarka));
		assertEquals("饮料", text(v, R.id.tvRemarka));
		assertFalse(text(v, R.id.tvOrdernumbera).isEmpty());
	}
}
