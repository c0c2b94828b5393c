/*
 * Keeps a user's collected products in a map keyed by goods id, so each id appears once and the
 * first product added for an id is kept. Adds skip ids already present, and clear resets every
 * held product's count to "0" before emptying the map.
 */
package com.garvalin.mobilejet.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCollect implements Serializable {

  // 用户的商家ID
	private String ownUserId;
	//收藏的商品
	private Map<String, Product> idGoodsMap;

	public MyCollect() {
		this.idGoodsMap = new HashMap<String, Product>();
	}

	public MyCollect(String userId) {
		this();
		this.ownUserId = userId;
	}

	public void clear() {
		// Counts are reset on the shared Product objects, so any other holder of them also sees
		// "0" afterwards.
		Iterator<String> iter = idGoodsMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Product goods = idGoodsMap.get(key);
			goods.setCount("0");
		}
		idGoodsMap.clear();
	}

	public boolean hasGoods(String goodsId) {
		boolean result = false;
		if (goodsId != null) {
			result = idGoodsMap.containsKey(goodsId);
		}
		return result;
	}

	/**
	 * 批量添加商品
	 * 
	 * @param goodsLst
	 */
	public void addCollect(List<Product> goodsLst) {

		if (null != goodsLst && goodsLst.size() > 0) {
			for (Product goods : goodsLst) {
				if (!idGoodsMap.containsKey(goods.getGoods_id())) {
					idGoodsMap.put(goods.getGoods_id(), goods);
				}
			}
		}
	}

	/**
	 * 添加商品
	 * 
	 * @param goods
	 * @return 是否新加入收藏
	 */
	public boolean addCollect(Product goods) {
		boolean isAdd = false;

		// A product with a null id is refused, so the method returns false for it just as for a
		// duplicate.
		if (null != goods && null != goods.getGoods_id()) {
			if (!idGoodsMap.containsKey(goods.getGoods_id())) {
				//收藏中没有此商品
				idGoodsMap.put(goods.getGoods_id(), goods);
				isAdd = true;
			}
		}
		return isAdd;
	}

	/**
	 * 删除 收藏商品
	 * 
	 * @param goodsId
	 */
	public void removeGoods(String goodsId) {
		if (idGoodsMap.containsKey(goodsId)) {
			idGoodsMap.remove(goodsId);
		}
	}

	/**
	 * 获得收藏的商品
	 * 
	 * @return
	 */
	public List<Product> getGoods() {
		// Returns a new list in the map's iteration order, which HashMap does not fix; changing
		// the list leaves the map alone.
		List<Product> goodsLst = new ArrayList<Product>();
		Iterator<String> iter = idGoodsMap.keySet().iterator();
		String key;
		while (iter.hasNext()) {
			key = iter.next();
			goodsLst.add(idGoodsMap.get(key));
		}
		return goodsLst;
	}

	public String getOwnUserId() {
		return ownUserId;
	}

}
