/*
 * Goods detail that adds images, specs and a description. ShopCart copies the first spec's price
 * and spec_id onto it.
 */
package com.garvalin.mobilejet.bmfw.bean;

import java.io.Serializable;

/**
 * 商品详情
 *
 */
public class GoodsInfo extends Goods implements Serializable {
	public String[] goodsImgs;
	public GoodsSpec[] goodsSpecs;
	public String description;

	public static final class GoodsSpec {
		public String spec_id;
		public String stock;
		public String price;
		public String name;
	}
}
