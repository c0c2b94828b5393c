/*
 * Serializable goods record identified by goods_id. ShopCart stores copies made by getClone and
 * uses count as the cart quantity, resetting it to 0 when an item is removed.
 */
package com.garvalin.mobilejet.bmfw.bean;

import java.io.Serializable;

public class Goods implements Serializable, Cloneable {
	public String goods_id;
	public String store_id;
	public String cate_id;
	public String goods_name;
	public String brand;
	public String price; // 本店价
	public String image;
	public String stock;// 该商品现有库存
	public String summary;
	public String spec_id;
	public String views;// 浏览次数
	public String comments;// 评论数
	public String is_promote;// 1是促销商品
	public String sales;// 当月销量
	public String sort_order;// 这个应该是类别的排序
	public String promote_price;// 促销价
	public String market_price;// 市场价

	public int is_collected;// 是否收藏
	public int count = 0;// 要预定的数量

	/**
	 * 商品信息
	 */
	@Override
	public String toString() {
		return "goodsName:" + this.goods_name + ",brand:" + this.brand
				+ ",comments:" + this.comments + ",price:" + this.price
				+ ",marketPrice:" + this.market_price;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Public wrapper around the protected clone. Object.clone copies fields shallowly, so the
	 * String fields are shared while count is independent in each copy.
	 */
	public Goods getClone() throws CloneNotSupportedException {
		return (Goods) clone();
	}

	/**
	 * True only when obj is a Goods whose goods_id is non-null and equal to this one's. For
	 * example, two items with id "12" match, but an item with a null id never equals anything, not
	 * even itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof Goods) {
			Goods goods = (Goods) obj;
			if (goods.goods_id != null) {
				return goods.goods_id.equals(this.goods_id);
			} else {
				return false;
			}
		}
		return false;
	}
}
