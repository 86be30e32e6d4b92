/*
 * Holds the request base URL and the current user, which readFormSP sets.
 */
package com.valsalix.yzsbsjb.data;

import com.valsalix.yzsbsjb.bean.UserBean;

public class StaticData {
	public static final String BASE_URL = "http://203.0.113.10/convenience/";

	public static UserBean user;
}
