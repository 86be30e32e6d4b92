/*
 * Points log entry; IntegralLogAdapter reads the month from createtime and the sign from integral.
 */
package com.valsalix.yzsbsjb.bean;

public class LogBean {

	private String content;// 积分来由
	private String integral;// 积分增减，负数为支出
	private String createtime;// yyyy-MM-dd HH:mm:ss

	public String getContent() {
		return content;
	}

	public String getIntegral() {
		return integral;
	}

	public String getCreatetime() {
		return createtime;
	}
}
