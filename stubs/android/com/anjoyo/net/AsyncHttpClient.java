// Stands in for com.anjoyo.net's copy of the async HTTP client: loopj 1.4.8's client, sending through
// the proxy named by the system properties http.proxyHost / http.proxyPort when they are set.
package com.anjoyo.net;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		String host = System.getProperty("http.proxyHost");
		if (host != null) {
			setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
}
