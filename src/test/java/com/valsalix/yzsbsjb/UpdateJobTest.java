package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valsalix.yzsbsjb.act.MainAct;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateJobTest extends JobTest {
	@Test
	public void newerVersionAtStartDownloadsApkWithProgressNotifications() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("shop0001", "pass0001");
		server.data.version.put("number", "2");
		MainAct main = open(MainAct.class);
		Dialog d = versionDialog("最新版本：1.1\n当前版本：1.0");
		assertEquals("立即更新", text(d, R.id.tv_dialog_yes));
		d.findViewById(R.id.tv_dialog_yes).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> progress(shadowOf(nm).getNotification(1111)) == 100);
		Notification n = shadowOf(nm).getNotification(1111);
		assertEquals("下载完成，点击安装", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "store/store1.1.apk");
		assertEquals(apk.toURI().getPath(), install.getData().getPath());
		try (InputStream in = getClass().getResourceAsStream("/convenience/store.apk")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void versionEntryTellsCurrentDeclinesNewerAndToastsFailures() {
		MainAct main = login("shop0001", "pass0001");
		click(main, R.id.rb_more);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.tv_version);
		Dialog d = versionDialog("当前版本：1.0\n当前版本无需更新。");
		assertEquals(View.GONE, d.findViewById(R.id.tv_dialog_yes).getVisibility());
		assertEquals("确定", text(d, R.id.tv_dialog_no));
		d.findViewById(R.id.tv_dialog_no).performClick();
		assertFalse(d.isShowing());
		server.data.version.put("number", "2");
		click(main, R.id.tv_version);
		d = versionDialog("最新版本：1.1\n当前版本：1.0");
		assertEquals("暂不更新", text(d, R.id.tv_dialog_no));
		d.findViewById(R.id.tv_dialog_no).performClick();
		assertFalse(d.isShowing());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1111));
		server.data.version.put("apk", "none.apk");
		click(main, R.id.tv_version);
		versionDialog("最新版本：1.1\n当前版本：1.0").findViewById(R.id.tv_dialog_yes).performClick();
		waitForToast("下载失败");
		assertNull(shadowOf(nm).getNotification(1111));
		server.stop();
		click(main, R.id.tv_version);
		waitForToast("服务器无响应");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private Dialog versionDialog(String message) {
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("检查版本", text(d, R.id.tv_dialog_title));
		assertEquals(message, text(d, R.id.tv_dialog_message));
		return d;
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private int progress(Notification n) {
		return n == null ? -1 : n.extras.getInt(Notification.EXTRA_PROGRESS);
	}
}
