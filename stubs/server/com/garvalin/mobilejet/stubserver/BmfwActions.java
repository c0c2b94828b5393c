// Part of the stand-in for the app's backend (see StubServer): the convenience mall's actions (bmfw) on /bmfw/api.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 便民商城 (/bmfw/api): 广告, 首页分类块, 商城分类树, 店铺 (列表, 搜索, 详情, 店内分类), 商品 (列表, 搜索, 详情), 商品评论;
 * 购买: 送达时间, 下单 (每店一单), 订单 (列表, 详情, 取消), 写评论, 收藏的商品, 用户信息.
 * 数据来自 seed-bmfw.json; 商城店铺 id 1-4999, 商品 id 10001-49999. 收藏在 {@link Users.User} 里, 订单在本类内存里.
 * 图片: 相对路径由客户端加 BMFW_HOST; 客户端原样显示的 (分类树图标, 店铺列表图片) 和广告给本服务器的绝对地址.
 */
class BmfwActions {

	/**
	 * Ad image paths are joined as base + "/bmfw" + image, so they are expected to begin with "/".
	 * Links are joined as base + "/bmfw/" + link, so they are expected not to. position is
	 * compared as a string with the position_id parameter.
	 */
	static class Ad {
		String position;
		String name;
		String image;
		String link;
	}

	/** 首页分类块: type 为版式 1-3; 子项 type 1 商品, 2 商城分类, 3 商品网页, 4 店铺 */
	static class Block {
		/**
		 * homePageBundle sends the block type to the client as a string, while each child item's
		 * type goes out as a number.
		 */
		int type;
		String title;
		String icon;
		List<Item> list;
	}

	/**
	 * target is the id of a goods item, a mall category or a store, chosen by type. Types 1 and 3
	 * are both looked up as goods ids, so an item whose target is not a known id is left out of
	 * the reply.
	 */
	static class Item {
		int type;
		String target;
	}

	/** 商城分类, children 为下级 */
	static class Category {
		String id;
		String name;
		String icon;
		/**
		 * This may be null, meaning no sub-categories. categoryTree, category() and parent() all
		 * treat null as an empty list.
		 */
		List<Category> children;
	}

	/** 店铺: type "normal" 有商品 (网上商城), 其他为实体店; cate 为商城分类 */
	static class Store {
		String id;
		String name;
		String type;
		String cate;
		/**
		 * These text fields default to "" rather than null, so stores() can call tel.isEmpty() and
		 * the JSON carries empty strings for stores the seed leaves bare.
		 */
		String contact = "";
		String tel = "";
		String address = "";
		String desc = "";
		String rating = "0";
		/**
		 * The default image is relative too; the store list and the store details make it absolute
		 * with base + "/bmfw".
		 */
		String image = "/banner.png";
		List<String> images;
	}

	/** 店内分类 */
	static class StoreCategory {
		String id;
		String store;
		String name;
		/**
		 * "0" marks a top-level store category and matches the default parent_id of
		 * Store.getCategoryList.
		 */
		String parent = "0";
		String icon = "/banner.png";
	}

	static class Spec {
		String name;
		String price;
		int stock;
	}

	/** 商品: cate 为店内分类; 没有 specs 时只有一个规格 (商品的价格和库存), 没有 images 时用默认图 */
	static class Goods {
		/**
		 * Goods ids must parse as a long, because specId builds spec ids from them arithmetically.
		 */
		String id;
		String store;
		String cate;
		String name;
		String brand = "";
		String summary = "";
		/**
		 * price and stock are only read when specs is null, through the single fallback spec that
		 * specs() builds.
		 */
		String price;
		String market;
		int stock;
		int sales;
		int views;
		String description = "";
		List<Spec> specs;
		List<String> images;
	}

	/** 店铺的推荐组合 (家政首页逐组显示): goods 为商品 id */
	static class Bundle {
		String store;
		String title;
		String icon;
		List<String> goods;
	}

	static class Review {
		String goods;
		String platform;
		String user_id;
		String user_name;
		String content;
		/**
		 * Seconds since the epoch, sent as a string.
		 */
		long created_at;
	}

