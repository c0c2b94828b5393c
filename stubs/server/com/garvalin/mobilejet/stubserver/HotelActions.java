// Part of the stand-in for the app's backend (see StubServer): the restaurant module's (hotel) actions.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 餐厅 (酒楼/快餐): 首页广告和栏目, 列表 (按类型和筛选项分页), 筛选项, 搜索, 餐厅详情, 菜单, 菜品详情, 收藏的餐厅;
 * 下单 (点菜, 外卖), 订座, 用户的订单和订座记录.
 * 数据来自 seed-hotel.json; 收藏在 {@link Users.User#favoriteStores} (由 UserActions 的 User.addFavorite 写入);
 * 订单和订座按用户 id 记在内存里.
 * 编号: 餐厅 5001 起, 菜品 50001 起. 图片为 files/ 下的文件名, 按解析的需要给相对地址 (客户端补 BMFW_HOST) 或绝对地址.
 */
class HotelActions {

	/** 餐厅列表和订座记录每页条数 (客户端不传页大小) */
	static final int PAGE_SIZE = 2;

	static class Option {
		String label;
		String value;
	}

	static class IdName {
		String id;
		String name;
		/** 支付方式: 1 为在线支付 */
		int online;
	}

	static class Service {
		String icon;
		String label;
	}

	static class Dish {
		int id;
		int spec_id;
		String name;
		String price;
		String original_price;
		int is_dishes;
		int is_takeout;
		String image;
		List<String> gallery;
		String description;
	}

	static class DishCategory {
		String name;
		List<Dish> dishes;
	}

	static class Restaurant {
		String id;
		/** 1 酒楼, 2 快餐 */
		int type;
		String area_id;
		String name;
		String goods_names;
		/** 筛选项 price / cooking / category 的值 */
		String price;
		String cooking;
		String category;
		/** 标志位: 0x08 可订座, 0x10 可点菜, 0x20 可外卖 (见 HotelBasicInfo) */
		int status;
		String address;
		String phone_number;
		String image;
		String description;
		List<String> gallery;
		List<Service> services;
		List<IdName> shipping;
		List<IdName> payment;
		/** 每单要先付的订金, 0 为不要 */
		double deposit;
		List<DishCategory> menu;
	}

	static class Ad {
		int type;
		String target;
		String name;
		String image;
	}

	static class Seed {
		List<Ad> ads;
		Map<String, List<Option>> options;
		List<Restaurant> restaurants;
	}

	/** 一份订单: type 1 堂食/订座, 2 外卖; record 为 Restaurant.getOrders 列出的样子 */
	static class Order {
		int type;
		JsonObject record;
	}

	final Seed seed;
	private final Users users;
	/** 用户 id → 订单, 订座记录 (新的在前) */
	private final Map<String, List<Order>> orders = new HashMap<String, List<Order>>();
	private final Map<String, List<JsonObject>> bookings = new HashMap<String, List<JsonObject>>();
	private int orderCount;

	HotelActions(StubServer s) {
		users = s.users;
		seed = s.seed("seed-hotel.json", Seed.class);
		s.on("Ad.getRestaurantAds", this::ads);
		s.on("Restaurant.getHomePage", this::homePage);
		s.on("Restaurant.getOptions", this::options);
		s.on("Restaurant.getStoreList", this::storeList);
		s.on("Restaurant.search", this::search);
		s.on("Restaurant.getStoreInfo", this::storeInfo);
		s.on("Goods.getListWithCategory", this::menu);
		s.on("Restaurant.getGoodsInfo", this::goodsInfo);
		s.on("/bmfw/api", "User.getFavoriteList", this::favoriteList);
		s.on("Restaurant.placeOrder", this::placeOrder);
		s.on("Restaurant.getOrders", this::orders);
		s.on("Restaurant.bookSite", this::bookSite);
		s.on("Restaurant.getBookSiteList", this::bookings);
	}

	Restaurant restaurant(String id) {
		for (Restaurant r : seed.restaurants) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	Dish dish(String id) {
		for (Restaurant r : seed.restaurants) {
			for (DishCategory c : r.menu) {
				for (Dish d : c.dishes) {
					if (String.valueOf(d.id).equals(id)) {
						return d;
					}
				}
			}
		}
		return null;
	}

	// ---- actions ----

	/** Ad.getRestaurantAds: 广告, 图片为绝对地址 */
	private Object ads(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		for (Ad a : seed.ads) {
			JsonObject o = new JsonObject();
			o.addProperty("type", a.type);
			o.addProperty("target", a.target);
			o.addProperty("image", url(base, a.image));
			o.addProperty("name", a.name);
			out.add(o);
		}
		return out;
	}

	/** Restaurant.getHomePage: 栏目 1 user_id 收藏的餐厅, 3 其他餐厅 (未收藏的) */
	private Object homePage(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		JsonArray favorites = new JsonArray();
		JsonArray others = new JsonArray();
		for (Restaurant r : seed.restaurants) {
			JsonObject o = new JsonObject();
			o.addProperty("image", "/" + r.image);
			o.addProperty("target", r.id);
			if (u != null && u.favoriteStores.contains(r.id)) {
				o.addProperty("name", r.name);
				o.addProperty("status", String.valueOf(r.status));
				favorites.add(o);
			} else {
				others.add(o);
			}
		}
		JsonArray out = new JsonArray();
		out.add(section(1, favorites));
		JsonObject other = section(3, others);
		other.addProperty("icon", "/banner.png");
		other.addProperty("title", "其他餐厅");
		out.add(other);
		return out;
	}

	/** Restaurant.getOptions: 价格, 菜系, 品类三组筛选项 */
	private Object options(Map<String, String> p, String base) {
		return seed.options;
	}

	/** Restaurant.getStoreList: type 类的餐厅, 按给出的 price / cooking / category 筛选, 第 page 页 (默认 1) */
	private Object storeList(Map<String, String> p, String base) {
		List<Restaurant> found = new ArrayList<Restaurant>();
		for (Restaurant r : seed.restaurants) {
			if (String.valueOf(r.type).equals(p.get("type")) && matches(p.get("price"), r.price)
					&& matches(p.get("cooking"), r.cooking) && matches(p.get("category"), r.category)) {
				found.add(r);
			}
		}
		int page = p.get("page") == null ? 1 : Integer.parseInt(p.get("page"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			Restaurant r = found.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("", r.id);
			o.addProperty("name", r.name);
			o.addProperty("goods_names", r.goods_names);
			o.addProperty("image", "/" + r.image);
			o.addProperty("price_icon", "/banner.png");
			o.addProperty("address", r.address);
			o.addProperty("status", r.status);
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("totalPage", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		o.add("list", list);
		return o;
	}

	/** Restaurant.search: area_id 小区的餐厅 (type 2) 和其菜品 (type 1) 中名称含 keywords 的 */
	private Object search(Map<String, String> p, String base) {
		String key = p.get("keywords") == null ? "" : p.get("keywords").trim();
		JsonArray out = new JsonArray();
		for (Restaurant r : seed.restaurants) {
			if (key.length() == 0 || !r.area_id.equals(p.get("area_id"))) {
				continue;
			}
			if (r.name.contains(key)) {
				out.add(found(Integer.parseInt(r.id), 2, r.name));
			}
			for (DishCategory c : r.menu) {
				for (Dish d : c.dishes) {
					if (d.name.contains(key)) {
						out.add(found(d.id, 1, d.name));
					}
				}
			}
		}
		return out;
	}

	/** Restaurant.getStoreInfo: id 所指餐厅的详情, collected 为 user_id 是否已收藏; 没有时为空对象 */
	private Object storeInfo(Map<String, String> p, String base) {
		Restaurant r = restaurant(p.get("id"));
		JsonObject o = new JsonObject();
		if (r == null) {
			return o;
		}
		Users.User u = users.get(p.get("user_id"));
		o.addProperty("name", r.name);
		o.addProperty("phone_number", r.phone_number);
		o.addProperty("address", r.address);
		o.addProperty("description", r.description);
		o.addProperty("status", r.status);
		o.addProperty("collected", u != null && u.favoriteStores.contains(r.id) ? 1 : 0);
		o.add("gallery", gallery(base, r.gallery));
		JsonArray services = new JsonArray();
		for (Service s : r.services) {
			JsonObject so = new JsonObject();
			so.addProperty("icon", "/" + s.icon);
			so.addProperty("label", s.label);
			services.add(so);
		}
		o.add("services", services);
		o.add("shipping", idNames(r.shipping));
		o.add("payment", idNames(r.payment));
		return o;
	}

	/** Goods.getListWithCategory: store_id 的菜单, is_dishes=1 时堂食菜品, is_takeout=1 时外卖菜品; 空分类不列出 */
	private Object menu(Map<String, String> p, String base) {
		Restaurant r = restaurant(p.get("store_id"));
		boolean dineIn = "1".equals(p.get("is_dishes"));
		boolean takeout = "1".equals(p.get("is_takeout"));
		JsonArray out = new JsonArray();
		for (DishCategory c : r == null ? new ArrayList<DishCategory>() : r.menu) {
			JsonArray list = new JsonArray();
			for (Dish d : c.dishes) {
				if (dineIn && d.is_dishes == 1 || takeout && d.is_takeout == 1) {
					JsonObject o = new JsonObject();
					o.addProperty("", d.id);
					o.addProperty("name", d.name);
					o.addProperty("price", d.price);
					o.addProperty("image", "/" + d.image);
					o.addProperty("spec_id", d.spec_id);
					list.add(o);
				}
			}
			if (list.size() > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("name", c.name);
				o.add("list", list);
				out.add(o);
			}
		}
		return out;
	}

	/** Restaurant.getGoodsInfo: id 所指菜品 (或套餐) 的详情; 没有时为空对象 */
	private Object goodsInfo(Map<String, String> p, String base) {
		Dish d = dish(p.get("id"));
		JsonObject o = new JsonObject();
		if (d != null) {
			o.addProperty("name", d.name);
			o.addProperty("description", d.description);
			o.addProperty("original_price", d.original_price);
			o.addProperty("price", d.price);
			o.add("gallery", gallery(base, d.gallery));
		}
		return o;
	}

	/** User.getFavoriteList (便民服务): user_id 收藏的店铺中的餐厅 */
	private Object favoriteList(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		JsonArray out = new JsonArray();
		for (String id : u == null ? new ArrayList<String>() : u.favoriteStores) {
			Restaurant r = restaurant(id);
			if (r != null) {
				JsonObject o = new JsonObject();
				o.addProperty("image_url", "/" + r.image);
				o.addProperty("short_desc", r.goods_names);
				o.addProperty("store_id", r.id);
				o.addProperty("store_name", r.name);
				o.addProperty("tel", r.phone_number);
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * Restaurant.placeOrder (POST, 不带用户): 会话用户下单. cart 为 "规格id:数量|…", 菜品同属一家餐厅; type 1 堂食/订座要人数,
	 * 2 外卖要用户的收货信息; 要到店 (送达) 时间. 成功 code 1, 带订单号, 餐厅要订金时带 deposit; 否则 code 0 + message
	 */
	private Object placeOrder(Map<String, String> p, String base) {
		Users.User u = users.current();
		String type = p.get("type");
		if (u == null) {
			return orderResult(0, "请先登录");
		}
		Restaurant r = null;
		BigDecimal amount = BigDecimal.ZERO;
		JsonArray goods = new JsonArray();
		for (String line : text(p.get("cart")).split("\\|")) {
			String[] specQty = line.split(":");
			Restaurant owner = null;
			Dish d = null;
			for (Restaurant each : seed.restaurants) {
				for (DishCategory c : each.menu) {
					for (Dish dish : c.dishes) {
						if (String.valueOf(dish.spec_id).equals(specQty[0])) {
							owner = each;
							d = dish;
						}
					}
				}
			}
			int qty = specQty.length == 2 && specQty[1].matches("\\d+") ? Integer.parseInt(specQty[1]) : 0;
			if (d == null || qty == 0 || r != null && r != owner) {
				return orderResult(0, "购物车里的菜品有误");
			}
			r = owner;
			amount = amount.add(new BigDecimal(d.price).multiply(new BigDecimal(qty)));
			JsonObject o = new JsonObject();
			o.addProperty("", d.id);
			o.addProperty("spec_id", d.spec_id);
			o.addProperty("name", d.name);
			o.addProperty("price", d.price);
			o.addProperty("image", "/" + d.image);
			o.addProperty("quantity", qty);
			goods.add(o);
		}
		if ("1".equals(type) && !text(p.get("people_quantity")).matches("0*[1-9]\\d*")) {
			return orderResult(0, "请填写人数");
		}
		if ("2".equals(type) && (blank(u.delivery.consignee) || blank(u.delivery.mobile) || blank(u.delivery.address))) {
			return orderResult(0, "请填写收货信息");
		}
		if (!"1".equals(type) && !"2".equals(type) || blank(p.get("reach_time"))) {
			return orderResult(0, "请选择时间");
		}
		boolean online = false;
		for (IdName way : r.payment) {
			online |= way.id.equals(p.get("payment_id")) && way.online == 1;
		}
		String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++orderCount);
		Order order = new Order();
		order.type = Integer.parseInt(type);
		order.record = new JsonObject();
		order.record.addProperty("store_id", r.id);
		order.record.addProperty("store_name", r.name);
		order.record.addProperty("store_address", r.address);
		order.record.addProperty("store_tel", r.phone_number);
		order.record.addProperty("order_id", String.valueOf(orderCount));
		order.record.addProperty("order_sn", sn);
		order.record.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		order.record.addProperty("people_quantity", text(p.get("people_quantity")));
		order.record.addProperty("order_amount", amount.toPlainString());
		order.record.addProperty("is_paid", 0);
		order.record.addProperty("is_online_payment", online ? 1 : 0);
		order.record.addProperty("status_text", online ? "待支付" : "已下单");
		order.record.add("goods", goods);
		listOf(orders, u.uid).add(0, order);
		JsonObject o = orderResult(1, "下单成功");
		o.addProperty("event_server", base);
		o.addProperty("deposit", r.deposit);
		o.addProperty("order_sn", sn);
		return o;
	}

	/**
	 * Restaurant.getOrders: user_id 的订单, 新的在前, 按 type (1 堂食/订座, 2 外卖, -1 全部) 和 is_paid (0 未付, 1 已付, -1 全部)
	 * 筛选; 第 page 页, 每页 page_size 条; total 为页数 (客户端按页数翻页)
	 */
	private Object orders(Map<String, String> p, String base) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (Order o : listOf(orders, text(p.get("user_id")))) {
			String paid = o.record.get("is_paid").getAsString();
			if ((matches(p.get("type"), String.valueOf(o.type)) || "-1".equals(p.get("type")))
					&& (matches(p.get("is_paid"), paid) || "-1".equals(p.get("is_paid")))) {
				found.add(o.record);
			}
		}
		JsonObject o = page(found, p.get("page"), p.get("page_size"), "total", "records");
		o.addProperty("event_server", base);
		return o;
	}

	/**
	 * Restaurant.bookSite: user_id 在 store_id 订座; 订座人, 手机, 人数, 时间 (秒, 在现在之后) 都要有, 餐厅要可订座.
	 * 成功 "1", message 为订座信息; 否则 "0" + 原因
	 */
	private Object bookSite(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		Restaurant r = restaurant(p.get("store_id"));
		String time = text(p.get("book_time"));
		String people = text(p.get("people_quantity"));
		if (u == null) {
			return UserActions.result("0", "请先登录");
		}
		if (r == null || (r.status & 0x08) == 0) {
			return UserActions.result("0", "该餐厅不接受订座");
		}
		if (blank(p.get("booker_name")) || blank(p.get("booker_mobile")) || !people.matches("0*[1-9]\\d*")) {
			return UserActions.result("0", "请填写订座人, 手机和人数");
		}
		if (!time.matches("\\d{1,10}") || Long.parseLong(time) * 1000 <= System.currentTimeMillis()) {
			return UserActions.result("0", "订座时间要在现在之后");
		}
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
		JsonObject o = new JsonObject();
		o.addProperty("book_time", when);
		o.addProperty("store_name", r.name);
		o.addProperty("contact", p.get("booker_name"));
		o.addProperty("phone_number", r.phone_number);
		o.addProperty("address", r.address);
		o.addProperty("people_quantity", Integer.parseInt(people));
		listOf(bookings, u.uid).add(0, o);
		return UserActions.result("1", "订座成功: " + r.name + ", " + when + ", " + Integer.parseInt(people) + "人");
	}

	/** Restaurant.getBookSiteList: user_id 的订座记录, 新的在前, 第 page 页 */
	private Object bookings(Map<String, String> p, String base) {
		return page(listOf(bookings, text(p.get("user_id"))), p.get("page"), null, "total_page", "list");
	}

	// ---- helpers ----

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static <T> List<T> listOf(Map<String, List<T>> byUser, String uid) {
		if (!byUser.containsKey(uid)) {
			byUser.put(uid, new ArrayList<T>());
		}
		return byUser.get(uid);
	}

	/** 第 page 页 (默认 1), 每页 size 条 (默认 PAGE_SIZE): {pagesKey: 页数, listKey: [...]} */
	private static JsonObject page(List<JsonObject> all, String page, String size, String pagesKey, String listKey) {
		int n = size == null ? PAGE_SIZE : Integer.parseInt(size);
		int from = ((page == null ? 1 : Integer.parseInt(page)) - 1) * n;
		JsonArray list = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(all.size(), from + n); i++) {
			list.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty(pagesKey, (all.size() + n - 1) / n);
		o.add(listKey, list);
		return o;
	}

	/** Restaurant.placeOrder 的回复: code 为数 (同解析) */
	private static JsonObject orderResult(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.length() == 0 || wanted.equals(value);
	}

	private static JsonObject section(int type, JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("list", list);
		return o;
	}

	/** 搜索结果: id 的键为空串, 同解析 */
	private static JsonObject found(int id, int type, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("", id);
		o.addProperty("type", type);
		o.addProperty("name", name);
		return o;
	}

	/** 配送和支付方式: id 的键为空串, 同解析 */
	private static JsonArray idNames(List<IdName> items) {
		JsonArray out = new JsonArray();
		for (IdName i : items) {
			JsonObject o = new JsonObject();
			o.addProperty("", i.id);
			o.addProperty("name", i.name);
			out.add(o);
		}
		return out;
	}

	private static String url(String base, String file) {
		return base + "/bmfw/" + file;
	}

	private static JsonArray gallery(String base, List<String> files) {
		JsonArray out = new JsonArray();
		for (String f : files) {
			out.add(url(base, f));
		}
		return out;
	}
}
