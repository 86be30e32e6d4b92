// Stands in for ShareSDK's platform: share() sends the text (and the picture of imagePath, when given) out
// as Android's ACTION_SEND through a chooser titled with the platform's name; then the listener hears
// onComplete.
package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Platform {

	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sp.text);
		if (sp.imagePath != null) {
			send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sp.imagePath)));
		}
		context.startActivity(Intent.createChooser(send, name));
		if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}
}
