/*
 * Extends LabelUrlPair with price, spec id and quantity. A dish keeps its id, icon and name from
 * the parent and stays serializable.
 */
package com.garvalin.mobilejet.hotel.bean;

/**
 * 菜品：label 为菜品编号，specId 为规格编号（购物车按它记数），quantity 为份数
 */
public class RecommeDish extends LabelUrlPair {

	private String price;
	private String specId;
	/**
	 * Defaults to 0 until set.
	 */
	private int quantity;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpecId() {
		return specId;
	}

	public void setSpecId(String specId) {
		this.specId = specId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
