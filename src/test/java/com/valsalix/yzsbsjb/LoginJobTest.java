/*
 * Drives the login screen against the base class's server and checks what a login leaves behind.
 * It checks the signed-in user, the push tags, the prefilled fields and the closed-store dialog.
 * Each test types into the name and password fields and clicks the button. It then polls with
 * waitFor or waitForToast, because the answer arrives after the click returns. The last test stops
 * the server part way through, so its input cases must run before that step.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.valsalix.yzsbsjb.act.LoginAct;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.data.StaticData;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends JobTest {
	@Test
	public void logsInAndOpensMain() {
		// The helper returns the MainAct it reached, so getting past this line already shows that
		// a shop account lands on the main screen.
		MainAct main = login("shop0001", "pass0001");
		assertEquals("2", StaticData.user.getType());
		// The shop account gets tag A, while the sales account in the next test gets C, so the tag
		// follows the account.
		assertEquals(List.of("A"), PushManager.getTags());
		assertTrue(main.findViewById(R.id.vp_main) != null);
		// A fresh LoginAct opened after a good login shows that login's name and password already
		// filled in.
		LoginAct again = open(LoginAct.class);
		assertEquals("shop0001", text(again, R.id.et_name));
		assertEquals("pass0001", text(again, R.id.et_pwd));
	}

	@Test
	public void closedStoreFirstShowsTheDialog() {
		LoginAct login = open(LoginAct.class);
		type(login, R.id.et_name, "sales0001");
		type(login, R.id.et_pwd, "pass0003");
		click(login, R.id.btn_login);
		// Login finishes asynchronously, so the test polls for the user before looking for the
		// dialog.
		waitFor(() -> StaticData.user != null);
		// With a closed store nothing starts until the dialog is answered; its "no" button then
		// starts MainAct and finishes the login screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertEquals(List.of("C"), PushManager.getTags());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("登录成功,您的店铺已被关闭，如需开店，请于更多处手动打开！",
				((TextView) d.findViewById(R.id.tv_dialog_message)).getText().toString());
		d.findViewById(R.id.tv_dialog_no).performClick();
		assertEquals(MainAct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusesBadInputAndToastsEachAnswer() {
		LoginAct login = open(LoginAct.class);
		// Each row holds name, password and the expected toast. "shop01" has 6 characters and the
		// 18-character password is too long, so both fall outside 7 to 16. "pass-0001" has 9
		// characters, so it is refused for its hyphen rather than its length.
		String[][] cases = { { "shop01", "pass0001", "账号7－16位" }, { "shop0001", "pass-0001", "密码7－16位" },
				{ "shop0001", "pass00010000000001", "密码7－16位" }, { "shop0001", "pass0009", "密码错误" },
				{ "newshop01", "pass0004", "账户还未通过审核" }, { "nobody001", "pass0001", "账户不存在" } };
		for (String[] c : cases) {
			type(login, R.id.et_name, c[0]);
			type(login, R.id.et_pwd, c[1]);
			click(login, R.id.btn_login);
			// Length refusals toast synchronously, so the latest toast is read at once; server
			// answers need polling.
			if (c[2].contains("7－16")) assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			else waitForToast(c[2]);
		}
		// The fields still hold the last case, so this click sends a request that can only fail.
		server.stop();
		click(login, R.id.btn_login);
		waitForToast("提交请求失败");
		assertNull(StaticData.user);
		// After every refusal and the failed request, no user is set and nothing was written to
		// the "Login" prefs.
		assertTrue(login.getSharedPreferences("Login", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	private String text(LoginAct a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
