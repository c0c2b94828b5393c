// Part of the stand-in for the app's backend (see StubServer): the home-service module's actions (bmfw/familysrv).
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家政服务: 首页广告 (按广告位) 和公告 (按项目), 家政首页 (店铺电话, 分类, 推荐组合), 预约 (下单, 列表, 详情, 取消).
 * 店铺, 分类, 服务 (商品) 和推荐组合在 seed-bmfw.json (家政店铺 1, 服务 40001 起), 由 BmfwActions 的 Store.* 和 Goods.* 提供;
 * 广告, 公告和种子预约在 seed-familysrv.json. 预约按用户存在内存里; 不带用户的 action 按会话用户 ({@link Users#current()}).
 */
class FamilySrvActions {

	static final String[] STATUS = { "待上门", "已完成", "已取消" };
	/** 家政首页分类格子里的分类数 (其后加一个 "更多") */
	static final int HOME_CATEGORIES = 5;

	/** 广告: type 2 店内分类, 3 网页, 5 服务, 6 服务列表; project 为打开它的模块 (10 家政) */
	static class Banner {
		int position;
		int type;
		int project;
		String target;
		String name;
		String image;
	}

	static class Notice {
		int project;
		String notice;
	}

	/** 预约: spec 为服务规格 id, status 0 未完成, 1 已完成, 2 已取消; 时间为 yyyy-MM-dd HH:mm */
	static class Reservation {
		int id;
		String user;
		String spec;
		String consignee;
		String phone;
		String address;
		String remark;
		String time;
		String created;
		String finished = "";
		int status;
	}

	static class Seed {
		List<Banner> banners;
		List<Notice> notices;
		List<Reservation> reservations;
	}

	private final Users users;
	private final Seed data;
	private final BmfwActions.Seed mall;
	private final Map<String, List<Reservation>> reservations = new HashMap<String, List<Reservation>>();
	private int nextId;

	FamilySrvActions(StubServer s) {
		users = s.users;
		data = s.seed("seed-familysrv.json", Seed.class);
		mall = s.seed("seed-bmfw.json", BmfwActions.Seed.class);
		for (Reservation r : data.reservations) {
			r.id = ++nextId;
			reservations(r.user).add(r);
		}
		s.on("System.getBanner", this::banners);
		s.on("System.getNotice", this::notice);
		s.on("/bmfw/api", "Homemarking.getHomePage", this::homePage);
		s.on("/bmfw/api", "Reservation.createOrder", this::createOrder);
		s.on("/bmfw/api", "Reservation.getList", this::list);
		s.on("/bmfw/api", "Reservation.getReservationInfo", this::info);
		s.on("/bmfw/api", "Reservation.cancel", this::cancel);
	}

	// ---- actions ----

	/** System.getBanner: bannerPosition 所指广告位的广告, 图片 (和网页广告的地址) 为本服务器的绝对地址 */
	private Object banners(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		for (Banner b : data.banners) {
			if (String.valueOf(b.position).equals(p.get("bannerPosition"))) {
				JsonObject o = new JsonObject();
				o.addProperty("type", b.type);
				o.addProperty("project", b.project);
				o.addProperty("target", b.type == 3 ? base + b.target : b.target);
				o.addProperty("name", b.name);
				o.addProperty("image", base + b.image);
				out.add(o);
			}
		}
		return out;
	}

	/** System.getNotice: project 所指项目的公告, 没有时为空串 */
	private Object notice(Map<String, String> p, String base) {
		String notice = "";
		for (Notice n : data.notices) {
			if (String.valueOf(n.project).equals(p.get("project"))) {
				notice = n.notice;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("notice", notice);
		return o;
	}

	/**
	 * Homemarking.getHomePage: storeId 所指店铺的电话, 前几个一级分类加 "更多", 各推荐组合 (图标为绝对地址, 商品同商品列表);
	 * 没有该店铺时为 null
	 */
	private Object homePage(Map<String, String> p, String base) {
		String storeId = p.get("storeId");
		BmfwActions.Store store = null;
		for (BmfwActions.Store st : mall.stores) {
			store = st.id.equals(storeId) ? st : store;
		}
		if (store == null) {
			return "null";
		}
		JsonArray categories = new JsonArray();
		for (BmfwActions.StoreCategory c : mall.storeCategories) {
			if (c.store.equals(storeId) && c.parent.equals("0") && categories.size() < HOME_CATEGORIES) {
				JsonObject o = new JsonObject();
				o.addProperty("cate_id", c.id);
				o.addProperty("cate_name", c.name);
				o.addProperty("icon", c.icon);
				categories.add(o);
			}
		}
		JsonObject more = new JsonObject(); // 没有 cate_id: 客户端打开全部分类
		more.addProperty("cate_name", "更多");
		categories.add(more);
		JsonArray bundles = new JsonArray();
		for (BmfwActions.Bundle b : mall.bundles) {
			if (b.store.equals(storeId)) {
				List<BmfwActions.Goods> items = new ArrayList<BmfwActions.Goods>();
				for (String id : b.goods) {
					items.add(goods(id));
				}
				JsonObject o = new JsonObject();
				o.addProperty("title", b.title);
				o.addProperty("icon", base + "/bmfw" + b.icon);
				o.add("items", BmfwActions.goods(items));
				bundles.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("storeTel", store.tel);
		o.add("categoryList", categories);
		o.add("bundles", bundles);
		return o;
	}

	/**
	 * Reservation.createOrder: userName (用户 id) 预约 specId 所指服务规格, reservationTime 为之后的时间 (yyyy-MM-dd HH:mm);
	 * 成功 "200", 否则错误码和提示
	 */
	private Object createOrder(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("userName"));
		if (u == null) {
			return UserActions.msg("201", "请先登录");
		}
		BmfwActions.Goods g = service(p.get("specId"));
		if (g == null) {
			return UserActions.msg("404", "服务不存在");
		}
		if (blank(p.get("consignee")) || blank(p.get("phone")) || blank(p.get("address"))) {
			return UserActions.msg("400", "请填写联系人、电话和地址");
		}
		if (!p.get("phone").matches("[0-9+\\-]{7,20}")) {
			return UserActions.msg("400", "联系电话不正确");
		}
		Date time = time(p.get("reservationTime"));
		if (time == null || !time.after(new Date())) {
			return UserActions.msg("400", "请选择当前时间之后的预约时间");
		}
		Reservation r = new Reservation();
		r.id = ++nextId;
		r.user = u.uid;
		r.spec = p.get("specId");
		r.consignee = p.get("consignee");
		r.phone = p.get("phone");
		r.address = p.get("address");
		r.remark = p.getOrDefault("userRemark", "");
		r.time = format().format(time);
		r.created = format().format(new Date());
		reservations(u.uid).add(r);
		return UserActions.msg("200", "预约成功，请等待服务人员上门");
	}

	/** Reservation.getList: 会话用户 finishStatus (默认 0) 状态的预约, 新的在前, 按 page 和 pageSize (默认 10) 分页, 带三种状态的数目 */
	private Object list(Map<String, String> p, String base) {
		int status = number(p.get("finishStatus"), 0);
		List<Reservation> mine = current();
		List<Reservation> found = new ArrayList<Reservation>();
		int[] counts = new int[3];
		for (int i = mine.size() - 1; i >= 0; i--) {
			counts[mine.get(i).status]++;
			if (mine.get(i).status == status) {
				found.add(mine.get(i));
			}
		}
		int size = Math.max(1, number(p.get("pageSize"), 10));
		int from = Math.min((Math.max(1, number(p.get("page"), 1)) - 1) * size, found.size());
		JsonArray list = new JsonArray();
		for (Reservation r : found.subList(from, Math.min(from + size, found.size()))) {
			list.add(item(r));
		}
		JsonObject o = new JsonObject();
		o.addProperty("finishStatus", status);
		o.add("reservationList", list);
		o.addProperty("unfinishedCount", counts[0]);
		o.addProperty("finishedCount", counts[1]);
		o.addProperty("canceledCount", counts[2]);
		return o;
	}

	/** Reservation.getReservationInfo: 会话用户的 reservationSn 所指预约的详情; 没有时为 null */
	private Object info(Map<String, String> p, String base) {
		Reservation r = find(p.get("reservationSn"));
		if (r == null) {
			return "null";
		}
		BmfwActions.Goods g = service(r.spec);
		JsonObject o = item(r);
		o.addProperty("goods_id", g.id);
		o.addProperty("goods_name", g.name + "（" + spec(g, r.spec).name + "）");
		o.addProperty("consignee", r.consignee);
		o.addProperty("phone", r.phone);
		o.addProperty("address", r.address);
		o.addProperty("reservation_time", r.time);
		o.addProperty("finished_time", r.finished);
		o.addProperty("user_remark", r.remark);
		return o;
	}

	/** Reservation.cancel: 取消会话用户的 reservationSn 所指的未完成预约; 成功 "200" */
	private Object cancel(Map<String, String> p, String base) {
		Reservation r = find(p.get("reservationSn"));
		if (r == null) {
			return UserActions.msg("404", "预约不存在");
		}
		if (r.status != 0) {
			return UserActions.msg("400", "该预约已" + STATUS[r.status].substring(1) + "，不能取消");
		}
		r.status = 2;
		return UserActions.msg("200", "预约已取消");
	}

	// ---- data ----

	private List<Reservation> reservations(String uid) {
		return reservations.computeIfAbsent(uid, k -> new ArrayList<Reservation>());
	}

	/** 会话用户的预约; 没有会话用户时为空 */
	private List<Reservation> current() {
		Users.User u = users.current();
		return u == null ? new ArrayList<Reservation>() : reservations(u.uid);
	}

	private Reservation find(String sn) {
		for (Reservation r : current()) {
			if (sn(r).equals(sn)) {
				return r;
			}
		}
		return null;
	}

	private static String sn(Reservation r) {
		return String.format("FS%06d", r.id);
	}

	/** 列表的一项 (详情也带这些) */
	private JsonObject item(Reservation r) {
		JsonObject o = new JsonObject();
		o.addProperty("reservation_id", String.valueOf(r.id));
		o.addProperty("reservation_sn", sn(r));
		o.addProperty("add_time", r.created);
		o.addProperty("status_desc", STATUS[r.status]);
		BmfwActions.Goods g = service(r.spec);
		o.addProperty("reservation_amount", spec(g, r.spec).price);
		o.addProperty("can_cancel", r.status == 0 ? 1 : 0);
		return o;
	}

	private BmfwActions.Goods goods(String id) {
		for (BmfwActions.Goods g : mall.goods) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** 规格 id (服务 id * 100 + 序号, 见 BmfwActions.specId) 所属的服务; 没有时为 null */
	private BmfwActions.Goods service(String specId) {
		for (BmfwActions.Goods g : mall.goods) {
			for (int i = 0; i < BmfwActions.specs(g).size(); i++) {
				if (BmfwActions.specId(g, i).equals(specId)) {
					return g;
				}
			}
		}
		return null;
	}

	/** 服务 g 里规格 id 所指的规格 */
	private static BmfwActions.Spec spec(BmfwActions.Goods g, String specId) {
		return BmfwActions.specs(g).get((int) (Long.parseLong(specId) % 100) - 1);
	}

	private static Date time(String text) {
		try {
			return text == null ? null : format().parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setLenient(false);
		return f;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
