/*
 * Immutable snapshot of a saved user and its signed-in flag, as built by UserLoginResponse from
 * stored settings.
 */
package com.quasarel.wdt.dataservice.entity;

/**
 * 登录界面保存的用户
 */
public class User {

	private final String userid;
	private final String username;
	private final String mobile;
	private final boolean login;

	public User(String userid, String username, String mobile, boolean login) {
		this.userid = userid;
		this.username = username;
		this.mobile = mobile;
		this.login = login;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isLogin() {
		return login;
	}

	/** 只查看登录标识 */
	public boolean peekIsLogin() {
		// Returns the same flag as isLogin; neither getter reads the settings again.
		return login;
	}
}
