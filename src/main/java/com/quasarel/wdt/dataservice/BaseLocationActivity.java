/*
 * Base for screens that need the device position. A subclass calls startLocation(), which attaches
 * this screen to the application's shared location client. Each result arrives in
 * onReceiveLocation, which stores the coordinates and then hands success and address to the
 * subclass's locationEnd. The listener is detached again in onDestroy.
 */
package com.quasarel.wdt.dataservice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 需要定位的界面：启动应用的定位客户端，保存收到的经纬度
 */
public abstract class BaseLocationActivity extends Activity implements BDLocationListener {

	protected SharedPreferences settings;

	/** 最近一次定位是否成功 */
	protected boolean isLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("prefs_wdt", MODE_PRIVATE);
	}

	protected void startLocation() {
		LocationClient client = ((WDTContext) getApplication()).mLocClient;
		client.registerLocationListener(this);
		client.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location, or a latitude equal to Double.MIN_VALUE, counts as no position.
		isLocation = location != null && location.getLatitude() != Double.MIN_VALUE;
		String address = null;
		if (isLocation) {
			// Stored as "longitude,latitude", e.g. "114.25,30.5". commit writes synchronously, so
			// the value is saved before locationEnd runs.
			settings.edit().putString("prefs_str_lon_lat",
					location.getLongitude() + "," + location.getLatitude()).commit();
			address = location.getAddrStr();
		}
		locationEnd(isLocation, address);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((WDTContext) getApplication()).mLocClient.unRegisterLocationListener(this);
	}

	protected abstract void locationEnd(boolean isLocationOk, String address);
}
