// Part of the stand-in for the app's backend (see StubServer): the fresh-food shop's (rycg) actions.
package com.garvalin.mobilejet.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 生鲜采购: 模块首页, 分类, 商品列表/搜索/详情, 热门搜索词, 购物车, 商品收藏, 商品评论; 结算 (配送和支付方式, 送货时段),
 * 下单, 订单 (列表, 详情, 取消), 写评论. 数据来自 seed-rycg.json; 购物车, 收藏和订单按用户 id 存放, 下单减库存, 取消加回.
 * 商品图片地址相对 RYCG_HOST (客户端拼接), 首页和分类的图片回复成本服务器的绝对地址.
 */
class RycgActions {

	static final String RYCG_API = "/rycg/api";

	static class Category {
		String cat_id;
		String cat_name;
		String icon;
		String cat_desc;
		List<Category> children;
	}

	/** 商品; 种子里没写的字段取这里的默认值 */
	static class Goods {
		String goods_id;
		String cat;
		String goods_name;
		String brand_name;
		String good_guig;
		String shop_price;
		String market_price;
		String goods_number;
		String barcode;
		String goods_brief = "";
		String goods_img = "/res/banner.png";
		String is_promote = "0";
		String promote_price;
		String promote_limit;
		String buy_limit = "100";
		String arrive_day = "1";
		String arrive_time = "17:00-19:00";
		List<String> gallery;
	}

	static class Review {
		String goods_id;
		String user_id;
		String user_name;
		String content;
		String created_at;
		int rank;
		String platform = "3";
		String portrait = "";
	}

	/** 购物车的一项 */
	static class CartLine {
		String rec_id;
		Goods goods;
		int number;
	}

	/** 配送方式: need_delivery_time 为 "1" 时要选送货时段, 并按平台配置收运费 (商品金额不满免运费额度时) */
	static class Shipment {
		String id;
		String name;
		String need_delivery_time;
	}

	static class Payment {
		String id;
		String name;
	}

	/** 订单 (大订单): created_at 为下单时间 (秒), pay_status "2" 为已付款 */
	static class Order {
		String sn;
		String user;
		long created_at;
		String payment_id;
		String pay_status = "0";
		String shipping_fee = "0.00";
		List<SubOrder> suborders;
	}

	/** 子订单: cart 为 "商品id:数量|...", 按商品现价计金额; status 为显示文字 ("未确认" 可取消) */
	static class SubOrder {
		String order_id;
		String status = "未确认";
		String cart;
	}

	static class Seed {
		List<Category> categories;
		List<Goods> goods;
		List<Review> reviews;
		Map<String, List<String>> favorites;
		List<String> hotwords;
		Map<String, JsonObject> pages;
		/** 说明页 (配送范围 delivery, 客户服务 service) */
		Map<String, StubServer.Info> info;
		List<Shipment> shipments;
		List<Payment> payments;
		List<String> reachtimes;
		List<Order> orders;
	}

	private final Users users;
	private final Seed seed;
	/** 平台配置: 免运费额度和运费 */
	private final JsonObject config;
	/** 用户 id -> 收藏的商品 id */
	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	/** 用户 id -> 商品 id -> 购物车项 */
	private final Map<String, Map<String, CartLine>> carts = new HashMap<String, Map<String, CartLine>>();
	private int nextRecId = 1;
	private int nextOrderId = 1;

	RycgActions(StubServer s) {
		users = s.users;
		config = s.seed.config;
		seed = s.seed("seed-rycg.json", Seed.class);
		for (Order o : seed.orders) {
			for (SubOrder sub : o.suborders) {
				sub.order_id = String.valueOf(nextOrderId++);
			}
		}
		for (Map.Entry<String, List<String>> e : seed.favorites.entrySet()) {
			favorites.put(e.getKey(), new LinkedHashSet<String>(e.getValue()));
		}
		s.on("System.getPage", this::page);
		s.on("Category.getCategoryList", this::categoryList);
		s.on("Product.getList", this::productList);
		s.on("Product.search", this::search);
		s.on("Product.getProductInfo", this::productInfo);
		s.page("/rycg/goods_desc.php", this::descPage);
		s.infoPages("/rycg/info.php", seed.info);
		s.on("System.hotwords", this::hotwords);
		s.on("Cart.add", this::cartAdd);
		s.on("Cart.getList", this::cartList);
		s.on("Cart.update", this::cartUpdate);
		s.on("Cart.delete", this::cartDelete);
		s.on(RYCG_API, "Order.getFormData", this::formData);
		s.on("/api", "Order.createOrder", this::createOrder);
		s.on(RYCG_API, "Order.getList", this::orderList);
		s.on(RYCG_API, "User.getOrderInfo", this::orderInfo);
		s.on("/api", "Order.cancelOrder", this::cancelOrder);
		s.on("/api", "User.addGoodsComment", this::addComment);
		s.on(RYCG_API, "User.getFavoriteGoodsList", this::favoriteList);
		s.on(RYCG_API, "User.addFavoriteGoods", this::addFavorite);
		s.on(RYCG_API, "User.cancelFavoriteGoods", this::cancelFavorite);
		s.on(RYCG_API, "User.getGoodsCommentList", this::commentList);
	}

