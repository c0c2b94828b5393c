/*
 * Extends DishBasicInfo with the order date and party size for a dish placed in the cart. ShopCart
 * keys these beans by spec id and reads their quantity and price.
 */
package com.garvalin.mobilejet.hotel.bean;

public class CartDishBean extends DishBasicInfo {
	private String orderDate ;
	private int peopleQuantity ;
	private String hotelName; 
	
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public int getPeopleQuantity() {
		return peopleQuantity;
	}
	public void setPeopleQuantity(int peopleQuantity) {
		this.peopleQuantity = peopleQuantity;
	}

}
