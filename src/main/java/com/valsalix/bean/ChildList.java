/*
 * Read-only holder for one order line: a name and an item count.
 */
package com.valsalix.bean;

// a goods line of an order (Gson)
public class ChildList {
	private String name;
	private int commodityNum;

	public String getName() {
		return name;
	}

	public int getCommodityNum() {
		return commodityNum;
	}
}
