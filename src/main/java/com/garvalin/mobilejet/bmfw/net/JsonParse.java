/*
 * Turns the JSON text returned for a url or a form post into the app's bean objects. Most methods
 * pass a url and a context to the inherited getFile, log the raw reply through JETLog, and then
 * map it either field by field with org.json or in one step with Gson. The order, review and
 * password methods instead hand a parameter map to UploadFile.path and read a code and message
 * into an ExeResult. JSON parse errors are caught and printed rather than rethrown, so a caller
 * gets an empty list, a partly filled object or null, depending on the method. The only shared
 * state is the log tag and the context fixed at construction.
 */
package com.garvalin.mobilejet.bmfw.net;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.BMFW_UserInfo;
import com.garvalin.mobilejet.bean.BaseLink;
import com.garvalin.mobilejet.bean.Category;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bmfw.bean.Advert;
import com.garvalin.mobilejet.bmfw.bean.CategoryGoods;
import com.garvalin.mobilejet.bmfw.bean.CategoryTree;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.ExtCategory;
import com.garvalin.mobilejet.bmfw.bean.ExtCategorySubItem;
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
import com.garvalin.mobilejet.utils.DateUtil;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.UploadFile;
import com.garvalin.mobilejet.utils.HttpReqHelper;
import com.garvalin.mobilejet.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the log tag and the context, so one instance can serve many calls. Each
 * public method does its own request and parse without relying on earlier calls.
 */
public class JsonParse extends HttpReqHelper {
	private String tag = "JsonParse";
	/**
	 * Context handed to getFile and UploadFile.path by every method except the four family-service
	 * parsers and getExtCategoryLst, which take their own context argument.
	 */
	private Context context;

	public JsonParse() {
		// Without an Activity, the application singleton serves as the context, so the parser can
		// be built outside any screen.
		context = JETApplication.getInstance();
	}

	public JsonParse(Activity context) {
		this.context = context;
	}

	/**
	 * Maps each array element to an Advert. Its image_url is stored through setAdCode, not under
	 * an image-related setter. The ad_name, image_url and link keys are all required via
	 * getString.
	 */
	public List<Advert> getAdList(String url) {
		JETLog.d(tag, "enter method getAdList,url=" + url);
		List<Advert> advertLst = new ArrayList<Advert>();
		String myString = getFile(url, context);

		JETLog.d(tag, "getAdList,myString=" + myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Advert advert = new Advert();
				advert.setAdName(jsonObj.getString("ad_name"));
				advert.setAdCode(jsonObj.getString("image_url"));
				advert.setAdLink(jsonObj.getString("link"));
				advertLst.add(advert);
			}
			// If a later element lacks one of the three keys, the JSONException stops the loop.
			// The catch then falls through to the same list, so the adverts parsed before the bad
			// element are still returned.
			return advertLst;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return advertLst;
	}

