/*
 * Tests the older login activity, DalvaNorActivity. At start it reads credentials from the "soft"
 * prefs and logs in without a click when they are present. login() is shared with the other
 * Old*JobTest classes: it saves credentials, opens the activity, waits for the user and returns
 * the MainActivity that was started. reset() runs before each test and clears MyApplication.user
 * and the push tags, both of which are static and outlive a test.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.daldenia.test.MainActivity;

import com.baidu.android.pushservice.PushManager;
import com.dalvanor.cjy.DalvaNorActivity;
import com.valsalix.loglog.Logsix;
import com.valsalix.loglog.MyApplication;
import com.valsalix.yzsbsjb.act.ForgetAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older login screen. */
public class OldLoginJobTest extends JobTest {
	@Before
	public void reset() {
		MyApplication.user = null;
		PushManager.setTags(null, new ArrayList<String>());
	}

	static SharedPreferences soft() {
		// The prefs file the older app keeps credentials in; tests read and clear it to see what a
		// login saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("soft", Context.MODE_PRIVATE);
	}

	/** Logs in at once with saved "soft" prefs, as the older app starts, and opens the MainActivity it starts. */
	static MainActivity login(JobTest t, String name, String pwd) {
		// Cleared first so the waitFor below cannot pass on a user left over from an earlier test.
		MyApplication.user = null;
		soft().edit().putString("username", name).putString("password", pwd).commit();
		DalvaNorActivity a = t.open(DalvaNorActivity.class);
		t.waitFor(() -> MyApplication.user != null);
		assertTrue(a.isFinishing());
		return t.next(a, MainActivity.class);
	}

	@Test
	public void savedLoginOpensOrders() {
		login(this, "shop0001", "pass0001");
		assertEquals("1", MyApplication.user.getBid());
		// 120 is the starting integral that the integral tests build on.
		assertEquals(120, MyApplication.user.getIntegral());
		assertEquals(List.of("A"), PushManager.getTags());
	}

	@Test
	public void emptyWrongAndPendingToast() {
		DalvaNorActivity a = open(DalvaNorActivity.class);
		// Opened with no saved credentials, the screen toasts at once; a name without a password
		// gives the same toast with no request.
		assertEquals("请正确填入用户名和密码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(a, R.id.etNumberhe_view, "shop0001");
		click(a, R.id.btLogin);
		assertEquals("请正确填入用户名和密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etRegisterpassword, "wrong00");
		click(a, R.id.btLogin);
		waitForToast("用户名密码错误");
		type(a, R.id.etNumberhe_view, "newshop01");
		type(a, R.id.etRegisterpassword, "pass0004");
		click(a, R.id.btLogin);
		waitForToast("资料正在审核中，请耐心等待。");
		assertNull(MyApplication.user);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Failed and pending logins save nothing to the prefs.
		assertEquals("", soft().getString("username", ""));
	}

	@Test
	public void buttonLoginSavesAndTagsByBalance() {
		// Balance decides the tag: 800 gives A, 799 and 500 give B, 499 gives C.
		String[][] tiers = { { "800", "A" }, { "799", "B" }, { "500", "B" }, { "499", "C" } };
		for (String[] t : tiers) {
			row(server.data.users, "bid", "1").put("balance", t[0]);
			MyApplication.user = null;
			DalvaNorActivity a = open(DalvaNorActivity.class);
			type(a, R.id.etNumberhe_view, "shop0001");
			type(a, R.id.etRegisterpassword, "pass0001");
			click(a, R.id.btLogin);
			waitFor(() -> MyApplication.user != null);
			assertEquals(List.of(t[1]), PushManager.getTags());
			assertEquals("pass0001", soft().getString("password", ""));
			// Cleared so the next open shows the form instead of logging in at once with these
			// credentials.
			soft().edit().clear().commit();
		}
		soft().edit().putString("username", "takeaway01").putString("password", "pass0002").commit();
		// Called directly to also clear the tags left by the loop, so the takeaway account's empty
		// tag list is its own.
		reset();
		open(DalvaNorActivity.class);
		waitFor(() -> MyApplication.user != null);
		assertEquals(3, MyApplication.user.getType());
		assertTrue(PushManager.getTags().isEmpty());
	}

	@Test
	public void forgetAndRegisterOpen() {
		DalvaNorActivity a = open(DalvaNorActivity.class);
		click(a, R.id.tvForget);
		next(a, ForgetAct.class);
		click(a, R.id.btRegister);
		// The forget link and the register button each start their screen; next() checks each one.
		next(a, Logsix.class);
	}
}
