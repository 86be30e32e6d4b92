/*
 * Tests DialogPictureAct, the picture chooser, with the test itself acting as the camera, crop and
 * gallery apps. The intents the activity starts are read from its shadow, a JPEG is written where
 * an intent asks for it, and results are fed back with receiveResult. Before each test, external
 * storage is mounted and a provider is registered under the media authority. On success the
 * chooser answers result code 101 with the picture path in the path extra, and its cancel button
 * answers 103. RegisterAct then uploads what it gets back.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.valsalix.yzsbsjb.act.DialogPictureAct;
import com.valsalix.yzsbsjb.act.RegisterAct;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PictureJobTest extends JobTest {
	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered with no file, this provider can answer call but not query, because query
		// needs f; pick in RegisterJobTest registers a provider with a file.
		ShadowContentResolver.registerProviderInternal("media", media(null));
	}

	/** The device's media store: scanning a file keeps its file URI, each item's DATA is the given file. */
	static ContentProvider media(File f) {
		// call wraps the given path as a file URI in EXTRA_STREAM. query expects a one-column
		// projection and answers a single row holding f's path. The other operations do nothing.
		ContentProvider p = new ContentProvider() {
			public Bundle call(String method, String path, Bundle in) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
				MatrixCursor m = new MatrixCursor(c);
				m.addRow(new Object[] { f.getPath() });
				return m;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// attachInfo gives the provider its context and authority and runs onCreate before it
		// serves requests.
		p.attachInfo(RuntimeEnvironment.getApplication(), info);
		return p;
	}

	@Test
	public void cameraPictureGoesBackToRegister() throws Exception {
		RegisterAct reg = open(RegisterAct.class);
		click(reg, R.id.btn_weishengxukezheng);
		// The request RegisterAct started is kept so that the chooser's result can later be
		// delivered to reg as the answer to it.
		Intent asked = shadowOf(reg).peekNextStartedActivity();
		DialogPictureAct pic = next(reg, DialogPictureAct.class);
		Intent camera = start(pic, R.id.btn_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = shoot(camera);
		shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(101, shadowOf(pic).getResultCode());
		assertEquals(shot.getPath(), shadowOf(pic).getResultIntent().getStringExtra("path"));
		assertTrue(pic.isFinishing());
		// Hands the chooser's result to RegisterAct as the answer to its request. RegisterAct
		// uploads the file, and the server stores it as its first upload, 1.jpg.
		shadowOf(reg).receiveResult(asked, 101, shadowOf(pic).getResultIntent());
		waitForToast("上传成功");
		assertEquals(View.VISIBLE, reg.findViewById(R.id.iv_weishengxukezheng).getVisibility());
		assertArrayEquals(Files.readAllBytes(shot.toPath()), server.data.uploads.get("/convenience/upload/1.jpg"));
	}

	@Test
	public void cropsFirstWhenAsked() throws Exception {
		DialogPictureAct pic = open(DialogPictureAct.class);
		Intent camera = start(pic, R.id.btn_camera);
		File shot = shoot(camera);
		shadowOf(pic).receiveResult(camera, Activity.RESULT_OK, null);
		// Opened on its own, the chooser sends the camera's shot to a crop intent instead of
		// finishing; the crop asks for an output 160 wide.
		Intent crop = shadowOf(pic).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(shot), crop.getData());
		assertEquals(160, crop.getIntExtra("outputX", 0));
		assertFalse(pic.isFinishing());
		File cropped = shoot(crop);
		shadowOf(pic).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(101, shadowOf(pic).getResultCode());
		assertEquals(cropped.getPath(), shadowOf(pic).getResultIntent().getStringExtra("path"));
		// After cropping, the camera's original file is deleted and only the cropped path is
		// returned.
		assertFalse(shot.exists());

		// A picked gallery item is also sent to crop, with the picked content URI as the data.
		pic = open(DialogPictureAct.class);
		Intent gallery = start(pic, R.id.btn_picture);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/9");
		shadowOf(pic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(pic).getNextStartedActivity().getData());
	}

	@Test
	public void cancelAnswers103AndNoCardStartsNothing() {
		DialogPictureAct pic = open(DialogPictureAct.class);
		Intent camera = start(pic, R.id.btn_camera);
		// A cancelled camera leaves the chooser open; only its own cancel button answers 103 and
		// finishes it.
		shadowOf(pic).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(pic.isFinishing());
		click(pic, R.id.btn_cancle);
		assertEquals(103, shadowOf(pic).getResultCode());
		assertTrue(pic.isFinishing());

		// With no card mounted, the gallery button only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pic = open(DialogPictureAct.class);
		click(pic, R.id.btn_picture);
		assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pic).getNextStartedActivity());
	}

	/**
	 * Clicks a chooser button and returns the intent it started, taking it off the started queue.
	 */
	private Intent start(DialogPictureAct pic, int button) {
		click(pic, button);
		return shadowOf(pic).getNextStartedActivity();
	}

	/** Acts as the camera or cropping app: writes a picture where the intent asks for it. */
	private File shoot(Intent i) throws Exception {
		// EXTRA_OUTPUT must be a file URI. A 200 by 200 JPEG is written to its path, and the file
		// is returned so tests can compare paths and bytes.
		File f = new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}
}
