// Stands in for Baidu location's client: start() reports once, on the main thread, the newest last known
// position of the device's enabled providers (Android's LocationManager) and, when the option asks for it,
// its address (the first address line from the Geocoder that geocoder(Context) gives, one for all clients,
// so that tests can feed it addresses through its shadow) to the registered listeners. Without a known
// position it reports latitude and longitude 0 and no address.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static Geocoder geocoder;
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public static Geocoder geocoder(Context context) {
		if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext());
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) report();
			}
		});
	}

	public void stop() {
		started = false;
	}

	private void report() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
		}
		BDLocation bdl = new BDLocation();
		if (newest != null) {
			bdl.latitude = newest.getLatitude();
			bdl.longitude = newest.getLongitude();
			if (option.needAddress) {
				try {
					List<Address> found = geocoder(context).getFromLocation(bdl.latitude, bdl.longitude, 1);
					if (found != null && !found.isEmpty()) bdl.addr = found.get(0).getAddressLine(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bdl);
		}
	}
}
