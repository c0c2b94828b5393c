/*
 * Two user requests built the same way as the other request helpers, with non-null arguments
 * becoming RequestParam entries for an HttpConn. getBMFWUserInfo hands the string from genUrl to a
 * JsonParse built with the Activity. modifyPassword uses HttpConn mode 2 and passes the map from
 * getPost to parsePassword.
 */
package com.garvalin.mobilejet.bmfw.service;

import android.app.Activity;

import com.garvalin.mobilejet.bean.BMFW_UserInfo;
import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.net.JsonParse;
import com.garvalin.mobilejet.net.HttpConn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserService {
	/**
	 * 传入 用户ID，返回用户详细信息
	 *
	 * @param user_id
	 */
	public static BMFW_UserInfo getBMFWUserInfo(String user_id, Activity context) {
		String action = "User.getUserInfo";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if (user_id != null) {
			reqParamLst.add(new RequestParam("user_id", user_id));
		}
		HttpConn httpConn = new HttpConn(null, action, 1, reqParamLst);
		String httpUrl = httpConn.genUrl();
		// Only this call builds JsonParse with an Activity; the other methods use the no-argument
		// constructor.
		JsonParse jsonParse = new JsonParse(context);
		return jsonParse.parseBMFWUserinfo(httpUrl);
	}

	/**
	 * user_id,old_password,new_password
	 */
	public static ExeResult modifyPassword(String user_id, String oldPass, String newPass){
		String action = "User.modifyPassword";
		List<RequestParam> li = new ArrayList<>();

		// Keys are added in the order new_password, old_password, user_id, and any null argument
		// is left out.
		if(newPass != null)
		{
			li.add(new RequestParam("new_password",newPass));
		}
		if(oldPass != null)
		{
			li.add(new RequestParam("old_password",oldPass));
		}
		if(user_id != null)
		{
			li.add(new RequestParam("user_id",user_id));
		}
		HttpConn userLogin = new HttpConn(null,action,2,li );
		Map<String, String> params = userLogin.getPost();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.parsePassword(params);
	}
}
