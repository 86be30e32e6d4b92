/*
 * Base for the screen tests. It gives each test a new StandInServer and a cleared logged-in user,
 * and offers helpers that act as a user would: open a screen, type, click, and follow the intent a
 * screen started. Network answers land on other threads and reach the UI only when the main looper
 * runs, so after any action that talks to the server a test must call waitFor or waitForToast.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valsalix.yzsbsjb.act.LoginAct;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.data.StaticData;

import convenience.StandInServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts a fresh stand-in server for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// StaticData.user is static and would carry a login over from an earlier test. Clearing it
		// lets login wait for it to be set again.
		StaticData.user = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the server answers on loopj's threads). */
	protected void waitFor(BooleanSupplier done) {
		// Up to 200 tries, 25 ms apart, gives roughly five seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			// idle runs only the tasks already due; delayed tasks need idleFor.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T open(Class<T> c) {
		// setup takes the activity through its start-up lifecycle, so its views exist on return.
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Opens the activity that the given one started last, with the intent it gave. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		// Comparing class names catches a screen that started the wrong activity.
		if (!c.getName().equals(i.getComponent().getClassName())) fail("started " + i.getComponent());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	protected void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/** Logs in through LoginAct and opens the MainAct it starts. */
	protected MainAct login(String name, String pwd) {
		server.data.version.put("number", "1");
		LoginAct login = open(LoginAct.class);
		type(login, R.id.et_name, name);
		type(login, R.id.et_pwd, pwd);
		click(login, R.id.btn_login);
		// Login has succeeded once the app stores the user; only then can next expect MainAct to
		// have been started.
		waitFor(() -> StaticData.user != null);
		return next(login, MainAct.class);
	}

	/**
	 * Compares both sides as strings, so a value stored as the number 2 matches "2". Returns the
	 * first match, or null.
	 */
	protected Map<String, Object> row(java.util.List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> m : rows)
			if (String.valueOf(value).equals(String.valueOf(m.get(key)))) return m;
		return null;
	}
}
