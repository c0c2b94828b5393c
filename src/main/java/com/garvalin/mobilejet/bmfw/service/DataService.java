/*
 * Wraps each remote action in a static method. The non-null arguments become RequestParam entries
 * under the server's key names, and an HttpConn is built from the action name, a numeric mode and
 * that list. A JsonParse method then turns the result into beans. Reads hand JsonParse the string
 * from genUrl, while placing or cancelling an order and adding a review hand it the map from
 * getPost. Nothing is kept between calls, so each call builds a fresh HttpConn and a fresh
 * JsonParse.
 */
package com.garvalin.mobilejet.bmfw.service;

import android.content.Context;

import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.bean.CategoryGoods;
import com.garvalin.mobilejet.bmfw.bean.CategoryTree;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.ExtCategory;
import com.garvalin.mobilejet.bmfw.bean.FamilySrvOrderDetail;
import com.garvalin.mobilejet.bmfw.bean.FamilySrvOrderLst;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.GoodsInfo;
import com.garvalin.mobilejet.bmfw.bean.MallShop;
import com.garvalin.mobilejet.bmfw.bean.Order;
import com.garvalin.mobilejet.bmfw.bean.OrderInfo;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.bmfw.bean.ShopCategory;
import com.garvalin.mobilejet.bmfw.bean.ShopInfo;
import com.garvalin.mobilejet.bmfw.net.JsonParse;
import com.garvalin.mobilejet.net.HttpConn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has no fields and only static methods, so the methods can be called in any order and do not
 * depend on one another.
 */
