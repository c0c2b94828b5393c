/*
 * Public string fields for one registration: credentials, contacts, a code, address and area ids,
 * real name, referer and version.
 */
package com.garvalin.mobilejet.bean;

public class RegistInfo {
	public String username;
	public String password;
	public String mobile;
	public String email;
	public String code;
	public String address;
	public String area_id;
	public String city_id;
	public String province_id;
	public String dist_id;
	public String realname;
	public String referer;
	
	public String version;
}
