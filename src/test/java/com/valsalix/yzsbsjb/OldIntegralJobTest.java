/*
 * Tests the older integral mall, SetIntegral. It covers the sign-in button's label and state by
 * streak, exchanging a product through a dialog, sharing for points, and the screens the mall's
 * buttons start. Field a holds the activity under test; text(int), grid() and clickToast all read
 * from it, so each test must assign a first. Tests either log in through OldLoginJobTest.login or
 * set MyApplication.user with user(), then compare views against rows in the server's data.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valsalix.bean.User;
import com.valsalix.loglog.MyApplication;
import com.valsalix.set.SetIntegral;
import com.valsalix.set.SetMission;
import com.valsalix.set.SetTask;
import com.valsalix.yzsbsjb.act.ShowTextAct;
import com.valsalix.yzsbsjb.adapter.IntegralTaskAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older integral mall. */
public class OldIntegralJobTest extends JobTest {
	/**
	 * Reassigned on every open; the helpers always act on the latest one.
	 */
	SetIntegral a;

	static String text(View v, int id) {
		// Delegates to OldOrdersJobTest.text, which reads a TextView's text by id.
		return OldOrdersJobTest.text(v, id);
	}

	String text(int id) {
		// Searches from the decor view so any id in the window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	GridView grid() {
		// The grid sits inside a pull-to-refresh wrapper; this returns the inner GridView.
		return ((PullToRefreshGridView) a.findViewById(R.id.integral_lists)).getRefreshableView();
	}

