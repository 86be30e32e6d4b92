/*
 * The proxy is chosen once, in the constructor, so changing the properties later leaves existing
 * clients unchanged.
 */
package com.valsalix.asynchttp;

// The maker's own copy of the async HTTP client: here loopj 1.4.8's, set to the proxy
// named by http.proxyHost/http.proxyPort when there is one.
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public AsyncHttpClient() {
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			// A non-numeric port value makes parseInt throw here, and the client is then never
			// built.
			setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
}
