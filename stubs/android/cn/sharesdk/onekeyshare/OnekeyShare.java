// Stands in for ShareSDK's one-click share: show() shares the text (and the picture of the image path, when
// that file exists) through Platform.share, so as Android's ACTION_SEND in a chooser titled with the title,
// and the callback hears onComplete. What only ShareSDK's own platforms and dialog used (links, comment,
// site, remote image, notification, SSO) has no place in ACTION_SEND and is dropped.
package cn.sharesdk.onekeyshare;

import java.io.File;

import android.content.Context;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private PlatformActionListener callback;
	private String title, text, imagePath;

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitleUrl(String url) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void setImageUrl(String url) {
	}

	public void show(Context context) {
		Platform platform = ShareSDK.getPlatform(context, title);
		platform.setPlatformActionListener(callback);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.text = text;
		if (imagePath != null && new File(imagePath).exists()) sp.imagePath = imagePath;
		platform.share(sp);
	}
}