	/** 订单: 一个店铺一单; status 为显示文字 ("未确认" 可取消), time 为下单时间 (秒) */
	static class Order {
		String id;
		String user;
		String store;
		String status = "未确认";
		/**
		 * Seconds, not milliseconds; sn() multiplies by 1000 to get back a Date.
		 */
		long time;
		List<Line> lines;
	}

	/** 订单里的一种商品: 下单时的单价 */
	static class Line {
		String goods;
		int quantity;
		/**
		 * This is copied from the first spec when the order is placed, and amount() parses it as a
		 * double.
		 */
		String price;
	}

	static class Seed {
		List<Ad> ads;
		/** 第二天可选的送达时段 */
		List<String> reachTimes;
		/**
		 * Orders are kept in placement order: seed orders first, then new ones appended.
		 * orderHistory relies on this to list the newest first.
		 */
		List<Order> orders;
		List<Block> blocks;
		List<Category> categories;
		List<Store> stores;
		List<StoreCategory> storeCategories;
		List<Goods> goods;
		List<Bundle> bundles;
		List<Review> reviews;
		/** 说明页 (配送范围 delivery, 售后服务 service) */
		Map<String, StubServer.Info> info;
	}

	private final Users users;
	/**
	 * placeOrder, cancelOrder and addComment change these lists in place, so their changes are
	 * held only in this object.
	 */
	final Seed data;
	/**
	 * This counts up from the largest seed order id. For example, with seed ids 1, 2 and 5 the
	 * next order gets 6.
	 */
	private int nextOrderId = 1;

