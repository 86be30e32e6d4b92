/*
 * Read-only goods line of an OrderBean, with the item count kept as a string.
 */
package com.valsalix.yzsbsjb.bean;

public class CommodityBean {

	private String name;
	private String commodityNum;// 件数

	public String getName() {
		return name;
	}

	public String getCommodityNum() {
		return commodityNum;
	}
}