public class DataService
{
	/**
	 * 提交订单
	 */
	public static ExeResult PlaceOrder(String user_id, String cart, String remark, String invoice_head, String invoice_content, String reach_time)
	{
		// A null argument leaves its key out of the request rather than sending an empty value;
		// the other request methods follow the same rule except where noted.
		String action = "Order.placeOrder";
		List<RequestParam> li = new ArrayList<>();
		if(cart != null)
		{
			li.add(new RequestParam("cart", cart));
		}
		if(invoice_content != null)
		{
			li.add(new RequestParam("invoice_content", invoice_content));
		}
		if(invoice_head != null)
		{
			li.add(new RequestParam("invoice_head", invoice_head));
		}
		if(remark != null)
		{
			li.add(new RequestParam("remark", remark));
		}
		if(user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		if(reach_time != null)
		{
			li.add(new RequestParam("reach_time", reach_time));
		}

		// The first HttpConn argument is null in every call in this class, and mode 1 is used by
		// all actions here except getDeliveryTime.
		HttpConn httpConn = new HttpConn(null, action, 1, li);
		// This is the only getPost call here that passes true; the returned map is what sendOrder
		// parses.
		Map<String, String> params = httpConn.getPost(true);
		JsonParse jsonParse = new JsonParse();
		return jsonParse.sendOrder(params);
	}

	/**
	 * 取消订单
	 */
	public static ExeResult cancelOrder(String user_id, String order_id)
	{
		String action = "Order.cancelOrder";
		List<RequestParam> li = new ArrayList<>();
		if (order_id != null)
		{
			li.add(new RequestParam("order_id", order_id));
		}
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		// The posted map, not a URL string, goes to the parser's cancelOrder.
		Map<String, String> params = httpConn.getPost();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.cancelOrder(params);
	}

	/**
	 * 获取可选的送达时间
	 */
	public static List<String> getDeliveryTime(Context context)
	{
		// The context argument is never used and no parameters are added, so the request depends
		// on the action name alone.
		List<RequestParam> li = new ArrayList<>();
		String action = "Order.getReachTimes";
		// Mode 2 here, where the other methods in this class use 1.
		HttpConn httpConn = new HttpConn(null, action, 2, li);
		JsonParse jsonParse = new JsonParse();
		String url = httpConn.genUrl();
		return jsonParse.getDeliveryTime(url);
	}

	/**
	 * 搜索店铺
	 *
	 * @param area_id
	 * @param keywords
	 * @param limit    根据limit分页
	 * @param order_by
	 * @param user_id
	 */
	public static List<MallShop> searchStore(String area_id, String keywords, String limit, String order_by, String user_id)
	{
		String action = "Mall.searchStore";
		List<RequestParam> li = new ArrayList<>();
		if (area_id != null)
		{
			li.add(new RequestParam("area_id", area_id));
		}
		if (keywords != null)
		{
			li.add(new RequestParam("keywords", keywords));
		}
		if (limit != null)
		{
			// limit is the only paging input for this search; each value is passed as given,
			// without trimming or checks.
			li.add(new RequestParam("limit", limit));
		}
		if (order_by != null)
		{
			li.add(new RequestParam("order_by", order_by));
		}
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.searchStore(httpUrl);
	}

	//获取商城分类树
	public static List<CategoryTree> getSuperMakterTree()
	{
		String action = "Mall.getCategoryTree";
		List<RequestParam> li = new ArrayList<>();
		// Built with an empty parameter list, so the request carries only the action name.
		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getSuperMakter(httpUrl);
	}

	public static List<ShopCategory> getShopCategoryList(String store_id, String parent_id)
	{
		String action = "Store.getCategoryList";
		List<RequestParam> li = new ArrayList<>();
		// parent_id is added before store_id; with both null the request has no filters.
		if (parent_id != null)
		{
			li.add(new RequestParam("parent_id", parent_id));
		}
		if (store_id != null)
		{
			li.add(new RequestParam("store_id", store_id));
		}
		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getShopCategoryList(httpUrl);
	}

	/**
	 * store_id 你选择的哪家店铺的商品  就传那家店铺的id
	 * category_id 你选择的那个分类里的商品  就传那个对应的id
	 */
	public static List<Goods> getGoodsLstByPage(String storeId, String categoryId, String page, String pageSize)
	{
		String action = "Goods.getList";
		List<RequestParam> li = new ArrayList<>();
		// Java-style names map to server keys here: storeId to store_id, categoryId to category_id
		// and pageSize to page_size.
		if (storeId != null)
		{
			li.add(new RequestParam("store_id", storeId));
		}
		if (categoryId != null)
		{
			li.add(new RequestParam("category_id", categoryId));
		}
		if (page != null)
		{
			li.add(new RequestParam("page", page));
		}
		if (pageSize != null)
		{
			li.add(new RequestParam("page_size", pageSize));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getGoodsList(httpUrl);
	}

	/**
	 * 获取商品详情
	 */
	public static GoodsInfo getGoodsInfo(String goods_id)
	{
		String action = "Goods.getGoodsInfo";
		List<RequestParam> li = new ArrayList<>();
		// With a null goods_id the request is still built and parsed, just without the goods_id
		// key.
		if (goods_id != null)
		{
			li.add(new RequestParam("goods_id", goods_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getGoodsInfo(httpUrl);
	}

	/**
	 * @param user_id
	 * @param area_id
	 * @param category_id
	 * @param limit    分页
	 * @param order_by
	 * @return 获取的list
	 */
	public static List<ShopInfo> getShopLstByPage(String user_id, String area_id, String category_id, String limit, String order_by)
	{
		String action = "Mall.getStoreList";
		List<RequestParam> li = new ArrayList<>();
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		if (area_id != null)
		{
			li.add(new RequestParam("area_id", area_id));
		}
		if (category_id != null)
		{
			li.add(new RequestParam("category_id", category_id));
		}
		// Unlike getGoodsLstByPage, paging here is only limit, with no page or page_size keys.
		if (limit != null)
		{
			li.add(new RequestParam("limit", limit));
		}
		if (order_by != null)
		{
			li.add(new RequestParam("order_by", order_by));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getShopsList(httpUrl);
	}

	/**
	 * 搜索商品
	 *
	 * @param store_id
	 * @param keywords
	 * @param limit    分页
	 * @param order_by
	 */
	public static List<Goods> getSearchGoodsResult(String store_id, String keywords, String limit, String order_by)
	{
		String action = "Goods.search";
		List<RequestParam> li = new ArrayList<>();
		if (keywords != null)
		{
			li.add(new RequestParam("keywords", keywords));
		}
		if (limit != null)
		{
			li.add(new RequestParam("limit", limit));
		}
		if (order_by != null)
		{
			li.add(new RequestParam("order_by", order_by));
		}
		if (store_id != null)
		{
			li.add(new RequestParam("store_id", store_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		// Results go through parseSearchGoods rather than getGoodsList, although both give Goods
		// lists.
		return jsonParse.parseSearchGoods(httpUrl);
	}

	/**
	 * 获取广告列表
	 *
	 * @param area_id
	 * @param categoryId
	 * @param level    广告位
	 * @param num
	 * @param platform
	 */
	public static List<Advert> getAdvertLst(String area_id, String categoryId, String level, String num, String platform)
	{
		List<RequestParam> li = new ArrayList<>();
		String action = "Ad.getList";
		if (area_id != null)
		{
			li.add(new RequestParam("area_id", area_id));
		}
		if (categoryId != null)
		{
			// Key names differ from parameter names here: categoryId is sent as cate_id and level
			// as position_id.
			li.add(new RequestParam("cate_id", categoryId));
		}
		if (level != null)
		{
			li.add(new RequestParam("position_id", level));
		}
		if (num != null)
		{
			li.add(new RequestParam("num", num));
		}
		if (platform != null)
		{
			li.add(new RequestParam("platform", platform));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		JsonParse jsonParse = new JsonParse();
		String httpUrl = httpConn.genUrl();
		return jsonParse.getAdList(httpUrl);
	}

	/**
	 * 图标分类
	 */
	public static List<ExtCategory> getIconCategory(Context context, String area_id, String user_id)
	{
		String action = "System.getHomePageBundle";
		List<RequestParam> li = new ArrayList<>();
		if (area_id != null)
		{
			li.add(new RequestParam("area_id", area_id));
		}
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		// The context is never added to the request; it only goes to getExtCategoryLst along with
		// the URL string.
		return jsonParse.getExtCategoryLst(httpUrl, context);
	}

	/**
	 * 获取收藏的店铺
	 */
	public static List<MallShop> getMallShopFavorLst(String user_id, String isRrestaurant)
	{
		String action = "User.getFavoriteList";
		List<RequestParam> li = new ArrayList<>();
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		if (isRrestaurant != null)
		{
			// isRrestaurant is sent under the key is_restaurant as a plain string, with no
			// conversion.
			li.add(new RequestParam("is_restaurant", isRrestaurant));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getShopFavorLst(httpUrl);
	}

	/**
	 * 获取收藏的商品
	 */
	public static List<Goods> getGoodsFavorLst(String user_id, String page, String page_size)
	{
		String action = "User.getFavoriteGoodsList";
		List<RequestParam> li = new ArrayList<>();
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		if (page != null)
		{
			li.add(new RequestParam("page", page));
		}
		if (page_size != null)
		{
			// page and page_size are both optional; without them the request carries only user_id.
			li.add(new RequestParam("page_size", page_size));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getGoodsFavorLst(httpUrl);
	}

	/**
	 * 获取历史订单
	 */
	public static List<Order> getOrderHistory(String user_id, String store_id)
	{
		String action = "User.getOrderHistory";
		List<RequestParam> li = new ArrayList<>();
		// store_id is added before user_id, and either can be null and left out.
		if (store_id != null)
		{
			li.add(new RequestParam("store_id", store_id));
		}
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getOrderHistory(httpUrl);
	}

	/**
	 * 获取评论列表
	 */
	public static List<ReviewBean> getReviewLst(String goods_id, String goodsName, String page, String pageSize)
	{
		String action = "User.getGoodsCommentList";
		List<RequestParam> li = new ArrayList<>();
		if (goods_id != null)
		{
			li.add(new RequestParam("goods_id", goods_id));
		}
		// Only this method also skips empty strings for page and pageSize. goodsName never reaches
		// the request and is only passed to parseReviewLst.
		if (page != null && !"".equals(page))
		{
			li.add(new RequestParam("page", page));
		}
		if (pageSize != null && !"".equals(pageSize))
		{
			li.add(new RequestParam("page_size", pageSize));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.parseReviewLst(httpUrl, goodsName);
	}

	/**
	 * 获取订单详情
	 */
	public static OrderInfo getOrderInfo(String user_id, String order_id)
	{
		String action = "User.getOrderInfo";
		List<RequestParam> li = new ArrayList<>();
		// Uses the same two keys as cancelOrder, but is read through genUrl and getOrderInfo
		// instead of a post.
		if (order_id != null)
		{
			li.add(new RequestParam("order_id", order_id));
		}
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.getOrderInfo(httpUrl);
	}

	/**
	 * 添加收藏
	 */
	public static ExeResult addFavorite(String user_id, String store_id, String goods_id, String source)
	{
		String action = "User.addFavorite";
		List<RequestParam> li = new ArrayList<>();
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		// store_id and goods_id are each optional, and both are sent when both are non-null;
		// source is forwarded unchanged.
		if (store_id != null)
		{
			li.add(new RequestParam("store_id", store_id));
		}
		if (goods_id != null)
		{
			li.add(new RequestParam("goods_id", goods_id));
		}
		if (source != null)
		{
			li.add(new RequestParam("source", source));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.addFavorite(httpUrl);
	}

	/**
	 * 取消收藏
	 *
	 * @param goods_id 商品id
	 */
	public static ExeResult cancelFavorite(String user_id, String storeId, String goods_id)
	{
		String action = "User.cancelFavorite";
		List<RequestParam> li = new ArrayList<>();
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		if (storeId != null)
		{
			// Takes the same inputs as addFavorite minus source; storeId is sent under the key
			// store_id.
			li.add(new RequestParam("store_id", storeId));
		}
		if (goods_id != null)
		{
			li.add(new RequestParam("goods_id", goods_id));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.cancelFavorite(httpUrl);
	}

	/**
	 * 评价
	 */
	public static ExeResult reviewGoods(String platform, String user_id, String goods_id, String content)
	{
		String action = "User.addGoodsComment";
		List<RequestParam> li = new ArrayList<>();
		if (platform != null)
		{
			li.add(new RequestParam("platform", platform));
		}
		if (user_id != null)
		{
			li.add(new RequestParam("user_id", user_id));
		}
		if (goods_id != null)
		{
			li.add(new RequestParam("goods_id", goods_id));
		}
		if (content != null)
		{
			li.add(new RequestParam("content", content));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		// Posted with getPost like cancelOrder, and the resulting map goes to addGoodsReviews.
		Map<String, String> params = httpConn.getPost();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.addGoodsReviews(params);
	}

	/**
	 * 解析商品列表字符串，返回商品ID 以及数量
	 */
	public static List<Goods> readBuyList(String goods_list)
	{
		JsonParse jsonParse = new JsonParse();
		// Makes no request at all: the goods_list string is handed straight to the parser's
		// readBuyList.
		return jsonParse.readBuyList(goods_list);
	}

	/**
	 * 得到商家介绍详细信息
	 */
	public static ShopInfo getShopsInfo(String shopId)
	{
		List<RequestParam> li = new ArrayList<>();
		String action = "Store.getStoreInfo";
		if (shopId != null)
		{
			// shopId is sent under the key store_id.
			li.add(new RequestParam("store_id", shopId));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		JsonParse jsonParse = new JsonParse();
		String httpUrl = httpConn.genUrl();
		return jsonParse.getShopsInfo(httpUrl);
	}

	/**
	 * 获取家政服务首页数据
	 *
	 * @param storeId
	 * @param context
	 */
	public static final CategoryGoods getFamliSrvHomeData(String storeId, Context context)
	{
		String action = "Homemarking.getHomePage";
		List<RequestParam> reqParamLst = new ArrayList<>();
		if (storeId != null)
		{
			// This action uses the camel-case key storeId rather than store_id; the context goes
			// only to the parser.
			reqParamLst.add(new RequestParam("storeId", storeId));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, reqParamLst);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.parseFamliSrvHomeData(httpUrl, context);
	}

	/**
	 * 创建预约订单
	 * userName：用户ID
	 * consignee：收货人
	 * phone：联系电话
	 * address：地址
	 * specId：预约明细id
	 * userRemark：用户留言
	 * reservationTime：预约时间，如 2017-02-12 11:00
	 *
	 * @param context
	 */
	public static final Result createReserveOrder(String userName, String consignee, String phone, String address, String specId, String userRemark, String reservationTime, Context context)
	{
		String action = "Reservation.createOrder";
		List<RequestParam> li = new ArrayList<>();
		// Every field keeps its camel-case name as the key.
		if (userName != null)
		{
			li.add(new RequestParam("userName", userName));
		}
		if (consignee != null)
		{
			li.add(new RequestParam("consignee", consignee));
		}
		if (phone != null)
		{
			li.add(new RequestParam("phone", phone));
		}
		if (address != null)
		{
			li.add(new RequestParam("address", address));
		}
		if (specId != null)
		{
			li.add(new RequestParam("specId", specId));
		}
		if (userRemark != null)
		{
			li.add(new RequestParam("userRemark", userRemark));
		}
		if (reservationTime != null)
		{
			li.add(new RequestParam("reservationTime", reservationTime));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		// The only call in this class that passes true to genUrl.
		String httpUrl = httpConn.genUrl(true);
		JsonParse jsonParse = new JsonParse();
		return jsonParse.pareseReserveCreateOrder(httpUrl, context);
	}

	/**
	 * Sends reservationSn to Reservation.cancel and reuses pareseReserveCreateOrder to read the
	 * reply, so it yields the same Result type as createReserveOrder.
	 */
	public static final Result cancelReserveOrder(String reservationSn, Context context)
	{
		String action = "Reservation.cancel";
		List<RequestParam> li = new ArrayList<>();
		if (reservationSn != null)
		{
			li.add(new RequestParam("reservationSn", reservationSn));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.pareseReserveCreateOrder(httpUrl, context);
	}

	public static FamilySrvOrderLst getReserveOrders(String finishStatus, String page, String pageSize, Context context)
	{
		String action = "Reservation.getList";
		List<RequestParam> li = new ArrayList<>();
		if (finishStatus != null)
		{
			li.add(new RequestParam("finishStatus", finishStatus));
		}
		if (page != null)
		{
			// The paging keys here are page and pageSize, not page_size; finishStatus is passed
			// through as given.
			li.add(new RequestParam("page", page));
		}
		if (pageSize != null)
		{
			li.add(new RequestParam("pageSize", pageSize));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		return jsonParse.parseFamliSrvOrderLst(httpUrl, context);
	}

	public static FamilySrvOrderDetail getReserveOrderInfo(String reservationSn, Context context)
	{
		String action = "Reservation.getReservationInfo";
		List<RequestParam> li = new ArrayList<>();
		if (reservationSn != null)
		{
			li.add(new RequestParam("reservationSn", reservationSn));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		// Looks up one reservation by reservationSn, and the context is passed only to
		// parseReserveOrderInfo.
		return jsonParse.parseReserveOrderInfo(httpUrl, context);
	}

	//商城获取推荐商品
	public static List<Goods> getRecommGoodsLstByPage(String storeId, String pageNum, String rows)
	{
		String action = "Goods.getRecommendList";
		List<RequestParam> li = new ArrayList<>();
		if (storeId != null)
		{
			li.add(new RequestParam("storeId", storeId));
		}
		// categoryId is always sent as "0", whatever the arguments, so it is the one key here
		// added without a null check.
		li.add(new RequestParam("categoryId", "0"));
		if (pageNum != null)
		{
			li.add(new RequestParam("page", pageNum));
		}
		if (rows != null)
		{
			li.add(new RequestParam("page_size", rows));
		}

		HttpConn httpConn = new HttpConn(null, action, 1, li);
		String httpUrl = httpConn.genUrl();
		JsonParse jsonParse = new JsonParse();
		// pageNum and rows go out as page and page_size, and the result is read by the same
		// getGoodsList parser that getGoodsLstByPage uses.
		return jsonParse.getGoodsList(httpUrl);
	}
}
