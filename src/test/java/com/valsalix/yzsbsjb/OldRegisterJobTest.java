/*
 * Drives the older registration screen, Logsix. Spinner01 picks which block is shown: ilLogina for
 * a shop at 0, ilLoginb for takeaway at 1, ilLogd for a salesman at 2. Some fields are checked by
 * the server when focus leaves them, and the answer comes as a toast. Submit runs its checks in a
 * fixed order and toasts the first failure. Pictures are picked through a dialog and uploaded, and
 * the map buttons fill the address from a shadowed location and geocoder. All helpers act on field
 * a, which each test sets by opening Logsix.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.valsalix.loglog.LogOk;
import com.valsalix.loglog.Logsix;
import com.valsalix.yzsbsjb.act.ShowTextAct;

import convenience.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older registration screen. */
public class OldRegisterJobTest extends JobTest {
	Logsix a;

	void select(int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		// Idling lets the spinner's selection listener run, which shows or hides the form blocks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean shown(int id) {
		return a.findViewById(id).isShown();
	}

	/** Focuses the field (leaving the one before) and types; then waits for the toast, if one is given. */
	void enter(int id, String text, String... toast) {
		ShadowToast.reset();
		a.findViewById(id).requestFocus();
		type(a, id, text);
		// A field's check toast comes when the next field takes focus; for example, entering the
		// password waits for the toast about the name typed before it.
		if (toast.length > 0) waitForToast(toast[0]);
	}

	void submit(String toast) {
		// Clearing old toasts keeps waitForToast from matching a toast from an earlier step.
		ShadowToast.reset();
		click(a, R.id.btLogina);
		waitForToast(toast);
	}

	void agree() {
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
	}

	/** A w x h JPEG with the EXIF orientation given. */
	static File jpeg(File f, int w, int h, int orientation) throws Exception {
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A blank bitmap is compressed at quality 90; the orientation tag is written
			// separately afterwards.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		ExifInterface e = new ExifInterface(f.getPath());
		e.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		e.saveAttributes();
		return f;
	}

