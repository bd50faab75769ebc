/*
 * Stand-in for the Baidu location SDK's listener type, which no reachable registry serves.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