	// ---- 首页, 分类 ----

	/** System.getPage: project 的首页 (广告和各样式的栏目), 图片换成绝对地址; 没有该 project 时为空对象 */
	private Object page(Map<String, String> p, String base) {
		JsonObject page = seed.pages.get(p.get("project"));
		if (page == null) {
			return new JsonObject();
		}
		page = page.deepCopy();
		for (JsonElement ad : page.getAsJsonArray("ads")) {
			absolute(ad.getAsJsonObject(), "image", base);
		}
		for (JsonElement e : page.getAsJsonArray("bundles")) {
			JsonObject bundle = e.getAsJsonObject();
			absolute(bundle, "icon", base);
			if (bundle.has("more")) {
				absolute(bundle.getAsJsonObject("more"), "image", base);
			}
			for (JsonElement item : bundle.getAsJsonArray("items")) {
				absolute(item.getAsJsonObject(), "image", base);
			}
		}
		return page;
	}

	private static void absolute(JsonObject o, String key, String base) {
		if (o.has(key)) {
			o.addProperty(key, base + o.get(key).getAsString());
		}
	}

	/** Category.getCategoryList: parent_id 的下级分类 (0 或不给时为顶级); children_number 为 "0" 的是末级 */
	private Object categoryList(Map<String, String> p, String base) {
		String parent = p.get("parent_id");
		List<Category> list = seed.categories;
		int level = 1;
		if (parent != null && parent.length() > 0 && !"0".equals(parent)) {
			Category c = category(seed.categories, parent);
			list = c == null ? null : c.children;
			level = depth(seed.categories, parent, 1) + 1;
		}
		JsonArray out = new JsonArray();
		for (int i = 0; list != null && i < list.size(); i++) {
			Category c = list.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("cat_id", c.cat_id);
			o.addProperty("cat_name", c.cat_name);
			o.addProperty("icon", base + c.icon);
			o.addProperty("sort_order", String.valueOf(i + 1));
			o.addProperty("level", String.valueOf(level));
			o.addProperty("children_number", String.valueOf(c.children == null ? 0 : c.children.size()));
			o.addProperty("cat_desc", c.cat_desc);
			out.add(o);
		}
		return out;
	}

