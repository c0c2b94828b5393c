package com.garvalin.mobilejet.hotel.bean;

import com.garvalin.mobilejet.bean.IdName;

import java.util.List;

/**
 * Full hotel details. The label and status flags come from HotelBasicInfo, so setStatus must still
 * be called to fill the flags.
 */
public class HotelInfo extends HotelBasicInfo {

	/**
	 * 收藏：是否已收藏
	 */
	private boolean collected ;
	/**
	 * collected is set on its own and is not part of status.
	 */
	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	/** 服务图片、得到优惠等 */
	private List<LabelUrlPair> servicepicture;
	private String description ;
	/** 商品图片 */
	private List<String> images ;
	/** 配送 */
	private List<IdName> shipping ;
	/** 付款方式 */
	private List<IdName> payment ;

	public List<LabelUrlPair> getServicepicture() {
		return servicepicture;
	}

	/**
	 * The lists are stored as passed in, not copied.
	 */
	public void setServicepicture(List<LabelUrlPair> pictures) {
		this.servicepicture = pictures;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the images
	 */
	public List<String> getImages() {
		return images;
	}

	/**
	 * @param images the images to set
	 */
	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * @return the shipping
	 */
	public List<IdName> getShipping() {
		return shipping;
	}

	/**
	 * @param shipping the shipping to set
	 */
	public void setShipping(List<IdName> shipping) {
		this.shipping = shipping;
	}

	/**
	 * @return the payment
	 */
	public List<IdName> getPayment() {
		return payment;
	}

	/**
	 * @param payment the payment to set
	 */
	public void setPayment(List<IdName> payment) {
		this.payment = payment;
	}
	
}
