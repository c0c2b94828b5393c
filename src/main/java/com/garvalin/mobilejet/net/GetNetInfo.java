/*
 * Wraps each remote call as a static helper that gathers the non-null arguments into a list of
 * RequestParam key/value pairs, hands that list to a new HttpConn, and passes either its getPost()
 * map or its genUrl() string to a matching method on a new JsonParse, which returns the typed
 * beans. The class has no fields and keeps no state between calls, so methods can be called in any
 * order. Shop calls name an action such as "Product.search" and use snake_case keys like
 * "user_id". Property calls pass an empty action with mode 3, use camelCase keys like "userId",
 * and carry an extra "r" value.
 */
package com.garvalin.mobilejet.net;

import android.content.Context;
import android.util.Log;

import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.Messages;
import com.garvalin.mobilejet.bean.NewOrder;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.property.bean.Article;
import com.garvalin.mobilejet.property.bean.FeeQueryItem;
import com.garvalin.mobilejet.property.bean.Feedback;
import com.garvalin.mobilejet.property.bean.HP;
import com.garvalin.mobilejet.property.bean.Home;
import com.garvalin.mobilejet.property.bean.RepairCategory;
import com.garvalin.mobilejet.property.bean.Result;
import com.garvalin.mobilejet.utils.HttpReqHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method here is static and builds its own HttpConn and JsonParse, so no request shares
 * objects with another.
 */
public class GetNetInfo {

