// Stands in for xUtils' HttpUtils: sends the request with loopj 1.4.8 (com.anjoyo.net's client, which
// applies the http.proxyHost / http.proxyPort setting) and hands the answer's body, as a String, to the
// callback's onSuccess, or the error and its message to onFailure.
package com.lidroid.xutils;

import org.apache.http.Header;

import com.anjoyo.net.AsyncHttpClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	/** POST is the only method there is (the only one the callers use). */
	public <T> void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(int statusCode, Header[] headers, String body) {
				callBack.onSuccess(new ResponseInfo<T>((T) body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				callBack.onFailure(new HttpException(error), error.getMessage());
			}
		});
	}
}
