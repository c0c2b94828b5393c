/*
 * Public string fields for a user's names, phones, email, area, address and zipcode.
 */
package com.garvalin.mobilejet.bean;

public class UserInfo {

  public String real_name;
  public String mobile_phone;
  public String home_phone;
  public String email;
  public String user_name;

  public String area;
  public String address;
  public String zipcode;
}
