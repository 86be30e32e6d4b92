/*
 * A JUnit test started from main, which passes the activity name through a system property and
 * runs the test body as a command loop. stack holds the shown activities with the top one first:
 * show pushes a new screen and pauses the old top, and follow removes finished screens and hands
 * each one's result to the activity that started it. Intents aimed outside the app wait in
 * otherApps until answer replies to them. Each command comes after tick and before settle, which
 * keeps advancing the paused main looper in step with wall time until the app is quiet, then
 * prints the screen.
 */
package convenience;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The start command, playing the phone: runs the stand-in server, launches an activity under Robolectric (the
 * manifest's launcher LoginAct, or the one named) and prints what the screen shows. Then reads commands from
 * standard input (see USAGE) and prints the screen again once what a command led to has settled. The phone's
 * clock runs with real time; its external storage is mounted, WeChat installed; it has a media store, an
 * address book, a radio that sends SMS, and a GPS position once one is given.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Printed for any line that matches no command or has the wrong number of words.
	 */
	static final String USAGE = "? type ID [VALUE] | click ID-or-TEXT | pull ID down|up | open ACTIVITY | answer [FILE | NAME NUMBER | CODE]"
			+ " | locate LAT LNG ADDRESS | back | quit";

	/** An activity that shows, and the start it answers if it was started for a result. */
	static class Screen {
		final ActivityController<? extends Activity> c;
		/**
		 * Null for screens opened by open or by a WeChat answer; otherwise it is the start that
		 * follow turned into this screen.
		 */
		final Asked from;

		Screen(ActivityController<? extends Activity> c, Asked from) {
			this.c = c;
			this.from = from;
		}
	}

	/** A start that an activity asked for: the intent and the request code (-1 when no result is wanted). */
	static class Asked {
		final Activity caller;
		final Intent intent;
		/**
		 * A result is delivered only when code is 0 or more.
		 */
		final int code;

		Asked(Activity caller, Intent intent, int code) {
			this.caller = caller;
			this.intent = intent;
			this.code = code;
		}
	}

	/**
	 * The top activity is at the head: push and peek work on the front, and iteration in follow
	 * goes from the top down.
	 */
	final Deque<Screen> stack = new ArrayDeque<Screen>();
	/** What the app asked of other apps, the latest first, until answered. */
	final Deque<Asked> otherApps = new ArrayDeque<Asked>();
	/**
	 * The notification lines printed last time. print replaces this list on every call, so only
	 * new or changed notifications are printed.
	 */
	List<String> notified = new ArrayList<String>();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Main-thread tasks run only when idle or idleFor is called on this looper.
	 */
	final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
	Object lastSms;
	/**
	 * Wall time of the last tick, in epoch milliseconds; the gap to now is how far the looper gets
	 * advanced.
	 */
	long clock;

	/**
	 * The exit status is 0 only when the JUnit run succeeds, so an uncaught failure inside start
	 * exits with 1.
	 */
	public static void main(String[] args) {
		// the test runs in Robolectric's own class loader: the activity's name goes to it as a property
		String activity = args.length == 0 ? "LoginAct" : args[0];
		System.setProperty("start.activity", activity);
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.offline", "true");
		// A dependency directory given on the command line takes precedence over this default.
		if (System.getProperty("robolectric.dependency.dir") == null)
			System.setProperty("robolectric.dependency.dir", System.getProperty("user.home") + "/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2");
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("http.proxyPort"));
		phone();
		open(System.getProperty("start.activity"));
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// The loop stops at the end of input or at a line that is exactly quit after trimming. A
		// failing command is printed and the loop carries on.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			// Catching up first lets delays that ran out while waiting for input fire before the
			// command runs.
			tick();
			try {
				command(line.trim());
			} catch (Exception e) {
				System.out.println("(" + e + ")");
				e.printStackTrace();
			}
			settle();
		}
		server.stop();
	}

	/** What the host has: the real date and time, a mounted card, WeChat, a media store, contacts and a radio. */
	void phone() {
		// Idling by the gap between host time and Robolectric's time lines the two clocks up, and
		// later ticks keep them together.
		clock = now();
		main.idleFor(Duration.ofMillis(clock - ShadowSystem.currentTimeMillis()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wx);
		// One Provider class answers for both the media store authority and the contacts
		// authority.
		Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
		// A deep proxy answers every call on the SMS binder, so SmsManager can send without a
		// radio.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
	}

	static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	void command(String line) throws Exception {
		// The line is split into at most three words, so for type the third word holds the whole
		// rest, spaces included. rest is everything after the verb.
		String[] w = line.split(" ", 3);
		String rest = line.substring(w[0].length()).trim();
		if (w[0].equals("back")) {
			List<Dialog> d = dialogs();
			// The newest dialog over the top activity gets back first; only when there is none
			// does the activity get it.
			if (!d.isEmpty()) d.get(d.size() - 1).onBackPressed();
			else stack.peek().c.get().onBackPressed();
		} else if (w[0].equals("type") && w.length > 1) type(w[1], w.length == 3 ? w[2] : "");
		else if (w[0].equals("click") && w.length > 1) click(rest);
		else if (w[0].equals("pull") && w.length == 3) pull(w[1], w[2].equals("up"));
		else if (w[0].equals("open") && w.length == 2) open(w[1]);
		else if (w[0].equals("answer")) answer(rest.isEmpty() ? new String[0] : rest.split(" "));
		else if (w[0].equals("locate") && w.length == 3 && w[2].contains(" ")) {
			// The third word holds "LNG ADDRESS" and is split once so the address can contain
			// spaces: locate 31.2 121.4 Some Road 1 gives longitude 121.4 and the address Some
			// Road 1.
			String[] p = w[2].split(" ", 2);
			locate(Double.parseDouble(w[1]), Double.parseDouble(p[0]), p[1]);
		} else System.out.println(USAGE);
	}

	/** Starts the activity by its name (a short name is the merchant app's act.NAME) over the screen that shows. */
	void open(String name) throws ClassNotFoundException {
		// A name with a dot counts as a full class name. Otherwise open UserInfoAct becomes the
		// app package plus .act.UserInfoAct.
		String cls = name.contains(".") ? name : app.getPackageName() + ".act." + name;
		show(new Intent().setClassName(app, cls), null);
	}

	void show(Intent i, Asked from) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		// The old top is only paused: it stays on the stack, and follow resumes it when the screen
		// above it finishes.
		if (!stack.isEmpty()) stack.peek().c.pause();
		// setup runs create, start, postCreate, resume and visible, so the new screen is fully
		// shown.
		stack.push(new Screen(Robolectric.buildActivity(c, i).setup(), from));
	}

	// ---- a finger ----

	void type(String id, String value) {
		View v = find(id, false);
		if (v == null) return;
		v.requestFocus();
		if (v instanceof Spinner) {
			Adapter a = ((Spinner) v).getAdapter();
			List<String> items = new ArrayList<String>();
			// Spinner items are matched by the text their row view shows, falling back to the
			// item's string form when the row is not a TextView.
			for (int i = 0; i < a.getCount(); i++) items.add(text(a.getItem(i), a.getView(i, null, (Spinner) v)));
			if (items.contains(value)) ((Spinner) v).setSelection(items.indexOf(value));
			else System.out.println("(" + id + " has no item " + value + ": " + items + ")");
		} else if (v instanceof DatePicker) {
			// Expects yyyy-MM-dd. DatePicker counts months from 0, so a month of 03 becomes 2.
			String[] ymd = value.split("-");
			((DatePicker) v).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		} else if (v instanceof TextView) ((TextView) v).setText(value);
		else System.out.println("(" + id + " takes no text)");
	}

	static String text(Object item, View v) {
		return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(item);
	}

	/** Taps the view: a row of a list, grid or dialog list is that row's item click; else the nearest clickable view. */
	void click(String name) {
		View v = find(name, true);
		if (v == null) return;
		// Walks up from the found view until it reaches one that is clickable or has a listener,
		// or until the parent is an AdapterView, whichever comes first.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			ViewParent p = v.getParent();
			if (v.isClickable() || v.hasOnClickListeners()) {
				// A disabled target ends the walk without a click.
				if (v.isEnabled()) v.performClick();
				else System.out.println("(" + name + " is not enabled)");
				return;
			}
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				// The view reached is the AdapterView's direct child, so its row position comes
				// from the list itself.
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		System.out.println("(" + name + " takes no tap)");
	}

	/** Drags a pull-to-refresh list: down at its top; up after scrolling it to its end. */
	void pull(String id, boolean up) {
		View v = find(id, false);
		if (!(v instanceof PullToRefreshBase)) {
			if (v != null) System.out.println("(" + id + " can't be pulled)");
			return;
		}
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) v;
		if (up) {
			// An upward pull starts from the end, so the list is scrolled to its last row and the
			// looper is run to lay it out before the drag. The refreshable view must be an
			// AbsListView, or the cast throws.
			AbsListView list = (AbsListView) ptr.getRefreshableView();
			list.setSelection(list.getCount() - 1);
			main.idle();
		}
		// The drag starts at the middle and covers 100 dp scaled by density, so at density 2 it is
		// 200 pixels; the distance is negative for an upward pull.
		float y = ptr.getHeight() / 2f, dy = (up ? -1 : 1) * 100 * ptr.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 100 * i, actions[i], ptr.getWidth() / 2f, y + (i == 0 ? 0 : dy), 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The first shown view with that id or text (NAME#N: the N-th), in the dialog that shows, else in the activity. */
	View find(String name, boolean byText) {
		// click OK#2 picks the second match for OK; a name without #N means the first match.
		boolean nth = name.matches(".+#\\d+");
		int n = nth ? Integer.parseInt(name.substring(name.lastIndexOf('#') + 1)) : 1;
		String key = nth ? name.substring(0, name.lastIndexOf('#')) : name;
		// A key that is not an id resource gives 0, so collect then matches by text only, or
		// matches nothing when byText is false.
		int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		List<Dialog> d = dialogs();
		// When a dialog shows, only the newest one is searched and the activity behind it is not.
		collect((d.isEmpty() ? stack.peek().c.get().getWindow() : d.get(d.size() - 1).getWindow()).getDecorView(), id, byText ? key : null, found);
		if (found.size() >= n) return found.get(n - 1);
		System.out.println("(no " + name + " shown on the screen)");
		return null;
	}

	void collect(View v, int id, String text, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Matches are collected depth-first with a parent before its children, which is the order
		// #N counts in, and a hidden view hides its whole subtree.
		if (id != 0 && v.getId() == id || text != null && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, text, found);
	}

	// ---- other apps ----

	/** The reply of the other app that was asked last: a picture FILE, a contact NAME NUMBER, WeChat's CODE, or back. */
	void answer(String[] a) throws Exception {
		// Takes the latest request; older ones stay queued for later answers.
		Asked q = otherApps.poll();
		if (q == null) {
			System.out.println("(no other app was asked)");
			return;
		}
		String action = String.valueOf(q.intent.getAction());
		if (a.length == 0) {
			// With no arguments the user backed out: a request that wanted a result gets
			// RESULT_CANCELED, and one that wanted none gets nothing.
			if (q.code >= 0) shadowOf(q.caller).receiveResult(q.intent, Activity.RESULT_CANCELED, null);
		} else if ("com.tencent.mm".equals(q.intent.getPackage())) {
			// A WeChat request is answered by opening the app's wxapi.WXEntryActivity with errCode
			// set to the given CODE, not by returning a result.
			show(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtra("errCode", Integer.parseInt(a[0])), null);
		} else if (action.equals(Intent.ACTION_PICK) && ContactsContract.AUTHORITY.equals(q.intent.getData().getAuthority())) {
			// Contacts get ids 1, 2, 3 in the order they are added, and the returned URI ends in
			// the new id, so the third answer returns .../contacts/3.
			Provider.contacts.add(new String[] { String.valueOf(Provider.contacts.size() + 1), a[0], a[1] });
			reply(q, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(Provider.contacts.size())));
		} else {
			File f = new File(a[0]);
			// A request that carries EXTRA_OUTPUT gets the file copied to that path first,
			// replacing any file already there. GET_CONTENT ignores any output extra and returns
			// the given file.
			Uri out = action.equals(Intent.ACTION_GET_CONTENT) ? null : (Uri) q.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (out != null) f = Files.copy(f.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
			reply(q, Uri.fromFile(f.getAbsoluteFile()));
		}
	}

	void reply(Asked q, Uri data) {
		// The result goes to the activity that made the request, even if another screen is on top
		// by now.
		shadowOf(q.caller).receiveResult(q.intent, Activity.RESULT_OK, new Intent().setData(data));
	}

	/** The phone's GPS position from now on, and the address its geocoder gives there. */
	void locate(double lat, double lng, String address) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(now());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// The geocoder returned by LocationClient.geocoder answers every later reverse lookup with
		// this single address line.
		shadowOf(LocationClient.geocoder(app)).setFromLocation(List.of(a));
	}

	/** The phone's media store (a scanned file keeps its file URI) and address book (contacts added by answer). */
	public static class Provider extends ContentProvider {
		public static final List<String[]> contacts = new ArrayList<String[]>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Paths under /contacts are person lookups that use the last segment as the id. Any
			// other path is a number query whose first selection argument is the contact id, and
			// no match gives an empty cursor.
			boolean person = uri.getPath().startsWith("/contacts");
			MatrixCursor c = new MatrixCursor(person ? new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }
					: new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String[] p : contacts)
				if (person && p[0].equals(uri.getLastPathSegment())) c.addRow(new Object[] { p[0], p[1] });
				else if (!person && args != null && p[0].equals(args[0])) c.addRow(new Object[] { p[2] });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---- the clock and the screen ----

	/** The phone's clock catches up with real time; the main thread runs what has come due. */
	void tick() {
		long t = now();
		main.idleFor(Duration.ofMillis(t - clock));
		clock = t;
	}

	/** Runs until what the last command led to has settled (no answer awaited, nothing due soon), then prints the screen. */
	void settle() throws Exception {
		// After 30 seconds of real time it gives up and prints anyway, so a screen that never goes
		// quiet still gets shown.
		long end = now() + 30000;
		// Quiet has to hold for five rounds in a row, 40 ms apart, so about 200 ms without work.
		// Any busy round resets the count to 0.
		for (int quiet = 0; quiet < 5 && now() < end; Thread.sleep(40)) {
			try {
				tick();
				follow();
			} catch (RuntimeException e) {
				System.out.println("(the app threw " + e + ")");
				e.printStackTrace();
			}
			Duration next = main.getNextScheduledTaskTime();
			// A zero result means nothing is queued; a task due within 500 ms counts as work still
			// to come.
			boolean soon = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 500;
			quiet = main.isIdle() && !soon && !busy() ? quiet + 1 : 0;
		}
		print();
	}

	/** A thread of the app, of an HTTP request or of an image load is at work. */
	static boolean busy() {
		// Counts another thread as working when any frame on its stack belongs to the app's
		// packages or to the HTTP or image libraries, for example a request thread blocked in a
		// read.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread())
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().matches("(com\\.valsalix|com\\.dalvanor|cn\\.com\\.daldenia|com\\.loopj|com\\.nostra13)\\..*")) return true;
		return false;
	}

	/** Opens what the app started, hands the results of finished activities back, and sends what the app texted. */
	void follow() throws Exception {
		Activity top = stack.peek().c.get();
		List<IntentForResult> started = new ArrayList<IntentForResult>();
		// Each start that is read goes to the front of started, so starts are handled in the
		// reverse of the order they are read.
		for (IntentForResult i; (i = shadowOf(top).getNextStartedActivityForResult()) != null;) started.add(0, i);
		shadowOf(top).clearNextStartedActivities();
		for (IntentForResult i : started) {
			Asked q = new Asked(top, i.intent, i.requestCode);
			// Starts of the app's own classes become screens that answer q. Everything else,
			// implicit intents included, waits in otherApps for answer.
			if (i.intent.getComponent() != null && i.intent.getComponent().getPackageName().equals(app.getPackageName())) show(i.intent, q);
			else {
				System.out.println("(another app asked: " + i.intent + (i.intent.getData() != null ? " on " + i.intent.getData() : "") + (q.code >= 0 ? ", answer awaited" : "") + ")");
				otherApps.push(q);
			}
		}
		// The loop stops once one screen is left, so the last activity is never removed; print
		// then marks it as finished.
		for (Iterator<Screen> it = stack.iterator(); it.hasNext() && stack.size() > 1;) {
			Screen s = it.next();
			Activity a = s.c.get();
			if (!a.isFinishing()) continue;
			boolean wasTop = s == stack.peek();
			it.remove();
			(wasTop ? s.c.pause() : s.c).stop().destroy();
			if (s.from != null && s.from.code >= 0)
				shadowOf(s.from.caller).receiveResult(s.from.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (wasTop) stack.peek().c.resume();
		}
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextMultipartParams m = sms.getLastSentMultipartTextMessageParams();
		ShadowSmsManager.TextSmsParams s = sms.getLastSentTextMessageParams();
		Object last = m != null ? m : s;
		// last is compared with lastSms by identity, so each sent message is reported once.
		if (last != null && last != lastSms) {
			lastSms = last;
			System.out.println("(SMS to " + (m != null ? m.getDestinationAddress() + ": " + String.join("", m.getParts())
					: s.getDestinationAddress() + ": " + s.getText()) + ")");
			// Sent intents fire with RESULT_OK, so the app's sent-status receivers see every
			// message as sent.
			if (m != null && m.getSentIntents() != null) for (android.app.PendingIntent p : m.getSentIntents()) p.send(app, Activity.RESULT_OK, null);
			if (m == null && s.getSentIntent() != null) s.getSentIntent().send(app, Activity.RESULT_OK, null);
		}
	}

	/** The dialogs that show over the top activity, the latest last. */
	List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : new LinkedHashSet<Dialog>(ShadowDialog.getShownDialogs())) {
			// A dialog's context can wrap its activity, so base contexts are unwrapped until an
			// Activity or a non-wrapper is reached.
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == stack.peek().c.get()) shown.add(d);
		}
		return shown;
	}

	void print() {
		Activity top = stack.peek().c.get();
		// The top activity's result, with its extras as key=value pairs, is shown only once that
		// activity is finishing.
		Bundle result = shadowOf(top).getResultIntent() != null ? shadowOf(top).getResultIntent().getExtras() : null;
		String extras = "";
		for (String k : result != null ? result.keySet() : new ArrayList<String>()) extras += " " + k + "=" + result.get(k);
		System.out.println("== " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finished, result " + shadowOf(top).getResultCode() + extras + ")" : ""));
		print(top.getWindow().getDecorView(), "");
		for (Dialog d : dialogs()) {
			System.out.println("-- dialog");
			print(d.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		List<String> shown = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			Bundle e = n.extras;
			// A progress notification adds a percentage: progress 30 of max 120 prints 25 %, and a
			// max of 0 adds nothing.
			int max = e.getInt(Notification.EXTRA_PROGRESS_MAX);
			shown.add(e.getCharSequence(Notification.EXTRA_TITLE) + ": " + e.getCharSequence(Notification.EXTRA_TEXT)
					+ (max > 0 ? " " + e.getInt(Notification.EXTRA_PROGRESS) * 100 / max + " %" : ""));
			if (!notified.contains(shown.get(shown.size() - 1))) System.out.println("-- notification: " + shown.get(shown.size() - 1));
		}
		// Comparing against the previous list means a notification is printed only when its line
		// is new or its text or progress changed.
		notified = shown;
	}

	void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		// Ids set in code have no resource name; getResourceEntryName throws for them, and the
		// view is then printed without an id.
		if (v.getId() != View.NO_ID) try {
			id = v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// a view without a resource id
		}
		String kind = v.getClass().getSimpleName() + " " + id;
		if (v instanceof Spinner && ((Spinner) v).getSelectedView() != null) {
			System.out.println(kind + ": " + text(null, ((Spinner) v).getSelectedView()));
			return;
		}
		if (v instanceof WebView) System.out.println(kind + ": " + ((WebView) v).getUrl());
		if (v instanceof DatePicker) {
			DatePicker p = (DatePicker) v;
			System.out.println(String.format("%s: %04d-%02d-%02d", kind, p.getYear(), p.getMonth() + 1, p.getDayOfMonth()));
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText(), hint = ((TextView) v).getHint();
			String box = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
			// A text view is printed only if it has text, is editable or is a checkable button. An
			// empty field shows its hint in parentheses.
			if (text.length() > 0 || v instanceof EditText || !box.isEmpty())
				System.out.println(indent + kind + ": " + text + (text.length() == 0 && hint != null ? "(" + hint + ")" : "") + box);
		} else if (!id.isEmpty() && (v.isClickable() && !(v instanceof ViewGroup) || v instanceof PullToRefreshBase)) System.out.println(indent + kind);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
	}
}
