/*
 * Pairs a message with a User; the setters let a mapper fill it and let code replace either part.
 */
package com.valsalix.bean;

// login's answer (fastjson)
public class Result {
	private String message;
	private User user;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
