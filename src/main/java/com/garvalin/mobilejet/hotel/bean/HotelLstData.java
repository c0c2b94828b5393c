/*
 * Pairs one page of hotel summaries with the total page count. Both are stored as set, and the
 * list stays null until setHotelBasicLst is called.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

/**
 * 一页酒楼列表及总页数
 */
public class HotelLstData {

	private int totalPage;
	private List<HotelBasicInfo> hotelBasicLst;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<HotelBasicInfo> getHotelBasicLst() {
		return hotelBasicLst;
	}

	public void setHotelBasicLst(List<HotelBasicInfo> hotelBasicLst) {
		this.hotelBasicLst = hotelBasicLst;
	}
}
