// Part of the stand-in for the app's backend (see StubServer): the platform's account actions.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

/** 平台账户: 登录; 便民服务接口上的收藏和取消收藏 (店铺, 餐厅, 商品). 账户数据在 {@link Users}. */
class UserActions {

	private final Users users;

	UserActions(StubServer s) {
		users = s.users;
		s.on("User.login", this::login);
		s.on("/bmfw/api", "User.addFavorite", this::addFavorite);
		s.on("/bmfw/api", "User.cancelFavorite", this::cancelFavorite);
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

	/** User.addFavorite (便民服务): 收藏 store_id 所指店铺和/或 goods_id 所指商品, 成功 "208"; 回复 code + msg */
	private Object addFavorite(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		if (u == null) {
			return msg("201", "请先登录");
		}
		boolean added = add(u.favoriteStores, p.get("store_id")) | add(u.favoriteGoods, p.get("goods_id"));
		return added ? msg("208", "收藏成功") : msg("207", "已经收藏过了");
	}

	/** User.cancelFavorite (便民服务): 取消 store_id 和/或 goods_id 的收藏, 成功 "209" */
	private Object cancelFavorite(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		if (u == null) {
			return msg("201", "请先登录");
		}
		boolean removed = u.favoriteStores.remove(String.valueOf(p.get("store_id"))) | u.favoriteGoods.remove(String.valueOf(p.get("goods_id")));
		return removed ? msg("209", "已取消收藏") : msg("210", "没有这个收藏");
	}

	private static boolean add(Set<String> set, String id) {
		return id != null && id.length() > 0 && set.add(id);
	}

	/** 便民服务接口的回复: code + msg */
	static JsonObject msg(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}
}