	private static Category category(List<Category> list, String id) {
		for (Category c : list == null ? Collections.<Category>emptyList() : list) {
			Category found = id.equals(c.cat_id) ? c : category(c.children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** id 所在层级 (顶级为 1), 没有时为 0 */
	private static int depth(List<Category> list, String id, int level) {
		for (Category c : list == null ? Collections.<Category>emptyList() : list) {
			int d = id.equals(c.cat_id) ? level : depth(c.children, id, level + 1);
			if (d > 0) {
				return d;
			}
		}
		return 0;
	}

	/** 商品是否属于分类 categoryId 或其下级 (0 或不给时为全部) */
	private boolean inCategory(Goods g, String categoryId) {
		if (categoryId == null || categoryId.length() == 0 || "0".equals(categoryId)) {
			return true;
		}
		Category c = category(seed.categories, categoryId);
		return c != null && (categoryId.equals(g.cat) || category(c.children, g.cat) != null);
	}

	// ---- 商品 ----

	/** Product.getList: category_id (含下级分类) 的商品, 按 page/page_size 分页 */
	private Object productList(Map<String, String> p, String base) {
		List<Goods> found = new ArrayList<Goods>();
		for (Goods g : seed.goods) {
			if (inCategory(g, p.get("category_id"))) {
				found.add(g);
			}
		}
		JsonArray out = new JsonArray();
		for (Goods g : page(found, p)) {
			out.add(item(g));
		}
		return out;
	}

	/** Product.search: 名称或品牌含 keyword (去掉首尾空格) 的商品, 限于 category_id (含下级分类) */
	private Object search(Map<String, String> p, String base) {
		String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
		JsonArray out = new JsonArray();
		for (Goods g : seed.goods) {
			if (keyword.length() > 0 && (g.goods_name.contains(keyword) || g.brand_name.contains(keyword))
					&& inCategory(g, p.get("category_id"))) {
				out.add(item(g));
			}
		}
		return out;
	}

	/** 列表和搜索结果里的一个商品 */
	private static JsonObject item(Goods g) {
		JsonObject o = new JsonObject();
		o.addProperty("goods_id", g.goods_id);
		o.addProperty("goods_name", g.goods_name);
		o.addProperty("goods_sn", "RY" + g.goods_id);
		o.addProperty("good_guig", g.good_guig);
		o.addProperty("market_price", g.market_price);
		o.addProperty("goods_number", g.goods_number);
		o.addProperty("shop_price", g.shop_price);
		o.addProperty("brand_name", g.brand_name);
		o.addProperty("goods_brief", g.goods_brief);
		o.addProperty("goods_thumb", g.goods_img);
		o.addProperty("goods_img", g.goods_img);
		o.addProperty("original_img", g.goods_img);
		o.addProperty("is_promote", g.is_promote);
		o.addProperty("arrive_day", g.arrive_day);
		o.addProperty("arrive_time", g.arrive_time);
		o.addProperty("buy_limit", g.buy_limit);
		if (g.promote_price != null) {
			o.addProperty("promote_price", g.promote_price);
			o.addProperty("promote_limit", g.promote_limit);
		}
		return o;
	}

	/**
	 * Product.getProductInfo: product_id 或 barcode (条码) 所指商品的详情, collected 按会话用户的收藏; 没有该商品时为空对象
	 * (goods_id 为空即不存在)
	 */
	private Object productInfo(Map<String, String> p, String base) {
		Goods g = goods(p.get("product_id"));
		for (Goods b : seed.goods) {
			if (g == null && p.get("barcode") != null && p.get("barcode").equals(b.barcode)) {
				g = b;
			}
		}
		JsonObject o = new JsonObject();
		if (g == null) {
			return o;
		}
		Users.User u = users.current();
		o.addProperty("goods_id", g.goods_id);
		o.addProperty("goods_name", g.goods_name);
		o.addProperty("brand_name", g.brand_name);
		o.addProperty("goods_img", g.goods_img);
		o.addProperty("shop_price", g.shop_price);
		o.addProperty("market_price", g.market_price);
		o.addProperty("comment_count", String.valueOf(reviews(g.goods_id).size()));
		o.addProperty("good_guig", g.good_guig);
		o.addProperty("goods_number", g.goods_number);
		o.addProperty("share", base + "/rycg/detail.shtml?pid=" + g.goods_id);
		o.addProperty("goods_desc_url", base + "/rycg/goods_desc.php?id=" + g.goods_id);
		o.addProperty("collected", u != null && favorites(u.uid).contains(g.goods_id) ? 1 : 0);
		JsonArray gallery = new JsonArray();
		for (String image : g.gallery != null ? g.gallery : Collections.singletonList(g.goods_img)) {
			gallery.add(image);
		}
		o.add("gallery", gallery);
		return o;
	}

	/** 商品描述页 (图文详情): id 所指商品的名称, 简介和规格; 没有该商品时 404 */
	private Object descPage(Map<String, String> p, String base) {
		Goods g = goods(p.get("id"));
		return g == null ? null : StubServer.html(g.goods_name, "<p>" + g.goods_brief + "</p><p>规格: " + g.good_guig + "</p>");
	}

	private Goods goods(String id) {
		for (Goods g : seed.goods) {
			if (g.goods_id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** System.hotwords: keyword 为空时为热门搜索词, 否则为含 keyword 的热门词和商品名 (自动补全) */
	private Object hotwords(Map<String, String> p, String base) {
		String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
		if (keyword.length() == 0) {
			return seed.hotwords;
		}
		Set<String> words = new LinkedHashSet<String>();
		for (String w : seed.hotwords) {
			if (w.contains(keyword)) {
				words.add(w);
			}
		}
		for (Goods g : seed.goods) {
			if (g.goods_name.contains(keyword)) {
				words.add(g.goods_name);
			}
		}
		return words;
	}

	// ---- 购物车 ----

	/**
	 * Cart.add: user_id 的购物车里加 goods_number 件 goods_id, 成功 "304"; 没登录, 没有该商品, 超出库存或限购时 "311" +
	 * 提示
	 */
	private Object cartAdd(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		Goods g = goods(p.get("goods_id"));
		int number;
		try {
			number = Integer.parseInt(p.get("goods_number"));
		} catch (NumberFormatException e) {
			number = 0;
		}
		if (u == null) {
			return UserActions.result("311", "请先登录");
		}
		if (g == null || number < 1) {
			return UserActions.result("311", "没有这个商品或数量不对");
		}
		Map<String, CartLine> cart = cart(u.uid);
		CartLine line = cart.get(g.goods_id);
		int total = number + (line == null ? 0 : line.number);
		if (total > Integer.parseInt(g.goods_number)) {
			return UserActions.result("311", "库存不足，此商品仅剩" + g.goods_number + "件");
		}
		if (total > Integer.parseInt(g.buy_limit)) {
			return UserActions.result("311", "此商品最多可以购买" + g.buy_limit + "件");
		}
		if (line == null) {
			line = new CartLine();
			line.rec_id = String.valueOf(nextRecId++);
			line.goods = g;
			cart.put(g.goods_id, line);
		}
		line.number = total;
		return UserActions.result("304", "已加入购物车");
	}

	/** Cart.getList: 会话用户购物车里的商品 (请求不带用户) */
	private Object cartList(Map<String, String> p, String base) {
		Users.User u = users.current();
		JsonArray out = new JsonArray();
		for (CartLine line : u == null ? Collections.<CartLine>emptyList() : cart(u.uid).values()) {
			JsonObject o = brief(line.goods);
			o.addProperty("rec_id", line.rec_id);
			o.addProperty("goods_number", String.valueOf(line.number));
			o.addProperty("good_guig", line.goods.good_guig);
			out.add(o);
		}
		return out;
	}

	/** Cart.update: 会话用户购物车里 rec_id 那项的数量改为 goods_number, 成功 "306"; 超出库存或限购时 "311" + 提示 */
	private Object cartUpdate(Map<String, String> p, String base) {
		CartLine line = cartLine(p.get("rec_id"));
		int number = number(p.get("goods_number"));
		if (line == null || number < 1) {
			return UserActions.result("307", "购物车里没有这个商品或数量不对");
		}
		if (number > Integer.parseInt(line.goods.goods_number)) {
			return UserActions.result("311", "库存不足，此商品仅剩" + line.goods.goods_number + "件");
		}
		if (number > Integer.parseInt(line.goods.buy_limit)) {
			return UserActions.result("311", "此商品最多可以购买" + line.goods.buy_limit + "件");
		}
		line.number = number;
		return UserActions.result("306", "已修改数量");
	}

	/** Cart.delete: 从会话用户的购物车删去 rec_id 那项, 成功 "308" */
	private Object cartDelete(Map<String, String> p, String base) {
		CartLine line = cartLine(p.get("rec_id"));
		if (line == null) {
			return UserActions.result("309", "购物车里没有这个商品");
		}
		cart(users.current().uid).remove(line.goods.goods_id);
		return UserActions.result("308", "已删除");
	}

	/** 会话用户购物车里 rec_id 那项; 没有时为 null */
	private CartLine cartLine(String recId) {
		Users.User u = users.current();
		for (CartLine line : u == null ? Collections.<CartLine>emptyList() : cart(u.uid).values()) {
			if (line.rec_id.equals(recId)) {
				return line;
			}
		}
		return null;
	}

	private Map<String, CartLine> cart(String uid) {
		return carts.computeIfAbsent(uid, k -> new LinkedHashMap<String, CartLine>());
	}

	/** 购物车和收藏列表里的一个商品 (缩略图, 价格, 库存) */
	private static JsonObject brief(Goods g) {
		JsonObject o = new JsonObject();
		o.addProperty("goods_id", g.goods_id);
		o.addProperty("brand_name", g.brand_name);
		o.addProperty("goods_name", g.goods_name);
		o.addProperty("goods_thumb", g.goods_img);
		o.addProperty("market_price", g.market_price);
		o.addProperty("shop_price", g.shop_price);
		o.addProperty("stock", g.goods_number);
		return o;
	}

	// ---- 结算, 订单 ----

	/** Order.getFormData: 配送方式, 支付方式和送货时段 (address 客户端不用, 给空串) */
	private Object formData(Map<String, String> p, String base) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("address", "");
		o.put("shipment", seed.shipments);
		o.put("payment", seed.payments);
		o.put("reachtime", seed.reachtimes);
		return o;
	}

	/**
	 * Order.createOrder (POST): 用 cart ("商品id:数量|...") 给 user_id 下一单 (一个子订单), 减库存, 从购物车删去这些商品;
	 * 回复 order_sn, order_amount (含运费), event_server. 数量超出库存时 order_sn 为空, fail_goods 为 [商品id, 名称, 库存];
	 * 缺用户, 商品, 配送方式, 送货时段或支付方式时只回复 message
	 */
	private Object createOrder(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		Shipment shipment = null;
		for (Shipment sh : seed.shipments) {
			shipment = sh.id.equals(p.get("shipping_id")) ? sh : shipment;
		}
		String message = u == null ? "请先登录" : shipment == null ? "请选择配送方式"
				: "1".equals(shipment.need_delivery_time) && blank(p.get("reach_time")) ? "请选择送货时间"
				: payment(p.get("payment")) == null ? "请选择支付方式" : blank(p.get("cart")) ? "不可提交空订单" : null;
		Map<Goods, Integer> lines = message == null ? lines(p.get("cart")) : null;
		if (message != null || lines == null) {
			JsonObject o = new JsonObject();
			o.addProperty("message", message != null ? message : "没有这个商品或数量不对");
			return o;
		}
		JsonArray fail = new JsonArray();
		double goodsAmount = 0;
		for (Map.Entry<Goods, Integer> e : lines.entrySet()) {
			Goods g = e.getKey();
			if (e.getValue() > Integer.parseInt(g.goods_number)) {
				JsonArray f = new JsonArray();
				f.add(g.goods_id);
				f.add(g.goods_name);
				f.add(g.goods_number);
				fail.add(f);
			}
			goodsAmount += e.getValue() * Double.parseDouble(g.shop_price);
		}
		JsonObject o = new JsonObject();
		o.addProperty("event_server", "");
		if (fail.size() > 0) {
			o.addProperty("order_sn", "");
			o.addProperty("order_amount", "0.00");
			o.add("fail_goods", fail);
			return o;
		}
		Order order = new Order();
		order.sn = String.format("RY%04d", seed.orders.size() + 1);
		order.user = u.uid;
		order.created_at = System.currentTimeMillis() / 1000;
		order.payment_id = p.get("payment");
		if ("1".equals(shipment.need_delivery_time) && goodsAmount < config.get("shipping_limit_amount").getAsDouble()) {
			order.shipping_fee = money(config.get("shipping_fee").getAsDouble());
		}
		SubOrder sub = new SubOrder();
		sub.order_id = String.valueOf(nextOrderId++);
		sub.cart = p.get("cart");
		order.suborders = Collections.singletonList(sub);
		seed.orders.add(order);
		for (Map.Entry<Goods, Integer> e : lines.entrySet()) {
			stock(e.getKey(), -e.getValue());
			cart(u.uid).remove(e.getKey().goods_id);
		}
		o.addProperty("order_sn", order.sn);
		o.addProperty("order_amount", total(order));
		return o;
	}

	private Payment payment(String id) {
		for (Payment pay : seed.payments) {
			if (pay.id.equals(id)) {
				return pay;
			}
		}
		return null;
	}

	/** "商品id:数量|..." 里的商品和数量 (数量为 0 的不算); 有不存在的商品或数量不对时为 null */
	private Map<Goods, Integer> lines(String cart) {
		Map<Goods, Integer> lines = new LinkedHashMap<Goods, Integer>();
		for (String item : cart.split("\\|")) {
			String[] f = item.split(":");
			Goods g = f.length == 2 ? goods(f[0]) : null;
			if (g == null || number(f[1]) < 0) {
				return null;
			}
			if (number(f[1]) > 0) {
				lines.merge(g, number(f[1]), Integer::sum);
			}
		}
		return lines.isEmpty() ? null : lines;
	}

	private static void stock(Goods g, int change) {
		g.goods_number = String.valueOf(Integer.parseInt(g.goods_number) + change);
	}

	/**
	 * Order.getList: user_id 的订单, 新的在前, 限于下单时间在 start 到 end 之间的 (秒, 空的一端不限), 按 page/page_size 分页.
	 * 大订单号的键为空串 (同解析)
	 */
	private Object orderList(Map<String, String> p, String base) {
		List<Order> found = new ArrayList<Order>();
		for (Order o : seed.orders) {
			if (o.user.equals(p.get("user_id")) && (blank(p.get("start")) || o.created_at >= Long.parseLong(p.get("start")))
					&& (blank(p.get("end")) || o.created_at <= Long.parseLong(p.get("end")))) {
				found.add(0, o);
			}
		}
		JsonArray out = new JsonArray();
		for (Order o : page(found, p)) {
			JsonObject item = new JsonObject();
			item.addProperty("", o.sn);
			item.addProperty("created_at", String.valueOf(o.created_at));
			item.addProperty("total_amount", total(o));
			item.addProperty("payment_id", o.payment_id);
			item.addProperty("pay_status", o.pay_status);
			item.addProperty("event_server", "");
			item.addProperty("shipping_fee", o.shipping_fee);
			JsonArray subs = new JsonArray();
			for (int i = 0; i < o.suborders.size(); i++) {
				SubOrder sub = o.suborders.get(i);
				JsonObject s = new JsonObject();
				s.addProperty("order_id", sub.order_id);
				s.addProperty("order_sn", o.sn + "-" + (i + 1));
				s.addProperty("order_status", sub.status);
				s.addProperty("finish_status", "已完成".equals(sub.status) ? "1" : "0");
				s.addProperty("pay_status", o.pay_status);
				s.addProperty("amount", money(amount(sub)));
				subs.add(s);
			}
			item.add("suborders", subs);
			out.add(item);
		}
		return out;
	}

	/** User.getOrderInfo (生鲜): user_id 的子订单 order_id 和它的商品 (goods_list); 没有时为空对象 */
	private Object orderInfo(Map<String, String> p, String base) {
		Order o = order(p);
		JsonObject out = new JsonObject();
		if (o == null) {
			return out;
		}
		SubOrder sub = subOrder(o, p.get("order_id"));
		JsonArray goods = new JsonArray();
		for (Map.Entry<Goods, Integer> e : lines(sub.cart).entrySet()) {
			Goods g = e.getKey();
			JsonObject item = new JsonObject();
			item.addProperty("goods_id", g.goods_id);
			item.addProperty("goods_name", g.goods_name);
			item.addProperty("goods_price", g.shop_price);
			item.addProperty("goods_img", g.goods_img);
			item.addProperty("market_price", g.market_price);
			item.addProperty("goods_number", String.valueOf(e.getValue()));
			goods.add(item);
		}
		out.addProperty("order_id", sub.order_id);
		out.addProperty("order_sn", o.sn + "-" + (o.suborders.indexOf(sub) + 1));
		out.addProperty("order_status", sub.status);
		out.addProperty("pay_status", o.pay_status);
		out.addProperty("finish_status", "已完成".equals(sub.status) ? "1" : "0");
		out.addProperty("add_time", String.valueOf(o.created_at));
		out.add("goods_list", goods);
		return out;
	}

	/** Order.cancelOrder (生鲜, POST): 未确认的子订单改为已取消并加回库存, 回复 result "true"; 其他状态 "false"; 没有时 code + msg */
	private Object cancelOrder(Map<String, String> p, String base) {
		Order o = order(p);
		if (o == null) {
			return UserActions.msg("303", "订单不存在");
		}
		SubOrder sub = subOrder(o, p.get("order_id"));
		boolean cancel = "未确认".equals(sub.status);
		if (cancel) {
			sub.status = "已取消";
			for (Map.Entry<Goods, Integer> e : lines(sub.cart).entrySet()) {
				stock(e.getKey(), e.getValue());
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("result", String.valueOf(cancel));
		return out;
	}

	/** user_id 的含子订单 order_id 的订单; 没有时为 null */
	private Order order(Map<String, String> p) {
		for (Order o : seed.orders) {
			if (o.user.equals(p.get("user_id")) && subOrder(o, p.get("order_id")) != null) {
				return o;
			}
		}
		return null;
	}

	private static SubOrder subOrder(Order o, String id) {
		for (SubOrder sub : o.suborders) {
			if (sub.order_id.equals(id)) {
				return sub;
			}
		}
		return null;
	}

	/** 子订单的商品金额 */
	private double amount(SubOrder sub) {
		double sum = 0;
		for (Map.Entry<Goods, Integer> e : lines(sub.cart).entrySet()) {
			sum += e.getValue() * Double.parseDouble(e.getKey().shop_price);
		}
		return sum;
	}

	/** 订单总金额: 各子订单金额加运费 */
	private String total(Order o) {
		double sum = Double.parseDouble(o.shipping_fee);
		for (SubOrder sub : o.suborders) {
			sum += amount(sub);
		}
		return money(sum);
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	// ---- 收藏, 评论 ----

	private Set<String> favorites(String uid) {
		return favorites.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
	}

	/** User.getFavoriteGoodsList (生鲜): user_id 收藏的商品, 按 page/page_size 分页 */
	private Object favoriteList(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		List<Goods> found = new ArrayList<Goods>();
		for (String id : u == null ? Collections.<String>emptySet() : favorites(u.uid)) {
			found.add(goods(id));
		}
		JsonArray out = new JsonArray();
		for (Goods g : page(found, p)) {
			JsonObject o = brief(g);
			o.addProperty("promote_price", g.promote_price != null ? g.promote_price : "0.00");
			out.add(o);
		}
		return out;
	}

	/** User.addFavoriteGoods (生鲜): 收藏 goods_id, 成功 "500" */
	private Object addFavorite(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		if (u == null) {
			return UserActions.result("510", "请先登录");
		}
		if (goods(p.get("goods_id")) == null) {
			return UserActions.result("511", "没有这个商品");
		}
		return favorites(u.uid).add(p.get("goods_id")) ? UserActions.result("500", "收藏成功")
				: UserActions.result("512", "已经收藏过了");
	}

	/** User.cancelFavoriteGoods (生鲜): 取消 goods_id 的收藏, 成功 "501" */
	private Object cancelFavorite(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		if (u == null) {
			return UserActions.result("510", "请先登录");
		}
		return favorites(u.uid).remove(p.get("goods_id")) ? UserActions.result("501", "已取消收藏")
				: UserActions.result("513", "没有这个收藏");
	}

	private List<Review> reviews(String goodsId) {
		List<Review> found = new ArrayList<Review>();
		for (Review r : seed.reviews) {
			if (r.goods_id.equals(goodsId)) {
				found.add(r);
			}
		}
		return found;
	}

	/** User.getGoodsCommentList (生鲜): goods_id 的评论, 按 page/page_size 分页 */
	private Object commentList(Map<String, String> p, String base) {
		JsonArray out = new JsonArray();
		for (Review r : page(reviews(p.get("goods_id")), p)) {
			JsonObject o = new JsonObject();
			o.addProperty("platform", r.platform);
			o.addProperty("user_id", r.user_id);
			o.addProperty("user_name", r.user_name);
			o.addProperty("content", r.content);
			o.addProperty("created_at", r.created_at);
			o.addProperty("rank", r.rank);
			o.addProperty("portrait", r.portrait);
			out.add(o);
		}
		return out;
	}

	/** User.addGoodsComment (生鲜, POST): user_id 给 goods_id 写评论 content 和评分 rank (0-5), 成功 "502"; 之后在评论列表里 */
	private Object addComment(Map<String, String> p, String base) {
		Users.User u = users.get(p.get("user_id"));
		if (u == null) {
			return UserActions.result("510", "请先登录");
		}
		if (goods(p.get("goods_id")) == null || blank(p.get("content"))) {
			return UserActions.result("514", blank(p.get("content")) ? "评论内容不能为空" : "没有这个商品");
		}
		Review r = new Review();
		r.goods_id = p.get("goods_id");
		r.user_id = u.uid;
		r.user_name = blank(p.get("user_name")) ? u.user_name : p.get("user_name");
		r.content = p.get("content").trim();
		r.created_at = String.valueOf(System.currentTimeMillis() / 1000);
		r.rank = Math.max(0, Math.min(5, number(p.get("rank"))));
		r.platform = p.getOrDefault("platform", "3");
		r.portrait = blank(u.portrait) ? "" : base + u.portrait;
		seed.reviews.add(r);
		return UserActions.result("502", "评论成功");
	}

	/** 第 page 页 (从 1 起), 每页 page_size 项; 不给时为全部 */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		try {
			int size = Integer.parseInt(p.get("page_size"));
			int from = (Integer.parseInt(p.get("page")) - 1) * size;
			return from < 0 || from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + size));
		} catch (NumberFormatException e) {
			return list;
		}
	}
}
