// Part of the stand-in for the app's backend (see StubServer): the restaurant module's (hotel) actions.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 餐厅 (酒楼/快餐): 首页广告和栏目, 列表 (按类型和筛选项分页), 筛选项, 搜索, 餐厅详情, 菜单, 菜品详情, 收藏的餐厅.
 * 数据来自 seed-hotel.json; 收藏在 {@link Users.User#favoriteStores} (由 UserActions 的 User.addFavorite 写入).
 * 编号: 餐厅 5001 起, 菜品 50001 起. 图片为 files/ 下的文件名, 按解析的需要给相对地址 (客户端补 BMFW_HOST) 或绝对地址.
 */
class HotelActions {

	/** 餐厅列表每页条数 (客户端不传页大小) */
	static final int PAGE_SIZE = 2;

	static class Option {
		String label;
		String value;
	}

	static class IdName {
		String id;
		String name;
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

	final Seed seed;
	private final Users users;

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

	// ---- helpers ----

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
