/*
 * Exercises the password-reset screen ForgetAct end to end against StandInServer: requesting a
 * code, the resend countdown, committing a new password, and the refusals in between. The code the
 * app sends is read back from the server's user row, so a test can type the right code, a wrong
 * one or an outdated one. Results are checked through toasts, through whether the activity
 * finishes, and through the stored password.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.valsalix.yzsbsjb.act.ForgetAct;
import com.valsalix.yzsbsjb.act.LoginAct;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetJobTest extends JobTest {
	@Test
	public void resetsPasswordThenLogsInWithIt() {
		LoginAct login = open(LoginAct.class);
		click(login, R.id.btn_forget);
		ForgetAct f = next(login, ForgetAct.class);
		type(f, R.id.et_name, "shop0001");
		click(f, R.id.btn_check_code);
		Button b = f.findViewById(R.id.btn_check_code);
		waitFor(() -> !b.isEnabled());
		// The countdown starts at 120. The loop moves the paused main looper on one second at a
		// time, so each tick must show the next lower number with the button still disabled, and
		// the 120th second restores the button.
		assertEquals("120秒后可重发", b.getText().toString());
		for (int s = 119; s > 0; s--) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(s + "秒后可重发", b.getText().toString());
			assertFalse(b.isEnabled());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", b.getText().toString());
		assertTrue(b.isEnabled());
		type(f, R.id.et_check_code, code());
		type(f, R.id.et_new_pwd, "fresh0001");
		click(f, R.id.btn_commit);
		waitForToast("修改成功");
		// Success finishes the screen, and a fresh login with the new password shows that the
		// server stored it.
		assertTrue(f.isFinishing());
		login("shop0001", "fresh0001");
	}

	@Test
	public void refusesUnknownOrChangedAccountWrongCodeAndBadPassword() {
		ForgetAct f = open(ForgetAct.class);
		type(f, R.id.et_name, "shop01");
		// A malformed name is refused without a server call, so its toast is there right after the
		// click. An unknown name needs the server, so it needs a wait.
		commit(f, R.id.btn_check_code, "账号不合法");
		type(f, R.id.et_name, "nobody001");
		click(f, R.id.btn_check_code);
		waitForToast("账号不存在");
		type(f, R.id.et_name, "shop0001");
		click(f, R.id.btn_check_code);
		waitFor(() -> !f.findViewById(R.id.btn_check_code).isEnabled());
		// Switching to another account after a code was sent makes commit refuse, even with the
		// code that is right for the first account.
		type(f, R.id.et_name, "takeaway01");
		type(f, R.id.et_check_code, code());
		type(f, R.id.et_new_pwd, "fresh0001");
		commit(f, R.id.btn_commit, "您已更改账号，请重新获取验证码");
		type(f, R.id.et_name, "shop0001");
		// Appending a digit gives a code that can never match.
		type(f, R.id.et_check_code, code() + "1");
		commit(f, R.id.btn_commit, "验证码错误");
		type(f, R.id.et_check_code, code());
		type(f, R.id.et_new_pwd, "fresh-01");
		commit(f, R.id.btn_commit, "新密码不合法");
		// After every refusal the screen stays open and the server still holds the old password.
		assertFalse(f.isFinishing());
		assertEquals("pass0001", row(server.data.users, "name", "shop0001").get("password"));
	}

	@Test
	public void serverTakesOnlyTheCodeItTextedLast() {
		ForgetAct f = open(ForgetAct.class);
		type(f, R.id.et_name, "shop0001");
		click(f, R.id.btn_check_code);
		waitFor(() -> !f.findViewById(R.id.btn_check_code).isEnabled());
		String old = code();
		// A second screen requests a code for the same account. Once the server's code changes,
		// the first screen's code is stale and is refused, so only the latest code counts.
		ForgetAct g = open(ForgetAct.class);
		type(g, R.id.et_name, "shop0001");
		click(g, R.id.btn_check_code);
		waitFor(() -> !old.equals(code()));
		type(f, R.id.et_check_code, old);
		type(f, R.id.et_new_pwd, "fresh0001");
		click(f, R.id.btn_commit);
		waitForToast("修改失败");
		assertEquals("pass0001", row(server.data.users, "name", "shop0001").get("password"));
	}

	/** The code the server texted to shop0001. */
	private String code() {
		return (String) row(server.data.users, "name", "shop0001").get("code");
	}

	/**
	 * Asserts the latest toast straight after the click without waiting, so it only suits refusals
	 * raised before any server call.
	 */
	private void commit(ForgetAct f, int button, String toast) {
		click(f, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
