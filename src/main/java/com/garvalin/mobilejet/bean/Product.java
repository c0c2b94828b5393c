/*
 * Serializable product holder covering identity, images, prices, stock and count, promotion,
 * delivery timing, purchase limit, review count, description, share data, a record id, a collected
 * flag and a list of image entries. Prices, stock and counts are strings, so any arithmetic needs
 * parsing first.
 */
package com.garvalin.mobilejet.bean;

import java.io.Serializable;
import java.util.List;

import com.garvalin.mobilejet.net.JsonParse.ImgInfo;

/**
 * 商品
 */
public class Product implements Serializable {

	/**
	 * Fixed version id; serialized forms carrying a different id fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String goods_id;
	private String goods_name;
	/**
	 * goods_sn, goods_brief and goods_thumb have setters but no getters, so they are written but
	 * not read back through this class.
	 */
	private String goods_sn;
	private String goods_brief;
	private String goods_thumb;
	private String goods_img;
	private String original_img;
	private String good_guig;
	/**
	 * Market, shop and promote prices are kept side by side; this class never picks which one
	 * applies.
	 */
	private String market_price;
	private String shop_price;
	private String promote_price;
	/**
	 * promote_limit is set-only, like arrive_day, arrive_time and shareEmail below.
	 */
	private String promote_limit;
	private String brand_name;
	/**
	 * stock and count are independent strings; neither is derived from the other here.
	 */
	private String stock;
	private String count;
	/**
	 * Kept as text rather than a boolean, so callers compare its string value.
	 */
	private String is_promote;
	private String arrive_day;
	private String arrive_time;
	private String buy_limit;
	private String comment_count;
	private String goods_desc;
	private String shareUrl;
	private String shareEmail;
	/**
	 * A second id independent of goods_id; nothing here ties the two together.
	 */
	private String recId;
	/**
	 * The only boolean field, false until setCollected runs.
	 */
	private boolean collected;
	/**
	 * ImgInfo is a nested type of the JSON parser class, so this bean depends on that parser
	 * package.
	 */
	private List<ImgInfo> imagelits;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getOriginal_img() {
		return original_img;
	}

	public void setOriginal_img(String original_img) {
		this.original_img = original_img;
	}

	public String getGood_guig() {
		return good_guig;
	}

	public void setGood_guig(String good_guig) {
		this.good_guig = good_guig;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public void setPromote_limit(String promote_limit) {
		this.promote_limit = promote_limit;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIs_promote() {
		return is_promote;
	}

	public void setIs_promote(String is_promote) {
		this.is_promote = is_promote;
	}

	public void setArrive_day(String arrive_day) {
		this.arrive_day = arrive_day;
	}

	public void setArrive_time(String arrive_time) {
		this.arrive_time = arrive_time;
	}

	public String getBuy_limit() {
		return buy_limit;
	}

	public void setBuy_limit(String buy_limit) {
		this.buy_limit = buy_limit;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareEmail(String shareEmail) {
		this.shareEmail = shareEmail;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it affect this product.
	 */
	public List<ImgInfo> getImagelits() {
		return imagelits;
	}

	/**
	 * Keeps the caller's list reference; later edits to that list show up here.
	 */
	public void setImagelits(List<ImgInfo> imagelits) {
		this.imagelits = imagelits;
	}
}
