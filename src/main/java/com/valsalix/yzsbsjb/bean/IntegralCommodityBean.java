/*
 * Read-only shop item that JiFenCommodityAdapter renders; picture is passed to the image loader as
 * a URL.
 */
package com.valsalix.yzsbsjb.bean;

public class IntegralCommodityBean {

	private String id;
	private String name;
	private String picture;// 图片地址
	private String integral;// 所需积分

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getIntegral() {
		return integral;
	}
}
