// Stands in for xUtils' request parameters: loopj 1.4.8's, filled through addBodyParameter.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;

public class RequestParams extends com.loopj.android.http.RequestParams {

	public void addBodyParameter(String name, String value) {
		put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		try {
			put(name, file);
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
