/*
 * Wraps the parsed brand JSON and reads the name and three colour strings from it, with int
 * getters that turn each string into a colour.
 */
package com.quasarel.wdt.dataservice.entity;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌配置：名称与颜色，读自应用自带的配置文件
 */
public class Configs {

	private final JSONObject appconfig;

	public Configs(String json) throws JSONException {
		appconfig = new JSONObject(json);
	}

	public JSONObject getAppconfig() {
		return appconfig;
	}

	public String getBrandname() {
		// optString gives "" for a missing key, so these string getters never return null.
		return appconfig.optString("brandname");
	}

	public String getBannerColorStr() {
		return appconfig.optString("bannercolor");
	}

	public String getTextColorStr() {
		return appconfig.optString("textcolor");
	}

	public String getOtherColorStr() {
		return appconfig.optString("othercolor");
	}

	public int getBannerColor() {
		// Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException for
		// anything it cannot read, including the "" returned for a missing key.
		return Color.parseColor(getBannerColorStr());
	}

	public int getTextColor() {
		return Color.parseColor(getTextColorStr());
	}

	public int getOtherColor() {
		return Color.parseColor(getOtherColorStr());
	}
}
