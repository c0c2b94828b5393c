// Stand-in for the Baidu location SDK (not on any registry): a position with no address (city and
// district null, coordinates 0).
package com.baidu.location;

public class BDLocation {
	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}
}
