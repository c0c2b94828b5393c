// Stand-in for the Baidu location SDK (not on any registry): receives located positions.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
