// Part of the stand-in for the app's backend (see StubServer): the platform's account actions.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * 平台账户: 登录; 用户信息, 头像, 密码, 收货信息, 意见反馈, 配送小区 (各模块共用); 便民服务接口上的收藏和取消收藏 (店铺, 餐厅, 商品).
 * 账户数据在 {@link Users}.
 */
class UserActions {

	private final StubServer server;
	private final Users users;
	private int uploaded;

	UserActions(StubServer s) {
		server = s;
		users = s.users;
		s.on("User.login", this::login);
		s.on("User.thirdpart", this::thirdpart);
		s.on("User.getCode", this::registerCode);
		s.on("User.validCode", this::validCode);
		s.on("User.register", this::register);
		s.on("User.sendCode", this::passwordCode);
		s.on("User.forgetPassword", this::forgetPassword);
		s.on("User.experienceLogin", this::experienceLogin);
		s.on("User.getUserAllInfo", this::userAllInfo);
		s.on("User.modifyUserInfo", this::modifyUserInfo);
		s.on("User.modifyPassword", this::modifyPassword);
		s.on("Feedback.add", this::feedback);
		s.on("User.getDeliveryInfo", this::deliveryInfo);
		s.on("User.modifyDeliveryInfo", this::modifyDeliveryInfo);
		s.on("System.getDistrictByAreaId", this::districtCommunities);
		s.on("/bmfw/api", "User.addFavorite", this::addFavorite);
		s.on("/bmfw/api", "User.cancelFavorite", this::cancelFavorite);
	}

