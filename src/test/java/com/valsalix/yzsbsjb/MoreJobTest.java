/*
 * Exercises the "more" tab of MainAct. Its entries start their screens, logout clears the user,
 * and the store checkbox writes the reason field of the server's user row. A closed sales account
 * sees an empty order list and an unchecked box. Every test logs in and then calls more(), which
 * idles the main looper so the tab's views exist before findViewById is called.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valsalix.yzsbsjb.act.AboutUsActivity;
import com.valsalix.yzsbsjb.act.FankuiAct;
import com.valsalix.yzsbsjb.act.JiFenActivity;
import com.valsalix.yzsbsjb.act.LoginAct;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.act.MyZhangdanAct;
import com.valsalix.yzsbsjb.act.ShowTextAct;
import com.valsalix.yzsbsjb.act.UserInfoAct;
import com.valsalix.yzsbsjb.data.StaticData;
import com.valsalix.yzsbsjb.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreJobTest extends JobTest {
	@Test
	public void entriesOpenTheirScreens() {
		MainAct main = more(login("shop0001", "pass0001"));
		// ids and screens are parallel arrays: the i-th click must start the i-th class.
		// getNextStartedActivity consumes one intent per call, so each check sees only the intent
		// its own click started.
		int[] ids = { R.id.tv_user_info, R.id.tv_my_zhangdan, R.id.tv_share, R.id.tv_jifen_store, R.id.tv_yijian,
				R.id.tv_about_us };
		Class<?>[] screens = { UserInfoAct.class, MyZhangdanAct.class, WXEntryActivity.class, JiFenActivity.class,
				FankuiAct.class, AboutUsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.tv_help);
		// next() is used here rather than a class-name check, because the started ShowTextAct's
		// title and content are read too.
		ShowTextAct help = next(main, ShowTextAct.class);
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(main.getString(R.string.help), ((TextView) help.findViewById(R.id.tv_content)).getText().toString());
		click(main, R.id.ll_telephone);
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The phone row starts a dial intent with a tel URI rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://400-000-0000", dial.getDataString());
	}

	@Test
	public void logoutForgetsLoginAndReturnsToLogin() {
		MainAct main = more(login("shop0001", "pass0001"));
		// Logout takes effect synchronously: right after the click the user is null and MainAct is
		// finishing, with no polling.
		click(main, R.id.btn_logout);
		assertNull(StaticData.user);
		assertTrue(main.isFinishing());
		LoginAct login = next(main, LoginAct.class);
		// Unlike after a normal login, the login fields are empty, so logout also drops the saved
		// credentials.
		assertEquals("", ((TextView) login.findViewById(R.id.et_name)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void storeSwitchSetsServerAndFailurePutsBoxBack() {
		MainAct main = more(login("shop0001", "pass0001"));
		CheckBox cb = (CheckBox) main.findViewById(R.id.cb_store_open_close);
		// shop0001's store starts open, so the box starts checked.
		assertTrue(cb.isChecked());
		// The first click closes the store, which sets the first user row's reason to "1"; the
		// second reopens it and sets "0".
		cb.performClick();
		waitForToast("操作成功");
		assertEquals("1", server.data.users.get(0).get("reason"));
		cb.performClick();
		// StaticData.user changes only when the server's answer arrives, so it is polled.
		waitFor(() -> "0".equals(StaticData.user.getReason()));
		assertEquals("0", server.data.users.get(0).get("reason"));
		server.data.users.remove(0); // the server no longer knows the shop: it refuses
		cb.performClick();
		waitForToast("操作失败");
		// The click unchecked the box, and the refused request put it back to checked.
		assertTrue(cb.isChecked());
	}

	@Test
	public void salesmanGetsNoOrdersAndClosedStoreStartsUnchecked() {
		server.data.version.put("number", "1");
		LoginAct login = open(LoginAct.class);
		type(login, R.id.et_name, "sales0001");
		type(login, R.id.et_pwd, "pass0003");
		click(login, R.id.btn_login);
		waitFor(() -> StaticData.user != null);
		// Answers the closed-store dialog with "no", the path that starts MainAct.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
		MainAct main = next(login, MainAct.class);
		PullToRefreshListView ptlv = (PullToRefreshListView) main.findViewById(R.id.ptlv_new_order);
		assertEquals(0, ptlv.getRefreshableView().getCount());
		ptlv.setRefreshing(true); // a pull down: done at once, nothing asked
		// Child 0 of the list is taken as the refresh header; it is already hidden, so the refresh
		// ended without waiting.
		assertFalse(ptlv.getChildAt(0).isShown());
		// The account's store is closed, so the box starts unchecked.
		assertFalse(((CheckBox) more(main).findViewById(R.id.cb_store_open_close)).isChecked());
	}

	/**
	 * Clicks the more tab and idles the main looper so pending fragment work runs. It returns the
	 * same MainAct so calls can nest.
	 */
	private MainAct more(MainAct main) {
		click(main, R.id.rb_more);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
