/*
 * Mutable bean for the signed-in merchant, with a getter and a setter for each field so a bean
 * mapper can fill it. balance and integral are longs, while bid is a string.
 */
package com.valsalix.bean;

// the logged-in merchant (fastjson)
public class User {
	/**
	 * This is the value that SetMission.bid() and SetTask.bid() return, read through
	 * MyApplication.user.
	 */
	private String bid;
	private int type;
	private int sign;
	private int countday;
	private long balance;
	private long integral;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getCountday() {
		return countday;
	}

	public void setCountday(int countday) {
		this.countday = countday;
	}

	public long getBalance() {
		return balance;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public long getIntegral() {
		return integral;
	}

	public void setIntegral(long integral) {
		this.integral = integral;
	}
}
