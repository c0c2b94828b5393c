/*
 * One search hit: an int id, a result type code telling a dish from a hotel, and a display name,
 * all stored as set.
 */
package com.garvalin.mobilejet.hotel.bean;

/**
 * 搜索结果：resultType 1 菜品，2 酒楼
 */
public class HotelSearchResult {

	private int id;
	private int resultType;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
