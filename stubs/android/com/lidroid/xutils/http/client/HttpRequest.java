// Stands in for xUtils' HTTP request: only its method names (POST, the one the callers use).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
