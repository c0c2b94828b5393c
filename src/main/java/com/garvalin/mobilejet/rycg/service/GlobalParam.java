/*
 * Process-wide state held in one eagerly created instance. It keeps the fragment tag lists used
 * for page switching and an in-memory map from goods id to cart quantity. User, shipping, about
 * and weather values live in the default SharedPreferences. The cart map is filled from a list by
 * initRycgMemCart, then changed locally by addProduct, removeProduct and the step methods, and
 * getCartAllProdsTotalNumber sums it. addCart checks stock, count and limit on the calling thread,
 * then calls the service package's DataService.addCart on a new thread and posts the Result to the
 * caller's Handler.
 */
package com.garvalin.mobilejet.rycg.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bean.MyCollect;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GlobalParam {

    /**
     * Created when the class loads, so getInstace returns the same non-null object on every call.
     */
    private static GlobalParam globalParam = new GlobalParam();

    /**
     * Ordered tag list. addFgTag moves a tag to the end, so the last entry is the one added most
     * recently. It is null until inittabSpecFgTaglst runs.
     */
    public List<String> fragmentTagLst;

    public List<String> tabSpecFgTagLst;// 做为基本页面切换的tag

    /**
     * Quantities keyed by goods id. Whether a key is present is what incCartNumsByOne and
     * descCartNumsByOne check before changing anything.
     */
    private Map<String, Integer> prod2CartNums = new HashMap<String, Integer>();// productId:productCount

    public MyCollect myCollect = new MyCollect();// 我的收藏

    /**
     * Read once from the application instance during class initialization, so
     * JETApplication.getInstance must already return it by then.
     */
    public static String version = JETApplication.getInstance().getAppVersionName();

    private GlobalParam() {
    }

    /**
     * Replaces both lists with new ones holding the same four base tags. "home" is appended to
     * both only when role_id is not 2 and projectId is 1 or 4. Example: projectId 4 with role_id 1
     * gives five tags; projectId 4 with role_id 2 gives four.
     */
    public void inittabSpecFgTaglst(int projectId, int role_id) {
        fragmentTagLst = new ArrayList<String>();
        tabSpecFgTagLst = new ArrayList<String>();

        fragmentTagLst.add("list");
        fragmentTagLst.add("bottomSearchFragment");
        fragmentTagLst.add("cart");
        fragmentTagLst.add("more");
        tabSpecFgTagLst.add("list");
        tabSpecFgTagLst.add("bottomSearchFragment");
        tabSpecFgTagLst.add("cart");
        tabSpecFgTagLst.add("more");
        if (role_id != 2) {
            if (projectId == 4 || projectId == 1) {
                fragmentTagLst.add("home");
                tabSpecFgTagLst.add("home");
            }
        }
    }

    public static GlobalParam getInstace() {
        return globalParam;
    }

    public List<String> getFragmentTagLst() {
        return fragmentTagLst;
    }

    public List<String> getBaseFragmentTagLst() {
        return tabSpecFgTagLst;
    }

    /**
     * An existing entry grows by the product's count, or by 1 if the count doesn't parse: a stored
     * 2 plus count "3" gives 5. A new entry takes the count, or 1 when the count is null. In that
     * branch the parse is not guarded, so a non-null count must be an integer.
     */
    public void addProduct(Product product) {
        if (prod2CartNums.containsKey(product.getGoods_id())) {
            int number = 1;
            try {
                number = Integer.parseInt(product.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int currNums = prod2CartNums.get(product.getGoods_id());
            prod2CartNums.put(product.getGoods_id(), currNums + number);
        } else {
            int count;
            String countStr = product.getCount();
            if (countStr == null) {
                count = 1;
            } else {
                count = Integer.parseInt(countStr);
            }
            prod2CartNums.put(product.getGoods_id(), count);
        }
    }

    /**
     * Drops the whole entry whatever its quantity. A null product or a null goods id leaves the
     * map unchanged.
     */
    public void removeProduct(Product product) {
        if (product == null || prod2CartNums == null) {
            return;
        }

        if (product.getGoods_id() != null) {
            prod2CartNums.remove(product.getGoods_id());
        }
    }

    public void clearRycgMemCart() {
        if (prod2CartNums != null) {
            prod2CartNums.clear();
        }
    }

    /**
     * Only changes products already in the map; an unknown id is ignored rather than added with 1.
     */
    public void incCartNumsByOne(Product product) {
        if (prod2CartNums.containsKey(product.getGoods_id())) {
            int number = prod2CartNums.get(product.getGoods_id());
            number++;
            prod2CartNums.put(product.getGoods_id(), number);
        }
    }

    /**
     * Has no lower bound and keeps the entry at 0 or below; only removeProduct or a clear takes it
     * out.
     */
    public void descCartNumsByOne(Product product) {
        if (prod2CartNums.containsKey(product.getGoods_id())) {
            int number = prod2CartNums.get(product.getGoods_id());
            number--;
            prod2CartNums.put(product.getGoods_id(), number);
        }
    }

    /**
     * Sums every stored quantity: {a:2, b:3} gives 5, and an empty map gives 0.
     */
    public int getCartAllProdsTotalNumber() {
        Set<Entry<String, Integer>> entrySet = prod2CartNums.entrySet();
        Iterator<Entry<String, Integer>> iterator = entrySet.iterator();
        int num = 0;
        while (iterator.hasNext()) {
            Entry<String, Integer> entry = iterator.next();
            int num1 = entry.getValue();
            num += num1;
        }
        return num;
    }

    /**
     * Moves an existing tag to the end instead of adding a duplicate: [list, cart] plus "list"
     * becomes [cart, list]. inittabSpecFgTaglst must run first, since fragmentTagLst starts out
     * null.
     */
    public void addFgTag(String tag) {
        if (tag != null) {
            if (fragmentTagLst.contains(tag)) {
                fragmentTagLst.remove(tag);
            }
            fragmentTagLst.add(tag);
        }
    }

    /**
     * Returns null when the context is null or when no id was saved.
     */
    public String getUserId(Context context) {
        String id = null;
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            id = pref.getString("user_id", null);
        }
        return id;
    }

    public void setUserId(String userid, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the id is stored by the time this returns.
        sp.edit().putString("user_id", userid).commit();

    }

    /**
     * 用于初始化在购物车列表中标记显示每个商品前面带的购买的数量
     * 
     * @param list
     */
    public void initRycgMemCart(List<Product> list) {
        // A null list leaves the map as it was; otherwise the map is rebuilt from scratch. A count
        // that doesn't parse becomes 1, and a goods id listed twice keeps the later count.
        if (list != null) {
            if (prod2CartNums != null) {
                prod2CartNums.clear();
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Product product = list.get(i);
                int count = 1;
                try {
                    count = Integer.parseInt(product.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prod2CartNums.put(product.getGoods_id(), count);

            }
        }
    }

    /**
     * 刷新购物车更新操作
     * 
     * @param context
     */
    public void notifyReloadCartData(Context context) {
        // The broadcast is sent only when a context is given; a null context does nothing.
        Intent intent = new Intent("com.garvalin.intent.action.LOAD_CARTDATAS");
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * 更新购物车数量
     * 
     * @param context
     */
    public void notifyCartDataChange(Context context) {
        Intent intent = new Intent("com.garvalin.intent.action.UPDATE_CART_COUNTS");
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public String getValidcode(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("validcode", null);
    }

    public void setValidcode(String need_validcode, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("validcode", need_validcode).commit();
    }

    /**
     * Stored as text; getShippingLimitAmount parses it back as a float.
     */
    public void setShippingLimitAmount(String amount) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        sp.edit().putString("limitamount", amount).commit();
    }

    public void setShippingFee(String amount) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        sp.edit().putString("feeamount", amount).commit();
    }

    /**
     * Missing or blank text gives 0; otherwise the trimmed text is parsed with Float.parseFloat.
     */
    public float getShippingLimitAmount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        float limitAmount = 0.00f;
        if (sp != null) {
            String amount = sp.getString("limitamount", null);
            if (amount == null || "".equals(amount.trim())) {
                return limitAmount;
            } else {
                limitAmount = Float.parseFloat(amount.trim());
            }
        }
        return limitAmount;
    }

    /**
     * Tries an integer parse first and falls back to a float: "12" gives 12.0, while "12.5" fails
     * the integer parse and gives 12.5. Missing or blank text gives 0.
     */
    public float getShippingFee() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        float momey = 0.00f;
        if (sp != null) {
            String amount = sp.getString("feeamount", null);
            if (amount == null || "".equals(amount.trim())) {
                return momey;
            } else {
                amount = amount.trim();
                try {
                    momey = Integer.parseInt(amount);
                } catch (Exception e) {
                    momey = Float.parseFloat(amount);
                }

            }
        }
        return momey;
    }

    public void setShippingLimitNotes(String notes) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        sp.edit().putString("limitnotes", notes).commit();
    }

    public void setIsExpercenNotes(String notes) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        sp.edit().putString("exprence", notes).commit();
    }

    public String getIsExpercenNotes() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("exprence", null);
    }

    public String getShippingLimitNotes() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("limitnotes", null);
    }

    /**
     * 根据用户id判断用户类型：空或无法解析返回0，id为负数返回2，否则返回1
     * 
     * @param userid
     * @return flag
     */
    public static int getUserType(String userid) {

        // The blank check trims, but the parse uses the untrimmed id: " 5" passes the check, fails
        // Integer.parseInt and returns 0. "-3" returns 2 and "0" returns 1.
        int flag = 0;
        if (null == userid || "".equals(userid.trim())) {
            return flag;
        }
        try {
            int uid = Integer.parseInt(userid);
            if (uid < 0) {
                flag = 2;
            } else {
                flag = 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public void setUpDate(String date) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        sp.edit().putString("update", date).commit();
    }

    public String getUpdate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("update", null);
    }

    public void setAbout(String about) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        sp.edit().putString("about", about).commit();
    }

    public String getAbout() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("about", null);
    }

    /**
     * Uses 0 as the what code of the Handler message.
     */
    public static void addCart(final Product product, View v, final Handler addHandler, final Context context) {
        addCart(0, product, v, addHandler, context);
    }

    /**
     * An unparsable stock aborts with a toast. buy_Limit falls back to 100 and the count to 1. The
     * count may be at most the limit, so a count of 100 with limit 100 is accepted.
     */
    public static void addCart(final int what, final Product product, View v, final Handler addHandler,
            final Context context) {
        // Checks run in this order: stock, then count against stock, then count against limit.
        // Each failure shows a toast and skips the server call. Example: stock 5 with count 6
        // stops at the stock check; stock 50, count 30 and limit 20 stops at the limit check.
        int stock;
        int buy_Limit = 100;
        try {
            stock = Integer.parseInt(product.getStock());
        } catch (Exception e) {
            Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        try {
            buy_Limit = Integer.parseInt(product.getBuy_limit());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (stock > 0) {
            int buyCount = 1;
            try {
                buyCount = Integer.parseInt(product.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (buyCount > stock) {
                Toast.makeText(context, "超出库存了", 300).show();
            } else {
                if (buyCount <= buy_Limit) {

                    // Each call starts its own thread for the server request. The count is parsed
                    // again there with the same fallback of 1, and the user id is read from
                    // preferences on that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int count = 1;
                            try {
                                count = Integer.parseInt(product.getCount());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Result result = com.garvalin.mobilejet.service.DataService.addCart(GlobalParam.getInstace()
                                    .getUserId(context), product.getGoods_id(), // 商品id
                                    Integer.toString(count), // 商品数量
                                    context);
                            // The Result goes back through the caller's Handler with the given
                            // what code, so it is handled on the thread that owns that Handler.
                            Message msg = addHandler.obtainMessage();
                            msg.obj = result;
                            msg.what = what;
                            addHandler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    Toast.makeText(context, "此商品最多可以购买" + buy_Limit + "件", 300).show();
                }
            }
        } else {
            // With zero or negative stock the view v is shaken. This is the only use of v, so it
            // must be non-null in that case.
            Toast.makeText(context, "此商品暂无库存", 300).show();
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_x);// 加载动画资源文件
            v.startAnimation(shake);

        }
    }

    /**
     * Weather values are stored as strings. Each setter commits at once, and each getter returns
     * null when nothing was stored.
     */
    public static void setWeatherText(String weatherText) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        Editor edit = sp.edit();
        edit.putString("weatherText", weatherText).commit();

    }

    public static void setTempText(String temText) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        Editor edit = sp.edit();
        edit.putString("temText", temText).commit();
    }

    public static void setWeathicon(String icon) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        Editor edit = sp.edit();
        edit.putString("weathericon", icon).commit();
    }

    public static String getWeathericon() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("weathericon", null);
    }

    public static String getWeatherText() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("weatherText", null);
    }

    public static String getTempText() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JETApplication.getInstance());
        return sp.getString("temText", null);
    }
}