	static JsonObject result(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** User.login: username 为用户名或手机号; 成功时为用户信息并记为会话用户 (性别的键为空串, 同解析), 否则 code + message */
	private Object login(Map<String, String> p, String base) {
		Users.User u = users.byName(p.get("username"));
		if (u == null) {
			return result("101", "用户不存在");
		}
		if (blank(u.password) || !u.password.equals(p.get("password"))) { // 第三方和体验用户没有密码
			return result("102", "密码错误");
		}
		users.signIn(u.uid);
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		o.addProperty("email", u.email);
		o.addProperty("area_id", u.area_id);
		o.addProperty("user_name", u.user_name);
		o.addProperty("mobile_phone", u.mobile_phone);
		o.addProperty("area_name", u.area_name);
		o.addProperty("portrait", url(base, u.portrait));
		o.addProperty("nickname", u.nickname);
		o.addProperty("", u.sex);
		return o;
	}

	/**
	 * User.thirdpart: thirdparty 平台的 openid 对应的账户 (verified=1 时没有就注册一个, 小区为 area_id); 成功 code "0".
	 * 各键都要有 (解析按顺序读)
	 */
	private Object thirdpart(Map<String, String> p, String base) {
		String openid = p.get("thirdparty") + ":" + p.get("openid");
		boolean valid = !blank(p.get("thirdparty")) && !blank(p.get("openid")) && !blank(p.get("token"));
		Users.User u = valid ? users.byOpenid(openid) : null;
		String code = "0", message = "登录成功";
		if (!valid) {
			code = "1";
			message = "第三方授权无效";
		} else if (u == null && !"1".equals(p.get("verified"))) {
			code = "2";
			message = "该账号尚未注册";
		} else if (u == null) {
			u = new Users.User();
			u.openid = openid;
			u.user_name = p.get("thirdparty") + "_" + p.get("openid");
			u.password = "";
			u.mobile_phone = "";
			u.area_id = text(p.get("area_id"));
			u.area_name = areaName(u.area_id);
			users.add(u);
		}
		JsonObject o = new JsonObject();
		o.addProperty("user_id", u == null ? "" : u.uid);
		o.addProperty("address", u == null ? "" : u.delivery.address);
		o.addProperty("area_id", u == null ? "" : u.area_id);
		o.addProperty("user_name", u == null ? "" : u.user_name);
		o.addProperty("area_name", u == null ? "" : u.area_name);
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** User.getCode: 给未注册的手机号发注册验证码, 成功 "403" */
	private Object registerCode(Map<String, String> p, String base) {
		String mobile = p.get("mobile");
		if (!isMobile(mobile)) {
			return result("401", "手机号码不正确");
		}
		if (users.byName(mobile) != null) {
			return result("402", "该手机号已注册");
		}
		users.sendCode(mobile, p.get("uuid"));
		return result("403", "验证码已发送");
	}

	/** User.validCode: 核对发给 mobile 和设备 uuid 的验证码, 正确 "405" */
	private Object validCode(Map<String, String> p, String base) {
		return users.codeMatches(p.get("mobile"), p.get("uuid"), p.get("code")) ? result("405", "验证码正确") : result("407", "验证码错误");
	}

	/** User.register: 用手机号和密码在 area_id 小区注册, 成功 "406"; 手机号已注册时给出提示 */
	private Object register(Map<String, String> p, String base) {
		String mobile = p.get("mobile");
		if (!isMobile(mobile) || blank(p.get("password"))) {
			return result("408", "手机号码或密码不正确");
		}
		if (users.byName(mobile) != null || users.byName(p.get("username")) != null) {
			return result("402", "该手机号已注册");
		}
		if (areaName(p.get("area_id")).length() == 0 || "-1".equals(p.get("area_id"))) {
			return result("409", "请选择已开通的小区");
		}
		Users.User u = new Users.User();
		u.user_name = blank(p.get("username")) ? mobile : p.get("username");
		u.password = p.get("password");
		u.mobile_phone = mobile;
		u.email = text(p.get("email"));
		u.nickname = text(p.get("realname"));
		u.area_id = p.get("area_id");
		u.area_name = areaName(u.area_id);
		u.delivery.consignee = u.nickname;
		u.delivery.mobile = mobile;
		u.delivery.address = text(p.get("address"));
		u.delivery.district = u.area_name;
		users.add(u);
		users.dropCode(mobile);
		return result("406", "注册成功");
	}

	/** User.sendCode: 给已注册的手机号发找回密码的验证码, 成功 "403" 并带 user_id, user_name */
	private Object passwordCode(Map<String, String> p, String base) {
		Users.User u = users.byName(p.get("mobile"));
		if (u == null || !isMobile(p.get("mobile"))) {
			return result("404", "该手机号未注册");
		}
		users.sendCode(u.mobile_phone, p.get("uuid"));
		JsonObject o = result("403", "验证码已发送");
		o.addProperty("user_id", u.uid);
		o.addProperty("user_name", u.user_name);
		return o;
	}

	/** User.forgetPassword (POST): 验证码对时把 mobile 的密码改为 password, 成功 "205" */
	private Object forgetPassword(Map<String, String> p, String base) {
		String mobile = p.get("mobile");
		Users.User u = users.byName(mobile);
		if (u == null) {
			return result("404", "该手机号未注册");
		}
		if (!users.codeMatches(mobile, p.get("uuid"), p.get("code"))) {
			return result("407", "验证码错误");
		}
		if (blank(p.get("password"))) {
			return result("408", "新密码不能为空");
		}
		u.password = p.get("password");
		users.dropCode(mobile);
		return result("205", "密码已重置");
	}

	/** User.experienceLogin: 未开通小区的登记, 建一个体验用户 (负的 user_id) 和给他的提示; 缺小区名时 user_id 为 "0" */
	private Object experienceLogin(Map<String, String> p, String base) {
		JsonObject o = new JsonObject();
		if (blank(p.get("address"))) {
			o.addProperty("user_id", "0");
			o.addProperty("notice", "请填写小区名称");
			return o;
		}
		Users.User u = new Users.User();
		u.user_name = text(p.get("name"));
		u.password = "";
		u.mobile_phone = "";
		u.delivery.mobile = text(p.get("mobile"));
		u.area_id = "-1";
		u.area_name = p.get("address");
		u.delivery.address = p.get("address");
		users.addGuest(u);
		o.addProperty("user_id", u.uid);
		o.addProperty("notice", "感谢登记！" + u.area_name + "开通后我们会第一时间通知您，现在您可以先体验家e通。");
		return o;
	}

	/** User.getUserAllInfo: user_id (没有时为会话用户) 的基本信息和收货信息 (性别, 电话的键为空串, 同解析) */
	private Object userAllInfo(Map<String, String> p, String base) {
		Users.User u = users.current();
		if (u == null) {
			return result("101", "用户不存在");
		}
		JsonObject info = new JsonObject();
		info.addProperty("user_name", u.user_name);
		info.addProperty("email", text(u.email));
		info.addProperty("home_phone", text(u.home_phone));
		info.addProperty("mobile_phone", u.mobile_phone);
		info.addProperty("nickname", text(u.nickname));
		info.addProperty("portrait", url(base, u.portrait));
		info.addProperty("", text(u.sex));
		JsonObject o = new JsonObject();
		o.add("user_info", info);
		o.add("delivery_info", delivery(u.delivery));
		return o;
	}

	/**
	 * User.modifyUserInfo: 改昵称和/或性别 (GET); 生鲜接口上的 multipart POST 另带文件部分 portrait, 存下后以新头像地址回复.
	 * 成功 "1"
	 */
	private Object modifyUserInfo(Map<String, String> p, String base) {
		Users.User u = users.current();
		if (u == null) {
			return result("101", "用户不存在");
		}
		String file = p.get("portrait");
		if (file != null && file.length() > 0) {
			String name = "portrait-" + u.uid + "-" + (++uploaded) + ".jpg";
			server.uploads.put(name, file.getBytes(StandardCharsets.ISO_8859_1));
			u.portrait = "/rycg/res/" + name;
		}
		if (p.get("nickname") != null) {
			u.nickname = p.get("nickname");
		}
		if (p.get("sex") != null) {
			u.sex = p.get("sex");
		}
		JsonObject o = result("1", "修改成功");
		if (file != null) {
			o.addProperty("portrait", url(base, u.portrait));
		}
		return o;
	}

	/** User.modifyPassword (平台接口和生鲜接口): 原密码对时改为 new_password, 成功 "1" */
	private Object modifyPassword(Map<String, String> p, String base) {
		Users.User u = users.current();
		String password = p.get("new_password");
		if (u == null) {
			return result("101", "用户不存在");
		}
		if (!u.password.equals(p.get("old_password"))) {
			return result("102", "原密码错误");
		}
		if (password == null || password.trim().length() == 0) {
			return result("103", "新密码不能为空");
		}
		u.password = password;
		return result("1", "密码修改成功");
	}

	/** Feedback.add: 记下 content, 成功 "1" */
	private Object feedback(Map<String, String> p, String base) {
		Users.User u = users.current();
		String content = p.get("content");
		if (u == null) {
			return result("101", "用户不存在");
		}
		if (content == null || content.trim().length() == 0) {
			return result("0", "留言内容不能为空");
		}
		u.feedback.add(content);
		return result("1", "留言成功");
	}

	/** User.getDeliveryInfo: 会话用户的收货信息 */
	private Object deliveryInfo(Map<String, String> p, String base) {
		Users.User u = users.current();
		return u == null ? result("101", "用户不存在") : delivery(u.delivery);
	}

	/** User.modifyDeliveryInfo: 改收货人, 地址, 电话, 手机; 成功 "503" */
	private Object modifyDeliveryInfo(Map<String, String> p, String base) {
		Users.User u = users.current();
		if (u == null) {
			return result("101", "用户不存在");
		}
		if (blank(p.get("consignee")) || blank(p.get("address")) || blank(p.get("mobile"))) {
			return result("504", "收货人, 地址和手机不能为空");
		}
		u.delivery.consignee = p.get("consignee");
		u.delivery.address = p.get("address");
		u.delivery.tel = text(p.get("tel"));
		u.delivery.mobile = p.get("mobile");
		return result("503", "收货信息已保存");
	}

	/** System.getDistrictByAreaId: 会话用户所在小区那个区里已开通的小区名 */
	private Object districtCommunities(Map<String, String> p, String base) {
		Users.User u = users.current();
		JsonArray out = new JsonArray();
		StubServer.Node district = u == null ? null : StubServer.find(server.seed.regions,
				n -> n.list != null && n.list.stream().anyMatch(c -> c.id.equals(u.area_id)));
		for (StubServer.Node c : district == null ? Collections.<StubServer.Node>emptyList() : district.list) {
			if (!"-1".equals(c.id)) {
				out.add(c.name);
			}
		}
		return out;
	}

	private static JsonObject delivery(Users.Delivery d) {
		JsonObject o = new JsonObject();
		o.addProperty("consignee", d.consignee);
		o.addProperty("address", d.address);
		o.addProperty("zipcode", d.zipcode);
		o.addProperty("email", d.email);
		o.addProperty("", d.tel);
		o.addProperty("mobile", d.mobile);
		o.addProperty("country", d.country);
		o.addProperty("province", d.province);
		o.addProperty("city", d.city);
		o.addProperty("district", d.district);
		return o;
	}

	/** 小区 id 对应的小区名; 没有时为空串 */
	private String areaName(String areaId) {
		StubServer.Node n = areaId == null ? null : StubServer.find(server.seed.regions, r -> areaId.equals(r.id));
		return n == null ? "" : n.name;
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	/** 本服务器上的路径换成绝对地址; 空时为空串 */
	private static String url(String base, String path) {
		return blank(path) ? "" : base + path;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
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
