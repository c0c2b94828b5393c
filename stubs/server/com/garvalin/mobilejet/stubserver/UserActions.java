// Part of the stand-in for the app's backend (see StubServer): the platform's account actions.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** 平台账户: 登录. 账户数据在 {@link Users}. */
class UserActions {

	private final Users users;

	UserActions(StubServer s) {
		users = s.users;
		s.on("User.login", this::login);
	}

	static JsonObject result(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** User.login: username 为用户名或手机号; 成功时为用户信息 (性别的键为空串, 同解析), 否则 code + message */
	private Object login(Map<String, String> p, String base) {
		Users.User u = users.byName(p.get("username"));
		if (u == null) {
			return result("101", "用户不存在");
		}
		if (!u.password.equals(p.get("password"))) {
			return result("102", "密码错误");
		}
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("email", u.email);
		o.addProperty("area_id", u.area_id);
		o.addProperty("user_name", u.user_name);
		o.addProperty("mobile_phone", u.mobile_phone);
		o.addProperty("area_name", u.area_name);
		o.addProperty("portrait", u.portrait);
		o.addProperty("nickname", u.nickname);
		o.addProperty("", u.sex);
		return o;
	}
}