	// 访问网络方式的一个封装
	public static List<Product> GetSearchResult(String area_id, String keyword,
			String order_by, String user_id, Context context) {
		// A null argument leaves its key out of the request rather than sending it empty, so
		// callers can search by any subset of area, keyword, ordering and user.
		String action = "Product.search";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (area_id != null) {
			li.add(new RequestParam("area_id", area_id));
		}
		if (keyword != null) {
			li.add(new RequestParam("keyword", keyword));
		}
		if (order_by != null) {
			li.add(new RequestParam("order_by", order_by));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		Map<String, String> params = userLogin.getPost();

		JsonParse parse = new JsonParse();
		return parse.parseSearch(params, context);
	}

	public static List<Product> searchProducts(String categoryId,
			String keyword, String area_id, String user_id, Context context) {
		// Uses the same "Product.search" action and parseSearch as GetSearchResult, but filters by
		// "category_id" instead of sending an "order_by" key.
		String action = "Product.search";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (categoryId != null) {
			li.add(new RequestParam("category_id", categoryId));
		}
		if (keyword != null) {
			li.add(new RequestParam("keyword", keyword));
		}
		if (area_id != null) {
			li.add(new RequestParam("area_id", area_id));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.parseSearch(params, context);
	}

	public static List<Messages> GetUserAsk(String user_id, Context context) {
		// Uses the three-argument HttpConn constructor without a mode and reads the result through
		// genUrl, so the parser receives a URL rather than a parameter map.
		String action = "User.getMessageList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.getUserAsk(url, context);
	}

	public static List<Product> getNewProductList(String category_id,
			String order, String page, String pagesize, String isExtend,
			Context context) {
		// The Java names differ from the wire keys: isExtend is sent as "extend" and pagesize as
		// "page_size".
		String action = "Product.getList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (category_id != null) {
			li.add(new RequestParam("category_id", category_id));
		}
		if (isExtend != null) {
			li.add(new RequestParam("extend", isExtend));
		}
		if (order != null) {
			li.add(new RequestParam("order", order));
		}
		if (page != null) {
			li.add(new RequestParam("page", page));
		}
		if (pagesize != null) {
			li.add(new RequestParam("page_size", pagesize));
		}
		HttpConn userLogin = new HttpConn(null, action, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		// Logs the full request URL under the tag "MyUrl" before parsing, so the exact query can
		// be checked in logcat.
		Log.i("MyUrl", url);
		return parse.newproduct(url, context);
	}

	public static ExeResult cancelOrder(String user_id, String order_id,
			Context context) {
		// The order and user ids go in the getPost() map, and cancelOrder reads the outcome into
		// an ExeResult.
		String action = "Order.cancelOrder";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (order_id != null) {
			li.add(new RequestParam("order_id", order_id));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}

		HttpConn userLogin = new HttpConn(null, action, 2, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.cancelOrder(params, context);
	}

	public static JsonParse.OrderInfo getOrderInfo(String user_id, String order_id,
			Context context) {
		// Although the result is an order, the action sits under "User", and the request is read
		// through genUrl even though mode 2 is given.
		String action = "User.getOrderInfo";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (order_id != null) {
			li.add(new RequestParam("order_id", order_id));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.getOrderInfo(url, context);
	}

	public static List<Product> readBuyList(String goods_list, Context context) {
		// Makes no request: the goods_list string the caller already holds is parsed locally into
		// Product objects.
		JsonParse parse = new JsonParse();
		return parse.readBuyList(goods_list, context);
	}

	public static List<NewOrder> getOrderHistory(String user_id, String page,
			String pageSize, String starttime, String endtime, Context context) {
		// The time range is sent under the short keys "start" and "end", and a null bound leaves
		// that side of the range out.
		String action = "Order.getList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (page != null) {
			li.add(new RequestParam("page", page));
		}
		if (pageSize != null) {
			li.add(new RequestParam("page_size", pageSize));
		}
		if (starttime != null) {
			li.add(new RequestParam("start", starttime));
		}
		if (endtime != null) {
			li.add(new RequestParam("end", endtime));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.getOrderHistory(url, context);
	}

	public static Product getGoodsInfo(String goods_id, String barcode,
			Context context) {
		// goods_id is sent under the key "product_id". Either id, both or neither may be given,
		// depending on which arguments are non-null.
		String action = "Product.getProductInfo";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goods_id != null) {
			li.add(new RequestParam("product_id", goods_id));
		}
		if (barcode != null) {
			li.add(new RequestParam("barcode", barcode));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.getGoodsInfo(url, context);
	}

	public static JsonParse.Order createOrder(String user_id, String cart,
			String reach_time, String remark, String invoice_head,
			String invoice_content, String shipping_id, String sname,
			String payment, Context context) {
		// The sname argument goes out as "shipping_name", and shipping_id as "shipping_id".
		String action = "Order.createOrder";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (cart != null) {
			li.add(new RequestParam("cart", cart));
		}
		if (invoice_content != null) {
			li.add(new RequestParam("invoice_content", invoice_content));
		}
		if (invoice_head != null) {
			li.add(new RequestParam("invoice_head", invoice_head));
		}
		if (reach_time != null) {
			li.add(new RequestParam("reach_time", reach_time));
		}
		if (remark != null) {
			li.add(new RequestParam("remark", remark));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (shipping_id != null) {
			li.add(new RequestParam("shipping_id", shipping_id));
		}
		if (sname != null) {
			li.add(new RequestParam("shipping_name", sname));
		}
		if (payment != null) {
			li.add(new RequestParam("payment", payment));
		}
		HttpConn userLogin = new HttpConn(null, action,
				2, li);
		// getPost is called here with true, and this is the only call in the class that passes an
		// argument to it. The resulting map goes to sendNewOrder, which returns a JsonParse.Order.
		Map<String, String> params = userLogin.getPost(true);
		JsonParse parse = new JsonParse();
		return parse.sendNewOrder(params, context);
	}

	public static ExeResult modifyPassword(String user_id, String old_password,
			String new_password, Context context) {
		// The old and new passwords travel in the getPost() map, not in a URL, and parsePassword
		// turns the reply into an ExeResult.
		String action = "User.modifyPassword";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (new_password != null) {
			li.add(new RequestParam("new_password", new_password));
		}
		if (old_password != null) {
			li.add(new RequestParam("old_password", old_password));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.parsePassword(params, context);
	}

	public static List<String> getDeliveryTime(String user_id, Context context) {
		List<RequestParam> li = new ArrayList<RequestParam>();
		String action = "Order.getReachTimes";
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, li);
		// The map that getPost returns is not kept. The parser works from the URL built two lines
		// later.
		userLogin.getPost();
		JsonParse parse = new JsonParse();
		String url = userLogin.genUrl();
		return parse.getDeliveryTime(url, context);
	}

	public static List<String> getCmutyLstByArea(Context context) {
		// No parameters are added, so the request carries only what HttpConn adds itself.
		// getDeliveryArea reads the reply as a list of strings.
		List<RequestParam> li = new ArrayList<RequestParam>();
		String action = "System.getDistrictByAreaId";
		HttpConn userLogin = new HttpConn(null, action, li);
		userLogin.getPost();
		JsonParse parse = new JsonParse();
		String url = userLogin.genUrl();
		return parse.getDeliveryArea(url, context);
	}

	public static ExeResult cancelFavorite(String user_id, String goods_id,
			Context contxet) {
		// The context arrives under the parameter name contxet and is passed on to cancelFavorite
		// unchanged.
		String action = "User.cancelFavoriteGoods";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (goods_id != null) {
			li.add(new RequestParam("goods_id", goods_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.cancelFavorite(url, contxet);
	}

	public static List<Product> getGoodsFavorLst(String user_id, String page,
			String pageSize, Context context) {
		// A null page or pageSize leaves that key out, so the request carries no paging values of
		// its own.
		String action = "User.getFavoriteGoodsList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		if (page != null) {
			li.add(new RequestParam("page", page));
		}
		if (pageSize != null) {
			li.add(new RequestParam("page_size", pageSize));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.getGoodsFavorLst(url, context);
	}

	public static ExeResult addFavorite(String user_id, String goods_id,
			Context context) {
		// Mirrors cancelFavorite with the same two keys and a genUrl request, but calls the
		// "User.addFavoriteGoods" action.
		String action = "User.addFavoriteGoods";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goods_id != null) {
			li.add(new RequestParam("goods_id", goods_id));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.addFavorite(url, context);
	}

	public static ExeResult reviewGoods(String platform, String userId,
			String user_name, String goodsId, String content, String rank,
			Context context) {
		// rank is passed as a string, as given. Each of the six fields is sent only when it is
		// non-null, and the reply becomes an ExeResult.
		String action = "User.addGoodsComment";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (platform != null) {
			li.add(new RequestParam("platform", platform));
		}
		if (userId != null) {
			li.add(new RequestParam("user_id", userId));
		}
		if (user_name != null) {
			li.add(new RequestParam("user_name", user_name));
		}
		if (goodsId != null) {
			li.add(new RequestParam("goods_id", goodsId));
		}
		if (content != null) {
			li.add(new RequestParam("content", content));
		}
		if (rank != null) {
			li.add(new RequestParam("rank", rank));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.addGoodsReviews(params, context);
	}

	public static List<ReviewBean> getReviewLst(String goodsId,
			String goodsName, String page, String pageSize, String user_id,
			Context context) {
		String action = "User.getGoodsCommentList";
		List<RequestParam> li = new ArrayList<RequestParam>();
		if (goodsId != null) {
			li.add(new RequestParam("goods_id", goodsId));
		}
		// Unlike the other paging helpers, page and pageSize are also skipped when empty. For
		// example, goodsId "12", page "" and pageSize "10" send only goods_id=12 and page_size=10.
		// goodsName is never sent and is only passed on to parseReviewLst.
		if (page != null && !"".equals(page)) {
			li.add(new RequestParam("page", page));
		}
		if (pageSize != null && !"".equals(pageSize)) {
			li.add(new RequestParam("page_size", pageSize));
		}
		if (user_id != null) {
			li.add(new RequestParam("user_id", user_id));
		}
		HttpConn userLogin = new HttpConn(null, action, 2, li);
		String url = userLogin.genUrl();
		JsonParse parse = new JsonParse();
		return parse.parseReviewLst(url, goodsName, context);
	}
	
	//物业首页；
	public static Home  getProoertyHome(String userId,String r,String communityId,Context context){
		// Property requests use mode 3 with an empty action string, and "r" is sent as its own
		// parameter beside the user and community ids.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(userId!=null){
			li.add(new RequestParam("userId",userId));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		if(communityId != null){
			li.add(new RequestParam("communityId", communityId));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.parseGetProoertyHome(params, context);
	}
	
	//更多页面；
	public static List<Article> getArticles(String categoryId,String page,String pageSize,String userId,String r,Context context){
		// Paging here is sent as "pageSize", not the "page_size" used by the shop calls.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(categoryId !=null){
			li.add(new RequestParam("categoryId", categoryId));
		}
		if(page != null){
			li.add(new RequestParam("page", page));
		}
		if(pageSize != null){
			li.add(new RequestParam("pageSize", pageSize));
		}
		if(userId != null){
			li.add(new RequestParam("userId", userId));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.getArticles(params, context);
	}
	
	//反馈列表
	public static   List<Feedback> getFeedbacks(String page,String pageSize,String userId,String r,String type,Context context){
		// The optional type value narrows the feedback list. Like the other fields, it is omitted
		// when null.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(page != null){
			li.add(new RequestParam("page", page));
		}
		if(pageSize != null){
			li.add(new RequestParam("pageSize",pageSize));
		}
		if(userId != null){
			li.add(new RequestParam("userId", userId));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		if(type != null){
			li.add(new RequestParam("type", type));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.getFeedbacks(params, context);
	}
	
	//上传反馈文件
	
	public static Result  upLoadDisClose(String content,String title,String r,String userId,List<HttpReqHelper.PostFile> postFiles,Context context){
		// The files are not added to the parameter list. They go to upLoadDisClose separately,
		// next to the text-field map built here.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(content != null){
			li.add(new RequestParam("content", content));
		}
		if(title != null){
			li.add(new RequestParam("title", title));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		if(userId != null){
			li.add(new RequestParam("userId", userId));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.upLoadDisClose(postFiles, params, context);
	}
	
	//创建反馈;
	public static Result  createFeedback(String r,String content,String type,String userId,String repairCategory,Context context	){
		// The category is sent under the key "repairCategory".
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		if(content != null){
			li.add(new RequestParam("content", content));
		}
		if(type != null){
			li.add(new RequestParam("type", type));
		}
		if(repairCategory != null){
			li.add(new RequestParam("repairCategory", repairCategory));
		}
		if(userId != null){
			li.add(new RequestParam("userId",userId));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.createFeedback(params, context);
	}
	
	/*
	 * 水电费查询项
	 */
	
	public static List<FeeQueryItem> getFeeQueryitem(String platform,String userId,String r,Context context){
		// The reply is parsed into a list of FeeQueryItem, and the user's platform is included
		// only when it is non-null.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(platform != null){
			li.add(new RequestParam("platform", platform));
		}
		if(userId != null){
			li.add(new RequestParam("userId", userId));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.getFeeQueryitem(params, context);
	}
	
	
	/*
	 * 获取物业住户水电费
	 */
	public static HP getFeeElectricitys(String year,String userId,String r,Context context){
		// year selects the period. A null year sends only the user and "r" values.
		List<RequestParam> li = new ArrayList<RequestParam>();
		if(year != null){
			li.add(new RequestParam("year", year));
		}
		if(userId != null){
			li.add(new RequestParam("userId", userId));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		HttpConn userLogin  = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.getFeeElectricitys(params, context);
	}
	
	/*
	 * 获取报修类别表;
	 */
	
	public static List<RepairCategory> getRepairCategory(String r,String userId,Context context){
		// Sends just "userId" and "r", and the reply is parsed into a list of RepairCategory
		// entries.
		List<RequestParam> li = new ArrayList<RequestParam>();
		
		if(userId != null){
			li.add(new RequestParam("userId", userId));
		}
		if(r != null){
			li.add(new RequestParam("r", r));
		}
		HttpConn userLogin = new HttpConn(null, "", 3, li);
		Map<String, String> params = userLogin.getPost();
		JsonParse parse = new JsonParse();
		return parse.getRepairCategory(params, context);
	}
	
}
