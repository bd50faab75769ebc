/*
 * Rebuilds the saved user from the "prefs_wdt" settings on each getUser call.
 */
package com.quasarel.wdt.dataservice.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quasarel.wdt.dataservice.entity.User;

/**
 * 读取登录界面保存在"prefs_wdt"中的用户
 */
public class UserLoginResponse {

	private final SharedPreferences settings;

	public UserLoginResponse(Context context) {
		settings = context.getSharedPreferences("prefs_wdt", Context.MODE_PRIVATE);
	}

	/** 没有保存用户时为null */
	public User getUser() {
		String userid = settings.getString("prefs_str_userid", "");
		// An absent or empty user id means no user, whatever the other keys hold. The other fields
		// default to "" and the flag defaults to false.
		if (TextUtils.isEmpty(userid)) {
			return null;
		}
		return new User(userid, settings.getString("prefs_str_username", ""),
				settings.getString("prefs_str_mobile", ""),
				settings.getBoolean("prefs_bool_islogin", false));
	}
}
