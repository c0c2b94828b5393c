/*
 * Shop list entry whose equality and hash depend only on store_id, so shops in collections are
 * matched by id.
 */
package com.garvalin.mobilejet.bmfw.bean;

/**
 * 商城店铺列表实体
 * 
 * 
 */
public class MallShop {
	public MallShop() {
	}

	/**
	 * Builds a shop with only store_id set, which is enough for equals and hashCode lookups.
	 */
	public MallShop(String store_id) {
		super();
		this.store_id = store_id;
	}

	public String store_id;
	public String store_name;
	public String views;
	public String image_url;
	public String tel;
	public String contact;
	public String store_type;
	public String recommended;
	public String sort_order;

	public String address;
	public String cert;
	public String short_desc;
	public String rating;
	public double amount_limit;
	public double shipping_fee;
	public String video_url;// 店铺链接.如果有值就直接进入
	public String enable_call;// 是否可以打电话 1:可以
	public String enable_video;// 是否可以视频

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((store_id == null) ? 0 : store_id.hashCode());
		return result;
	}

	/**
	 * Two null store_ids count as equal. Because of the getClass check, a MallShopInfo never
	 * equals a MallShop, even when both have the same store_id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MallShop other = (MallShop) obj;
		if (store_id == null) {
			if (other.store_id != null)
				return false;
		} else if (!store_id.equals(other.store_id))
			return false;
		return true;
	}

	public String[] imglist; // 只在收藏列表显示
}
