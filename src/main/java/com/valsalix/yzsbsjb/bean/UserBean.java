/*
 * Holds the logged-in user's profile as strings and keeps part of it in the userInfo shared
 * preferences. saveToSP writes an isLogin flag and nine fields. readFormSP reads them back into a
 * new UserBean, which it puts in StaticData.user only when the flag is true, and clearSP turns the
 * flag off. Count-like values such as balance, countday and integral stay strings with a "0"
 * default, so callers compare or parse them themselves.
 */
package com.valsalix.yzsbsjb.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsalix.yzsbsjb.data.StaticData;

public class UserBean {

	private String name="";// 用户名
	private String sign="0";// 今天是否已签到
	private String countday="0";//签到天数
	private String balance="0";//余额
	private String type="0";//用户类型
	private String nickname="";
	private String bid="";//userid
	private String integral="0";//积分
	private String reason="0";//审核原因

	/**
	 * full and reduce live only in memory, because saveToSP and readFormSP do not store them, so a
	 * restored user has both at "0".
	 */
	private String full="0";//基础单价满块加价数
	private String reduce="0";//基础单价满块减价数
	
	public String getFull() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

	public String getReduce() {
		return reduce;
	}

	public void setReduce(String reduce) {
		this.reduce = reduce;
	}

	// 以下为商户信息
	private String number;
	/**
	 * The merchant fields, number included, start as null, unlike the profile fields above, and
	 * are never stored in preferences.
	 */
	private String address;
	private String contact;
	private String contactnumber;
	private String businesshours;
	

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactnumber() {
		return contactnumber;
	}

	public void setContactnumber(String contactnumber) {
		this.contactnumber = contactnumber;
	}

	public String getBusinesshours() {
		return businesshours;
	}

	public void setBusinesshours(String businesshours) {
		this.businesshours = businesshours;
	}

	
	
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set on the first call to getSP, so the Context passed then serves every later read and
	 * write.
	 */
	private static SharedPreferences sp;

	public static final String USER_INFO = "userInfo";

	private static SharedPreferences getSP(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		}
		return sp;
	}

	/**
	 * commit writes synchronously. The keys written here must match the ones read in readFormSP,
	 * so a field added to one method must be added to the other.
	 */
	public static void saveToSP(Context context, UserBean ub) {
		SharedPreferences sp = getSP(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogin", true);
		editor.putString("bid", ub.getBid());
		editor.putString("type", ub.getType());
		editor.putString("sign", ub.getSign());
		editor.putString("countday", ub.getCountday());
		editor.putString("balance", ub.getBalance());
		editor.putString("nickname", ub.getNickname());
		editor.putString("name", ub.getName());
		editor.putString("reason", ub.getReason());
		editor.putString("integral", ub.getIntegral());
		editor.commit();
	}

	/**
	 * Only the isLogin flag is reset. The other stored values stay in the file, but readFormSP
	 * ignores them while the flag is false.
	 */
	public static void clearSP(Context context) {
		SharedPreferences sp = getSP(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogin", false);
		editor.commit();
	}

	/**
	 * When no login is stored, StaticData.user is left as it was, so it stays null unless set
	 * elsewhere.
	 */
	public static void readFormSP(Context context) {
		SharedPreferences sp = getSP(context);
		boolean isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			UserBean ub = new UserBean();
			ub.setBid(sp.getString("bid", ""));
			ub.setBalance(sp.getString("balance", "0"));
			ub.setType(sp.getString("type", "0"));
			ub.setSign(sp.getString("sign", "0"));
			ub.setCountday(sp.getString("countday", "0"));
			ub.setNickname(sp.getString("nickname", ""));
			ub.setName(sp.getString("name", ""));
			ub.setIntegral(sp.getString("integral", "0"));
			ub.setReason(sp.getString("reason", "0"));
			StaticData.user = ub;
		}
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCountday() {
		return countday;
	}

	public void setCountday(String countday) {
		this.countday = countday;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

}
