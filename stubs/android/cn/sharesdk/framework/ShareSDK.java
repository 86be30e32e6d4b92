// Stands in for ShareSDK's entry point: platforms share through Android's ACTION_SEND (see Platform),
// so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
