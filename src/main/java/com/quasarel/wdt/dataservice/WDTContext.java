/*
 * Builds, once per process, the location client that location screens share and the brand settings
 * parsed from the raw appconfig resource; getConfigs then returns those settings.
 */
package com.quasarel.wdt.dataservice;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.elreza.appfactory.yuchengdiouwowo.R;
import com.quasarel.wdt.dataservice.entity.Configs;

import org.json.JSONException;

import java.util.Scanner;

/**
 * 应用入口：品牌配置与定位客户端
 */
public class WDTContext extends Application {

	public LocationClient mLocClient;

	private Configs configs;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this);
		Scanner scanner = new Scanner(getResources().openRawResource(R.raw.appconfig), "UTF-8");
		try {
			// The \A delimiter makes next() return the whole resource as one token. Invalid JSON
			// stops startup with an IllegalStateException.
			configs = new Configs(scanner.useDelimiter("\\A").next());
		} catch (JSONException e) {
			throw new IllegalStateException("res/raw/appconfig.json", e);
		} finally {
			scanner.close();
		}
	}

	public Configs getConfigs() {
		return configs;
	}
}
