// Stands in for Baidu location's listener: hears each location the client reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
