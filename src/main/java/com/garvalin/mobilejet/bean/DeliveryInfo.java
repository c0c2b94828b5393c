/*
 * Serializable holder for a consignee's address and contact details down to country, province,
 * city and district, so it can travel in an Intent extra or Bundle.
 */
package com.garvalin.mobilejet.bean;

import java.io.Serializable;

/**
 * 收货信息
 */
public class DeliveryInfo implements Serializable {

	/**
	 * Fixed version id; serialized forms carrying a different id fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String consignee;
	private String address;
	/**
	 * zipcode and email have setters but no getters, so their values are written but not read back
	 * through this class.
	 */
	private String zipcode;
	private String email;
	/**
	 * tel and mobile are separate fields; neither is derived from the other.
	 */
	private String tel;
	private String mobile;
	private String country;
	private String province;
	private String city;
	private String district;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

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
}
