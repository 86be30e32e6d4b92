// Stands in for com.anjoyo.net's request parameters: loopj 1.4.8's (put of a String or a File).
package com.anjoyo.net;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
