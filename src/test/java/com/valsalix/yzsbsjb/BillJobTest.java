/*
 * Drives the bill screens against StandInServer data for a logged-in shop account: MyZhangdanAct's
 * month-grouped list, with its paging and tab filters, and QueryAct's query by date range and pay
 * type, with its totals. Each test logs in through JobTest, opens a screen, and then reads what
 * the list adapter would draw rather than what is on screen, because texts and groups build every
 * group and child view straight from the ExpandableListAdapter. Server answers arrive on other
 * threads, so every check after an action goes through waitFor, which pumps the main looper until
 * the expected row count or text appears.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valsalix.yzsbsjb.act.MyZhangdanAct;
import com.valsalix.yzsbsjb.act.QueryAct;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillJobTest extends JobTest {
	/**
	 * Label expected on the oldest group. The ISO form yyyy-MM-dd cut to its first seven
	 * characters leaves yyyy-MM, so the last group must be named for the month of a bill about 400
	 * days back.
	 */
	static final String OLD = LocalDate.now().minusDays(400).toString().substring(0, 7);

	@Test
	public void billsComeGroupedAndPageOnAndOpenQuery() {
		MyZhangdanAct a = bills();
		ExpandableListView lv = list(a).getRefreshableView();
		// The newest bills lead: the first group and the first row carry relative labels rather
		// than a date.
		assertEquals("本月", groups(a).get(0));
		assertEquals("今天", texts(a, R.id.tv_time).get(0));
		assertEquals(10, texts(a, R.id.tv_time).size());
		// Selecting the last position of the inner view is what pulls the next page here. The rows
		// grow from 10 to 14, so the second page holds the last four bills.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> texts(a, R.id.tv_time).size() == 14);
		assertEquals(OLD, groups(a).get(groups(a).size() - 1));
		// The query button leaves this screen; next checks that the intent it fired names QueryAct
		// and opens it.
		click(a, R.id.btn_query);
		next(a, QueryAct.class);
	}

	@Test
	public void tabsFilterByStateAndClass() {
		MyZhangdanAct a = bills();
		// tab clicks a radio button and waits for exactly the given number of rows, so each count
		// is also the expected size of that filter's result.
		tab(a, R.id.rb_tab_running, 2);
		assertEquals("[进行中, 进行中]", texts(a, R.id.tv_result).toString());
		// Clicking the class tab reveals the second radio group, whose buttons pick the kind of
		// bill.
		click(a, R.id.rb_tab_class);
		assertTrue(a.findViewById(R.id.rg_class).isShown());
		tab(a, R.id.rb_sell, 9);
		assertTrue(texts(a, R.id.tv_class).stream().allMatch(s -> s.startsWith("订单号:8800")));
		tab(a, R.id.rb_tixian, 3);
		// Withdrawal rows are negative and appear in server order: -200 - 300 - 150 = -650, the
		// same figure the query test expects as its withdrawal total.
		assertEquals("[-200.00, -300.00, -150.00]", texts(a, R.id.tv_money).toString());
		tab(a, R.id.rb_qita, 2);
		assertEquals("[其它, 其它]", texts(a, R.id.tv_class).toString());
		// Going back to all restores the ten-row first page. Picking the same kind again after
		// reopening the class tab must still give its two rows.
		tab(a, R.id.rb_tab_all, 10);
		click(a, R.id.rb_tab_class);
		tab(a, R.id.rb_qita, 2);
	}

	@Test
	public void queryShowsTotalsAndListForRangeAndPayType() {
		login("shop0001", "pass0001");
		QueryAct q = open(QueryAct.class);
		// The range starts 500 days back, so it covers the oldest bill that OLD names.
		pick(q, R.id.btn_star_date, LocalDate.now().minusDays(500));
		pick(q, R.id.btn_end_date, LocalDate.now());
		click(q, R.id.btn_query);
		waitFor(() -> texts(q, R.id.tv_time).size() == 10);
		// The totals get their own wait because they are checked separately from the rows. The
		// all-money figure is online plus offline: 158.00 + 129.50 = 287.50.
		waitFor(() -> text(q, R.id.tv_tixian_money).equals("-650.00"));
		assertEquals("+287.50 +158.00 +129.50", text(q, R.id.tv_all_money) + " " + text(q, R.id.tv_online_money) + " "
				+ text(q, R.id.tv_unline_money));
		for (int i = 0; i < 2; i++) { // pulled up past the last page
			list(q).setLoadingMore(true);
			// Child 2 of the pull-to-refresh wrapper is taken as its loading footer, and GONE
			// means that load has finished. There are two pulls, yet only 14 rows, because the
			// second pull finds nothing more.
			waitFor(() -> list(q).getChildAt(2).getVisibility() == View.GONE);
		}
		assertEquals(14, texts(q, R.id.tv_time).size());
		// The class button opens the pay-type choices. Picking online re-queries and leaves nine
		// of the fourteen bills, all of that type, with the same grouping and order as before.
		click(q, R.id.ib_class);
		click(q, R.id.rb_pay_online);
		waitFor(() -> texts(q, R.id.tv_time).size() == 9);
		assertTrue(texts(q, R.id.tv_type).stream().allMatch("在线支付"::equals));
		assertEquals("今天", texts(q, R.id.tv_time).get(0));
		assertEquals("本月", groups(q).get(0));
		assertEquals(OLD, groups(q).get(groups(q).size() - 1));
	}

	@Test
	public void queryRefusesMissingOrBackwardDates() {
		login("shop0001", "pass0001");
		QueryAct q = open(QueryAct.class);
		// Opening the start-date picker and cancelling it must leave both date buttons usable and
		// no date set.
		click(q, R.id.btn_star_date);
		click(q, R.id.btn_cancel);
		assertTrue(q.findViewById(R.id.btn_star_date).isEnabled() && q.findViewById(R.id.btn_end_date).isEnabled());
		// With no dates, and then with only a start date, the query is refused with the same
		// toast.
		click(q, R.id.btn_query);
		assertEquals("请设置日期", ShadowToast.getTextOfLatestToast());
		pick(q, R.id.btn_star_date, LocalDate.now());
		click(q, R.id.btn_query);
		assertEquals("请设置日期", ShadowToast.getTextOfLatestToast());
		// Clearing the toast record makes the next check read only the toast that this query
		// raises.
		ShadowToast.reset();
		// A range whose start and end are the same day is refused with a different toast.
		pick(q, R.id.btn_end_date, LocalDate.now());
		click(q, R.id.btn_query);
		assertEquals("日期设置不合理", ShadowToast.getTextOfLatestToast());
		// After the pending work drains, nothing has been loaded: there are no groups and the
		// total is empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, groups(q).size());
		assertEquals("", text(q, R.id.tv_all_money));
	}

	/**
	 * Logs in, opens the bills screen, and advances the main looper by 400 ms so that delayed
	 * posts run, since waitFor's idle runs only tasks already due. Then it waits for the first ten
	 * rows.
	 */
	private MyZhangdanAct bills() {
		login("shop0001", "pass0001");
		MyZhangdanAct a = open(MyZhangdanAct.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitFor(() -> texts(a, R.id.tv_time).size() == 10);
		return a;
	}

	private void tab(MyZhangdanAct a, int id, int rows) {
		click(a, id);
		waitFor(() -> texts(a, R.id.tv_time).size() == rows);
	}

	/**
	 * Opens the dialog behind a date button, sets its DatePicker and confirms. DatePicker months
	 * count from zero, so the month value is lowered by one.
	 */
	private void pick(QueryAct q, int button, LocalDate d) {
		click(q, button);
		((DatePicker) q.findViewById(R.id.dp_date)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		click(q, R.id.btn_confirm);
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private PullToRefreshExpandableListView list(android.app.Activity a) {
		return (PullToRefreshExpandableListView) a.findViewById(R.id.elv_zhangdan);
	}

	/**
	 * Group labels as the adapter draws them. Passing a null convertView and parent inflates a
	 * fresh view each call, and the cast expects a group view that is a bare TextView.
	 */
	private List<String> groups(android.app.Activity a) {
		ExpandableListAdapter ad = list(a).getRefreshableView().getExpandableListAdapter();
		List<String> r = new ArrayList<>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			r.add(((TextView) ad.getGroupView(g, true, null, null)).getText().toString());
		return r;
	}

	/** The given text of every bill row, as the list's adapter draws them. */
	private List<String> texts(android.app.Activity a, int id) {
		// Every child of every group is read, whether or not that group is expanded on screen.
		ExpandableListAdapter ad = list(a).getRefreshableView().getExpandableListAdapter();
		List<String> r = new ArrayList<>();
		for (int g = 0; g < ad.getGroupCount(); g++)
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				r.add(((TextView) ad.getChildView(g, c, false, null, null).findViewById(id)).getText().toString());
		return r;
	}
}
