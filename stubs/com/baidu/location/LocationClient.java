/*
 * Stand-in for the Baidu location SDK's LocationClient, which no reachable registry serves
 * and which stands for the device and its maker's positioning server. start() takes the
 * device's newest last known location from Android's LocationManager, the city and address
 * from Android's Geocoder where it has them, and hands it to the listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationClient {

	private final Context context;
	private final Geocoder geocoder;
	private final Set<BDLocationListener> listeners = new LinkedHashSet<>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (started) {
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
			}
		} catch (SecurityException e) {
			return location; // 没有定位权限
		}
		if (newest == null) {
			return location;
		}
		location.setLatitude(newest.getLatitude());
		location.setLongitude(newest.getLongitude());
		try {
			List<Address> addresses = geocoder.getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				location.setCity(addresses.get(0).getLocality());
				location.setAddrStr(addresses.get(0).getAddressLine(0));
			}
		} catch (IOException e) {
			// 没有地址时只给经纬度
		}
		return location;
	}
}
