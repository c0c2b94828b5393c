/*
 * Fetches the response text for a URL through the inherited getFile and turns it into app beans.
 * Category and cart lists are parsed with org.json; the order form and the module home page are
 * parsed with Gson. Each method logs the raw response before parsing it. Parse failures are caught
 * and printed, so callers get an empty or partly filled list, a partly filled FormData, or null
 * instead of an exception. The only field is the log tag, so a fresh instance per call works.
 */
package com.garvalin.mobilejet.rycg.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Shipment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.bean.FormData;
import com.garvalin.mobilejet.rycg.bean.ModuleHomeData;
import com.garvalin.mobilejet.rycg.bean.Payment;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.utils.HttpReqHelper;
import com.garvalin.mobilejet.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse extends HttpReqHelper {

    /**
     * Log tag used by each method's debug line.
     */
    private String tag = "JsonParse";

    /**
     * Expects a top-level JSON array and adds one ProductCategory per element, in array order.
     * optString gives an empty string for a missing key, so an absent field never ends the loop.
     * On a JSONException the categories added so far are returned.
     */
    public List<ProductCategory> category(String url, Context context) {
        List<ProductCategory> categorys = new ArrayList<ProductCategory>();

        String myString = getFile(url, context);
        JETLog.d(tag, "category,url=" + url + ",return myString=" + myString);

        try {
            JSONArray jsonArray = new JSONArray(myString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // opt does no type conversion, so the cast relies on each array element being a
                // JSON object.
                JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                ProductCategory categoryInfo = new ProductCategory();
                categoryInfo.setCate_id(jsonObj.optString("cat_id"));
                categoryInfo.setCate_name(jsonObj.optString("cat_name"));
                categoryInfo.setIcon(jsonObj.optString("icon"));
                categoryInfo.setSort_order(jsonObj.optString("sort_order"));
                categoryInfo.setLevel(jsonObj.optString("level"));
                categoryInfo.setChildNum(jsonObj.optString("children_number"));
                categoryInfo.setDesc(jsonObj.optString("cat_desc"));
                categorys.add(categoryInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categorys;
    }

    /**
     * Returns an empty list when the response fails StringUtils.checkStrNotNull. Unlike category,
     * every field is read with getString, so a missing key throws. The catch then returns only the
     * products parsed before that element.
     */
    public List<Product> parseCartgetList(String url, Context context) {
        List<Product> goodsLst = new ArrayList<Product>();
        String myString = getFile(url, context);
        JETLog.d(tag, "parseCartgetList,url=" + url + ",myString = " + myString);

        boolean checkStrNotNull = StringUtils.checkStrNotNull(myString);
        if (!checkStrNotNull) {
            return goodsLst;
        }

        try {
            JSONArray jsonArray = new JSONArray(myString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                Product goods = new Product();
                goods.setRecId(jsonObj.getString("rec_id"));
                goods.setGoods_id(jsonObj.getString("goods_id"));
                goods.setBrand_name(jsonObj.getString("brand_name"));
                goods.setGoods_name(jsonObj.getString("goods_name"));
                goods.setGoods_img(jsonObj.getString("goods_thumb")); // 取thumb
                goods.setMarket_price(jsonObj.getString("market_price"));
                goods.setShop_price(jsonObj.getString("shop_price"));
                goods.setStock(jsonObj.getString("stock"));
                goods.setCount(jsonObj.getString("goods_number"));
                goods.setGood_guig(jsonObj.getString("good_guig"));
                goodsLst.add(goods);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodsLst;
    }

    /**
     * Returns null for a null or empty response. Otherwise the FormData is created before parsing
     * starts. A failure on a later key, such as a missing "payment", still returns the object with
     * address and shipments set and the remaining fields unset.
     */
    public FormData getFormDate(String url, Context cont) {
        String myString = getFile(url, cont);
        JETLog.d(tag, "parseHotelSearch,url=" + url + ",return myString=" + myString);
        FormData formData = null;
        if (myString == null || "".equals(myString)) {
            return formData;
        }
        try {
            formData = new FormData();
            JSONObject jsonObject = new JSONObject(myString);
            Gson gson = new Gson();

            // 解析收货地址
            String address = jsonObject.getString("address");
            formData.address = address;

            // 解析配送方式
            Type type = new TypeToken<List<Shipment>>() {
            }.getType();
            // The "shipment" value is read back as JSON text and passed to Gson with a TypeToken
            // type, because a plain List.class would lose the Shipment element type.
            formData.shipments = gson.fromJson(jsonObject.getString("shipment"), type);

            // 解析支付方式
            Type type2 = new TypeToken<List<Payment>>() {
            }.getType();
            formData.payments = gson.fromJson(jsonObject.getString("payment"), type2);

            // 解析预计到达时间
            Type type3 = new TypeToken<List<String>>() {
            }.getType();
            formData.arrTimes = gson.fromJson(jsonObject.getString("reachtime"), type3);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formData;
    }

    /**
     * Maps the whole response onto ModuleHomeData with Gson. Returns null when the response fails
     * checkStrNotNull or when Gson throws.
     */
    public ModuleHomeData pareseModuleHomeData(String url, Context cont) {
        ModuleHomeData homeData = null;
        String myString = getFile(url, cont);
        JETLog.d(tag, "pareseModuleHomeData,url=" + url + ",return myString=" + myString);
        boolean checkStrNotNull = StringUtils.checkStrNotNull(myString);
        if (!checkStrNotNull) {
            return homeData;
        }

        Gson gson = new Gson();
        try {
            homeData = gson.fromJson(myString, ModuleHomeData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return homeData;
    }
}
