/*
 * Process-wide cart created lazily by getInstance. It maps goods_id to a Goods copy owned by the
 * cart, whose count is the quantity. addShopCart enforces stock limits, the reader methods walk
 * the map, and the removal methods zero counts before dropping entries.
 */
package com.garvalin.mobilejet.bmfw.bean;

import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 健管家 购物车
 * 
 */
public class ShopCart implements Serializable {
	private static ShopCart instance;
	private String tag = "ShopCart";

	/**
	 * Values are clones made in addShopCart, so later edits to the caller's Goods do not change
	 * cart quantities.
	 */
	Map<String, Goods> idGoodsMap = new HashMap<String, Goods>();
	String ownUserId;
	float totalPrice;

	private ShopCart() {
	}

	public static ShopCart getInstance() {
		if (instance == null) {
			instance = new ShopCart();
		}
		return instance;
	}

	/**
	 * 清空
	 */
	public void clear() {
		Iterator<String> iter = idGoodsMap.keySet().iterator();
		while (iter.hasNext()) {
			final String key = iter.next();
			Goods info = idGoodsMap.get(key);
			// Counts are zeroed before the map is cleared, so references taken earlier from
			// getGoods read 0 afterwards.
			info.count = 0;
		}
		idGoodsMap.clear();
	}

	/**
	 * 购物车中是否有该商品
	 * 
	 * @param goodsID
	 */
	public boolean hasGoods(String goodsID) {
		if (goodsID == null) {
			return false;
		}
		return idGoodsMap.containsKey(goodsID);
	}

	/**
	 * 添加商品到购物车
	 * 
	 * @param goods
	 * @return true:添加成功,false:添加失败
	 */
	public boolean addShopCart(Goods goods) {
		if (goods == null || goods.goods_id == null) {
			return false;
		}

		// Changes the caller's object: the first spec's price and spec_id replace its own before
		// any copy is taken.
		if (goods instanceof GoodsInfo) {
			GoodsInfo goodsInfo = (GoodsInfo) goods;
			if (goodsInfo.goodsSpecs != null && goodsInfo.goodsSpecs.length > 0) {
				goods.price = goodsInfo.goodsSpecs[0].price;
				goods.spec_id = goodsInfo.goodsSpecs[0].spec_id;
			}
		}

		if (idGoodsMap.containsKey(goods.goods_id)) {
			Goods info = idGoodsMap.get(goods.goods_id);
			// An empty stored stock is filled from the incoming goods, so later calls can enforce
			// a limit.
			if ((info.stock == null || info.stock.trim().equals(""))
					&& goods.stock != null && !goods.stock.trim().equals("")) {
				info.stock = goods.stock;
			}
			int stock = 0;
			try {
				// A null, empty or non-numeric stock leaves stock at 0. Null or empty then means
				// no limit, while text such as "n/a" makes every add fail.
				stock = Integer.parseInt(info.stock);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			JETLog.d(tag, "goods stock=" + stock + ",goods.count="
					+ goods.count);
			// An incoming count of 0 means add one. With 2 in the cart and stock "3", this gives 3
			// and succeeds, and the next call gives 4 and fails.
			if (goods.count == 0) {
				int tmpCount = info.count + 1;
				if (info.stock == null || info.stock.trim().equals("")
						|| tmpCount <= stock) {
					info.count = tmpCount;
					return true;
				}
				return false;
			} else {
				int tmpCount = info.count + goods.count;
				if (info.stock == null || info.stock.trim().equals("")
						|| tmpCount <= stock) {
					info.count = tmpCount;
					return true;
				}
				return false;
			}
		} else {
			int stock = 0;
			try {
				try {
					stock = Integer.parseInt(goods.stock);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// A new item needs max(count, 1) to be within stock. The stored clone starts at 1
				// when the caller's count is 0.
				if (goods.stock == null || goods.stock.trim().equals("")
						|| (goods.count == 0 ? 1 : goods.count) <= stock) {
					Goods clone = goods.getClone();
					if (clone.count == 0) {
						clone.count = 1;
					}
					idGoodsMap.put(goods.goods_id, clone);
					JETLog.d(tag, "clonse success and put goods into cart");
					return true;
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 从购物车移除商品
	 * 
	 * @param goodsID
	 */
	public void removeGoods(String goodsID) {
		if (idGoodsMap.containsKey(goodsID)) {
			Goods info = idGoodsMap.get(goodsID);
			info.count = 0;
			idGoodsMap.remove(goodsID);
		}
	}

	/**
	 * 购物车中商品总数
	 */
	public int getCartGoodsCount() {
		int count = 0;
		Iterator<String> iter = idGoodsMap.keySet().iterator();
		while (iter.hasNext()) {
			final String key = iter.next();
			Goods info = idGoodsMap.get(key);
			count += info.count;
		}
		return count;
	}

	/**
	 * Returns a new list holding the stored objects themselves, in HashMap order.
	 */
	public List<Goods> getGoods() {
		List<Goods> goodsLst = new ArrayList<Goods>();
		Iterator<String> iter = idGoodsMap.keySet().iterator();
		while (iter.hasNext()) {
			final String key = iter.next();
			Goods info = idGoodsMap.get(key);
			goodsLst.add(info);
		}
		return goodsLst;
	}

	/**
	 * 购物车总价
	 */
	public float getTotalFee() {
		float fee = 0;
		List<Goods> goodsLst = getGoods();
		if (goodsLst != null && goodsLst.size() > 0) {
			for (Goods goods : goodsLst) {
				// The promotion price applies when is_promote is "1". For example, count 2 at
				// promote_price "9.5" adds 19.0, and a price that fails to parse adds nothing for
				// that item.
				if (goods.is_promote != null && goods.is_promote.equals("1") && goods.promote_price != null) {
					try {
						fee += goods.count * Float.parseFloat(goods.promote_price);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (StringUtils.checkStrNotNull(goods.price)) {
							fee += goods.count * Float.parseFloat(goods.price);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fee;
	}
}
