/*
 * Loads a photo from a file path at reduced size, turns it upright from its EXIF orientation, and
 * can write a JPEG copy to external storage. savePhotoToSDCard takes any bitmap together with the
 * source path, and that path is used only to name the copy.
 */
package cn.com.daldenia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	// 压缩到约 w x h，并按拍摄方向转正
	public static Bitmap copressBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		// Doubles the power-of-two sample size while the halved image would still be at least w by
		// h. For a 4000x3000 file and 1000x1000, the loop goes to 2 and stops, because at 4 the
		// height would be 3000/4=750, which is below 1000.
		while (opts.outWidth / (scale * 2) >= w && opts.outHeight / (scale * 2) >= h) {
			scale *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		int degree = 0;
		try {
			// An unknown or missing orientation leaves degree at 0, and a failed EXIF read is only
			// logged, so in both cases the bitmap comes back unrotated.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// A 90 or 270 degree turn swaps the width and height of the returned bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// 保存一份到 sdcard，返回其路径
	public static String savePhotoToSDCard(Bitmap bitmap, String path) {
		// The copy goes to the storage root as small_ plus the source file name, so saving the
		// same path again overwrites the earlier copy.
		File file = new File(Environment.getExternalStorageDirectory(), "small_" + new File(path).getName());
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Returning null tells the caller that the write failed.
			return null;
		}
		return file.getPath();
	}
}
