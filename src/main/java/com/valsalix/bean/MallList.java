/*
 * Has no setters, so its fields are filled only by reflective mapping; integral is kept as text,
 * not as a number.
 */
package com.valsalix.bean;

// an item of the integral mall (Gson)
public class MallList {
	private String id;
	private String name;
	private String picture;
	private String integral;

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
