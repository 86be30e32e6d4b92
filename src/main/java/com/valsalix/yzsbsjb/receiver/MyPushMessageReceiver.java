/*
 * Plain static holder; both fields stay null until some code assigns them.
 */
package com.valsalix.yzsbsjb.receiver;

/** 百度推送绑定所得的 userId、channelId（登录时上传） */
public class MyPushMessageReceiver {
	public static String userId;
	public static String channelId;
}
