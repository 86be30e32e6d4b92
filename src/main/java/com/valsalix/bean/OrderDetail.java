/*
 * Read-only order record with no setters, so its fields get values only from reflective JSON
 * mapping. Unlike OrderBean, quickType and type are ints here, and the goods lines are ChildList
 * objects.
 */
package com.valsalix.bean;

import java.util.ArrayList;

// an order of queryMyOrder (Gson)
public class OrderDetail {
	private String orderNum;
	private int quickType;
	private String address;
	private String amount;
	private int type;
	private String phone;
	private String remarks;
	/**
	 * Null when the mapped data has no childList.
	 */
	private ArrayList<ChildList> childList;

	public String getOrderNum() {
		return orderNum;
	}

	public int getQuickType() {
		return quickType;
	}

	public String getAddress() {
		return address;
	}

	public String getAmount() {
		return amount;
	}

	public int getType() {
		return type;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemarks() {
		return remarks;
	}

	public ArrayList<ChildList> getChildList() {
		return childList;
	}
}
