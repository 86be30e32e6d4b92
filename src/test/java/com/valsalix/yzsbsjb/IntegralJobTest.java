/*
 * Covers the points store JiFenActivity and the screens it leads to: sign-in, the goods grid, the
 * exchange dialog, the task list and the monthly points record. store logs in and waits until both
 * the streak text and the goods grid are filled. Several tests edit StandInServer's user rows
 * directly to set up a sign-in state. Expected figures follow from the server data: shop0001
 * starts with 120 points, a sign-in adds 20, and exchanging the first item leaves 20.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valsalix.yzsbsjb.act.DialogAct;
import com.valsalix.yzsbsjb.act.IntegralLogAct;
import com.valsalix.yzsbsjb.act.IntegralTaskAct;
import com.valsalix.yzsbsjb.act.JiFenActivity;
import com.valsalix.yzsbsjb.adapter.JiFenCommodityAdapter;
import com.valsalix.yzsbsjb.data.StaticData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntegralJobTest extends JobTest {

	@Test
	public void storeShowsPointsSignsInAndFillsTheMall() {
		JiFenActivity j = store("shop0001", "pass0001");
		// The streak reads three days, and the button offers 20 points, the amount that then
		// raises 120 to 140.
		assertEquals("shop0001 120积分 您已连续签到3天", text(j, R.id.tv_name) + " " + text(j, R.id.tv_jifen) + " " + text(j, R.id.tv_lianxu));
		assertEquals("今日签到+20", text(j, R.id.btn_qiandao));
		click(j, R.id.btn_qiandao);
		waitFor(() -> text(j, R.id.tv_jifen).equals("140积分"));
		assertEquals("今日已签到 您已连续签到4天", text(j, R.id.btn_qiandao) + " " + text(j, R.id.tv_lianxu));
		// Once signed in, the button shows the done state and is disabled, so it cannot be pressed
		// twice in one day.
		assertFalse(j.findViewById(R.id.btn_qiandao).isEnabled());
		ListAdapter mall = ((GridView) j.findViewById(R.id.gb_commodity)).getAdapter();
		assertEquals(4, mall.getCount());
		// item builds a grid cell from the adapter. The third item is checked by name and price,
		// and its picture arrives later, so the wait holds until a real bitmap is set.
		assertEquals("雨伞 80积分", text(item(j, 2), R.id.tv_name) + " " + text(item(j, 2), R.id.tv_jifen));
		waitFor(() -> {
			Drawable d = ((ImageView) item(j, 2).findViewById(R.id.siv_picture)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
		});
	}

	@Test
	public void signInPointsFollowTheStreakAndComeOncePerDay() {
		// This account is already signed in for today in the server data, so the button starts
		// disabled.
		JiFenActivity j = store("takeaway01", "pass0002");
		assertEquals("今日已签到", text(j, R.id.btn_qiandao));
		assertFalse(j.findViewById(R.id.btn_qiandao).isEnabled());
		// The user row is edited in place. Moving lastSign to yesterday makes a newly opened store
		// offer the sign-in again, here for 30 points, so the amount differs per user.
		Map<String, Object> u = row(server.data.users, "bid", "2");
		u.put("lastSign", LocalDate.now().minusDays(1).toString());
		JiFenActivity k = open(JiFenActivity.class);
		waitFor(() -> text(k, R.id.btn_qiandao).equals("今日签到+30"));
		// Setting lastSign back to today before the click makes the server refuse the sign-in, and
		// the points stay at 40.
		u.put("lastSign", LocalDate.now().toString());
		click(k, R.id.btn_qiandao);
		waitForToast("今日已签到");
		assertEquals("40", u.get("integral"));
	}

	@Test
	public void exchangeLowersThePoints() {
		// exchange opens the dialog for the first grid item, and the dialog must show that item's
		// name.
		DialogAct d = exchange(0);
		assertEquals("洗衣液", text(d, R.id.tv_cname));
		fill(d, "张三", "13800000001");
		waitForToast("兑换成功，等待配送");
		// 120 points less this item's price leaves 20, and the server records the exchange with
		// mid 1.
		assertEquals("20", StaticData.user.getIntegral());
		assertEquals("1", server.data.exchanges.get(0).get("mid"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void exchangeRefusesMissingFieldsBadMobileAndTooFewPoints() {
		// The fourth item costs more than the 120 points held, so even valid details are refused.
		DialogAct d = exchange(3);
		fill(d, "", "13800000001");
		waitForToast("请输入完整收货信息");
		fill(d, "张三", "23800000001");
		waitForToast("输入的手机号不合法");
		// Neither invalid form reached the server, since no exchange was recorded.
		assertTrue(server.data.exchanges.isEmpty());
		fill(d, "张三", "13800000001");
		waitForToast("积分不足");
		assertEquals("120", StaticData.user.getIntegral());
	}

	@Test
	public void tasksShowTodaysProgress() {
		JiFenActivity j = store("shop0001", "pass0001");
		// Signing in first makes the daily sign-in task show one of one done today.
		click(j, R.id.btn_qiandao);
		waitFor(() -> !j.findViewById(R.id.btn_qiandao).isEnabled());
		click(j, R.id.btn_jifen_renwu);
		IntegralTaskAct t = next(j, IntegralTaskAct.class);
		ListAdapter a = ((android.widget.ListView) t.findViewById(R.id.lv_task)).getAdapter();
		waitFor(() -> a.getCount() == 3);
		View v = a.getView(0, null, null);
		assertEquals("每日签到 +5-30积分 今日已完成1 /1次", text(v, R.id.tv_name) + " " + text(v, R.id.tv_jifen) + " "
				+ text(v, R.id.tv_ed) + " " + text(v, R.id.tv_times));
	}

	@Test
	public void recordsComeAMonthAPullUntilNoneIsLeft() {
		JiFenActivity j = store("shop0001", "pass0001");
		click(j, R.id.btn_jifen_jilu);
		IntegralLogAct l = next(j, IntegralLogAct.class);
		PullToRefreshExpandableListView lv = (PullToRefreshExpandableListView) l.findViewById(R.id.lv_log);
		ExpandableListAdapter a = lv.getRefreshableView().getExpandableListAdapter();
		// Expected groups are the distinct yyyy-MM months of this user's records (bid 1), taken
		// from the server data itself.
		TreeSet<String> months = new TreeSet<>();
		for (Map<String, Object> r : server.data.records)
			if ("1".equals(r.get("bid"))) months.add(r.get("createtime").toString().substring(0, 7));
		// Each load adds one month. The first group comes on opening, each further one needs
		// setLoadingMore, and the loop stops at the number of months.
		for (int n = 1; n <= months.size(); n++) {
			int groups = n;
			if (n > 1) lv.setLoadingMore(true);
			waitFor(() -> a.getGroupCount() == groups);
		}
		List<String> shown = new ArrayList<>();
		int rows = 0;
		for (int g = 0; g < a.getGroupCount(); g++) {
			shown.add(text(a.getGroupView(g, true, null, null), R.id.tv_group));
			rows += a.getChildrenCount(g);
		}
		// Groups are shown newest month first, hence the descending set. There are seven records
		// in all, and the newest one is worth 15 points.
		assertEquals(new ArrayList<>(months.descendingSet()), shown);
		assertEquals(7, rows);
		assertEquals("+15", text(a.getChildView(0, 0, false, null, null), R.id.tv_count));
	}

	@Test
	public void leavingBeforeTheMallAnswersIsNoCrash() {
		login("shop0001", "pass0001");
		// The adapter's list is static. Clearing it shows whether the late answer still lands
		// after the activity is gone.
		JiFenCommodityAdapter.list.clear();
		synchronized (server) { // the server answers once the screen is gone
			Robolectric.buildActivity(JiFenActivity.class).create().destroy();
		}
		// The test passes when that answer fills the list without any crash after the screen was
		// destroyed.
		waitFor(() -> !JiFenCommodityAdapter.list.isEmpty());
	}

	private JiFenActivity store(String name, String pwd) {
		login(name, pwd);
		JiFenActivity j = open(JiFenActivity.class);
		// Waits for both the streak text and a filled grid, since both come from server answers.
		waitFor(() -> text(j, R.id.tv_lianxu).length() > 0 && ((GridView) j.findViewById(R.id.gb_commodity)).getCount() > 0);
		return j;
	}

	private DialogAct exchange(int i) {
		JiFenActivity j = store("shop0001", "pass0001");
		GridView g = (GridView) j.findViewById(R.id.gb_commodity);
		// performItemClick sends a tap on cell i to the grid's item listener.
		g.performItemClick(item(j, i), i, 0);
		return next(j, DialogAct.class);
	}

	private void fill(DialogAct d, String name, String phone) {
		type(d, R.id.et_name, name);
		type(d, R.id.et_phone, phone);
		// Only the name and phone vary between calls, so the missing-field case is driven by an
		// empty name.
		type(d, R.id.et_address, "杭州市文三路100号");
		click(d, R.id.btn_sure);
	}

	/**
	 * Builds a fresh cell with a null convertView, so it is not the view shown on screen.
	 */
	private View item(JiFenActivity j, int i) {
		GridView g = (GridView) j.findViewById(R.id.gb_commodity);
		return g.getAdapter().getView(i, null, g);
	}

	/**
	 * Looks up the id under the window's decor view, so activities and cell views share one text
	 * reader.
	 */
	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
