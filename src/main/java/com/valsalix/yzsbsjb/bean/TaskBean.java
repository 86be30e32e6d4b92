/*
 * Read-only points task whose numbers stay strings; IntegralTaskAdapter prints integral, ed and
 * times straight into row text without parsing them.
 */
package com.valsalix.yzsbsjb.bean;

public class TaskBean {

	private String name;// 任务名称
	private String content;// 任务说明
	private String integral;// 每次所得积分
	private String times;// 每日次数上限
	private String ed;// 今日已完成次数

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getIntegral() {
		return integral;
	}

	public String getTimes() {
		return times;
	}

	public String getEd() {
		return ed;
	}
}