	void clickToast(int id, String toast) {
		// Clearing old toasts first keeps waitForToast from matching one left by an earlier step.
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	@Test
	public void signInExchangeShareAndOpenScreens() {
		OldLoginJobTest.login(this, "shop0001", "pass0001");
		a = open(SetIntegral.class);
		assertEquals("签到+20", text(R.id.btWhite));
		assertEquals("shop0001", text(R.id.tvIintearala));
		clickToast(R.id.btWhite, "签到成功");
		assertEquals("明天签到+20", text(R.id.btWhite));
		assertFalse(a.findViewById(R.id.btWhite).isEnabled());
		// shop0001 logs in with 120 points; signing in adds the 20 on the label, giving 140 on
		// screen and in the server row.
		assertEquals("140", text(R.id.tvIintearalb));
		assertEquals("4", text(R.id.tvIintearald));
		assertEquals("140", row(server.data.users, "bid", "1").get("integral"));

		GridView g = grid();
		// The grid fills asynchronously, so the test waits for all four mall items.
		waitFor(() -> g.getChildCount() == 4);
		View item = g.getChildAt(2);
		assertEquals("雨伞", text(item, R.id.textView1));
		assertEquals("80", text(item, R.id.tvOrangea));
		ImageView iv = (ImageView) item.findViewById(R.id.ivAa);
		// The image loads asynchronously with a rounded displayer; the test waits for that
		// drawable before clicking.
		waitFor(() -> iv.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		iv.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View dv = d.getWindow().getDecorView();
		assertEquals("雨伞", text(dv, R.id.tvName1));
		click(dv, R.id.button1);
		// With phone and address empty, the exchange is refused locally with a synchronous toast.
		assertEquals("任何一项不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) dv.findViewById(R.id.editText2)).setText("13900000001");
		((TextView) dv.findViewById(R.id.editText3)).setText("文三路100号");
		click(dv, R.id.button1);
		waitForToast("商品兑换成功");
		assertFalse(d.isShowing());
		// The umbrella costs 80, so 140 − 80 = 60, both on screen and on the server; the exchange
		// row keeps the typed address.
		assertEquals("60", text(R.id.tvIintearalb));
		assertEquals("60", row(server.data.users, "bid", "1").get("integral"));
		assertEquals("文三路100号", server.data.exchanges.get(0).get("address"));

		// Sharing adds 5 points (60 → 65) and starts a chooser wrapping a send intent with the
		// share text.
		clickToast(R.id.btShare, "积分添加成功");
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		assertEquals("与你分享", sent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("65", row(server.data.users, "bid", "1").get("integral"));

		// The list is static, so it is replaced with an empty one before SetTask fills it, and the
		// count of 3 is checked against that fresh list.
		IntegralTaskAdapter.list = new ArrayList<>();
		click(a, R.id.btIntearaltask);
		// Each button is clicked on a, and next() checks the screen that button started.
		SetTask t = next(a, SetTask.class);
		ListView lv = (ListView) t.findViewById(R.id.lv_task);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("今日已完成1", text(lv.getAdapter().getView(1, null, lv), R.id.tv_ed));
		click(a, R.id.btRecord);
		SetMission m = next(a, SetMission.class);
		ExpandableListAdapter la = ((PullToRefreshExpandableListView) m.findViewById(R.id.lv_log)).getRefreshableView().getExpandableListAdapter();
		waitFor(() -> la.getGroupCount() == 1);
		click(a, R.id.btIntegrarule);
		ShowTextAct r = next(a, ShowTextAct.class);
		assertEquals(a.getString(R.string.signrule), ((TextView) r.findViewById(R.id.tv_content)).getText().toString());
	}

	/**
	 * Builds a User with only a bid, a streak count and a sign flag, for tests that skip login.
	 */
	static User user(String bid, int countday, int sign) {
		User u = new User();
		u.setBid(bid);
		u.setCountday(countday);
		u.setSign(sign);
		return u;
	}

	@Test
	public void signLabelFollowsStreak() {
		// labels and days are parallel. The first four users have sign 0, so the button is
		// enabled; the last three have sign 1, so it shows tomorrow's reward and is disabled. In
		// both states the reward is 5 × (countday + 1), capped at 20: 0 → 5, 1 → 10, 2 → 15, 5 or
		// 6 → 20.
		String[] labels = { "签到+5", "签到+10", "签到+15", "签到+20", "明天签到+10", "明天签到+15", "明天签到+20" };
		int[] days = { 0, 1, 2, 5, 1, 2, 6 };
		for (int i = 0; i < days.length; i++) {
			MyApplication.user = user("1", days[i], i < 4 ? 0 : 1);
			a = open(SetIntegral.class);
			assertEquals(labels[i], text(R.id.btWhite));
			assertEquals(i < 4, a.findViewById(R.id.btWhite).isEnabled());
		}
	}

	@Test
	public void recycledItemExchangesItsOwnProduct() {
		// Eight more items join the four in the mall, making 12, enough for the grid to scroll and
		// recycle its item views.
		for (int i = 0; i < 8; i++) server.data.mall.add(new HashMap<>(Map.of("id", "9", "name", "品" + i, "picture", "mall/1.png", "integral", "1")));
		MyApplication.user = user("1", 3, 0);
		a = open(SetIntegral.class);
		GridView g = grid();
		waitFor(() -> g.getCount() == 12 && g.getChildCount() > 0);
		g.scrollListBy(g.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		View item = g.getChildAt(3);
		item.findViewById(R.id.ivAa).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After scrolling, a recycled view must open the dialog for the product it shows now, not
		// the one it was first bound to.
		assertEquals(text(item, R.id.textView1), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvName1));
	}

	@Test
	public void refusalsToast() {
		MyApplication.user = user("2", 6, 0);
		a = open(SetIntegral.class);
		// The server says user 2 already signed in today; that refusal leaves the button enabled.
		clickToast(R.id.btWhite, "今日已签到");
		assertTrue(a.findViewById(R.id.btWhite).isEnabled());
		for (int i = 0; i < 3; i++) clickToast(R.id.btShare, "积分添加成功");
		// Three shares are accepted and the fourth is refused; the server total of 55 includes the
		// three accepted shares of 5.
		clickToast(R.id.btShare, "你已分享超过三次");
		assertEquals("55", row(server.data.users, "bid", "2").get("integral"));
		GridView g = grid();
		waitFor(() -> g.getChildCount() == 4);
		g.getChildAt(3).findViewById(R.id.ivAa).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dv = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) dv.findViewById(R.id.editText2)).setText("13900000002");
		((TextView) dv.findViewById(R.id.editText3)).setText("教工路18号");
		ShadowToast.reset();
		click(dv, R.id.button1);
		waitForToast("兑换积分不足");
		// Too few points gives a toast, and the exchange dialog stays open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Bid 99 has no server row, so signing in fails.
		MyApplication.user = user("99", 0, 0);
		a = open(SetIntegral.class);
		clickToast(R.id.btWhite, "签到失败");
	}

	@Test
	public void recordPagesByMonthUntilNoneLeft() {
		MyApplication.user = user("1", 3, 0);
		SetMission m = open(SetMission.class);
		PullToRefreshExpandableListView p = (PullToRefreshExpandableListView) m.findViewById(R.id.lv_log);
		ExpandableListAdapter la = p.getRefreshableView().getExpandableListAdapter();
		// The first month's group loads on opening; each load-more then adds the next month until
		// the group count stops growing.
		waitFor(() -> la.getGroupCount() == 1);
		int groups, total = 0;
		do {
			groups = la.getGroupCount();
			p.setLoadingMore(true);
			// Child 2 of the wrapper is taken as the loading footer; once it is gone, that page
			// has arrived.
			waitFor(() -> p.getChildAt(2).getVisibility() == View.GONE);
		} while (la.getGroupCount() > groups);
		for (int i = 0; i < groups; i++) total += la.getChildrenCount(i);
		// The seven record entries spread over at least three month groups.
		assertEquals(7, total);
		assertTrue(groups >= 3);
	}
}
