/*
 * Extends LabelUrlPair with a hotel's address, phone, price icon, recommended goods name and a
 * status bit set. setStatus is the only way to change the six boolean flags: it decodes them from
 * status, so the flags and status always agree. Equality compares labels, the same value MyCollect
 * uses as the hotel id.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.io.Serializable;

public class HotelBasicInfo extends LabelUrlPair implements Serializable {
	
	public static final int TYPE_BOITE = 1;
	
	/**
	 * 快餐
	 */
	public static final int TYPE_FAST_FOOD = 2;

	private static final long serialVersionUID = -8743865174949414312L;
	
	private boolean isMainRecommend;
	
	public boolean isMainRecommend() {
		return isMainRecommend;
	}
	public boolean isRecommend() {
		return isRecommend;
	}
	public boolean isNew() {
		return isNew;
	}
	public boolean canBook() {
		return canBook ;
	}
	public boolean canOrderDish() {
		return canOrderDish;
	}
	public boolean canTakeOut() {
		return canTakeOut;
	}
	private boolean isRecommend ;
	private boolean isNew ;
	private boolean canBook ;
	private boolean canOrderDish ;
	private boolean canTakeOut ;
	private String recommGoodsName ;
	private int status;
	
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * 各个标志位由 status 的二进制位解析得到
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		// The low six bits map one-to-one onto the flags. For example, status 0x0B (binary 1011)
		// sets main recommend, recommend and can book, and leaves new, order dish and take out
		// false. Higher bits are kept only in status.
		isMainRecommend = (status & 0x01) == 0x01;
		isRecommend = (status & 0x02) == 0x02;
		isNew = (status & 0x04) == 0x04;
		canBook = (status & 0x08) == 0x08;
		canOrderDish = (status & 0x10) == 0x10;
		canTakeOut = (status & 0x20) == 0x20;
		this.status = status;
	}
	
	/**
	 * @return the recommGoodsName
	 */
	public String getRecommGoodsName() {
		return recommGoodsName;
	}
	/**
	 * @param recommGoodsName the recommGoodsName to set
	 */
	public void setRecommGoodsName(String recommGoodsName) {
		this.recommGoodsName = recommGoodsName;
	}
	
	/** 特价 元 等 图标 */
	private String priceIcon ;
	/** 酒店地址 */
	private String address ;
	private String phone_number ;

	public String getPriceIcon() {
		return priceIcon;
	}
	public String getPhone_number() {
		return phone_number;
	}
	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}
	public void setPriceIcon(String priceIcon) {
		this.priceIcon = priceIcon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 按 label 判定是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj != null && obj instanceof HotelBasicInfo) {
			// Two distinct instances are equal when their labels match, whatever their other
			// fields hold.
			result = getLabel().equals(((HotelBasicInfo) obj).getLabel());
		}

		return result;
	}
}
