/*
 * Each public static method wraps one server action: it collects the non-null arguments into a
 * list of RequestParam name/value pairs, builds an HttpConn from the action name and that list,
 * and turns it into either a URL with genUrl or a parameter map with getPost. The URL or map then
 * goes to a matching JsonParse method, or to UploadFile for error reports, and that result is
 * returned unchanged. A null argument is left out of the request rather than sent empty. The
 * methods share no mutable state and can be called in any order. Some actions pass an extra
 * number, 1 or 2, to the HttpConn constructor, and the other actions use the three-argument form.
 */
package com.garvalin.mobilejet.service;

import android.content.Context;

import com.garvalin.mobilejet.bean.AllUserInfo;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.ExperienceUser;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.Region;
import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bean.Shipment;
import com.garvalin.mobilejet.bean.Splash;
import com.garvalin.mobilejet.bean.User;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.hotel.bean.BookedSeatLst;
import com.garvalin.mobilejet.hotel.bean.BookedSetMealLst;
import com.garvalin.mobilejet.hotel.bean.DishCategoryData;
import com.garvalin.mobilejet.hotel.bean.FilterData;
import com.garvalin.mobilejet.hotel.bean.HotelHomeData;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.bean.HotelLstData;
import com.garvalin.mobilejet.hotel.bean.HotelSearchResult;
import com.garvalin.mobilejet.hotel.bean.OrderDishResult;
import com.garvalin.mobilejet.hotel.bean.SetMealDetail;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.JsonParse;
import com.garvalin.mobilejet.net.UploadFile;
import com.garvalin.mobilejet.utils.HttpReqHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static-only facade. Callers pick the method for the action they need and receive the typed
 * object that the matching parser returns.
 */
public class DataService {
	
	/**
	 * Log tag string held at class level; the debug call in recordAppError passes its own literal
	 * tag instead.
	 */
	private static String tag = "DataService";
	
