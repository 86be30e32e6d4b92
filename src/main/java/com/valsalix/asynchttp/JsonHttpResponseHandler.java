package com.valsalix.asynchttp;

// The maker's copy of the async HTTP client's JSON answer handler: loopj 1.4.8's.
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
