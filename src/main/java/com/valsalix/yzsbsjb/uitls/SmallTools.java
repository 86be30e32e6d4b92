/*
 * Static helpers: a short toast, a push tag chosen from a balance band, and a photo loader that
 * subsamples the image and then recompresses it until it fits a size limit.
 */
package com.valsalix.yzsbsjb.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SmallTools {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 按余额给推送打标签：>=800 "A"，>=500 "B"，其余 "C" */
	public static void setPushFlag(Context context, float balance) {
		List<String> tags = new ArrayList<String>();
		// Each band includes its lower bound: 800 gives A, 799.5 gives B and 499 gives C. setTags
		// receives a one-element list.
		tags.add(balance >= 800 ? "A" : balance >= 500 ? "B" : "C");
		PushManager.setTags(context, tags);
	}

	/** 读取图片，缩小到约 w*h，再压缩到 maxKB 以内 */
	public static Bitmap getimage(String path, int w, int h, int maxKB) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// This is a whole-number ratio, not a power of two: a 3000x2000 file for 800x600 gives
		// max(3,3)=3.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 at a time down to a floor of 10, so the result can still exceed
		// maxKB. The bitmap that is returned is decoded again from those JPEG bytes.
		while (baos.size() > maxKB * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}
}
