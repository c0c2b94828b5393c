package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

/**
 * Dish fields shared by cart entries and set-meal details. The prices here are kept as strings.
 */
public class DishBasicInfo extends RecommeDish {
	private String storeId ;
	private String originalPrice ;
	private List<String> weekLst ;
	private String latestWeekIcon ;
	
	/**
	 * @return the storeId
	 */
	public String getStoreId() {
		return storeId;
	}
	/**
	 * @param storeId the storeId to set
	 */
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	/**
	 * @return the originalPrice
	 */
	public String getOriginalPrice() {
		return originalPrice;
	}
	/**
	 * @param originalPrice the originalPrice to set
	 */
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	/**
	 * @return the weekLst
	 */
	public List<String> getWeekLst() {
		return weekLst;
	}
	/**
	 * @param weekLst the weekLst to set
	 */
	public void setWeekLst(List<String> weekLst) {
		// The list is stored by reference, so later changes by the caller show through getWeekLst.
		this.weekLst = weekLst;
	}
	/**
	 * @return the latestWeekIcon
	 */
	public String getLatestWeekIcon() {
		return latestWeekIcon;
	}
	/**
	 * @param latestWeekIcon the latestWeekIcon to set
	 */
	public void setLatestWeekIcon(String latestWeekIcon) {
		this.latestWeekIcon = latestWeekIcon;
	}
	
}
