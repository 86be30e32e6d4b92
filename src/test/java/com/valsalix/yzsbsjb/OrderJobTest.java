/*
 * Drives MainAct's order lists against the test server's rows in server.data.orders, logging in as
 * a shop or a take-away account through JobTest's login. Each list is the plain ListView inside a
 * PullToRefreshListView, and a row is matched back to its server order by the order number it
 * shows. waitFor polls until the asynchronous loads land. The tests cover the first page and
 * paging of new orders, the banner's timed advance, taking and cancelling orders, the status tabs,
 * a failed refresh and a tab change made while the server is held.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsalix.yzsbsjb.act.MainAct;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderJobTest extends JobTest {
	@Test
	public void newOrdersShowBannerAndPageShopOrders() {
		MainAct main = login("shop0001", "pass0001");
		ListView lv = list(main, R.id.ptlv_new_order);
		// A page holds 10 orders; selecting the last row later loads the rest, which brings the
		// count to 12.
		waitFor(() -> lv.getCount() == 10);
		View r = lv.getChildAt(0);
		assertEquals("8800101 矿泉水*6、方便面*2 文三路120号*** ￥36.00 在线支付", text(r, R.id.tv_order_num) + " "
				+ text(r, R.id.tv_commodity_info) + " " + text(r, R.id.tv_address) + " " + text(r, R.id.tv_price) + " "
				+ text(r, R.id.tv_pay_type));
		// The distance depends on where the device is, so only its form is checked: digits
		// followed by 米.
		assertTrue(text(r, R.id.tv_juli).matches("\\d+米"));
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp_image);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_dot);
		int first = vp.getCurrentItem();
		assertEquals(3, dots.getChildCount());
		assertDot(dots, 0);
		// Idling the main looper for seven seconds of fake time lets the banner timer fire once,
		// so the pager moves one page and the orange dot moves to index 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(first + 1, vp.getCurrentItem());
		assertDot(dots, 1);
		lv.setSelection(9);
		waitFor(() -> lv.getCount() == 12); // 12 open shop orders, none of the take-away ones
	}

	@Test
	public void shopTakesOrderAndMainSwitchesToMyOrders() {
		MainAct main = login("shop0001", "pass0001");
		ListView lv = list(main, R.id.ptlv_new_order);
		waitFor(() -> lv.getCount() == 10);
		assertEquals("抢单", text(lv.getChildAt(0), R.id.btn_qiangdan));
		click(lv.getChildAt(0), R.id.btn_qiangdan);
		waitForToast("抢单成功");
		// The taken order leaves the new list at once, so 10 rows minus 1 leaves 9.
		assertEquals(9, lv.getCount());
		// The server records the taker: order 101 now carries bid 1, and the screen has switched
		// to the my-orders tab.
		assertEquals("1", row(server.data.orders, "orderId", "101").get("bid"));
		assertTrue(((RadioButton) main.findViewById(R.id.rb_my_order)).isChecked());
		ListView my = list(main, R.id.ptlv_my_order);
		waitFor(() -> my.getCount() == 3);
	}

	@Test
	public void takeAwayTakesWithJiedanUnlessAnotherWasFirst() {
		MainAct main = login("takeaway01", "pass0002");
		ListView lv = list(main, R.id.ptlv_new_order);
		waitFor(() -> lv.getCount() == 3);
		// Changing the server row behind the list makes the first click come back as taken by
		// another merchant, and the list keeps all 3 rows; setting status back to 0 lets the same
		// row succeed.
		Map<String, Object> o = row(server.data.orders, "orderId", "201");
		o.put("status", "1");
		o.put("bid", "1");
		assertEquals("接单", text(lv.getChildAt(0), R.id.btn_qiangdan));
		click(lv.getChildAt(0), R.id.btn_qiangdan);
		waitForToast("已被别的商家抢单");
		assertEquals(3, lv.getCount());
		o.put("status", "0");
		click(lv.getChildAt(0), R.id.btn_qiangdan);
		waitForToast("接单成功");
		ListView my = list(main, R.id.ptlv_my_order);
		waitFor(() -> my.getCount() == 2);
		assertEquals(View.INVISIBLE, my.getChildAt(0).findViewById(R.id.btn_qiangdan).getVisibility()); // only shops cancel
	}

	@Test
	public void myOrderTabsListTheirStatusPaged() {
		// Adds eleven copies of order 101, with ids 900 to 909 and 9010, status 2 and bid 1.
		// Together with the server's own row they make the rb_finish tab page from 10 to 12.
		for (int i = 0; i < 11; i++) {
			Map<String, Object> o = new HashMap<>(row(server.data.orders, "orderId", "101"));
			o.put("orderId", "90" + i);
			o.put("status", "2");
			o.put("bid", "1");
			server.data.orders.add(o);
		}
		MainAct main = login("shop0001", "pass0001");
		click(main, R.id.rb_my_order);
		// The my-orders list view exists only once its tab has been built, so the test waits for
		// it before reading it.
		waitFor(() -> main.findViewById(R.id.ptlv_my_order) != null);
		ListView lv = list(main, R.id.ptlv_my_order);
		waitFor(() -> lv.getCount() == 2);
		View r = lv.getChildAt(0);
		assertEquals("8800121(快捷下单) 香烟一条 文一路21号 13900000121", text(r, R.id.tv_order_num) + " "
				+ text(r, R.id.tv_commodity_info) + " " + text(r, R.id.tv_address) + " " + text(r, R.id.tv_telephone));
		// The first tab lists status 1 orders.
		assertEquals("1", order(r).get("status"));
		click(main, R.id.rb_finish);
		waitFor(() -> lv.getCount() == 10);
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_line_tab2).getVisibility());
		lv.setSelection(9);
		waitFor(() -> lv.getCount() == 12);
		click(main, R.id.rb_canceled);
		waitFor(() -> lv.getCount() == 1);
		assertEquals("4", order(lv.getChildAt(0)).get("status"));
	}

	@Test
	public void shopCancelsTakenOrderAfterConfirming() {
		MainAct main = login("shop0001", "pass0001");
		click(main, R.id.rb_my_order);
		waitFor(() -> main.findViewById(R.id.ptlv_my_order) != null);
		ListView lv = list(main, R.id.ptlv_my_order);
		waitFor(() -> lv.getCount() == 2);
		Map<String, Object> o = order(lv.getChildAt(0));
		assertEquals("取消", text(lv.getChildAt(0), R.id.btn_qiangdan));
		click(lv.getChildAt(0), R.id.btn_qiangdan);
		// The cancel button only opens a confirm dialog. Answering no closes it and leaves status
		// 1; answering yes sets status 4 and drops the row.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您确定要取消该订单吗？", text(d.findViewById(android.R.id.content), R.id.tv_dialog_message));
		d.findViewById(R.id.tv_dialog_no).performClick();
		assertFalse(d.isShowing());
		assertEquals("1", o.get("status"));
		click(lv.getChildAt(0), R.id.btn_qiangdan);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
		waitForToast("操作成功");
		assertEquals(1, lv.getCount());
		assertEquals("4", o.get("status"));
	}

	@Test
	public void failedPullDownEmptiesNewOrders() {
		MainAct main = login("shop0001", "pass0001");
		ListView lv = list(main, R.id.ptlv_new_order);
		waitFor(() -> lv.getCount() == 10);
		// With the server stopped the refresh must fail.
		server.stop();
		((PullToRefreshListView) main.findViewById(R.id.ptlv_new_order)).setRefreshing(true);
		// The list is checked before any idling, so it must already be empty when setRefreshing
		// returns; the failure toast comes afterwards.
		assertEquals(0, lv.getCount()); // told at once, not on the next layout
		waitForToast("请求失败");
	}

	@Test
	public void tabChosenWhileLoadingListsItsOwnStatus() {
		MainAct main = login("shop0001", "pass0001");
		synchronized (server) { // the server answers nothing while its lock is held
			click(main, R.id.rb_my_order);
			waitFor(() -> main.findViewById(R.id.ptlv_my_order) != null);
			// Both tab clicks happen before any answer can arrive. The list must end with the
			// canceled tab's status 4 order, not with the my-order tab's first load.
			click(main, R.id.rb_canceled);
		}
		ListView lv = list(main, R.id.ptlv_my_order);
		waitFor(() -> lv.getCount() == 1);
		assertEquals("4", order(lv.getChildAt(0)).get("status"));
	}

	/**
	 * The PullToRefreshListView wraps an ordinary ListView, and counts and rows are read from that
	 * inner view.
	 */
	private ListView list(MainAct main, int id) {
		return ((PullToRefreshListView) main.findViewById(id)).getRefreshableView();
	}

	/** The server's order of a row (order numbers are 8800 and the id, quick orders marked after them). */
	private Map<String, Object> order(View row) {
		// Taking the first 7 characters drops any marker after the number, so 8800121(快捷下单)
		// becomes 8800121.
		return row(server.data.orders, "orderNum", text(row, R.id.tv_order_num).substring(0, 7));
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the dot at current is orange (0xFFFF8800) and the other two are grey
	 * (0xFFCCCCCC); it expects three dots with GradientDrawable backgrounds.
	 */
	private void assertDot(ViewGroup dots, int current) {
		for (int i = 0; i < 3; i++)
			assertEquals(i == current ? 0xFFFF8800 : 0xFFCCCCCC,
					((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor());
	}
}
