/*
 * Login reply fields: user id, error code and reason, promotion support, area id.
 */
package com.garvalin.mobilejet.bean;

public class UserLoginInfo {
	
	public String user_id;
	//0正常。1用户名密码错误。
	public String err_code;
	public String err_reason;
	public String support_promotion;
	public String area_id;
	
}
