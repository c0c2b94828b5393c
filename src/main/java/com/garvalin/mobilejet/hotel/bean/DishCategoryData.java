/*
 * Holds one category name with the DishBasicInfo entries listed under it. The getter is named
 * getDishBasicInfoLst and the setter setDishBasicLst, and both reach the same dishBasicLst field.
 */
package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

/** 》分类的信息
 *  》 分类名称
 *  》 分类下所有商品列表
 */
public class DishCategoryData {
	private String categoryName;
	private List<DishBasicInfo> dishBasicLst;
	
	public List<DishBasicInfo> getDishBasicInfoLst() {
		return dishBasicLst;
	}
	public void setDishBasicLst(List<DishBasicInfo> dishBasicLst) {
		this.dishBasicLst = dishBasicLst;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
}
