/*
 * Serializable shop holder: identity, type, contact, phone, address, short description, main image
 * and image list, video settings, sort order, recommendation, certificate, views, call and
 * favourite flags and a rating, all strings apart from the image list array. setShort_desc and
 * setDescription write the same field, so whichever runs last wins.
 */
package com.garvalin.mobilejet.bmfw.bean;

import java.io.Serializable;

/**
 * 店铺信息。description 即店铺简介，与 short_desc 为同一字段。
 */
public class ShopInfo implements Serializable {

	/**
	 * Fixed version id for serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	private String store_id;
	private String store_name;
	private String store_type;
	private String contact;
	private String tel;
	private String address;
	private String short_desc;
	private String image_url;
	/**
	 * The setter keeps the caller's array and the getter returns it, so edits from either side are
	 * shared.
	 */
	private String[] image_list;
	/**
	 * enable_video through favorited have setters but no getters, so they are written but not read
	 * back through this class.
	 */
	private String enable_video;
	private String video_url;
	private String sort_order;
	private String recommended;
	private String cert;
	private String views;
	/**
	 * Flags like enable_call and favorited are strings, not booleans, so any test compares text.
	 */
	private String enable_call;
	private String favorited;
	/**
	 * rating is a string too; numeric use needs parsing.
	 */
	private String rating;

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getStore_type() {
		return store_type;
	}

	public void setStore_type(String store_type) {
		this.store_type = store_type;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShort_desc() {
		return short_desc;
	}

	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}

	public void setDescription(String description) {
		this.short_desc = description;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String[] getImage_list() {
		return image_list;
	}

	public void setImage_list(String[] image_list) {
		this.image_list = image_list;
	}

	public void setEnable_video(String enable_video) {
		this.enable_video = enable_video;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public void setEnable_call(String enable_call) {
		this.enable_call = enable_call;
	}

	public void setFavorited(String favorited) {
		this.favorited = favorited;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
