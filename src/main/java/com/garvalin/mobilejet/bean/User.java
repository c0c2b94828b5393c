/*
 * Public fields for one user's account, profile, address and contact details, a third-party flag
 * and the error reason and code.
 */
package com.garvalin.mobilejet.bean;

public class User {

  public String uID;

  public String sex;//1男女0
  public String name;
  public String account;
  public String passwrod;
  public String address;
  public String areaId;//街道id
  public String areaName;//街道
  public String nickName;
  public String phoneNumber;
  public String email;
  public String portrait;
  public String homePhone;
  public String zipcode;
  //　是不是第三方
  public boolean isthirduser;

  public String erReason;
  public String errCode;

}
