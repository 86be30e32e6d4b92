// Stands in for com.anjoyo.net's JSON response handler, over loopj 1.4.8: the body of an answer goes to
// onSuccess(String), which hands it on parsed to onSuccess(JSONObject) or onSuccess(JSONArray), or to
// onFailure when it is not JSON; a failed request goes to onFailure(Throwable, String).
package com.anjoyo.net;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.loopj.android.http.TextHttpResponseHandler;

public class JsonHttpResponseHandler extends TextHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String body) {
		onSuccess(body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
		onFailure(error, body);
	}

	public void onSuccess(String body) {
		try {
			Object json = new JSONTokener(body).nextValue();
			if (json instanceof JSONObject) {
				onSuccess((JSONObject) json);
			} else if (json instanceof JSONArray) {
				onSuccess((JSONArray) json);
			} else {
				onFailure(new JSONException("not a JSON object or array"), body);
			}
		} catch (JSONException e) {
			onFailure(e, body);
		}
	}

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