	BmfwActions(StubServer s) {
		users = s.users;
		// The seed must be loaded before the loop below reads data.orders.
		data = s.seed("seed-bmfw.json", Seed.class);
		s.on("/bmfw/api", "Ad.getList", this::adList);
		s.on("/bmfw/api", "System.getHomePageBundle", this::homePageBundle);
		s.on("/bmfw/api", "Mall.getCategoryTree", this::categoryTree);
		s.on("/bmfw/api", "Mall.getStoreList", this::storeList);
		s.on("/bmfw/api", "Mall.searchStore", this::searchStore);
		s.on("/bmfw/api", "Store.getStoreInfo", this::storeInfo);
		s.on("/bmfw/api", "Store.getCategoryList", this::storeCategoryList);
		s.on("/bmfw/api", "Goods.getList", this::goodsList);
		s.on("/bmfw/api", "Goods.getRecommendList", this::recommendList);
		s.on("/bmfw/api", "Goods.search", this::goodsSearch);
		s.on("/bmfw/api", "Goods.getGoodsInfo", this::goodsInfo);
		s.on("/bmfw/api", "User.getGoodsCommentList", this::commentList);
		// Integer.parseInt throws on a non-numeric seed order id, so such a seed makes
		// construction fail.
		for (Order o : data.orders) {
			nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.id) + 1);
		}
		// This action is registered without the "/bmfw/api" path, unlike every other action here.
		s.on("Order.getReachTimes", this::reachTimes);
		s.on("/bmfw/api", "Order.placeOrder", this::placeOrder);
		s.on("/bmfw/api", "User.getOrderHistory", this::orderHistory);
		s.on("/bmfw/api", "User.getOrderInfo", this::orderInfo);
		s.on("/bmfw/api", "Order.cancelOrder", this::cancelOrder);
		s.on("/bmfw/api", "User.addGoodsComment", this::addComment);
		s.on("/bmfw/api", "User.getFavoriteGoodsList", this::favoriteGoods);
		s.on("/bmfw/api", "User.getUserInfo", this::userInfo);
		s.page("/bmfw/goods_desc.php", this::descPage);
		s.infoPages("/bmfw/info.php", data.info);
	}

	// ---- actions ----

	/** Ad.getList: position_id 所指广告位 (默认 0) 的广告, 最多 num 条; 链接为本服务器地址, 商品和分类链接带 ?id= */
	private Object adList(Map<String, String> p, String base) {
		String position = p.getOrDefault("position_id", "0");
		// When num is missing or not a number, no cap applies. With num=2 and five ads at the
		// position, only the first two in seed order are sent; the loop still scans the rest but
		// adds nothing.
		int num = number(p.get("num"), Integer.MAX_VALUE);
		JsonArray out = new JsonArray();
		for (Ad ad : data.ads) {
			if (ad.position.equals(position) && out.size() < num) {
				JsonObject o = new JsonObject();
				o.addProperty("ad_name", ad.name);
				o.addProperty("image_url", base + "/bmfw" + ad.image);
				o.addProperty("link", base + "/bmfw/" + ad.link);
				out.add(o);
			}
		}
		return out;
	}

	/** System.getHomePageBundle: 首页分类块; 子项的图片取所指商品或店铺的图片, 名称取所指商城分类的名称, 所指不存在的子项不给 */
	private Object homePageBundle(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		for (Block b : data.blocks) {
			JsonArray list = new JsonArray();
			for (Item item : b.list) {
				JsonObject o = new JsonObject();
				o.addProperty("type", item.type);
				o.addProperty("target", item.target);
				// Category targets are searched through the whole tree at any depth. A missing one
				// is skipped with continue, so a block's list can be shorter than in the seed.
				if (item.type == 2) {
					Category c = category(data.categories, item.target);
					if (c == null) {
						continue;
					}
					o.addProperty("name", c.name);
				} else {
					// Only type 4 resolves to a store; every other non-category type resolves to
					// goods.
					Goods g = item.type == 4 ? null : goods(item.target);
					Store st = item.type == 4 ? store(item.target) : null;
					if (g == null && st == null) {
						continue;
					}
					// Goods images come from images(), so they fall back to "/banner.png". Unlike
					// ad images, both kinds stay relative paths.
					o.addProperty("image", g != null ? images(g).get(0) : st.image);
				}
				list.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("type", String.valueOf(b.type));
			o.addProperty("icon", b.icon);
			o.addProperty("title", b.title);
			o.add("list", list);
			out.add(o);
		}
		return out;
	}

	/** Mall.getCategoryTree: 商城分类和下级, 图标为绝对地址 */
	private Object categoryTree(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		for (Category c : data.categories) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("name", c.name);
			// Only one level of children is sent, each with just an id and a name. Deeper
			// categories are not listed here, though category() can still find them.
			o.addProperty("icon", base + "/bmfw" + c.icon);
			JsonArray children = new JsonArray();
			for (Category child : c.children != null ? c.children : new ArrayList<Category>()) {
				JsonObject co = new JsonObject();
				co.addProperty("id", child.id);
				co.addProperty("name", child.name);
				children.add(co);
			}
			o.add("children", children);
			out.add(o);
		}
		return out;
	}

	/** Mall.getStoreList: category_id 所指商城分类 (含其下级) 的店铺, limit 为 "起始,条数" (默认 "0,20") */
	private Object storeList(Map<String, String> p, String base) {
		String cate = p.get("category_id");
		List<Store> found = new ArrayList<Store>();
		for (Store st : data.stores) {
			Category parent = parent(st.cate);
			// parent() returns the top-level ancestor, not the direct parent. In a tree A > B > C,
			// a store in C therefore matches category_id A or C, but not B.
			if (cate == null || cate.equals(st.cate) || parent != null && cate.equals(parent.id)) {
				found.add(st);
			}
		}
		// For example, "20,10" gives items 20 to 29. "5" gives 20 items starting at 5. A start
		// beyond the end is clamped, which yields an empty list.
		String[] limit = p.getOrDefault("limit", "0,20").split(",");
		int from = Math.min(number(limit[0], 0), found.size());
		int size = limit.length > 1 ? number(limit[1], 20) : 20;
		return stores(found.subList(from, Math.min(from + size, found.size())), p.get("user_id"), base);
	}

	/** Mall.searchStore: 店名含 keywords 的店铺 */
	private Object searchStore(Map<String, String> p, String base) {
		// An empty keyword is contained in every name, so a missing keyword lists all stores. The
		// match is case-sensitive.
		String keywords = p.getOrDefault("keywords", "");
		List<Store> found = new ArrayList<Store>();
		for (Store st : data.stores) {
			if (st.name.contains(keywords)) {
				found.add(st);
			}
		}
		return stores(found, p.get("user_id"), base);
	}

	/** Store.getStoreInfo: store_id 所指店铺的详情 (图片为相对路径); 没有时为 null */
	private Object storeInfo(Map<String, String> p, String base) {
		Store st = store(p.get("store_id"));
		if (st == null) {
			// This is the string "null", unlike descPage, which returns a Java null. A missing
			// store_id also ends here, because no id equals null.
			return "null";
		}
		JsonObject o = new JsonObject();
		o.addProperty("store_id", st.id);
		o.addProperty("store_name", st.name);
		o.addProperty("contact", st.contact);
		o.addProperty("store_type", st.type);
		o.addProperty("short_desc", st.desc);
		// Only the main image is made absolute. image_list entries go out as stored, and the key
		// is left out when the store has no images.
		o.addProperty("image_url", base + "/bmfw" + st.image);
		if (st.images != null) {
			JsonArray images = new JsonArray();
			for (String image : st.images) {
				images.add(image);
			}
			o.add("image_list", images);
		}
		o.addProperty("rating", st.rating);
		o.addProperty("tel", st.tel);
		o.addProperty("address", st.address);
		return o;
	}

	/** Store.getCategoryList: store_id 所指店铺里上级为 parent_id (默认 0) 的分类 */
	private Object storeCategoryList(Map<String, String> p, String base) {
		String parent = p.getOrDefault("parent_id", "0");
		JsonArray out = new JsonArray();
		for (StoreCategory c : data.storeCategories) {
			// A missing store_id matches no category, since c.store.equals(null) is false, so the
			// reply is an empty array.
			if (c.store.equals(p.get("store_id")) && c.parent.equals(parent)) {
				JsonObject o = new JsonObject();
				o.addProperty("cate_id", c.id);
				o.addProperty("cate_name", c.name);
				o.addProperty("icon", c.icon);
				o.addProperty("store_id", c.store);
				o.addProperty("parent_id", c.parent);
				o.addProperty("if_show", "1");
				out.add(o);
			}
		}
		return out;
	}

	/** Goods.getList: store_id 和/或 category_id 所指 (不给为全部) 的商品, 按 page (从 1 起) 和 page_size (默认 20) 分页 */
	private Object goodsList(Map<String, String> p, String base) {
		List<Goods> found = new ArrayList<Goods>();
		for (Goods g : data.goods) {
			// Through matches(), a missing or empty store_id or category_id filters nothing.
			if (matches(p.get("store_id"), g.store) && matches(p.get("category_id"), g.cate)) {
				found.add(g);
			}
		}
		return goods(page(found, p));
	}

	/** Goods.getRecommendList: storeId 所指店铺的推荐组合里的商品 (不重复, 按组合顺序), 按 page 和 page_size 分页; categoryId 总为 0 */
	private Object recommendList(Map<String, String> p, String base) {
		List<Goods> found = new ArrayList<Goods>();
		for (Bundle b : data.bundles) {
			// This action reads storeId in camelCase, not store_id. Duplicates are caught by
			// contains(), which compares instances; that works because goods(id) always returns
			// the same object from data.goods. Bundles [a, b] and [b, c] give a, b, c.
			for (String id : b.store.equals(p.get("storeId")) ? b.goods : new ArrayList<String>()) {
				if (!found.contains(goods(id))) {
					found.add(goods(id));
				}
			}
		}
		return goods(page(found, p));
	}

	/** Goods.search: store_id 所指店铺里名称或品牌含 keywords 的商品 */
	private Object goodsSearch(Map<String, String> p, String base) {
		String keywords = p.getOrDefault("keywords", "");
		List<Goods> found = new ArrayList<Goods>();
		for (Goods g : data.goods) {
			// Without store_id, goods of every store are searched. Unlike Goods.getList, the
			// result is not paged.
			if (matches(p.get("store_id"), g.store) && (g.name.contains(keywords) || g.brand.contains(keywords))) {
				found.add(g);
			}
		}
		return goods(found);
	}

	/** Goods.getGoodsInfo: goods_id 所指商品的详情, is_collected 按会话用户的收藏; 没有时为 null */
	private Object goodsInfo(Map<String, String> p, String base) {
		Goods g = goods(p.get("goods_id"));
		if (g == null) {
			return "null";
		}
		// Favorites here come from the session user, not from a user_id parameter as in the other
		// actions.
		Users.User u = users.current();
		JsonObject o = new JsonObject();
		o.addProperty("goods_id", g.id);
		o.addProperty("store_id", g.store);
		o.addProperty("goods_name", g.name);
		o.addProperty("description", g.description);
		o.addProperty("brand", g.brand);
		o.addProperty("market_price", g.market);
		o.addProperty("summary", g.summary);
		o.addProperty("views", String.valueOf(g.views));
		o.addProperty("sales", String.valueOf(g.sales));
		o.addProperty("comments", String.valueOf(reviews(g.id).size()));
		// is_collected goes out as a number, while the other counters here are strings.
		o.addProperty("is_collected", u != null && u.favoriteGoods.contains(g.id) ? 1 : 0);
		JsonArray specs = new JsonArray();
		for (int i = 0; i < specs(g).size(); i++) {
			Spec spec = specs(g).get(i);
			JsonObject so = new JsonObject();
			// For goods 10001, the first spec gets id 1000101 and the second 1000102.
			so.addProperty("spec_id", specId(g, i));
			so.addProperty("price", spec.price);
			so.addProperty("stock", String.valueOf(spec.stock));
			so.addProperty("name", spec.name);
			specs.add(so);
		}
		o.add("spec_list", specs);
		JsonArray images = new JsonArray();
		// Goods images stay relative paths.
		for (String image : images(g)) {
			images.add(image);
		}
		o.add("image_list", images);
		return o;
	}

	/** User.getGoodsCommentList (便民服务): goods_id 所指商品的评论, 按 page 和 page_size (默认 20) 分页 */
	private Object commentList(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		// Reviews appear in seed order, then in the order addComment appended them, so the oldest
		// come first.
		for (Review r : page(reviews(p.get("goods_id")), p)) {
			JsonObject o = new JsonObject();
			o.addProperty("platform", r.platform);
			o.addProperty("user_id", r.user_id);
			o.addProperty("user_name", r.user_name);
			o.addProperty("content", r.content);
			o.addProperty("created_at", String.valueOf(r.created_at));
			out.add(o);
		}
		return out;
	}

	/** Order.getReachTimes (客户端发到生鲜接口): 明天的各送达时段, 如 "2014-09-13 09:00-11:00" */
	private Object reachTimes(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		for (String slot : data.reachTimes) {
			// LocalDate.now() uses the server's default time zone. Its toString gives the date in
			// ISO year-month-day form.
			out.add(LocalDate.now().plusDays(1) + " " + slot);
		}
		return out;
	}

	/**
	 * Order.placeOrder (POST): cart 为 "店铺id:商品id:数量|...", 按店铺各下一单 (单价取商品第一个规格), 回复 success_order 为各订单 id;
	 * 商品不在所写店铺, 数量不在 1 到库存之间, 或购物车为空时回复 code + msg
	 */
	private Object placeOrder(Map<String, String> p, String base) {
		// The user comes from the user_id parameter, not from the session.
		Users.User u = users.get(p.get("user_id"));
		if (u == null) {
			return UserActions.msg("201", "请先登录");
		}
		Map<String, List<Line>> byStore = new LinkedHashMap<String, List<Line>>();
		// Every cart item is checked before any order is created, so one bad item rejects the
		// whole cart with no partial orders. A missing cart splits into one empty item, which
		// gives the "cart is empty" message.
		for (String item : p.getOrDefault("cart", "").split("\\|")) {
			String[] f = item.split(":");
			// Each item must have exactly three fields, for example "1:10001:2".
			Goods g = f.length == 3 ? goods(f[1]) : null;
			if (g == null || !g.store.equals(f[0])) {
				return UserActions.msg("301", item.isEmpty() ? "购物车是空的" : "店铺里没有这个商品：" + item);
			}
			Line line = new Line();
			line.goods = g.id;
			// A quantity that is not a number becomes 0 and fails the stock check below.
			line.quantity = number(f[2], 0);
			line.price = specs(g).get(0).price;
			// Only the first spec's stock is checked, and placing an order does not reduce it, so
			// repeated orders never run it down.
			if (line.quantity < 1 || line.quantity > specs(g).get(0).stock) {
				return UserActions.msg("302", g.name + "库存不足");
			}
			// LinkedHashMap keeps stores in order of first appearance. The cart
			// "1:10001:2|2:20001:1|1:10002:3" gives two orders: store 1 with two lines first, then
			// store 2.
			byStore.computeIfAbsent(g.store, k -> new ArrayList<Line>()).add(line);
		}
		JsonArray ids = new JsonArray();
		for (Map.Entry<String, List<Line>> e : byStore.entrySet()) {
			Order o = new Order();
			o.id = String.valueOf(nextOrderId++);
			o.user = u.uid;
			o.store = e.getKey();
			o.time = System.currentTimeMillis() / 1000;
			o.lines = e.getValue();
			data.orders.add(o);
			ids.add(o.id);
		}
		JsonObject o = new JsonObject();
		o.add("success_order", ids);
		return o;
	}

	/** User.getOrderHistory: user_id 的订单 (有 store_id 时只要该店的), 新的在前 */
	private Object orderHistory(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		// The list is copied before reversing, so data.orders keeps its placement order.
		List<Order> list = new ArrayList<Order>(data.orders);
		Collections.reverse(list);
		for (Order o : list) {
			// Without user_id nothing matches, since no order's user equals null.
			if (o.user.equals(p.get("user_id")) && matches(p.get("store_id"), o.store)) {
				JsonObject item = new JsonObject();
				item.addProperty("order_id", o.id);
				item.addProperty("order_sn", sn(o));
				item.addProperty("status", o.status);
				item.addProperty("add_time", String.valueOf(o.time));
				item.addProperty("order_amount", amount(o));
				out.add(item);
			}
		}
		return out;
	}

	/** User.getOrderInfo (便民服务): user_id 的 order_id 订单和它的商品; 没有时为空对象 */
	private Object orderInfo(Map<String, String> p, String base) {
		// Both order_id and user_id must match, so another user's order id gives the empty object.
		Order o = order(p);
		JsonObject out = new JsonObject();
		if (o == null) {
			return out;
		}
		JsonArray lines = new JsonArray();
		for (Line line : o.lines) {
			Goods g = goods(line.goods);
			JsonObject item = new JsonObject();
			item.addProperty("goods_id", g.id);
			item.addProperty("store_id", g.store);
			item.addProperty("goods_name", g.name);
			item.addProperty("price", line.price);
			item.addProperty("goods_image", images(g).get(0));
			item.addProperty("quantity", String.valueOf(line.quantity));
			lines.add(item);
		}
		out.addProperty("order_id", o.id);
		out.addProperty("order_sn", sn(o));
		out.addProperty("seller_id", o.store);
		// The store is known to exist, because placeOrder only accepts goods from the store named
		// in the cart.
		out.addProperty("seller_name", store(o.store).name);
		out.addProperty("goods_amount", amount(o));
		out.addProperty("order_amount", amount(o));
		out.addProperty("shipping_fee", "0.00");
		out.add("goods_list", lines);
		return out;
	}

	/** Order.cancelOrder (便民服务, POST): 未确认的订单改为已取消, 回复 result "true"; 其他状态 "false"; 没有这个订单时 code + msg */
	private Object cancelOrder(Map<String, String> p, String base) {
		Order o = order(p);
		if (o == null) {
			return UserActions.msg("303", "订单不存在");
		}
		// Only "未确认" orders change. Cancelling the same order again returns "false".
		boolean cancel = "未确认".equals(o.status);
		if (cancel) {
			o.status = "已取消";
		}
		JsonObject out = new JsonObject();
		out.addProperty("result", String.valueOf(cancel));
		return out;
	}

	/** User.addGoodsComment (便民服务, POST): user_id 给 goods_id 写评论 content, 成功 "401" */
	private Object addComment(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		// Content is trimmed first, so content made only of whitespace counts as empty. When the
		// goods and the content are both bad, the empty-content message wins.
		String content = p.getOrDefault("content", "").trim();
		if (u == null) {
			return UserActions.msg("201", "请先登录");
		}
		if (goods(p.get("goods_id")) == null || content.isEmpty()) {
			return UserActions.msg("402", content.isEmpty() ? "评论内容不能为空" : "商品不存在");
		}
		Review r = new Review();
		r.goods = p.get("goods_id");
		// Without a platform parameter, the review is stored with platform "3".
		r.platform = p.getOrDefault("platform", "3");
		r.user_id = u.uid;
		r.user_name = u.user_name;
		r.content = content;
		r.created_at = System.currentTimeMillis() / 1000;
		data.reviews.add(r);
		return UserActions.msg("401", "评论成功");
	}

	/** User.getFavoriteGoodsList (便民服务): user_id 收藏的商品, 按 page 和 page_size (默认 20) 分页 */
	private Object favoriteGoods(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		List<Goods> found = new ArrayList<Goods>();
		// An unknown user gives an empty list. Favorites whose goods no longer exist are dropped
		// before paging, so pages count only existing goods.
		for (String id : u != null ? u.favoriteGoods : Collections.<String>emptySet()) {
			if (goods(id) != null) {
				found.add(goods(id));
			}
		}
		JsonArray out = new JsonArray();
		for (Goods g : page(found, p)) {
			JsonObject o = new JsonObject();
			o.addProperty("goods_id", g.id);
			o.addProperty("store_id", g.store);
			o.addProperty("brand", g.brand);
			o.addProperty("goods_name", g.name);
			o.addProperty("default_image", images(g).get(0));
			o.addProperty("market_price", g.market);
			o.addProperty("price", specs(g).get(0).price);
			o.addProperty("stock", String.valueOf(specs(g).get(0).stock));
			out.add(o);
		}
		return out;
	}

	/** User.getUserInfo: user_id 的账户和收货信息 (真实姓名为收货人, 地区为省市小区); 没有时为空对象 */
	private Object userInfo(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		JsonObject o = new JsonObject();
		if (u == null) {
			return o;
		}
		Users.Delivery d = u.delivery;
		o.addProperty("user_name", u.user_name);
		// String.valueOf turns a null email or home phone into the text "null". Fields added
		// directly with addProperty become JSON null instead.
		o.addProperty("email", String.valueOf(u.email));
		o.addProperty("real_name", d.consignee);
		o.addProperty("region_name", d.province + d.city + d.district);
		o.addProperty("address", d.address);
		o.addProperty("zipcode", d.zipcode);
		o.addProperty("mobile_phone", u.mobile_phone);
		o.addProperty("home_phone", String.valueOf(u.home_phone));
		o.addProperty("area_id", u.area_id);
		return o;
	}

	// ---- data ----

	Store store(String id) {
		// This is a linear scan; a null id finds nothing and returns null.
		for (Store st : data.stores) {
			if (st.id.equals(id)) {
				return st;
			}
		}
		return null;
	}

	/** 商品描述页: id 所指商品的名称和详情里的描述; 没有该商品时 404 */
	private Object descPage(Map<String, String> p, String base) {
		Goods g = goods(p.get("id"));
		return g == null ? null : StubServer.html(g.name, g.description);
	}

	Goods goods(String id) {
		for (Goods g : data.goods) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Reviews are returned in list order, seed reviews before added ones.
	 */
	List<Review> reviews(String goodsId) {
		List<Review> found = new ArrayList<Review>();
		for (Review r : data.reviews) {
			if (r.goods.equals(goodsId)) {
				found.add(r);
			}
		}
		return found;
	}

	/** user_id 的 order_id 订单; 没有时为 null */
	private Order order(Map<String, String> p) {
		for (Order o : data.orders) {
			if (o.id.equals(p.get("order_id")) && o.user.equals(p.get("user_id"))) {
				return o;
			}
		}
		return null;
	}

	/** 订单号: 下单日期加 4 位 id, 如 201409120001 */
	private static String sn(Order o) {
		// The date digits come from the default time zone. The id is zero-padded to at least four
		// digits but never cut, so id 7 ends in 0007 and id 12345 keeps all five digits.
		return String.format("%1$tY%1$tm%1$td%2$04d", new Date(o.time * 1000), Integer.parseInt(o.id));
	}

	/** 订单金额: 各商品单价乘数量之和 (不收运费) */
	private static String amount(Order o) {
		// Prices "12.50" × 2 and "3.00" × 1 sum to 28.00. Locale.ROOT keeps a dot as the decimal
		// separator whatever the server's locale.
		double sum = 0;
		for (Line line : o.lines) {
			sum += Double.parseDouble(line.price) * line.quantity;
		}
		return String.format(Locale.ROOT, "%.2f", sum);
	}

	/**
	 * When specs is null, a new one-spec list is built on each call, so changes to the returned
	 * list are not kept.
	 */
	static List<Spec> specs(Goods g) {
		if (g.specs != null) {
			return g.specs;
		}
		Spec spec = new Spec();
		spec.name = "标准";
		spec.price = g.price;
		spec.stock = g.stock;
		List<Spec> specs = new ArrayList<Spec>();
		specs.add(spec);
		return specs;
	}

	/** 规格 id: 商品 id * 100 + 序号 (从 1 起) */
	static String specId(Goods g, int index) {
		// The index is zero-based, hence the + 1. Long.parseLong throws on a non-numeric goods id.
		return String.valueOf(Long.parseLong(g.id) * 100 + index + 1);
	}

	/**
	 * Callers get a copy, so changing it leaves g.images untouched. A null images list becomes the
	 * single default image.
	 */
	static List<String> images(Goods g) {
		List<String> images = new ArrayList<String>();
		if (g.images != null) {
			images.addAll(g.images);
		} else {
			images.add("/banner.png");
		}
		return images;
	}

	/**
	 * The search is depth-first and returns the first category with the id at any depth. A null
	 * list counts as empty.
	 */
	private static Category category(List<Category> list, String id) {
		for (Category c : list != null ? list : new ArrayList<Category>()) {
			Category found = id.equals(c.id) ? c : category(c.children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 商城分类 id 的上级; 一级分类或没有时为 null */
	private Category parent(String id) {
		for (Category c : data.categories) {
			if (category(c.children, id) != null) {
				return c;
			}
		}
		return null;
	}

	/** 店铺列表的各项 (列表和搜索同形), favorited 按 user_id 的收藏 */
	private JsonArray stores(List<Store> list, String userId, String base) {
		// The user comes from user_id. An unknown user makes every favorited flag "0".
		Users.User u = users.get(userId);
		JsonArray out = new JsonArray();
		for (Store st : list) {
			JsonObject o = new JsonObject();
			o.addProperty("store_name", st.name);
			o.addProperty("store_id", st.id);
			o.addProperty("contact", st.contact);
			o.addProperty("tel", st.tel);
			o.addProperty("address", st.address);
			o.addProperty("short_desc", st.desc);
			o.addProperty("image_url", base + "/bmfw" + st.image);
			o.addProperty("enable_video", "0");
			o.addProperty("video_url", "");
			// sort_order is the store's position in the seed list, not in the filtered result.
			o.addProperty("sort_order", String.valueOf(data.stores.indexOf(st)));
			o.addProperty("recommended", "0");
			o.addProperty("cert", "0");
			o.addProperty("views", "0");
			o.addProperty("store_type", st.type);
			// Calling is offered only for stores whose tel is not empty.
			o.addProperty("enable_call", st.tel.isEmpty() ? "0" : "1");
			o.addProperty("favorited", u != null && u.favoriteStores.contains(st.id) ? "1" : "0");
			out.add(o);
		}
		return out;
	}

	/** 商品列表的各项 (列表和搜索同形): 价格, 规格和库存取第一个规格, 图片取第一张 */
	static JsonArray goods(List<Goods> list) {
		JsonArray out = new JsonArray();
		for (Goods g : list) {
			Spec spec = specs(g).get(0);
			JsonObject o = new JsonObject();
			o.addProperty("goods_id", g.id);
			o.addProperty("store_id", g.store);
			o.addProperty("goods_name", g.name);
			o.addProperty("spec_id", specId(g, 0));
			o.addProperty("summary", g.summary);
			o.addProperty("image", images(g).get(0));
			o.addProperty("price", spec.price);
			o.addProperty("market_price", g.market);
			o.addProperty("stock", String.valueOf(spec.stock));
			o.addProperty("sales", String.valueOf(g.sales));
			out.add(o);
		}
		return out;
	}

	/** page (从 1 起) 和 page_size (默认 20) 所指的一页 */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		// Page size is at least 1, and a page below 1 counts as page 1. With 25 items and
		// page_size 10, page 3 gives items 20 to 24, and page 4 starts at 30, clamped to 25, so it
		// is empty.
		int size = Math.max(1, number(p.get("page_size"), 20));
		int from = Math.min((Math.max(1, number(p.get("page"), 1)) - 1) * size, list.size());
		return list.subList(from, Math.min(from + size, list.size()));
	}

	/**
	 * A missing or empty filter matches any value.
	 */
	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || wanted.equals(value);
	}

	private static int number(String s, int otherwise) {
		try {
			// Catching RuntimeException covers both a null string (NullPointerException) and text
			// that is not a number (NumberFormatException); surrounding spaces are trimmed first.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
