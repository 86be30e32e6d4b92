/*
 * Tests WXEntryActivity's sharing: a WeChat share by intent, the errCode answer that credits
 * points, and an SMS to a picked contact. WeChat counts as installed only when the package manager
 * knows com.tencent.mm. Answers arrive as an errCode extra, either on a new activity or through
 * newIntent. Points are read from the server's user row with bid 1, which starts at 120; each
 * credited share adds 5, up to three a day.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.valsalix.yzsbsjb.wxapi.WXEntryActivity;

import convenience.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShareJobTest extends JobTest {

	@Test
	public void withoutWeChatItsToast() {
		login("shop0001", "pass0001");
		WXEntryActivity w = open(WXEntryActivity.class);
		click(w, R.id.ib_wx);
		assertEquals("您还没有安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
		// Both buttons give the same toast, so the toast is reset in between; otherwise the second
		// check could pass on the first button's toast.
		ShadowToast.reset();
		click(w, R.id.ib_friend);
		assertEquals("您还没有安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void weChatGetsTheTextAndItsOkCreditsTheShare() {
		login("shop0001", "pass0001");
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class).setup();
		WXEntryActivity w = c.get();
		// ib_wx sends with scene 0 and ib_friend with scene 1, both to com.tencent.mm with the
		// share_text string.
		for (int id : new int[] { R.id.ib_wx, R.id.ib_friend }) {
			click(w, id);
			Intent send = shadowOf(w).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND + " com.tencent.mm " + (id == R.id.ib_wx ? 0 : 1),
					send.getAction() + " " + send.getPackage() + " " + send.getIntExtra("scene", -1));
			assertEquals(w.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
		}
		// Delivering errCode 0 to the running activity credits 5 points, taking 120 to 125.
		c.newIntent(new Intent(w, WXEntryActivity.class).putExtra("errCode", 0));
		waitForToast("分享成功，积分+5");
		assertEquals("125", row(server.data.users, "bid", "1").get("integral"));
		assertTrue(w.isFinishing());
	}

	@Test
	public void weChatCancelCreditsNothingAndTheDailyLimitTells() {
		login("shop0001", "pass0001");
		// errCode -2 finishes the activity with no credit, so the points stay at 120.
		assertTrue(answer(-2).isFinishing());
		assertEquals("120", row(server.data.users, "bid", "1").get("integral"));
		// Three credited shares take the points from 120 to 135; the fourth gets the daily-limit
		// toast and no points.
		for (int i = 0; i < 3; i++) {
			answer(0);
			waitForToast("分享成功，积分+5");
			ShadowToast.reset();
		}
		answer(0);
		waitForToast("今日已达分享积分获取上限");
		assertEquals("135", row(server.data.users, "bid", "1").get("integral"));
	}

	@Test
	public void smsToAPickedContactAndItsSentReportCreditsOnce() throws Exception {
		login("shop0001", "pass0001");
		Start.Provider.contacts.clear(); // the phone's address book: one person, 小王, with one number
		Start.Provider.contacts.add(new String[] { "7", "小王", "+86 138 0000 0009" });
		// Registers Start.Provider under the contacts authority so that the picked contact id
		// resolves to a name and number.
		Robolectric.setupContentProvider(Start.Provider.class, ContactsContract.AUTHORITY);
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class)); // the phone's SMS service
		WXEntryActivity w = open(WXEntryActivity.class);
		click(w, R.id.ib_msg);
		Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI, pick.getAction() + " " + pick.getData());
		// Returning contact 7 makes the activity show a list dialog titled with that contact's
		// name.
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小王", shadowOf(d).getTitle());
		shadowOf(d).clickOnItem(0);
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// +86 138 0000 0009 is sent as 13800000009, with the country code and spaces dropped.
		assertEquals("13800000009", sms.getDestinationAddress());
		assertEquals(w.getString(R.string.share_text), String.join("", sms.getParts()));
		// A MSG_SEND broadcast on its own credits nothing. The loop lets it be handled, and the
		// activity stays open.
		w.sendBroadcast(new Intent(WXEntryActivity.MSG_SEND).setPackage(w.getPackageName()));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		assertFalse(w.isFinishing());
		// Credit follows the sent report: an error code shows a failure toast and keeps the
		// activity open, while RESULT_OK credits 5 points and finishes it.
		PendingIntent sent = sms.getSentIntents().get(sms.getSentIntents().size() - 1);
		sent.send(w, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		waitForToast("短信发送失败");
		assertFalse(w.isFinishing());
		sent.send(w, Activity.RESULT_OK, null);
		waitForToast("分享成功，积分+5");
		assertTrue(w.isFinishing());
		assertEquals("125", row(server.data.users, "bid", "1").get("integral"));
	}

	private WXEntryActivity answer(int errCode) {
		// Builds and sets up a fresh activity whose intent carries the given errCode.
		return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", errCode)).setup().get();
	}
}
