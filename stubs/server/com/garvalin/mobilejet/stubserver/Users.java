// Part of the stand-in for the app's backend (see StubServer): the accounts and sessions that every module shares.
package com.garvalin.mobilejet.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** 共用的用户数据: 账户 (种子账户和运行时注册的) 和会话 (各客户端最近一次请求里的 user_id). 服务器逐个处理请求. */
class Users {

	static class User {
		String uid;
		String user_name;
		String password;
		String mobile_phone;
		String email;
		String nickname;
		String sex;
		String portrait;
		String home_phone;
		String area_id;
		String area_name;
		/** 第三方账户: "平台:openid" */
		String openid;
		/** 收货信息 */
		Delivery delivery = new Delivery();
		/** 意见反馈 */
		transient List<String> feedback = new ArrayList<String>();
		/** 便民服务接口 (/bmfw/api) 上收藏的店铺 (含餐厅) 和商品的 id */
		transient Set<String> favoriteStores = new LinkedHashSet<String>();
		transient Set<String> favoriteGoods = new LinkedHashSet<String>();
	}

	static class Delivery {
		String consignee = "";
		String address = "";
		String zipcode = "";
		String email = "";
		String tel = "";
		String mobile = "";
		String country = "";
		String province = "";
		String city = "";
		String district = "";
	}

	private final Map<String, User> byId = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** 手机号 -> 设备标识 uuid 和短信验证码 */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Random random = new Random();
	private String client;
	private int nextId = 1;
	private int nextGuestId = -1;

	synchronized void addAll(List<User> users) {
		for (User u : users) {
			add(u);
		}
	}

	/** 加一个账户; 没有 uid 时给下一个正数 */
	synchronized User add(User u) {
		if (u.uid == null) {
			u.uid = String.valueOf(nextId);
		}
		nextId = Math.max(nextId, Integer.parseInt(u.uid) + 1);
		byId.put(u.uid, u);
		return u;
	}

	/** 加一个体验用户, uid 为下一个负数 */
	synchronized User addGuest(User u) {
		u.uid = String.valueOf(nextGuestId--);
		byId.put(u.uid, u);
		return u;
	}

	synchronized User get(String uid) {
		return uid == null ? null : byId.get(uid);
	}

	/** 用户名或手机号为 name 的账户 */
	synchronized User byName(String name) {
		for (User u : byId.values()) {
			if (name != null && name.length() > 0 && (name.equals(u.user_name) || name.equals(u.mobile_phone))) {
				return u;
			}
		}
		return null;
	}

	/** 第三方账户 ("平台:openid") */
	synchronized User byOpenid(String openid) {
		for (User u : byId.values()) {
			if (openid.equals(u.openid)) {
				return u;
			}
		}
		return null;
	}

	/** 给 mobile 发一个新的 6 位短信验证码 (没有短信服务: 打印在控制台) */
	synchronized String sendCode(String mobile, String uuid) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, new String[] { uuid, code });
		System.out.println("SMS code for " + mobile + ": " + code);
		return code;
	}

	/** mobile 最近收到的验证码; 没有时为 null */
	synchronized String code(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[1];
	}

	/** 验证码是发给这个手机号和设备 (uuid) 的那个 */
	synchronized boolean codeMatches(String mobile, String uuid, String code) {
		String[] c = codes.get(mobile);
		return c != null && c[1].equals(code) && String.valueOf(c[0]).equals(String.valueOf(uuid));
	}

	/** 用过的验证码作废 */
	synchronized void dropCode(String mobile) {
		codes.remove(mobile);
	}

	/** 开始处理 client 的一个请求; 请求里有 user_id 时记为该客户端的会话 */
	synchronized void serving(String client, String userId) {
		this.client = client;
		if (userId != null && userId.length() > 0) {
			sessions.put(client, userId);
		}
	}

	/** 登录成功: uid 成为当前请求的客户端的会话用户 */
	synchronized void signIn(String uid) {
		sessions.put(client, uid);
	}

	/** 当前请求的客户端最近指明的用户 (不带 user_id 的 action 用); 没有时为 null */
	synchronized User current() {
		return get(sessions.get(client));
	}
}
