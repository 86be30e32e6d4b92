/*
 * Opens the text screens from the places the app reaches them and checks what ShowTextAct,
 * WebShowAct and FankuiAct display or send. ShowTextAct's title and body come from its starter:
 * the more tab's help entry, the points-rules button and the register agreement button each pass
 * their own string resource.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.valsalix.yzsbsjb.act.AboutUsActivity;
import com.valsalix.yzsbsjb.act.FankuiAct;
import com.valsalix.yzsbsjb.act.JiFenActivity;
import com.valsalix.yzsbsjb.act.MainAct;
import com.valsalix.yzsbsjb.act.RegisterAct;
import com.valsalix.yzsbsjb.act.ShowTextAct;
import com.valsalix.yzsbsjb.act.WebShowAct;

import org.junit.Test;

/** Texts the app shows: help, rules, agreement, about us; and the feedback sent to the server. */
public class TextJobTest extends JobTest {

	@Test
	public void helpRulesAndAgreementShowWithTheirTitles() {
		MainAct main = login("shop0001", "pass0001");
		click(main, R.id.rb_more);
		// The more tab's page only exists after the main looper runs, so tv_help can be found only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.tv_help);
		assertEquals("使用帮助", shown(next(main, ShowTextAct.class), R.string.help));
		JiFenActivity j = open(JiFenActivity.class);
		click(j, R.id.btn_jifen_guize);
		assertEquals("积分规则", shown(next(j, ShowTextAct.class), R.string.signrule));
		RegisterAct r = open(RegisterAct.class);
		click(r, R.id.btn_protocl);
		assertEquals("服务协议", shown(next(r, ShowTextAct.class), R.string.fuwuxieyi_content));
	}

	@Test
	public void aboutUsOpensTheSite() {
		AboutUsActivity a = open(AboutUsActivity.class);
		click(a, R.id.tv_url);
		WebShowAct w = next(a, WebShowAct.class);
		// The site address is the yuming string, loaded into the web view.
		assertEquals(a.getString(R.string.yuming), shadowOf((WebView) w.findViewById(R.id.wv_)).getLastLoadedUrl());
	}

	@Test
	public void feedbackSendsOnlyAText() {
		login("shop0001", "pass0001");
		FankuiAct f = open(FankuiAct.class);
		// An empty feedback is not sent: the screen stays open and the server's feedback list
		// stays empty.
		click(f, R.id.btn_commit);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!f.isFinishing() && server.data.feedback.isEmpty());
		type(f, R.id.et_content, "希望增加夜间配送");
		click(f, R.id.btn_commit);
		waitForToast("提交成功");
		// The server stores the text with the logged-in user's id, 1.
		assertEquals("1 希望增加夜间配送", server.data.feedback.get(0).get("userId") + " " + server.data.feedback.get(0).get("content"));
		assertTrue(f.isFinishing());
	}

	/** Checks the content and gives the title. */
	private String shown(ShowTextAct s, int content) {
		assertEquals(s.getString(content), ((TextView) s.findViewById(R.id.tv_content)).getText().toString());
		return ((TextView) s.findViewById(R.id.tv_title)).getText().toString();
	}
}
