/*
 * Contract for any source that can produce a Bitmap from an Android Context.
 */
package com.valsalix.yzsbsjb.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
