/*
 * Pairs a month label with a list of string maps; getInfo returns the live list, which callers
 * fill in place.
 */
package com.valsalix.yzsbsjb.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZhangdanBean {

	String month="";
	List<HashMap<String, String>> info = new ArrayList<HashMap<String,String>>();
	public List<HashMap<String, String>> getInfo() {
		return info;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	
	
}
