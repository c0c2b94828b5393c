/*
 * Static entry points that each build a request for one named server action and turn it into a URL
 * with HttpConn.genUrl. Each passes that URL to a fresh JsonParse method and returns the parsed
 * result unchanged. A null argument drops the matching request parameter instead of sending it.
 */
package com.garvalin.mobilejet.rycg.service;

import android.content.Context;

import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.bean.FormData;
import com.garvalin.mobilejet.rycg.bean.ModuleHomeData;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.rycg.net.JsonParse;

import java.util.ArrayList;
import java.util.List;

public class DataService {
    public static ModuleHomeData getModuleHomeData(String project, Context context) {
        String action = "System.getPage";
        // "project" is added only when non-null; a null project sends the action with an empty
        // parameter list.
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (project != null) {
            li.add(new RequestParam("project", project));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        return parse.pareseModuleHomeData(url, context);
    }

    /**
     * Same pattern with "parent_id": a null id requests the list without that parameter.
     */
    public static final List<ProductCategory> GetCategoryList(String id, Context context) {
        String action = "Category.getCategoryList";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (id != null) {
            li.add(new RequestParam("parent_id", id));
        }
        HttpConn userLogin = new HttpConn(null, action, li);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        return parse.category(url, context);
    }

    public static List<Product> getCartList(Context context) {
        String action = "Cart.getList";
        // The cart action passes null instead of a parameter list.
        HttpConn userLogin = new HttpConn(null, action, null);
        String url = userLogin.genUrl();
        JsonParse parse = new JsonParse();
        return parse.parseCartgetList(url, context);

    }

    // 获取配送方式和支付方式
    public static FormData getFormDate(String userId, Context context) {
        String action = "Order.getFormData";
        List<RequestParam> li = new ArrayList<RequestParam>();
        if (userId != null) {
            li.add(new RequestParam("user_id", userId));
        }
        JsonParse parse = new JsonParse();
        // Uses the four-argument HttpConn constructor, unlike the other actions. The URL is still
        // generated before the parse call.
        HttpConn formDataConn = new HttpConn(null, action, 2, li);
        String url = formDataConn.genUrl();
        return parse.getFormDate(url, context);

    }
}
