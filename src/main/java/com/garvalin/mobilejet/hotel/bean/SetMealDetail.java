package com.garvalin.mobilejet.hotel.bean;

import java.util.List;

/**
 * Details of a set meal: a picture list and an introduction text added to the basic dish fields.
 */
public class SetMealDetail extends DishBasicInfo {
	private List<String> mealPicsLst ;
	private String introduce ;
	/**
	 * @return the mealPicsLst
	 */
	public List<String> getMealPicsLst() {
		return mealPicsLst;
	}
	/**
	 * @param mealPicsLst the mealPicsLst to set
	 */
	public void setMealPicsLst(List<String> mealPicsLst) {
		this.mealPicsLst = mealPicsLst;
	}
	/**
	 * @return the introduce
	 */
	public String getIntroduce() {
		return introduce;
	}
	/**
	 * @param introduce the introduce to set
	 */
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	
}
