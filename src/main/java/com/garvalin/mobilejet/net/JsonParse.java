/*
 * Turns server replies into the app's model objects for the shop, user account, order, restaurant
 * booking and property-service screens. Each public method fetches a reply through the inherited
 * getFile or path helpers, or, for the property endpoints, through the private getReturnData,
 * which encrypts the parameters and decrypts the answer. The method logs the raw text and then
 * maps JSON fields onto beans, either by hand with org.json or in one step with Gson. The methods
 * do not depend on each other; the only instance field declared here is the log tag. Parse errors
 * are caught and printed. Depending on the method, a caller then receives a partly filled object,
 * an empty or truncated list, or null, so every result must be checked before use.
 */
package com.garvalin.mobilejet.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.mobilejet.bean.AllUserInfo;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.ExperienceUser;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.IdName;
import com.garvalin.mobilejet.bean.Messages;
import com.garvalin.mobilejet.bean.NewOrder;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Region;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.bean.Shipment;
import com.garvalin.mobilejet.bean.Splash;
import com.garvalin.mobilejet.bean.SubNewOrder;
import com.garvalin.mobilejet.bean.SupportArea;
import com.garvalin.mobilejet.bean.User;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.hotel.bean.BookedSeat;
import com.garvalin.mobilejet.hotel.bean.BookedSeatLst;
import com.garvalin.mobilejet.hotel.bean.BookedSetMeal;
import com.garvalin.mobilejet.hotel.bean.BookedSetMealLst;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.bean.DishCategoryData;
import com.garvalin.mobilejet.hotel.bean.FilterData;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;
import com.garvalin.mobilejet.hotel.bean.HotelHomeData;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.bean.HotelLstData;
import com.garvalin.mobilejet.hotel.bean.HotelSearchResult;
import com.garvalin.mobilejet.hotel.bean.LabelUrlPair;
import com.garvalin.mobilejet.hotel.bean.OrderDishResult;
import com.garvalin.mobilejet.hotel.bean.RecommeDish;
import com.garvalin.mobilejet.hotel.bean.SetMealDetail;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.property.bean.Article;
import com.garvalin.mobilejet.property.bean.FeeElectricity;
import com.garvalin.mobilejet.property.bean.FeeQueryItem;
import com.garvalin.mobilejet.property.bean.Feedback;
import com.garvalin.mobilejet.property.bean.HP;
import com.garvalin.mobilejet.property.bean.Home;
import com.garvalin.mobilejet.property.bean.Modules;
import com.garvalin.mobilejet.property.bean.RepairCategory;
import com.garvalin.mobilejet.property.bean.Weather;
import com.garvalin.mobilejet.utils.DateUtil;
import com.garvalin.mobilejet.utils.EncDecryptXor;
import com.garvalin.mobilejet.utils.HttpReqHelper;
import com.garvalin.mobilejet.utils.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse extends HttpReqHelper {
	/**
	 * Log tag used by every JETLog call in this class.
	 */
	private String tag = "JsonParse";

	// 获取用户信息
	public User parseUesrLogin(Map<String, String> params, Context context) {
		// Stays null only when StringUtils.checkStrNotNull rejects the reply text. For any other
		// reply a User object is returned, even when nothing in it could be parsed.
		User user = null;
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "parseUesrLogin, return string=" + myString);

		if (StringUtils.checkStrNotNull(myString)) {
			user = new User();
			try {
				JSONObject jsonObj = new JSONObject(myString);
				// uid is read first and with getString, so a reply without it throws straight into
				// the catch and no profile field gets assigned. The later fields use optString,
				// which gives an empty string for an absent key instead of throwing.
				user.uID = jsonObj.getString("uid");
				user.email = jsonObj.optString("email");
				user.areaId = jsonObj.optString("area_id");
				user.name = jsonObj.optString("user_name");
				user.phoneNumber = jsonObj.optString("mobile_phone");
				user.areaName = jsonObj.optString("area_name");
				user.portrait = jsonObj.optString("portrait");
				user.sex = jsonObj.optString("");
				user.nickName = jsonObj.optString("nickname");
			} catch (JSONException e2) {
				e2.printStackTrace();
				// error code
				try {
					// The same text is parsed a second time as an error body, copying message and
					// code. Because uid is the first read, an error reply leaves the profile
					// fields unset and fills only erReason and errCode.
					JSONObject jsonObject2 = new JSONObject(myString);
					user.erReason = jsonObject2.optString("message");
					user.errCode = jsonObject2.optString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return user;
	}

	// 获取请求结果
	public ExeResult doGetHttpClient(String url, Context context,
			String okStusCode) {
		JETLog.d(tag, "enter JsonParse begin doGetHttpClient,url=" + url
				+ ",okStusCode=" + okStusCode);
		// success is set only when code equals okStusCode exactly, as a string: code "1" against
		// okStusCode "1" gives true, "01" gives false. If code or message is missing, detail holds
		// the exception text and success keeps its default. code stays set when only message is
		// missing.
		ExeResult result = new ExeResult();
		String myString = getFile(url, context);
		JETLog.d(tag, "doGetHttpClient,return myString=" + myString);
		try {
			JSONObject jsonObject = new JSONObject(myString);
			result.code = jsonObject.getString("code");
			result.detail = jsonObject.getString("message");
			result.success = (result.code != null && result.code
					.equals(okStusCode)) ? true : false;
		} catch (JSONException e) {
			e.printStackTrace();
			result.detail = e.getMessage();
		}
		return result;
	}

	// 获取请求结果
	public ExeResult doGetHttpClientNew(Map<String, String> params, Context context) {
		// Unlike doGetHttpClient, this never sets success, and a failed parse blanks detail
		// instead of storing the exception text. Callers must compare code themselves.
		ExeResult result = new ExeResult();
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "doGetHttpClient,return myString=" + myString);
		try {
			JSONObject jsonObject = new JSONObject(myString);
			result.code = jsonObject.getString("code");
			result.detail = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
			result.detail = "";
		}
		return result;
	}

	// 获取验证结果
	public ExeResult parseValidCode(String url, Context context,
			String okStusCode) {
		JETLog.d(tag, "enter JsonParse begin parseValidCode,url=" + url
				+ ",okStusCode=" + okStusCode);
		ExeResult result = new ExeResult();
		String myString = getFile(url, context);
		JETLog.d(tag, "parseValidCode,return myString=" + myString);

		try {
			JSONObject jsonObject = new JSONObject(myString);
			result.code = jsonObject.getString("code");
			result.detail = jsonObject.getString("message");
			result.success = (result.code != null && result.code
					.equals(okStusCode)) ? true : false;
			// extraContent is created only on success: index 0 holds user_id and index 1 holds
			// user_name, each an empty string when absent. On failure or a non-matching code it
			// keeps the ExeResult default.
			if (result.success) {
				result.extraContent = new String[2];
				result.extraContent[0] = jsonObject.optString("user_id");
				result.extraContent[1] = jsonObject.optString("user_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.detail = e.getMessage();
		}
		return result;
	}

	/**
	 * Builds a four-level tree, province to city to area to community, from the citylist array.
	 * Each nested array is read as text and parsed again with new JSONArray. A child list is
	 * created only when its nested array is non-empty, so a node without children keeps its
	 * default list value.
	 */
	public SupportArea getSupportArea(String url, Context context) {
		JETLog.d(tag, "begin to getSupportArea, url=" + url);
		SupportArea supportArea = new SupportArea();
		String myString = getFile(url, context);
		JETLog.d(tag, "myString=" + myString);
		try {
			JSONObject rootJsonObj = new JSONObject(myString);
			JSONArray jsonArray = rootJsonObj.getJSONArray("citylist");
			int provLen = jsonArray.length();
			// When citylist is empty, provLst stays null, the loop below does not run, and
			// supportArea.provLst is left at its default.
			List<SupportArea.Province> provLst = null;
			if (provLen > 0) {
				provLst = new ArrayList<SupportArea.Province>(provLen);
				supportArea.provLst = provLst;
			}
			for (int i = 0; i < provLen; i++) {
				// opt returns the raw element, so an element that is not an object makes the cast
				// throw ClassCastException. The generic catch at the end handles it.
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				SupportArea.Province prov = new SupportArea.Province();
				// Every node is added to its parent list before its fields are read. If a read
				// throws, that half-filled node stays in the tree and all later entries at every
				// level are skipped.
				provLst.add(prov);
				prov.id = jsonObj.getString("");
				prov.name = jsonObj.getString("");
				JSONArray cityArray = new JSONArray(jsonObj.getString(""));
				int cityLen = cityArray.length();
				if (cityLen > 0) {
					List<SupportArea.City> cities = new ArrayList<SupportArea.City>(cityLen);
					prov.cities = cities;
					SupportArea.City city = null;
					for (int j = 0; j < cityLen; j++) {
						city = new SupportArea.City();
						cities.add(city);
						JSONObject cityJsonObj = (JSONObject) cityArray.opt(j);
						city.id = cityJsonObj.getString("");
						city.name = cityJsonObj.getString("");

						JSONArray areaArray = new JSONArray(
								cityJsonObj.getString(""));
						int areaLen = areaArray.length();
						if (areaLen > 0) {
							List<SupportArea.OneArea> oneAreas = new ArrayList<SupportArea.OneArea>(
									areaLen);
							city.areas = oneAreas;
							SupportArea.OneArea oneArea = null;
							for (int k = 0; k < areaLen; k++) {
								oneArea = new SupportArea.OneArea();
								oneAreas.add(oneArea);
								JSONObject areaJsonObj = (JSONObject) areaArray
										.opt(k);
								oneArea.id = areaJsonObj.getString("");
								oneArea.name = areaJsonObj.getString("");

								JSONArray comuntyArray = new JSONArray(
										areaJsonObj.getString(""));
								int comuntyLen = comuntyArray.length();
								if (comuntyLen > 0) {
									List<SupportArea.Comunty> comutyLst = new ArrayList<SupportArea.Comunty>();
									oneArea.comunties = comutyLst;
									SupportArea.Comunty cmuty = null;
									for (int n = 0; n < comuntyLen; n++) {
										cmuty = new SupportArea.Comunty();
										comutyLst.add(cmuty);
										JSONObject comutyJsonObj = (JSONObject) comuntyArray
												.opt(n);
										cmuty.id = comutyJsonObj.getString("");
										cmuty.name = comutyJsonObj
												.getString("");
									}// end list all comunty
								}// end all comunty
							}// end list all area
						}// end all area
					}// end list all city
				}// end all city
			}// end list all province
		} catch (JSONException e) {
			// Both catches only print the error. The tree built up to the failing entry is still
			// returned, so callers may receive a truncated hierarchy.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		JETLog.d(tag, "end to getSupportArea");
		return supportArea;
	}

	// 获取应用最新版本信息
	public VersionConfig parseAppConfig(String url, Context context) {
		// Starts with a default VersionConfig that is returned if Gson throws. Gson.fromJson
		// returns null for null or empty input, so in that case verConf becomes null instead.
		VersionConfig verConf = new VersionConfig();
		String myString = getFile(url, context);
		JETLog.d(tag, "parseAppConfig,url=" + url + ",return myString="
				+ myString);
		try {
			Gson gson = new Gson();
			verConf = gson.fromJson(myString, VersionConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verConf;
	}

	public Result addCart(String url, Context context)

	{
		JETLog.d(tag, "enter method parseMainVersion url=" + url);
		// Fields are set one at a time: a reply with code but no message keeps code and leaves msg
		// at its default. Any reply that is not an object returns an empty Result.
		Result result = new Result();
		String myString = getFile(url, context);
		JETLog.d(tag, "parseMainVersion myString=" + myString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(myString);
			result.setCode(jsonObject.getString("code"));
			result.setMsg(jsonObject.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 修改密码
	 * */
	public ExeResult password(Map<String, String> params, Context context) {
		// Writes the public code and detail fields directly; code is kept even when message is
		// missing.
		ExeResult result = new ExeResult();
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "password, post requset");
		JETLog.d(tag, "password, return myString=" + myString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(myString);
			result.code = jsonObject.getString("code");
			result.detail = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取用户基本信息
	 */
	public AllUserInfo parseUserAllInfo(String url, Context context) {
		// Every key under user_info and delivery_info is read with getJSONObject or getString, so
		// each one is mandatory and the first missing key ends parsing.
		AllUserInfo allUserInfo = new AllUserInfo();
		String myString = getFile(url, context);
		JETLog.d(tag, "parseUserAllInfo,url=" + url + ",return myString="
				+ myString);

		try {
			// 解析用户基本信息
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj != null) {
				// 用户基本信息
				JSONObject userInfo = jsonObj.getJSONObject("user_info");
				User user = new User();
				// The User is attached before its fields are filled, so a failure midway returns a
				// partly filled user. The delivery object, by contrast, is attached only after all
				// its fields have been read.
				allUserInfo.setUser(user);
				user.name = userInfo.getString("user_name");
				user.email = userInfo.getString("email");
				user.homePhone = userInfo.getString("home_phone");
				user.phoneNumber = userInfo.getString("mobile_phone");
				user.nickName = userInfo.getString("nickname");
				user.portrait = userInfo.getString("portrait");
				user.sex = userInfo.getString("");
				// 收货地址信息
				JSONObject deliveryInfo = jsonObj
						.getJSONObject("delivery_info");
				if (deliveryInfo != null) {
					DeliveryInfo delivery = new DeliveryInfo();
					delivery.setConsignee(deliveryInfo.getString("consignee"));
					delivery.setAddress(deliveryInfo.getString("address"));
					delivery.setZipcode(deliveryInfo.getString("zipcode"));
					delivery.setEmail(deliveryInfo.getString("email"));
					delivery.setTel(deliveryInfo.getString(""));
					delivery.setMobile(deliveryInfo.getString("mobile"));
					delivery.setCountry(deliveryInfo.getString("country"));
					delivery.setProvince(deliveryInfo.getString("province"));
					delivery.setCity(deliveryInfo.getString("city"));
					delivery.setDistrict(deliveryInfo.getString("district"));
					allUserInfo.setDeliveryInfo(delivery);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allUserInfo;
	}

	/**
	 * 修改用户基本信息
	 */
	public ExeResult modifyUserInfo(List<PostFile> postfileLst,
			Map<String, String> params, Context context) {
		// Posts the parameters and the optional files to HttpConn.RYCG_API, not HttpConn.API.
		ExeResult result = new ExeResult();
		String myString = path(HttpConn.RYCG_API, postfileLst, null, params,
				context);
		JETLog.d(tag, "modifyUserInfo, post requset,params=" + params);
		JETLog.d(tag, "modifyUserInfo,return myString=" + myString);
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj != null) {

				result.setResultCode(jsonObj.getString("code"));
				result.setResultMsg(jsonObj.getString("message"));
				// The portrait value is copied into detail only when the trimmed code is exactly
				// "1", for example " 1". The inner catch keeps code and message when portrait is
				// absent.
				if (result.getResultCode() != null
						&& result.getResultCode().trim().equals("1")) {
					try {
						result.detail = jsonObj.getString("portrait");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改用户基本信息
	 */
	public ExeResult modifyUserInfo(String url, Context context) {
		// GET variant of the method above: it only copies code and message and never reads
		// portrait.
		ExeResult result = new ExeResult();
		String myString = getFile(url, context);
		JETLog.d(tag, "modifyUserInfo,url=" + url + ",return myString="
				+ myString);

		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj != null) {
				result.setResultCode(jsonObj.getString("code"));
				result.setResultMsg(jsonObj.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取热门搜索词
	public List<String> parseHotSearchKeys(Map<String, String> params,
			Context context) {
		// Uses the three-argument path overload. It returns null when the reply is null or not a
		// JSON array. Otherwise it returns one string per element, with optString turning
		// non-string elements into text, so a reply of [1,"tea"] gives "1" and "tea".
		List<String> result = null;
		String myString = path(HttpConn.API, params, context);
		JETLog.d(tag, "parseHotSearchKeys,params=" + params
				+ ",return myString=" + myString);

		if (myString != null) {
			try {
				JSONArray jsonArray = new JSONArray(myString);
				result = new ArrayList<String>();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					result.add(jsonArray.optString(i));
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获得问题信息
	 */
	public List<Messages> getUserAsk(String url, Context context) {
		// Returns null on any JSON error instead of a partial list, so a single entry without
		// reply_content discards every message. An empty array gives an empty list.
		List<Messages> listMessage = new ArrayList<Messages>();
		String myString = getFile(url, context);
		try {
			JSONArray jsonArray = new JSONArray(myString);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				Messages messages = new Messages();
				messages.setMsg_content(jsonObject2.getString("msg_content"));
				messages.setMsg_id(jsonObject2.getString("msg_id"));
				messages.setMsg_time(jsonObject2.getString("msg_time"));
				messages.setReply_content(jsonObject2
						.getString("reply_content"));
				listMessage.add(messages);
			}
			return listMessage;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得新品推荐
	 */
	public List<Product> newproduct(String url, Context context) {
		// Every key read before the promotion block is mandatory; one product missing any of them
		// makes the whole method return null.
		List<Product> products = new ArrayList<Product>();
		String myString = getFile(url, context);
		JETLog.d(tag, "newproduct url=" + url + ",return myString=" + myString);

		try {
			JSONArray jsonArray = new JSONArray(myString);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				Product product = new Product();
				product.setGoods_id(jsonObject2.getString("goods_id"));
				product.setGoods_name(jsonObject2.getString("goods_name"));
				product.setGoods_sn(jsonObject2.getString("goods_sn"));
				product.setGood_guig(jsonObject2.getString("good_guig"));
				product.setMarket_price(jsonObject2.getString("market_price"));
				product.setStock(jsonObject2.getString("goods_number"));
				product.setShop_price(jsonObject2.getString("shop_price"));
				product.setBrand_name(jsonObject2.getString("brand_name"));
				// 简介
				product.setGoods_brief(jsonObject2.getString("goods_brief"));
				// 缩略图
				product.setGoods_thumb(jsonObject2.getString("goods_thumb"));
				// 商品图
				product.setGoods_img(jsonObject2.getString("goods_img"));
				// 原始图片
				product.setOriginal_img(jsonObject2.getString("original_img"));
				// 是否促销
				product.setIs_promote(jsonObject2.getString("is_promote"));
				product.setArrive_day(jsonObject2.getString("arrive_day"));
				product.setArrive_time(jsonObject2.getString("arrive_time"));
				product.setBuy_limit(jsonObject2.getString("buy_limit"));

				try {
					// 促销价格
					if (jsonObject2.has("promote_price")) {
						product.setPromote_price(jsonObject2
								.getString("promote_price"));
					}
					// 促销期限
					if (jsonObject2.has("promote_limit")) {
						product.setPromote_limit(jsonObject2
								.getString("promote_limit"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				products.add(product);
			}
			return products;
		} catch (JSONException e2) {
			e2.printStackTrace();
			return null;
		}
	}

	/**
	 * 取消订单
	 */
	public ExeResult cancelOrder(Map<String, String> params, Context context) {
		// A success body carries result, which goes into ResultMsg. When result is absent, the
		// same text is parsed again as an error body whose text sits under msg, not under message
		// as in the other methods.
		ExeResult result = new ExeResult();
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "cancelOrder, post requset,params=" + params);
		JETLog.d(tag, "cancelOrder, return myString=" + myString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(myString);
			result.setResultMsg(jsonObject.getString("result"));
		} catch (JSONException e) {
			e.printStackTrace();
			// error code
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
	 * Inner, non-static class, so instances can only be created through a JsonParse instance.
	 * goods_list holds the goods array as raw text; readBuyList parses that text into Product
	 * items.
	 */
	public class OrderInfo implements Serializable {
		public String order_id;
		public String order_sn;
		public String order_status;
		public String pay_status;
		public String finish_status;
		public String add_time;
		public String goods_list;
		public List<Product> goodsLst;
	}

	/**
	 * 获取待评论的订单信息
	 */
	public OrderInfo getOrderInfo(String url, Context context) {
		// Returns null when the reply is not a JSON object. If a later key is missing, the
		// OrderInfo is returned with the fields before that key filled.
		OrderInfo orderInfo = null;
		String myString = getFile(url, context);
		try {
			JSONObject jsonObject = new JSONObject(myString);

			orderInfo = new OrderInfo();
			orderInfo.order_id = jsonObject.getString("order_id");
			orderInfo.order_sn = jsonObject.getString("order_sn");
			orderInfo.order_status = jsonObject.getString("order_status");
			orderInfo.pay_status = jsonObject.getString("pay_status");
			orderInfo.finish_status = jsonObject.getString("finish_status");
			orderInfo.add_time = jsonObject.getString("add_time");
			orderInfo.goods_list = jsonObject.getString("goods_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderInfo;
	}

	/**
	 * 读取待评论的商品信息
	 */
	public List<Product> readBuyList(String goods_list, Context context) {
		// Parses the goods_list text taken from getOrderInfo and does not use context. A null
		// argument returns null, and any malformed entry also returns null instead of a partial
		// list.
		List<Product> goodsLst = null;
		String myString = goods_list;
		if (goods_list == null) {
			return goodsLst;
		}
		try {
			JSONArray jsonArray = new JSONArray(myString);
			goodsLst = new ArrayList<Product>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Product goods = new Product();
				goods.setGoods_id(jsonObj.getString("goods_id"));
				goods.setGoods_name(jsonObj.getString("goods_name"));
				// goods_price is stored as the shop price and goods_number as the count, not as
				// stock as newproduct does.
				goods.setShop_price(jsonObj.getString("goods_price"));
				goods.setGoods_img(jsonObj.getString("goods_img"));
				goods.setMarket_price(jsonObj.getString("market_price"));
				goods.setCount(jsonObj.getString("goods_number"));
				goodsLst.add(goods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			goodsLst = null;
		}
		return goodsLst;
	}

	/**
	 * 获取用户的订单信息
	 */
	public List<NewOrder> getOrderHistory(String url, Context context) {
		// Never returns null: the list holds the orders parsed before the first JSONException.
		// Only JSONException is caught here, so other runtime exceptions reach the caller.
		List<NewOrder> orders = new ArrayList<NewOrder>();
		String myString = getFile(url, context);
		JETLog.d(tag, "getOrderHistory,url=" + url + ",return myString="
				+ myString);

		try {
			JSONArray jsonArray = new JSONArray(myString);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				NewOrder order = new NewOrder();
				// 母订单号
				order.setOrder_big_sn(jsonObj.getString(""));
				// 时间
				order.setCreate_at(DateUtil.formatTimestamp(jsonObj
						.getString("created_at")));
				// 总金额
				order.setTotalAmount(jsonObj.getString("total_amount"));
				// 支付方式
				order.setPayMentId(jsonObj.getString("payment_id"));
				// 支付状态
				order.setPayStatus(jsonObj.getString("pay_status"));
				// 活动
				order.setEventServer(jsonObj.getString("event_server"));
				// 运费
				order.setShippingFee(jsonObj.getString("shipping_fee"));

				// 以下为子订单信息
				JSONArray subOrders = jsonObj.optJSONArray("suborders");
				// suborders is optional; optJSONArray returns null when it is absent or not an
				// array, and the order is then kept without a sub-order list.
				if (subOrders != null) {
					List<SubNewOrder> subOrderLst = new ArrayList<SubNewOrder>();
					order.setSubOrderLst(subOrderLst);
					for (int j = 0; j < subOrders.length(); j++) {
						JSONObject subObj = (JSONObject) subOrders.opt(j);
						// Every sub-order key is mandatory; a missing one throws and ends the
						// whole history, so the order being built is not added.
						if (subObj != null) {
							SubNewOrder subOrder = new SubNewOrder();
							subOrder.setOrder_id(subObj.getString("order_id"));
							subOrder.setOrder_sn(subObj.getString("order_sn"));
							subOrder.setOrder_status(subObj
									.getString("order_status"));
							subOrder.setFinish_status(subObj
									.getString("finish_status"));
							subOrder.setPay_status(subObj
									.getString("pay_status"));
							subOrder.setAmount(subObj.getString("amount"));
							subOrderLst.add(subOrder);
						}
					}
				}
				orders.add(order);
			}
		} catch (JSONException e2) {
			e2.printStackTrace();

		}
		return orders;
	}

	/**
	 * Only getGoodsInfo creates these, and it fills image_url alone; goods_id is not set anywhere
	 * in this class.
	 */
	public static class ImgInfo {
		public String image_url;
		public String goods_id;
	}

	/**
	 * 获取商品的详细信息
	 */
	public Product getGoodsInfo(String url, Context context) {
		// Reads every field with optString, so missing keys become empty strings. Only a reply
		// that is not a JSON object leaves the Product empty.
		Product goodsInfo = new Product();
		String myString = getFile(url, context);
		JETLog.d(tag, "Product.getProductInfo getGoodsInfo,url=" + url
				+ ",return myString=" + myString);

		try {
			JSONObject jsonObj = new JSONObject(myString);

			goodsInfo.setBrand_name(jsonObj.optString("brand_name"));
			goodsInfo.setGoods_img(jsonObj.optString("goods_img"));
			goodsInfo.setGoods_desc(jsonObj.optString("goods_desc_url"));

			goodsInfo.setGoods_id(jsonObj.optString("goods_id"));
			goodsInfo.setGoods_name(jsonObj.optString("goods_name"));
			goodsInfo.setShop_price(jsonObj.optString("shop_price"));
			goodsInfo.setComment_count(jsonObj.optString("comment_count"));
			goodsInfo.setGood_guig(jsonObj.optString("good_guig"));
			goodsInfo.setMarket_price(jsonObj.optString("market_price"));
			goodsInfo.setStock(jsonObj.optString("goods_number"));
			goodsInfo.setShareUrl(jsonObj.optString("share"));
			// optInt returns 0 for an absent or non-numeric value, so collected is true only when
			// the reply carries 1.
			goodsInfo.setCollected(jsonObj.optInt("collected") == 1 ? true
					: false);
			// 分享邮件数据
			goodsInfo.setShareEmail(jsonObj.optString("share_email"));
			JSONArray galleryAry = jsonObj.optJSONArray("gallery");
			// 商品图集
			if (galleryAry != null && galleryAry.length() > 0) {
				int len = galleryAry.length();
				List<ImgInfo> imagelist = new ArrayList<ImgInfo>(len);
				for (int i = 0; i < len; i++) {
					ImgInfo imgInfo = new ImgInfo();
					imgInfo.image_url = galleryAry.get(i).toString();
					imagelist.add(imgInfo);
				}
				goodsInfo.setImagelits(imagelist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsInfo;
	}

	/**
	 * Result of sendNewOrder. order_sn, order_amount and event_server come from a success body,
	 * errno holds the server message from an error body, and faileproduct lists items reported
	 * under fail_goods.
	 */
	public class Order {
		public String order_sn;
		public String order_amount;
		public String fail_goodsname;
		public String event_server;
		public String errno;

		public List<Product> faileproduct;
	}

	/**
	 * 提交订单
	 */
	public Order sendNewOrder(Map<String, String> params, Context context) {
		// The Order is always returned. Its fields show which path the reply took, because errno
		// is set only after parsing the order fields fails.
		Order order = new Order();
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "sendNewOrder, params=" + params + ",return myString="
				+ myString);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(myString);
			order.order_sn = jsonObject.getString("order_sn");
			order.order_amount = jsonObject.getString("order_amount");
			order.event_server = jsonObject.getString("event_server");

			// faileproduct is created only after the three order fields have been read, so on an
			// error body it stays null.
			order.faileproduct = new ArrayList<Product>();

			if (jsonObject.has("fail_goods")) {
				// fail_goods is an array of arrays read by position: [["12","Tea","0"]] gives one
				// Product with id "12", name "Tea" and stock "0". A non-array element makes the
				// cast throw ClassCastException.
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("fail_goods"));
				for (int i = 0; i < jsonArray.length(); i++) {
					Product product = new Product();
					JSONArray jSONArray1 = (JSONArray) jsonArray.get(i);

					product.setGoods_id(jSONArray1.getString(0));
					product.setGoods_name(jSONArray1.getString(1));
					product.setStock(jSONArray1.getString(2));
					order.faileproduct.add(product);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			order.fail_goodsname = null;
			try {

				// jsonObject is still null when the reply text itself did not parse. has() then
				// throws a NullPointerException, which the inner catch absorbs, and errno stays
				// unset.
				if (jsonObject.has("message")) {
					order.errno = jsonObject.getString("message");
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return order;
	}

	/**
	 * 修改密码
	 * */
	public ExeResult parsePassword(Map<String, String> params, Context context) {
		// Same request and reply shape as password, but it stores code and message through
		// setResultCode and setResultMsg.
		ExeResult result = new ExeResult();
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "parsePassword, return myString=" + myString);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(myString);
			result.setResultCode(jsonObject.getString("code"));
			result.setResultMsg(jsonObject.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<Product> parseSearch(Map<String, String> params, Context context) {
		// Uses the three-argument path overload. It always returns a non-null list, truncated at
		// the first product that lacks a required key.
		List<Product> products = new ArrayList<Product>();
		String myString = path(HttpConn.API, params, context);
		JETLog.d(tag, "parseSearch,params=" + params + ",return myString="
				+ myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				Product product = new Product();
				product.setGoods_id(jsonObject2.getString("goods_id"));
				product.setGoods_name(jsonObject2.getString("goods_name"));
				product.setGoods_sn(jsonObject2.getString("goods_sn"));
				// 市场价格
				product.setMarket_price(jsonObject2.getString("market_price"));
				// 商店价格
				product.setShop_price(jsonObject2.getString("shop_price"));
				// 库存
				product.setStock(jsonObject2.getString("goods_number"));
				// 简介
				product.setGoods_brief(jsonObject2.getString("goods_brief"));
				// 缩略图
				product.setGoods_thumb(jsonObject2.getString("goods_thumb"));
				// 商品图
				product.setGoods_img(jsonObject2.getString("goods_img"));
				// 货期
				product.setArrive_day(jsonObject2.getString("arrive_day"));
				// 到货时间
				product.setArrive_time(jsonObject2.getString("arrive_time"));
				// 品牌名称
				product.setBrand_name(jsonObject2.getString("brand_name"));
				// 规格
				product.setGood_guig(jsonObject2.getString("good_guig"));
				// The promotion fields have their own try, so a product without them is still
				// added. If promote_price is missing, promote_limit is not read either, because
				// the exception skips it.
				try {
					// 促销价格
					product.setPromote_price(jsonObject2
							.getString("promote_price"));
					// 促销期限
					product.setPromote_limit(jsonObject2
							.getString("promote_limit"));
				} catch (JSONException e) {
					System.out.print(e.toString());
				}
				products.add(product);
			}
			return products;
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return products;
	}

	public List<String> getDeliveryTime(String url, Context context) {
		// Catches every exception and returns the elements as text, so ["9:00","10:00"] gives two
		// strings. An empty or unreadable reply gives an empty list.
		List<String> times = new ArrayList<String>();
		String myString = getFile(url, context);
		try {
			JSONArray jsonObj = new JSONArray(myString);
			for (int i = 0; i < jsonObj.length(); i++) {
				times.add(jsonObj.get(i).toString());
			}
			return times;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return times;
	}

	public List<String> getDeliveryArea(String url, Context context) {
		// Same body as getDeliveryTime: each array element becomes a string, and any failure
		// returns what was collected so far.
		List<String> times = new ArrayList<String>();
		String myString = getFile(url, context);
		try {
			JSONArray jsonObj = new JSONArray(myString);
			for (int i = 0; i < jsonObj.length(); i++) {
				times.add(jsonObj.get(i).toString());
			}
			return times;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return times;
	}

	// 取消商品收藏
	public ExeResult cancelFavorite(String url, Context context) {
		// Copies code and message; a reply that is not an object returns an ExeResult with neither
		// set.
		String myString = getFile(url, context);
		ExeResult result = new ExeResult();
		try {
			JSONObject jsonObj = new JSONObject(myString);
			result.setResultCode(jsonObj.getString("code"));
			result.setResultMsg(jsonObj.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取用户收藏商品列表
	public List<Product> getGoodsFavorLst(String url, Context context) {
		// Never returns null; products are truncated at the first entry missing a required key.
		List<Product> goodsLst = new ArrayList<Product>();
		String myString = getFile(url, context);
		JETLog.i(tag, "getGoodsFavorLst,url=" + url + ",return myString = "
				+ myString);
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				Product goods = new Product();
				// 商品id
				goods.setGoods_id(jsonObj.getString("goods_id"));
				// 品牌名称
				goods.setBrand_name(jsonObj.getString("brand_name"));
				// 商品名称
				goods.setGoods_name(jsonObj.getString("goods_name"));
				// 缩略图地址
				goods.setGoods_img(jsonObj.getString("goods_thumb"));
				// 市场价格
				goods.setMarket_price(jsonObj.getString("market_price"));
				// 促销价格
				if (jsonObj.has("promote_price")) {
					goods.setPromote_price(jsonObj
							.getString("promote_price"));
				}
				// 商店价格
				goods.setShop_price(jsonObj.getString("shop_price"));
				// 商品库存
				goods.setStock(jsonObj.getString("stock"));
				goodsLst.add(goods);
			}
			return goodsLst;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return goodsLst;
	}

	// 添加商品收藏
	public ExeResult addFavorite(String url, Context context) {
		// Copies code and message; the URL is logged together with the reply.
		ExeResult result = new ExeResult();
		String myString = getFile(url, context);
		JETLog.d(tag, "addFavorite return myString=" + myString + ",url=" + url);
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
	 * 添加商品评论
	 */
	public ExeResult addGoodsReviews(Map<String, String> params, Context context) {
		// Posts the review parameters to HttpConn.API and copies code and message from the reply.
		ExeResult result = new ExeResult();
		String myString = path(HttpConn.API, null, null, params, context);
		JETLog.d(tag, "addGoodsReviews, post requset,params=" + params);
		JETLog.d(tag, "addGoodsReviews,return myString = " + myString);
		try {
			JSONObject jsonObj = new JSONObject(myString);
			result.setResultCode(jsonObj.getString("code"));
			result.setResultMsg(jsonObj.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取指定商品的评论列表
	public List<ReviewBean> parseReviewLst(String url, String goodsName,
			Context context) {
		// The goodsName passed in is copied into every review, because the reply does not carry
		// it.
		List<ReviewBean> reviewLst = new ArrayList<ReviewBean>();
		String myString = getFile(url, context);
		JETLog.d(tag, "parseReviewLst,url=" + url + ",return myString="
				+ myString);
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
				reviewBean.setDate(DateUtil.formatTimestamp(jsonObj
						.getString("created_at")));
				// rank is read with getInt, so a missing or non-numeric rank throws and ends the
				// list at that review.
				reviewBean.setRank(jsonObj.getInt("rank"));
				reviewBean.setPortrait(jsonObj.getString("portrait"));
				reviewLst.add(reviewBean);
			}
			return reviewLst;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reviewLst;
	}

	// 获取送货方式
	public List<Shipment> getPaymentAndShipment(String url, Context context) {
		// Reads only the shipment array from the reply object. The nested try means a failure
		// inside the array keeps the shipments parsed so far, while an unreadable body returns an
		// empty list.
		List<Shipment> shipments = new ArrayList<Shipment>();
		String myString = getFile(url, context);
		try {
			// parse shipment
			JSONObject jsonObject = new JSONObject(myString);
			try {
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("shipment"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
					Shipment shipment = new Shipment();
					shipment.setId(jsonObj.getString(""));
					shipment.setName(jsonObj.getString("name"));
					shipment.setNeed_delivery_time(jsonObj
							.getString("need_delivery_time"));
					shipments.add(shipment);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return shipments;
	}

	/**
	 * 获取县区下的小区列表
	 */
	public List<Region> parseRegionGetList(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseRegionGetList,url=" + url + ",return myString="
				+ myString);
		// Builds a two-level list: each district carries a list of communities taken from its list
		// key. The list text is read and parsed again as an array.
		List<Region> districts = new ArrayList<Region>();
		try {
			JSONArray jsonArray = new JSONArray(myString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);

				Region districtInfo = new Region();
				districtInfo.setId(jsonObj.getString(""));
				districtInfo.setName(jsonObj.getString("name"));
				JSONArray subjsonArray = new JSONArray(jsonObj
						.getString("list"));
				List<Region> subRegionLst = null;
				if (subjsonArray != null) {
					subRegionLst = new ArrayList<Region>();
					for (int j = 0; j < subjsonArray.length(); j++) {
						Region community = new Region();
						// get(j) throws if the index is missing, and a non-object element fails
						// the cast. Only JSONException is caught, so that cast error reaches the
						// caller.
						JSONObject subjsonObj = (JSONObject) subjsonArray
								.get(j);
						community.setId(subjsonObj.getString(""));
						community.setName(subjsonObj.getString("name"));
						subRegionLst.add(community);
					}
				}
				districtInfo.setSubRegionLst(subRegionLst);
				districts.add(districtInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return districts;
	}

	/**
	 * 保存用户收货信息
	 */
	public Result parseModifyDeliveryInfo(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseModifyDeliveryInfo,url=" + url
				+ ",return myString=" + myString);
		Result result = null;
		try {
			// The Result is created before parsing, so it is returned non-null even when the reply
			// is unreadable, with code and msg left unset.
			result = new Result();
			JSONObject jsonObj = new JSONObject(myString);
			result.setCode(jsonObj.getString("code"));
			result.setMsg(jsonObj.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取用户收货地址
	 */
	public DeliveryInfo getDeliveryInfo(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "getDeliveryInfo url=" + url + ",return myString="
				+ myString);
		// All address keys are mandatory; a missing one stops parsing and leaves the later fields
		// at their defaults.
		DeliveryInfo deliveryInfo = new DeliveryInfo();
		try {
			JSONObject jsonObject2 = new JSONObject(myString);
			deliveryInfo.setConsignee(jsonObject2.getString("consignee"));
			deliveryInfo.setAddress(jsonObject2.getString("address"));
			deliveryInfo.setCity(jsonObject2.getString("city"));
			deliveryInfo.setCountry(jsonObject2.getString("country"));
			deliveryInfo.setDistrict(jsonObject2.getString("district"));
			deliveryInfo.setEmail(jsonObject2.getString("email"));
			deliveryInfo.setMobile(jsonObject2.getString("mobile"));
			deliveryInfo.setProvince(jsonObject2.getString("province"));
			deliveryInfo.setTel(jsonObject2.getString(""));
			deliveryInfo.setZipcode(jsonObject2.getString("zipcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deliveryInfo;
	}

	/**
	 * 获得问候语
	 */
	public String getGreetings(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseGetGreetings,url=" + url + ",return myString="
				+ myString);
		// Returns null when the reply is not an object or has no greeting key.
		String greeting = null;
		try {
			greeting = (new JSONObject(myString)).getString("greeting");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return greeting;
	}

	// 第三方登陆获取用户信息
	public User userThirdPart(String url, Context context) {
		String myString = getFile(url, context);
		// code and message are read last, so an error body that lacks the profile keys throws
		// before reaching them and leaves errCode and erReason unset.
		User user = new User();
		try {
			JSONObject jsonObject2 = new JSONObject(myString);
			user.uID = jsonObject2.getString("user_id");
			user.address = jsonObject2.getString("address");
			user.areaId = jsonObject2.getString("area_id");
			user.name = jsonObject2.getString("user_name");
			user.areaName = jsonObject2.getString("area_name");

			user.errCode = jsonObject2.getString("code");
			user.erReason = jsonObject2.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 获取酒店首页广告
	 */
	public List<IconLink> parseHotelAdvertData(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelAdvertData,url=" + url + ",return myString="
				+ myString);
		// Returns null for an empty reply, a non-array reply or an empty array. Elements that are
		// not objects are skipped, and each field is optional.
		List<IconLink> result = null;
		if (StringUtils.checkStrNotNull(myString)) {
			try {
				JSONArray jsonArray = new JSONArray(myString);
				int size = jsonArray.length();
				if (size <= 0)
					return result;
				result = new ArrayList<IconLink>(size);
				for (int i = 0; i < size; i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					if (jsonObj != null) {
						IconLink adImgAndLabel = new IconLink();
						adImgAndLabel.setType(jsonObj.optInt("type"));
						adImgAndLabel.setTarget(jsonObj.optString("target"));
						adImgAndLabel.setImage(jsonObj.optString("image"));
						adImgAndLabel.setName(jsonObj.optString("name"));
						result.add(adImgAndLabel);
					}// end if
				}// end for
			}// end try
			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// end if
		return result;
	}

	/**
	 * 获取酒店首页收藏、品类、其他酒店
	 */
	public List<HotelHomeData> parseHotelHomeData(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelHomeData,request url=" + url);
		JETLog.d(tag, "parseHotelHomeData,return myString=" + myString);
		// Each element is a section whose type selects the parser for its list. Type 1 gives
		// favourite hotels, type 2 gives dish categories, and type 3 gives other hotels plus a
		// section icon and title. Any other type is kept with no sublist.
		List<HotelHomeData> hotelDataLst = null;
		try {
			JSONArray jsonArray = new JSONArray(myString);
			if (jsonArray == null)
				return hotelDataLst;
			hotelDataLst = new ArrayList<HotelHomeData>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj == null)
					continue;
				HotelHomeData homeData = new HotelHomeData();
				// type is a string converted with Integer.parseInt. A NumberFormatException
				// reaches the generic catch, which ends parsing of every later section.
				int type = Integer.parseInt(jsonObj.getString("type"));
				homeData.setType(type);
				// The section is added before its list is read, so a failure in the list leaves a
				// section without entries in the result.
				hotelDataLst.add(homeData);

				String list = jsonObj.getString("list");
				if (list == null)
					continue;
				// 解析list
				JSONArray subJsonArray = new JSONArray(list);
				if (subJsonArray == null)
					continue;
				if (homeData.getType() == 1) {
					// 收藏
					List<HotelBasicInfo> basicInfoLst = new ArrayList<HotelBasicInfo>();
					homeData.setBasicInfoLst(basicInfoLst);
					for (int j = 0; j < subJsonArray.length(); j++) {
						JSONObject subObj = subJsonArray.optJSONObject(j);
						if (subObj == null) {
							continue;
						}
						HotelBasicInfo basicInfo = new HotelBasicInfo();
						basicInfo.setIcon(subObj.getString("image"));
						basicInfo.setLabel(subObj.getString("target"));
						basicInfo.setName(subObj.getString("name"));
						// A bad status only skips setStatus for that hotel, leaving its default
						// value. Name and image failures are not caught here.
						try {
							int status = Integer.parseInt(subObj
									.getString("status"));
							basicInfo.setStatus(status);
						} catch (Exception e) {
							e.printStackTrace();
						}
						basicInfoLst.add(basicInfo);
					}// end list
				} else if (homeData.getType() == 2) {
					// 菜品品类
					List<LabelUrlPair> recommCateLst = new ArrayList<LabelUrlPair>();
					homeData.setRecommCateLst(recommCateLst);
					for (int j = 0; j < subJsonArray.length(); j++) {
						JSONObject subObj = subJsonArray.optJSONObject(j);
						if (subObj == null) {
							continue;
						}
						LabelUrlPair oneCate = new LabelUrlPair();
						oneCate.setIcon(subObj.getString("image"));
						oneCate.setLabel(subObj.getString("target"));
						recommCateLst.add(oneCate);
					}// end list
				} else if (homeData.getType() == 3) {
					// 其他酒店
					homeData.setIcon(jsonObj.getString("icon"));
					homeData.setTitle(jsonObj.getString("title"));
					List<LabelUrlPair> otherHotelLst = new ArrayList<LabelUrlPair>();
					homeData.setOtherHotelLst(otherHotelLst);
					for (int j = 0; j < subJsonArray.length(); j++) {
						JSONObject subObj = subJsonArray.optJSONObject(j);
						if (subObj == null) {
							continue;
						}
						LabelUrlPair oneOtherHotel = new LabelUrlPair();
						oneOtherHotel.setIcon(subObj.getString("image"));
						oneOtherHotel.setLabel(subObj.getString("target"));
						otherHotelLst.add(oneOtherHotel);
					}// end list
				}// end 其他酒店
			}// end for outer
		}// end try
		catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hotelDataLst;
	}

	/**
	 * 获取酒店列表数据
	 */
	public HotelLstData parseHotelLstData(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelLstData,url=" + url + ",return myString="
				+ myString);
		// totalPage is a mandatory integer. When list is absent or not an array, the object is
		// returned with only the page count set.
		HotelLstData lstData = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null)
				return lstData;
			lstData = new HotelLstData();
			lstData.setTotalPage(jsonObj.getInt("totalPage"));
			JSONArray array = jsonObj.optJSONArray("list");
			if (array == null)
				return lstData;
			List<HotelBasicInfo> hotelBasicLst = new ArrayList<HotelBasicInfo>();
			lstData.setHotelBasicLst(hotelBasicLst);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws for an element that is not an object, which ends the loop
				// through the outer catch.
				JSONObject subObj = array.getJSONObject(i);
				if (subObj == null) {
					continue;
				}
				HotelBasicInfo basicInfo = new HotelBasicInfo();
				// Each hotel is added before its fields are read, so a missing name or image
				// leaves a partly filled entry as the last item.
				hotelBasicLst.add(basicInfo);
				basicInfo.setLabel(subObj.getString(""));
				basicInfo.setName(subObj.getString("name"));
				basicInfo.setRecommGoodsName(subObj.getString("goods_names"));
				basicInfo.setIcon(subObj.getString("image"));
				basicInfo.setPriceIcon(subObj.getString("price_icon"));
				basicInfo.setAddress(subObj.optString("address"));
				basicInfo.setPhone_number(subObj.optString(""));
				try {
					int status = Integer.parseInt(subObj.getString("status"));
					basicInfo.setStatus(status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lstData;
	}

	/**
	 * 获取酒店过滤器数据
	 */
	@SuppressWarnings("unchecked")
	public List<FilterData>[] parseHotelOptions(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelOptions,url=" + url + ",return myString="
				+ myString);
		// Three fixed slots: 0 holds price, 1 cooking and 2 category. A slot stays null when its
		// key is missing and becomes an empty list for an empty array. A missing label or value
		// aborts the remaining slots, while earlier slots keep their data.
		List<FilterData>[] filterDataLstArray = new List[3];
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null)
				return filterDataLstArray;// 此时是空值
			JSONArray priceArray = jsonObj.optJSONArray("price");
			if (priceArray != null) {
				filterDataLstArray[0] = new ArrayList<FilterData>();
				for (int i = 0; i < priceArray.length(); i++) {
					JSONObject obj = priceArray.optJSONObject(i);
					if (obj == null) {
						continue;
					}
					FilterData filterData = new FilterData();
					filterData.setLabel(obj.getString("label"));
					filterData.setValue(obj.getString("value"));
					filterDataLstArray[0].add(filterData);
				}
			}

			JSONArray cookingArray = jsonObj.optJSONArray("cooking");
			if (cookingArray != null) {
				filterDataLstArray[1] = new ArrayList<FilterData>();
				for (int i = 0; i < cookingArray.length(); i++) {
					JSONObject obj = cookingArray.optJSONObject(i);
					if (obj == null) {
						continue;
					}
					FilterData filterData = new FilterData();
					filterData.setLabel(obj.getString("label"));
					filterData.setValue(obj.getString("value"));
					filterDataLstArray[1].add(filterData);
				}
			}

			JSONArray categoryArray = jsonObj.optJSONArray("category");
			if (categoryArray != null) {
				filterDataLstArray[2] = new ArrayList<FilterData>();
				for (int i = 0; i < categoryArray.length(); i++) {
					JSONObject obj = categoryArray.optJSONObject(i);
					if (obj == null) {
						continue;
					}
					FilterData filterData = new FilterData();
					filterData.setLabel(obj.getString("label"));
					filterData.setValue(obj.getString("value"));
					filterDataLstArray[2].add(filterData);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filterDataLstArray;
	}

	/**
	 * 获取酒店信息
	 */
	public HotelInfo parseHotelInfo(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelInfo,url=" + url + ",return myString="
				+ myString);
		// name, phone_number, address and description are mandatory; gallery, services, shipping
		// and payment are optional and skipped when absent.
		HotelInfo info = null;
		// 基本信息
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null)
				return info;
			info = new HotelInfo();
			info.setName(jsonObj.getString("name"));
			info.setPhone_number(jsonObj.getString("phone_number"));
			info.setAddress(jsonObj.getString("address"));
			info.setDescription(jsonObj.getString("description"));
			try {
				int status = Integer.parseInt(jsonObj.getString("status"));
				info.setStatus(status);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// optInt gives 0 when collected is absent, so the hotel counts as collected only for
			// 1.
			info.setCollected(jsonObj.optInt("collected") == 1 ? true : false);
			// 餐厅图集
			JSONArray imagearray = jsonObj.optJSONArray("gallery");
			if (imagearray != null) {
				List<String> imgaegLst = new ArrayList<String>();
				for (int i = 0; i < imagearray.length(); i++) {
					imgaegLst.add(imagearray.get(i).toString());
				}
				info.setImages(imgaegLst);
			}
			// 用户服务
			JSONArray jsonArray2 = jsonObj.optJSONArray("services");
			if (jsonArray2 != null) {
				List<LabelUrlPair> userService = new ArrayList<LabelUrlPair>();
				info.setServicepicture(userService);
				for (int i = 0; i < jsonArray2.length(); i++) {
					// get(i) with a cast throws ClassCastException for an element that is not an
					// object. The generic catch then stops parsing, skipping shipping and payment.
					JSONObject jsonObject2 = (JSONObject) jsonArray2.get(i);
					if (jsonObject2 == null) {
						continue;
					}
					LabelUrlPair userstu = new LabelUrlPair();
					userstu.setIcon(jsonObject2.getString("icon"));
					userstu.setName(jsonObject2.getString("label"));
					userService.add(userstu);
				}
			}
			// 配送方式
			JSONArray shipArray = jsonObj.optJSONArray("shipping");
			if (shipArray != null) {
				List<IdName> shipping = new ArrayList<IdName>();
				info.setShipping(shipping);
				int shipLen = shipArray.length();
				for (int i = 0; i < shipLen; i++) {
					JSONObject obj = shipArray.optJSONObject(i);
					IdName idName = new IdName();
					if (obj == null) {
						continue;
					}
					idName.setId(obj.optString(""));
					idName.setName(obj.optString("name"));
					shipping.add(idName);
				}
			}

			JSONArray paymentArray = jsonObj.optJSONArray("payment");
			if (paymentArray != null) {
				List<IdName> payment = new ArrayList<IdName>();
				info.setPayment(payment);
				int paymentLen = paymentArray.length();
				for (int i = 0; i < paymentLen; i++) {
					JSONObject obj = paymentArray.optJSONObject(i);
					IdName idName = new IdName();
					if (obj == null) {
						continue;
					}
					idName.setId(obj.optString(""));
					idName.setName(obj.optString("name"));
					payment.add(idName);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取酒店菜单列表
	 */
	public List<DishCategoryData> parseHotelDishLst(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelDishLst,url=" + url + ",return myString="
				+ myString);
		// Returns null for an empty array. Each category is added before its dishes are read, and
		// an empty dish list skips it with no dish list set.
		List<DishCategoryData> dishCategoryDataLst = null;
		try {
			JSONArray jsonArray = new JSONArray(myString);
			int size = jsonArray.length();
			if (size <= 0)
				return dishCategoryDataLst;

			dishCategoryDataLst = new ArrayList<DishCategoryData>();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj == null) {
					continue;
				}
				DishCategoryData dishCategoryData = new DishCategoryData();
				dishCategoryDataLst.add(dishCategoryData);
				dishCategoryData.setCategoryName(jsonObj.optString("name"));
				JSONArray listJsonArray = jsonObj.optJSONArray("list");
				if (listJsonArray != null) {
					int len = listJsonArray.length();
					if (len <= 0)
						continue;
					List<DishBasicInfo> dishBasicLst = new ArrayList<DishBasicInfo>();
					dishCategoryData.setDishBasicLst(dishBasicLst);
					for (int j = 0; j < len; j++) {
						JSONObject jsonObj2 = listJsonArray.optJSONObject(j);
						if (jsonObj2 == null)
							continue;
						DishBasicInfo dishBasic = new DishBasicInfo();
						dishBasic.setLabel(jsonObj2.optInt("") + "");
						dishBasic.setName(jsonObj2.optString("name"));
						dishBasic.setPrice(jsonObj2.optString("price"));
						dishBasic.setIcon(jsonObj2.optString("image"));
						// spec_id is read with optInt and appended to an empty string, so an
						// absent or non-numeric value becomes "0" and 42 becomes "42".
						dishBasic.setSpecId(jsonObj2.optInt("spec_id") + "");
						dishBasicLst.add(dishBasic);
					}// end list
				}// end if
			}// end for outer
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dishCategoryDataLst;
	}

	/**
	 * 获取酒店套餐详情
	 */
	public SetMealDetail parseHotelSetMealDetail(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelSetMealDetail,url=" + url
				+ ",return myString=" + myString);
		// Every field is optional. description is stored as the introduction, and the gallery is
		// set only when present, as one string per element.
		SetMealDetail mealDetail = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null) {
				return mealDetail;
			}
			mealDetail = new SetMealDetail();
			mealDetail.setName(jsonObj.optString("name"));
			mealDetail.setIntroduce(jsonObj.optString("description"));
			mealDetail.setOriginalPrice(jsonObj.optString("original_price"));
			mealDetail.setPrice(jsonObj.optString("price"));
			JSONArray gallery = jsonObj.optJSONArray("gallery");
			if (gallery != null) {
				List<String> mealPicsLst = new ArrayList<String>();
				for (int i = 0; i < gallery.length(); i++) {
					mealPicsLst.add(gallery.optString(i));
				}
				mealDetail.setMealPicsLst(mealPicsLst);
			}// end if
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mealDetail;
	}

	/**
	 * 解析预订套餐
	 */
	public ExeResult parseHotelBook(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelBook,url=" + url + ",return myString="
				+ myString);
		// Null only when the reply is not a JSON object; code and message default to empty
		// strings.
		ExeResult result = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null)
				return result;
			result = new ExeResult();
			result.setResultCode(jsonObj.optString("code"));
			result.setResultMsg(jsonObj.optString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析预订座位列表
	 */
	public BookedSeatLst parseBookedSeatLst(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseBookSeatLst,url=" + url + ",return myString="
				+ myString);
		// total_page defaults to 0 when absent. getJSONObject throws for an element that is not an
		// object, which ends the list there.
		BookedSeatLst result = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null)
				return result;
			result = new BookedSeatLst();
			result.setTotalPage(jsonObj.optInt("total_page"));
			JSONArray array = jsonObj.optJSONArray("list");
			if (array != null) {
				List<BookedSeat> bookedSeatLst = new ArrayList<BookedSeat>();
				result.setBookedSeatLst(bookedSeatLst);
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					if (obj == null)
						continue;
					BookedSeat seat = new BookedSeat();
					seat.setBookTime(obj.optString("book_time"));
					seat.setStoreName(obj.optString("store_name"));
					seat.setContactName(obj.optString("contact"));
					seat.setPhoneNumber(obj.optString("phone_number"));
					seat.setStoreAddress(obj.optString("address"));
					seat.setPeopleQuantity(obj.optInt("people_quantity"));
					bookedSeatLst.add(seat);
				}
			}// end if
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析预订套餐列表
	 */
	public BookedSetMealLst parseBookedSetMealLst(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseBookedSetMealLst,url=" + url
				+ ",return myString=" + myString);
		BookedSetMealLst result = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj == null)
				return result;
			result = new BookedSetMealLst();
			// The total key is stored as the page count, and an absent value gives 0.
			result.setTotalPage(jsonObj.optInt("total"));
			result.setEventServer(jsonObj.optString("event_server"));

			JSONArray array = jsonObj.optJSONArray("records");
			if (array != null) {
				int size = array.length();
				List<BookedSetMeal> bookedSetMealLst = new ArrayList<BookedSetMeal>();
				result.setBookedSetMealLst(bookedSetMealLst);
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj == null)
						continue;
					BookedSetMeal setMeal = new BookedSetMeal();
					setMeal.setStoreId(obj.optString("store_id"));
					setMeal.setStoreName(obj.optString("store_name"));
					setMeal.setStoreAddress(obj.optString("store_address"));
					setMeal.setStoreContact(obj.optString("store_contact"));
					setMeal.setStoreTel(obj.optString("store_tel"));
					// Store fields are optional, but order_id, order_sn, add_time, people_quantity
					// and order_amount are mandatory. A missing one throws before this record is
					// added and ends the whole list.
					setMeal.setOrderId(obj.getString("order_id"));
					setMeal.setOrderSN(obj.getString("order_sn"));
					setMeal.setAddTime(obj.getString("add_time"));
					setMeal.setPeopleQuantity(obj.getString("people_quantity"));
					setMeal.setOrderAmount(obj.getString("order_amount"));
					// Both flags are true only for the integer 1; absent or other values mean
					// false.
					setMeal.setPaid(obj.optInt("is_paid") == 1 ? true : false);
					setMeal.setOnlinePayment(obj.optInt("is_online_payment") == 1 ? true
							: false);
					setMeal.setStatus(obj.optString("status_text"));
					// The record is added before its dishes are parsed. Its dish list is attached
					// only after the inner loop completes, so a failing dish leaves this record
					// without dishes and drops all later records.
					bookedSetMealLst.add(setMeal);
					JSONArray orderDishArray = obj.optJSONArray("goods");
					if (orderDishArray != null) {
						int len = orderDishArray.length();
						List<RecommeDish> orderDishLst = new ArrayList<RecommeDish>();
						for (int j = 0; j < len; j++) {
							JSONObject orderDishObj = orderDishArray
									.optJSONObject(j);
							RecommeDish orderDish = new RecommeDish();
							orderDish.setLabel(orderDishObj.getString(""));
							orderDish.setSpecId(orderDishObj
									.optString("spec_id"));
							orderDish.setName(orderDishObj.optString("name"));
							orderDish.setPrice(orderDishObj.getString("price"));
							orderDish.setIcon(orderDishObj.optString("image"));
							orderDish.setQuantity(orderDishObj
									.optInt("quantity"));
							orderDishLst.add(orderDish);
						}// end inner for
						setMeal.setOrderDishLst(orderDishLst);
					}// end if
				}// end for
			}// end if
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析搜索列表
	 */
	public List<HotelSearchResult> parseHotelSearch(Context context, String url) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseHotelSearch,url=" + url + ",return myString="
				+ myString);
		// Elements that are not objects are skipped. type defaults to 0 when absent.
		List<HotelSearchResult> resultLst = null;
		try {
			JSONArray array = new JSONArray(myString);
			if (array == null)
				return resultLst;
			resultLst = new ArrayList<HotelSearchResult>();
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null)
					continue;
				HotelSearchResult result = new HotelSearchResult();
				result.setId(obj.optInt(""));
				result.setResultType(obj.optInt("type"));
				result.setName(obj.optString("name"));
				resultLst.add(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultLst;
	}

	/**
	 * 获取开屏图片
	 */
	public Splash parseSplash(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseSplash,url=" + url + ",return myString="
				+ myString);
		// Returns null when the reply is not an object. A missing greeting stops parsing before
		// splash, returning a Splash without its URL.
		Splash sp = null;
		try {
			JSONObject jsonObject2 = new JSONObject(myString);
			sp = new Splash();
			sp.setGreeting(jsonObject2.getString("greeting"));
			sp.setSplashURL(jsonObject2.getString("splash"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sp;
	}

	/**
	 * 获取体验用户
	 */
	public ExperienceUser parseExperienceUser(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseSplash,url=" + url + ",return myString="
				+ myString);
		// Returns null when the reply is not an object. A missing user_id leaves notice unset too,
		// because it is read afterwards.
		ExperienceUser eu = null;
		try {
			JSONObject jsonObject2 = new JSONObject(myString);
			eu = new ExperienceUser();
			eu.setUserid(jsonObject2.getString("user_id"));
			eu.setNotice(jsonObject2.getString("notice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eu;
	}

	/**
	 * 意见反馈
	 */
	public Result parseFeedback(String url, Context context) {
		String myString = getFile(url, context);
		// Returns null for a null reply. Otherwise the Result is created before parsing, so it is
		// non-null with fields left unset on failure.
		Result rt = null;
		JETLog.d(tag, "parseFeedback,url=" + url + ",return myString="
				+ myString);
		if (myString == null) {
			return rt;
		}

		try {
			rt = new Result();
			JSONObject rtObj = new JSONObject(myString);
			rt.setCode(rtObj.getString("code"));
			rt.setMsg(rtObj.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * 预订点餐
	 */
	public OrderDishResult parseOrderDish(Map<String, String> params,
			Context context) {
		String myString = path(HttpConn.API, null, null, params, context);
		OrderDishResult rt = null;
		JETLog.d(tag, "parseOrderDish, post requset,params=" + params);
		JETLog.d(tag, "parseOrderDish, post requset,return myString="
				+ myString);
		if (myString == null) {
			return rt;
		}

		try {
			JSONObject jsonObj = new JSONObject(myString);
			rt = new OrderDishResult();
			// code is read as an int and turned into text: 1 gives "1", and an absent or
			// non-numeric value gives "0". deposit uses optDouble, which gives NaN when absent.
			rt.setCode("" + jsonObj.optInt("code"));
			rt.setMessage(jsonObj.optString("message"));
			rt.setEventServer(jsonObj.optString("event_server"));
			rt.setDeposit(jsonObj.optDouble("deposit"));
			rt.setOrder_sn(jsonObj.optString("order_sn"));
			rt.setFailed(jsonObj.optString("failed"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rt;
	}

	/**
	 * 获取物业首页信息
	 */
	public Home parseGetProoertyHome(Map<String, String> params, Context context) {
		// Goes through the encrypted getReturnData to HttpConn.PRO_HOST. A Home is built only when
		// code is exactly "200", and its content is an object text holding weather, modules,
		// banners and calls.
		Home home = null;
		String returnMsg = getReturnData(params, HttpConn.PRO_HOST, null,
				context);
		JETLog.d(tag, "parseGetProoertyHome,params=" + params
				+ ",return myString=" + returnMsg);
		if (returnMsg == null) {
			return home;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnMsg);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				// home exists before the sections are read, so a missing section returns a Home
				// whose later fields are null. Only JSONException is caught, so a Gson conversion
				// error reaches the caller.
				home = new Home();
				Gson gson = new Gson();
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("content"));
				Weather weather = gson.fromJson(
						jsonObject2.getString("weather"), Weather.class);
				List<Modules> modules = gson.fromJson(
						jsonObject2.getString("modules"),
						new TypeToken<List<Modules>>() {
						}.getType());
				List<Modules> banners = gson.fromJson(
						jsonObject2.getString("banners"),
						new TypeToken<List<Modules>>() {
						}.getType());
				List<Modules> calls = gson.fromJson(
						jsonObject2.getString("calls"),
						new TypeToken<List<Modules>>() {
						}.getType());
				home.weather = weather;
				home.banners = banners;
				home.modules = modules;
				home.calls = calls;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return home;
	}

	/**
	 * 获取物业文章
	 */
	public List<Article> getArticles(Map<String, String> params, Context context) {
		String myString = getReturnData(params, HttpConn.PRO_HOST, null,

		context);
		JETLog.d(tag, "getArticles,params=" + params + ",return myString="
				+ myString);
		// Returns null unless code is "200". The articles come from content.records, converted in
		// one step with Gson.
		List<Article> articles = null;
		if (myString == null) {
			return articles;
		}

		try {
			JSONObject jsonObject = new JSONObject(myString);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				Gson gson = new Gson();
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("content"));
				articles = gson.fromJson(jsonObject2.getString("records"),
						new TypeToken<List<Article>>() {
						}.getType());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articles;
	}

	/**
	 * 获取物业服务
	 */
	public List<Feedback> getFeedbacks(Map<String, String> params,
			Context context) {
		// Same flow as getArticles: it returns null unless code is "200" and converts
		// content.records into Feedback items.
		List<Feedback> feedbacks = null;
		String myString = getReturnData(params, HttpConn.PRO_HOST, null,
				context);
		JETLog.d(tag, "getFeedbacks, params=" + params + ",return myString="
				+ myString);

		if (myString == null) {
			return feedbacks;
		}

		try {
			JSONObject jsonObject = new JSONObject(myString);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				Gson gson = new Gson();
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("content"));
				feedbacks = gson.fromJson(jsonObject2.getString("records"),
						new TypeToken<List<Feedback>>() {
						}.getType());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return feedbacks;
	}

	/**
	 * 上传文件及参数
	 */
	public com.garvalin.mobilejet.property.bean.Result upLoadDisClose(
			List<PostFile> postFiles, Map<String, String> params, Context context) {
		String myString = getReturnData(params, HttpConn.PRO_HOST, postFiles,
				context);
		JETLog.d(tag, "modifyUserInfo, post requset,params=" + params);
		JETLog.d(tag, "modifyUserInfo,return myString=" + myString);
		// Encrypts the parameters and sends the files through getReturnData. A Result is created
		// only for a non-empty code, with the content value as its message. Every exception is
		// caught, so null means no usable reply.
		com.garvalin.mobilejet.property.bean.Result result = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj != null) {

				String code = jsonObj.getString("code");
				String message = jsonObj.getString("content");
				if (code != null && !"".equals(code)) {
					result = new com.garvalin.mobilejet.property.bean.Result();
					result.code = code;
					result.message = message;

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 加密请求参数并发送，返回解密后的结果
	private String getReturnData(Map<String, String> params, String postUrl,
			List<PostFile> list, Context context) {
		// Prepares the request in order: the parameters become a JSON object, then URL-encoded
		// text, then the output of EncDecryptXor.encrypt, and the result is sent as the stream
		// form field. If encryption throws UnsupportedEncodingException, stream is sent as null.
		String returnMsg;
		Map<String, String> map = new HashMap<String, String>();
		JSONObject requestJson = new JSONObject(params);
		String encodeString = null;
		try {
			encodeString = EncDecryptXor.encrypt(

			URLEncoder.encode(requestJson.toString()),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		map.put("stream", encodeString);
		// One entry of params is also sent unencrypted next to stream, under the same key it has
		// in params.
		map.put("", params.get(""));

		String path = path(postUrl, list, null, map, context);
		String decodeMsg = null;
		try {
			// Reverses the request steps: the reply is decrypted first and then URL-decoded,
			// because decoding before decrypting would act on ciphertext. If either step throws,
			// null is returned, and every caller checks for that.
			decodeMsg = EncDecryptXor.decrypt(path, "");
			decodeMsg = URLDecoder.decode(decodeMsg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		returnMsg = decodeMsg;
		return returnMsg;
	}

	/**
	 * 添加反馈意见
	 */
	public com.garvalin.mobilejet.property.bean.Result createFeedback(
			Map<String, String> params, Context context) {
		String myString = getReturnData(params, HttpConn.PRO_HOST, null,
				context);
		JETLog.d(tag, "modifyUserInfo, post requset,params=" + params);
		JETLog.d(tag, "modifyUserInfo,return myString=" + myString);
		// Same flow as upLoadDisClose without files: a Result is built only for a non-empty code,
		// with content as its message.
		com.garvalin.mobilejet.property.bean.Result result = null;
		try {
			JSONObject jsonObj = new JSONObject(myString);
			if (jsonObj != null) {
				String code = jsonObj.getString("code");
				String message = jsonObj.getString("content");
				if (code != null && !"".equals(code)) {
					result = new com.garvalin.mobilejet.property.bean.Result();
					result.code = code;
					result.message = message;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 物业缴费
	 */
	public List<FeeQueryItem> getFeeQueryitem(Map<String, String> params,
			Context context) {
		// Unlike the other property methods, content here is itself the list and is converted
		// straight into FeeQueryItem entries. null is returned unless code is "200".
		List<FeeQueryItem> feequeryitems = null;
		String myString = getReturnData(params, HttpConn.PRO_HOST, null,
				context);
		JETLog.d(tag, "getFeeQueryitem,params=" + params
				+ ",return myString=" + myString);
		if (myString == null) {
			return feequeryitems;
		}

		try {
			JSONObject jsonObject = new JSONObject(myString);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				Gson gson = new Gson();
				feequeryitems = gson.fromJson(jsonObject.getString("content"),
						new TypeToken<List<FeeQueryItem>>() {
						}.getType());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return feequeryitems;
	}

	/**
	 * 物业缴费-供热费电费
	 */
	public HP getFeeElectricitys(Map<String, String> params, Context context) {

		// Fills an HP from content.records and content.years; HP stays null unless code is "200".
		HP hp = null;
		String myString = getReturnData(params, HttpConn.PRO_HOST, null,
				context);
		JETLog.d(tag, "getFeeElectricitys,params=" + params
				+ ",return myString=" + myString);
		if (myString == null) {
			return hp;
		}

		try {
			JSONObject jsonObject = new JSONObject(myString);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				hp = new HP();
				Gson gson = new Gson();
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("content"));
				hp.feeElectricitys = gson.fromJson(
						jsonObject2.getString("records"),
						new TypeToken<List<FeeElectricity>>() {
						}.getType());
				hp.years = gson.fromJson(jsonObject2.getString("years"),
						new TypeToken<List<String>>() {
						}.getType());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hp;
	}

	public List<RepairCategory> getRepairCategory(Map<String, String> params,
			Context context) {
		// content is converted directly into the category list; categories stays null unless code
		// is "200".
		List<RepairCategory> categories = null;
		String myString = getReturnData(params, HttpConn.PRO_HOST, null,
				context);
		JETLog.d(tag, "parseGetProoertyHome,params=" + params
				+ ",return myString=" + myString);
		if (myString == null) {
			return categories;
		}

		try {
			JSONObject jsonObject = new JSONObject(myString);
			String code = jsonObject.getString("code");
			if (code.equals("200")) {
				HP hp = new HP();
				Gson gson = new Gson();
				categories = gson.fromJson(jsonObject.getString("content"),
						new TypeToken<List<RepairCategory>>() {
						}.getType());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * 获取首图
	 */
	public List<IconLink> parseGetBanner(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseGetBanner,url=" + url + ",return myString="
				+ myString);
		// Returns null for an empty reply. Gson converts the whole reply into the list, and
		// malformed JSON is caught as JsonSyntaxException.
		List<IconLink> result = null;
		if (StringUtils.checkStrNotNull(myString)) {
			Gson gson = new Gson();
			try {
				result = gson.fromJson(myString,
						new TypeToken<List<IconLink>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}// end if
		return result;
	}

	/**
	 * 系统公告
	 */
	public String parseSystemNotice(String url, Context context) {
		String myString = getFile(url, context);
		JETLog.d(tag, "parseSystemNotice,url=" + url + ",return myString="
				+ myString);
		// Returns null when the reply is not an object, and an empty string when the notice key is
		// absent.
		String result = null;
		try {
			result = new JSONObject(myString).optString("notice");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
