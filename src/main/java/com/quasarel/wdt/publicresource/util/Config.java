/*
 * Holds settings key names and two small helpers shared across the app.
 */
package com.quasarel.wdt.publicresource.util;

import com.elreza.appfactory.yuchengdiouwowo.BuildConfig;

/**
 * 公共配置：日志开关与"prefs_wdt"中的键名
 */
public class Config {
	/** 应用下载地址 */
	public static final String PREFS_APP_URL = "prefs_str_app_url";
	/** 选择的城市id */
	public static final String PREFS_CHOICE_CITY_ID = "prefs_str_choice_city_id";

	/** 只在调试版中输出日志 */
	public static void Log(String tag, String msg) {
		// BuildConfig.DEBUG is false in release builds, so nothing is logged there.
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	/** null时返回空串 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
