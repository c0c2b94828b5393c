/*
 * Keeps a cart as a map from store id to spec id to CartDishBean, shared through a lazily created
 * instance. Removal never leaves a store with an empty dish map, and count, list and total each
 * read one store's map. saveCartDishData writes spec ids and quantities to the "cartDishList"
 * preferences under per-user keys from cartKey, and loadCartDishData reads one store back as raw
 * strings without rebuilding beans.
 */
package com.garvalin.mobilejet.hotel.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopCart implements Serializable{
	float totalPrice ;
	private static ShopCart instance ;
	Map<String, Map<String, CartDishBean>> storeId2DishMap;

	public ShopCart() {
		super();
		storeId2DishMap = new HashMap<String, Map<String,CartDishBean>>();
	}
	
	/**
	 * Not synchronized: the first caller creates the instance and later callers share it, though
	 * the public constructor can still make separate carts.
	 */
	public static ShopCart getInstance() {
		if (instance == null) {
			instance = new ShopCart();
		}
		return instance;
	}
	
	public void clear() {
		storeId2DishMap.clear();
	}
	
	/**
	 * Ignores a null store id, dish or label. For a spec already in the store's map, the quantity
	 * is overwritten, not added: existing 2 with incoming 5 gives 5, and incoming 0 removes the
	 * dish, searching every store. A new spec is stored as the given bean, even at quantity 0.
	 */
	public void addShopCart(String storeId, CartDishBean dish) {
		if (storeId != null && dish != null && dish.getLabel() != null) {
			if (storeId2DishMap.get(storeId) != null) {
				Map<String, CartDishBean> dishBeanMap = storeId2DishMap.get(storeId);
				
				if (dishBeanMap.containsKey(dish.getSpecId())) {
					CartDishBean existDish = dishBeanMap.get(dish.getSpecId());
					if (dish.getQuantity() == 0) {
						removeCartDish(existDish.getSpecId());
					} else {
						existDish.setQuantity(dish.getQuantity());
					}
					
				} else {
					dishBeanMap.put(dish.getSpecId(), dish);
				}
			} else {
				Map<String, CartDishBean> dishBeanMap = new HashMap<String, CartDishBean>();
				storeId2DishMap.put(storeId, dishBeanMap);
				dishBeanMap.put(dish.getSpecId(), dish);
			}
		}
	}
	
	/**
	 * Scans stores in map order and removes specId from each one that holds it. When a store's map
	 * had only that entry, the size being read before the remove, the store itself is dropped and
	 * the scan stops.
	 */
	public void removeCartDish(String specId) {
		Iterator<String> iter = storeId2DishMap.keySet().iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			Map<String, CartDishBean> cartDishBeanMap = storeId2DishMap.get(key);
			if(!cartDishBeanMap.containsKey(specId)) {
				continue;
			}
			int size = cartDishBeanMap.size();
			cartDishBeanMap.remove(specId);
			if (size == 1) {
				storeId2DishMap.remove(key);
				// Stopping here also keeps the key iterator from advancing after the outer map was
				// changed directly, which would throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	/**
	 * Sums quantities rather than counting specs, so quantities 2 and 3 give 5. An unknown store
	 * gives 0.
	 */
	public int getCartDishCount(String storeId) {
		int count = 0;
		Map<String, CartDishBean> cartDishBeanMap = storeId2DishMap.get(storeId);
		if (cartDishBeanMap != null) {
			Iterator<String> iter2 = cartDishBeanMap.keySet().iterator();
			while(iter2.hasNext()) {
				String key2 = iter2.next();
				if (cartDishBeanMap.get(key2) != null) {
					count += cartDishBeanMap.get(key2).getQuantity();
				}
			}
			return count;
		} else {
			return count;
		}
	}
	
	/**
	 * Returns a fresh list in HashMap order, empty for an unknown store. Its elements are the
	 * cart's own beans, so changing one changes the cart.
	 */
	public List<CartDishBean> getCartDishes(String storeId) {
		List<CartDishBean> goodsLst = new ArrayList<CartDishBean>();
		Map<String, CartDishBean> cartDishBeanMap = storeId2DishMap.get(storeId);
		if (cartDishBeanMap != null) {
			Iterator<String> iter2 = cartDishBeanMap.keySet().iterator();
			while(iter2.hasNext()) {
				String key2 = iter2.next();
				goodsLst.add(cartDishBeanMap.get(key2));
			}
			return goodsLst;
		} else {
			return goodsLst;
		}
	}
	
	/**
	 * 购物车的键: 用户 id (未登录为 "0") + "_" + storeId; 登录后 DishLstFragment 把 "0_" 下的购物车复制到用户的键下
	 */
	private static String cartKey(Context context, String storeId) {
		String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", null);
		return (userId == null ? "0" : userId) + "_" + storeId;
	}

	/*
	 * specId#qty|specId#qty|specId#qty...
	 */
	public Map<String, String> loadCartDishData(Context context, String storeId) {
		// Entries live under cartKey(context, storeId) in the "cartDishList" preferences. The trailing "|"
		// written by saveCartDishData adds no empty entry, because split drops trailing empty
		// strings. E.g. "a#2|b#1|" gives {a=2, b=1}. Quantities stay strings.
		String key = cartKey(context, storeId);
		SharedPreferences cartDishPref = context.getSharedPreferences("cartDishList", Context.MODE_PRIVATE);
		String value = cartDishPref.getString(key, null);
		Map<String, String> cartDishIdNumMap = new HashMap<String, String>();
		if (value != null) {
			String[] idNumArray = value.split("\\|"); 
			if (idNumArray.length > 0) {
				for (int i = 0, len = idNumArray.length; i < len; i++) {
					// Each entry needs a "#", or tmp[1] throws ArrayIndexOutOfBoundsException. A
					// repeated id keeps its last quantity.
					String[] tmp = idNumArray[i].split("#");
					String id = tmp[0];
					String num = tmp[1];
					cartDishIdNumMap.put(id, num);
				}
			}
		}
		return cartDishIdNumMap;
	}
	
	/**
	 * Clears the store only in memory; its saved entry stays until removeXMLCartDishData runs.
	 */
	public void removeMemCartDishData(String storeId) {
		storeId2DishMap.remove(storeId);
	}
	
	public void removeXMLCartDishData(Context context, String storeId) {
		SharedPreferences cartDishPref = context.getSharedPreferences("cartDishList", Context.MODE_PRIVATE);
		SharedPreferences.Editor cartDishPrefEd = cartDishPref.edit();
		
		String key = cartKey(context, storeId);
		// Removes only the current user's entry for this store; commit writes synchronously.
		cartDishPrefEd.remove(key).commit();
	}
	
	/*数据格式以"|"、"#"分隔  specId#qty|specId#qty|specId#qty...**/
	public void saveCartDishData(Context context) {
		// Writes one entry per store held in memory. Saved entries for stores no longer in memory
		// stay as they were, and an empty cart commits nothing. For example, store s1 with a at 2
		// and b at 1 gives "a#2|b#1|", in HashMap order.
		SharedPreferences cartDishPref = context.getSharedPreferences(
				"cartDishList", Context.MODE_PRIVATE);
		SharedPreferences.Editor cartDishPrefEd = cartDishPref.edit();
		if (storeId2DishMap.size() > 0) {
			Iterator<String> iter = storeId2DishMap.keySet().iterator();
			while (iter.hasNext()) {
				String storeId = iter.next();
				String key = cartKey(context, storeId);
				StringBuilder valueSb = new StringBuilder();
				Map<String, CartDishBean> cartDishBeanMap = storeId2DishMap
						.get(storeId);
				if (cartDishBeanMap.size() > 0) {
					Iterator<String> iter2 = cartDishBeanMap.keySet()
							.iterator();
					while (iter2.hasNext()) {
						String specId = iter2.next();
						CartDishBean cartDish = cartDishBeanMap.get(specId);
						valueSb.append(specId);
						valueSb.append("#");
						valueSb.append("" + cartDish.getQuantity());
						valueSb.append("|");
					}
				}
				if (valueSb.length() > 0) {
					cartDishPrefEd.putString(key, valueSb.toString());
				}
			}
			cartDishPrefEd.commit();
		}
	}
	
	/**
	 * 计算总价时 采用BigDecimal 避免 float本身的计算误差
	 */
	public float getTotalFee(String storeId) {
		// Adds quantity times price for each item with BigDecimal and turns the sum back to float
		// after each item: 2 × 12.50 plus 1 × 3.10 gives 25.0, then 28.1. Float.toString feeds the
		// float's short decimal form back in. An item whose price fails to parse, or that raises
		// any other exception, is skipped and the sum goes on.
		float fee = 0.0f;
		List<CartDishBean> goodsLst = getCartDishes(storeId);
		if (goodsLst != null && goodsLst.size() > 0) {
			for (CartDishBean goods : goodsLst) {
				BigDecimal qty = new BigDecimal(Integer.toString(goods
						.getQuantity()));
				BigDecimal currentFee = new BigDecimal(Float.toString(fee));
				try {
					BigDecimal pce = new BigDecimal(goods.getPrice());
					fee = currentFee.add(qty.multiply(pce)).floatValue();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fee;
	}
}
