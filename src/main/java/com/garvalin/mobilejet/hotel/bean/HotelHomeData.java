/*
 * Describes one section of the hotel home page with a type code, icon, title and three lists of
 * entries. Fields are stored as given, and nothing here checks that type agrees with which list is
 * filled.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

/**
 * 酒楼首页的一个版块：type 1 收藏，2 菜品品类，3 其他酒店
 */
public class HotelHomeData {

	/**
	 * A plain int, so codes outside those in the class comment are not rejected.
	 */
	private int type;
	private String icon;
	private String title;
	private List<HotelBasicInfo> basicInfoLst;
	private List<LabelUrlPair> recommCateLst;
	private List<LabelUrlPair> otherHotelLst;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBasicInfoLst(List<HotelBasicInfo> basicInfoLst) {
		this.basicInfoLst = basicInfoLst;
	}

	public void setRecommCateLst(List<LabelUrlPair> recommCateLst) {
		this.recommCateLst = recommCateLst;
	}

	public List<LabelUrlPair> getOtherHotelLst() {
		return otherHotelLst;
	}

	public void setOtherHotelLst(List<LabelUrlPair> otherHotelLst) {
		this.otherHotelLst = otherHotelLst;
	}
}
