// Stands in for Baidu location's result: the position and its address as LocationClient found them.
package com.baidu.location;

public class BDLocation {

	double latitude, longitude;
	String addr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, null when it could not be found. */
	public String getAddrStr() {
		return addr;
	}
}
