/*
 * Application subclass that stores itself in a static field on creation, holds the logged-in User
 * statically, sets up the image loader, and runs one-shot location lookups whose results go out as
 * a broadcast. getInstance returns null until onCreate has run.
 */
package com.valsalix.loglog;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valsalix.bean.User;
import com.valsalix.yzsbsjb.uitls.MyApp;

public class MyApplication extends MyApp {
	private static MyApplication instance;
	public static User user;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// This must run before any ImageLoader.displayImage call, such as the one in
		// JiFenCommodityAdapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	// 定位一次，结果以 Logsix.LOCATION_BCR 广播出去
	public void requestLocationInfo() {
		final LocationClient client = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first fix makes each call a single lookup. Every call builds a
				// fresh client, so overlapping calls each send their own broadcast.
				client.stop();
				Intent intent = new Intent(Logsix.LOCATION_BCR);
				intent.putExtra("address", location.getAddrStr());
				intent.putExtra("longitude", location.getLongitude() + "");
				intent.putExtra("latitude", location.getLatitude() + "");
				sendBroadcast(intent);
			}
		});
		client.start();
	}
}
