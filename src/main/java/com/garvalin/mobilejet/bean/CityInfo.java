/*
 * Holder for a located city, district and coordinates, all as strings; longitude and latitude need
 * parsing before any numeric use. Each stays null until its setter runs.
 */
package com.garvalin.mobilejet.bean;

/**
 * 定位得到的城市、区县和经纬度
 */
public class CityInfo {

	private String city;
	private String district;
	private String longitude;
	private String latitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
