package convenience;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command: runs the stand-in server, launches an activity under Robolectric (the manifest's launcher
 * LoginAct, or the one named) and prints what the screen shows. Then reads commands from standard input:
 * "type ID TEXT", "click ID-or-TEXT", "back", "quit"; after each it prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	final Deque<Activity> stack = new ArrayDeque<Activity>();

	public static void main(String[] args) {
		// the test runs in Robolectric's own class loader: the activity's name goes to it as a property
		String activity = args.length == 0 ? "LoginAct" : args[0];
		System.setProperty("start.activity", activity.contains(".") ? activity : "com.valsalix.yzsbsjb.act." + activity);
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.offline", "true");
		if (System.getProperty("robolectric.dependency.dir") == null)
			System.setProperty("robolectric.dependency.dir", System.getProperty("user.home") + "/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2");
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		System.out.println("stand-in server on 127.0.0.1:" + System.getProperty("http.proxyPort"));
		stack.push(Robolectric.buildActivity(Class.forName(System.getProperty("start.activity")).asSubclass(Activity.class)).setup().get());
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] w = line.trim().split(" ", 3);
			Activity top = stack.peek();
			if (w[0].equals("back")) top.onBackPressed();
			else if (w[0].equals("type") && w.length == 3) ((EditText) find(w[1])).setText(w[2]);
			else if (w[0].equals("click") && w.length > 1 && find(line.trim().substring(6)) != null) find(line.trim().substring(6)).performClick();
			else System.out.println("? type ID TEXT | click ID-or-TEXT | back | quit");
			settle();
		}
		server.stop();
	}

	View find(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : stack.peek().getWindow().getDecorView();
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		View v = id != 0 ? root.findViewById(id) : null;
		return v != null ? v : byText(root, name);
	}

	View byText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Lets the server answer, follows started and finished activities, and prints the screen. */
	void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Intent next;
		while ((next = Shadows.shadowOf(stack.peek()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) System.out.println("(intent sent: " + next + ")");
			else try {
				stack.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
			} catch (ClassNotFoundException e) {
				System.out.println("(no such activity: " + next.getComponent() + ")");
			}
		}
		while (stack.size() > 1 && stack.peek().isFinishing()) stack.pop();
		Activity top = stack.peek();
		System.out.println("== " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finished)" : ""));
		print(top.getWindow().getDecorView(), "");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("-- dialog");
			print(d.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String id = "";
			if (v.getId() != View.NO_ID) try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				// a view without a resource id
			}
			CharSequence text = ((TextView) v).getText(), hint = ((TextView) v).getHint();
			if (text.length() > 0 || v instanceof EditText)
				System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + text + (text.length() == 0 && hint != null ? "(" + hint + ")" : ""));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
	}
}