	/**
	 * 上传app错误信息给服务器
	 * @param error_info 错误信息
	 * @param context Context
	 */
	public static final boolean recordAppError(String error_info, Context context) {
		// Sends the report as POST fields through UploadFile rather than as a generated URL,
		// unlike most methods below.
		String action = "System.recordAppError";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// When error_info is null the request is still sent, with an empty parameter list.
		if(error_info != null) {
			// An exception while building the parameter is printed and then swallowed, so the call
			// continues and posts without error_info instead of failing.
			try {
				li.add(new RequestParam("error_info", error_info));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		HttpConn conn = new HttpConn(null, action, 2, li);
		// getPost(true) returns the request as a name/value map, which UploadFile.path then posts
		// to the HttpConn.API address.
		Map<String, String> postParams = conn.getPost(true);
		String rt = UploadFile.path(HttpConn.API, postParams, context);
		JETLog.d("JsonParse", "recordAppError,postParams=" + postParams + "," + "return myString=" + rt);
		boolean success = false;
		// A null reply leaves success false.
		if(rt != null) {
			// Success only when the reply text, lowercased and trimmed, is exactly "true": "
			// TRUE\n" becomes "true" and gives true, while "1" or "ok" give false.
			success = "true".equals(rt.toLowerCase().trim());
		}
		return success;
	}
	
	/**
	 * 获取APP启动配置文件
	 * @param platform 平台, 如:android
	 * @param version 客户端当前版本号, 如:2.0
	 * @param area_id 区域id, 如:"4402,4402001,4402036,4402988"
	 * @param context Context
	 * @return VersionConfig
	 */
	public static VersionConfig getAppConfig(String platform, String version, String area_id, Context context) {
		String action = "System.getConfig";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Parameters are added in the order area_id, platform, version; an argument that is null
		// is left out.
		if(area_id != null) 
			li.add(new RequestParam("area_id", area_id));
		if(platform != null) 
			li.add(new RequestParam("platform", platform));
		if(version != null) 
			li.add(new RequestParam("version", version));

		HttpConn userLogin = new HttpConn(null, action, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		// The generated URL is handed to JsonParse.parseAppConfig, and its result is returned, or
		// null if it returns null.
		VersionConfig verConf =  parse.parseAppConfig(url, context);
		// The requested area_id is copied onto the returned config, so callers can see which area
		// the config was fetched for; a null area_id is stored as null. Nothing is set when
		// parsing gives null.
		if(verConf != null) 
			verConf.setAreaId(area_id);
		return verConf;
	}
	
	/**
	 * 手机客户端添加商品到购物车
	 * @param userId用户id
	 * @param goodId商品id
	 * @param goodNum商品数量
	 * @param context
	 * @return
	 */
	public static Result addCart(String userId, String goodId, String goodNum, Context context) {
		String action = "Cart.add";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Each non-null argument becomes one Cart.add field: user_id, goods_id, goods_number. The
		// quantity travels as a string and is not checked here.
		if (userId != null) {
		    li.add(new RequestParam("user_id",	userId));
		}
		if (goodId != null) {
	        li.add(new RequestParam("goods_id",	goodId));
		}
		if (goodNum != null) {
	        li.add(new RequestParam("goods_number",	goodNum));
		}
		HttpConn userLogin = new HttpConn(null, action, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		// The Result comes straight from JsonParse.addCart; deleteGood and upDataCart below read
		// their replies through the same method.
		return parse.addCart(url, context);
	}
	/**
	 * Removes one cart record by its rec_id through the Cart.delete action. The reply is read by
	 * JsonParse.addCart, so it comes back as the same Result type as adding.
	 */
	public static Result deleteGood(String rec_id, Context context) {
	    String action = "Cart.delete";
        List<RequestParam> li = new ArrayList<RequestParam>();
        // With a null rec_id the request is still sent, with no parameters.
        if (rec_id != null) {
            li.add(new RequestParam("rec_id",	rec_id));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        return parse.addCart(url, context);
	}
	/**
	 * Sets the quantity of an existing cart record through Cart.update. Both rec_id and
	 * goods_number are optional here, and the reply is also read by JsonParse.addCart.
	 */
	public static Result upDataCart(String rec_id, String goodNum, Context context) {
	    String action = "Cart.update";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (rec_id != null) {
            li.add(new RequestParam("rec_id",	rec_id));
        }
        if (goodNum != null) {
            li.add(new RequestParam("goods_number",	goodNum));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        return parse.addCart(url, context);
	}
	/**
	 * 获取发货方式&支付方式
	 * @param userId
	 * @param context
	 * @return
	 */
	public static List<Shipment> getPaymentAndShipment(String userId, Context context) {
	    String action = "System.getPaymentAndShipment";
        List<RequestParam> li = new ArrayList<RequestParam>();
        // Without a userId the action is called with no parameters at all.
        if (userId != null) {
            li.add(new RequestParam("user_id",	userId));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        // Shipping and payment options arrive together as a list of Shipment objects built by
        // JsonParse.getPaymentAndShipment.
        return parse.getPaymentAndShipment(url, context);
	}
	
	/**
	 * 获取地区列表
	 * @param name 区域名称, 如:广东, 为空或不传则返回所有省份
	 * @param id 区域ID, 如:4402, 为空或不传则返回所有省份
	 * @param get_sub_list 是否获取二级列表, 1:获取, 0不获取, 此参数为空或不传则直接获取二级列表
	 * @param context Context
	 * @return List<Region>
	 */
	public static List<Region> getDistrictInfo(String name, 
			String id, String get_sub_list, String needOther,
			Context context) {
		String action = "Region.getList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Parameters are collected in the order name, need_other, id, get_sub_list, and each one
		// is included only if non-null.
		if(name != null) 
			li.add(new RequestParam("name", name));
		if(needOther != null) 
			li.add(new RequestParam("need_other", needOther));
		if(id != null) 
			li.add(new RequestParam("id", id));
		if(get_sub_list != null) 
			li.add(new RequestParam("get_sub_list", get_sub_list));

		HttpConn userLogin = new HttpConn(null, action, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseRegionGetList(url, context);
	}
	
	/**
	 * 修改收货人信息
	 * @param user_id
	 * @param consignee
	 * @param address
	 * @param tel
	 * @param moblie
	 * @param context
	 * @return
	 */
	public static Result modifyDeliveryInfo(String user_id, String consignee, String address, 
			String tel, String moblie, Context context) {
	    // Fields are sent as user_id, consignee, address, tel and mobile; the argument spelled
	    // moblie maps to the mobile field.
	    String action = "User.modifyDeliveryInfo";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (user_id != null) {
            li.add(new RequestParam("user_id",	user_id));
        }
        if (consignee	 != null) {
            li.add(new RequestParam("consignee",	consignee));
        }
        if (address != null) {
            li.add(new RequestParam("address",	address));
        }
        if (tel != null) {
            li.add(new RequestParam("tel",	tel));
        }
        if (moblie != null) {
            li.add(new RequestParam("mobile",	moblie));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        // Parsed by parseModifyDeliveryInfo into a Result; the delivery data is not read back
        // here, and getDeliveryInfo below fetches it.
        return parse.parseModifyDeliveryInfo(url, context);
	}
	/**
	 * 取得收货人信息
	 * @param user_id
	 * @param context
	 * @return
	 */
	public static DeliveryInfo getDeliveryInfo(String user_id, Context context) {
	    String action = "User.getDeliveryInfo";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (user_id != null) {
            li.add(new RequestParam("user_id",	user_id));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        // JsonParse.getDeliveryInfo turns the reply into a DeliveryInfo.
        return parse.getDeliveryInfo(url, context);
	}
	
	/**
	 * 获取APP启动页面的问候信息
	 * @param platform 平台, 如:android
	 * @param version 客户端当前版本号, 如:1.0
	 * @param context Context
	 * @return greetings 问候语
	 */
	public static String getGreetings(String platform, String version, Context context) {
		// Uses the same System.launch action and parameters as getSplash; the two differ only in
		// which JsonParse method reads the reply.
		String action = "System.launch";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(platform != null) 
			li.add(new RequestParam("platform", platform));
		if(version != null) 
			li.add(new RequestParam("version", version));
		HttpConn userLogin = new HttpConn(null, action, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		// Returns only the greeting string taken from the launch reply by JsonParse.getGreetings.
		return parse.getGreetings(url, context);
	}
	
	/**
	 * 第三方登录
	 * @param platform 平台, 如:android
	 * @param version 版本号, 如:2.0.0.1467
	 * @param area_id 地区id, 如:"4401,4401402,4401402802"
	 * @param thirdparty 第三方登录标识, 如:weibo, qq, weixin
	 * @param openid 第三方用户openid
	 * @param token 第三方用户token
	 * @param verified 是否允许第三方登录失败时自动注册并登录, 1:允许, 0:不允许
	 * @param context Context
	 * @return User
	 */
	public static User userThirdPart(String platform, String version, String area_id, 
			String thirdparty, String openid, String token, String verified, 
			Context context) {
		String action = "User.thirdpart";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Up to seven optional fields are collected: platform, version, area_id, thirdparty,
		// openid, token and verified. The token and openid values are placed in the parameter list
		// as given.
		if(platform != null) 
			li.add(new RequestParam("platform", platform));
		if(version != null) 
			li.add(new RequestParam("version", version));
		if(area_id != null)
			li.add(new RequestParam("area_id", area_id));
		if(thirdparty != null)
			li.add(new RequestParam("thirdparty", thirdparty));
		if(openid != null)
			li.add(new RequestParam("openid", openid));
		if(token != null) 
			li.add(new RequestParam("token", token));
		if(verified != null)
			li.add(new RequestParam("verified", verified));

		HttpConn userLogin = new HttpConn(null, action, li);
		// The whole login goes out as one generated URL, so every field above, including the
		// token, is carried in that URL.
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.userThirdPart(url, context);
	}
	
	/**
	 * Loads the restaurant home page data, with the user id sent only when present. The argument
	 * order here is context first, unlike the older methods above.
	 */
	public static List<HotelHomeData> getHotelHomeData(Context context, String userId) {
		String reqAction = "Restaurant.getHomePage";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(userId != null) 
			reqParamLst.add(new RequestParam("user_id", userId));
		// The four-argument HttpConn form is used with 1, as in all the Restaurant and Goods calls
		// in this group.
		HttpConn conn = new HttpConn(null, reqAction, 1, reqParamLst);
		JsonParse parse = new JsonParse();
		return parse.parseHotelHomeData(context, conn.genUrl());
	}
	
	public static List<IconLink> getHotelAdverData(Context context) {
		String reqAction = "Ad.getRestaurantAds";
		// Passes null rather than an empty list as the parameter list, unlike getHotelOptions,
		// which passes an empty list.
		HttpConn conn = new HttpConn(null, reqAction, 1, null);
		JsonParse parse = new JsonParse();
		return parse.parseHotelAdvertData(context, conn.genUrl());
	}
	
	/**
	 * Gets one page of the restaurant list filtered by price, cooking, category and type; each
	 * filter is sent only when non-null.
	 */
	public static HotelLstData getHotelLstData(Context context, 
			String price, String cooking, String category, String page, String hotelType) {
		String reqAction = "Restaurant.getStoreList";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(price != null) 
			reqParamLst.add(new RequestParam("price", price));
		if(cooking != null) 
			reqParamLst.add(new RequestParam("cooking", cooking));
		if(category != null)
			reqParamLst.add(new RequestParam("category", category));
		if(page != null)
			reqParamLst.add(new RequestParam("page", page));
		// hotelType is sent under the field name type.
		if(hotelType != null) 
			reqParamLst.add(new RequestParam("type", hotelType));
		HttpConn conn = new HttpConn(null, reqAction, 1, reqParamLst);
		JsonParse parse = new JsonParse();
		return parse.parseHotelLstData(context, conn.genUrl());
	}
	
	/**
	 * Fetches the filter choices for the restaurant list. The result is an array of FilterData
	 * lists built by parseHotelOptions, one list per group of options.
	 */
	public static List<FilterData>[] getHotelOptions(Context context) {
		String reqAction = "Restaurant.getOptions";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		// Built with an empty parameter list, so the URL carries only what HttpConn adds for the
		// action.
		HttpConn conn = new HttpConn(null, reqAction, 1, reqParamLst);
		JsonParse parse = new JsonParse();
		return parse.parseHotelOptions(context, conn.genUrl());
	}

	/**
	 * Gets one restaurant's details; storeId is sent as id, together with the optional area_id and
	 * user_id.
	 */
	public static HotelInfo getHotelDetail(Context context, 
			String area_id, String user_id, String storeId) {
		String reqAction = "Restaurant.getStoreInfo";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(area_id != null) 
			reqParamLst.add(new RequestParam("area_id", area_id));
		if(user_id != null) 
			reqParamLst.add(new RequestParam("user_id", user_id));
		// Without storeId the request names no restaurant.
		if(storeId != null) 
			reqParamLst.add(new RequestParam("id", storeId));
		HttpConn conn = new HttpConn(null, reqAction, 1, reqParamLst);
		JsonParse parse = new JsonParse();
		return parse.parseHotelInfo(context, conn.genUrl());
	}

	/**
	 * Fetches a store's goods grouped by category through Goods.getListWithCategory; is_dishes and
	 * is_takeout are passed through as given strings.
	 */
	public static List<DishCategoryData> getHotelDishLst(Context context, 
			String storeId, String is_dishes, String is_takeout) {
		String action = "Goods.getListWithCategory";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (storeId != null) {
			li.add(new RequestParam("store_id", storeId));
		}
		if (is_dishes != null) 
			li.add(new RequestParam("is_dishes",	is_dishes));
		if (is_takeout != null) 
			li.add(new RequestParam("is_takeout",	is_takeout));
		
		HttpConn userLogin = new HttpConn(null, action, 1, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseHotelDishLst(context, url);
	}

	/**
	 * Fetches one set meal's details; setMealId is sent as id, together with optional platform,
	 * version, area and user fields.
	 */
	public static SetMealDetail getHotelSetMealDetail(Context context, 
			String platform, String version, String areaId, 
			String userId, String setMealId) {
		String action = "Restaurant.getGoodsInfo";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(platform != null) 
			reqParamLst.add(new RequestParam("platform", platform));
		if(version != null) 
			reqParamLst.add(new RequestParam("version", version));
		if(areaId != null) 
			reqParamLst.add(new RequestParam("area_id", areaId));
		if(userId != null) 
			reqParamLst.add(new RequestParam("user_id", userId));
		if(setMealId != null) 
			reqParamLst.add(new RequestParam("id", setMealId));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseHotelSetMealDetail(context, url);
	}
	
	/**
	 * Books a set meal. The arguments are renamed on the way out: setMealId becomes goods_id,
	 * peopleNums becomes people_quantity, copies becomes meal_quantity, shipType becomes
	 * shipping_type and reachTime becomes reach_time.
	 */
	public static ExeResult bookMeal(Context context, 
			String platform, String version, String userId, String setMealId, 
			String peopleNums, String copies, String shipType, String reachTime) {
		String action = "Restaurant.bookMeal";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(platform != null) 
			reqParamLst.add(new RequestParam("platform", platform));
		if(version != null) 
			reqParamLst.add(new RequestParam("version", version));
		if(userId != null) 
			reqParamLst.add(new RequestParam("user_id", userId));
		if(setMealId != null)
			reqParamLst.add(new RequestParam("goods_id", setMealId));
		if(peopleNums != null)
			reqParamLst.add(new RequestParam("people_quantity", peopleNums));
		if(copies != null)
			reqParamLst.add(new RequestParam("meal_quantity", copies));
		if(shipType != null)
			reqParamLst.add(new RequestParam("shipping_type", shipType));
		if(reachTime != null)
			reqParamLst.add(new RequestParam("reach_time", reachTime));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		// parseHotelBook reads the reply into an ExeResult; bookSeat uses the same parser for its
		// own action.
		return parse.parseHotelBook(context, url);
	}
	
	/**
	 * Reserves a table through Restaurant.bookSite; the guest details are sent as booker_name,
	 * booker_sex and booker_mobile.
	 */
	public static ExeResult bookSeat(Context context, 
			String userId, String storeId, 
			String guestName, String guestSex, String mobile, String bookTime, 
			String peopleQuantity, String remark) {
		String action = "Restaurant.bookSite";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(userId != null) 
			reqParamLst.add(new RequestParam("user_id", userId));
		if(storeId != null) 
			reqParamLst.add(new RequestParam("store_id", storeId));
		if(guestName != null)
			reqParamLst.add(new RequestParam("booker_name", guestName));
		if(guestSex != null)
			reqParamLst.add(new RequestParam("booker_sex", guestSex));
		if(mobile != null)
			reqParamLst.add(new RequestParam("booker_mobile", mobile));
		// bookTime and peopleQuantity are sent as plain strings, with no format or range check
		// here.
		if(bookTime != null)
			reqParamLst.add(new RequestParam("book_time", bookTime));
		if(peopleQuantity != null)
			reqParamLst.add(new RequestParam("people_quantity", peopleQuantity));
		if(remark != null)
			reqParamLst.add(new RequestParam("remark", remark));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		// Shares parseHotelBook with bookMeal, so both bookings report through the same ExeResult
		// form.
		return parse.parseHotelBook(context, url);
	}
	
	/**
	 * Gets one page of the user's table bookings; page is sent only when given.
	 */
	public static BookedSeatLst getBookedSeatLst(Context context, 
			String userId, String page) {
		String action = "Restaurant.getBookSiteList";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(userId != null) 
			reqParamLst.add(new RequestParam("user_id", userId));
		if(page != null) 
			reqParamLst.add(new RequestParam("page", page));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseBookedSeatLst(context, url);
	}
	
	/**
	 * Places a dish order. The whole cart arrives as a single string and is sent as one cart
	 * field.
	 */
	public static OrderDishResult orderDish(Context context, 
			String type, String cart, String numOfPeople, 
			String shipping_id, String payment_id, String booktime, String remark) {
		String action = "Restaurant.placeOrder";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(type != null) 
			reqParamLst.add(new RequestParam("type", type));
		if(cart != null) 
			reqParamLst.add(new RequestParam("cart", cart));
		if(numOfPeople != null)
			reqParamLst.add(new RequestParam("people_quantity", numOfPeople));
		if(shipping_id != null)
			reqParamLst.add(new RequestParam("shipping_id", shipping_id));
		if(payment_id != null)
			reqParamLst.add(new RequestParam("payment_id", payment_id));
		// booktime is sent as reach_time, the same field name that bookMeal uses.
		if(booktime != null)
			reqParamLst.add(new RequestParam("reach_time", booktime));
		if(remark != null)
			reqParamLst.add(new RequestParam("remark", remark));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		// This action builds a POST map with getPost, not a URL, and passes that map to
		// parseOrderDish.
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.parseOrderDish(params, context);
	}
	
	/**
	 * Lists the user's restaurant orders, filtered by type and is_paid and paged by page and
	 * page_size, each sent only when non-null.
	 */
	public static BookedSetMealLst getBookedSetMealLst(Context context, 
			String userId, String type, String isPaid, 
			String page, String pageSize) {
		String action = "Restaurant.getOrders";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(userId != null) 
			reqParamLst.add(new RequestParam("user_id", userId));
		if(type != null) 
			reqParamLst.add(new RequestParam("type", type));
		if(isPaid != null)
			reqParamLst.add(new RequestParam("is_paid", isPaid));
		if(page != null)
			reqParamLst.add(new RequestParam("page", page));
		if(pageSize != null)
			reqParamLst.add(new RequestParam("page_size", pageSize));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseBookedSetMealLst(context, url);
	}
	
	/**
	 * Searches restaurants by keywords within an optional area; keyWords is sent as keywords.
	 */
	public static List<HotelSearchResult> searchRestaurant(Context context, 
			String platform, String version, String areaId, String keyWords) {
		String action = "Restaurant.search";
		List<RequestParam> reqParamLst = new ArrayList<RequestParam>();
		if(platform != null) 
			reqParamLst.add(new RequestParam("platform", platform));
		if(version != null) 
			reqParamLst.add(new RequestParam("version", version));
		if(areaId != null)
			reqParamLst.add(new RequestParam("area_id", areaId));
		if(keyWords != null)
			reqParamLst.add(new RequestParam("keywords", keyWords));
		HttpConn userLogin = new HttpConn(null, action, 1, reqParamLst);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseHotelSearch(context, url);
	}
	
	
	/**
     * 获取APP启动页面的启动页面信息
     * @param platform 平台, 如:android
     * @param version 客户端当前版本号, 如:1.0
     * @param context Context
     * @return splash Splash
     */
    public static Splash getSplash(String platform, String version, Context context) {
        // Same action and parameters as getGreetings; only the parser used below differs.
        String action = "System.launch";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if(platform != null) 
            li.add(new RequestParam("platform", platform));
        if(version != null) 
            li.add(new RequestParam("version", version));
        
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        // parseSplash reads launch-screen data from the reply, whereas getGreetings reads only the
        // greeting text.
        return parse.parseSplash(url, context);
    }
    
    /**
     * 获取用户的全部信息
     * @param _user_id
     * @param context
     * @return 
     */
    public static AllUserInfo getUserAllInfo(String _user_id, Context context){
        String action = "User.getUserAllInfo";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (_user_id != null) {
            li.add(new RequestParam("user_id",	_user_id));
        }
        // Uses the four-argument HttpConn form with 2, like the other user and system methods
        // after it.
        HttpConn userLogin = new HttpConn(null, action, 2, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        // parseUserAllInfo builds the combined AllUserInfo from the reply.
        return parse.parseUserAllInfo(url, context);
    }
    
    /**
     * 修改用户基本信息
     * @param _user_id
     * @param _nickname
     * @param _sex
     * @param _portrait
     * @param context
     * @return
     */
    public static ExeResult modifyUserInfo(String _user_id, String _nickname, String _sex, HttpReqHelper.PostFile _portrait, Context context){
        // Sends only the fields that are non-null, so a caller can change the nickname or sex
        // alone.
        String action = "User.modifyUserInfo";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (_user_id != null) {
            li.add(new RequestParam("user_id",	_user_id));
        }
        if (_nickname != null) {
            li.add(new RequestParam("nickname",	_nickname));
        }
        if (_sex != null) {
            li.add(new RequestParam("sex",	_sex));
        }
        
        JsonParse parse = new JsonParse();
        ExeResult result;
        // With a portrait the request is sent as POST fields plus a file. The portrait field
        // carries the file's local path, and the PostFile itself goes in a one-element list.
        if(_portrait != null) {
            li.add(new RequestParam("portrait",	_portrait.getLocalpath()));
            HttpConn userInfoModify = new HttpConn(null, action, 2, li);
            // The portrait parameter is added before the map is built, so it becomes part of the
            // posted fields.
            Map<String, String> params = userInfoModify.getPost();//将参数放入map
            List<HttpReqHelper.PostFile> postfileLst = new ArrayList<HttpReqHelper.PostFile>();
            postfileLst.add(_portrait);
            result = parse.modifyUserInfo(postfileLst, params, context);
        } else {
            // Without a portrait the request is a plain generated URL with no portrait field, read
            // by the URL form of modifyUserInfo.
            HttpConn userInfoModify = new HttpConn(null, action, 2, li);
            String url = userInfoModify.genUrl();
            result = parse.modifyUserInfo(url, context);
        }
        return result;
    }
    
    /**
     * 获取热门搜索词
     *
     * @param user_id
     * @param keyword
     *            关键词，为空默认获取所有热门搜索
     * @return List<String>
     */
    public static final List<String> getHotSearchKeys(String user_id, String keyword, Context context)
    {
        String action = "System.hotwords";
        List<RequestParam> li = new ArrayList<RequestParam>();

        // If keyword is null it is left out; the doc comment above describes an empty keyword as
        // fetching all hot words.
        if (user_id != null)
            li.add(new RequestParam("user_id", user_id));
        if (keyword != null)
            li.add(new RequestParam("keyword", keyword));
        JsonParse parse = new JsonParse();
        HttpConn userInfoModify = new HttpConn(null, action, 2, li);
        // This action is sent as a POST map, and parseHotSearchKeys turns the reply into a list of
        // strings.
        Map<String, String> params = userInfoModify.getPost();
        return parse.parseHotSearchKeys(params, context);
    }
    
    /**
     * Logs in a trial user from location and contact details; longitude and latitude are passed on
     * as strings without any check here.
     */
    public static ExperienceUser experienceLogin(String address, String longitude, String latitude, String mobile, String name, String token, Context context) {
        String action = "User.experienceLogin";
        
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (address != null) {
            li.add(new RequestParam("address",	address));
        }
        if (longitude != null) {
            li.add(new RequestParam("longitude",	longitude));
        }
        if (latitude != null) {
            li.add(new RequestParam("latitude",	latitude));
        }
        if (mobile != null) {
            li.add(new RequestParam("mobile",	mobile));
        }
        if (name != null) {
            li.add(new RequestParam("name",	name));
        }
        // token is sent in the generated URL along with the other fields.
        if (token != null) {
            li.add(new RequestParam("token",	token));
        }
        JsonParse parse = new JsonParse();
        HttpConn userInfoModify = new HttpConn(null, action, 2, li);//将请求参数拼串
        String url = userInfoModify.genUrl();
        // parseExperienceUser turns the reply into an ExperienceUser.
        return parse.parseExperienceUser(url, context);
    }
    
    /**
     * 用户给出建议反馈
     * @param user_id
     * @param content
     * @param context
     * @return
     */
    public static final Result feedBack(String user_id, String content, Context context) {
        
        String action = "Feedback.add";
        List<RequestParam> li = new ArrayList<RequestParam>();

        if (user_id != null)
            li.add(new RequestParam("user_id", user_id));
        // The feedback text goes into the generated URL as the content field, so it is carried in
        // the URL itself, not in a request body.
        if (content != null) {
            li.add(new RequestParam("content", content));
        }
        
        JsonParse parse = new JsonParse();
        HttpConn feedbackConn = new HttpConn(null, action, 2, li);
        String url = feedbackConn.genUrl();
        // parseFeedback returns a Result for the submission.
        return parse.parseFeedback(url, context);
    }
    
    /**
     * 获取主页banner
     * @param bannerPosition
     * @param context
     * @return
     */
    public static final List<IconLink> getBanners(String bannerPosition, Context context) {
        
        String action = "System.getBanner";
        List<RequestParam> li = new ArrayList<RequestParam>();

        // The field name here is the camel-case bannerPosition, unlike the underscore names used
        // elsewhere in this class.
        if (bannerPosition != null)
            li.add(new RequestParam("bannerPosition", bannerPosition));
        
        HttpConn bannerReq = new HttpConn(null, action, 2, li);
        JsonParse parse = new JsonParse();
        // The banners come back as IconLink entries, the same type that getHotelAdverData returns.
        return parse.parseGetBanner(bannerReq.genUrl(), context);
    }
    
    /**
     * 获取公告
     * @param project
     * @return
     * @param context
     */
    public static final String getSystemNotice(String project, Context context) {
        
        String action = "System.getNotice";
        List<RequestParam> li = new ArrayList<RequestParam>();

        // project is optional; when it is null the notice request goes out with no parameters.
        if (project != null)
            li.add(new RequestParam("project", project));
        HttpConn noticeReq = new HttpConn(null, action, 2, li);
        JsonParse parse = new JsonParse();
        // The notice comes back as a single string from parseSystemNotice.
        return parse.parseSystemNotice(noticeReq.genUrl(), context);
    }
	
}
