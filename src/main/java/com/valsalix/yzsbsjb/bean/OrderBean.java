/*
 * Read-only order record in which every code and number is a string, so status, type and quickType
 * have to be compared as text, for example "1".equals(status), not numerically.
 */
package com.valsalix.yzsbsjb.bean;

import java.util.List;

public class OrderBean {

	private String orderId;
	private String orderNum;// 订单编号
	private String quickType;// "1" 逐项下单，其它为快捷下单
	private String address;
	private String amount;// 价格
	private String counts;// 件数
	private String type;// "0" 在线支付，"1" 货到付款
	private String number;// 顾客手机
	private String remarks;// 备注
	private String status;// 1 已接，2 已完成，4 已取消
	/**
	 * Kept as a string, so sorting by it needs parsing first: as text, "900" sorts after "1200".
	 */
	private String distance;// 距离（米）
	private List<CommodityBean> childList;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getQuickType() {
		return quickType;
	}

	public String getAddress() {
		return address;
	}

	public String getAmount() {
		return amount;
	}

	public String getCounts() {
		return counts;
	}

	public String getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getStatus() {
		return status;
	}

	public String getDistance() {
		return distance;
	}

	public List<CommodityBean> getChildList() {
		return childList;
	}
}
