// Stands in for xUtils' HTTP error: wraps what made the request fail.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
