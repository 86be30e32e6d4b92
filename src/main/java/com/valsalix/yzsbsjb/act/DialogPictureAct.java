/*
 * Lets the user take a photo or pick one from the gallery, optionally crops it, and returns the
 * file path to the caller under the "path" extra. onClick launches the camera or the picker, and
 * onActivityResult handles each step. When needCrop is set, both sources go through
 * startPhotoZoom, whose result comes back to onActivityResult as REQUEST_CROP. The camera and crop
 * steps write to fixed file names in the external storage root, so each launch first checks for
 * mounted storage with hasSDCard.
 */
package com.valsalix.yzsbsjb.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.valsalix.yzsbsjb.R;
import com.valsalix.yzsbsjb.base.BaseActivity;
import com.valsalix.yzsbsjb.uitls.ActUtils;

import java.io.File;

public class DialogPictureAct extends BaseActivity implements OnClickListener {
	/** 拍照 等 */
	Button btn_camera;
	Button btn_picture;
	Button btn_cancle;
	/**
	 * These result codes go back to the caller. They shadow Activity.RESULT_OK (-1) inside this
	 * class, so the code actually returned is 101, and callers must compare against
	 * DialogPictureAct.RESULT_OK.
	 */
	public static final int RESULT_OK = 101;
	public static final int RESULT_CANCEL = 103;

	/**
	 * The camera's output file in the external storage root. It is overwritten on every capture
	 * and deleted after a successful crop.
	 */
	public static final String IMAGE_FILE_NAME = "imageTemp.jpg";
	private static final String CROP_IMAGE_FILE_NAME = "cropImageTemp.jpg";
	private static final int REQUEST_IMAGE = 10;
	private static final int REQUEST_CAMERA = 11;
	/**
	 * These three request codes let onActivityResult tell apart the gallery, camera and crop
	 * launches.
	 */
	private static final int REQUEST_CROP = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dialog_picture);
		init();
		control();
	}

	private void findV() {
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_picture = (Button) findViewById(R.id.btn_picture);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
	}

	private void init() {
		findV();
		// Cropping is on unless the caller passes needCrop=false.
		needCrop = getIntent().getBooleanExtra("needCrop", true);
	}

	private void control() {
		btn_camera.setOnClickListener(this);
		btn_picture.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}
	/**
	 * 检测是否有SD卡
	 */
	private boolean hasSDCard() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = true;
		} else {
			Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera: // 拍照
			if (hasSDCard()) {
				// 调用系统的相机
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size photo to this file instead of returning it in
				// the result Intent, so onActivityResult rebuilds the same path rather than
				// reading data.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
				startActivityForResult(intentFromCapture, REQUEST_CAMERA);
			}
			break;
		case R.id.btn_picture: // 相册
			if (hasSDCard()) {
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery
						.setAction(Intent.ACTION_GET_CONTENT);
				intentFromGallery.putExtra("return-data", false); //返回Uri格式
				intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));
				intentFromGallery.putExtra("outputFormat", CompressFormat.JPEG.toString());
				startActivityForResult(intentFromGallery,
						REQUEST_IMAGE);
			}
			break;
		case R.id.btn_cancle: // 取消
			setResult(RESULT_CANCEL);
			ActUtils.killAct(this);
			break;

		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_IMAGE: // 直接从相册获取
			// A gallery pick needs the returned Intent, because the chosen image comes back only
			// as its Uri in data.getData().
			if (resultCode == Activity.RESULT_OK && null != data) {
				
				if (needCrop) {
					startPhotoZoom(data.getData());
				} else {
					Intent i_back = new Intent();
					// The returned Uri is turned into a filesystem path. The value put here is
					// null when the provider has no DATA value or the scheme is neither file nor
					// content.
					i_back.putExtra("path", getRealFilePath(this, data.getData()));
					setResult(RESULT_OK, i_back);
					ActUtils.killAct(this);
				}
			}
			break;
		case REQUEST_CAMERA: // 调用照相机
			// data is not checked in this branch, because the photo is read from the fixed camera
			// file and not from the result Intent.
			if (resultCode == Activity.RESULT_OK) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				if (needCrop) {
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Intent i_back = new Intent();
					i_back.putExtra("path", tempFile.getAbsolutePath());
					setResult(RESULT_OK, i_back);
					ActUtils.killAct(this);
				}
			}
			break;
		case REQUEST_CROP: // 取得裁剪后的图片
			if (resultCode == Activity.RESULT_OK) {
				try {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					// Removes the uncropped camera file once the cropped copy exists. After a
					// gallery pick this file may not exist, in which case delete just returns
					// false.
					tempFile.delete();
					Intent i_back = new Intent();
					i_back.putExtra(
							"path",
							new File(Environment.getExternalStorageDirectory(),
									CROP_IMAGE_FILE_NAME).getAbsolutePath());
					setResult(RESULT_OK, i_back);
					ActUtils.killAct(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪
	 */
	private boolean needCrop;

	public void startPhotoZoom(Uri uri) {
		// The output size defaults to 160x160 when the caller passes no cropX or cropY extra.
		int cropX = getIntent().getIntExtra("cropX", 160);
		int cropY = getIntent().getIntExtra("cropY", 160);
		// Launches the system crop action. The extras below fix a 1:1 aspect ratio and the cropX
		// by cropY output size.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		intent.putExtra("return-data", false); // 结果写入下面的输出文件
		// The crop result goes to a separate file, so its source (possibly the camera temp file)
		// is not overwritten. The REQUEST_CROP branch returns this path to the caller.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), CROP_IMAGE_FILE_NAME)));
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 通过uri获取文件的绝对路径
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		// Returns null for a null Uri, the Uri's path for file or scheme-less Uris, and the DATA
		// column of the first row for content Uris. It also returns null for any other scheme, or
		// when the query yields no row or no such column.
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
}