	/**
	 * Every one of the fifteen keys is read with getString, so the first missing key ends parsing.
	 * Shops already added stay in the returned list, and the shop being built is dropped.
	 */
	public List<MallShop> searchStore(String url) {
		List<MallShop> categorys = new ArrayList<MallShop>();
		String myString = getFile(url, context);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

				MallShop mallShopInfo = new MallShop();

				mallShopInfo.address = jsonObject2.getString("address");
				mallShopInfo.contact = jsonObject2.getString("contact");
				mallShopInfo.enable_video = jsonObject2
						.getString("enable_video");
				mallShopInfo.image_url = jsonObject2.getString("image_url");
				mallShopInfo.recommended = jsonObject2.getString("recommended");
				mallShopInfo.short_desc = jsonObject2.getString("short_desc");
				mallShopInfo.sort_order = jsonObject2.getString("sort_order");
				mallShopInfo.store_id = jsonObject2.getString("store_id");
				mallShopInfo.store_name = jsonObject2.getString("store_name");
				mallShopInfo.tel = jsonObject2.getString("tel");
				mallShopInfo.video_url = jsonObject2.getString("video_url");
				mallShopInfo.views = jsonObject2.getString("views");
				mallShopInfo.cert = jsonObject2.getString("cert");
				mallShopInfo.store_type = jsonObject2.getString("store_type");
				mallShopInfo.enable_call = jsonObject2.getString("enable_call");
				categorys.add(mallShopInfo);
			}
			return categorys;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categorys;
	}

	/**
	 * Returns null, not an empty list, when getFile gives a blank string or Gson rejects the text.
	 * Callers must null-check before iterating.
	 */
	public List<ShopCategory> getShopCategoryList(String url) {
		List<ShopCategory> categorys = null;
		String myString = getFile(url, context);
		JETLog.i(tag, "getShopCategoryList,url=" + url + ",result myString="
				+ myString);
		if (StringUtils.checkStrNotNull(myString)) {
			Gson gson = new Gson();
			try {
				categorys = gson.fromJson(myString,
						new TypeToken<List<ShopCategory>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return categorys;

	}

	/**
	 * A blank reply yields null, while a reply that is not a JSON array yields an empty list. That
	 * lets a caller tell "nothing returned" apart from "returned but unparsable".
	 */
	public List<Goods> getGoodsList(String url) {
		String myString = getFile(url, context);
		JETLog.i(tag, "getGoodsList,url=" + url + ",result myString="
				+ myString);
		List<Goods> goodsLst = null;
		if (!StringUtils.checkStrNotNull(myString)) {
			return goodsLst;
		}
		goodsLst = new ArrayList<Goods>();
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Goods goods = new Goods();
				// optString returns an empty string for an absent key, so a goods entry missing,
				// say, sales is still added with sales set to "".
				goods.goods_id = jsonObj.optString("goods_id");
				goods.store_id = jsonObj.optString("store_id");
				goods.goods_name = jsonObj.optString("goods_name");
				goods.spec_id = jsonObj.optString("spec_id");
				goods.summary = jsonObj.optString("summary");
				goods.image = jsonObj.optString("image");
				goods.price = jsonObj.optString("price");
				goods.market_price = jsonObj.optString("market_price");
				goods.stock = jsonObj.optString("stock");
				goods.sales = jsonObj.optString("sales");
				goodsLst.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JETLog.i(tag, "end to getGoodsList");
		return goodsLst;
	}

	/**
	 * Same required keys as searchStore plus favorited, all read with getString. One element
	 * missing any of them stops the loop, and only the shops before it are returned.
	 */
	public List<ShopInfo> getShopsList(String url) {

		List<ShopInfo> shopsLst = new ArrayList<ShopInfo>();
		String myString = getFile(url, context);
		JETLog.i(tag, "getShopsList,url=" + url + ",result myString="
				+ myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				ShopInfo shopInfo = new ShopInfo();
				shopInfo.setStore_name(jsonObj.getString("store_name"));
				shopInfo.setStore_id(jsonObj.getString("store_id"));
				shopInfo.setContact(jsonObj.getString("contact"));
				shopInfo.setTel(jsonObj.getString("tel"));
				shopInfo.setAddress(jsonObj.getString("address"));
				shopInfo.setShort_desc(jsonObj.getString("short_desc"));
				shopInfo.setImage_url(jsonObj.getString("image_url"));
				shopInfo.setEnable_video(jsonObj.getString("enable_video"));
				shopInfo.setVideo_url(jsonObj.getString("video_url"));
				shopInfo.setSort_order(jsonObj.getString("sort_order"));
				shopInfo.setRecommended(jsonObj.getString("recommended"));
				shopInfo.setCert(jsonObj.getString("cert"));
				shopInfo.setViews(jsonObj.getString("views"));
				shopInfo.setStore_type(jsonObj.getString("store_type"));
				shopInfo.setEnable_call(jsonObj.getString("enable_call"));

				shopInfo.setFavorited(jsonObj.getString("favorited"));
				shopsLst.add(shopInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		JETLog.i(tag, "end to getGoodsList");
		return shopsLst;
	}

	/**
	 * Same field mapping and null/empty rule as getGoodsList: null for a blank reply, and a
	 * possibly empty list otherwise.
	 */
	public List<Goods> parseSearchGoods(String url) {
		String myString = getFile(url, context);
		JETLog.i(tag, "parseSearchGoods,url=" + url + ",result myString="
				+ myString);
		List<Goods> goodsList = null;
		if (StringUtils.checkStrNotNull(myString)) {
			goodsList = new ArrayList<Goods>();
			try {
				JSONArray jsonArray = new JSONArray(myString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					Goods goods = new Goods();
					goods.goods_id = jsonObject.optString("goods_id");
					goods.store_id = jsonObject.optString("store_id");
					goods.goods_name = jsonObject.optString("goods_name");
					goods.image = jsonObject.optString("image");
					goods.spec_id = jsonObject.optString("spec_id");
					goods.price = jsonObject.optString("price");
					goods.market_price = jsonObject.optString("market_price");
					goods.stock = jsonObject.optString("stock");
					goods.summary = jsonObject.optString("summary");
					goods.sales = jsonObject.optString("sales");

					goodsList.add(goods);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return goodsList;
	}

	public GoodsInfo getGoodsInfo(String url) {
		String myString = getFile(url, context);
		JETLog.i(tag, "getGoodsInfo,url=" + url + ",result myString="
				+ myString);
		GoodsInfo goodsInfo = null;
		// Besides null and blank, a reply whose trimmed text is the literal word null is also
		// treated as no data, so the method returns null before trying to parse it.
		if (myString == null || "".equals(myString.trim())
				|| "null".equals(myString.trim())) {
			return goodsInfo;
		}
		// The GoodsInfo is created before parsing, so a reply that is not a JSON object still
		// returns a non-null, empty GoodsInfo.
		goodsInfo = new GoodsInfo();
		try {
			JSONObject jsonObj = new JSONObject(myString);
			goodsInfo.goods_id = jsonObj.optString("goods_id");
			goodsInfo.store_id = jsonObj.optString("store_id");
			goodsInfo.goods_name = jsonObj.optString("goods_name");
			goodsInfo.description = jsonObj.optString("description");
			goodsInfo.brand = jsonObj.optString("brand");
			goodsInfo.market_price = jsonObj.optString("market_price");
			goodsInfo.summary = jsonObj.optString("summary");
			goodsInfo.views = jsonObj.optString("views");
			goodsInfo.sales = jsonObj.optString("sales");
			goodsInfo.comments = jsonObj.optString("comments");
			// optInt yields 0 when is_collected is absent or not numeric, so missing data reads as
			// not collected.
			goodsInfo.is_collected = jsonObj.optInt("is_collected");

			// analysis goods spec;
			JSONArray jsonArraySpec = jsonObj.optJSONArray("spec_list");
			if (jsonArraySpec != null) {
				int len = jsonArraySpec.length();
				// goodsSpecs stays unset when spec_list is absent or empty. Callers must check it
				// for null rather than for zero length.
				if (len > 0) {
					JSONObject jsonGoodsSpec;
					GoodsInfo.GoodsSpec spec;
					// The array is sized to the JSON list, so spec i of the reply lands at index
					// i. For example, three specs fill goodsSpecs[0] to [2].
					goodsInfo.goodsSpecs = new GoodsInfo.GoodsSpec[len];
					for (int i = 0; i < len; i++) {
						jsonGoodsSpec = jsonArraySpec.optJSONObject(i);
						spec = new GoodsInfo.GoodsSpec();
						spec.spec_id = jsonGoodsSpec.optString("spec_id");
						spec.price = jsonGoodsSpec.optString("price");
						spec.stock = jsonGoodsSpec.optString("stock");
						spec.name = jsonGoodsSpec.optString("name");
						goodsInfo.goodsSpecs[i] = spec;
					}
				}

			}

			// analysis goods image list;
			JSONArray jsonArrayImage = jsonObj.optJSONArray("image_list");
			if (jsonArrayImage != null) {
				int len = jsonArrayImage.length();
				if (len > 0) {
					// As with specs, goodsImgs is only allocated for a non-empty image_list. Each
					// entry is the raw string, with no host prefix added, unlike getShopsInfo.
					goodsInfo.goodsImgs = new String[len];
					for (int i = 0; i < len; i++) {
						goodsInfo.goodsImgs[i] = jsonArrayImage.optString(i);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsInfo;
	}

	/**
	 * Favorite shops carry fewer fields than searchStore results. Only image_url, short_desc,
	 * store_id, store_name and tel are mandatory for an entry to be kept.
	 */
	public List<MallShop> getShopFavorLst(String url) {
		JETLog.i(tag, "being to getShopFavorLst method, url = " + url);
		List<MallShop> shopLst = new ArrayList<MallShop>();
		String myString = getFile(url, context);
		JETLog.i(tag, "getShopFavorLst, myString = " + myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

				MallShop mallShopInfo = new MallShop();

				mallShopInfo.image_url = jsonObject2.getString("image_url");
				mallShopInfo.short_desc = jsonObject2.getString("short_desc");
				mallShopInfo.store_id = jsonObject2.getString("store_id");
				mallShopInfo.store_name = jsonObject2.getString("store_name");
				mallShopInfo.tel = jsonObject2.getString("tel");
				// cert, store_type and enable_call are optional as a group. The first one missing
				// jumps to the inner catch, which keeps whatever was read and forces enable_call
				// to "0". For example, an entry with cert but no store_type keeps cert and gets
				// enable_call "0".
				try {
					mallShopInfo.cert = jsonObject2.getString("cert");
					mallShopInfo.store_type = jsonObject2
							.getString("store_type");
					mallShopInfo.enable_call = jsonObject2
							.getString("enable_call");
				} catch (Exception e) {
					mallShopInfo.enable_call = "0";
				}
				shopLst.add(mallShopInfo);
			}
			return shopLst;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shopLst;
	}

	/**
	 * Only goods_id is required. The image comes from the default_image key, not image as in the
	 * other goods parsers.
	 */
	public List<Goods> getGoodsFavorLst(String url) {
		List<Goods> goodsLst = new ArrayList<Goods>();
		String myString = getFile(url, context);
		JETLog.i(tag, "getGoodsFavoriteLst,url=" + url
				+ ",return myString = " + myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Goods goods = new Goods();
				goods.goods_id = jsonObj.getString("goods_id");
				goods.store_id = jsonObj.optString("store_id");
				goods.brand = jsonObj.optString("brand");
				goods.goods_name = jsonObj.optString("goods_name");
				goods.image = jsonObj.optString("default_image");
				goods.market_price = jsonObj.optString("market_price");
				goods.price = jsonObj.optString("price");
				goods.stock = jsonObj.optString("stock");
				goodsLst.add(goods);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The size logged here counts the goods parsed before any JSONException, so a failure
		// partway is visible in the log as a short list.
		JETLog.i(tag, "getGoodsFavoriteLst, goodsLst size = " + goodsLst.size());
		return goodsLst;

	}

	/**
	 * Always returns a BMFW_UserInfo, never null. The fields are filled in order until the first
	 * missing key, so for example a reply without zipcode leaves zipcode, mobile_phone, home_phone
	 * and area_id unset.
	 */
	public  BMFW_UserInfo parseBMFWUserinfo(String url) {
		BMFW_UserInfo userinfo = new BMFW_UserInfo();
		String myString = getFile(url, context);
		JETLog.d(tag, "userinfo,url=" + url + ",result myString=" + myString);

		try {
			JSONObject jsonObj = new JSONObject(myString);

			userinfo.user_name = jsonObj.getString("user_name");
			userinfo.email = jsonObj.getString("email");
			userinfo.real_name = jsonObj.getString("real_name");
			userinfo.region_name = jsonObj.getString("region_name");
			userinfo.address = jsonObj.getString("address");
			userinfo.zipcode = jsonObj.getString("zipcode");
			userinfo.mobile_phone = jsonObj.getString("mobile_phone");
			userinfo.home_phone = jsonObj.getString("home_phone");
			userinfo.area_id = jsonObj.getString("area_id");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userinfo;
	}

	/**
	 * Each order needs add_time, which is read with getString and passed through
	 * DateUtil.formatTimestamp. The remaining fields are optional and default to "".
	 */
	public List<Order> getOrderHistory(String url) {
		List<Order> orders = new ArrayList<Order>();
		String myString = getFile(url, context);
		JETLog.d(tag, "getOrderHistory,url=" + url + ",result myString="
				+ myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				Order order = new Order();
				order.order_id = jsonObject2.optString("order_id");
				order.order_sn = jsonObject2.optString("order_sn");
				order.status = jsonObject2.optString("status");
				order.add_time = DateUtil.formatTimestamp(jsonObject2
						.getString("add_time"));
				order.order_amount = jsonObject2.optString("order_amount");
				orders.add(order);
			}
			return orders;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * goodsName is not in the reply; it is copied from the argument into every ReviewBean so the
	 * list can be shown without a separate lookup.
	 */
	public List<ReviewBean> parseReviewLst(String url, String goodsName) {
		List<ReviewBean> reviewLst = new ArrayList<ReviewBean>();

		String myString = getFile(url, context);
		JETLog.d(tag, "parseReviewLst,url=" + url
				+ ",return result,myString=" + myString);

		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				ReviewBean reviewBean = new ReviewBean();
				reviewBean.setGoodsName(goodsName);
				reviewBean.setPlatform(jsonObj.getString("platform"));
				reviewBean.setUserId(jsonObj.getString("user_id"));
				reviewBean.setUserName(jsonObj.getString("user_name"));
				reviewBean.setReviewContent(jsonObj.getString("content"));
				// created_at is required and run through DateUtil.formatTimestamp. A review
				// without it stops the loop, and only earlier reviews are returned.
				reviewBean.setDate(DateUtil.formatTimestamp(jsonObj
						.getString("created_at")));
				reviewLst.add(reviewBean);
			}
			return reviewLst;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reviewLst;
	}

	/**
	 * Returns null only when the reply is not a JSON object. Otherwise every field comes from
	 * optString, so absent keys become empty strings.
	 */
	public OrderInfo getOrderInfo(String url) {
		OrderInfo orderInfo = null;
		String myString = getFile(url, context);
		JETLog.i(tag, "getOrderInfo,url=" + url + ",result myString="
				+ myString);
		try {
			JSONObject jsonObject = new JSONObject(myString);
			orderInfo = new OrderInfo();
			orderInfo.order_id = jsonObject.optString("order_id");
			orderInfo.order_sn = jsonObject.optString("order_sn");
			orderInfo.seller_id = jsonObject.optString("seller_id");
			orderInfo.seller_name = jsonObject.optString("seller_name");
			orderInfo.goods_amount = jsonObject.optString("goods_amount");
			orderInfo.order_amount = jsonObject.optString("order_amount");

			// goods_list is kept as raw JSON text rather than parsed here. readBuyList turns this
			// string into Goods objects.
			orderInfo.goods_list = jsonObject.optString("goods_list");
			orderInfo.shipping_fee = jsonObject.optString("shipping_fee");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		JETLog.i(tag, "getOrderInfo,result orderInfo=" + orderInfo);
		return orderInfo;
	}

	/**
	 * The ExeResult is returned even when parsing fails. If the reply has code but no msg, the
	 * code is set and the message is left unset.
	 */
	public ExeResult addFavorite(String url) {
		JETLog.d(tag, "begin to addFavorite,url=" + url);
		ExeResult result = new ExeResult();
		String myString = getFile(url, context);
		JETLog.d(tag, "addFavorite return myString=" + myString);
		try {
			JSONObject jsonObj = new JSONObject(myString);
			result.setResultCode(jsonObj.getString("code"));
			result.setResultMsg(jsonObj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same code/msg handling as addFavorite. The reply is logged before the result object is
	 * created, which does not change the outcome.
	 */
	public ExeResult cancelFavorite(String url) {
		JETLog.i(tag, "begin to cancelFavorite method,url=" + url);
		String myString = getFile(url, context);
		JETLog.i(tag, "return result:myString == " + myString);
		ExeResult result = new ExeResult();
		try {
			JSONObject jsonObj = new JSONObject(myString);
			result.setResultCode(jsonObj.getString("code"));
			result.setResultMsg(jsonObj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the review fields in params to UploadFile.path against HttpConn.BMFW_API, with both
	 * middle arguments null. It then reads the same code/msg pair as the favorite calls.
	 */
	public ExeResult addGoodsReviews(Map<String, String> params) {
		ExeResult result = new ExeResult();
		JETLog.d(tag, "enter method addGoodsReviews");
		String myString = UploadFile.path(HttpConn.BMFW_API, null, null,
				params, context);
		JETLog.d(tag, "return result myString = " + myString);
		try {
			JSONObject jsonObj = new JSONObject(myString);
			result.setResultCode(jsonObj.getString("code"));
			result.setResultMsg(jsonObj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Goes to HttpConn.RYCG_API instead of BMFW_API, and that reply carries its text under message
	 * rather than msg.
	 */
	public ExeResult parsePassword(Map<String, String> params) {
		ExeResult result = new ExeResult();
		String myString = UploadFile.path(HttpConn.RYCG_API, null, null,
				params, context);
		try {
			JSONObject jsonObj = new JSONObject(myString);
			result.setResultCode(jsonObj.getString("code"));
			result.setResultMsg(jsonObj.getString("message"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Parses a goods_list string, such as OrderInfo.goods_list, without any request. A null
	 * argument returns null immediately.
	 */
	public List<Goods> readBuyList(String goods_list) {
		String myString = goods_list;
		JETLog.d(tag, "begin to readBuyList,goods_list=" + goods_list);
		List<Goods> goodsLst = null;
		if (goods_list != null) {
			try {
				JSONArray jsonArray = new JSONArray(myString);

				goodsLst = new ArrayList<Goods>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					Goods goods = new Goods();
					goods.goods_id = jsonObj.getString("goods_id");
					goods.store_id = jsonObj.optString("store_id");
					goods.goods_name = jsonObj.getString("goods_name");
					goods.price = jsonObj.getString("price");
					goods.image = jsonObj.getString("goods_image");
					// quantity arrives as a string and is parsed to int. A value such as "2" gives
					// count 2.
					goods.count = Integer.parseInt(jsonObj.getString("quantity"));
					goodsLst.add(goods);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Any JSONException discards the goods already parsed and returns null. Unlike
				// most list parsers here, this one never returns a partial list.
				goodsLst = null;
			}

		}
		return goodsLst;

	}

	/**
	 * A successful order reply is recognised by its success_order key. When that key is missing or
	 * unparsable, control falls to the catch, which reads the code/msg error shape instead.
	 */
	public ExeResult sendOrder(Map<String, String> params) {
		ExeResult result = new ExeResult();
		String myString = UploadFile.path(HttpConn.BMFW_API, null, null,
				params, context);
		JETLog.d(tag, "sendOrder,params=" + params + ",return myString="
				+ myString);
		try {
			JSONObject jsonObject = new JSONObject(myString);
			// getString returns the array's JSON text whether success_order holds a real array or
			// a string containing one. Re-parsing that text then works for both forms.
			String success_order = jsonObject.getString("success_order");
			JSONArray jsonArray = new JSONArray(success_order);

			String[] orderIds = new String[jsonArray.length()];
			for (int i = 0; i < orderIds.length; i++) {
				orderIds[i] = jsonArray.getString(i);
			}
			result.setOrderId(orderIds);
			// The success code and message are set locally, not read from the reply. Callers can
			// therefore test for code "111" to detect a placed order.
			result.setResultCode("111");
			result.setResultMsg("下单成功");
			return result;
		} catch (JSONException e) {
			e.printStackTrace();

			// Handles an error reply such as {"code":"x","msg":"y"}: with no success_order, the
			// first parse fails, and this second parse copies code x and message y.
			try {
				JSONObject jsonObject2 = new JSONObject(myString);
				result.setResultCode(jsonObject2.getString("code"));
				result.setResultMsg(jsonObject2.getString("msg"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * On success only the message is set, from the result key, and the result code stays unset.
	 * The code is filled only on the fallback path, where the reply carries code/msg instead.
	 */
	public ExeResult cancelOrder(Map<String, String> params) {
		ExeResult result = new ExeResult();
		String myString = UploadFile.path(HttpConn.BMFW_API, null, null,
				params, context);
		JETLog.i(tag, "cancelOrder,params=" + params.toString()
				+ ",result myString=" + myString);
		try {
			JSONObject jsonObject = new JSONObject(myString);
			result.setResultMsg(jsonObject.getString("result"));
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				JSONObject jsonObject2 = new JSONObject(myString);
				result.setResultCode(jsonObject2.getString("code"));
				result.setResultMsg(jsonObject2.getString("msg"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Each array element becomes its toString text, so numbers as well as strings come back as
	 * strings. The broad catch means any failure yields the times read so far.
	 */
	public List<String> getDeliveryTime(String url) {
		List<String> times = new ArrayList<String>();
		String myString = getFile(url, context);
		try {
			JSONArray jsonObj = new JSONArray(myString);
			for (int i = 0; i < jsonObj.length(); i++) {
				times.add(jsonObj.get(i).toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return times;
	}

	/**
	 * Uses the context parameter, which shadows the field, for this request. The category is added
	 * to the list before its optional more link and its sub-items are read. A failure later in an
	 * element therefore leaves that category in the result without sub-items.
	 */
	public List<ExtCategory> getExtCategoryLst(String url, Context context) {
		List<ExtCategory> extCategoryLst = new ArrayList<ExtCategory>();
		String myString = getFile(url, context);
		JETLog.d(tag, "enter method getExtCategoryLst,myString=" + myString);

		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				ExtCategory extCategory = new ExtCategory();
				// type arrives as a string and is parsed to the integer layout mode. For example,
				// "2" becomes 2.
				extCategory.setLayoutMode(Integer.parseInt(jsonObj
						.getString("type")));
				extCategory.setIcon(jsonObj.getString("icon"));
				extCategory.setTitle(jsonObj.getString("title"));
				extCategoryLst.add(extCategory);
				// more is optional. Its absence is caught and printed here, so parsing continues
				// with no more link set.
				try {
					JSONObject obj = jsonObj.getJSONObject("more");
					BaseLink more = new BaseLink();
					more.name = obj.optString("title");
					more.target = obj.optString("url");
					extCategory.setMore(more);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// list is required. Its absence or bad JSON is a JSONException caught by the outer
				// handler, which ends parsing of all remaining categories.
				JSONArray subJsonArray = new JSONArray(jsonObj.getString("list"));
				List<ExtCategorySubItem> subItemLst = new ArrayList<ExtCategorySubItem>();
				for (int j = 0; j < subJsonArray.length(); j++) {
					JSONObject subJsonObj = (JSONObject) subJsonArray.opt(j);
					ExtCategorySubItem subItem = new ExtCategorySubItem();
					subItem.setType(Integer.parseInt(subJsonObj
							.getString("type")));
					subItem.setTarget(subJsonObj.getString("target"));

					// Sub-item types 1, 3 and 4 carry an image, and type 2 carries a name. Any
					// other type keeps only its type and target.
					if (subItem.getType() == 1 || subItem.getType() == 4
							|| subItem.getType() == 3) {
						subItem.setImage(subJsonObj.getString("image"));
					} else if (subItem.getType() == 2) {
						subItem.setName(subJsonObj.getString("name"));
					}

					subItemLst.add(subItem);
				}
				extCategory.setSubItemLst(subItemLst);

			}
			return extCategoryLst;
		} catch (JSONException e) {
			e.printStackTrace();
			JETLog.e(tag, e.getMessage());
		}

		return extCategoryLst;
	}

	/**
	 * Returns null when the url is blank, when the reply is blank, or when Gson rejects it.
	 * Otherwise Gson maps the whole reply onto CategoryGoods.
	 */
	public CategoryGoods parseFamliSrvHomeData(String url, Context context) {
		CategoryGoods goods = null;
		if (StringUtils.checkStrNotNull(url)) {
			String myString = getFile(url, context);
			JETLog.d(tag, "parseFamliSrvHomeData,url=" + url
					+ ",return myString=" + myString);
			if (StringUtils.checkStrNotNull(myString)) {
				Gson gson = new Gson();
				try {
					goods = gson.fromJson(myString, CategoryGoods.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return goods;
	}

	/**
	 * Unlike parseFamliSrvHomeData, the reply is not checked for blankness before Gson. Gson
	 * returns null for null input, so the result is null in that case as well.
	 */
	public FamilySrvOrderLst parseFamliSrvOrderLst(String url, Context context) {
		FamilySrvOrderLst lst = null;
		if (StringUtils.checkStrNotNull(url)) {
			String myString = getFile(url, context);
			JETLog.d(tag, "parseFamliSrvOrderLst,url=" + url
					+ ",return myString=" + myString);
			Gson gson = new Gson();
			try {
				lst = gson.fromJson(myString, FamilySrvOrderLst.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return lst;
	}

	/**
	 * Same pattern as parseFamliSrvOrderLst: the url is checked, and Gson maps the reply straight
	 * onto FamilySrvOrderDetail.
	 */
	public FamilySrvOrderDetail parseReserveOrderInfo(String url,
			Context context) {
		FamilySrvOrderDetail detail = null;
		if (StringUtils.checkStrNotNull(url)) {
			String myString = getFile(url, context);
			JETLog.d(tag, "parseReserveOrderInfo,url=" + url
					+ ",return myString=" + myString);
			Gson gson = new Gson();
			try {
				detail = gson.fromJson(myString, FamilySrvOrderDetail.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return detail;

	}

	/**
	 * Null for a blank url or unparsable reply. Otherwise it is a Result whose fields Gson matches
	 * by name to the reply's keys.
	 */
	public Result pareseReserveCreateOrder(String url, Context context) {
		Result result = null;

		if (StringUtils.checkStrNotNull(url)) {
			String myString = getFile(url, context);
			JETLog.d(tag, "pareseReserveCreateOrder,url=" + url
					+ ",return myString=" + myString);
			Gson gson = new Gson();
			try {
				result = gson.fromJson(myString, Result.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * Builds a two-level tree: each top-level element becomes a CategoryTree, and its children
	 * become Category entries. A blank reply gives an empty list, never null.
	 */
	public List<CategoryTree> getSuperMakter(String url) {
		List<CategoryTree> trees = new ArrayList<CategoryTree>();
		String myString = getFile(url, context);
		JETLog.i(tag, "getSuperMakter,url=" + url + ",return myString="
				+ myString);

		if (myString != null && !"".equals(myString.trim())) {
			try {
				JSONArray jsonArray = new JSONArray(myString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					CategoryTree tree = new CategoryTree();
					tree.setId(jsonObj.optString("id"));
					tree.setName(jsonObj.optString("name"));
					tree.setIconUrl(jsonObj.optString("icon"));

					JSONArray jsonArray1 = jsonObj.optJSONArray("children");
					// setCategories is only called when children is present and non-empty. A tree
					// with no children has its categories left unset, not set to an empty list.
					if (jsonArray1 != null && jsonArray1.length() > 0) {
						// The initial capacity of 1 only sets the starting size; the ArrayList
						// still grows to hold every child.
						List<Category> categories = new ArrayList<Category>(1);
						for (int j = 0; j < jsonArray1.length(); j++) {
							Category category = new Category();
							JSONObject jsonObj2 = (JSONObject) jsonArray1
									.opt(j);
							category.setCate_id(jsonObj2.optString("id"));
							category.setCate_name(jsonObj2.optString("name"));
							categories.add(category);
						}
						tree.setCategories(categories);
					}
					trees.add(tree);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return trees;
	}

	/**
	 * info is created after the reply parses as an object, so a non-object reply returns null. A
	 * missing required key later on returns an info filled only up to that key.
	 */
	public ShopInfo getShopsInfo(String url) {
		String myString = getFile(url, context);
		ShopInfo info = null;
		try {

			JSONObject jsonObject = new JSONObject(myString);
			info = new ShopInfo();
			info.setStore_id(jsonObject.getString("store_id"));
			info.setStore_name(jsonObject.getString("store_name"));
			info.setContact(jsonObject.getString("contact"));
			info.setStore_type(jsonObject.getString("store_type"));
			info.setDescription(jsonObject.getString("short_desc"));
			info.setStore_type(jsonObject.getString("store_type"));
			JSONArray jsonArray = jsonObject.optJSONArray("image_list");
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				String[] images = new String[len];
				for (int i = 0; i < len; i++) {
					String str = jsonArray.optString(i);
					// relative image paths are prefixed with the host
					if (str != null && !"".equals(str) && str.indexOf("http:")==-1 && str.indexOf("https:")==-1) {
						str = HttpConn.BMFW_HOST + str;
					}
					images[i] = str;
				}
				// image_list is set only when the reply has at least one image. Otherwise it stays
				// unset.
				info.setImage_list(images);
			}

			info.setDescription(jsonObject.getString("short_desc"));
			info.setImage_url(jsonObject.optString("image_url"));

			// rating, tel and address are required. If any is missing, the fields set before it
			// remain and the ones after it are left unset.
			info.setRating(jsonObject.getString("rating"));
			info.setTel(jsonObject.getString("tel"));
			info.setAddress(jsonObject.getString("address"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
