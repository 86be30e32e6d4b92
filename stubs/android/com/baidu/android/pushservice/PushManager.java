// Stands in for Baidu push's PushManager: setTags keeps the tags this device is tagged with (the last call's
// list replaces the earlier one); getTags() reads them.
package com.baidu.android.pushservice;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class PushManager {

	private static List<String> tags = new ArrayList<String>();

	public static void setTags(Context context, List<String> tags) {
		PushManager.tags = new ArrayList<String>(tags);
	}

	public static List<String> getTags() {
		return tags;
	}
}