	/** Picks a picture through the button's dialog, from the album (a file given) or the camera, and waits for its upload. */
	void picture(int button, File album) throws Exception {
		Robolectric.setupContentProvider(Start.Provider.class, "media"); // the phone's media store
		click(a, button);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), album != null ? R.id.tv_camera : R.id.tv_pictures);
		Intent i = shadowOf(a).getNextStartedActivity();
		// The camera path has no result data, so the shot is written to image.jpg in external
		// storage before the result is delivered.
		if (album == null) jpeg(new File(Environment.getExternalStorageDirectory(), "image.jpg"), 480, 800, ExifInterface.ORIENTATION_ROTATE_90);
		// Delivers the result to the activity as if the picking screen had returned.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, album == null ? null : new Intent().setData(Uri.fromFile(album)));
		waitForToast("上传成功");
		// The upload toast comes first, then the picker dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	Bitmap shownIn(int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Sets a last-known GPS fix and the geocoder's answer, then clicks. The field shows a locating
	 * placeholder first and later the geocoded line; the latitude 30.25 reappears in the user row.
	 */
	void locate(int button, int field) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.25);
		l.setLongitude(120.5);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address ad = new Address(Locale.CHINA);
		ad.setAddressLine(0, "杭州市文三路1号");
		shadowOf(LocationClient.geocoder(a)).setFromLocation(List.of(ad));
		TextView f = (TextView) a.findViewById(field);
		click(a, button);
		assertTrue(f.getText().toString().startsWith("正在定位中"));
		waitFor(() -> f.getText().toString().equals("杭州市文三路1号"));
	}

	@Test
	public void fullShopFormRegisters() throws Exception {
		a = open(Logsix.class);
		assertTrue(shown(R.id.ilLogina) && !shown(R.id.ilLoginb) && !shown(R.id.ilLogd));
		enter(R.id.etNumberhe, "newshop02");
		enter(R.id.etSetpassword, "pass0005", "没注册过");
		enter(R.id.etAffirm, "pass0005");
		enter(R.id.etStore, "小店");
		enter(R.id.etPlane, "0571-1234");
		enter(R.id.etContacts, "钱七");
		enter(R.id.etPhone, "13900000009", "您输入的号码可以使用");
		select(R.id.snArrive, 2);
		picture(R.id.btBusinesspicture, jpeg(new File(a.getCacheDir(), "lic.jpg"), 960, 1600, ExifInterface.ORIENTATION_NORMAL));
		// A 960×1600 picture is shown at 240×400, a quarter on each side, with the aspect kept.
		assertEquals(240, shownIn(R.id.iv_person).getWidth());
		assertEquals(400, shownIn(R.id.iv_person).getHeight());
		locate(R.id.btMap1, R.id.etSite);
		agree();
		submit("请耐心等待审核");
		// Registration succeeds; the new row has type 2, the hours from the snArrive choice, the
		// geocoded address and latitude, and a license path.
		Map<String, Object> u = row(server.data.users, "name", "newshop02");
		assertEquals("2", u.get("type"));
		assertEquals("00:00-19:00", u.get("businesshours"));
		assertEquals("杭州市文三路1号", u.get("address"));
		assertEquals("30.25", u.get("lat"));
		// The scheme and host are removed from the license URL so it matches the keys of the
		// server's uploads.
		assertTrue(server.data.uploads.containsKey(((String) u.get("businessLicense")).replaceFirst("^http://[^/]*", "")));
		// LogOk's first content child shows the pending-review text, and Logsix finishes.
		ViewGroup ok = next(a, LogOk.class).findViewById(android.R.id.content);
		assertEquals(a.getString(R.string.dengdaishenghe), ((TextView) ok.getChildAt(0)).getText().toString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void checksRunInOrder() {
		a = open(Logsix.class);
		click(a, R.id.tvButton);
		ShowTextAct t = next(a, ShowTextAct.class);
		assertEquals(a.getString(R.string.fuwuxieyi_content), ((TextView) t.findViewById(R.id.tv_content)).getText().toString());
		// An empty account fails the 7-to-12 length check first.
		submit("账号最小长度是7位，最长长度是12位");
		enter(R.id.etNumberhe, "shop0001");
		// shop0001 is already registered, and with the confirmation empty the password check
		// fails.
		enter(R.id.etSetpassword, "pass0001", "该号码已注册过");
		submit("密码最短为7位最长为16位或者密码不一致！");
		enter(R.id.etAffirm, "pass0002");
		submit("密码最短为7位最长为16位或者密码不一致！");
		enter(R.id.etAffirm, "pass0001");
		// Until a phone number passes its server check, submit reports the number as bound,
		// whether the field is empty or holds a bound number.
		submit("输入号码已被绑定，请使用其他号码");
		enter(R.id.etPhone, "13800000001", "你的联系电话已被绑定，不可使用");
		submit("输入号码已被绑定，请使用其他号码");
		enter(R.id.etPhone, "13900000009", "您输入的号码可以使用");
		submit("店铺名称不可为空");
		enter(R.id.etStore, "小店");
		submit("座机号码填写不正确");
		enter(R.id.etPlane, "0571-1234");
		submit("店铺地址不可为空");
		enter(R.id.etSite, "文三路1号");
		submit("联系人不可为空");
		enter(R.id.etContacts, "钱七");
		enter(R.id.etPhone, "1390000000");
		// A ten-digit phone number gets no toast when focus leaves it, but fails the format check
		// at submit.
		submit("联系电话填写不正确");
		enter(R.id.etPhone, "13900000009", "您输入的号码可以使用");
		submit("请设置结束时间");
		select(R.id.snArrive, 1);
		enter(R.id.etReferrer, "shop0001");
		submit("用户名和推荐人不能相同");
		enter(R.id.etReferrer, "");
		submit("营业执照不可为空");
		// No submit here registered anyone; the user count stays at 4.
		assertEquals(4, server.data.users.size());
	}

	@Test
	public void salesmanRegistersAsType1() {
		a = open(Logsix.class);
		select(R.id.Spinner01, 2);
		// Position 2 shows only the salesman block.
		assertTrue(!shown(R.id.ilLogina) && !shown(R.id.ilLoginb) && shown(R.id.ilLogd));
		enter(R.id.etNumberhe, "sales0001");
		enter(R.id.etSetpassword, "pass0009", "该号码已注册过");
		enter(R.id.etAffirm, "pass0009");
		enter(R.id.etPhone2, "13900000008", "您输入的号码可以使用");
		submit("联系人不可为空");
		enter(R.id.etStore2, "孙八");
		enter(R.id.etReferrer2, "sales0001");
		// The referrer may not equal the new account name; the terms box is checked after that.
		submit("用户名和推荐人不能相同");
		enter(R.id.etReferrer2, "shop0001");
		submit("需要同意服务条款");
		agree();
		// sales0001 already exists, so the server refuses it at submit; renaming to sales0002
		// succeeds.
		submit("注册不成功");
		enter(R.id.etNumberhe, "sales0002");
		submit("请耐心等待审核");
		Map<String, Object> u = row(server.data.users, "name", "sales0002");
		// A salesman is stored as type 1 with the contact, phone and referrer typed into the
		// salesman block.
		assertEquals("1", u.get("type"));
		assertEquals("孙八", u.get("contact"));
		assertEquals("13900000008", u.get("contactnumber"));
		assertEquals("shop0001", u.get("recommended"));
	}

	@Test
	public void takeawayNeedsBothPicturesAndCameraShotsTurnUpright() throws Exception {
		a = open(Logsix.class);
		select(R.id.Spinner01, 1);
		// Position 1 shows only the takeaway block.
		assertTrue(!shown(R.id.ilLogina) && shown(R.id.ilLoginb) && !shown(R.id.ilLogd));
		enter(R.id.etNumberhe, "takeaway02");
		enter(R.id.etSetpassword, "pass0006", "没注册过");
		enter(R.id.etAffirm, "pass0006");
		enter(R.id.etStore1, "面馆");
		enter(R.id.etContacts1, "周九");
		enter(R.id.etPhone3, "13900000007", "您输入的号码可以使用");
		select(R.id.snLoginba, 3);
		locate(R.id.btMap, R.id.etSite1);
		agree();
		// Takeaway needs hours, a license and a hygiene picture, checked in that order.
		submit("营业时间不可为空");
		picture(R.id.btBusin, jpeg(new File(a.getCacheDir(), "lic.jpg"), 480, 800, ExifInterface.ORIENTATION_NORMAL));
		// A 480×800 picture is shown 240 wide, half its size.
		assertEquals(240, shownIn(R.id.ivBusinesspicture).getWidth());
		submit("卫生许可证不可为空");
		picture(R.id.btUploading, null);
		// The camera shot is tagged ROTATE_90, so the 480×800 image is shown upright and halved as
		// 400×240.
		assertEquals(400, shownIn(R.id.ivUploading).getWidth());
		assertEquals(240, shownIn(R.id.ivUploading).getHeight());
		submit("请耐心等待审核");
		Map<String, Object> u = row(server.data.users, "name", "takeaway02");
		assertEquals("3", u.get("type"));
		// Position 3 of snLoginba gives these hours; the stored longitude comes from the located
		// fix.
		assertEquals("00:00-20:00", u.get("businesshours"));
		assertEquals("120.5", u.get("lng"));
		// Uploads are numbered in order: the license became 1.jpg and the hygiene picture 2.jpg.
		assertTrue(((String) u.get("businessLicense")).endsWith("/1.jpg"));
		assertTrue(((String) u.get("hygieneLicense")).endsWith("/2.jpg"));
	}
}
