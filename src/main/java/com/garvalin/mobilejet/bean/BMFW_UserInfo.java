/*
 * Public string fields for one user's name, contact phones, email, postal address, zipcode and
 * region.
 */
package com.garvalin.mobilejet.bean;

public class BMFW_UserInfo {
	public String address;
	public String zipcode;
	public String area_id;
	public String email;
	public String home_phone;
	public String mobile_phone;
	public String real_name;
	public String user_name;
	public String region_name;

}
