/*
 * Keeps one user's favourite goods ids in a list without duplicates. Every add checks contains
 * first, and the Goods overloads pass goods_id on to the String ones.
 */
package com.garvalin.mobilejet.bmfw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCollect implements Serializable {

	private String ownUserId;
	private List<String> goodsIDLst = new ArrayList<String>();

	public MyCollect() {
	}

	public MyCollect(String ownUserId) {
		this();
		this.ownUserId = ownUserId;
	}

	/**
	 * 清空
	 */
	public void clear() {
		goodsIDLst.clear();
	}

	/**
	 * 是否有该收藏商品
	 * 
	 * @param goodsID
	 */
	public boolean hasGoods(String goodsID) {
		if (goodsID == null) {
			return false;
		}
		return goodsIDLst.contains(goodsID);
	}

	/**
	 * 添加收藏
	 * 
	 * @param newCollects
	 */
	public void addCollect(List<String> newCollects) {
		// Entries are appended as given, untrimmed and unchecked, unlike in the single-id
		// overload. A null or empty list does nothing.
		if (newCollects != null && newCollects.size() > 0) {
			for (String goodsID : newCollects) {
				if (!goodsIDLst.contains(goodsID)) {
					goodsIDLst.add(goodsID);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * 添加商品到收藏列表
	 * 
	 * @param goods
	 * @return true:添加成功,false:已经存在
	 */
	public boolean addCollect(Goods goods) {
		if (goods != null) {
			return addCollect(goods.goods_id);
		} else {
			return false;
		}
	}

	/**
	 * 添加商品到收藏列表
	 * 
	 * @param goodsID
	 * @return true:添加成功,false:已经存在或者无效的id
	 */
	public boolean addCollect(String goodsID) {
		// Blank ids are rejected and the rest are trimmed, so " 7 " is stored as "7" and a later
		// call with "7" returns false.
		if (goodsID == null || "".equals(goodsID.trim())) {
			return false;
		}
		goodsID = goodsID.trim();
		if (goodsIDLst.contains(goodsID)) {
			return false;
		} else {
			goodsIDLst.add(goodsID);
			return true;
		}
	}

	/**
	 * 移除收藏
	 * 
	 * @param goodsID
	 */
	public void removeCollect(String goodsID) {
		// The id is matched exactly as given, without the trim that is applied when adding.
		if (goodsID == null || "".equals(goodsID.trim())) {
			return;
		}
		if (goodsIDLst.contains(goodsID)) {
			goodsIDLst.remove(goodsID);
		}
	}

	/**
	 * 移除收藏
	 * 
	 * @param goods
	 */
	public void removeCollect(Goods goods) {
		if (goods != null) {
			removeCollect(goods.goods_id);
		}
	}

	public String getOwnUserId() {
		return ownUserId;
	}

}
