package com.valsalix.asynchttp;

// The maker's copy of the async HTTP client's form fields: loopj 1.4.8's RequestParams.
public class RequestParams extends com.loopj.android.http.RequestParams {
}
