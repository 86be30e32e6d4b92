/*
 * Drives RegisterAct through complete sign-ups of its three account types against the test server,
 * then reads the stored user from server.data.users. Fields are typed through JobTest. The
 * location is set on the shadow LocationManager and geocoder before ib_address is clicked. Licence
 * pictures travel through DialogPictureAct's gallery path using PictureJobTest's media provider.
 * Commit checks are stepped one at a time, and each click must raise the next missing-field toast
 * in a fixed order, so adding or reordering a check changes what these tests expect.
 */
package com.valsalix.yzsbsjb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.valsalix.yzsbsjb.act.DialogPictureAct;
import com.valsalix.yzsbsjb.act.LoginAct;
import com.valsalix.yzsbsjb.act.RegisterAct;
import com.valsalix.yzsbsjb.act.ShowTextAct;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterJobTest extends JobTest {
	@Before
	public void mount() {
		// Storage must be mounted, or the picture chooser refuses to start the gallery.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void registersShopAndWaitsForReview() throws Exception {
		LoginAct login = open(LoginAct.class);
		click(login, R.id.btn_register);
		RegisterAct reg = next(login, RegisterAct.class);
		fill(reg, "corner001", "13900000007");
		type(reg, R.id.et_store_name, "街角小店");
		type(reg, R.id.et_zuojihaoma, "0571-1234567");
		((Spinner) reg.findViewById(R.id.s_end_time)).setSelection(22);
		locate(reg, true);
		assertEquals("杭州市西湖路1号", text(reg, R.id.et_address));
		File f = image("licence.jpg");
		pick(reg, R.id.btn_yingyezhizhao, f);
		waitForToast("上传成功");
		ImageView iv = reg.findViewById(R.id.iv_yingyezhizhao);
		assertEquals(View.VISIBLE, iv.getVisibility());
		// The 400 by 400 picture is shown as a bitmap 200 wide.
		assertEquals(200, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		assertEquals("重新上传", text(reg, R.id.btn_yingyezhizhao));
		agree(reg);
		click(reg, R.id.btn_commit);
		waitFor(this::registered);
		Map<String, Object> u = row(server.data.users, "name", "corner001");
		assertEquals("2", u.get("type"));
		assertEquals("街角小店", u.get("nickname"));
		assertEquals("00:00-22:00", u.get("businessHours"));
		// Latitude and longitude come from the position set in locate and are stored as strings.
		assertEquals("30.25", u.get("latitude"));
		assertEquals("120.16", u.get("longitude"));
		String url = (String) u.get("businessLicense");
		// The stored licence URL includes the server host. Stripping the scheme and host leaves
		// the upload path, and the bytes stored there must equal the file's bytes.
		assertArrayEquals(Files.readAllBytes(f.toPath()), server.data.uploads.get(url.replaceFirst("^http://[^/]*", "")));
		// Only the business licence was picked, so no hygiene licence is stored for this type.
		assertNull(u.get("hygieneLicense"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("注册成功", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		d.findViewById(R.id.tv_dialog_yes).performClick();
		assertTrue(reg.isFinishing());
	}

	@Test
	public void typeShowsItsRowsAndSalesmanNeedsNoStore() {
		RegisterAct reg = open(RegisterAct.class);
		int[] rows = { R.id.ll5, R.id.ll6, R.id.ll7, R.id.ll10, R.id.ll11, R.id.ll13, R.id.ll14, R.id.v11, R.id.v14 };
		// One digit per row in the order of rows. The default type shows six of the nine rows,
		// index 1 shows all of them and index 2 shows none.
		assertEquals("111101000", shown(reg, rows));
		select(reg, 1);
		assertEquals("111111111", shown(reg, rows));
		select(reg, 2);
		assertEquals("000000000", shown(reg, rows));
		click(reg, R.id.btn_protocl);
		ShowTextAct text = next(reg, ShowTextAct.class);
		assertEquals("服务协议", text(text, R.id.tv_title));
		assertEquals(reg.getString(R.string.fuwuxieyi_content), text(text, R.id.tv_content));
		// shop0001 already exists on the server, so the first commit is refused with a toast;
		// changing only the name then succeeds.
		fill(reg, "shop0001", "13900000008");
		agree(reg);
		click(reg, R.id.btn_commit);
		waitForToast("该账户名已被注册");
		type(reg, R.id.et_name, "seller002");
		click(reg, R.id.btn_commit);
		waitFor(this::registered);
		Map<String, Object> u = row(server.data.users, "name", "seller002");
		// Spinner index 2 is stored as type 1, while index 1 is stored as 3 and the default as 2,
		// as the other tests show.
		assertEquals("1", u.get("type"));
		// With the store rows hidden, no nickname key is sent at all.
		assertFalse(u.containsKey("nickname"));
	}

	@Test
	public void checksRunInOrderForTakeAway() throws Exception {
		RegisterAct reg = open(RegisterAct.class);
		select(reg, 1);
		// Each commit must raise exactly the next toast. The checks come in this order: name, its
		// form, password, its form, confirmation, match, store, landline, address, contact,
		// mobile, its form, discount, its sense, both licences, agreement.
		commit(reg, "请输入账号名");
		type(reg, R.id.et_name, "wm0001");
		// wm0001 is refused and waimai001 passes; these two are the only name cases shown.
		commit(reg, "账号名不合法");
		type(reg, R.id.et_name, "waimai001");
		commit(reg, "请设置密码");
		type(reg, R.id.et_pwd1, "abc1234567890abcd");
		// A 17-character password is refused, and the 9-character secret001 passes.
		commit(reg, "密码不合法");
		type(reg, R.id.et_pwd1, "secret001");
		commit(reg, "请确认密码");
		type(reg, R.id.et_pwd2, "secret002");
		commit(reg, "密码不一致");
		type(reg, R.id.et_pwd2, "secret001");
		commit(reg, "请输入店铺名称");
		type(reg, R.id.et_store_name, "好味外卖");
		commit(reg, "请输入座机号码");
		type(reg, R.id.et_zuojihaoma, "0571-7654321");
		// With no known position, the address field is left empty and the commit asks for the
		// address.
		locate(reg, false);
		assertEquals("", text(reg, R.id.et_address));
		commit(reg, "请定位您的店铺地址");
		locate(reg, true);
		commit(reg, "请填入联系人");
		type(reg, R.id.et_lianxiren, "周八");
		commit(reg, "请输入联系电话");
		type(reg, R.id.et_mobile, "23900000009");
		// A number starting with 2 is refused as not a mobile number, and 13900000009 passes.
		commit(reg, "联系电话请填手机号");
		type(reg, R.id.et_mobile, "13900000009");
		commit(reg, "请设置优惠类型");
		type(reg, R.id.et_man, "20");
		type(reg, R.id.et_youhui, "20");
		// A reduction equal to the minimum spend, 20 off 20, is refused as unreasonable; 5 off 20
		// passes.
		commit(reg, "优惠类型设置不合理");
		type(reg, R.id.et_youhui, "5");
		commit(reg, "请上传营业执照");
		pick(reg, R.id.btn_yingyezhizhao, image("a.jpg"));
		waitForToast("上传成功");
		commit(reg, "请上传卫生许可证");
		// An empty file fails to upload and leaves the preview GONE; a real picture afterwards
		// succeeds.
		File empty = new File(Environment.getExternalStorageDirectory(), "empty.jpg");
		empty.createNewFile();
		pick(reg, R.id.btn_weishengxukezheng, empty);
		waitForToast("上传失败");
		assertEquals(View.GONE, reg.findViewById(R.id.iv_weishengxukezheng).getVisibility());
		pick(reg, R.id.btn_weishengxukezheng, image("b.jpg"));
		waitFor(() -> reg.findViewById(R.id.iv_weishengxukezheng).getVisibility() == View.VISIBLE);
		commit(reg, "请仔细阅读服务协议");
		agree(reg);
		click(reg, R.id.btn_commit);
		waitFor(this::registered);
		Map<String, Object> u = row(server.data.users, "name", "waimai001");
		assertEquals("3", u.get("type"));
		assertEquals("20", u.get("full"));
		assertEquals("5", u.get("reduce"));
		// The upload counter gave 1.jpg to the first licence, and this one is 2.jpg.
		assertTrue(((String) u.get("hygieneLicense")).endsWith("/convenience/upload/2.jpg"));
		// With the server stopped, the now complete form fails at submission.
		server.stop();
		click(reg, R.id.btn_commit);
		waitForToast("提交请求失败");
	}

	/** The "registered, wait for review" dialog shows. */
	private boolean registered() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes) != null;
	}

	/**
	 * The toast is read right after the click with no waiting, so each of these checks must run
	 * before anything asynchronous.
	 */
	private void commit(RegisterAct reg, String toast) {
		click(reg, R.id.btn_commit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills the fields every type needs, using secret001 as both passwords.
	 */
	private void fill(RegisterAct reg, String name, String mobile) {
		type(reg, R.id.et_name, name);
		type(reg, R.id.et_pwd1, "secret001");
		type(reg, R.id.et_pwd2, "secret001");
		type(reg, R.id.et_lianxiren, "孙七");
		type(reg, R.id.et_mobile, mobile);
	}

	private void agree(RegisterAct reg) {
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
	}

	private void select(RegisterAct reg, int type) {
		((Spinner) reg.findViewById(R.id.s_type)).setSelection(type);
		// Waiting on an always-true condition lets the spinner's listener run before the rows are
		// read.
		waitFor(() -> true);
	}

	private String shown(Activity a, int[] ids) {
		StringBuilder b = new StringBuilder();
		// Appends 1 when the view is VISIBLE and 0 when it is INVISIBLE or GONE.
		for (int id : ids) b.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
		return b.toString();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The device knows a position (and its address) or none; ib_address asks the location stand-in. */
	private void locate(RegisterAct reg, boolean known) {
		// Known means position 30.25, 120.16 with one address line; otherwise nothing is set, and
		// the field ends empty.
		if (known) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(30.25);
			l.setLongitude(120.16);
			shadowOf((LocationManager) reg.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "杭州市西湖路1号");
			shadowOf(LocationClient.geocoder(reg)).setFromLocation(List.of(a));
		}
		click(reg, R.id.ib_address);
		// The field shows 定位中…… while the request is out, before the answer arrives.
		assertEquals("定位中……", text(reg, R.id.et_address));
		waitFor(() -> true);
	}

	/**
	 * Writes a 400 by 400 JPEG on external storage, so there are real bytes to upload.
	 */
	private File image(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Clicks a licence button; in DialogPictureAct the gallery answers a media item for the file; its answer goes back. */
	private void pick(RegisterAct reg, int button, File f) {
		click(reg, button);
		Intent asked = shadowOf(reg).peekNextStartedActivity();
		DialogPictureAct pic = next(reg, DialogPictureAct.class);
		click(pic, R.id.btn_picture);
		// The provider is registered after the gallery intent has started, so the query for the
		// content URI answers this file's path.
		ShadowContentResolver.registerProviderInternal("media", PictureJobTest.media(f));
		shadowOf(pic).receiveResult(shadowOf(pic).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Passes the chooser's result code and intent, whatever they are, back to RegisterAct as
		// the answer to its request.
		shadowOf(reg).receiveResult(asked, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
	}
}
