/*
 * Holds a QQ user profile reply: a return code and message, levels, VIP flags, gender, several
 * figureurl fields and the nickname.
 */
package com.garvalin.mobilejet.bean;

public class QQUserInfo {
	//返回码
	public int ret;
	//如果ret<0，会有相应的错误信息提示，返回数据全部用UTF-8编码。
	public String msg;
	public String level;
	public String vip;
	//性别。
	public String gender;
	//黄钻贵族等级。
	public String yellow_vip_level;
	public String is_yellow_vip;
	//是否是年费黄钻用户。
	public String is_yellow_year_vip;
	public String  figureurl_1;
	public String figureurl_2;
	public String  figureurl_qq_1;
	public String  figureurl_qq_2;
	public String figureurl;
	//用户在QQ空间的昵称。
	public String nickname;
}
